/*
 * Shows a detail panel for one guide program: the channel label, title, description, rating, start
 * and stop times, a progress bar and a blinking clock. From that panel the user can watch, cast,
 * set or cancel a reminder, or start, schedule or stop a recording. The program comes in through
 * the fragment arguments, and onViewCreated passes it to fillProgramDetails. setOptionsNavigation
 * then enables and links the buttons, depending on whether the program is past, current or future.
 * Click handlers call ProgramManager or ProgramRecordFlow and report each scheduling change back
 * to the owning guide through Listener, passing channelPosition and programView. onResume starts
 * the clock updates and the half-second blink of the seconds indicator.
 */
package com.zentevia.fragments.guide;

import android.os.Bundle;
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

import com.zentevia.MainActivity;
import com.zentevia.VBoxApp;
import com.zentevia.enums.Programs;
import com.zentevia.fragments.AdvanceRecording;
import com.zentevia.fragments.BaseFragment;
import com.zentevia.fragments.VBoxDialog;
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

import java.util.Date;

public class EpgProgramMenu extends BaseFragment implements View.OnClickListener, VBoxTimeUpdates {

	/**
	 * View references filled once in initViews. Later state changes only toggle text, background,
	 * visibility, enabled and focusable on these views.
	 */
	private TextView channelName, programName, programDesc, startTime,
			endTime, reminderText, recordText, programRating, vboxHours,
			vboxMin, vboxSec, recordingNotificationText ;
	private Button close, watch, record, reminder, remote ;
	private ProgressBar progress ;
	private View seriesRecordButton, layoutWatch, layoutRemind, layoutDesc ;
	private RelativeLayout recordingNotificationLayout, reminderNotificationLayout;
	private ImageView recordingNotificationImage ;
	/**
	 * Read from the arguments in onViewCreated. When true, options are enabled right after
	 * filling, and returnToEpg removes the fragment instead of keeping it on screen.
	 */
	private boolean isPhoneDevice;
	private ChannelManager channelManager ;
	private Channel currentChannel;
	private Listener menuListener;
	/**
	 * Zero-based position of the channel, passed back through Listener.onProgramScheduled. For
	 * example, a channel with chanIndex 5 gives position 4.
	 */
	private int channelPosition;
	private Program currentProgram;
	/**
	 * Guide cell view that is handed back to the listener for focus and badge updates.
	 * fillProgramDetails overwrites it with its own argument, so setProgramView must run before
	 * onViewCreated for the value to survive.
	 */
	private View programView;
	private LinearLayout layoutEpgProgramMenu ;
	private SettingsManager settingsManager;
	private  boolean isTouchDevice;
	private boolean isUdpModeEnabled;
	private ProgramManager programManager ;
	/**
	 * Created at most once in initTime, tied to the fragment lifecycle, so that onVBoxTimeUpdated
	 * receives time ticks.
	 */
	private VBoxTimeListener timeListener;
	/**
	 * Kept so that a later initTime can cancel the previous blink loop before posting a new one.
	 */
	private Runnable blinkRunnable;

	/**
	 * Callbacks to the guide. onSetProgramFocus hands focus back to a program cell.
	 * onProgramScheduled passes an image resource for the cell badge, or 0 to clear it.
	 */
	public interface Listener {
		void onSetProgramFocus(View view);
		void onProgramScheduled(int programPosition, View programView, int imageResource);
	}

	private static final String EXTRA_PROGRAM = "EXTRA_PROGRAM" ;
	private static final String EXTRA_CHANNEL_INDEX = "EXTRA_CHANNEL_INDEX" ;
	private static final String EXTRA_IS_PHONE = "EXTRA_IS_PHONE" ;

	public static final String TAG = EpgProgramMenu.class.getName() ;

