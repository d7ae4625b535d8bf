/*
 * Shows one channel's program details in an overlay and lets the viewer browse programs on that
 * channel (left/right) or switch channels (up/down), then act on the shown program: watch, record,
 * series record, remind, cast, or open subtitle/audio/transcoding panels. The panel has two modes
 * tracked by isOptionsEnabled: in navigation mode the D-pad moves between programs and channels,
 * and pressing select calls setOptionsNavigation(true) to enable the action buttons. getPrograms
 * fills the shared state (currentChannelIndex, currentChannelProgramsList, programIndex,
 * currentProgram) and must run before fillProgramDetails, which reads currentProgram. Clock
 * updates arrive through onVBoxTimeUpdated, which refreshes the time and progress bar and moves to
 * the next program once the shown one has finished. When the panel is opened from the guide,
 * program navigation and the audio/subtitle options are hidden, and close and watch behave
 * differently.
 */
package com.zentevia.fragments.menus;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zentevia.MainActivity;
import com.zentevia.VBoxApp;
import com.zentevia.enums.Programs;
import com.zentevia.exceptions.NoProgramsAvailableException;
import com.zentevia.fragments.AdvanceRecording;
import com.zentevia.fragments.BaseFragment;
import com.zentevia.fragments.LiveTV;
import com.zentevia.fragments.VBoxDialog;
import com.zentevia.fragments.guide.EPGfragment;
import com.zentevia.fragments.program_options.ProgramOptionAudio;
import com.zentevia.fragments.program_options.ProgramOptionSubtitles;
import com.zentevia.fragments.program_options.ProgramOptionTranscoding;
import com.zentevia.fragments.program_options.ProgramOptionsBaseFragment;
import com.zentevia.interfaces.MethodInterface;
import com.zentevia.interfaces.VBoxTimeUpdates;
import com.zentevia.managers.ChannelManager;
import com.zentevia.managers.ProgramManager;
import com.zentevia.managers.ProgramRecordFlow;
import com.zentevia.managers.SettingsManager;
import com.zentevia.objects.Channel;
import com.zentevia.objects.Program;
import com.zentevia.objects.Record;
import com.zentevia.objects.RecordsList;
import com.zentevia.objects.VBoxObject;
import com.zentevia.objects.VBoxTimeListener;
import com.zentevia.utils.Logger;
import com.zentevia.utils.Utilities;
import com.zentevia.utils.UtilsFormat;
import com.quanoto.R;
import com.ralverio.connect.VBoxConnect;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ProgramMenu extends BaseFragment implements View.OnClickListener,
		VBoxTimeUpdates, ProgramOptionsBaseFragment.Listener {
	
	public static final String TAG = ProgramMenu.class.getName();
	
	/**
	 * Gates the extra list-size logging in getPrograms.
	 */
	private static final boolean DEBUG = true;
	
	/**
	 * Argument keys written by newInstance and read in onViewCreated and on the first getPrograms
	 * call.
	 */
	private static final String EXTRA_CHANNEL = "extra_channel";
	
	private static final String EXTRA_PROGRAM = "extra_program";
	
	private static final String EXTRA_FROM_EPG = "extra_from_epg";

	/**
	 * Position 0 of the filtered list, which holds the first program whose stop time is still
	 * ahead of the device clock, so a fresh channel opens on what is airing or next.
	 */
	private static final int CURRENT_PROGRAM = 0;
	
	/**
	 * Index understood by ChannelManager; only getPrograms sets it, and the option panels,
	 * isCurrentChannel and fillProgramDetails read it.
	 */
	private int currentChannelIndex;
	/**
	 * Position of currentProgram inside currentChannelProgramsList; the reminder and recording
	 * handlers write state back to the list entry at this index, so it must move together with
	 * currentProgram.
	 */
	private int programIndex;
	
	private Program currentProgram;
	/**
	 * Holds only programs kept by filterPrograms, or an empty list when the channel has none.
	 */
	private List<Program> currentChannelProgramsList;
	
	/**
	 * True while the action buttons are active; onKeyPressed picks its behaviour from it, and
	 * isPastProgram and isCurrentProgram both return false while it is off.
	 */
	private boolean isOptionsEnabled;
	
	private View layoutProgramInfo;
	private View layoutProgramNavigation;
	private View layoutWatch;
	private View layoutRemind;
	
	private TextView vboxHours;
	private TextView vboxMin;
	private TextView vboxSec;
	
	private ImageView channelIcon;
	private TextView channelIndex;
	private TextView channelName;
	private ProgramManager programManager;
	private ChannelManager channelManager;
	private SettingsManager settingsManager;
	private TextView programName;
	private TextView programDesc;
	private TextView programRating;
	private TextView startTime;
	private TextView endTime;
	private ProgressBar progress;
	private TextView reminderText;
	private TextView recordText;
	private TextView dayText;
	private TextView recordingStatusText;
	
	private Button closeButton;
	private Button watchButton;
	private Button recordButton;
	private Button reminderButton;
	private Button castButton;
	private Button seriesRecordButton;
	
	private Button navUpButton;
	private Button navDownButton;
	private Button navLeftButton;
	private Button navRightButton;
	private Button navSelectButton;
	
	private Button subtitlesButton;
	private Button audioButton;
	private Button transcodingButton;
	
	private ViewSwitcher menuSwitcher;
	private ImageView arrowRight;
	private ImageView recordImageView;
	private RelativeLayout recordingNotificationLayout;
	private RelativeLayout reminderNotificationLayout;
	
	/**
	 * Last opened option panel; while it is visible, onKeyPressed hands every key to it before
	 * doing anything else.
	 */
	private ProgramOptionsBaseFragment optionsFragment;
	private boolean isCurrentChannelRadio;
	/**
	 * Set from the arguments when the panel is opened from the guide; it hides navigation and some
	 * options and changes what close and watch do.
	 */
	private boolean isEpgProgram;
	
	/**
	 * Replaced from settings in onViewCreated and possibly later by setTouchTrigger; on touch
	 * devices the action buttons stay enabled and navigation is never hidden.
	 */
	private boolean isTouch=false;
	/**
	 * True only until the first getPrograms call, so the program chosen in the arguments is used
	 * once; later channel changes start at CURRENT_PROGRAM.
	 */
	private boolean isInit;
	
	/**
	 * Used by quickFocus to return focus to the select button shortly after a navigation button
	 * briefly took it.
	 */
	private Handler mFocusHandler = new Handler();
	private Runnable mFocusRunnable = new Runnable() {
		@Override
		public void run() {
			navSelectButton.requestFocus();
		}
	};
	
	/**
	 * Opens on the channel's first upcoming program, outside guide mode.
	 */
	public static ProgramMenu newInstance(int channelIndex) {
		return newInstance(channelIndex, CURRENT_PROGRAM, false);
	}

	/**
	 * Stores the choices as fragment arguments, which the framework keeps when the fragment is
	 * recreated.
	 */
	public static ProgramMenu newInstance(int channelIndex, int programIndex, boolean isEpg) {
		
		ProgramMenu fragment = new ProgramMenu();
		Bundle arguments = new Bundle();
		arguments.putInt(EXTRA_CHANNEL, channelIndex);
		arguments.putInt(EXTRA_PROGRAM, programIndex);
		arguments.putBoolean(EXTRA_FROM_EPG, isEpg);
		fragment.setArguments(arguments);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.program_menu, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// The order here matters: settingsManager and isEpgProgram must be set before initViews,
		// which reads both, and isTouch before getPrograms, whose toggleProgramNavigation uses it.
		// getPrograms must return before fillProgramDetails reads currentProgram.
		super.onViewCreated(view, savedInstanceState);
		programManager = VBoxApp.getProgramManager();
		settingsManager = VBoxApp.getSettingsManager();
		channelManager = ChannelManager.getInstance();
		isInit=true;
		isTouch = VBoxApp.getSettingsManager().isTouchDevice();
		isEpgProgram = getArguments().getBoolean(EXTRA_FROM_EPG);
		initViews(view);
		fillProgramDetails(getPrograms(getArguments().getInt(EXTRA_CHANNEL)));
		navSelectButton.requestFocus();
		initTimeUpdates();
		
		// shouldHideProgramOptions has already called hideNavigation(true), which leaves
		// navigation visible on touch devices; this line hides it in guide mode whatever the
		// device type.
		if (isEpgProgram) {
			layoutProgramNavigation.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Only changes later calls to toggleProgramNavigation, hideNavigation and
	 * setOptionsNavigation; the current enabled state of the buttons is not reapplied.
	 */
	public void setTouchTrigger(boolean isTouch){
		Logger.i(TAG, "setTouchTrigger: is it touch = "+ isTouch);
		this.isTouch = isTouch;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reports itself to the host listener as the current fragment each time it resumes.
		listener.setCurrentFragment(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		Logger.i(TAG, "onDestroy");
		// Drops the manager references when the fragment is destroyed.
		channelManager = null;
		settingsManager = null;
		programManager = null;
		super.onDestroy();
	}
	
	@Override
	public boolean onBackPressed() {
		closeProgramMenu();
		return true;
	}
	
	/**
	 * The formatted time is split on ':'. For "14:05", hours shows "14" and minutes "05". The
	 * seconds view is toggled every 500 ms, which makes it blink. It is reposted only while the
	 * fragment's view is shown, so the loop stops once the view is hidden or gone.
	 * VBoxTimeListener is given the lifecycle and this fragment so that later clock ticks reach
	 * onVBoxTimeUpdated.
	 */
	private void initTimeUpdates() {
		String timeString = UtilsFormat.toProgramTime(settingsManager.getVBoxTime());
		vboxHours.setText(timeString.split(":")[0]);
		vboxMin.setText(timeString.split(":")[1]);
		vboxSec.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (vboxSec.isShown()) {
					vboxSec.setVisibility(View.INVISIBLE);
				} else {
					vboxSec.setVisibility(View.VISIBLE);
				}
				if (getView() != null && getView().isShown()) {
					vboxSec.postDelayed(this, 500);
				}
			}
		}, 500);


		VBoxTimeListener.create(getLifecycle(), this);
	}

	private void initViews(View view) {
		layoutProgramInfo = view.findViewById(R.id.program_menu_layout_info);
		layoutProgramNavigation = view.findViewById(R.id.program_menu_layout_nav);
		
		vboxHours = (TextView) view.findViewById(R.id.program_menu_time_hours);
		vboxMin = (TextView) view.findViewById(R.id.program_menu_time_min);
		vboxSec = (TextView) view.findViewById(R.id.program_menu_time_seconds);
		
		channelIcon = (ImageView) view.findViewById(R.id.program_menu_icon);
		channelIndex = (TextView) view.findViewById(R.id.program_menu_channel_index);
		channelName = (TextView) view.findViewById(R.id.program_menu_channel_name);
		programName = (TextView) view.findViewById(R.id.program_menu_title);
		programDesc = (TextView) view.findViewById(R.id.program_menu_desc);
		programRating = (TextView) view.findViewById(R.id.program_menu_rating);
		startTime = (TextView) view.findViewById(R.id.program_menu_start);
		endTime = (TextView) view.findViewById(R.id.program_menu_end);
		reminderText = (TextView) view.findViewById(R.id.program_menu_text_remind);
		recordText= (TextView) view.findViewById(R.id.program_menu_text_record);
		recordingStatusText = (TextView) view.findViewById(R.id.program_menu_txt_recording);
		dayText = (TextView) view.findViewById(R.id.program_menu_day_tv);
		progress = (ProgressBar) view.findViewById(R.id.program_menu_progress);
		
		closeButton = (Button) view.findViewById(R.id.program_menu_btn_close);
		watchButton = (Button) view.findViewById(R.id.program_menu_btn_watch);
		recordButton = (Button) view.findViewById(R.id.program_menu_btn_record);
		reminderButton = (Button) view.findViewById(R.id.program_menu_btn_remind);
		castButton = (Button) view.findViewById(R.id.program_menu_btn_remote);
		seriesRecordButton = (Button) view.findViewById(R.id.program_menu_btn_series_record);
		navUpButton = (Button) view.findViewById(R.id.btn_nav_up);
		navDownButton = (Button) view.findViewById(R.id.btn_nav_down);
		navLeftButton = (Button) view.findViewById(R.id.btn_nav_left);
		navRightButton = (Button) view.findViewById(R.id.btn_nav_right);
		navSelectButton = (Button) view.findViewById(R.id.btn_nav_select);
		recordImageView = (ImageView) view.findViewById(R.id.program_menu_img_recording);
		recordingNotificationLayout = (RelativeLayout)view.findViewById(R.id.program_menu_layout_recording);
		reminderNotificationLayout = (RelativeLayout)view.findViewById(R.id.program_menu_layout_reminder);
		layoutRemind = view.findViewById(R.id.layout_remind);
		layoutWatch = view.findViewById(R.id.layout_watch);
		subtitlesButton = (Button) view.findViewById(R.id.program_menu_btn_subtitles);
		audioButton = (Button) view.findViewById(R.id.program_menu_btn_audio);
		transcodingButton = (Button) view.findViewById(R.id.program_menu_btn_transcoding);
		menuSwitcher = (ViewSwitcher) view.findViewById(R.id.layout_switcher_program_menu);
		arrowRight = (ImageView)view.findViewById(R.id.program_menu_arrow_right);
		// The listener returns true for every key event, so the arrow consumes all keys; D-pad
		// right opens the second options page and puts focus on the audio button there.
		arrowRight.setOnKeyListener((v,keyCode,event)->{
				if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
					menuSwitcher.showNext();
					audioButton.requestFocus();
				}
				return true;
			});
		ImageView arrowLeft = (ImageView)view.findViewById(R.id.program_menu_arrow_left);
		// Mirror of the right arrow: D-pad left goes back to the first options page and focuses
		// subtitles.
		arrowLeft.setOnKeyListener((v,keyCode,event)->{
			if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
				menuSwitcher.showPrevious();
				subtitlesButton.requestFocus();
			}
			return true;
		});

		// All button clicks go to onClick, which dispatches on the view id.
		closeButton.setOnClickListener(this);
		watchButton.setOnClickListener(this);
		recordButton.setOnClickListener(this);
		reminderButton.setOnClickListener(this);
		castButton.setOnClickListener(this);
		seriesRecordButton.setOnClickListener(this);
		navUpButton.setOnClickListener(this);
		navDownButton.setOnClickListener(this);
		navLeftButton.setOnClickListener(this);
		navRightButton.setOnClickListener(this);
		navSelectButton.setOnClickListener(this);
		subtitlesButton.setOnClickListener(this);
		audioButton.setOnClickListener(this);
		transcodingButton.setOnClickListener(this);
		arrowRight.setOnClickListener(this);
		arrowLeft.setOnClickListener(this);
		navUpButton.setFocusable(true);
		navDownButton.setFocusable(true);
		navSelectButton.setFocusable(true);
		navLeftButton.setFocusable(true);
		// Lets a description longer than its view be scrolled inside the TextView.
		programDesc.setMovementMethod(new ScrollingMovementMethod());
		// These run in this order, so the local-device step runs last: with UDP on, audio's right
		// focus is first set to close and is then cleared again for a local device.
		shouldHideProgramOptions(view);
		shouldHideUnsupportedUdpOptions(view);
		shouldHideUnsupportedVBoxDeviceOptions(view);
	}

	private void shouldHideProgramOptions(View view) {
		// In guide mode navigation is hidden (on remote devices), and the audio and subtitle
		// options and the arrow to the second page are removed.
		if (isEpgProgram) {
			hideNavigation(true);
			(view.findViewById(R.id.layout_program_menu_audio)).setVisibility(View.GONE);
			(view.findViewById(R.id.layout_program_menu_subtitles)).setVisibility(View.GONE);
			arrowRight.setVisibility(View.GONE);
		}
	}

	private void shouldHideUnsupportedVBoxDeviceOptions(View view) {

		if (VBoxConnect.getDeviceManager().isLocalDevice()) {
			// Transcoding option is not offered for a local device
			view.findViewById(R.id.layout_program_menu_transcoding).setVisibility(View.GONE);
			// NO_ID makes D-pad right from audio fall back to the default focus search instead of
			// pointing at the hidden transcoding button.
			audioButton.setNextFocusRightId(View.NO_ID);
		}
	}

	private void shouldHideUnsupportedUdpOptions(View view) {
		// With UDP on, the record, series record, transcoding and remote options are removed.
		// Audio is moved into the first options row so no second page is needed, and the focus
		// links are rewired around it.
		if (settingsManager.getUserSettings().isUdpSupportEnabled()) {
			// Hide unsupported options
			view.findViewById(R.id.layout_program_menu_record).setVisibility(View.GONE);
			// Continues hiding the options that UDP mode does not offer.
			view.findViewById(R.id.layout_program_menu_series_record).setVisibility(View.GONE);
			view.findViewById(R.id.layout_program_menu_transcoding).setVisibility(View.GONE);
			view.findViewById(R.id.layout_program_menu_remote).setVisibility(View.GONE);

			// Move audio button to first options menu
			LinearLayout optionsLayout = (LinearLayout) view.findViewById(R.id.program_menu_options_extra);
			View audioOptions = view.findViewById(R.id.layout_program_menu_audio);
			optionsLayout.removeView(audioOptions);
			((LinearLayout)view.findViewById(R.id.program_menu_options)).addView(audioOptions);

			// The arrow is hidden because audio now sits in the first row.
			arrowRight.setVisibility(View.GONE);
			audioButton.setNextFocusLeftId(subtitlesButton.getId());
			audioButton.setNextFocusRightId(closeButton.getId());
			((LinearLayout)view.findViewById(R.id.program_menu_options)).setWeightSum(4);
		}
	}

	/**
	 * Makes channelIndex the current channel, starts loading its icon, then loads and filters its
	 * programs. If there are none, or none left after filtering, currentProgram becomes an empty
	 * placeholder tied to the channel id and left/right navigation is disabled. Otherwise the
	 * program is chosen: on the first call in guide mode, the argument is matched against each
	 * program's mProgramIndex, and programIndex becomes that program's position in the filtered
	 * list (for example, argument 37 finds the entry whose mProgramIndex is 37, perhaps at
	 * position 2). Outside guide mode the argument is used directly as the list position. Later
	 * calls start at 0.
	 */
	private Program getPrograms(int channelIndex) {
		Logger.i(TAG, "getPrograms: Getting programs for channel Index: " + channelIndex);
		currentChannelIndex = channelIndex;
		// The icon loads asynchronously into channelIcon; on failure the listener below puts a
		// built-in icon there instead.
		Channel currentChannel = channelManager.getChannelByIndex(currentChannelIndex);

		// Load the new channel icon
		Glide.with(this)
				.load(currentChannel.getIcon())
				.listener(new RequestListener<Drawable>() {
					@Override
					public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
						// On a failed icon load a built-in icon for the channel is set. Returning
						// true marks the failure handled, so Glide does not notify the target.
						channelIcon.setImageResource(Utilities.checkChannelIcon(channelManager.getChannelByIndex(currentChannelIndex)));
						return true;
					}

					@Override
					public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
						// We don't need this callback
						return false;
					}
				})
				.into(channelIcon);

		// Radio channels make onKeyPressed ignore D-pad left.
		isCurrentChannelRadio = channelManager.getChannelByIndex(currentChannelIndex).isRadio();
		// Reset before loading so that, if loading throws, the list is empty rather than still
		// holding the previous channel's programs; the isEmpty checks in navigateChannelUp and
		// navigateChannelDown depend on this.
		currentChannelProgramsList = Collections.emptyList();

		try {
			currentChannelProgramsList = programManager.getChannelProgramsAsList(currentChannelIndex);
		} catch (NoProgramsAvailableException e) {
			Logger.e(TAG, "getPrograms: Channel index: " + channelIndex + " has no programs");
			// A placeholder built from the channel id still lets the action buttons work for the
			// channel; setPastProgramOptions has its own branch for it.
			currentProgram = Program.emptyProgram(currentChannel.getChanID());
			toggleProgramNavigation(false);
			return currentProgram;
		}

		if (DEBUG) {
			Logger.d(TAG, "getPrograms: Unfiltered channel programs: " + currentChannelProgramsList.size());
		}

		// Filter out programs that have stopped
		currentChannelProgramsList = filterPrograms(currentChannelProgramsList);

		if (DEBUG) {
			Logger.d(TAG, "getPrograms: Filtered channel programs: " + currentChannelProgramsList.size());
		}

		// The channel had programs, but all of them have already stopped.
		if (currentChannelProgramsList.isEmpty()) {
			currentProgram = Program.emptyProgram(currentChannel.getChanID());
			toggleProgramNavigation(false);
			return currentProgram;
		}


		programIndex = CURRENT_PROGRAM;

		if (isInit) {
			isInit = false;
			programIndex = getArguments().getInt(EXTRA_PROGRAM);
			if (isEpgProgram) {
				currentProgram = Program.emptyProgram(currentChannel.getChanID());
				// Find index of EPG program
				for (Program program : currentChannelProgramsList) {
					if (program.mProgramIndex == programIndex) {
						currentProgram = program;
						break;
					}
				}

				programIndex = currentChannelProgramsList.indexOf(currentProgram);
			} else {
				currentProgram = currentChannelProgramsList.get(programIndex);
			}
		} else {
			currentProgram = currentChannelProgramsList.get(programIndex);
		}



		// Skipped in guide mode because the navigation layout is hidden there.
		if (!isEpgProgram) {
			toggleProgramNavigation(!currentProgram.isEmpty());
		}

		Logger.i(TAG, "getPrograms: Current program info: " + currentProgram.toString());
		return currentProgram;
	}

	/**
	 * Keeps, in input order, only programs whose stop time is strictly after the device clock. At
	 * clock 1000, a program stopping at 1000 is dropped and one stopping at 1001 is kept.
	 */
	private ArrayList<Program> filterPrograms(List<Program> programs) {
		long vboxTime = settingsManager.getVBoxTime();
		ArrayList<Program> result = new ArrayList<>();
		for (Program program : programs) {
			if (program.getStop() > vboxTime) {
				result.add(program);
			}
		}

		return result;
	}

	/**
	 * Puts the panel back into navigation mode. Left is enabled only when programIndex is above 0.
	 * Right is enabled whenever isEnabled is true, and the channel navigation methods narrow it
	 * afterwards. Up and down are enabled in both cases. On touch devices the select button is
	 * disabled and its label cleared.
	 */
	private void toggleProgramNavigation(boolean isEnabled) {
		Logger.i(TAG, "toggleProgramNavigation: isEnabled = " + isEnabled);

		if (isEnabled) {
			if (programIndex == 0) {
				navLeftButton.setEnabled(false);
				navLeftButton.setFocusable(false);
			} else {
				navLeftButton.setEnabled(true);
				navLeftButton.setFocusable(true);
			}

			navRightButton.setEnabled(true);
			navRightButton.setFocusable(true);
		} else {
			navLeftButton.setEnabled(false);
			navLeftButton.setFocusable(false);
			navRightButton.setEnabled(false);
			navRightButton.setFocusable(false);
		}

		navUpButton.setEnabled(true);
		navUpButton.setFocusable(true);
		navDownButton.setEnabled(true);
		navDownButton.setFocusable(true);
		setOptionsNavigation(false);

		if (isTouch) {
			navSelectButton.setEnabled(false);
			navSelectButton.setText("");
		}
	}

	/**
	 * Hides navigation only on non-touch devices and only when asked. Pressing select on a remote
	 * hides it, while touch devices keep it visible in every case.
	 */
	private void hideNavigation(boolean onViewTimeout) {
		Logger.i(TAG, "hideNavigation: onViewTimeout = " + onViewTimeout);
		boolean shouldHide = !isTouch && onViewTimeout;
		layoutProgramNavigation.setVisibility(shouldHide ? View.INVISIBLE : View.VISIBLE);
	}
	
	/**
	 * Switches between navigation mode and options mode. Touch devices are forced into options
	 * mode, and on a remote, leaving options mode also returns to the first options page. All
	 * action buttons are first enabled or disabled together. When enabling, the channel-specific
	 * buttons are then limited to the tuned channel, and the remaining buttons and focus links are
	 * set according to whether the program is past, airing or future.
	 */
	private void setOptionsNavigation(boolean isEnabled) {
		Logger.i(TAG, "setOptionsNavigation: isEnabled = "+ isEnabled);
		
		if (isTouch) {
			isEnabled = true;
		} else {
			if (!isEnabled) {
				showFirstOptionsMenu();
			}
		}
		
		isOptionsEnabled = isEnabled;
		closeButton.setEnabled(isEnabled);
		watchButton.setEnabled(isEnabled);
		recordButton.setEnabled(isEnabled);
		seriesRecordButton.setEnabled(isEnabled);
		reminderButton.setEnabled(isEnabled);
		castButton.setEnabled(isEnabled);
		subtitlesButton.setEnabled(isEnabled);
		arrowRight.setEnabled(isEnabled);
		audioButton.setEnabled(isEnabled);
		transcodingButton.setEnabled(isEnabled);

		seriesRecordButton.setFocusable(isEnabled);
		closeButton.setFocusable(isEnabled);
		watchButton.setFocusable(isEnabled);
		recordButton.setFocusable(isEnabled);
		reminderButton.setFocusable(isEnabled);
		castButton.setFocusable(isEnabled);
		subtitlesButton.setFocusable(isEnabled);
		arrowRight.setFocusable(isEnabled);
		audioButton.setFocusable(isEnabled);
		transcodingButton.setFocusable(isEnabled);

		if(!isEnabled) {
			return;
		}

		// Check if the currently selected channel is the current channel.
		boolean isCurrentChannel = isCurrentChannel();
		// Subtitles, audio, transcoding and the second-page arrow are enabled only when the shown
		// channel is the one ChannelManager reports as current.
		subtitlesButton.setEnabled(isCurrentChannel);
		arrowRight.setEnabled(isCurrentChannel);
		audioButton.setEnabled(isCurrentChannel);
		transcodingButton.setEnabled(isCurrentChannel);

		boolean isUdpEnabled = settingsManager.getUserSettings().isUdpSupportEnabled();
		if (isUdpEnabled) {
			if (isCurrentChannel) {
				subtitlesButton.setEnabled(true);
				audioButton.setEnabled(true);
			} else {
				subtitlesButton.setEnabled(false);
				audioButton.setEnabled(false);
			}
		}

		// The past check comes first, then current; anything that is neither is treated as future.
		if (isPastProgram()) {
			setPastProgramOptions(isUdpEnabled);
		} else if (isCurrentProgram()) {
			setCurrentProgramOptions(isUdpEnabled, isCurrentChannel);
		} else { // Future program options
			setFutureProgramOptions(isUdpEnabled);
		}
	}

	/**
	 * Compares the shown channel with ChannelManager's current index.
	 */
	private boolean isCurrentChannel() {
		int tunedChannelIndex = ChannelManager.getInstance().getCurrentIndex();
		return currentChannelIndex == tunedChannelIndex;
	}

	/**
	 * A future program cannot be watched or cast, so the reminder button takes the watch slot.
	 * Focus starts on record, and D-pad right from series record goes to subtitles, or to close
	 * when subtitles is disabled. With UDP on, record and series record are hidden, so the chain
	 * is rebuilt around reminder and focus starts there.
	 */
	private void setFutureProgramOptions(boolean isUdpEnabled) {
		showRemindOption();
		watchButton.setEnabled(false);
		watchButton.setFocusable(false);
		castButton.setEnabled(false);
		castButton.setFocusable(false);
		closeButton.setFocusable(true);
		reminderButton.setFocusable(true);
		recordButton.setFocusable(true);
		seriesRecordButton.setFocusable(true);
		closeButton.setNextFocusLeftId(seriesRecordButton.getId());
		final int subtitleFocusableId = (subtitlesButton.isEnabled()) ? subtitlesButton.getId() : closeButton.getId();
		seriesRecordButton.setNextFocusRightId(subtitleFocusableId);
		recordButton.requestFocus();

		if (isUdpEnabled) {
			final int focusId = (audioButton.isEnabled()) ? audioButton.getId() : reminderButton.getId();
			closeButton.setNextFocusLeftId(focusId);
			final int nextFocusId = (subtitlesButton.isEnabled()) ? subtitlesButton.getId() : closeButton.getId();
			reminderButton.setNextFocusRightId(nextFocusId);
			subtitlesButton.setNextFocusLeftId(reminderButton.getId());
			reminderButton.requestFocus();
		}
	}

	/**
	 * An airing program shows watch instead of reminder, and cast is offered only on the tuned
	 * channel. Focus starts on watch, and the links from close and cast skip subtitles when it is
	 * disabled. With UDP on, watch links straight to subtitles or close.
	 */
	private void setCurrentProgramOptions(boolean isUdpEnabled, boolean isCurrentChannel) {
		showWatchOption();
		reminderButton.setEnabled(false);
		reminderButton.setFocusable(false);
		castButton.setEnabled(isCurrentChannel);
		castButton.setFocusable(isCurrentChannel);
		closeButton.setFocusable(true);
		watchButton.setFocusable(true);
		seriesRecordButton.setFocusable(true);
		recordButton.setFocusable(true);
		final int subtitlesFocusableId = (subtitlesButton.isEnabled()) ? subtitlesButton.getId() : closeButton.getId();
		seriesRecordButton.setNextFocusRightId(castButton.getId());
		closeButton.setNextFocusLeftId(subtitlesFocusableId);
		castButton.setNextFocusRightId(subtitlesFocusableId);
		watchButton.requestFocus();

		if (isUdpEnabled) {
			final int focusId = (audioButton.isEnabled()) ? audioButton.getId() : watchButton.getId();
			closeButton.setNextFocusLeftId(focusId);
			final int nextFocusId = (subtitlesButton.isEnabled()) ? subtitlesButton.getId() : closeButton.getId();
			watchButton.setNextFocusRightId(nextFocusId);
			subtitlesButton.setNextFocusLeftId(watchButton.getId());
		}
	}

	/**
	 * A program that has already ended cannot be recorded or reminded, and earlier programs are
	 * blocked by disabling left. The empty placeholder program takes the first branch, which
	 * re-enables watch, cast, record, series record and reminder. For the placeholder,
	 * onRecordPressed then opens advanced recording.
	 */
	private void setPastProgramOptions(boolean isUdpEnabled) {
		showWatchOption();
		navLeftButton.setEnabled(false);
		reminderButton.setEnabled(false);
		reminderButton.setFocusable(false);
		closeButton.setFocusable(true);
		recordButton.setEnabled(false);
		recordButton.setFocusable(false);
		seriesRecordButton.setEnabled(false);
		seriesRecordButton.setFocusable(false);
		if (currentProgram.isEmpty()) {
			Logger.i(TAG, "setOptionsNavigation: is empty programm");

			watchButton.setEnabled(true);
			watchButton.setFocusable(true);
			castButton.setFocusable(true);
			castButton.setEnabled(true);
			recordButton.setEnabled(true);
			recordButton.setFocusable(true);
			seriesRecordButton.setEnabled(true);
			seriesRecordButton.setFocusable(true);
			reminderButton.setEnabled(true);
			reminderButton.setFocusable(true);
			watchButton.requestFocus();
			closeButton.setNextFocusLeftId(castButton.getId());
			closeButton.setNextFocusRightId(watchButton.getId());
			seriesRecordButton.setNextFocusRightId(castButton.getId());
			final int focusId = (subtitlesButton.isEnabled()) ? subtitlesButton.getId() : closeButton.getId();
			castButton.setNextFocusRightId(focusId);

			if (isUdpEnabled) {
				final int nextFocusId = (audioButton.isEnabled()) ? audioButton.getId() : watchButton.getId();
				closeButton.setNextFocusLeftId(nextFocusId);
				final int newFocusId = (subtitlesButton.isEnabled()) ? subtitlesButton.getId() : closeButton.getId();
				watchButton.setNextFocusRightId(newFocusId);
				subtitlesButton.setNextFocusLeftId(watchButton.getId());
				subtitlesButton.setNextFocusRightId(audioButton.getId());
				audioButton.setNextFocusRightId(closeButton.getId());
			}
		} else {
			watchButton.setEnabled(false);
			watchButton.setFocusable(false);
			castButton.setFocusable(false);
			castButton.setEnabled(false);
			closeButton.setNextFocusLeftId(seriesRecordButton.getId());
			closeButton.setNextFocusRightId(recordButton.getId());
			final int focusId = (subtitlesButton.isEnabled()) ? subtitlesButton.getId() : closeButton.getId();
			seriesRecordButton.setNextFocusRightId(focusId);
			subtitlesButton.setNextFocusLeftId(seriesRecordButton.getId());
			closeButton.requestFocus();

			if (isUdpEnabled) {
				final int nextFocusId = (audioButton.isEnabled()) ? audioButton.getId() : watchButton.getId();
				closeButton.setNextFocusLeftId(nextFocusId);
				final int newFocusId = (subtitlesButton.isEnabled()) ? subtitlesButton.getId() : closeButton.getId();
				watchButton.setNextFocusRightId(newFocusId);
				subtitlesButton.setNextFocusLeftId(watchButton.getId());
				subtitlesButton.setNextFocusRightId(audioButton.getId());
				audioButton.setNextFocusRightId(closeButton.getId());
			}
		}
	}

	/**
	 * Watch and reminder share one spot; this shows reminder and points the neighbouring focus
	 * links at it.
	 */
	private void showRemindOption() {
		layoutWatch.setVisibility(View.INVISIBLE);
		layoutRemind.setVisibility(View.VISIBLE);
		recordButton.setNextFocusLeftId(reminderButton.getId());
		closeButton.setNextFocusRightId(reminderButton.getId());
	}

	/**
	 * True while start <= clock < stop, and only in options mode. With start 1000 and stop 2000,
	 * clock 1500 counts as current and clock 2500 does not.
	 */
	private boolean isCurrentProgram() {
		return isOptionsEnabled &&
				currentProgram.getStop() > settingsManager.getVBoxTime() &&
				currentProgram.getStart() <= settingsManager.getVBoxTime();
	}

	/**
	 * Opposite of showRemindOption: shows watch and points the neighbouring focus links at it.
	 */
	private void showWatchOption() {
		layoutWatch.setVisibility(View.VISIBLE);
		layoutRemind.setVisibility(View.INVISIBLE);
		recordButton.setNextFocusLeftId(watchButton.getId());
		closeButton.setNextFocusRightId(watchButton.getId());
	}

	/**
	 * True once the stop time is strictly before the clock, and only in options mode.
	 */
	private boolean isPastProgram() {
		return isOptionsEnabled &&
				currentProgram.getStop() < settingsManager.getVBoxTime() &&
				currentProgram.getStart() < settingsManager.getVBoxTime();
	}

	/**
	 * Fills the channel number, from LCN or the channel index depending on the user setting, plus
	 * title, description, rating and schedule badges, then the day label, times and progress.
	 * Every caller passes currentProgram, which the day label reads directly.
	 */
	private void fillProgramDetails(Program program) {
		Log.d(TAG, "fillProgramDetails: " + program);
		Channel channel = channelManager.getChannelByIndex(currentChannelIndex);
		String channelIndex = settingsManager.getUserSettings().isChannelOrderByLcn() ?
				channel.getLcn() : String.valueOf(channel.getChanIndex());
		this.channelIndex.setText(String.format("%s", channelIndex));
		channelName.setText(channel.getDisplayName());
		programName.setText(program.getTitle());
		programDesc.setText(program.getDesc());
		if (program.hasRating()) {
			programRating.setVisibility(View.VISIBLE);
			programRating.setText(String.format("[ %s+ ]", program.mRateValue));
		} else {
			programRating.setVisibility(View.INVISIBLE);
		}
		
		if(program.isScheduled()){
			CurrProgramScheduled(program.getScheduledType());
		}
		else{
			hideScheduleLayout(Programs.PROGRAM_REMINDER.id);
			hideScheduleLayout(Programs.PROGRAM_SCHEDULED_RECORDING.id);
		}
		
		
		// The label compares only the day of the month of the clock and of the program start. A
		// program starting after midnight on the next day shows the weekday name; one starting the
		// same day shows "today". A start of 0 shows today with the device's own date and resets
		// the progress.
		Calendar calendarTime = Calendar.getInstance();
		calendarTime.setTimeInMillis(settingsManager.getVBoxTime());

		int currentDayOfTheMonth = calendarTime.get(Calendar.DAY_OF_MONTH);
		calendarTime.setTimeInMillis(currentProgram.getStart());
		if(currentProgram.getStart() == 0){
			dayText.setText(String.format("%s [%s]", getResources().getString(R.string.program_menu_today), UtilsFormat.toDate(new Date().getTime())));
			progress.setProgress(0);
		}
		else if (calendarTime.get(Calendar.DAY_OF_MONTH) != currentDayOfTheMonth){
			dayText.setText(String.format("%s [%s]", String.format("%tA", calendarTime),UtilsFormat.toDate(currentProgram.getStart())));
		} else{
			dayText.setText(String.format("%s [%s]", getResources().getString(R.string.program_menu_today), UtilsFormat.toDate(currentProgram.getStart())));
		}
		
		startTime.setText(UtilsFormat.toProgramTime(program.getStart()));
		endTime.setText(UtilsFormat.toProgramTime(program.getStop()));
		// The calculated value drives the progress bar; onVBoxTimeUpdated treats 100 or more as
		// finished.
		progress.setProgress(Utilities.calcRemainingProgramTime(program.getStart(), program.getStop(), settingsManager.getVBoxTime()));
	}
	
	/**
	 * A reminder shows the reminder badge and turns the button into cancel. Any other type is
	 * handled as a recording: the badge reads scheduled when mStart is still later than the clock,
	 * and recording otherwise, and the record button becomes stop.
	 */
	private void CurrProgramScheduled(int scheduledType) {
		if(scheduledType == Programs.PROGRAM_REMINDER.id){
			recordingNotificationLayout.setVisibility(View.INVISIBLE);
			reminderNotificationLayout.setVisibility(View.VISIBLE);
			reminderText.setText(R.string.program_menu_reminder_cancel);
			reminderButton.setBackground(getResources().getDrawable(R.drawable.remender_btn_selector));
		}else{
			reminderNotificationLayout.setVisibility(View.INVISIBLE);
			recordingNotificationLayout.setVisibility(View.VISIBLE);
			if(currentProgram.mStart > settingsManager.getVBoxTime()){
				recordingStatusText.setText(getResources().getString(R.string.program_menu_scheduled_recording));
				recordImageView.setBackgroundResource(R.drawable.schedule_record_indication);
			}else{
				recordingStatusText.setText(getResources().getString(R.string.program_menu_recording));
				recordImageView.setBackgroundResource(R.drawable.record_indication);
			}
			recordText.setText(R.string.program_menu_record_stop);
			recordButton.setBackground(getResources().getDrawable(R.drawable.btn_record_pushed));
		}
	}
	/**
	 * Restores the default label and background for the reminder controls, or for the recording
	 * controls for any other type.
	 */
	private void hideScheduleLayout(int scheduledType) {
		
		if(scheduledType == Programs.PROGRAM_REMINDER.id){
			reminderNotificationLayout.setVisibility(View.INVISIBLE);
			reminderText.setText(R.string.program_menu_reminder);
			reminderButton.setBackground(getResources().getDrawable(R.drawable.btn_reminder));
		}else{
			recordingNotificationLayout.setVisibility(View.INVISIBLE);
			recordText.setText(R.string.program_menu_record);
			recordButton.setBackground(getResources().getDrawable(R.drawable.btn_record));
		}
	}

	/**
	 * An open option panel gets the keys first. Navigation keys are posted to a Handler so the
	 * button click runs after the current key dispatch finishes. In options mode, up goes back to
	 * navigation mode, down is consumed without action, and left/right return false so the system
	 * moves focus between the action buttons. On radio channels left is consumed and ignored.
	 */
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent keyEvent) {
		Logger.d(TAG,"onKeyPressed: "+ keyCode);
		if (optionsFragment != null && optionsFragment.isVisible()) {
			return optionsFragment.onKeyPressed(keyCode, keyEvent);
		}
		
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				new Handler().post(() -> {
					if(!isOptionsEnabled){
						quickFocus(navUpButton.requestFocus());
						navUpButton.performClick();
					}
					else{
						setOptionsNavigation(false);
						hideNavigation(false);
						showFirstOptionsMenu();
						quickFocus(navSelectButton.requestFocus());
					}
				});
			break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				new Handler().post(() -> {
					if(!isOptionsEnabled){
						quickFocus(navDownButton.requestFocus());
						navDownButton.performClick();
					}
				});
			break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if(isOptionsEnabled){
					return false;
				}
				if (navRightButton.isEnabled()&&!isOptionsEnabled) {
					new Handler().post(() -> {
						quickFocus(navRightButton.requestFocus());
						navRightButton.performClick();
					});
				}
			break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if(isOptionsEnabled){
					return false;
				}
				if (isCurrentChannelRadio) {
					return true;
				}
				if (navLeftButton.isEnabled()&&!isOptionsEnabled && programIndex != 0) {
					new Handler().post(() -> {
						navLeftButton.setFocusable(true);
						quickFocus(navLeftButton.requestFocus());
						navLeftButton.performClick();
					});
				}
			break;
			// In navigation mode center only focuses select, so a following click enters options
			// mode; in options mode it clicks select directly.
			case KeyEvent.KEYCODE_DPAD_CENTER:
				if(!isOptionsEnabled){
					navSelectButton.requestFocus();
				}
				else{
					navSelectButton.performClick();
				}
			break;
			case KeyEvent.KEYCODE_BACK:
				// On phones, back closes the menu straight away, to the guide or to live TV.
				if (Utilities.isPhoneDevice()) {
					if (isEpgProgram) {
						listener.removeFragment(this, EPGfragment.TAG);
					} else {
						closeProgramMenu();
					}
					break;
				}

				// On remote devices, back in options mode first returns to navigation mode instead
				// of closing.
				if (isOptionsEnabled && !VBoxApp.getSettingsManager().isTouchDevice()) {
					setOptionsNavigation(false);
					hideNavigation(false);
					navSelectButton.requestFocus();
					break;
				}
				// Otherwise falls through and closes the menu

			case KeyEvent.KEYCODE_NOTIFICATION:
			case KeyEvent.KEYCODE_INFO:
				closeProgramMenu();
				break;
				default:
					return false;
		}
		
		return true;
	}

	/**
	 * Steps the switcher back when the first options row is not the page showing.
	 */
	private void showFirstOptionsMenu() {
		if(menuSwitcher.getCurrentView().getId() != R.id.program_menu_options){
			menuSwitcher.showPrevious();
		}
	}

	/**
	 * Unlocks the navigation drawer before returning to live TV.
	 */
	private void closeProgramMenu() {
		((DrawerLayout) getActivity().findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		listener.removeFragment(this, LiveTV.TAG);
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.program_menu_btn_close:
			onClosePressed();
			break;
		case R.id.program_menu_btn_watch:
			onWatchPressed();
			break;
		case R.id.btn_nav_left:
			navigateProgramsLeft();
			break;
		case R.id.btn_nav_right:
			navigateProgramsRight();
			break;
		case R.id.btn_nav_up:
			navigateChannelUp();
			break;
		case R.id.btn_nav_down:
			navigateChannelDown();
			break;
		// Select enters options mode and hides navigation on remote devices.
		case R.id.btn_nav_select:
			setOptionsNavigation(true);
			hideNavigation(true);
			break;
		case R.id.program_menu_btn_subtitles:
			showChannelSubtitlesOptions();
			break;
		case R.id.program_menu_btn_audio:
			showChannelAudioOptions();
			break;
		case R.id.program_menu_btn_transcoding:
			showChannelTranscodingOptions();
			break;
		case R.id.program_menu_btn_record:
			onRecordPressed();
			break;
		case R.id.program_menu_btn_series_record:
			onSeriesRecordPressed();
			break;

			case R.id.program_menu_btn_remind:
				onRemindPressed();
				break;
			case R.id.program_menu_btn_remote:
				onPlayOnRemotePressed();
				break;
			case R.id.program_menu_arrow_left:
				menuSwitcher.showPrevious();
				subtitlesButton.requestFocus();
				break;
			case R.id.program_menu_arrow_right:
				menuSwitcher.showNext();
				audioButton.requestFocus();
				break;
			default:
				break;
		}
	}

	/**
	 * Starts playback on the remote renderer through the host, then closes the menu.
	 */
	private void onPlayOnRemotePressed() {
		listener.playChannelOnDMR();
		listener.removeFragment(this, LiveTV.TAG);
	}

	/**
	 * Closes this menu, then passes the program and channel positions and the channel name to the
	 * recording screen through static fields, marked as a series recording. The screen is placed
	 * in frame_settings.
	 */
	private void onSeriesRecordPressed() {
		listener.removeFragment(this,LiveTV.TAG);
		MainActivity.currProgramIndex=programIndex;
		MainActivity.currChannelIndex=currentChannelIndex;
		AdvanceRecording fragment = AdvanceRecording.newInstance(currentProgram, false);
		MainActivity.advanceRecordingVisible=true;
		AdvanceRecording.is_Series=true;
		AdvanceRecording.currChannName=channelName.getText().toString();
		listener.replaceFragment(fragment,AdvanceRecording.TAG,R.id.frame_settings);
	}

	/**
	 * Toggles a reminder. A schedule id of -1 means the reminder could not be set, and a toast is
	 * shown. The list entry at programIndex is updated as well as currentProgram, so the state is
	 * still there after navigating away and back. A program that is already scheduled for
	 * recording is left unchanged.
	 */
	private void onRemindPressed() {

		if (currentProgram.getScheduledType()==Programs.PROGRAM_NO_SCHEDULE.id){
			long newScheduleID = programManager.setProgramReminder(currentProgram);

			if(newScheduleID!= -1){
				currentProgram.mScheduledRow=newScheduleID;
				currentChannelProgramsList.get(programIndex).mScheduledRow=newScheduleID;
				currentProgram.setScheduled(Programs.PROGRAM_REMINDER.id);
				currentChannelProgramsList.get(programIndex).setScheduled(Programs.PROGRAM_REMINDER.id);
				CurrProgramScheduled(Programs.PROGRAM_REMINDER.id);
			}
			else{
				Toast.makeText(getActivity(), R.string.reminder_failed, Toast.LENGTH_LONG).show();
			}
		}
		else if (currentProgram.getScheduledType()==Programs.PROGRAM_REMINDER.id){
			programManager.removeReminder(currentProgram.getScheduledRow(),currentProgram.mChanID,currentProgram.mStart);
			currentProgram.setScheduled(Programs.PROGRAM_NO_SCHEDULE.id);
			currentChannelProgramsList.get(programIndex).setScheduled(Programs.PROGRAM_NO_SCHEDULE.id);
			hideScheduleLayout(Programs.PROGRAM_REMINDER.id);
		}
	}

	/**
	 * Needs external media. An unscheduled real program starts recording now, while the empty
	 * placeholder opens advanced recording. A scheduled recording is stopped. A program with a
	 * reminder is left unchanged.
	 */
	private void onRecordPressed(){
		if(!settingsManager.isExternalMediaAvailable()){
			showNoMediaExistsDialog();
			return;
		}
		if (currentProgram.getScheduledType()==Programs.PROGRAM_NO_SCHEDULE.id){
			if (!currentProgram.isEmpty()) {
				startRecordingProgram();
			} else {
				showAdvancedRecording();
			}
		}
		else if (currentProgram.getScheduledType()==Programs.PROGRAM_SCHEDULED_RECORDING.id){
			stopProgramRecording();
		}
    }

	/**
	 * The result arrives asynchronously and is ignored once the fragment is no longer visible. On
	 * success the state and badge are cleared, the records list is refreshed without a callback,
	 * and the details are redrawn.
	 */
	private void stopProgramRecording() {


		programManager.stopRecording(currentProgram, new MethodInterface<VBoxObject>() {
			@Override
			public void onDataReceived(VBoxObject data) {
				if(!isVisible()){
					return;
				}

				currentProgram.setScheduled(Programs.PROGRAM_NO_SCHEDULE.id);
				currentChannelProgramsList.get(programIndex).setScheduled(Programs.PROGRAM_NO_SCHEDULE.id);
				hideScheduleLayout(Programs.PROGRAM_SCHEDULED_RECORDING.id);
				programManager.updateRecordsList(null);
				fillProgramDetails(currentProgram);
			}

			@Override
			public void onDataError(VBoxObject failObject) {
				Logger.e(TAG, "onDataError: " + failObject.getErrorCode() + " Desc: " + failObject.getErrorDesc());
			}
		});
	}

	/**
	 * ProgramRecordFlow checks storage before recording. A null result means success, and the
	 * record button stays disabled until updateCurrentProgramRecordId has found the new record id.
	 * On a low-storage warning the user can confirm, which records anyway through the flow object
	 * passed to the callback.
	 */
	private void startRecordingProgram(){

		ProgramRecordFlow recordingFlow = new ProgramRecordFlow(new ProgramRecordFlow.Callback() {
			@Override
			public void onRecordResult(VBoxObject data) {
				if(data == null){
					Logger.i(TAG,"onDataReceived: Program: "+ currentProgram.getTitle() +" is set to record");
					if(!isVisible()) {
						return;
					}

					currentProgram.setScheduled(Programs.PROGRAM_SCHEDULED_RECORDING.id);
					currentChannelProgramsList.get(programIndex).setScheduled(Programs.PROGRAM_SCHEDULED_RECORDING.id);
					recordButton.setEnabled(false);
					recordButton.setClickable(false);
					recordButton.setFocusable(false);
					updateCurrentProgramRecordId();
				}
				else{
					if(!isVisible()){
						return;
					}
					Toast.makeText(getActivity(), "Record error: " + data.getErrorCode() + " Desc: " + data.getErrorDesc(), Toast.LENGTH_LONG).show();
					Logger.e(TAG, "onDataError: " + data.getErrorCode() + " Desc: " + data.getErrorDesc());
				}
			}

			@Override
			public void onLowExternalStorageWarning(ProgramRecordFlow self, String warningText) {
				if (!isVisible()) {
					return;
				}

				new VBoxDialog.Builder(getContext())
						.useChooseLayout()
						.withBody(getString(R.string.recording_low_memory_warning, warningText))
						.withConfirmText(R.string.dialog_btn_confirm)
						.withDeclineText(R.string.dialog_btn_cancel)
						.withDialogCallback((isConfirmed,id,tag)->{
							if (isConfirmed) {
								self.ignoreLowStorageWarningAndRecord();
							}
						})
						.create();
			}
		});

		recordingFlow.checkStorageAndRecord(currentProgram);

	}

	/**
	 * Takes the id of a record on the same channel whose state is "recording"; if several match,
	 * the last one wins. That id is stored as the scheduled row that stopProgramRecording later
	 * works with. Both outcomes re-enable the record button, but only success shows the recording
	 * badge.
	 */
	private void updateCurrentProgramRecordId() {
		programManager.updateRecordsList(new MethodInterface<RecordsList>() {
			@Override
			public void onDataReceived(RecordsList data) {
				if(!isVisible()){
					return;
				}

				for(Record record:data.mList){
					if(record.mChanID.equals(currentProgram.mChanID)&& record.mState.equals("recording")){
						currentProgram.mScheduledRow = record.mRecID;
						Logger.i(TAG,"onDataReceived: Program: "+ currentProgram.getTitle() +", recordId: "+ record.mRecID);
					}
				}

				currentChannelProgramsList.get(programIndex).mScheduledRow = currentProgram.mScheduledRow;
				CurrProgramScheduled(Programs.PROGRAM_SCHEDULED_RECORDING.id);
				recordButton.setEnabled(true);
				recordButton.setClickable(true);
				recordButton.setFocusable(true);
				recordButton.requestFocus();
			}

			@Override
			public void onDataError(VBoxObject failObject) {
				if(!isVisible()){
					return;
				}

				recordButton.setEnabled(true);
				recordButton.setClickable(true);
				recordButton.setFocusable(true);
				recordButton.requestFocus();
				Logger.e(TAG, "onDataError: " + failObject.getErrorCode() + " Desc: " + failObject.getErrorDesc());
			}
		});
	}

	/**
	 * Same handover as onSeriesRecordPressed, but not marked as a series and placed in
	 * frame_program_menu.
	 */
	private void showAdvancedRecording() {
		listener.removeFragment(this,LiveTV.TAG);
		MainActivity.currProgramIndex=programIndex;
		MainActivity.currChannelIndex=currentChannelIndex;
	    AdvanceRecording fragment = AdvanceRecording.newInstance(currentProgram, false);
		 MainActivity.advanceRecordingVisible=true;
		AdvanceRecording.is_Series=false;
		AdvanceRecording.currChannName=channelName.getText().toString();
		listener.replaceFragment(fragment,AdvanceRecording.TAG,R.id.frame_program_menu);
	}
	
	/**
	 * Tells the user that no external media is available for recording.
	 */
	private void showNoMediaExistsDialog() {
		new VBoxDialog.Builder(this)
				.useConfirmLayout()
				.withTitle(R.string.dialog_title_no_external_media)
				.withBody(R.string.dialog_msg_no_external_media)
				.create();
	}

	/**
	 * Returns to whichever screen opened the menu; unlike closeProgramMenu, the drawer lock mode
	 * is left as it is.
	 */
	private void onClosePressed() {
		if (isEpgProgram) {
			listener.removeFragment(this, EPGfragment.TAG);
		} else {
			listener.removeFragment(this, LiveTV.TAG);
		}
	}

	/**
	 * From live TV this tunes the channel and closes the menu. From the guide it broadcasts a
	 * channel-change message carrying the channel id and keeps the menu open.
	 */
	private void onWatchPressed() {

		if (!isEpgProgram) {
			channelManager.navChannel(currentChannelIndex);
			listener.removeFragment(this, LiveTV.TAG);
		} else {
			String channelId = channelManager.getChannelByIndex(currentChannelIndex).getChanID();

			Bundle bundle = new Bundle();
			bundle.putString("vbox.extra.channel", channelId);

			VBoxApp.broadcastMessage("vbox.change_channel", bundle);
		}
	}
	
	/**
	 * Expects programIndex above 0, which toggleProgramNavigation and onKeyPressed check before
	 * allowing left. Going from index 2 to 1 keeps left active and schedules the focus return;
	 * going from 1 to 0 disables left.
	 */
	private void navigateProgramsLeft() {
		Logger.d(TAG, "onClick: [program_menu_nav_left] Current index: " + programIndex);
		
		if(!navRightButton.isEnabled()) {
			if (currentChannelProgramsList.size() > 0) {
				navRightButton.setEnabled(true);
				navRightButton.setFocusable(true);
			}
		}

		programIndex--;
		Logger.i(TAG, "onClick: [program_menu_nav_left] New Program index: " + programIndex );
		currentProgram = currentChannelProgramsList.get(programIndex);

		if (programIndex == 0) {
			navLeftButton.setEnabled(false);
			navLeftButton.setFocusable(false);
		} else {
			quickFocus(navLeftButton.requestFocus());
		}
		
		fillProgramDetails(currentProgram);
		if(isTouch){
			setOptionsNavigation(true);
		}
	}

	/**
	 * With three programs, moving from index 1 to 2 shows the third program and disables right.
	 * The details are only redrawn while the new index is inside the list. onVBoxTimeUpdated also
	 * calls this, whatever the button state.
	 */
	private void navigateProgramsRight() {

		if (currentChannelProgramsList.size() > 0) {
			if (!navLeftButton.isEnabled()) {
				navLeftButton.setEnabled(true);
				navLeftButton.setFocusable(true);
			}
			programIndex++;
			Logger.d(TAG, "onClick: [program_menu_nav_right] New Program index: " + programIndex);
			if (programIndex < currentChannelProgramsList.size()) {
				currentProgram = currentChannelProgramsList.get(programIndex);
				fillProgramDetails(currentProgram);
			}
			if (programIndex == currentChannelProgramsList.size() - 1) {
				navRightButton.setEnabled(false);
				navRightButton.setFocusable(false);
			}
		}
		if(isTouch){
			setOptionsNavigation(true);
		}
	}
	
	/**
	 * getPrograms has already reset programIndex to 0, so left is disabled here. Right is disabled
	 * when the list is empty or has a single program, since index 0 is then also the last.
	 */
	private void navigateChannelDown() {
		fillProgramDetails(getPrograms(channelManager.getPreviousChannelIndex(currentChannelIndex)));
		if(isTouch){
			setOptionsNavigation(true);
		}
		if(programIndex == 0) {
			navLeftButton.setEnabled(false);
			navLeftButton.setFocusable(false);
		}
		
		if (currentChannelProgramsList.isEmpty()) {
			navRightButton.setEnabled(false);
			navRightButton.setFocusable(false);
		} else {
			if(programIndex == currentChannelProgramsList.size()-1) {
				navRightButton.setEnabled(false);
				navRightButton.setFocusable(false);
			}
		}
	}

	/**
	 * Same as navigateChannelDown, but moves to the next channel index.
	 */
	private void navigateChannelUp() {
		fillProgramDetails(getPrograms(channelManager.getNextChannelIndex(currentChannelIndex)));
		if (isTouch) {
			setOptionsNavigation(true);
		}
		
		if(programIndex == 0) {
			navLeftButton.setEnabled(false);
			navLeftButton.setFocusable(false);
		}

		if(currentChannelProgramsList.isEmpty()) {
			navRightButton.setEnabled(false);
			navRightButton.setFocusable(false);
		} else {
			if (programIndex == currentChannelProgramsList.size() - 1) {
				navRightButton.setEnabled(false);
				navRightButton.setFocusable(false);
			}
		}
	}

	/**
	 * Hides the menu layouts, registers this fragment as the panel's listener so
	 * onReturnFromChannelOptions is called, and puts the panel in frame_channel_options; key
	 * handling then passes to it through onKeyPressed.
	 */
	private void showChannelTranscodingOptions() {
		showProgramMenuLayouts(false);
		optionsFragment = ProgramOptionTranscoding.newInstance(currentChannelIndex);
		optionsFragment.setListener(this);
		getFragmentManager()
				.beginTransaction()
				.replace(R.id.frame_channel_options, optionsFragment, ProgramOptionTranscoding.TAG)
				.commit();
	}

	private void showChannelAudioOptions() {
		showProgramMenuLayouts(false);
		optionsFragment = ProgramOptionAudio.newInstance(currentChannelIndex);
		optionsFragment.setListener(this);
		getFragmentManager()
				.beginTransaction()
				.replace(R.id.frame_channel_options, optionsFragment, ProgramOptionAudio.TAG)
				.commit();
	}

	private void showChannelSubtitlesOptions() {
		showProgramMenuLayouts(false);
		optionsFragment = ProgramOptionSubtitles.newInstance(currentChannelIndex);
		optionsFragment.setListener(this);
		getFragmentManager()
				.beginTransaction()
				.replace(R.id.frame_channel_options, optionsFragment, ProgramOptionSubtitles.TAG)
				.commit();
	}

	/**
	 * Toggles the navigation and info layouts together.
	 */
	private void showProgramMenuLayouts(boolean isEnabled) {
		layoutProgramNavigation.setVisibility(isEnabled ? View.VISIBLE : View.INVISIBLE);
		layoutProgramInfo.setVisibility(isEnabled ? View.VISIBLE : View.INVISIBLE);
	}
	
	  /**
	   * Only reschedules when focus was actually granted. Each call cancels the pending runnable,
	   * so two presses within 350 ms give a single focus return 350 ms after the second one. Focus
	   * then goes back to select, which keeps the next D-pad press in navigation mode.
	   */
	  public void quickFocus(boolean focusRequested){
		  Logger.d(TAG,"quickFocus: "+ focusRequested);
	      if (focusRequested) {
	          mFocusHandler.removeCallbacks(mFocusRunnable);
	          mFocusHandler.postDelayed(mFocusRunnable, 350);
	      }
	  }

	/**
	 * Runs in both modes. When the calculated value reaches 100 or more, the panel moves on to the
	 * next program by itself.
	 */
	@Override
	public void onVBoxTimeUpdated(long vboxTime) {
		String timeString = UtilsFormat.toProgramTime(vboxTime);
		vboxHours.setText(timeString.split(":")[0]);
		vboxMin.setText(timeString.split(":")[1]);
		
		int remainingTime = Utilities.calcRemainingProgramTime(currentProgram.getStart(), currentProgram.getStop(), vboxTime);
		progress.setProgress(remainingTime);
		if (remainingTime >= 100) {
			navigateProgramsRight();
		}
	}
	 
	/**
	 * Only the info layout is shown again; navigation stays hidden as showProgramMenuLayouts left
	 * it. Focus goes back to the button that opened the panel, and any tag other than subtitles or
	 * audio goes to transcoding.
	 */
	@Override
	public void onReturnFromChannelOptions(String fragmentTag) {
		layoutProgramInfo.setVisibility(View.VISIBLE);
		if (fragmentTag.equals(ProgramOptionSubtitles.TAG)) {
			subtitlesButton.requestFocus();
		} else if (fragmentTag.equals(ProgramOptionAudio.TAG)) {
			audioButton.requestFocus();
		} else {
			transcodingButton.requestFocus();
		}
	}
}
