/*
 * Schedules a recording on the current channel. The program comes in through newInstance; when
 * that program is empty, a one-hour slot starting at the device clock time is proposed instead.
 * onViewCreated reads the arguments, initViews wires every view to onClick, and onResume fills in
 * the title, the from/to times, the weekday boxes and the blinking clock. The Record button runs a
 * storage check before setAdvanceRec. setAdvanceRec uses the static is_Series flag and the
 * program's CRID to send one of three requests: a CRID series record, a periodic weekday record,
 * or a single dated record. removeSelf then returns either to the guide or to live TV, where the
 * program menu is reopened.
 */
package com.zentevia.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.zentevia.MainActivity;
import com.zentevia.VBoxApp;
import com.zentevia.fragments.guide.EPGfragment;
import com.zentevia.interfaces.MethodInterface;
import com.zentevia.interfaces.VBoxTimeUpdates;
import com.zentevia.managers.ChannelManager;
import com.zentevia.managers.ExternalStorageCheck;
import com.zentevia.objects.Program;
import com.zentevia.objects.VBoxObject;
import com.zentevia.objects.VBoxTimeListener;
import com.zentevia.utils.Logger;
import com.zentevia.utils.Utilities;
import com.zentevia.utils.UtilsFormat;
import com.quanoto.R;

import java.util.Calendar;
import java.util.Objects;

/**
 * Implements VBoxTimeUpdates so the hour and minute labels follow the device time, and
 * OnClickListener so a single onClick handles every button, time field and weekday box wired in
 * initViews.
 */
public class AdvanceRecording extends BaseFragment implements View.OnClickListener, VBoxTimeUpdates {

    public static final String TAG = AdvanceRecording.class.getName();
    /**
     * Bundle keys shared by newInstance and onViewCreated; both must use the same strings or the
     * program reads back as null.
     */
    private static final String KEY_CURRENT_PROGRAM = "KEY_CURRENT_PROGRAM";
    private static final String KEY_FROM_GUIDE = "KEY_FROM_GUIDE";
    /**
     * Static, so one value is shared by every instance; onResume uses it only in the default title
     * for an empty program.
     */
    public static String currChannName;
    /**
     * Static switch read by onResume, onClick and setAdvanceRec. When true, several weekdays may
     * be checked and a series request is sent. When false, only one day stays checked and a single
     * dated recording is made.
     */
    public static boolean is_Series = false;

    private ImageView channelIcon;
    private TextView vboxHours, vboxMin, vboxSec;
    private TextView progTitleTxt;
    private TextView fromTxt;
    private TextView toTxt;
    private Program currentProgram;
    /**
     * Becomes true in onResume only when is_Series holds and the program has a usable CRID;
     * setAdvanceRec then sends the CRID request instead of the weekday form.
     */
    private boolean is_Crid = false;
    /**
     * Optional; notifyListenerAboutRecording skips the call when it is null.
     */
    private AdvancedRecordingListener recordingListener;
    /**
     * Chooses where removeSelf returns: to the guide, or to live TV with the program menu
     * reopened.
     */
    private boolean fromGuide;
    /**
     * Taken from the program in onViewCreated and sent with every recording request, whichever of
     * the three kinds is used.
     */
    private String currentChannelId;
    private CheckBox checkSunday;
    private CheckBox checkMonday;
    private CheckBox checkTuesday;
    private CheckBox checkWednesday;
    private CheckBox checkThursday;
    private CheckBox checkFriday;
    private CheckBox checkSaturday;