	/**
	 * Packs the program, channel index and phone flag into the argument Bundle that onViewCreated
	 * reads back.
	 */
	public static EpgProgramMenu newInstance(Program program, int channelIndex, boolean isPhone) {
		Bundle args = new Bundle() ;
		args.putParcelable(EXTRA_PROGRAM, program);
		args.putInt(EXTRA_CHANNEL_INDEX, channelIndex);
		args.putBoolean(EXTRA_IS_PHONE, isPhone);
		EpgProgramMenu fragment = new EpgProgramMenu();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Managers and flags are read here, before onCreateView, because initViews depends on
		// isTouchDevice and isUdpModeEnabled to decide which controls to hide.
		super.onCreate(savedInstanceState);
		programManager = VBoxApp.getProgramManager() ;
		settingsManager = VBoxApp.getSettingsManager();
		channelManager = ChannelManager.getInstance() ;
		isUdpModeEnabled = settingsManager.getUserSettings().isUdpSupportEnabled() ;
		isTouchDevice = settingsManager.isTouchDevice();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.epg_program_menu, container , false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Views must be bound before fillProgramDetails writes into them. Without arguments, the
		// panel stays empty and no buttons are set up.
		initViews(view);
		if(getArguments() != null) {
			Program program = getArguments().getParcelable(EXTRA_PROGRAM);
			isPhoneDevice = getArguments().getBoolean(EXTRA_IS_PHONE) ;
			fillProgramDetails(program, programView);
		}
	}
	
	@Override
	public void onDestroy() {
		// Drops the guide listener and the guide cell reference when the fragment is destroyed.
		menuListener= null ;
		programView = null ;
		super.onDestroy();
	}

	private void initViews(View view) {

		vboxHours = (TextView) view.findViewById(R.id.program_menu_time_hours);
		vboxMin = (TextView) view.findViewById(R.id.program_menu_time_min);
		vboxSec = (TextView) view.findViewById(R.id.program_menu_time_seconds);
		channelName = (TextView) view.findViewById(R.id.epg_program_menu_channel_name);
		programName = (TextView) view.findViewById(R.id.epg_program_menu_title);
		programDesc = (TextView) view.findViewById(R.id.epg_program_menu_desc);
		startTime = (TextView) view.findViewById(R.id.epg_program_menu_start);
		endTime = (TextView) view.findViewById(R.id.epg_program_menu_end);
		reminderText = (TextView) view.findViewById(R.id.program_menu_text_remind);
		recordText = (TextView) view.findViewById(R.id.program_menu_text_record);
		programRating = (TextView) view.findViewById(R.id.program_menu_rating);
		progress = (ProgressBar) view.findViewById(R.id.epg_program_menu_progress);
		close = (Button) view.findViewById(R.id.epg_program_menu_btn_close);
		watch = (Button) view.findViewById(R.id.epg_program_menu_btn_watch);
		record = (Button) view.findViewById(R.id.epg_program_menu_btn_record);
		reminder = (Button) view.findViewById(R.id.epg_program_menu_btn_remind);
		remote = (Button) view.findViewById(R.id.epg_program_menu_btn_remote);
		seriesRecordButton = view.findViewById(R.id.epg_program_menu_btn_series_record);
		recordingNotificationLayout = (RelativeLayout) view.findViewById(R.id.program_menu_layout_recording);
		recordingNotificationText = (TextView) view.findViewById(R.id.program_menu_txt_recording);
		recordingNotificationImage = (ImageView) view.findViewById(R.id.program_menu_img_recording);
		reminderNotificationLayout = (RelativeLayout) view.findViewById(R.id.program_menu_layout_reminder);
		layoutWatch = view.findViewById(R.id.layout_epg_watch) ;
		layoutRemind = view.findViewById(R.id.layout_epg_remind) ;
		layoutDesc = view.findViewById(R.id.layout_desc) ;
		layoutEpgProgramMenu = (LinearLayout) view.findViewById(R.id.layout_epg_program_menu_options) ;

		// On non-touch devices the button row starts hidden and the description shows instead.
		// setOptionsNavigation(true) swaps them later.
		if(!isTouchDevice) {
			layoutEpgProgramMenu.setVisibility(View.GONE);
		}
		close.setOnClickListener(this);
		watch.setOnClickListener(this);
		record.setOnClickListener(this);
		reminder.setOnClickListener(this);
		remote.setOnClickListener(this);
		seriesRecordButton.setOnClickListener(this);

		// In UDP mode only watch, reminder and close stay visible. Watch and close point focus at
		// each other, and a weight sum of 2 lets the remaining buttons share the row.
		if(isUdpModeEnabled){
			view.findViewById(R.id.layout_program_menu_record).setVisibility(View.GONE);
			view.findViewById(R.id.layout_program_menu_series_record).setVisibility(View.GONE);
			view.findViewById(R.id.layout_program_menu_remote).setVisibility(View.GONE);

			watch.setNextFocusRightId(close.getId());
			close.setNextFocusRightId(watch.getId());
			close.setNextFocusLeftId(watch.getId());
			layoutEpgProgramMenu.setWeightSum(2);
		}
	}

