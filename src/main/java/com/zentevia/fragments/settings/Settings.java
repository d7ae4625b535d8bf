/*
 * Shows a two-pane settings screen: a list of option rows and a detail pane that holds one
 * fragment per option. Selecting or clicking a row goes through showDetails, which records the
 * row, sets the title and swaps the detail fragment. onKeyPressed moves focus between the list and
 * the detail pane. It passes LEFT, RIGHT and BACK to the detail fragment first and handles them
 * itself only when that fragment declines. The navigation drawer is locked closed while this
 * screen is resumed and unlocked again on either path that closes it.
 */
package com.zentevia.fragments.settings;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zentevia.fragments.BaseFragment;
import com.zentevia.fragments.LiveTV;
import com.zentevia.fragments.settings.display.SettingsDisplayFragment;
import com.zentevia.fragments.settings.general.GeneralSettingsFragment;
import com.zentevia.fragments.settings.guide.SettingsProgramGuideFragment;
import com.zentevia.fragments.settings.remote.Settings_RemoteAccess;
import com.zentevia.utils.Logger;
import com.quanoto.R;
import com.ralverio.connect.VBoxConnect;

import java.util.ArrayList;

public class Settings extends BaseFragment implements View.OnFocusChangeListener {
    public static final String TAG = Settings.class.getName();

    /**
     * Bundle key used by both the arguments and the saved state, but with different meanings. The
     * arguments hold an enum ordinal; the saved state holds a row position in mOptions.
     */
    private static final String OPTION = "option";

    /**
     * Each constant carries the string resource for its row label. The constants are declared in
     * the same order that initOptions adds them.
     */
    public enum Options {

        OPTION_CLOSE(R.string.settings_option_close),
        OPTION_ABOUT(R.string.settings_option_about),
        OPTION_DISPLAY(R.string.settings_option_display),
        OPTION_PROGRAM_GUIDE(R.string.settings_option_program_guide),
        OPTION_DEVICE_SETTINGS(R.string.settings_option_device),
        OPTION_FAVORITE(R.string.settings_option_favorite),
        OPTION_PLAYER(R.string.settings_option_player),
        OPTION_TRANSCODING(R.string.settings_option_transcoders),
        OPTION_REMOTE_ACCESS(R.string.settings_option_remote_access),
        OPTION_APP_SETTINGS(R.string.settings_option_app);

        public final int title;

        Options(int number) {
            this.title = number;
        }

        public int getValue() {
            return title;
        }
    }

    /**
     * Adapter positions in this list are indexes into mOptions, so a row position and an mOptions
     * index are used interchangeably.
     */
    private ListView mOptionList;
    private TextView mSettingsTitle;
    /**
     * Built by initOptions and filtered by device capabilities. Close is always at index 0 and
     * About always at index 1, because only later entries are ever removed.
     */
    private ArrayList<Options> mOptions;
    private FragmentManager fragmentManager;
    /**
     * The fragment currently placed in R.id.frame_settings_details. showDetails replaces it each
     * time an option other than Close is shown.
     */
    private BaseFragment mDetailsFragment;

    /**
     * Index in mOptions of the last option passed to showDetails, and -1 before the first call. It
     * is unchecked before each new option is recorded, and the UP, LEFT and RIGHT keys read it.
     */
    private int mCurCheckPosition = -1;
    /**
     * Set only when the screen is opened with an explicit option. checkForceFocus consumes it once
     * to move focus into the detail pane.
     */
    private boolean mForceFocus;

    public Settings() {
    }