    /**
     * Static factory method for quick and easily component initialization
     *
     * @param program   desired program to be recorded on
     * @param fromGuide set to true if we started the advanced recording screen from the Programs guide
     * @return new fragment
     */
    public static AdvanceRecording newInstance(Program program, boolean fromGuide) {
        // Passing the program through arguments rather than a field lets the fragment be recreated
        // with the same data; onViewCreated reads it back with the same keys.
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_CURRENT_PROGRAM, program);
        arguments.putBoolean(KEY_FROM_GUIDE, fromGuide);
        AdvanceRecording fragment = new AdvanceRecording();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.advance_recording, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assumes the fragment was built by newInstance: with no arguments or no program, these
        // lines throw before any view is set up.
        currentProgram = getArguments().getParcelable(KEY_CURRENT_PROGRAM);
        currentChannelId = currentProgram.getChanID();
        fromGuide = getArguments().getBoolean(KEY_FROM_GUIDE);
        initViews(view);
    }

    /**
     * Only looks up views and attaches this class as their click listener; the text and checked
     * states are filled later in onResume, which would overwrite anything set here.
     */
    private void initViews(View view) {
        vboxHours = (TextView) view.findViewById(R.id.advance_rec_time_hours);
        vboxMin = (TextView) view.findViewById(R.id.advance_rec_time_min);
        vboxSec = (TextView) view.findViewById(R.id.advance_rec_time_seconds);
        channelIcon = (ImageView) view.findViewById(R.id.advance_rec_icon);
        Button close = (Button) view.findViewById(R.id.advance_recording_btn_close);
        progTitleTxt = (TextView) view.findViewById(R.id.recording_name);
        fromTxt = (TextView) view.findViewById(R.id.txt_from);
        toTxt = (TextView) view.findViewById(R.id.txt_to);
        Button recordBtn = (Button) view.findViewById(R.id.advance_recording_btn_record);
        close.setOnClickListener(this);
        recordBtn.setOnClickListener(this);
        fromTxt.setOnClickListener(this);
        toTxt.setOnClickListener(this);
        // The title view takes clicks so onClick can raise the soft keyboard for editing the
        // recording name.
        progTitleTxt.setOnClickListener(this);
        // Checkbox -- Day selection
        checkSunday = (CheckBox) view.findViewById(R.id.checkbox_sunday);
        checkMonday = (CheckBox) view.findViewById(R.id.checkbox_monday);
        checkTuesday = (CheckBox) view.findViewById(R.id.checkbox_tuesday);
        checkWednesday = (CheckBox) view.findViewById(R.id.checkbox_wednesdsay);
        checkThursday = (CheckBox) view.findViewById(R.id.checkbox_thursday);
        checkFriday = (CheckBox) view.findViewById(R.id.checkbox_friday);
        checkSaturday = (CheckBox) view.findViewById(R.id.checkbox_saturday);
        // Day box clicks go to onClick, which unchecks the other days when is_Series is false.
        checkSunday.setOnClickListener(this);
        checkMonday.setOnClickListener(this);
        checkTuesday.setOnClickListener(this);
        checkWednesday.setOnClickListener(this);
        checkThursday.setOnClickListener(this);
        checkFriday.setOnClickListener(this);
        checkSaturday.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.i(TAG, "onResume");
        // Hands the lifecycle and this fragment to VBoxTimeListener, so the clock labels receive
        // onVBoxTimeUpdated calls.
        VBoxTimeListener.create(getLifecycle(), this);
        listener.setCurrentFragment(this);
        // Focus starts on the name field, so the remote control lands on the editable title first.
        progTitleTxt.requestFocus();
        Calendar calendar = Calendar.getInstance();
        // An empty program has no guide entry behind it, so the form proposes one hour from the
        // device time. For example, 09:05 gives from 09:05 and to 10:05.
        if (currentProgram.isEmpty()) {
            calendar.setTimeInMillis(VBoxApp.getSettingsManager().getVBoxTime());
            String vboxTime = UtilsFormat.toProgramTime(calendar.getTimeInMillis());
            //get hours
            int hours = Integer.parseInt(vboxTime.split(":")[0]);
            // get minutes
            int minutes = Integer.parseInt(vboxTime.split(":")[1]);
            // Pads hours and minutes to two digits: hours 9 and minutes 5 give 09:05.
            String hoursStr = hours + "";
            if (hours < 10) {
                hoursStr = "0" + hours;
            }
            String calcPr = hoursStr + ":";
            if (minutes < 10) {
                calcPr += "0";
            }
            calcPr += minutes;

            fromTxt.setText(calcPr);

            // The end keeps the same minutes and adds one hour; 23 becomes 00 rather than 24, so
            // 23:40 gives 00:40.
            long nextHour = hours + 1;
            String nextHourStr = nextHour + "";

            if (nextHour < 10) {
                nextHourStr = "0" + nextHour;
            }
            if (nextHour == 24) {
                nextHourStr = "00";
            }

            calcPr = nextHourStr + ":";
            if (minutes < 10) {
                calcPr += "0";
            }
            calcPr += minutes;
            toTxt.setText(calcPr);
            // The default name joins channel and start, e.g. currChannName CH and 09:05 give
            // CH-09:05.
            progTitleTxt.setText(String.format("%1s-%2s", currChannName, fromTxt.getText()));
        } else {
            // For a real program the calendar takes its start time, so the weekday ticked below is
            // the broadcast day rather than today.
            calendar.setTimeInMillis(currentProgram.mStart);
            progTitleTxt.setText(currentProgram.getTitle());
            fromTxt.setText(UtilsFormat.toProgramTime(currentProgram.mStart));
            toTxt.setText(UtilsFormat.toProgramTime(currentProgram.mStop));
        }
        // If current channel is a series channel, day selection is visible based on CRID parameter
        // if CRID is not available, then there is 1:1 recording, otherwise there is series recording based on crid
        if (is_Series) {
            String  crid = currentProgram.getCrid();
            // An empty string, the three placeholder texts, null and "0" all count as no CRID and
            // keep the weekday form. Objects.equals accepts null, and the null test comes before
            // equals("0"), so a null value never reaches that call.
            if (!Objects.equals(crid, "") && !Objects.equals(crid, "Not Available") &&
                    !Objects.equals(crid, "Not available") && !Objects.equals(crid, "Information not available")
                    && crid != null && !crid.equals("0")) {
                is_Crid = true;

                // With a CRID the request names the program rather than days or times, so the day
                // boxes are hidden and both time fields are locked against the picker.
                checkSunday.setVisibility(View.INVISIBLE);
                checkMonday.setVisibility(View.INVISIBLE);
                checkTuesday.setVisibility(View.INVISIBLE);
                checkWednesday.setVisibility(View.INVISIBLE);
                checkThursday.setVisibility(View.INVISIBLE);
                checkFriday.setVisibility(View.INVISIBLE);
                checkSaturday.setVisibility(View.INVISIBLE);

                fromTxt.setFocusable(false);
                toTxt.setFocusable(false);
                fromTxt.setEnabled(false);
                toTxt.setEnabled(false);
            }
        }
        // Clears all seven boxes, then ticks only the calendar's weekday: the device-time day for
        // an empty program, otherwise the program's start day.
        checkSunday.setChecked(false);
        checkMonday.setChecked(false);
        checkTuesday.setChecked(false);
        checkWednesday.setChecked(false);
        checkThursday.setChecked(false);
        checkFriday.setChecked(false);
        checkSaturday.setChecked(false);
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        if (day == Calendar.SUNDAY) {
            checkSunday.setChecked(true);
        } else if (day == Calendar.MONDAY) {
            checkMonday.setChecked(true);
        } else if (day == Calendar.TUESDAY) {
            checkTuesday.setChecked(true);
        } else if (day == Calendar.WEDNESDAY) {
            checkWednesday.setChecked(true);
        } else if (day == Calendar.THURSDAY) {
            checkThursday.setChecked(true);
        } else if (day == Calendar.FRIDAY) {
            checkFriday.setChecked(true);
        } else if (day == Calendar.SATURDAY) {
            checkSaturday.setChecked(true);
        }

        // Starts the clock display and seconds blink; see initTime.
        initTime();
        // The icon comes from the channel at MainActivity.currChannelIndex, not from
        // currentChannelId.
        channelIcon.setImageResource(Utilities.checkChannelIcon(ChannelManager.getInstance().getChannelByIndex(MainActivity.currChannelIndex)));

    }

    /**
     * Stored and read only inside the success callbacks, so it must be set before a request
     * succeeds for that request to be reported.
     */
    public void setRecordingListener(AdvancedRecordingListener listener) {
        recordingListener = listener;
    }

    /**
     * Shows hour and minute at once, then toggles the seconds label every 500 ms so it blinks. The
     * runnable re-posts itself only while the fragment's view is shown, so leaving the screen ends
     * the loop.
     */
    private void initTime() {
        String vboxTime = UtilsFormat.toProgramTime(VBoxApp.getSettingsManager().getVBoxTime());
        vboxHours.setText(vboxTime.split(":")[0]);
        vboxMin.setText(vboxTime.split(":")[1]);

        vboxSec.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (vboxSec.isShown()) {
                    vboxSec.setVisibility(View.INVISIBLE);
                } else {
                    vboxSec.setVisibility(View.VISIBLE);

                }
                if (getView() != null && getView().isShown())
                    vboxSec.postDelayed(this, 500);
            }
        },500);
    }

    @Override
    public void onVBoxTimeUpdated(long timeInMillis) {
        // Refreshes hour and minute on each device time update; the seconds label is left to the
        // blink loop in initTime.
        String vboxTime = UtilsFormat.toProgramTime(timeInMillis);
        vboxHours.setText(vboxTime.split(":")[0]);
        vboxMin.setText(vboxTime.split(":")[1]);
    }

    /**
     * No path waits for the server reply: the screen closes right after the request is sent, and
     * the listener hears of the recording only when the device accepts it.
     */
    private void setAdvanceRec() {
        // The series branch splits on is_Crid; the else branch makes a single recording on one
        // computed date.
        if (is_Series) {
            if (is_Crid) {
                // The CRID request carries the program start and whatever name is in the title
                // field; the from/to fields play no part.
                String startTime = UtilsFormat.toVboxTime(currentProgram.getStart());
                // Series program by crid
                VBoxApp.getNetManager().scheduleProgramRecord(currentChannelId, progTitleTxt.getText().toString(), startTime, true,
                        new MethodInterface<VBoxObject>() {

                            @Override
                            public void onDataReceived(VBoxObject result) {
                                notifyListenerAboutRecording();
                            }

                            @Override
                            public void onDataError(VBoxObject result) {
                                Logger.e(TAG, "Record error: " + result.getErrorCode() + " Desc: " + result.getErrorDesc());
                            }
                        });

                // The flag is cleared and the screen removed right after sending, before either
                // callback can run.
                MainActivity.advanceRecordingVisible = false;
                removeSelf();
            } else {
                    // Series program by 1:1
                    if (TextUtils.isEmpty(progTitleTxt.getText())) {
                        // A program name is required
                        new VBoxDialog.Builder(this).useConfirmLayout().withBody(R.string.schedule_enter_program_name).create();
                        return;
                    }

                    // Both validation checks show a dialog and return, leaving the screen open so
                    // the form can be corrected.
                    if (isNoDaySelected()) {
                        new VBoxDialog.Builder(this).useConfirmLayout().withBody(R.string.advance_recording_choose_day).create();
                        return;
                    }

                    // StartTime and EndTime stay empty and Periodic=YES marks a repeating request.
                    // The name is URI-encoded because it goes straight into the query string; the
                    // channel id is added as it is.
                    String param = "ChannelID=" + currentChannelId + "&ProgramName=" + Uri.encode(progTitleTxt.getText().toString()) + "&StartTime=&EndTime=&Crid=NO&Periodic=YES&SaveProgramInfo=NO";
                    String from = fromTxt.getText().toString();
                    String to = toTxt.getText().toString();

                    // Times are sent as four digits without the colon: "9:05" gives fromHour 09
                    // and fromMinute 05, so FromTime=0905. A value with no colon would make
                    // substring throw; onResume and getTimeString always write one.
                    String  fromHour = from.substring(0, from.indexOf(":"));
                    if (fromHour.length() == 1)
                        fromHour = "0" + fromHour;

                    String fromMinute = from.substring(from.indexOf(":")+1, from.length());
                    if (fromMinute.length() == 1)
                        fromMinute = "0" + fromMinute;

                    String  toHour = to.substring(0, to.indexOf(":"));
                    if (toHour.length() == 1)
                        toHour = "0" + toHour;

                    String toMinute = to.substring(to.indexOf(":")+1, to.length());
                    if (toMinute.length() == 1)
                        toMinute = "0" + toMinute;

                    param += "&FromTime=" + fromHour+fromMinute +"&ToTime="+ toHour+toMinute;

                    // Each checked day adds its own Day parameter, so Monday and Friday together
                    // give &Day=Mon&Day=Fri.
                    if (checkSunday.isChecked())
                        param += "&Day="+"Sun";
                    if (checkMonday.isChecked())
                        param += "&Day="+"Mon";
                    if (checkTuesday.isChecked())
                        param += "&Day="+"Tue";
                    if (checkWednesday.isChecked())
                        param += "&Day="+"Wed";
                    if (checkThursday.isChecked())
                        param += "&Day="+"Thu";
                    if (checkFriday.isChecked())
                        param += "&Day="+"Fri";
                    if (checkSaturday.isChecked())
                        param += "&Day="+"Sat";

                    VBoxApp.getNetManager().seriesChannelRecord(param, new MethodInterface<VBoxObject>() {

                        @Override
                        public void onDataReceived(VBoxObject result) {
                            notifyListenerAboutRecording();
                        }

                        @Override
                        public void onDataError(VBoxObject result) {
                            Logger.e(TAG, "Record error: " + result.getErrorCode() + " Desc: " + result.getErrorDesc());
                        }
                    });

                    MainActivity.advanceRecordingVisible = false;
                    removeSelf();
                }
        } else {
            // Single recording: the start is today's date with the From hour and minute, then
            // moved forward to the chosen weekday; seconds keep the current value.
            Calendar cal = Calendar.getInstance();
            String from = fromTxt.getText().toString();

            int hours = Integer.valueOf(from.substring(0, from.indexOf(":")));
            int min = Integer.valueOf(from.substring(from.indexOf(":")+1, from.length()));

            cal.set(Calendar.MINUTE, min);
            cal.set(Calendar.HOUR_OF_DAY, hours);

            // Calendar.SUNDAY is 1, so subtracting one maps Sunday to Saturday onto 0 to 6, the
            // same scale as chosenDay.
            int day = cal.get(Calendar.DAY_OF_WEEK) - 1;

            // Stays today when no box is checked. Otherwise the first checked day in the chain
            // wins, which is the only one possible here because onClick keeps a single day for
            // non-series.
            int chosenDay = day;
            if (checkSunday.isChecked()) {
                chosenDay = Calendar.SUNDAY - 1;
            } else if (checkMonday.isChecked()) {
                chosenDay = Calendar.MONDAY - 1;
            } else if (checkTuesday.isChecked()) {
                chosenDay = Calendar.TUESDAY - 1;
            } else if (checkWednesday.isChecked()) {
                chosenDay = Calendar.WEDNESDAY - 1;
            } else if (checkThursday.isChecked()) {
                chosenDay = Calendar.THURSDAY - 1;
            } else if (checkFriday.isChecked()) {
                chosenDay = Calendar.FRIDAY - 1;
            } else if (checkSaturday.isChecked()) {
                chosenDay = Calendar.SATURDAY - 1;
            }

            // Turns the weekday into days ahead. Today Wednesday (3) with Friday (5) gives 3-5 =
            // -2, which Math.abs makes 2. Monday (1) gives (7-3)+1 = 5. The same day gives 0, so
            // the start stays today even if the time has passed.
            if (chosenDay >= day) {
                chosenDay = day - chosenDay;
            } else if (chosenDay < day) {
                chosenDay = (7 - day) + chosenDay;
            }

            // The largest shift is 6 days, 518,400,000 ms, which still fits in the int product
            // before it widens to long.
            long days = (24 * 60 * 60 * 1000 * Math.abs(chosenDay));

            cal.setTimeInMillis(cal.getTimeInMillis() + days);

            // The end starts from the start's date, so it also lands on the chosen weekday.
            Calendar to = Calendar.getInstance();
            to.setTimeInMillis(cal.getTimeInMillis());

            String toTime = toTxt.getText().toString();
            int _toHours = Integer.valueOf(toTime.substring(0, toTime.indexOf(":")));
            int _toMin = Integer.valueOf(toTime.substring(toTime.indexOf(":")+1, toTime.length()));

            // An end hour earlier than the start hour is read as past midnight, so 23:00 to 00:30
            // puts the end on the next day. Equal hours stay on the same day.
            if (_toHours < hours ) {
                to.add(Calendar.DAY_OF_YEAR, 1);
            }
            to.set(Calendar.MINUTE, _toMin);
            to.set(Calendar.HOUR_OF_DAY, _toHours);

            // Both ends are formatted with UtilsFormat.toVboxTime; the record id returned on
            // success is not used beyond notifying the listener.
            VBoxApp.getNetManager().scheduleChannelRecord(currentChannelId, UtilsFormat.toVboxTime(cal.getTimeInMillis()),
                    UtilsFormat.toVboxTime(to.getTimeInMillis()), progTitleTxt.getText().toString(),
                    new MethodInterface<Integer>() {

                        @Override
                        public void onDataReceived(Integer recordId) {
                            notifyListenerAboutRecording();
                        }

                        @Override
                        public void onDataError(VBoxObject result) {
                            Logger.e(TAG, "Record error: " + result.getErrorCode() + " Desc: " + result.getErrorDesc());
                        }
                    });

            MainActivity.advanceRecordingVisible = false;

            removeSelf();
        }
    }

    /**
     * True only when all seven boxes are unchecked; it guards the weekday series request, which
     * needs at least one Day parameter.
     */
    private boolean isNoDaySelected() {
        return !checkSunday.isChecked()
                && !checkMonday.isChecked()
                && !checkTuesday.isChecked()
                && !checkWednesday.isChecked()
                && !checkThursday.isChecked()
                && !checkFriday.isChecked()
                && !checkSaturday.isChecked();
    }

    /**
     * Reports currentProgram itself, not the edited name or times, so for an empty program the
     * listener receives that empty program.
     */
    private void notifyListenerAboutRecording() {
        if (recordingListener != null) {
            recordingListener.onProgramScheduledForRecording(currentProgram);
        }
    }

    /**
     * Shared by Close, Back and every request path, so all of them leave the screen the same way.
     */
    private void removeSelf() {
        // If advanced recording is invoked from Program guide, just remove it from fragment back stack!
        if (fromGuide) {
            listener.removeFragment(this, EPGfragment.TAG);
            return;
        }
        // After leaving for live TV, the program menu broadcast brings the info panel back for the
        // current channel and program.
        listener.removeFragment(this, LiveTV.TAG);
        // Reopen program info after leaving the screen
        openProgramInfo();
    }

    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
        // Back goes through removeSelf directly; Close and the request paths also clear
        // MainActivity.advanceRecordingVisible before calling it.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                removeSelf();
                return true;
        }
        return false;
    }

    private void openProgramInfo() {
        // The drawer is locked closed before the broadcast, so it cannot be swiped open over the
        // program info.
        DrawerLayout drawer = getActivity().findViewById(R.id.drawer_layout);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        Bundle extras = new Bundle();
        // The channel and program indexes come from MainActivity and tell the menu what to show.
        extras.putInt("vbox.extra.channel", MainActivity.currChannelIndex);
        extras.putInt("vbox.extra.program", MainActivity.currProgramIndex);
        VBoxApp.broadcastMessage("vbox.program_menu", extras);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.advance_recording_btn_close:
                MainActivity.advanceRecordingVisible = false;
                removeSelf();
                break;
            case R.id.advance_recording_btn_record:
                // Record does not schedule directly; setAdvanceRec runs only from the storage
                // check's callback.
                checkExternalStorage();
                break;
            case R.id.txt_from:
                // The picker opens at the program's start or stop time and writes the chosen time
                // back as HH:mm through getTimeString.
                showTimePicker(fromTxt, currentProgram.getStart(), "FromTimePickerFragment");
                break;
            case R.id.txt_to:
                showTimePicker(toTxt, currentProgram.getStop(), "ToTimePickerFragment");
                break;
            case R.id.recording_name:
                // Clicking the name field shows the soft keyboard so the title can be typed.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(v, 0);
                break;
            case R.id.checkbox_sunday:
                // Only for single recordings: checking a day unchecks the other six. Unchecking,
                // or any click in series mode, leaves the other boxes alone.
                if(((CheckBox) v).isChecked() && !is_Series) {
                    checkMonday.setChecked(false);
                    checkTuesday.setChecked(false);
                    checkWednesday.setChecked(false);
                    checkThursday.setChecked(false);
                    checkFriday.setChecked(false);
                    checkSaturday.setChecked(false);
                }
                break;
            case R.id.checkbox_monday:
                if(((CheckBox) v).isChecked() && !is_Series) {
                    checkSunday.setChecked(false);
                    checkTuesday.setChecked(false);
                    checkWednesday.setChecked(false);
                    checkThursday.setChecked(false);
                    checkFriday.setChecked(false);
                    checkSaturday.setChecked(false);
                }
                break;
            case R.id.checkbox_tuesday:
                if(((CheckBox) v).isChecked() && !is_Series) {
                    checkMonday.setChecked(false);
                    checkSunday.setChecked(false);
                    checkWednesday.setChecked(false);
                    checkThursday.setChecked(false);
                    checkFriday.setChecked(false);
                    checkSaturday.setChecked(false);
                }
                break;
            case R.id.checkbox_wednesdsay:
                if(((CheckBox) v).isChecked() && !is_Series) {
                    checkMonday.setChecked(false);
                    checkTuesday.setChecked(false);
                    checkSunday.setChecked(false);
                    checkThursday.setChecked(false);
                    checkFriday.setChecked(false);
                    checkSaturday.setChecked(false);
                }
                break;
            case R.id.checkbox_thursday:
                if(((CheckBox) v).isChecked() && !is_Series) {
                    checkMonday.setChecked(false);
                    checkTuesday.setChecked(false);
                    checkWednesday.setChecked(false);
                    checkSunday.setChecked(false);
                    checkFriday.setChecked(false);
                    checkSaturday.setChecked(false);
                }
                break;
            case R.id.checkbox_friday:
                if(((CheckBox) v).isChecked() && !is_Series) {
                    checkMonday.setChecked(false);
                    checkTuesday.setChecked(false);
                    checkWednesday.setChecked(false);
                    checkThursday.setChecked(false);
                    checkSunday.setChecked(false);
                    checkSaturday.setChecked(false);
                }
                break;
            case R.id.checkbox_saturday:
                if(((CheckBox) v).isChecked() && !is_Series) {
                    checkMonday.setChecked(false);
                    checkTuesday.setChecked(false);
                    checkWednesday.setChecked(false);
                    checkThursday.setChecked(false);
                    checkFriday.setChecked(false);
                    checkSunday.setChecked(false);
                }
                break;
            default:
                break;
        }
    }

    private void checkExternalStorage() {
        // A null status means the check passed. With low memory, a confirm dialog shows the free
        // megabytes and only Confirm records. If the fragment is no longer visible, nothing is
        // shown and no recording is made.
        new ExternalStorageCheck((status, lowMemory, availableMb) -> {
            if (status == null) {
                if (lowMemory) {
                    if (!isVisible())
                        return;
                    String message = getString(R.string.recording_low_memory_warning, availableMb);
                    new VBoxDialog.Builder(getContext()).useChooseLayout().withBody(message).withConfirmText(R.string.dialog_btn_confirm).withDeclineText(R.string.dialog_btn_cancel).withDialogCallback((confirmClicked, declineClicked, extra) -> {
                        if (confirmClicked) {
                            setAdvanceRec();
                        }
                    }).create();
                } else {
                    setAdvanceRec();
                }
            } else {
                // A failed check shows the error code and description in a toast and a log line,
                // and schedules nothing.
                Toast.makeText(getActivity(), "Record error: " + status.getErrorCode() + " Desc: " + status.getDescription(), Toast.LENGTH_LONG).show();
                Logger.e(TAG, "onDataError: " + status.getErrorCode() + " Desc: " + status.getDescription());
            }
        });
    }

    private void showTimePicker(TextView timeToBeSet, long startTime, String fTag) {
        // The chosen hour and minute go through getTimeString before being written into the field
        // that opened the picker.
        TimePickerFragment.newInstance(startTime, (hour, minute) -> timeToBeSet.setText(getTimeString(hour, minute)))
                .show(getChildFragmentManager(), fTag);
    }

    /**
     * Pads both parts to two digits: hour 7 and minute 3 give 07:03, the colon form that
     * setAdvanceRec parses.
     */
    private String getTimeString(int hour, int min) {
        String hoursString = String.valueOf(hour);
        if (hoursString.length() == 1)
            hoursString = "0" + hoursString;
        String minutesString = String.valueOf(min);
        if (minutesString.length() == 1) {
            minutesString = "0" + minutesString;
        }
        return String.format("%s:%s", hoursString, minutesString);
    }

    /**
     * Interface used for notifying the {@link AdvanceRecording AdvanceRecording}
     * fragment listener that a new program has been scheduled for recording
     */
    public interface AdvancedRecordingListener {
        /**
         * Notify the fragment listener about scheduled program as {@link Program object}
         *
         * @param program The program that has been scheduled for recording
         */
        void onProgramScheduledForRecording(Program program);
    }
}