	public void setListener(Listener listener) {
		menuListener = listener ;
	}

	/**
	 * Binds a program to the panel. It can be called again on an existing view to show another
	 * program, since it resets the schedule UI and the button state each time. The channel is
	 * looked up by the program's channel id, and it must exist, because getChanIndex is called on
	 * the result.
	 */
	public void fillProgramDetails(Program program, View currentView) {
		programView = currentView ;
		currentProgram = program ;
		currentChannel = channelManager.getChannelByID(currentProgram.getChanID());
		channelPosition = currentChannel.getChanIndex() - 1 ;
		// The label is the LCN or the channel index, then five spaces, then the display name, for
		// example "7     News". The choice follows the user's channel-order setting.
		String index = settingsManager.getUserSettings().isChannelOrderByLcn() ? currentChannel.getLcn() : String.valueOf(currentChannel.getChanIndex()) ;
		channelName.setText(index + "     " + currentChannel.getDisplayName() );
		programName.setText(currentProgram.getTitle());
		programDesc.setText(currentProgram.getDesc());
		if(program.hasRating()) {
			programRating.setVisibility(View.VISIBLE);
			// A rating value of 12 is shown as "[ 12+ ]". Without a rating the view is made
			// INVISIBLE rather than GONE, so the layout does not shift.
			String rating = "[ " + program.mRateValue + "+ ]" ;
			programRating.setText(rating);
		} else {
			programRating.setVisibility(View.INVISIBLE);
		}

		displayScheduleUi(currentProgram);

		// The end-time view gets the stop time followed by the weekday and date of the start, for
		// example "21:00 Monday  [date]".
		String todayDate = " " + String.format("%tA", currentProgram.getStart()) + "  ["
				+ UtilsFormat.toDate(currentProgram.getStart()) +"]" ;
		startTime.setText(UtilsFormat.toProgramTime(currentProgram.getStart()));
		endTime.setText(UtilsFormat.toProgramTime(currentProgram.getStop()));
		endTime.append(todayDate);

		// A start of 0 is treated as a program without times. The end field then shows the
		// localized "today" label with the current device date, and progress is fixed at 0,
		// matching the skip in onVBoxTimeUpdated.
		if(currentProgram.getStart() == 0){
			endTime.setText(getResources().getString(R.string.program_menu_today) + " ["
					+ UtilsFormat.toDate(new Date().getTime()) + "]");
			progress.setProgress(0);
		} else {
			// Progress is derived from start, stop and the box's clock (getVBoxTime), not the
			// device clock.
			progress.setProgress(Utilities.calcRemainingProgramTime(currentProgram.getStart(), currentProgram.getStop(), VBoxApp.getSettingsManager().getVBoxTime())
			);
		}
		
		// Phones get live buttons immediately. On other devices the panel opens with buttons
		// disabled until setOptionsNavigation(true) is called.
		if(isPhoneDevice) {
			setOptionsNavigation(true);
		} else {
			setOptionsNavigation(false);
		}
	}