    /**
     * Stores the enum ordinal, which onViewCreated later passes to showStartOption as a row
     * position. For example, OPTION_DISPLAY has ordinal 2 and selects row 2 when no rows have been
     * removed.
     */
    public static Settings getInstance(Options options) {
        Settings fragment = new Settings();
        Bundle bundle = new Bundle();
        bundle.putInt(OPTION, options.ordinal());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this fragment instance across configuration changes, so its fields, including
        // mDetailsFragment, survive.
        setRetainInstance(true);
        return inflater.inflate(R.layout.settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fragmentManager = getFragmentManager();
        // initOptions must run before initViews, because the adapter built there is given
        // mOptions.
        initOptions();
        initViews(view);
        // Arguments take priority over saved state. Only the argument path sets mForceFocus, so
        // focus jumps into the detail pane only when a specific option was requested.
        if (getArguments() != null && getArguments().containsKey(OPTION)) {
            mForceFocus = true;
            showStartOption(getArguments().getInt(OPTION));
        } else if (savedInstanceState != null) {
            showSavedOption(savedInstanceState.getInt(OPTION));
        } else {
            // With no arguments and no saved state, About is shown. Its ordinal 1 is also its row,
            // because Close is always at row 0.
            showStartOption(Options.OPTION_ABOUT.ordinal());
        }
    }

    public void setTitle(int resId) {
        mSettingsTitle.setText(resId);
    }

    private void showSavedOption(int position) {
        mOptionList.setSelection(position);
        showDetails(mOptions.get(position));
        mOptionList.smoothScrollToPosition(position);
        mOptionList.setItemChecked(position, true);
    }

    /**
     * Differs from showSavedOption only in scrolling to the row above the target, so the preceding
     * row stays in view.
     */
    private void showStartOption(int position) {
        mOptionList.setSelection(position);
        showDetails(mOptions.get(position));
        mOptionList.smoothScrollToPosition(position - 1);
        mOptionList.setItemChecked(position, true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the row position of the shown option, not an enum ordinal. showSavedOption uses it
        // directly as an index.
        outState.putInt(OPTION, mCurCheckPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        listener.setCurrentFragment(this);
        ((DrawerLayout) getActivity().findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    private void initViews(View v) {
        mSettingsTitle = (TextView) v.findViewById(R.id.settings_screen_title);
        mOptionList = (ListView) v.findViewById(R.id.settings_options);
        mOptionList.setOnFocusChangeListener(this);
        mOptionList.setSelector(android.R.color.holo_blue_dark);
        mOptionList.setAdapter(new SettingsAdapter(this, getActivity(), R.layout.settings_list_row, mOptions));
        mOptionList.requestFocus();
        // Moving the selection with the D-pad shows that option's details at once. This also keeps
        // mCurCheckPosition in step with the selected row.
        mOptionList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentAdapterView, View v, int position, long id) {
                showDetails(mOptions.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentAdapterView) {
                // Not used...
            }
        });
        mOptionList.setOnItemClickListener((parentAdapterView, view, position, id) -> {
            // Clicking Close leaves settings for LiveTV. Every other row shows its details and
            // then hands focus to the detail pane.
            if (mOptions.indexOf(Options.OPTION_CLOSE) == position) {
                listener.removeFragment(this, LiveTV.TAG);
                ((DrawerLayout) getActivity().findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            } else {
                showDetails(mOptions.get(position));
                // Request focus on the detail view after a short delay
                new Handler().postDelayed(() -> mDetailsFragment.getView().requestFocus(), 50);
            }
        });
    }

    /**
     * The order of the adds is the on-screen row order. ArrayList.remove(Object) does nothing when
     * the element is already gone, so removing transcoding twice is harmless. Example: in UDP mode
     * with transcoding allowed, seven rows remain: Close, About, Display, Program guide, Favorite,
     * Player and App.
     */
    private void initOptions() {
        mOptions = new ArrayList<>();
        mOptions.add(Options.OPTION_CLOSE);
        mOptions.add(Options.OPTION_ABOUT);
        mOptions.add(Options.OPTION_DISPLAY);
        mOptions.add(Options.OPTION_PROGRAM_GUIDE);
        mOptions.add(Options.OPTION_DEVICE_SETTINGS);
        mOptions.add(Options.OPTION_FAVORITE);
        mOptions.add(Options.OPTION_PLAYER);
        mOptions.add(Options.OPTION_TRANSCODING);
        mOptions.add(Options.OPTION_REMOTE_ACCESS);
        mOptions.add(Options.OPTION_APP_SETTINGS);

        if (!VBoxConnect.getDeviceManager().isTranscodingAllowed()) {
            mOptions.remove(Options.OPTION_TRANSCODING);
        }

        if (VBoxConnect.getDeviceManager().getCurrentDevice().isUdpMode()) {
            mOptions.remove(Options.OPTION_DEVICE_SETTINGS);
            mOptions.remove(Options.OPTION_REMOTE_ACCESS);
            mOptions.remove(Options.OPTION_TRANSCODING);
        }
    }

    private void showDetails(Options index) {
        Logger.i(TAG, "Index chosen: " + index);

        // Unchecks the previously shown row before recording the new one, so only the current
        // option stays checked.
        mOptionList.setItemChecked(mCurCheckPosition, false);
        mCurCheckPosition = mOptions.indexOf(index);

        // Close records its row position but keeps the current detail fragment and title. Every
        // other constant has a case below that sets both title and fragment.
        if (index == Options.OPTION_CLOSE)
            return;

        int title = 0;

        if (mDetailsFragment != null)
            fragmentManager.beginTransaction().remove(mDetailsFragment).commit();

        switch (index) {
            case OPTION_ABOUT:
                title = R.string.settings_about_title;
                mDetailsFragment = new Settings_About();
                break;

            case OPTION_DISPLAY:
                title = R.string.settings_option_display;
                mDetailsFragment = new SettingsDisplayFragment();
                break;

            case OPTION_PROGRAM_GUIDE:
                title = R.string.settings_option_program_guide;
                mDetailsFragment = new SettingsProgramGuideFragment();
                break;

            case OPTION_PLAYER:
                title = R.string.settings_player_title;
                mDetailsFragment = new Settings_Player();
                break;

            case OPTION_DEVICE_SETTINGS:
                title = R.string.settings_option_gateway;
                mDetailsFragment = new Settings_TVSettings();
                break;

            case OPTION_FAVORITE:
                title = R.string.settings_favorite_title;
                mDetailsFragment = new Settings_Favorite();
                break;

            case OPTION_REMOTE_ACCESS:
                title = R.string.settings_option_remote_access;
                mDetailsFragment = new Settings_RemoteAccess();
                break;

            case OPTION_TRANSCODING:
                title = R.string.settings_option_transcoders;
                mDetailsFragment = new Settings_Transcoder();
                break;

            case OPTION_APP_SETTINGS:
                title = R.string.settings_option_app;
                mDetailsFragment = new GeneralSettingsFragment();
                break;
        }

        // The title and detail fragment are set before the focus check, because checkForceFocus
        // reads mDetailsFragment.
        setTitle(title);
        addDetailFragment();
        checkForceFocus();
    }

    /**
     * Runs at most once per forced start. The 500 ms delay gives the scheduled replace time to
     * create the detail view before it is focused.
     */
    private void checkForceFocus() {
        if (mForceFocus) {
            mForceFocus = false;
            new Handler().postDelayed(() -> mDetailsFragment.getView().requestFocus(), 500);
        }
    }

    /**
     * The fragment is tagged with its class's simple name, so each option type has a distinct tag.
     */
    private void addDetailFragment() {
        fragmentManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .replace(R.id.frame_settings_details, mDetailsFragment, mDetailsFragment.getClass().getSimpleName())
                .commit();
    }

    /**
     * Returns true when the key was consumed here, and false to let the caller handle it.
     */
    @Override
    public boolean onKeyPressed(int btnId, KeyEvent event) {
        Logger.d(TAG, "onKeyPressed_: " + btnId);
        switch (btnId) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (mOptionList.hasFocus()) {
                    // When the list has focus and its last row is on screen, DOWN sends the
                    // selection back to row 0.
                    if (mOptionList.getLastVisiblePosition() == mOptionList.getAdapter().getCount() - 1) {
                        mOptionList.setSelection(0);
                    }
                } else
                    return false;
                break;

            case KeyEvent.KEYCODE_DPAD_UP:
                if (mOptionList.hasFocus()) {
                    // When the list has focus and row 0 is the current option, UP wraps the
                    // selection to the last row.
                    if (mCurCheckPosition == 0) {
                        mOptionList.setSelection(mOptionList.getAdapter().getCount() - 1);
                    }
                } else
                    return false;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // should try the fragment first.
                if (mDetailsFragment.onKeyPressed(btnId, event)) {
                    break;
                }
                if (mOptionList.hasFocus() || !mDetailsFragment.onKeyPressed(btnId, event)) {
                    mOptionList.requestFocus();
                    mOptionList.setItemChecked(mCurCheckPosition, true);
                    View rowView = getRowViewFromList(mCurCheckPosition);
                    if (rowView != null) {
                        rowView.setBackgroundResource(R.drawable.t_stting_list_selector);
                    }
                }
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // RIGHT moves focus from the list into the detail view. The current row stays
                // checked and gets a distinct background that marks it as the open option while
                // focus is elsewhere.
                if (mOptionList.hasFocus()) {
                    mDetailsFragment.getView().requestFocus();
                    mOptionList.setItemChecked(mCurCheckPosition, true);
                    View rowView = getRowViewFromList(mCurCheckPosition);
                    if (rowView != null) {
                        rowView.setBackgroundResource(R.drawable.blue_trance_parent);
                    }
                } else {
                    // When the detail pane already has focus, RIGHT is forwarded to the detail
                    // fragment.
                    if (!mOptionList.hasFocus()) {
                        mDetailsFragment.onKeyPressed(btnId, event);
                    }
                }
                break;

            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (mOptionList.hasFocus()) {
                    // CENTER clicks the selected row view and re-checks the current row.
                    mOptionList.getSelectedView().performClick();
                    mOptionList.setItemChecked(mCurCheckPosition, true);
                }
                break;

            case KeyEvent.KEYCODE_BACK:
                // should try the fragment first.
                if (mDetailsFragment.onKeyPressed(btnId, event)) {
                    break;
                }

                if (!mOptionList.hasFocus()) {
                    // BACK in the detail pane while Device settings is open returns focus to the
                    // list. It then returns false, so the key also reaches the caller.
                    if (mCurCheckPosition == mOptions.indexOf(Options.OPTION_DEVICE_SETTINGS)) {
                        mOptionList.requestFocus();
                        mOptionList.setItemChecked(mOptionList.getCheckedItemPosition(), false);
                        return false;
                    }

                    if (!mDetailsFragment.onKeyPressed(btnId, event)) {
                        mOptionList.requestFocus();
                        mOptionList.setItemChecked(mOptionList.getCheckedItemPosition(), false);
                    }
                } else {
                    ((DrawerLayout) getActivity().findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    listener.removeFragment(this, LiveTV.TAG);
                }
                break;

            default:
                Logger.d(TAG, "Key not used: " + btnId);
                return false;
        }
        return true;
    }

    private View getRowViewFromList(int position) {
        // Converts an adapter position to a child index among the views currently laid out.
        // Example: with first visible position 3 and no headers, position 5 maps to child 2. Rows
        // that are off screen return null.
        int childPosition = position - (mOptionList.getFirstVisiblePosition() - mOptionList.getHeaderViewsCount());
        if (childPosition < 0 || childPosition >= mOptionList.getChildCount()) {
            return null;
        }
        return mOptionList.getChildAt(childPosition);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // When the list regains focus, every visible row gets the list selector background back,
        // which undoes the highlight applied by RIGHT.
        if (hasFocus) {
            for (int i = 0; i < mOptionList.getAdapter().getCount(); i++) {
                View rowView = getRowViewFromList(i);
                if (rowView != null) {
                    rowView.setBackgroundResource(R.drawable.t_stting_list_selector);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDetailsFragment = null;
    }
}
