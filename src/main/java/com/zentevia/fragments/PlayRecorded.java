/*
 * Plays a recorded program through the shared VboxMediaManager, with a PlayRecordedControls
 * overlay added on demand. The Record comes from the fragment arguments, and its URL is the
 * SharedPreferences key for the resume position. Each onResume either offers to resume a saved
 * position or starts at 0. onPause releases the player, so playback is rebuilt every time the
 * fragment returns. Confirming exit saves the current position, while reaching the end removes it.
 * Both then call closePlayRecorded, which subclasses override to choose where the user goes next.
 */
package com.zentevia.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.zentevia.VBoxApp;
import com.zentevia.managers.ProgramManager;
import com.zentevia.media.EventListener;
import com.zentevia.media.MediaEventListener;
import com.zentevia.media.VboxMediaManager;
import com.zentevia.objects.Record;
import com.zentevia.utils.Logger;
import com.quanoto.R;

public class PlayRecorded extends BaseFragment
        implements PlayRecordedControls.ControlListener {

    public static final String TAG = PlayRecorded.class.getName();
    public static final String EXTRA_RECORD = "recordID";

    private FrameLayout surfaceFrame;
    private SurfaceView surface;

    private Record record;
    private PlayRecordedControls controls;
    private String url;
    private VboxMediaManager vboxMediaManager;

    public static PlayRecorded newInstance(int recordId) {
        return newInstance(VBoxApp.getProgramManager().getRecordByRecID(recordId));
    }

    public static PlayRecorded newInstance(Record record) {
        PlayRecorded playRecorded = new PlayRecorded();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_RECORD, record);
        playRecorded.setArguments(args);
        return playRecorded;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_play_recorded, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.d(TAG, "onViewCreated");

        vboxMediaManager = VboxMediaManager.getInstance();
        // Needs arguments set by a newInstance method. record and url are read here and used later
        // by onResume.
        record = getArguments().getParcelable(EXTRA_RECORD);
        url = record.mURL;
        controls = PlayRecordedControls.newInstance(record);
        surface = view.findViewById(R.id.recorded_surface_video);
        surfaceFrame = view.findViewById(R.id.recorded_surface_video_parent_frame);
        surface.setOnClickListener(v -> getFragmentManager().beginTransaction().show(controls).commit());

        // The record is marked watched as soon as the view is created, before playback starts.
        ProgramManager.getInstance().setRecordWatched(record.mRecID);

        // Tied to this fragment's lifecycle. Completion saves 0, which deletes the stored
        // position, so the next viewing starts from the beginning without the resume prompt.
        MediaEventListener.create(getLifecycle(), new EventListener() {
            @Override
            public void onMediaPlaybackCompleted() {
                Log.d(TAG, "onPlaybackFinished: ");
                savePosition(0);
                showMediaPlaybackFinishedDialog();
            }

            @Override
            public void onMediaPlaybackStarted() {
                showControl(true);
            }

            @Override
            public void onMediaError() {
                Log.d(TAG, "onMediaError: ");
            }
        });
    }

    @Override
    public void onResume() {
        Logger.d(TAG, "onResume");
        super.onResume();
        listener.setCurrentFragment(this);
        // Set again on every resume so that control callbacks reach this fragment.
        controls.setControlListener(this);
        long positionForRecording = loadPositionForRecording();
        Log.d(TAG, "onResume, position: " + positionForRecording);
        // For example, a saved value of 120000 opens the resume dialog, while a missing entry
        // reads as 0 and plays straight away.
        if (positionForRecording > 0) {
            showResumeDialog(positionForRecording);
        } else {
            playFromPosition(0);
        }
    }

    @Override
    public void onPause() {
        Logger.d(TAG, "onPause");
        super.onPause();
        // Because the player is released here, onResume must create it again, which
        // playFromPosition does.
        if (vboxMediaManager != null) vboxMediaManager.releasePlayer();
    }

    private void showResumeDialog(long positionForRecording) {
        new VBoxDialog.Builder(this)
                .useChooseLayout()
                .withBody(R.string.dialog_msg_schedule_recorded_ask_resume)
                .withConfirmText(R.string.schedule_recorded_btn_resume)
                .withDeclineText(R.string.schedule_recorded_btn_begin)
                .withDialogCallback((isConfirmed, isDeclined, extra) -> {
                    // Decline closes the player, and confirm resumes at the saved position. Any
                    // other outcome, with both flags false, starts from 0.
                    if (isDeclined) {
                        closePlayRecorded();
                    } else {
                        long position = 0;
                        if (isConfirmed) {
                            position = positionForRecording;
                        }
                        playFromPosition(position);
                    }
                })
                .create();
    }

    private void playFromPosition(long startPosition) {
        // The player is created on the surface before the recording is loaded, and only then is
        // the start position set. The record's stop minus start is passed along with it.
        vboxMediaManager.createPlayer(surface, surfaceFrame, getActivity().getWindow());
        vboxMediaManager.playRecording(record);
        vboxMediaManager.setPosition(startPosition, record.mStop - record.mStart);
    }

    @Override
    public boolean onBackPressed() {
        showExitDialog();
        return true;
    }

    /**
     * Back hides visible controls or else asks to exit, and is always consumed. With controls
     * hidden, the first other key only brings them up and is consumed. With controls shown, the
     * key goes to controls.onKeyPressed.
     */
    @Override
    public boolean onKeyPressed(int keycode, KeyEvent event) {
        boolean handled = false;

        if (keycode == KeyEvent.KEYCODE_BACK) {
            if (controls.isVisible()) {
                showControl(false);
            } else {
                showExitDialog();
            }
            return true;
        }
        if (controls.isVisible()) {
            handled = controls.onKeyPressed(keycode, event);
        } else {
            showControl(true);
            return true;
        }

        return handled;
    }

    /**
     * The controls are added into frame_recorded_controls on first show and are only shown or
     * hidden afterwards, since an added fragment cannot be added again.
     */
    private void showControl(boolean doShow) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (doShow) {
            if (!controls.isAdded()) {
                transaction.add(R.id.frame_recorded_controls, controls, PlayRecordedControls.TAG);
            } else {
                transaction.show(controls);
            }
        } else {
            transaction.hide(controls);
        }
        transaction.commit();
    }

    private void showMediaPlaybackFinishedDialog() {
        new VBoxDialog.Builder(this)
                .useConfirmLayout()
                .withBody("Your recorded program has finished.")
                .withDialogCallback((isConfirmed, isDeclined, extra) -> closePlayRecorded())
                .create();
    }

    private void showExitDialog() {
        new VBoxDialog.Builder(this)
                .useChooseLayout()
                .withBody(R.string.dialog_msg_exit_watching_recording)
                .withDialogCallback((isConfirmed, isDeclined, extra) -> {
                    if (isConfirmed) {
                        userClickedExitPlayer();
                    }
                })
                .create();
    }

    /**
     * The position is read, using the record's stop minus start, before the controls stop their
     * progress. A position of 0 is not saved, so any earlier saved value stays.
     */
    private void userClickedExitPlayer() {
        long position = vboxMediaManager.getPosition(record.mStop - record.mStart);
        if (position > 0) {
            savePosition(position);
        }
        controls.stopAllProgress();

        closePlayRecorded();
    }

    /**
     * Does nothing when listener is null. Otherwise it removes the controls before this fragment,
     * then brings up live TV and the recordings list.
     */
    protected void closePlayRecorded() {
        if (listener != null) {
            listener.removeFragment(controls, null);
            listener.removeFragment(this, LiveTV.TAG);
            listener.showLiveTV();
            listener.showRecordings();
        }
    }

    /**
     * Zero removes the key instead of storing 0, so loadPositionForRecording falls back to its
     * default of 0.
     */
    private void savePosition(long position) {
        Log.d(TAG, "savePosition: " + position);
        final SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (position == 0) {
            editor.remove(url).apply();
        } else {
            editor.putLong(url, position).apply();
        }
    }

    private long loadPositionForRecording() {
        long position = 0;
        final SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        try {
            position = preferences.getLong(url, 0);
        } catch (ClassCastException e) {
            // the value may be stored as an int
            position = preferences.getInt(url, 0);
        }
        return position;
    }

    /**
     * Back from the controls goes through the same exit dialog as the Back key.
     */
    @Override
    public void onBackClicked() {
        showExitDialog();
    }
}