	/**
	 * Both the reminder and recording indicators are reset first, so that a panel reused for
	 * another program never keeps the previous program's badge. Then only the scheduled type is
	 * shown.
	 */
	private void displayScheduleUi(final Program program) {
		hideScheduleLayout(Programs.PROGRAM_REMINDER.id);
		hideScheduleLayout(Programs.PROGRAM_SCHEDULED_RECORDING.id);
		if(program.isScheduled()) {
			showProgramScheduled(program.getScheduledType(), program);
		}
	}

	/**
	 * Any type other than the reminder id is handled as a recording. A recording shows "recording"
	 * if ProgramManager reports the program as current, and "scheduled" otherwise.
	 */
	private void showProgramScheduled(int programType, final Program program){
		if(programType == Programs.PROGRAM_REMINDER.id){
			reminderNotificationLayout.setVisibility(View.VISIBLE);
			reminderText.setText(R.string.program_menu_reminder_cancel);
			reminder.setBackground(getResources().getDrawable(R.drawable.btn_reminder_pushed));
		} else {
			recordText.setText(R.string.program_menu_record_stop);
			record.setBackground(getResources().getDrawable(R.drawable.btn_record_pushed));
			recordingNotificationLayout.setVisibility(View.VISIBLE);
			if(programManager.isProgramCurrent(program)) {
				recordingNotificationText.setText(R.string.program_menu_recording);
				recordingNotificationImage.setImageResource(R.drawable.record_indication);
			}  else {
				recordingNotificationText.setText(R.string.program_menu_scheduled_recording);
				recordingNotificationImage.setImageResource(R.drawable.schedule_record_indication);
			}	
		}	
	}

	/**
	 * Mirrors showProgramScheduled: the reminder id resets the reminder UI, and every other id
	 * resets the recording UI.
	 */
	private void hideScheduleLayout(int programType) {
		if(programType == Programs.PROGRAM_REMINDER.id) {
			reminderNotificationLayout.setVisibility(View.GONE);
			reminderText.setText(R.string.program_menu_reminder) ;
			reminder.setBackgroundResource(R.drawable.btn_reminder);
		} else {
			recordingNotificationLayout.setVisibility(View.GONE);
			recordText.setText(R.string.program_menu_record);
			record.setBackgroundResource(R.drawable.btn_record);
		}	
	}
	/**
	 * With false, every button is disabled and made unfocusable. Non-touch devices also swap back
	 * to the description, and the method returns before any per-state setup. With true, the
	 * buttons are re-enabled and then narrowed by the program's time state.
	 */
	public void setOptionsNavigation(boolean enable) {
		Logger.i(TAG, "Options: " + enable);
		close.setEnabled(enable);
		watch.setEnabled(enable);
		record.setEnabled(enable);
		reminder.setEnabled(enable);
		remote.setEnabled(enable);
		close.setFocusable(enable);
		watch.setFocusable(enable);
		record.setFocusable(enable);
		reminder.setFocusable(enable);
		remote.setFocusable(enable);
		seriesRecordButton.setEnabled(enable);
		seriesRecordButton.setFocusable(enable);

		if(!enable){
			if(!isTouchDevice) {
				layoutEpgProgramMenu.setVisibility(View.GONE);
				layoutDesc.setVisibility(View.VISIBLE);
			}
			return ;
		} else {
			if(!isTouchDevice) {
				layoutEpgProgramMenu.setVisibility(View.VISIBLE);
				layoutDesc.setVisibility(View.GONE);
			}
		}

		// The order matters, because each branch disables options the program's state does not
		// allow. A program is past only when it stopped before the box time; current when start <=
		// time <= stop, inclusive; otherwise future.
		if (isPastProgram()) {
			setPastProgramOptions();
		} else if (isCurrentProgram()) {
			setCurrentProgramOptions();
		} else {
			setFutureProgramOptions();
		}

		// In UDP mode the state-specific focus links are overridden with a two-button left/right
		// loop. The loop is watch and close when watch is enabled, and otherwise reminder and
		// close, with focus placed on the reminder.
		if(isUdpModeEnabled) {
			if(watch.isEnabled()){
				watch.setNextFocusRightId(close.getId());
				watch.setNextFocusLeftId(close.getId());
				close.setNextFocusRightId(watch.getId());
				close.setNextFocusLeftId(watch.getId());
			} else {
				reminder.setNextFocusRightId(close.getId());
				reminder.setNextFocusLeftId(close.getId());
				close.setNextFocusRightId(reminder.getId());
				close.setNextFocusLeftId(reminder.getId());
				reminder.requestFocus();
			}
		}
	}

