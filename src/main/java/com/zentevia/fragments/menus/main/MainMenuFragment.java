/*
 * The main menu screen is created with an enable-timeout flag, which is handed to a
 * MainMenuPresenter built in onCreate. Each button click goes to the matching presenter method.
 * The presenter answers through the View methods, most of which delegate to the host listener. The
 * idle timer is a Handler posting one Runnable that calls presenter.onTimeoutReached. startTimeout
 * removes any pending post first, so at most one countdown is queued. The fragment also locks and
 * unlocks the activity's drawer, updates the mute button, and marks the settings button when a
 * device update is available.
 */
package com.zentevia.fragments.menus.main;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.zentevia.VBoxApp;
import com.zentevia.fragments.BaseFragment;
import com.zentevia.fragments.LiveTV;
import com.zentevia.media.VboxMediaManager;
import com.zentevia.utils.Logger;
import com.quanoto.R;
import com.ralverio.connect.VBoxConnect;

/**
 * Shows the main menu with the following views:
 * MY ZONE, EXIT, CLOSE, LAST CHANNEL, CHANNEL LIST etc
 */
public class MainMenuFragment extends BaseFragment implements MainMenuContract.View, View.OnClickListener {

    public static final String TAG = MainMenuFragment.class.getName();
    /**
     * Argument key for the flag that decides whether the menu closes itself after inactivity.
     */
    private static final String EXTRA_ENABLE_TIMEOUT = "extra_enable_timeout";
    private Button mMute;
    private Button mSettings;
    private TextView mMuteText;
    /**
     * A no-argument Handler uses the looper of the thread that constructs the fragment, so the
     * timeout runnable runs on that thread.
     */
    private Handler mTimeoutHander = new Handler();
    /**
     * Reads presenter when it runs, not when it is posted. onDestroy removes pending posts, so the
     * runnable does not run after the presenter is nulled.
     */
    private Runnable mTimeoutRunnable = () -> {
        this.presenter.onTimeoutReached();
    };
    private MainMenuContract.Presenter presenter;

    /**
     * Passing false keeps the menu open until the user closes it or picks an entry.
     */
    public static MainMenuFragment newInstance(boolean enableTimeout) {
        MainMenuFragment fragment = new MainMenuFragment();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_ENABLE_TIMEOUT, enableTimeout);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new MainMenuPresenter(this, VBoxApp.getSettingsManager(), VboxMediaManager.getInstance(), VBoxConnect.getDeviceManager());

        Bundle args = getArguments();
        // When the key is absent the timeout defaults to enabled.
        boolean enableTimeout = args.getBoolean(EXTRA_ENABLE_TIMEOUT, true);
        // onCreate runs before onResume, so the flag is set before presenter.start decides whether
        // to start the timer.
        presenter.timeoutEnabled(enableTimeout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_menu, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        Button close = view.findViewById(R.id.menu_main_btn_close);
        Button lastChannel = view.findViewById(R.id.menu_main_btn_last_chan);
        Button channelList = view.findViewById(R.id.menu_main_btn_channel_list);
        Button goTo = view.findViewById(R.id.menu_main_btn_goto);
        Button guide = view.findViewById(R.id.menu_main_btn_guide);
        Button myZone = view.findViewById(R.id.menu_main_btn_my_zone);
        mMute = view.findViewById(R.id.menu_main_btn_mute);
        mSettings = view.findViewById(R.id.menu_main_btn_settings);
        Button exit = view.findViewById(R.id.menu_main_btn_apps);
        mMuteText = view.findViewById(R.id.menu_main_text_mute);

        close.setOnClickListener(this);
        lastChannel.setOnClickListener(this);
        channelList.setOnClickListener(this);
        goTo.setOnClickListener(this);
        guide.setOnClickListener(this);
        myZone.setOnClickListener(this);
        mMute.setOnClickListener(this);
        mSettings.setOnClickListener(this);
        exit.setOnClickListener(this);
        // Last channel gets the first focus.
        lastChannel.requestFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.i(TAG, "onResume");
        listener.setCurrentFragment(this);
        // Runs on every resume. It refreshes the update badge, re-locks the drawer, re-reads the
        // timeout, and re-syncs the mute state.
        presenter.start();
    }

    @Override
    public boolean onBackPressed() {
        presenter.userSelectedClose();
        return true;
    }

