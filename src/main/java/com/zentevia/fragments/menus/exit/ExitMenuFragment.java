/*
 * The view half of the exit menu forwards button clicks, focus changes and keys to the presenter
 * and carries out the commands it sends back. Those commands return to the main menu, broadcast an
 * exit message, or open one of two standby dialogs. The idle timer is created lazily, the first
 * time the presenter calls resetTimeout, and when it expires it calls presenter.onTimeoutReached.
 * setPresenter must run before onResume, because onResume calls presenter.start.
 * ExitMenuPresenter's constructor makes that call.
 */
package com.zentevia.fragments.menus.exit;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zentevia.VBoxApp;
import com.zentevia.fragments.BaseFragment;
import com.zentevia.fragments.StandbyDialog;
import com.zentevia.fragments.VBoxDialog;
import com.zentevia.fragments.menus.main.MainMenuFragment;
import com.zentevia.interfaces.TimeoutHandler;
import com.quanoto.R;

public class ExitMenuFragment extends BaseFragment implements ExitMenuContract.View, View.OnClickListener, View.OnFocusChangeListener {
    public static final String TAG = ExitMenuFragment.class.getName();

    /**
     * Kept as a field so focus can return to the standby button after the standby dialog is
     * cancelled.
     */
    private Button standbyButton;
    private ExitMenuContract.Presenter presenter;
    /**
     * Stays null until the presenter first asks for a reset, which happens only when the
     * configured timeout is above zero.
     */
    private TimeoutHandler timeoutHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_exit_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        Button exit = view.findViewById(R.id.menu_exit_exit_btn);
        standbyButton = view.findViewById(R.id.menu_exit_standby_btn);
        Button back = view.findViewById(R.id.menu_btn_back);

        exit.setOnClickListener(this);
        standbyButton.setOnClickListener(this);
        back.setOnClickListener(this);

        exit.setOnFocusChangeListener(this);
        standbyButton.setOnFocusChangeListener(this);
        back.setOnFocusChangeListener(this);

        // The exit button gets the first focus when the menu opens.
        exit.requestFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        listener.setCurrentFragment(this);
        // start reads the timeout setting and, when it is positive, starts or restarts the idle
        // timer through resetTimeout.
        presenter.start();
    }

    @Override
    public boolean onBackPressed() {
        presenter.onBackPressed();
        return true;
    }

    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            presenter.onBackPressed();
        } else {
            presenter.onUserInteraction();
        }
        // Returns false for every key, including back, so the key is reported as not consumed.
        return false;
    }

    @Override
    public void onClick(View view) {
        // Stops the timer before dispatching. Every presenter click handler also stops it, so a
        // pending timeout cannot close the menu mid-action.
        stopTimeout();

        switch (view.getId()) {
            case R.id.menu_btn_back:
                presenter.onBackPressed();
                break;

            case R.id.menu_exit_exit_btn:
                presenter.onExitClicked();
                break;

            case R.id.menu_exit_standby_btn:
                presenter.onStandByClicked();
                break;
        }
    }

    @Override
    public void setPresenter(ExitMenuContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void resetTimeout(final int timeout) {
        if (timeoutHandler == null) {
            timeoutHandler = TimeoutHandler.create(getLifecycle(), timeout, () -> {
                presenter.onTimeoutReached();
            });
        }

        timeoutHandler.resetTimeout();
    }

    @Override
    public void stopTimeout() {
        // The handler only exists once a positive timeout was set
        if (timeoutHandler != null) {
            timeoutHandler.stopTimeout();
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            presenter.onUserInteraction();
        }
    }

    @Override
    public void showMainMenu() {
        if (getActivity() != null) {
            listener.removeFragment(this, MainMenuFragment.TAG);
            listener.showMainMenu();
        }
    }

    @Override
    public void exitApplication() {
        // Exit is signalled by broadcasting a message through the app, not by finishing the
        // activity here.
        VBoxApp.broadcastMessage("vbox.exit");
    }

    @Override
    public void showStandbyDialog() {
        StandbyDialog.show(getChildFragmentManager(), new StandbyDialog.Callback() {
            @Override
            public void onStandbyConfirmed() {
                presenter.onStandbyConfirmed();
            }

            @Override
            public void userCanceledStandby() {
                presenter.onStandbyDialogCanceled();
                // After a cancel, focus goes back to the button that opened the dialog, and the
                // presenter restarts the timer.
                standbyButton.requestFocus();
            }
        });
    }

    @Override
    public void showIsRecordingDialog() {
        // Shown instead of the plain standby dialog while a recording runs. Confirming still
        // enters standby, and declining is handled like cancelling the standby dialog.
        new VBoxDialog.Builder(this)
                .useChooseLayout()
                .withBody(R.string.dialog_msg_standby_recording_is_running)
                .withDialogCallback((confirmed, option1, option2) -> {
                    if (confirmed) {
                        presenter.onStandbyConfirmed();
                    } else {
                        presenter.onStandbyDialogCanceled();
                    }
                })
                .create();
    }
}