	/**
	 * A future program can be reminded or recorded but not watched or cast. Focus runs reminder →
	 * record → series → close → reminder, and starts on record.
	 */
	private void setFutureProgramOptions() {
		showReminderOption();
		enableReminderOption(true);
		enableRecordOption(true);
		enableRemoteOption(false);
		enableWatchOption(false);
		record.setNextFocusLeftId(reminder.getId());
		record.setNextFocusRightId(seriesRecordButton.getId());
		close.setNextFocusLeftId(seriesRecordButton.getId());
		close.setNextFocusRightId(reminder.getId());
		seriesRecordButton.setNextFocusRightId(close.getId());;
		record.requestFocus();
	}

	/**
	 * Cast is enabled only when the program's channel is the one the channel manager is currently
	 * on. Focus starts on watch.
	 */
	private void setCurrentProgramOptions() {
		showWatchOption();
		enableWatchOption(true);
		enableReminderOption(false);
		enableRecordOption(true);
		enableRemoteOption(channelManager.getCurrentIndex() == currentChannel.getChanIndex());
		close.setNextFocusLeftId(remote.getId());
		close.setNextFocusRightId(watch.getId());
		record.setNextFocusRightId(seriesRecordButton.getId());
		record.setNextFocusLeftId(watch.getId());
		seriesRecordButton.setNextFocusRightId(remote.getId());
		watch.requestFocus();
	}

	/**
	 * For a past program, isEmpty decides the case. An empty program keeps watch, cast and record
	 * usable, with the same focus chain as a current program. Otherwise only close remains, and it
	 * takes focus.
	 */
	private void setPastProgramOptions() {
		showWatchOption();
		enableReminderOption(false);
		if(currentProgram.isEmpty()){
			enableRemoteOption(true);
			enableWatchOption(true);
			enableRecordOption(true);
			close.setNextFocusLeftId(remote.getId());
			close.setNextFocusRightId(watch.getId());
			record.setNextFocusRightId(seriesRecordButton.getId());
			record.setNextFocusLeftId(watch.getId());
			seriesRecordButton.setNextFocusRightId(close.getId());
			watch.requestFocus();
		} else {
			enableWatchOption(false);
			enableRecordOption(false);
			enableRemoteOption(false);
			close.requestFocus();
		}
	}

	private void enableRecordOption(boolean enable) {
		record.setFocusable(enable);
		record.setEnabled(enable);
	}

	private void enableWatchOption(boolean enable) {
		watch.setEnabled(enable);
		watch.setFocusable(enable);
	}

	private void enableReminderOption(boolean enable) {
		reminder.setEnabled(enable);
		reminder.setFocusable(enable);
	}
	private void enableRemoteOption(boolean enable) {
		remote.setEnabled(enable);
		remote.setFocusable(enable);
	}

	/**
	 * Inclusive on both ends. With start 100, stop 200 and a box time of 200, the program still
	 * counts as current.
	 */
	private boolean isCurrentProgram() {
		long vBoxTime = VBoxApp.getSettingsManager().getVBoxTime() ;
		return currentProgram.getStop() >= vBoxTime
				&& currentProgram.getStart() <= vBoxTime;
	}

	/**
	 * The stop check alone decides the result here, because start <= stop means stop < time
	 * already implies start < time.
	 */
	private boolean isPastProgram() {
		return currentProgram.getStop() < VBoxApp.getSettingsManager().getVBoxTime() &&
				currentProgram.getStart() < VBoxApp.getSettingsManager().getVBoxTime() ;
	}

