/*
 * Lets the user choose a parental age limit of none, 4, 8 or 14 from four clickable rows, each
 * paired with an image used as its check mark. When the view is created, the stored limit is read
 * from the user settings and passed to setCurrentLimit. A row click also ends in setCurrentLimit,
 * after a 100 ms delay. setCurrentLimit focuses the matching row, unpresses the previously marked
 * image, presses the new one and writes the limit back to the user settings.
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

public class Settings_Parental_Age extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "Settings_Parental_Age";

    /**
     * These are the raw values read from and written to the user settings' age limit, so changing
     * one changes what an already stored setting means.
     */
    private static final int LIMIT_NONE = 0;
    private static final int LIMIT_14 = 14;
    private static final int LIMIT_8 = 8;
    private static final int LIMIT_4 = 4;

    private LinearLayout check14;
    private LinearLayout check8;
    private LinearLayout check4;
    private LinearLayout checkNone;
    private ImageView img14, imgNone, img8, img4;

    /**
     * The image currently shown as selected, or null before the first setCurrentLimit call;
     * keeping it lets the next selection unpress just that one image.
     */
    private ImageView mChecked;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_parental_age, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        check4 = (LinearLayout) view.findViewById(R.id.parent_control_limit_4);
        check8 = (LinearLayout) view.findViewById(R.id.parent_control_limit_8);
        check14 = (LinearLayout) view.findViewById(R.id.parent_control_limit_14);
        checkNone = (LinearLayout) view.findViewById(R.id.parent_control_limit_none);

        img4 = (ImageView) view.findViewById(R.id.parent_control_img4);
        img8 = (ImageView) view.findViewById(R.id.parent_control_img8);
        img14 = (ImageView) view.findViewById(R.id.parent_control_img14);
        imgNone = (ImageView) view.findViewById(R.id.parent_control_img_none);

        check4.setOnClickListener(this);
        check8.setOnClickListener(this);
        check14.setOnClickListener(this);
        checkNone.setOnClickListener(this);

        // The stored limit is applied on every view creation, so reopening the screen restores
        // focus and the mark, and the same value is written back to the settings.
        int currentLimit = VBoxApp.getSettingsManager().getUserSettings().getAgeLimit();
        setCurrentLimit(currentLimit);
    }

    public void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume");
    }

    /**
     * A value other than 0, 4, 8 or 14 matches no case, so nothing on screen changes, yet it is
     * still written back as is. The inequality check stops a repeated choice of the same row from
     * unpressing its own image. Example: mChecked is img8 and limit is 14, so img8 is unpressed,
     * img14 pressed and 14 saved.
     */
    private void setCurrentLimit(int limit) {
        switch (limit) {
            case LIMIT_NONE:
                checkNone.requestFocus();
                if (mChecked != null && mChecked != imgNone)
                    mChecked.setPressed(false);

                imgNone.setPressed(true);
                mChecked = imgNone;
                break;
            case LIMIT_4:
                check4.requestFocus();
                if (mChecked != null && mChecked != img4)
                    mChecked.setPressed(false);

                img4.setPressed(true);
                mChecked = img4;
                break;
            case LIMIT_8:
                check8.requestFocus();
                if (mChecked != null && mChecked != img8)
                    mChecked.setPressed(false);

                img8.setPressed(true);
                mChecked = img8;
                break;
            case LIMIT_14:
                check14.requestFocus();
                if (mChecked != null && mChecked != img14)
                    mChecked.setPressed(false);

                img14.setPressed(true);
                mChecked = img14;
                break;

        }
        VBoxApp.getSettingsManager().getUserSettings().setAgeLimit(limit);
    }

    //Handle key presses. Return "true", if the key press should get used. Else return "false"
    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
        Logger.d(TAG, "KeyPressed: " + keyCode);

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Pops back to the entry named "settings"; flag 0 keeps that entry itself on the
                // stack.
                getFragmentManager().popBackStack("settings", 0);
                break;
            default:
                // Returning false lets the caller handle every key but Back.
                Logger.d(TAG, "Key not used: " + keyCode);
                return false;
        }
        return true;
    }

    public void onClick(View view) {
        // Each click is deferred by 100 ms through a Handler bound to the calling thread's looper,
        // and the Runnable then applies that row's constant.
        switch (view.getId()) {
            case R.id.parent_control_limit_4:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setCurrentLimit(LIMIT_4);
                    }
                }, 100);
                break;
            case R.id.parent_control_limit_8:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setCurrentLimit(LIMIT_8);
                    }
                }, 100);
                break;
            case R.id.parent_control_limit_14:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setCurrentLimit(LIMIT_14);
                    }
                }, 100);
                break;
            case R.id.parent_control_limit_none:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setCurrentLimit(LIMIT_NONE);
                    }
                }, 100);
                break;


        }
    }
}
