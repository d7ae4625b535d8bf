package com.zentevia.fragments;

/**
 * Contract for Views and Presenters related to each other in Model View Presenter pattern
 */
public interface BaseContract {

	/**
	 * Base interface for Views, basic view methods
	 * should be put here
	 *
	 * @param <T>
	 *            Corresponding {@link com.zentevia.fragments.BaseContract.Presenter View's presenter} for
	 *            this {@link com.zentevia.fragments.BaseContract.View view}.
	 */
	interface View<T> {
		/**
		 * Sets the presenter associated with the view.
		 * To react to interactions from the presenter, instance which implemented
		 * {@link com.zentevia.fragments.BaseContract.Presenter presenter} contract
		 * (T for example)
		 * @param presenter of corresponding view
		 */
		void setPresenter(T presenter);

		/**
		 * Sets the time to return back to home screen
		 * @param timeout to be set
		 */
		void resetTimeout(int timeout);

		/**
		 * Stops the timeout to return back to home screen (if running)
		 */
		void stopTimeout();
	}

	/**
	 * Base interface for Presenters.
	 * Provides basic start method and treatment to
	 * user timeout.
	 *
	 * Each View corresponding Presenter should extend this
	 * interface and override started method
	 */
	interface Presenter {

		/**
		 * Method which should give signal to presenter that view
		 * has been created and drawn and wait for further instructions
		 */
		void start();

		/**
		 * Should be called when user timeout is reached. Corresponding
		 * {@link com.zentevia.fragments.BaseContract.View view} should be also set
		 * from this point.
		 * @see #onUserInteraction()
		 */
		void onTimeoutReached();

		/**
		 * Should be called whenever user interacted with remote control
		 * (pressed button, key etc.).
		 */
		void onUserInteraction();
	}
}