	/**
	 * The reminder and watch buttons share one slot. The hidden one is made INVISIBLE, not GONE,
	 * so the button row keeps its spacing.
	 */
	private void showReminderOption() {
		layoutWatch.setVisibility(View.INVISIBLE);
		layoutRemind.setVisibility(View.VISIBLE);
	}

	private void showWatchOption() {
		layoutWatch.setVisibility(View.VISIBLE);
		layoutRemind.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.epg_program_menu_btn_close: {
			onMenuClosedClicked();
			break;
		}
		case R.id.epg_program_menu_btn_watch: {
			onMenuWatchClicked();
			break;
		}
		case R.id.epg_program_menu_btn_remote: {
			onMenuCastClicked();
			break;
		}
		case R.id.epg_program_menu_btn_remind: {
			onMenuReminderClicked();
			break;
		}
		case R.id.epg_program_menu_btn_record: {
			onMenuRecordClicked();
			break;
		}
		// The series button always opens the advanced recording screen in series mode, whatever
		// the program state.
		case R.id.epg_program_menu_btn_series_record: {
			boolean is_Series = true ;
			showAdvancedRecording(is_Series);
			break;
		}
		}
	}

	private void onMenuCastClicked() {
		// Delegates casting of the current channel to the inherited listener.
		listener.playChannelOnDMR() ;
	}

	/**
	 * Toggles the reminder. When nothing is scheduled, setProgramReminder returns a row id, or -1
	 * on failure. The id is stored in mScheduledRow so it can be removed later. If the program
	 * holds a recording instead of a reminder, a click does nothing.
	 */
	private void onMenuReminderClicked() {
		if(!currentProgram.isScheduled()) {
			long programId = programManager.setProgramReminder(currentProgram);
			if(programId != -1){
				currentProgram.mScheduledRow = programId;
				currentProgram.setScheduled(Programs.PROGRAM_REMINDER.id);
				menuListener.onProgramScheduled(channelPosition, programView, R.drawable.reminder_button);
				showProgramScheduled(Programs.PROGRAM_REMINDER.id, currentProgram);
			} else {
				Toast.makeText(getActivity(), R.string.reminder_failed, Toast.LENGTH_LONG).show();
			}
		} else if(currentProgram.hasReminder()) {
			programManager.removeReminder(currentProgram.getScheduledRow(), currentProgram.mChanID, currentProgram.mStart);
			currentProgram.setScheduled(Programs.PROGRAM_NO_SCHEDULE.id);
			hideScheduleLayout(Programs.PROGRAM_REMINDER.id);
			// An image resource of 0 tells the guide to clear the cell badge.
			menuListener.onProgramScheduled(channelPosition, programView, 0);
		}
	}

	private void onMenuRecordClicked() {
		// Recording needs external media. Without it a confirm dialog is shown, and no recording
		// call is made.
		if(!settingsManager.isExternalMediaAvailable()){
			new VBoxDialog.Builder(this)
					.useConfirmLayout()
					.withTitle(R.string.dialog_title_no_external_media)
					.withBody(R.string.dialog_msg_no_external_media)
					.create();
			return;
		}

		// An empty program cannot be recorded directly, so the advanced recording screen opens in
		// single (non-series) mode.
		if(currentProgram.isEmpty()) {
			boolean is_Series = false ;
			showAdvancedRecording(is_Series);
		} else {
			if(!currentProgram.isScheduled()) {
				new ProgramRecordFlow(new ProgramRecordFlow.Callback() {
					@Override
					public void onRecordResult(VBoxObject result) {
						// A null result from ProgramRecordFlow means success. Any non-null object
						// carries the error code and description that are shown and logged.
						if(result == null) {
							Logger.i(TAG, "Program: " + currentProgram.getTitle() + " is set to " +
									"record");
							onProgramScheduled();
						} else {
							Toast.makeText(getActivity(), "Record error: "
									+ result.getErrorCode() + " Desc: " + result.getErrorDesc(), Toast.LENGTH_LONG).show();
							Logger.e(TAG, "Record error: "
									+ result.getErrorCode() + " Desc: " + result.getErrorDesc());
						}
					}

					@Override
					public void onLowExternalStorageWarning(final ProgramRecordFlow flow, String message) {
						// The warning is skipped if the panel is no longer visible. Declining in
						// the dialog leaves the flow unfinished, and only confirm continues the
						// recording.
						if (!isVisible()) return;
						new VBoxDialog.Builder(getContext())
								.useChooseLayout()
								.withBody(
										"You are running low on storage space for " +
												"recording content and your program may fail to " +
												"record.\n Would you like to continue?")
								.withConfirmText(R.string.dialog_btn_confirm)
								.withDeclineText(R.string.dialog_btn_cancel)
								.withDialogCallback((confirmed, declined, checked) -> {
									if (confirmed) {
										flow.ignoreLowStorageWarningAndRecord();
									}
								})
								.create();
					}
				}).checkStorageAndRecord(currentProgram);
			} else {
				programManager.stopRecording(currentProgram, new MethodInterface<VBoxObject>() {
					@Override
					public void onDataReceived(VBoxObject object) {
						// The stop callback can arrive after the panel has gone away, so UI work
						// is skipped unless it is still visible. Otherwise the recording UI, guide
						// badge and schedule state are cleared, and the records list is refreshed
						// without a callback.
						if (!isVisible()) return;
						hideScheduleLayout(Programs.PROGRAM_SCHEDULED_RECORDING.id);
						menuListener.onProgramScheduled(channelPosition, programView, 0);
						currentProgram.setScheduled(Programs.PROGRAM_NO_SCHEDULE.id);
						programManager.updateRecordsList(null);
					}

					@Override
					public void onDataError(VBoxObject object) {
						Logger.e(TAG, "Record error: "
								+ object.getErrorCode() + " Desc: " + object.getErrorDesc());
					}
				});
			}		
		}
	}

	/**
	 * Marks the program as recording at once and picks the badge by time: a live-recording badge
	 * if the program is airing, and a scheduled badge otherwise. The in-panel indicator waits for
	 * the refreshed records list.
	 */
	private void onProgramScheduled() {
		currentProgram.setScheduled(Programs.PROGRAM_SCHEDULED_RECORDING.id);
		if(isCurrentProgram()) {
			menuListener.onProgramScheduled(channelPosition, programView, R.drawable.record_indication);
		} else {
			menuListener.onProgramScheduled(channelPosition, programView, R.drawable.schedule_record_indication);
		}
		programManager.updateRecordsList(new MethodInterface<RecordsList>() {
			@Override
			public void onDataReceived(RecordsList records) {
				if(isVisible()) {
					// Find the recording that covers this program to store its row id
					for (Record recording : records.mList) {
						if (recording.getState() == Record.STATE_RECORDING
								|| recording.getState() == Record.STATE_SCHEDULED) {
							// A recording matches only if it lies within the program's span. For a
							// program from 20:00 to 21:00, a recording from 20:00 to 21:00
							// matches, while one from 19:55 to 21:05 does not. Its mRecID becomes
							// the scheduled row, and the first match ends the search.
							if(recording.mStart >= currentProgram.mStart &&
									recording.mStop <= currentProgram.mStop){
								currentProgram.mScheduledRow = recording.mRecID;
								showProgramScheduled(Programs.PROGRAM_SCHEDULED_RECORDING.id, currentProgram);
								break;
							}
						}
					}
				}
			}

			@Override
			public void onDataError(VBoxObject errorResult) {
				Logger.e(TAG, "Record error: "
						+ errorResult.getErrorCode() + " Desc: " + errorResult.getErrorDesc());
			}
		});
	}

	private void onMenuWatchClicked() {
		// Tunes only when the target channel differs from the current one, then closes the guide
		// and shows live TV.
		if(ChannelManager.getInstance().getCurrentIndex() != currentChannel.getChanIndex()) {
			ChannelManager.getInstance().navChannel(currentChannel.getChanIndex());
		}
		listener.removeGuide();
		listener.showLiveTV();
	}

	private void onMenuClosedClicked() {
		returnToEpg();
	}

	/**
	 * Hands the program to the advanced recording screen partly through static fields on
	 * MainActivity and AdvanceRecording. These are set around newInstance and before the fragment
	 * is added. When a recording is confirmed there, the schedule flow runs again and focus
	 * returns to the series button.
	 */
	private void showAdvancedRecording(boolean is_Series) {
		MainActivity.currProgramIndex = (int) currentProgram.getProgramIndex();
		AdvanceRecording advanceRecording = AdvanceRecording.newInstance(currentProgram, true);
		AdvanceRecording.currChannName = currentChannel.getDisplayName();
		AdvanceRecording.is_Series = is_Series ;
		listener.addFragment(advanceRecording, AdvanceRecording.TAG, R.id.frame_main);
		advanceRecording.setRecordingListener(program -> {
			onProgramScheduled();
			seriesRecordButton.requestFocus();
		});
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Logger.d(TAG, "Key: " + keyCode);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			returnToEpg();
			return true ;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return allowEpgFocus() ;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return close.hasFocus() ;
		}
		return false ;
	}

	private boolean allowEpgFocus() {
		// Java precedence reads this as remote focused, or else remote disabled and series
		// focused. This covers whichever button is rightmost and reachable.
		return remote.hasFocus() || !remote.isEnabled() && seriesRecordButton.hasFocus() ;
	}

	private void returnToEpg() {
		// Options are disabled before focus is handed back, so no panel button keeps focus. Only
		// phones remove the fragment; other devices keep it showing the description.
		setOptionsNavigation(false);
		menuListener.onSetProgramFocus(programView);
		if(isPhoneDevice) {
			getFragmentManager().beginTransaction()
					.remove(this)
					.commit();
		}
	}

	@Override
	public void onVBoxTimeUpdated(long time) {
		// The formatted time is split on ":", index 0 giving hours and index 1 giving minutes. The
		// seconds view is only blinked, never written here.
		String currentTime = UtilsFormat.toProgramTime(time);
		vboxHours.setText(currentTime.split(":")[0]);
		vboxMin.setText(currentTime.split(":")[1]);
		if (currentProgram.getStart() != 0) {
			progress.setProgress(Utilities.calcRemainingProgramTime(currentProgram.getStart(),
					currentProgram.getStop(), time));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the clock display and the blink loop each time the fragment resumes.
		initTime();
		VBoxTimeListener.create(getLifecycle(), this);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void initTime() {
		String vboxTime = UtilsFormat.toProgramTime(VBoxApp.getSettingsManager().getVBoxTime());
		vboxHours.setText(vboxTime.split(":")[0]);
		vboxMin.setText(vboxTime.split(":")[1]);
		// Blink the seconds indicator every half second while the view is shown
		if (blinkRunnable != null) {
			vboxSec.removeCallbacks(blinkRunnable);
		}
		blinkRunnable = new Runnable() {
			@Override
			public void run() {
				if(vboxSec.isShown()){
					vboxSec.setVisibility(View.INVISIBLE);
				} else {
					vboxSec.setVisibility(View.VISIBLE);
				}
				// The loop reposts itself only while the fragment's view is shown, so it stops by
				// itself once the panel is hidden.
				if(getView() != null && getView().isShown()){
					vboxSec.postDelayed(this, 500);
				}
			}
		};
		vboxSec.postDelayed(blinkRunnable, 500);
		if (timeListener == null) {
			timeListener = VBoxTimeListener.create(getLifecycle(), this);
		}
	}

	/**
	 * Must be called before the view is created if the cell reference is to survive, because
	 * fillProgramDetails reassigns programView.
	 */
	public void setProgramView(View view) {
		this.programView = view ;
	}
}
