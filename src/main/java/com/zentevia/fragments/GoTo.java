/*
 * Runs a go-to-channel keypad. The input field holds a mask of underscores, and each digit button
 * fills the leftmost one. When the mask is full, or after five idle seconds, the entry is looked
 * up and the channel is changed. getChannelFormat sizes the mask from the last channel. The LCN
 * setting read in onCreate picks both the mask style and whether goToChannel searches by LCN or by
 * index. A channel that is found is switched to 200 ms later, and the fragment then removes
 * itself.
 */
package com.zentevia.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentevia.VBoxApp;
import com.zentevia.interfaces.TimeoutHandler;
import com.zentevia.interfaces.TimeoutListener;
import com.zentevia.managers.ChannelManager;
import com.zentevia.objects.Channel;
import com.quanoto.R;
import com.quanoto.databinding.GoToKeyPadBinding;

public class GoTo extends BaseFragment
		implements TimeoutListener, View.OnClickListener {

	public static final String TAG = GoTo.class.getSimpleName();

	// US channels format. "xx-xx". Same as "__-__"
	private static final String FORMAT_CHANNELS_USA = "__-__";
	private static final String LCN_DIVIDER = "-";
	private static final String PLACEHOLDER = "_";
	private static final int CHANNEL_CHANGE_DELAY_MILLIS = 200;
	private static final int TIMEOUT_MS = 5000;

	private ChannelManager channelManager;
	private TimeoutHandler timeoutHandler;
	private boolean channelOrderByLCN;
	private EditText channelInput;
	private GoToKeyPadBinding binding;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		channelManager = ChannelManager.getInstance();
		channelOrderByLCN = VBoxApp.getSettingsManager().getUserSettings().isChannelOrderByLcn();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		binding = GoToKeyPadBinding.inflate(inflater, container, false);
		return binding.getRoot();
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initViews();
		timeoutHandler = TimeoutHandler.create(getLifecycle(), TIMEOUT_MS, this);
	}

	private void initViews() {
		channelInput = binding.keyPadEditText;
		binding.keyPadButton0.setOnClickListener(this);
		binding.keyPadButton1.setOnClickListener(this);
		binding.keyPadButton2.setOnClickListener(this);
		binding.keyPadButton3.setOnClickListener(this);
		binding.keyPadButton4.setOnClickListener(this);
		binding.keyPadButton5.setOnClickListener(this);
		binding.keyPadButton6.setOnClickListener(this);
		binding.keyPadButton7.setOnClickListener(this);
		binding.keyPadButton8.setOnClickListener(this);
		binding.keyPadButton9.setOnClickListener(this);

		binding.keyPadButton1.requestFocus();
	}

	/**
	 * Runs on every resume, so coming back to the fragment throws away any half-typed number.
	 */
	private void resetInput() {
		channelInput.setText(getChannelFormat());
	}

	/**
	 * Builds the empty mask. With 125 channels in index mode, the count has three digits, giving
	 * "___". In LCN mode, a last LCN of "101" also gives "___", while "5-12" gives the fixed
	 * "__-__" whatever its length.
	 */
	private String getChannelFormat() {
		final int channelsNumber = channelManager.getNumberOfChannels();
		// The channel at index channelsNumber is taken as the last one in ascending order, and its
		// LCN sets the mask width.
		final Channel lastAscChannel = channelManager.getChannelByIndex(channelsNumber);
		final StringBuilder format = new StringBuilder();
		if (channelOrderByLCN) {
			final int lenghtLcn = lastAscChannel.getLcn().length();
			if (lastAscChannel.getLcn().indexOf(LCN_DIVIDER) > -1) {
				// channels belongs to USA
				format.append(FORMAT_CHANNELS_USA);
			} else {
				// channels from other designations
				for (int i = 0; i < lenghtLcn; i++) {
					format.append(PLACEHOLDER);
				}
			}
		} else {
			// one placeholder per digit of the channel count
			final int channelsNumberSize = String.valueOf(channelsNumber).length();
			for (int i = 0; i < channelsNumberSize; i++) {
				format.append(PLACEHOLDER);
			}
		}
		return format.toString();
	}

	@Override
	public void onResume() {
		super.onResume();
		listener.setCurrentFragment(this);
		resetInput();
	}

	/**
	 * Digits arrive as 0-9 from onClick. For example, "1__" with 4 pressed becomes "14_". Once no
	 * underscore is left, the entry is validated at once without waiting for the timeout.
	 */
	private void onNumberPressed(int numberPressed) {
		String numberAsString = String.valueOf(numberPressed);
		String input = channelInput.getText().toString();
		// A full mask ignores further digits until resetInput runs again.
		if (!input.contains(PLACEHOLDER)) {
			return;
		}
		// replaceFirst takes a regex, but an underscore has no special meaning there, so only the
		// leftmost placeholder is replaced.
		input = input.replaceFirst(PLACEHOLDER, numberAsString);
		channelInput.setText(input);
		if (!input.contains(PLACEHOLDER)) {
			validateChannelInput(input);
		}
	}

	/**
	 * Reached from a full mask or from onTimeout with a partial one. Leftover underscores are
	 * dropped first, so "1__" becomes "1". A mask with no digits at all counts as a missing
	 * channel.
	 */
	private void validateChannelInput(@NonNull String input) {
		input = input.replace(PLACEHOLDER, "");
		if (TextUtils.isEmpty(input)) {
			channelNotAvailable();
		} else {
			if (input.contains(LCN_DIVIDER)) {
				String[] arr = input.split(LCN_DIVIDER);
				// split drops trailing empty strings, so a partial US entry like "12-" yields one
				// part and is passed on unchanged. Only entries with digits on both sides of the
				// divider are normalised.
				if (arr.length == 2) {
					// replaces left & right leading zeros.
					// so it will be 1-6 instead of 01-06
					if (arr[0].startsWith("0")) {
						// The lookahead keeps one zero when a part is all zeros, so "00" becomes
						// "0" and "06" becomes "6".
						arr[0] = arr[0].replaceFirst("^0+(?!$)", "");
					}
					if (arr[1].startsWith("0")) {
						arr[1] = arr[1].replaceFirst("^0+(?!$)", "");
					}
					input = String.format("%s-%s", arr[0], arr[1]);
				}
			} else {
				// this is to remove any leading zeros. So "01" will be 1.
				input = Integer.valueOf(input).toString();
			}
			goToChannel(input);
		}
	}

	/**
	 * Removes the keypad and returns to LiveTV before showing the toast, so a failed lookup always
	 * closes the pad.
	 */
	private void channelNotAvailable() {
		listener.removeFragment(this, LiveTV.TAG);
		Toast.makeText(getActivity(), getString(R.string.channel_does_not_exist), Toast.LENGTH_LONG).show();
	}

	/**
	 * In LCN mode the normalised text is matched as an LCN string such as "1-6" or "7". Otherwise
	 * it is parsed as a channel index.
	 */
	private void goToChannel(@NonNull String channelInput) {
		Channel channel;
		if (channelOrderByLCN) {
			channel = channelManager.getChannelByLCN(channelInput);
		} else {
			channel = channelManager.getChannelByIndex(Integer.valueOf(channelInput));
		}

		// a chanIndex of 0 is treated as not available
		if (channel != null && channel.getChanIndex() != 0) {
			changeChannelWithDelay(channel.getChanIndex());
		} else {
			channelNotAvailable();
		}
	}

	/**
	 * The timeout is stopped so onTimeout cannot validate the input again while the change is
	 * pending. The change is posted on the input view, and removal is skipped if the fragment has
	 * no activity by then.
	 */
	private void changeChannelWithDelay(int channelIndex) {
		timeoutHandler.stopTimeout();
		channelInput.postDelayed(() -> {
			// Change channel after a short delay.
			ChannelManager.getInstance().navChannel(channelIndex);
			if (getActivity() != null) {
				listener.removeFragment(this, LiveTV.TAG);
			}
		}, CHANNEL_CHANGE_DELAY_MILLIS);
	}

	/**
	 * Back cancels without changing channel and is consumed. Any other key only restarts the
	 * timeout and returns false, so the host still handles it.
	 */
	@Override
	public boolean onKeyPressed(int keycode, KeyEvent event) {
		// here we handle key event in case channel is changing by keys
		boolean handled = false;
		if (keycode == KeyEvent.KEYCODE_BACK) {
			timeoutHandler.stopTimeout();
			listener.removeFragment(this, LiveTV.TAG);
			handled = true;
		} else {
			timeoutHandler.resetTimeout();
		}
		return handled;
	}

	/**
	 * After five idle seconds, whatever has been typed is treated as final, so "4_" is looked up
	 * as 4.
	 */
	@Override
	public void onTimeout() {
		validateChannelInput(channelInput.getText().toString());
	}

	@Override
	public void onClick(View v) {
		// The reset happens before the digit is handled, so the timer restarts even when a full
		// mask turns the press into a no-op.
		timeoutHandler.resetTimeout();
		switch (v.getId()) {
			case R.id.key_pad_button0: {
				onNumberPressed(0);
				break;
			}
			case R.id.key_pad_button1: {
				onNumberPressed(1);
				break;
			}
			case R.id.key_pad_button2: {
				onNumberPressed(2);
				break;
			}
			case R.id.key_pad_button3: {
				onNumberPressed(3);
				break;
			}
			case R.id.key_pad_button4: {
				onNumberPressed(4);
				break;
			}
			case R.id.key_pad_button5: {
				onNumberPressed(5);
				break;
			}
			case R.id.key_pad_button6: {
				onNumberPressed(6);
				break;
			}
			case R.id.key_pad_button7: {
				onNumberPressed(7);
				break;
			}
			case R.id.key_pad_button8: {
				onNumberPressed(8);
				break;
			}
			case R.id.key_pad_button9: {
				onNumberPressed(9);
				break;
			}
			default:
				// nothing
		}
	}

}
