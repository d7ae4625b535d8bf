/*
 * Shows an info banner for one channel's current and next program, and lets the remote browse
 * channels (up/down) and that channel's later programs (right/left). Loading a channel always goes
 * through getPrograms, which drops ended programs and picks the current and next entries, followed
 * by fillProgramDetails, which paints them. Browsing within a channel instead shifts
 * currentProgramIndex and nextProgramIndex together along the filtered list. Key presses are
 * turned into clicks on the on-screen navigation buttons, and both paths reset a timeout that
 * closes the banner. VBox clock ticks refresh the clock and progress bar, and swap in the program
 * menu when the shown program ends.
 */
package com.zentevia.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zentevia.VBoxApp;
import com.zentevia.enums.Programs;
import com.zentevia.exceptions.NoProgramsAvailableException;
import com.zentevia.fragments.menus.ProgramMenu;
import com.zentevia.interfaces.TimeoutHandler;
import com.zentevia.interfaces.VBoxTimeUpdates;
import com.zentevia.managers.ChannelManager;
import com.zentevia.objects.Channel;
import com.zentevia.objects.Program;
import com.zentevia.objects.VBoxTimeListener;
import com.zentevia.utils.Logger;
import com.zentevia.utils.Utilities;
import com.zentevia.utils.UtilsFormat;
import com.quanoto.R;
import com.quanoto.databinding.SynopsisBinding;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Synopsis extends BaseFragment implements View.OnClickListener, VBoxTimeUpdates {

    public static final String TAG = Synopsis.class.getName();
    private SynopsisBinding binding;

    /**
     * Programs for currentChannelIndex after filterPrograms has dropped ended ones; position 0 is
     * treated as the current program.
     */
    private List<Program> currentChannelProgramsList;
    private static final int CURRENT_PROGRAM_INDEX = 0;
    /**
     * nextProgramIndex is kept exactly one above currentProgramIndex; switchToNextProgram and
     * switchToPreviousProgram move both together. It can point past the end of the list, in which
     * case nextProgram is an empty Program.
     */
    private int currentProgramIndex;
    private int nextProgramIndex;
    private Program currentProgram;
    private Program nextProgram;
    private ChannelManager chanManager;
    private RequestManager requestManager;
    private TimeoutHandler timeoutHandler;
    /**
     * Channel being shown, which differs from chanManager.getCurrentIndex() while the user browses
     * with up/down; that difference decides between the "Select" and "info" labels and what Select
     * does.
     */
    private int currentChannelIndex;

    /**
     * Carries both the focus runnable and changeChannelRunnable, so removeCallbacks on one never
     * cancels the other.
     */
    private Handler mFocusHandler = new Handler();
    /**
     * Returns focus to the Select button after a directional key has moved it. The null check
     * matters because this runs 350 ms later and the view may already be destroyed.
     */
    private Runnable mFocusRunnable = new Runnable() {
        @Override
        public void run() {
            if (binding != null) {
                binding.synopsisNavigation.btnNavSelect.requestFocus();
            }
        }
    };

    //***********************************
    //          OVERRIDES METHODS
    //***********************************
    /***
     * Creates fragment view
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = SynopsisBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    /***
     * Executes once the view has been created
     * @param view
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // chanManager and requestManager must be set before initViews and initSynopsis, because
        // fillProgramDetails uses both.
        super.onViewCreated(view, savedInstanceState);

        chanManager = ChannelManager.getInstance();
        requestManager = Glide.with(this);

        initViews();
        initSynopsis();

        int timeout = VBoxApp.getSettingsManager().getTimeoutInMillis();
        // The timeout closes the banner via closeSynopsis; every key press and click calls
        // resetTimeout to push it back.
        timeoutHandler = TimeoutHandler.create(getLifecycle(), timeout, this::closeSynopsis);

        // When up/down channel change is enabled, this tunes to the shown channel 300 ms after
        // opening.
        checkChangeChannel();
    }

    /**
     * Starts on the channel the manager is currently playing, so the Select label becomes "info".
     */
    private void initSynopsis(){
        int index = chanManager.getCurrentIndex();
        boolean allowNav = getPrograms(index);
        fillProgramDetails(allowNav);
        initTime();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering on every resume makes this fragment the one that receives forwarded key
        // presses. The time listener is tied to the lifecycle, so the caller does not unregister
        // it.
        listener.setCurrentFragment(this);
        VBoxTimeListener.create(getLifecycle(), this);
    }

    @Override
    public boolean onBackPressed() {
        closeSynopsis();
        // Returning true consumes the back press, so only closeSynopsis handles it.
        return true;
    }

    /**
     * Sets the default VBox time (this is a requirement !!!)
     */
    private void initTime() {
        // The formatted time must contain a colon: the hour is taken from the part before it and
        // the minutes from the part after it.
        String vboxTime = UtilsFormat.toProgramTime(VBoxApp.getSettingsManager().getVBoxTime());

        // Set real time
        binding.synopsisTimeHours.setText(vboxTime.split(":")[0]);
        binding.synopsisTimeMin.setText(vboxTime.split(":")[1]);

        // Set Seconds (don't need to be exact)
        final int delay = 500;
        // The seconds indicator blinks by flipping visibility every 500 ms and re-posting itself.
        // The chain ends once onDestroy has nulled binding.
        binding.synopsisTimeSeconds.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (binding == null) return;
                if (binding.synopsisTimeSeconds.isShown()) {
                    binding.synopsisTimeSeconds.setVisibility(View.INVISIBLE);
                } else {
                    binding.synopsisTimeSeconds.setVisibility(View.VISIBLE);
                }
                binding.synopsisTimeSeconds.postDelayed(this, delay);
            }
        }, delay);
    }

    /***
     * Initialize the views
     */
    private void initViews() {

        // All five buttons route through onClick, which is also reached from onKeyPressed via
        // performClick.
        binding.synopsisNavigation.btnNavUp.setOnClickListener(this);
        binding.synopsisNavigation.btnNavDown.setOnClickListener(this);
        binding.synopsisNavigation.btnNavLeft.setOnClickListener(this);
        binding.synopsisNavigation.btnNavRight.setOnClickListener(this);
        binding.synopsisNavigation.btnNavSelect.setOnClickListener(this);

        // Set focus default focus to 'Select' button
        binding.synopsisNavigation.btnNavSelect.requestFocus();
    }

    /**
     * Attempts to get all programs for a channel. If no programs could be found
     * the current and next programs are set to empty programs
     *
     * @param index
     * @return whether navigation should be allowed or not
     */
    private boolean getPrograms(int index) {
        // Returns true only when the filtered list is non-empty and its first program has already
        // started. Example: VBox time 10:00 with programs 09:00-10:30 and 10:30-11:00 gives
        // current = first, next = second, and true. If the first remaining program starts at
        // 10:15, it becomes nextProgram, current is an empty Program, and the method returns
        // false.
        Logger.d(TAG, "getPrograms");
        currentChannelIndex = index;

        try {
            currentChannelProgramsList = VBoxApp.getProgramManager().getChannelProgramsAsList(index);
        } catch (NoProgramsAvailableException exception) {
            Logger.e(TAG, "getPrograms: Channel index: " + index + " has no programs");
            currentProgram = new Program();
            nextProgram = new Program();
            return false;
        }

        if (!currentChannelProgramsList.isEmpty()) {

            // Filter programs
            currentChannelProgramsList = filterPrograms(currentChannelProgramsList);

            // Loads the first program for this channel
            currentProgramIndex = CURRENT_PROGRAM_INDEX;
            nextProgramIndex = CURRENT_PROGRAM_INDEX + 1;

            if (currentChannelProgramsList.size() > 0) {
                currentProgram = currentChannelProgramsList.get(currentProgramIndex);
                if (nextProgramIndex < currentChannelProgramsList.size()) {
                    nextProgram = currentChannelProgramsList.get(nextProgramIndex);
                } else {
                    nextProgram = new Program();
                }
            } else {
                currentProgram = new Program();
                nextProgram = new Program();
            }

            Logger.d(TAG, "getPrograms: currentProgram = " + currentProgram.toString());
            Logger.d(TAG, "getPrograms: nextProgram = " + nextProgram.toString());

            // A first program that has not started yet is shown as "next", and right navigation is
            // disabled for this channel.
            if (VBoxApp.getSettingsManager().getVBoxTime() < currentProgram.getStart()) {
                nextProgram = currentProgram;
                currentProgram = new Program();
                return false;
            } else {
                return true;
            }

        } else {
            currentProgram = new Program();
            nextProgram = new Program();
            Logger.d(TAG, "getPrograms: No programs for current channel");
        }

        return false;
    }

    /***
     * Fill programs details on the view i.e. static data
     */
    private void fillProgramDetails(boolean allowNav) {
        // allowNav only decides whether Right is enabled. Left stays enabled in both cases,
        // because Left at index 0 opens the program menu.
        Logger.d(TAG, "fillProgramDetails: allowNav = " + allowNav);

        // show current program info
        if (allowNav) {
            binding.synopsisNavigation.btnNavLeft.setBackgroundResource(R.drawable.btn_left_info);
            binding.synopsisNavigation.btnNavLeft.setEnabled(true);
            binding.synopsisNavigation.btnNavRight.setEnabled(true);
        } else {
            binding.synopsisNavigation.btnNavLeft.setBackgroundResource(R.drawable.btn_left_info);
            binding.synopsisNavigation.btnNavLeft.setEnabled(true);
            binding.synopsisNavigation.btnNavRight.setEnabled(false);
        }
        if (currentChannelIndex == chanManager.getCurrentIndex()) {
            binding.synopsisNavigation.btnNavSelect.setText("info");
        } else {
            binding.synopsisNavigation.btnNavSelect.setText("Select");
        }


        // Set channel number
        final Channel channel = chanManager.getChannelByIndex(currentChannelIndex);
        int channelNumber = channel.getChanIndex();
        String channelName = channel.getDisplayName();
        // The label shows the LCN or the channel index, depending on the user's channel-order
        // setting.
        if (VBoxApp.getSettingsManager().getUserSettings().isChannelOrderByLcn()) {
            binding.synopsisChannelName.setText(String.format("%s     %s", channel.getLcn(), channelName));
        } else {
            binding.synopsisChannelName.setText(String.format(Locale.US, "%d     %s",
                    channelNumber, channelName));
        }

        // Synopsis title
        binding.synopsisProgramName.setText(currentProgram.getTitle());

        // Update icon
        String icon = channel.getIcon();

        // Load the channel icon
        requestManager.load(icon)
                .listener(new RequestListener<Drawable>() {
                    // Returning true here stops Glide's own failure handling, so the fallback
                    // drawable chosen by Utilities.checkChannelIcon stays on the view.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // If image can't be loaded, show placeholder icon
                        binding.synopsisChannelIcon.setImageDrawable(getResources().getDrawable(Utilities.checkChannelIcon(chanManager.getChannelByIndex(currentChannelIndex))));
                        // Returning true stops Glide's own failure handling on the target so this
                        // placeholder stays.
                        return true;
                    }

                    // Returning false lets Glide put the loaded drawable into the view itself.
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(binding.synopsisChannelIcon);

        // Set Current Program rating
        if (currentProgram.hasRating()) {
            binding.synopsisRating.setVisibility(View.VISIBLE);
            binding.synopsisRating.setText(String.format("[ %s+ ]", currentProgram.mRateValue));
        } else {
            binding.synopsisRating.setVisibility(View.INVISIBLE);
        }

        // Set Current Program scheduled recording/reminder
        binding.synopsisImgScheduled.setVisibility(View.INVISIBLE);
        if (currentProgram.isScheduled()) {
            // A reminder gets its own icon. A recording gets the future-recording icon if its
            // start is still ahead of VBox time, and the recording icon otherwise.
            if (currentProgram.mScheduledType == Programs.PROGRAM_REMINDER.id) {
                binding.synopsisImgScheduled.
                        setBackground(getResources().getDrawable(R.drawable.reminder_indication));
            } else if (currentProgram.mScheduledType == Programs.PROGRAM_SCHEDULED_RECORDING.id) { //a recording in this case
                //check if the program is still to be played
                if (currentProgram.mStart > VBoxApp.getSettingsManager().getVBoxTime()) {
                    //Future recording
                    binding.synopsisImgScheduled.
                            setBackground(getResources().getDrawable(R.drawable.schedule_record_indication));
                } else { //Current recordings
                    binding.synopsisImgScheduled.
                            setBackground(getResources().getDrawable(R.drawable.record_indication));
                }
            }
            binding.synopsisImgScheduled.setVisibility(View.VISIBLE);
        }

        // starting and ending time of current program.
        // if start time = 0 the start/end times are hidden
        if (currentProgram.getStart() == 0) {
            // A start of 0 marks an empty Program, so its times are blanked.
            binding.synopsisTxtCurrentStartTime.setText("");
            binding.synopsisTxtCurrentEndTime.setText("");
            if (currentProgramIndex == CURRENT_PROGRAM_INDEX) {
                binding.synopsisNavigation.btnNavLeft.setEnabled(true);
            }
        } else {
            binding.synopsisTxtCurrentStartTime.setText(UtilsFormat.toProgramTime(currentProgram.getStart()));
            binding.synopsisTxtCurrentEndTime.setText(UtilsFormat.toProgramTime(currentProgram.getStop()));
        }
        // Progress bar
        binding.synopsisProgressBar.setProgress(Utilities.calcRemainingProgramTime(
                currentProgram.getStart(),
                currentProgram.getStop(),
                VBoxApp.getSettingsManager().getVBoxTime()));

        // Current Day and program start/end times
        Calendar vBoxCal = Calendar.getInstance();
        // The days are compared only by day of month. Example: a start on the 5th while VBox time
        // is on the 4th shows the weekday name; the same day shows "today".
        vBoxCal.setTimeInMillis(VBoxApp.getSettingsManager().getVBoxTime());
        int currentDay = vBoxCal.get(Calendar.DAY_OF_MONTH);
        Calendar progCal = Calendar.getInstance();
        progCal.setTimeInMillis(currentProgram.getStart());

        if (currentProgram.getStart() == 0) {
            // Without a start time, "today" is paired with the device's date rather than the VBox
            // time.
            binding.synopsisTxtCurrentDay.setText(String.format("%s  [%s]",
                    getResources().getString(R.string.program_menu_today),
                    UtilsFormat.toDate(new Date().getTime())));
            binding.synopsisProgressBar.setProgress(0);
        } else if (progCal.get(Calendar.DAY_OF_MONTH) > currentDay) { //sets day from start time
            binding.synopsisTxtCurrentDay.setText(String.format("%s  [%s]",
                    String.format("%tA", progCal), //monday, tuesday...etc
                    UtilsFormat.toDate(currentProgram.getStart())));
        } else { //sets today
            binding.synopsisTxtCurrentDay.setText(String.format("%s  [%s]",
                    getResources().getString(R.string.program_menu_today),
                    UtilsFormat.toDate(currentProgram.getStart())));
        }

        // Next program Title
        binding.synopsisTxtNextProgramName.setText(nextProgram.getTitle());

        // Next Program rating
        if (nextProgram.hasRating()) {
            binding.synopsisTxtNextProgramRating.setVisibility(View.VISIBLE);
            binding.synopsisTxtNextProgramRating.setText(String.format("[ %s+ ]", nextProgram.mRateValue));
        } else {
            binding.synopsisTxtNextProgramRating.setVisibility(View.INVISIBLE);
        }

        // start and ending time of next program
        binding.synopsisTxtNextProgramStart.setText(UtilsFormat.toProgramTime(nextProgram.getStart()));
        // Start and stop are formatted even when nextProgram is an empty Program.
        binding.synopsisTxtNextProgramEnd.setText(UtilsFormat.toProgramTime(nextProgram.getStop()));
    }

    /**
     * Acts only if requestFocus succeeded. Each call cancels any pending refocus, so Select
     * regains focus 350 ms after the last directional key.
     */
    private void quickFocus(boolean requestFocus) {
        Logger.d(TAG, "quickFocus: isFocused = " + requestFocus);
        if (requestFocus) {
            mFocusHandler.removeCallbacks(mFocusRunnable);
            mFocusHandler.postDelayed(mFocusRunnable, 350);
        }
    }

    /**
     * This is the main method for key events i.e. remote command
     *
     * @param code
     * @param event
     */
    @Override
    public boolean onKeyPressed(int code, KeyEvent event) {
        Logger.d(TAG, "onKeyPressed: keyCode = " + code);

        // Reset before the switch, so every key, including unused ones, extends the timeout.
        timeoutHandler.resetTimeout();

        switch (code) {

            case KeyEvent.KEYCODE_BACK:
                Logger.d(TAG, "onKeyPressed [KEYCODE_BACK]: onViewTimeout Synopsis");
                closeSynopsis();
                break;

            case KeyEvent.KEYCODE_DPAD_CENTER:
                // performClick goes through onClick, which resets the timeout again and dispatches
                // by button id.
                binding.synopsisNavigation.btnNavSelect.performClick();
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                quickFocus(binding.synopsisNavigation.btnNavDown.requestFocus());
                binding.synopsisNavigation.btnNavDown.performClick();
                // Called after the click has updated currentChannelIndex, so the delayed tune
                // targets the channel just shown.
                checkChangeChannel();
                break;

            case KeyEvent.KEYCODE_DPAD_UP:
                quickFocus(binding.synopsisNavigation.btnNavUp.requestFocus());
                binding.synopsisNavigation.btnNavUp.performClick();
                checkChangeChannel();
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (binding.synopsisNavigation.btnNavRight.isEnabled()) {
                    quickFocus(binding.synopsisNavigation.btnNavRight.requestFocus());
                    binding.synopsisNavigation.btnNavRight.performClick();
                } else {
                    // Returning true consumes the key when the button is disabled; handled keys
                    // otherwise fall through to return false.
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (binding.synopsisNavigation.btnNavLeft.isEnabled()) {
                    quickFocus(binding.synopsisNavigation.btnNavLeft.requestFocus());
                    binding.synopsisNavigation.btnNavLeft.performClick();
                } else {
                    return true;
                }
                break;

            default:
                Logger.d(TAG, "onKeyPressed: Key not used = " + code);
                return false;
        }
        return false;
    }

    /**
     * Debounces channel changes: repeated up/down presses cancel the pending tune, so only the
     * channel shown 300 ms after the last press is tuned.
     */
    private void checkChangeChannel() {
        if (VBoxApp.getSettingsManager().getUserSettings().isUpDownChannelChangeEnabled()) {
            mFocusHandler.removeCallbacks(changeChannelRunnable);
            mFocusHandler.postDelayed(changeChannelRunnable, 300);
        }
    }

    private void closeSynopsis() {
        timeoutHandler.stopTimeout();
        // Stops the timeout first, so it cannot fire again after removal.
        listener.removeFragment(this, LiveTV.TAG);
    }

    /***
     * This is responsible for all click events on the view
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        Logger.d(TAG, "onClick");

        timeoutHandler.resetTimeout();

        int id = view.getId();
        if (id == R.id.btn_nav_right) {
            onNavigationRight();
        } else if (id == R.id.btn_nav_left) {
            onNavigationLeft();
        } else if (id == R.id.btn_nav_select) {
            onNavigationSelect();
        } else if (id == R.id.btn_nav_up) {
            onNavigationUp();
        } else if (id == R.id.btn_nav_down) {
            onNavigationDown();
        }
    }

    /**
     * Down moves to the manager's previous channel index and Up to the next one. Both reload
     * programs and rebuild the whole view.
     */
    private void onNavigationDown() {
        int index = chanManager.getPreviousChannelIndex(currentChannelIndex);
        boolean allowNav = getPrograms(index);
        fillProgramDetails(allowNav);
    }

    private void onNavigationUp() {
        int index = chanManager.getNextChannelIndex(currentChannelIndex);
        boolean allowNav = getPrograms(index);
        fillProgramDetails(allowNav);
    }

    private void onNavigationSelect() {
        // Example: browsing from channel 3 to channel 5, whose shown program has started, tunes
        // channel 5. On the playing channel, or when the shown program has not started yet, the
        // program menu opens instead.
        if ((currentChannelIndex != chanManager.getCurrentIndex()) &&
                (currentProgram.getStart() <= VBoxApp.getSettingsManager().getVBoxTime())) {
            chanManager.navChannel(currentChannelIndex);
        } else {
            // The timeout is stopped before the menu opens; showProgramMenu also stops it again
            // through closeSynopsis.
            timeoutHandler.stopTimeout();
            showProgramMenu();
        }
    }

    private void onNavigationLeft() {
        // At the first program, Left serves as the "info" button and opens the program menu.
        if (currentProgramIndex == CURRENT_PROGRAM_INDEX) {
            showProgramMenu();
            return;
        }

        // re-enable the right button when moving back through the programs
        if (!binding.synopsisNavigation.btnNavRight.isEnabled() && currentChannelProgramsList.size() > 0) {
            // Right may have been disabled at the end of the list; stepping back makes a later
            // program available again.
            binding.synopsisNavigation.btnNavRight.setEnabled(true);
        }

        if (currentProgramIndex != CURRENT_PROGRAM_INDEX) {
            switchToPreviousProgram();

            // Back at index 0, the left icon and the Select label are restored to match what
            // fillProgramDetails sets for the first program.
            if (currentProgramIndex == CURRENT_PROGRAM_INDEX) {
                binding.synopsisNavigation.btnNavLeft.setBackgroundResource(R.drawable.btn_left_info);
                if (currentChannelIndex == chanManager.getCurrentIndex()) {
                    binding.synopsisNavigation.btnNavSelect.setText("info");
                } else {
                    binding.synopsisNavigation.btnNavSelect.setText("Select");
                }
            } else {
                binding.synopsisNavigation.btnNavLeft.setBackgroundResource(R.drawable.btn_left);
                binding.synopsisNavigation.btnNavSelect.setText("info");
            }
        }
    }

    private void showProgramMenu() {
        // Closes the banner first, then broadcasts the channel and the program's position within
        // the filtered list.
        closeSynopsis();
        Bundle bundle = new Bundle();
        bundle.putInt("vbox.extra.channel", currentChannelIndex);
        bundle.putInt("vbox.extra.program", currentProgramIndex);
        VBoxApp.broadcastMessage("vbox.program_menu", bundle);
    }

    /**
     * Requires currentProgramIndex > 0, because it reads the list at the decremented index.
     * Passing true to fillProgramDetails re-enables Right.
     */
    private void switchToPreviousProgram() {

        // Current program becomes next
        nextProgram = currentProgram;
        currentProgramIndex--;

        nextProgramIndex--;

        Logger.i(TAG, "onClick: Current index = " + currentProgramIndex);
        Logger.i(TAG, "onClick: Next index = " + nextProgramIndex);

        currentProgram = currentChannelProgramsList.get(currentProgramIndex);

        fillProgramDetails(true);
    }

    private void onNavigationRight() {

        // An empty list leaves the view unchanged.
        if (currentChannelProgramsList.size() > 0) {

            switchToNextProgram();

            // Show view of current program
            fillProgramDetails(true);
            // These are set after fillProgramDetails, because that method resets Left to its info
            // icon.
            binding.synopsisNavigation.btnNavLeft.setBackgroundResource(R.drawable.btn_left);
            binding.synopsisNavigation.btnNavSelect.setText("info");

            // Disabling Right must follow fillProgramDetails(true), which re-enables it. Example:
            // with 3 programs, two presses bring currentProgramIndex to 2 and 2 >= 2, so Right
            // turns off while next shows an empty Program.
            if (currentProgramIndex >= currentChannelProgramsList.size() - 1) {
                binding.synopsisNavigation.btnNavRight.setEnabled(false);
            }
        }
    }

    /**
     * The old next becomes current without re-reading the list. Past the last entry, the next
     * program becomes an empty Program.
     */
    private void switchToNextProgram() {

        // Next program becomes current
        currentProgram = nextProgram;

        currentProgramIndex++;

        // Update the programs after current
        nextProgramIndex++;
        Logger.i(TAG, "onClick: Current index = " + currentProgramIndex);
        Logger.i(TAG, "onClick: Next index = " + nextProgramIndex);
        if (nextProgramIndex < currentChannelProgramsList.size()) {
            nextProgram = currentChannelProgramsList.get(nextProgramIndex);
        } else {
            nextProgram = new Program();
        }
    }

    @Override
    public void onVBoxTimeUpdated(long time) {
        String vboxTime = UtilsFormat.toProgramTime(time);
        binding.synopsisTimeHours.setText(vboxTime.split(":")[0]);
        binding.synopsisTimeMin.setText(vboxTime.split(":")[1]);

        binding.synopsisProgressBar.setProgress(Utilities.calcRemainingProgramTime(
                currentProgram.getStart(),
                currentProgram.getStop(),
                time));

        // Replaces the synopsis with the program menu when the program ends
        if (currentProgram.getStop() == time) {
            listener.
                    restartFragment(this, ProgramMenu.newInstance(currentChannelIndex), R.id.frame_program_menu);
        }
    }

    /**
     * Filter programs
     *
     * @param programs
     * @return programList
     */
    private ArrayList<Program> filterPrograms(List<Program> programs) {

        long vboxTime = VBoxApp.getSettingsManager().getVBoxTime();

        //keep only programs that have not ended yet at vboxTime
        ArrayList<Program> programList = new ArrayList<Program>();
        for (int i = 0; i < programs.size(); i++) {
            Program program = programs.get(i);
            if (program.getStop() > vboxTime) {
                programList.add(program);
            }
        }

        return programList;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, "onDestroy: ");
        super.onDestroy();
        // The Glide request is cleared while binding still refers to the image view; binding is
        // nulled only afterwards.
        requestManager.clear(binding.synopsisChannelIcon);
        binding = null;
        requestManager = null;
        chanManager = null;
        currentProgram = null;
        nextProgram = null;
        if (currentChannelProgramsList != null) {
            currentChannelProgramsList.clear();
            currentChannelProgramsList = null;
        }
    }

    /**
     * Fetches the singleton itself, so it does not depend on chanManager, which onDestroy nulls.
     * It reads currentChannelIndex when it runs, not when it is posted.
     */
    private Runnable changeChannelRunnable = () -> ChannelManager.getInstance().navChannel(currentChannelIndex);

}
