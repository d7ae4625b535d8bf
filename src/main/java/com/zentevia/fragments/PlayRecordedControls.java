/*
 * Shows on-screen playback controls for a recorded program, built from the Record passed in
 * through newInstance. The controls drive the shared VboxMediaManager: play/pause toggling,
 * seeking with the SeekBar, a restart confirmation dialog, and stepped fast-forward or rewind.
 * Three Runnables on one Handler run the repeating tasks: once-per-second progress refresh,
 * forward seek and backward seek. Each task reposts itself only while the fragment is RESUMED, and
 * starting one mode removes the callbacks of the others. A TimeoutHandler hides the fragment after
 * five seconds without input, and every click or key resets it.
 */
package com.zentevia.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;

import com.zentevia.interfaces.TimeoutHandler;
import com.zentevia.media.EventListener;
import com.zentevia.media.MediaEventListener;
import com.zentevia.media.VboxMediaManager;
import com.zentevia.objects.Record;
import com.zentevia.utils.Logger;
import com.quanoto.R;

import java.util.concurrent.TimeUnit;

public class PlayRecordedControls extends BaseFragment implements View.OnClickListener {

    public static final String TAG = PlayRecordedControls.class.getName();
    /**
     * Bundle key under which newInstance stores the Record and onViewCreated reads it back.
     */
    private static final String EXTRA_RECORD = "recordID";
    /**
     * Idle time before the TimeoutHandler calls hideView; onClick, onKeyPressed and user seeks
     * reset it.
     */
    private static final int TIMEOUT_MS = 5000;


