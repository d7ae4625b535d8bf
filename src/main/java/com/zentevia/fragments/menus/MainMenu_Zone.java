/*
 * A submenu fragment offers buttons for recordings, reminders, a third zone entry, and back, and
 * it closes itself after a period with no input. An idle timer is built in onViewCreated from the
 * timeout setting. It restarts when the fragment resumes, on any key other than back, and whenever
 * a button gains focus. Any click stops it. Both the back paths and the timer expiry go through
 * closeMenu, which removes this fragment and asks the host listener to show the main menu again.
 */
package com.zentevia.fragments.menus;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zentevia.VBoxApp;
import com.zentevia.fragments.BaseFragment;
import com.zentevia.fragments.menus.main.MainMenuFragment;
import com.zentevia.fragments.schedule.Schedule;
import com.zentevia.interfaces.TimeoutHandler;
import com.quanoto.R;

/**
 * Shows the my zone recordings, reminders and vod.
 */
public class MainMenu_Zone extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener {
    public static final String TAG = MainMenu_Zone.class.getName();

    /**
     * Built in onViewCreated, so onResume, the key handler and the click handler can only rely on
     * it once the view exists.
     */
    private TimeoutHandler timeoutHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_menu_zone, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int timeout = VBoxApp.getSettingsManager().getTimeoutInMillis();

        // Bound to the fragment lifecycle; when the countdown expires without a reset, the menu
        // closes the same way the back button does.
        timeoutHandler = TimeoutHandler.create(getLifecycle(), timeout, () -> closeMenu());
        initViews(view);
    }

    private void initViews(View view) {
        Button recordings = view.findViewById(R.id.menu_main_zone_btn_recordings);
        Button reminders = view.findViewById(R.id.menu_main_zone_btn_reminders);
        Button vod = view.findViewById(R.id.menu_main_zone_btn_vod);
        Button close = view.findViewById(R.id.menu_btn_back);

        recordings.setOnClickListener(this);
        reminders.setOnClickListener(this);
        vod.setOnClickListener(this);
        close.setOnClickListener(this);

        recordings.setOnFocusChangeListener(this);
        reminders.setOnFocusChangeListener(this);
        vod.setOnFocusChangeListener(this);
        close.setOnFocusChangeListener(this);

        // The recordings button gets the first focus so the D-pad starts at the top entry.
        recordings.requestFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        listener.setCurrentFragment(this);
        // Restarts the countdown each time the fragment comes back to the front.
        timeoutHandler.resetTimeout();
    }

    @Override
    public boolean onBackPressed() {
        closeMenu();
        return true;
    }

    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        } else {
            timeoutHandler.resetTimeout();
        }
        // Returns false in both branches, so the caller is told the key was not consumed, even
        // after back was handled.
        return false;
    }

    @Override
    public void onClick(View view) {
        // The timer stops before any action, so it cannot call closeMenu while another screen is
        // being opened.
        timeoutHandler.stopTimeout();
        switch (view.getId()) {
            case R.id.menu_main_zone_btn_recordings:
                listener.showRecordings();
                listener.removeFragment(this, Schedule.TAG);
                break;

            case R.id.menu_main_zone_btn_reminders:
                listener.showReminders();
                listener.removeFragment(this, Schedule.TAG);
                break;

            case R.id.menu_main_zone_btn_vod:
                break;

            case R.id.menu_btn_back:
                closeMenu();
                break;
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            timeoutHandler.resetTimeout();
        }
    }

    private void closeMenu() {
        timeoutHandler.stopTimeout();
        // A timeout can fire after the fragment has been detached; without an activity, nothing is
        // removed or shown.
        if (getActivity() != null) {
            listener.removeFragment(this, MainMenuFragment.TAG);
            listener.showMainMenu();
        }
    }
}
