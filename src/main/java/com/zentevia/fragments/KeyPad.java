/*
 * Collects up to three number-key digits and jumps to that channel index. newInstance stores the
 * first digit, which onCreateView shows. Later digits come through inputNumber, which also
 * re-shows the fragment and restarts a 5-second timeout. A third digit triggers navigation at
 * once, and the pad is cleared and hidden 300 ms later. If the timeout fires first, the partial
 * number is used instead.
 */
package com.zentevia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.zentevia.interfaces.TimeoutHandler;
import com.zentevia.interfaces.TimeoutListener;
import com.zentevia.managers.ChannelManager;
import com.quanoto.R;

public class KeyPad extends BaseFragment implements TimeoutListener {

	private static final int CHANNEL_LENGTH = 3;
	private static final String EXTRA_NUMBER = "EXTRA_NUMBER";
	private static final int TIMEOUT_MS = 5000;
	public static final String TAG = KeyPad.class.getName();

	private FragmentManager fragmentManager;
	private TextView channelNumber;
	private TimeoutHandler timeoutHandler;

	public static KeyPad newInstance(int number) {
		Bundle args = new Bundle();
		args.putInt(EXTRA_NUMBER, number);
		KeyPad keyPad = new KeyPad();
		keyPad.setArguments(args);
		return keyPad;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.keypad_layout, container, false);
		channelNumber = view.findViewById(R.id.text_keypad);
		if (getArguments() != null) {
			channelNumber.setText(String.valueOf(getArguments().getInt(EXTRA_NUMBER)));
		}
		return view;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		fragmentManager = getFragmentManager();
		timeoutHandler = TimeoutHandler.create(getLifecycle(), TIMEOUT_MS, this);
	}

	/**
	 * Needs onViewCreated to have run, since it uses fragmentManager and timeoutHandler. For
	 * example, "12" plus 5 gives "125", which calls navChannel(125) if at least 125 channels
	 * exist.
	 */
	public void inputNumber(int number) {
		fragmentManager.beginTransaction().show(this).commit();

		timeoutHandler.resetTimeout();
		// A full entry ignores the digit until the delayed reset clears the text.
		if (channelNumber.length() == CHANNEL_LENGTH) {
			return;
		}
		channelNumber.append(String.valueOf(number));

		if (channelNumber.length() == CHANNEL_LENGTH) {
			final int channel = Integer.valueOf(channelNumber.getText().toString());
			new Handler().postDelayed(() -> {
				channelNumber.setText("");
				timeoutHandler.stopTimeout();
				fragmentManager.beginTransaction().hide(this).commit();
			}, 300);

			goToKeypadChannelChosen(getActivity(), channel);
		}
	}

	/**
	 * num is passed directly to navChannel as the channel index. Zero does nothing and shows no
	 * toast, and numbers above the channel count show a toast instead.
	 */
	private void goToKeypadChannelChosen(Context context, int num) {
		if (num != 0) {
			final int totalNumberOfChannels = ChannelManager.getInstance().getNumberOfChannels();
			if (num <= totalNumberOfChannels) {
				ChannelManager.getInstance().navChannel(num);
			} else {
				Toast.makeText(context, context.getString(R.string.channel_does_not_exist), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public boolean onKeyPressed(int keycode, KeyEvent event) {
		return false;
	}

	/**
	 * Empty text, such as after a full entry was cleared, skips navigation, but the pad is hidden
	 * either way.
	 */
	@Override
	public void onTimeout() {
		if (!channelNumber.getText().toString().equals("")) {
			final int channel = Integer.valueOf(channelNumber.getText().toString());
			goToKeypadChannelChosen(getActivity(), channel);
		}
		channelNumber.setText("");
		fragmentManager.beginTransaction().hide(this).commit();
	}
}