    @Override
    public void hideMyZone() {
        if (getView() != null) {
            getView().findViewById(R.id.layout_menu_my_zone).setVisibility(View.GONE);
            // With the zone entry gone, the D-pad neighbours are rewired so right from guide lands
            // on mute and left from mute lands on guide.
            getView().findViewById(R.id.menu_main_btn_guide).setNextFocusRightId(mMute.getId());
            mMute.setNextFocusLeftId(R.id.menu_main_btn_guide);
        }
    }

    @Override
    public void startTimeout(int timeout) {
        // Removes any pending countdown before posting, so each call restarts the countdown. With
        // a 10000 ms timeout, a key pressed 4 s in pushes the close to 14 s after opening.
        mTimeoutHander.removeCallbacks(mTimeoutRunnable);
        mTimeoutHander.postDelayed(mTimeoutRunnable, timeout);
    }

    @Override
    public void stopTimeout() {
        mTimeoutHander.removeCallbacks(mTimeoutRunnable);
    }

    @Override
    public void closeMenu() {
        stopTimeout();
        // A late timeout can arrive after detach; without an activity, the removal is skipped.
        if (getActivity() != null) {
            listener.removeFragment(this, LiveTV.TAG);
        }
    }

    @Override
    public void showChannelList() {
        listener.openChannelList();
    }

    @Override
    public void showLastChannel() {
        listener.showLastChannel();
    }

    @Override
    public void showGoTo() {
        listener.showGoTo();
    }

    @Override
    public void showGuide() {
        listener.showGuide();
    }

    @Override
    public void showMyZone() {
        listener.showMyZone();
    }

    @Override
    public void showExitMenu() {
        listener.showExitMenu();
    }

    @Override
    public void changeMute(boolean muted) {
        if (muted) {
            // While muted, the button shows the unmute label and icon, which is the action a click
            // will perform.
            mMuteText.setText(getString(R.string.main_menu_text_unmute));
            mMute.setBackground(getResources().getDrawable(R.drawable.btn_unmute));
        } else {
            mMuteText.setText(getString(R.string.main_menu_text_mute));
            mMute.setBackground(getResources().getDrawable(R.drawable.btn_mute));
        }
    }

    @Override
    public void showSettings() {
        listener.showSettings();
    }

    @Override
    public void exitApplication() {
        // Exit asks the host to show its exit dialog rather than ending the app here.
        listener.showExitDialog();
    }

    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
        Logger.d(TAG, "Key: " + keyCode);
        // Back goes straight to closeMenu and reports the key as consumed, while onBackPressed
        // routes through the presenter's userSelectedClose.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeMenu();
            return true;
        } else {
            // Any other key restarts the idle countdown when the timeout is enabled.
            presenter.onUserInteraction();
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu_main_btn_close:
                presenter.userSelectedClose();
                break;

            case R.id.menu_main_btn_last_chan:
                presenter.userSelectedLastChannel();
                break;

            case R.id.menu_main_btn_channel_list:
                presenter.userSelectedChannelList();
                break;

            case R.id.menu_main_btn_goto:
                presenter.userSelectedGoTo();
                break;

            case R.id.menu_main_btn_guide:
                presenter.userSelectedGuide();
                break;

            case R.id.menu_main_btn_my_zone:
                presenter.userSelectedMyZone();
                break;

            case R.id.menu_main_btn_mute:
                presenter.userSelectedMute();
                break;

            case R.id.menu_main_btn_settings:
                presenter.userSelectedSettings();
                break;

            case R.id.menu_main_btn_apps:
                presenter.userSelectedExit();
                break;
        }
    }

    @Override
    public void lockDrawer() {
        // Assumes the fragment is attached to an activity whose layout holds a drawer_layout.
        DrawerLayout drawerLayout = getActivity().findViewById(R.id.drawer_layout);
        // The drawer stays locked shut while the menu is on screen, so navigation cannot open it
        // underneath.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void unlockDrawer() {
        DrawerLayout drawerLayout = getActivity().findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void showDeviceUpdateNotification() {
        // Swaps the settings button background for a variant that carries an update notification.
        mSettings.setBackgroundResource(R.drawable.btn_settings_with_notification);
    }

    @Override
    public void onDestroy() {
        Logger.i(TAG, "onDestroy");
        super.onDestroy();
        // The presenter is released first and its reference dropped; stopTimeout then removes any
        // queued runnable so nothing calls into the null presenter.
        presenter.destroy();
        presenter = null;
        mMute = null;
        mMuteText = null;
        stopTimeout();
    }

    @Override
    public void setPresenter(MainMenuContract.Presenter presenter) {
        this.presenter = presenter;
    }
}
