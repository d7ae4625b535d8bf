/*
 * Lets the user pick a timeshift buffer of 1, 5, 10 or 20 from four rows, each paired with a
 * check-mark image. onViewCreated binds the rows, makes the fragment their click listener and
 * passes the stored buffer to setCurrentBuffer. A click posts the same method 100 ms later with
 * the chosen value. setCurrentBuffer focuses the matching row, moves the activated state to its
 * image through mChecked, and writes the value back to user settings. Left and Back return to the
 * back-stack entry named "settings".
 */
package com.zentevia.fragments.settings;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zentevia.VBoxApp;
import com.zentevia.fragments.BaseFragment;
import com.zentevia.utils.Logger;
import com.quanoto.R;

/**
 * Settings fragment for changing the buffer used for timeshifting
 */
public class Settings_General_Buffer extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "Settings_General_Buffer";

    // Buffer sizes
    private static final int BUFFER_1 = 1;
    private static final int BUFFER_5 = 5;
    private static final int BUFFER_10 = 10;
    private static final int BUFFER_20 = 20;

    private LinearLayout check1;
    private LinearLayout check5;
    private LinearLayout check10;
    private LinearLayout check20;
    private ImageView img1;
    private ImageView img5;
    private ImageView img10;
    private ImageView img20;

    /**
     * The image currently shown as activated, or null before the first known value is marked.
     * setCurrentBuffer switches it off before lighting another, so at most one image is lit at a
     * time.
     */
    private ImageView mChecked;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.settings_general_buffer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        check1 = view.findViewById(R.id.general_shift_1);
        check5 = view.findViewById(R.id.general_shift_5);
        check10 = view.findViewById(R.id.general_shift_10);
        check20 = view.findViewById(R.id.general_shift_20);
        img1 = view.findViewById(R.id.general_shift_img1);
        img5 = view.findViewById(R.id.general_shift_img5);
        img10 = view.findViewById(R.id.general_shift_img10);
        img20 = view.findViewById(R.id.general_shift_img20);

        check1.setOnClickListener(this);
        check5.setOnClickListener(this);
        check10.setOnClickListener(this);
        check20.setOnClickListener(this);

        // Populate
        setCurrentBuffer(VBoxApp.getSettingsManager().getUserSettings().getTimeShiftBuffer());
    }



    @Override
    public void onResume() {

        super.onResume();

        Logger.d(TAG, "onResume");
    }

    /** Set the checkbox for the current video time buffer setting */
    private void setCurrentBuffer(int choice) {

        // A value other than 1, 5, 10 or 20 matches no case: nothing is focused or marked, and
        // mChecked keeps its previous image, but the value is still stored below.
        switch (choice) {
            case BUFFER_1:
                check1.requestFocus();
                // The identity check skips deactivating when the same row is chosen again, so
                // re-selecting 5 while 5 is marked leaves it lit.
                if (mChecked != null && mChecked != img1)
                    mChecked.setActivated(false);
                img1.setActivated(true);
                mChecked = img1;
                break;
            case BUFFER_5:
                check5.requestFocus();
                if (mChecked != null && mChecked != img5)
                    mChecked.setActivated(false);
                img5.setActivated(true);
                mChecked = img5;
                break;
            case BUFFER_10:
                check10.requestFocus();
                if (mChecked != null && mChecked != img10)
                    mChecked.setActivated(false);
                img10.setActivated(true);
                mChecked = img10;
                break;
            case BUFFER_20:
                check20.requestFocus();
                if (mChecked != null && mChecked != img20)
                    mChecked.setActivated(false);
                img20.setActivated(true);
                mChecked = img20;
                break;
        }
        // Runs on every call, including the initial populate, where it stores the same value that
        // was just read.
        VBoxApp.getSettingsManager().getUserSettings().setTimeShiftBuffer(choice);
    }

    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {

        Logger.d(TAG, "KeyPressed: " + keyCode);

        // Becomes true only for Left and Back; other keys return false and are left to the caller.
        boolean processed = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_BACK:
                // Flag 0 pops every entry added after the one named "settings" but keeps that
                // entry itself.
                getFragmentManager().popBackStack("settings", 0);
                processed = true;
                break;

            default:
                Logger.d(TAG, "Key not used: " + keyCode);
        }
        return processed;
    }

    @Override
    public void onClick(View v) {

        int choice;
        int layoutId = v.getId();

        if (layoutId == R.id.general_shift_1) {
            choice = BUFFER_1;
            // The lambda captures choice, which is assigned exactly once on each branch and so
            // counts as effectively final. The buffer is applied 100 ms after the click on the
            // current thread's looper, and the screen stays open.
            new Handler().postDelayed(() -> setCurrentBuffer(choice), 100);
        }
        else if (layoutId == R.id.general_shift_5) {
            choice = BUFFER_5;
            new Handler().postDelayed(() -> setCurrentBuffer(choice), 100);
        }
        else if (layoutId == R.id.general_shift_10) {
            choice = BUFFER_10;
            new Handler().postDelayed(() -> setCurrentBuffer(choice), 100);
        }
        else if (layoutId == R.id.general_shift_20) {
            choice = BUFFER_20;
            new Handler().postDelayed(() -> setCurrentBuffer(choice), 100);
        }
    }
}
