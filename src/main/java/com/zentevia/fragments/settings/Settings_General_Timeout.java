/*
 * Lets the user pick a display timeout of 3, 5 or 10, or disable it, from four rows each paired
 * with a check-mark image. onViewCreated binds the rows and marks the stored timeout through
 * setCurrentTimeout. A click posts onTimeoutChosen 100 ms later, which marks and stores the new
 * value and then pops the settings detail back-stack entry. mChecked tracks the single activated
 * image so each change can switch the previous one off.
 */
package com.zentevia.fragments.settings;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import com.zentevia.VBoxApp;
import com.zentevia.fragments.BaseFragment;
import com.zentevia.utils.Logger;
import com.quanoto.R;

/**
 * Settings Fragment for Display Timeout duration choice
 */
public class Settings_General_Timeout extends BaseFragment implements View.OnClickListener {

    public static final String TAG = Settings_General_Timeout.class.getSimpleName();

    private LinearLayout check3;
    private LinearLayout check5;
    private LinearLayout check10;
    private LinearLayout checkNone;
    private ImageView img3;
    private ImageView img5;
    private ImageView img10;
    private ImageView imgDisable;

    /** Values for timeout duration */
    private static final int TIMEOUT_3 = 3;
    private static final int TIMEOUT_5 = 5;
    private static final int TIMEOUT_10 = 10;
    /**
     * Zero stands for no timeout and selects the Disable row.
     */
    private static final int LIMIT_NONE = 0;

    /**
     * Null until the first known value is marked; afterwards it points at the one activated image.
     */
    private ImageView mChecked;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.settings_general_timeout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        check3 = view.findViewById(R.id.general_timeout_3);
        check5 = view.findViewById(R.id.general_timeout_5);
        check10 = view.findViewById(R.id.general_timeout_10);
        checkNone = view.findViewById(R.id.general_timeout_disable);
        img3 = view.findViewById(R.id.general_timeout_img3);
        img5 = view.findViewById(R.id.general_timeout_img5);
        img10 = view.findViewById(R.id.general_timeout_img10);
        imgDisable = view.findViewById(R.id.general_timeout_img_disable);

        check3.setOnClickListener(this);
        check5.setOnClickListener(this);
        check10.setOnClickListener(this);
        checkNone.setOnClickListener(this);

        // Populate
        setCurrentTimeout(VBoxApp.getSettingsManager().getUserSettings().getDisplayTimeout());
    }



    @Override
    public void onResume() {

        super.onResume();

        Logger.d(TAG, "onResume");
    }

    /** Set the checkbox for the current timeout setting */
    private void setCurrentTimeout(int choice) {

        // A value outside 0, 3, 5 and 10 leaves focus and marks untouched, but it is still written
        // back below.
        switch (choice) {
            case LIMIT_NONE:
                checkNone.requestFocus();
                // Skips the deactivate call when the disable image is already the marked one, so
                // picking it again keeps it lit.
                if (mChecked != null && mChecked != imgDisable)
                    mChecked.setActivated(false);
                imgDisable.setActivated(true);
                mChecked = imgDisable;
                break;

            case TIMEOUT_3:
                check3.requestFocus();
                if (mChecked != null && mChecked != img3)
                    mChecked.setActivated(false);
                img3.setActivated(true);
                mChecked = img3;
                break;
            case TIMEOUT_5:
                check5.requestFocus();
                if (mChecked != null && mChecked != img5)
                    mChecked.setActivated(false);
                img5.setActivated(true);
                mChecked = img5;
                break;
            case TIMEOUT_10:
                check10.requestFocus();
                if (mChecked != null && mChecked != img10)
                    mChecked.setActivated(false);
                img10.setActivated(true);
                mChecked = img10;
                break;
        }
        // Also runs on the initial populate, storing the value just read back unchanged.
        VBoxApp.getSettingsManager().getUserSettings().setDisplayTimeout(choice);
    }

    @Override
    public void onClick(View v) {

        // Clicks on any other view match no case and do nothing.
        switch (v.getId()) {
            case R.id.general_timeout_disable:

                // The choice takes effect 100 ms after the click, on the current thread's looper.
                new Handler().postDelayed(() -> onTimeoutChosen(LIMIT_NONE), 100);
                break;

            case R.id.general_timeout_3:

                new Handler().postDelayed(() -> onTimeoutChosen(TIMEOUT_3), 100);
                break;

            case R.id.general_timeout_5:

                new Handler().postDelayed(() -> onTimeoutChosen(TIMEOUT_5), 100);
                break;

            case R.id.general_timeout_10:

                new Handler().postDelayed(() -> onTimeoutChosen(TIMEOUT_10), 100);
                break;
        }
    }

    /**
     * Order matters: the value is stored and marked first, then the pop removes the entry named
     * "settings_detail" together with everything above it.
     */
    private void onTimeoutChosen(int timeout) {

        setCurrentTimeout(timeout);
        getFragmentManager().popBackStack("settings_detail", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