    private TextView playbackStateText;
    private SeekBar progressBar;
    private Button backButton;
    private VboxMediaManager vboxMediaManager;
    private ControlEvents controlEvents;
    /**
     * Playback position in milliseconds. The progress task refreshes it from the player, while the
     * fast-seek tasks move it by fixed steps without asking the player.
     */
    private long currentPosition;
    private ControlListener controlListener;
    /**
     * Current fast-forward step, where 0 means off. It indexes ffStates before it is incremented
     * and playbackStates after, so the first press shows ">>x2" and advances by playbackStates[1]
     * = 2 seconds per tick.
     */
    private int forwardSpeed = 0;
    private int backwardSpeed = 0;
    private TimeoutHandler timeoutHandler;
    private Button fastForwardButton;
    private Button fastBackwardButton;
    /**
     * No-argument Handler, so it uses the looper of the thread that constructs the fragment; all
     * three repeating tasks are posted to it.
     */
    private Handler handler = new Handler();
    private final String[] ffStates = {">>x2", ">>x4", ">>x8", ">>x16", ">>x30", ">>x60"};
    private final String[] fbStates = {"<<x2", "<<x4", "<<x8", "<<x16", "<<x30", "<<x60"};
    /**
     * Has one more entry than the label arrays because the speeds are read after the increment:
     * forwardSpeed 1 maps to 2 and the maximum of 6 maps to 60.
     */
    private final int[] playbackStates = {1, 2, 4, 8, 16, 30, 60};
    private long durationMs;
    private TextView programStart;
    private Button playButton;
    private Button pauseButton;
    /**
     * Returns focus to the play button after a D-pad key has briefly moved focus to another
     * button; scheduled by quickFocus.
     */
    private Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            playButton.requestFocus();
        }
    };
    private Record record;

    /**
     * Each Runnable goes through ControlEvents, so a tick does nothing and stops rescheduling
     * unless the fragment is RESUMED.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            controlEvents.updateProgress();
        }
    };

    private Runnable fastForwardRunnable = new Runnable() {
        @Override
        public void run() {
            controlEvents.updateFastForward();
        }
    };


    private Runnable fastBackwardRunnable = new Runnable() {
        @Override
        public void run() {
            controlEvents.updateFastBackward();
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recorded_controls, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        vboxMediaManager = VboxMediaManager.getInstance();
        // Created before initViews because initViews ends by posting progressRunnable, which calls
        // into controlEvents.
        controlEvents = new ControlEvents(getLifecycle());
        // Must be read before initViews, which fills the title, channel and duration from this
        // Record.
        record = getArguments().getParcelable(EXTRA_RECORD);
        registerEventListener();
        initViews(view);
        // Created after initViews. The SeekBar listener set there calls timeoutHandler only for
        // user changes, which cannot happen before this line runs.
        timeoutHandler = TimeoutHandler.create(getLifecycle(), TIMEOUT_MS, () -> hideView());
        playButton.requestFocus();
    }

    private void registerEventListener() {
        MediaEventListener.create(getLifecycle(), new EventListener() {
            @Override
            public void onMediaPlaybackStarted() {

            }

            @Override
            public void onMediaPlaybackCompleted() {
                // Ends every repeating task so nothing keeps moving the position after the media
                // has finished.
                stopAllProgress();
                Log.d(TAG, "onMediaPlaybackCompleted: ");
            }

            @Override
            public void onMediaError() {
                Log.d(TAG, "onMediaError: ");
            }
        });
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the controls are shown again, the hide countdown is re-armed and focus returns to
        // the play button.
        if (!hidden) {
            timeoutHandler.resetTimeout();
            playButton.requestFocus();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        cleanup();
    }

    /**
     * Resets both seek speeds so isFastSeekRunning reports false after the fragment restarts, and
     * removes all pending tasks.
     */
    private void cleanup() {
        forwardSpeed = 0;
        backwardSpeed = 0;
        stopAllProgress();
    }

    public void setControlListener(ControlListener controlListener) {
        this.controlListener = controlListener;
    }

    public static PlayRecordedControls newInstance(Record records) {
        PlayRecordedControls playRecordedControls = new PlayRecordedControls();
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_RECORD, records);
        playRecordedControls.setArguments(bundle);
        return playRecordedControls;
    }

    private void initViews(View view) {
        programStart = view.findViewById(R.id.recorded_txt_start_time);
        playbackStateText = view.findViewById(R.id.recorded_txt_progress);
        progressBar = view.findViewById(R.id.recorded_progressBar);
        TextView channelName = view.findViewById(R.id.recorded_channel_name);
        TextView programName = view.findViewById(R.id.recorded_program_name);
        TextView programEnd = view.findViewById(R.id.recorded_txt_end_time);

        channelName.setText(record.mChanName);
        programName.setText(record.mTitle);
        // Length of the recording in milliseconds. It is used both for the end-time label and to
        // convert between SeekBar percent and position.
        durationMs = record.mStop - record.mStart;


        Log.d(TAG, "initViews, durationMs: " + durationMs);
        // Splits the duration into clock parts; for example, 5,025,000 ms gives 83 minutes and 45
        // seconds, which becomes hour 1, minute 23.
        long seconds = TimeUnit.MILLISECONDS.toSeconds(durationMs) % 60;
        int minute = (int) TimeUnit.MILLISECONDS.toMinutes(durationMs);
        int hour = 0;

        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        }

        Log.d(TAG, "initViews, hours: " + hour);
        Log.d(TAG, "initViews, minutes: " + minute);
        Log.d(TAG, "initViews, seconds: " + seconds);

        // Zero-pads each part below 10, so the example prints "01:23:45"; an hour count of 100 or
        // more prints unpadded.
        String endTime = String.format("%s:%s:%s",
                hour < 10 ? "0" + hour : hour,
                minute < 10 ? "0" + minute : minute,
                seconds < 10 ? "0" + seconds : seconds);

        programEnd.setText(endTime);
        programStart.setText(R.string.default_program_start_time);


        // The bar works in percent of durationMs rather than in milliseconds.
        progressBar.setMax(100);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Logger.i(TAG, "onProgressChanged: " + progress + ", fromUser: " + fromUser);
                if (!fromUser) {
                    seekBar.setProgress(progress);
                } else {
                    timeoutHandler.resetTimeout();
                    // A user seek cancels any fast seek: it restores the volume that fast seek
                    // muted and shows the pause icon.
                    if (isFastSeekRunning()) {
                        vboxMediaManager.setVolume(100);
                        showPauseButton();
                    }
                    stopAllProgress();
                    stopFastBackwardSeek();
                    stopFastForwardSeek();
                    // Converts percent to milliseconds; for example, progress 25 on a 3,600,000 ms
                    // recording seeks to 900,000 ms.
                    long seekPos = (long) ((progress / 100.0f) * durationMs);
                    vboxMediaManager.setPosition(seekPos, durationMs);
                    seekBar.setProgress(progress);
                    restartProgressUpdates();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        playButton = view.findViewById(R.id.recorded_nav_play);
        fastForwardButton = view.findViewById(R.id.recorded_nav_ff);
        fastBackwardButton = view.findViewById(R.id.recorded_nav_fb);
        pauseButton = view.findViewById(R.id.recorded_nav_pause);
        backButton = view.findViewById(R.id.recorded_nav_back);
        playButton.setOnClickListener(this);
        fastForwardButton.setOnClickListener(this);
        fastBackwardButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Initial state assumes playback is running: pause icon shown, no fast seek, and the
        // progress refresh started.
        showPauseButton();
        stopFastBackwardSeek();
        stopFastForwardSeek();
        restartProgressUpdates();
    }

    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
        timeoutHandler.resetTimeout();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER: {
                playButton.performClick();
                break;
            }
            case KeyEvent.KEYCODE_DPAD_UP: {
                // DPAD_UP, DOWN, LEFT and RIGHT each briefly focus their button and then click it;
                // quickFocus moves focus back to play 350 ms later.
                quickFocus(backButton.requestFocus());
                backButton.performClick();
                break;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                quickFocus(pauseButton.requestFocus());
                pauseButton.performClick();
                break;
            }
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                // Left and right stop the hide countdown so the controls stay visible while fast
                // seeking.
                timeoutHandler.stopTimeout();
                quickFocus(fastBackwardButton.requestFocus());
                fastBackwardButton.performClick();
                break;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                timeoutHandler.stopTimeout();
                quickFocus(fastForwardButton.requestFocus());
                fastForwardButton.performClick();
                break;
            }
            case KeyEvent.KEYCODE_BACK: {
                backButton.performClick();
                break;
            }
            default:
                Logger.e(TAG, "Key not used: " + keyCode);
                // Returns false so the caller can handle keys that this fragment does not use.
                return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (vboxMediaManager == null) {
            Logger.e(TAG, "onClick: VboxMediaManager Instance not initiate -> exit");
            return;
        }
        timeoutHandler.resetTimeout();
        switch (v.getId()) {
            case R.id.recorded_nav_back:
                onBackClicked();
                break;
            case R.id.recorded_nav_pause:
                // The pause button id opens the restart flow, not a plain pause.
                onRestartClicked();
                break;
            case R.id.recorded_nav_play:
                onPlayClicked();
                break;
            case R.id.recorded_nav_fb:
                onFastBackwardClicked();
                break;
            case R.id.recorded_nav_ff:
                onFastForwardClicked();
                break;
        }
    }

    private void onBackClicked() {
        timeoutHandler.stopTimeout();
        controlListener.onBackClicked();
    }

    private void onRestartClicked() {
        timeoutHandler.stopTimeout();
        stopFastBackwardSeek();
        stopFastForwardSeek();
        showPauseButton();
        // Playback is paused while the dialog is open. Confirming runs restart(); declining
        // resumes playback at full volume and restarts progress updates.
        vboxMediaManager.pause();
        new VBoxDialog.Builder(this).useChooseLayout().withBody(R.string.dialog_msg_record_restart_media)
                .withDialogCallback((confirmed, option1, option2) -> {
                    if (confirmed) restart();
                    else {
                        vboxMediaManager.play();
                        vboxMediaManager.setVolume(100);
                        restartProgressUpdates();
                    }
                }).create();
    }

    /**
     * Seeks to 0 only when the player is not playing, then restarts the progress refresh in either
     * case.
     */
    private void restart() {
        if (!vboxMediaManager.isPlaying()) {
            vboxMediaManager.play();
            vboxMediaManager.setVolume(100);
            vboxMediaManager.setPosition(0, durationMs);
        }
        restartProgressUpdates();
    }

    /**
     * While a fast seek is running, this only ends the seek and updates the icon without playing
     * or pausing the player. Otherwise it toggles play and pause. In every case it restores volume
     * and goes back to normal progress updates.
     */
    private void onPlayClicked() {
        if (vboxMediaManager.isPlaying()) {
            if (isFastSeekRunning()) {
                showPauseButton();
            } else {
                showPlayButton();
                vboxMediaManager.pause();
            }
        } else {
            if (isFastSeekRunning()) {
                showPlayButton();
            } else {
                vboxMediaManager.play();
                showPauseButton();
            }
        }
        vboxMediaManager.setVolume(100);
        stopFastBackwardSeek();
        stopFastForwardSeek();
        restartProgressUpdates();

    }

    private void onFastBackwardClicked() {
        // Each press steps the speed up until all six labels are used; further presses do nothing.
        // Audio is muted and the player kept running while the position is moved by hand.
        if (backwardSpeed < fbStates.length) {
            timeoutHandler.stopTimeout();
            stopProgressUpdates();
            stopFastForwardSeek();
            showPlayButton();
            vboxMediaManager.setVolume(0);
            if (!vboxMediaManager.isPlaying())
                vboxMediaManager.play();
            playbackStateText.setText(fbStates[backwardSpeed]);
            backwardSpeed++;
            restartFastBackward();
        }
    }

    private void onFastForwardClicked() {
        if (forwardSpeed < ffStates.length) {
            timeoutHandler.stopTimeout();
            stopProgressUpdates();
            stopFastBackwardSeek();
            showPlayButton();
            vboxMediaManager.setVolume(0);
            if (!vboxMediaManager.isPlaying())
                vboxMediaManager.play();
            playbackStateText.setText(ffStates[forwardSpeed]);
            forwardSpeed++;
            restartFastForward();
        }
    }

    private void restartFastForward() {
        // Removing before posting keeps a single fast-forward chain running, even on repeated
        // presses.
        handler.removeCallbacks(fastForwardRunnable);
        handler.post(fastForwardRunnable);
    }

    private void restartFastBackward() {
        handler.removeCallbacks(fastBackwardRunnable);
        handler.post(fastBackwardRunnable);
    }

    private void showPlayButton() {
        playButton.setBackgroundResource(R.drawable.btn_play);
    }

    private void showPauseButton() {
        playButton.setBackgroundResource(R.drawable.btn_pause_mid);
    }

    private void stopProgressUpdates() {
        handler.removeCallbacks(progressRunnable);
    }

    /**
     * Clears the speed label and sets the speed to 0; updateFastForwardProgress checks that value
     * and stops at its next tick.
     */
    private void stopFastForwardSeek() {
        playbackStateText.setText("");
        forwardSpeed = 0;
        handler.removeCallbacks(fastForwardRunnable);
    }

    private void stopFastBackwardSeek() {
        playbackStateText.setText("");
        backwardSpeed = 0;
        handler.removeCallbacks(fastBackwardRunnable);
    }

    private boolean isFastSeekRunning() {
        return backwardSpeed != 0 || forwardSpeed != 0;
    }

    /**
     * Removing before posting prevents two one-second chains from running at once.
     */
    private void restartProgressUpdates() {
        playbackStateText.setText("");
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
    }

    /**
     * Schedules the focus return only when requestFocus succeeded; a new press replaces the
     * pending return.
     */
    private void quickFocus(boolean requestFocus) {
        Logger.d(TAG, "quickFocus: " + requestFocus);
        if (requestFocus) {
            playButton.removeCallbacks(focusRunnable);
            playButton.postDelayed(focusRunnable, 350);
        }
    }

    public void stopAllProgress() {
        handler.removeCallbacks(progressRunnable);
        handler.removeCallbacks(fastBackwardRunnable);
        handler.removeCallbacks(fastForwardRunnable);
    }

    private void updateCurrentProgress() {
        // Reads the real position only while playing. When not playing, the chain stops here and
        // the next call to restartProgressUpdates starts it again.
        if (vboxMediaManager.isPlaying()) {
            currentPosition = vboxMediaManager.getPosition(durationMs);
            Logger.d(TAG, "progressRunnable: " + currentPosition);
            showProgressForPosition(currentPosition);
            handler.postDelayed(progressRunnable, 1000);

        } else {
            Logger.d(TAG, "progressRunnable: VboxMediaManager not initiate playing");
        }
    }

    public void updateFastForwardProgress() {
        if (forwardSpeed == 0) return;
        if (vboxMediaManager == null) {
            Logger.d(TAG, "fastForwardRunnable: VboxMediaManager Instance not initiate");
            return;
        }
        // Step per one-second tick; for example, at forwardSpeed 3 the position moves 8 × 1000 =
        // 8000 ms.
        int states = playbackStates[forwardSpeed] * 1000;
        currentPosition += states;
        // Clamps to the end of the recording. Ticks stop there, and speed and volume remain as the
        // fast forward left them.
        currentPosition = currentPosition > durationMs ? durationMs : currentPosition;
        vboxMediaManager.setPosition(currentPosition, durationMs);
        showProgressForPosition(currentPosition);
        if (currentPosition < durationMs)
            handler.postDelayed(fastForwardRunnable, 1000);
    }

    public void updateFastBackwardProgress() {
        if (backwardSpeed == 0) return;
        if (vboxMediaManager == null) {
            Logger.e(TAG, "fastBackwardRunnable: VboxMediaManager Instance not initiate");
            return;
        }
        int states = playbackStates[backwardSpeed] * 1000;
        currentPosition -= states;
        // At or below 0 the position is clamped to 0 and rewind ends on its own: volume is
        // restored, the speed is reset, and normal progress resumes.
        currentPosition = currentPosition <= 0 ? 0 : currentPosition;
        vboxMediaManager.setPosition(currentPosition, durationMs);
        showProgressForPosition(currentPosition);
        if (currentPosition > 0)
            handler.postDelayed(fastBackwardRunnable, 1000);
        else {
            vboxMediaManager.setVolume(100);
            stopFastBackwardSeek();
            showPauseButton();
            restartProgressUpdates();
        }
    }

    private void showProgressForPosition(long position) {
        Log.d(TAG, "showProgressForPosition: " + position);
        // Converts to percent using float division; for example, 1,800,000 of 3,600,000 ms gives
        // 50.
        int progress = (int) (position / (float) durationMs * 100);
        progressBar.setProgress(progress);

        long seconds = TimeUnit.MILLISECONDS.toSeconds(position) % 60;
        int minute = (int) TimeUnit.MILLISECONDS.toMinutes(position);
        int hour = 0;

        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        }

        Log.d(TAG, "showProgressForPosition, hours: " + hour);
        Log.d(TAG, "showProgressForPosition, minutes: " + minute);
        Log.d(TAG, "showProgressForPosition, seconds: " + seconds);

        String time = String.format("%s:%s:%s",
                hour < 10 ? "0" + hour : hour,
                minute < 10 ? "0" + minute : minute,
                seconds < 10 ? "0" + seconds : seconds);

        // The start label shows elapsed time, while the end label set in initViews shows the total
        // duration.
        programStart.setText(time);
    }

    /**
     * Gates every timed tick on the fragment lifecycle, so the runnables stop rescheduling when
     * the fragment is not RESUMED.
     */
    private class ControlEvents implements LifecycleObserver {

        private Lifecycle lifecycle;

        public ControlEvents(Lifecycle lifecycle) {
            this.lifecycle = lifecycle;
        }

        public void updateProgress() {
            if (lifecycle.getCurrentState() == Lifecycle.State.RESUMED)
                updateCurrentProgress();
        }

        public void updateFastForward() {
            if (lifecycle.getCurrentState() == Lifecycle.State.RESUMED)
                updateFastForwardProgress();
        }

        public void updateFastBackward() {
            if (lifecycle.getCurrentState() == Lifecycle.State.RESUMED)
                updateFastBackwardProgress();
        }
    }

    private void hideView() {
        // Skipped when the fragment is no longer attached to a FragmentManager.
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().hide(this).commit();
        }
    }

    public interface ControlListener {
        /**
         * Called when the back button is clicked, after the hide countdown is stopped.
         */
        void onBackClicked();
    }
}
