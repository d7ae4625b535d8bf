/*
 * Runs the schedule screen: a left-hand menu of entries and a detail pane that holds one child
 * fragment at a time. showDetails swaps the child fragment, the title and the selected entry. It
 * is driven by focus changes, clicks, the initial option argument and, when online, the
 * record-load callback. D-pad and back keys go to the child first, and the screen falls back to
 * moving focus or closing. In offline mode the online entries are hidden, no loading or memory
 * query runs, and closing asks to exit the app.
 */
package com.zentevia.fragments.schedule;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.IntDef;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zentevia.VBoxApp;
import com.zentevia.fragments.BaseFragment;
import com.zentevia.fragments.VBoxDialog;
import com.zentevia.fragments.menus.MainMenu_Zone;
import com.zentevia.fragments.schedule.records.Recorded;
import com.zentevia.fragments.schedule.records.RecordedOffline;
import com.zentevia.fragments.schedule.series.Series;
import com.zentevia.interfaces.RecordsLoadListener;
import com.zentevia.managers.OfflineManager;
import com.zentevia.managers.Records;
import com.zentevia.managers.ScheduleManager;
import com.zentevia.managers.SettingsManager;
import com.zentevia.utils.Logger;
import com.zentevia.utils.UtilsFormat;
import com.quanoto.R;
import com.quanoto.databinding.ScheduleBinding;
import com.ralverio.connect.VBoxConnect;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Schedule extends BaseFragment
        implements View.OnFocusChangeListener, View.OnClickListener {

    /**
     * OPTION_ClOSE matches no case in showDetails, so passing it leaves the current pane
     * unchanged.
     */
    private static final int OPTION_ClOSE = 0;
    public static final int OPTION_RECORDED = 1;
    public static final int OPTION_SCHEDULED = 2;
    public static final int OPTION_REMINDERS = 3;
    public static final int OPTION_SERIES = 4;
    public static final int OPTION_OFFLINE_RECORDS = 5;

    public static final String TAG = Schedule.class.getName();

    private static final String EXTRA_OPTION = "option";
    private static final String EXTRA_FOCUS = "focus";
    private static final String EXTRA_OFFLINE = "offline";

    private FragmentManager fragmentManager;
    /**
     * currentSelection and currentFragment are replaced together in showDetails and stay null
     * until its first call.
     */
    private LinearLayout currentSelection;
    private BaseFragment currentFragment;
    private RecordsLoadListener recordsLoadListener;
    private ProgressDialog loadingDialog;
    private boolean isOffline;
    private ScheduleBinding binding;

    public Schedule() {
        // empty constructor
    }

    /**
     * This source-only annotation limits option parameters to the six OPTION constants; it has no
     * effect at runtime.
     */
    @IntDef({OPTION_ClOSE, OPTION_RECORDED, OPTION_SCHEDULED, OPTION_REMINDERS, OPTION_SERIES, OPTION_OFFLINE_RECORDS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Option {

    }

    /**
     * This convenience form stores a focus of 0.
     */
    public static Schedule newInstance(@Option int option, boolean offline) {
        return newInstance(option, 0, offline);
    }

    /**
     * EXTRA_FOCUS is always stored, so for instances built here the containsKey checks in
     * showDetails always pass and Recorded and Series receive the focus value.
     */
    public static Schedule newInstance(@Option int option, int focus, boolean offline) {
        Schedule schedule = new Schedule();
        Bundle args = new Bundle();
        args.putInt(EXTRA_OPTION, option);
        args.putInt(EXTRA_FOCUS, focus);
        args.putBoolean(EXTRA_OFFLINE, offline);
        schedule.setArguments(args);

        return schedule;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ScheduleBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Child panes are added through the same manager that holds this fragment, not through a
        // child manager.
        fragmentManager = getFragmentManager();
        isOffline = getArguments().getBoolean(EXTRA_OFFLINE);
        int option = getArguments().getInt(EXTRA_OPTION);
        initViews();
        // The initial option is shown right away; when online, it is shown again once records
        // finish loading.
        showDetails(option);

        // Only when online does the loading dialog stay up until a record-load callback dismisses
        // it, and only then is device storage queried for the memory panel.
        if (!isOffline) {
            showLoadingDialog();
            registerListener();
            updateMemoryStatus();
        }
    }

    private void registerListener() {
        // This is created with this fragment's lifecycle, and each callback checks getActivity
        // because it may arrive after the fragment has detached.
        recordsLoadListener = RecordsLoadListener.create(getLifecycle(), new Records() {
            @Override
            public void onRecordsLoaded() {
                if (getActivity() != null) {
                    dismissLoadingDialog();
                    int option = getArguments().getInt(EXTRA_OPTION);
                    // The initial option is shown again, not the current entry, so the pane is
                    // rebuilt with a new child fragment after loading.
                    showDetails(option);
                }
            }

            @Override
            public void onRecordsError(String mMsg) {
                if (getActivity() != null) {
                    dismissLoadingDialog();
                    Toast.makeText(getActivity(), "Error: " + mMsg, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onExternalMediaError() {
                if (getActivity() != null) {
                    dismissLoadingDialog();
                    Toast.makeText(getActivity(), "No external storage found. ", Toast.LENGTH_LONG).show();
                }
            }
        });

        ScheduleManager.getInstance().setLoadListener(recordsLoadListener);
    }

    private void initViews() {


        // In offline mode the four online entries are hidden, leaving offline records, if shown,
        // and close.
        binding.scheduleLayoutRecorded.setVisibility(isOffline ? View.GONE : View.VISIBLE);
        binding.scheduleLayoutScheduled.setVisibility(isOffline ? View.GONE : View.VISIBLE);
        binding.scheduleLayoutReminders.setVisibility(isOffline ? View.GONE : View.VISIBLE);
        binding.scheduleLayoutSeriesRecording.setVisibility(isOffline ? View.GONE : View.VISIBLE);


        binding.scheduleLayoutRecorded.setOnFocusChangeListener(this);
        binding.scheduleLayoutScheduled.setOnFocusChangeListener(this);
        binding.scheduleLayoutReminders.setOnFocusChangeListener(this);
        binding.scheduleLayoutSeriesRecording.setOnFocusChangeListener(this);
        // Close gets a focus listener, but onFocusChange has no case for it, so focusing Close
        // leaves the pane as it is.
        binding.scheduleLayoutClose.setOnFocusChangeListener(this);


        binding.scheduleLayoutRecorded.setOnClickListener(this);
        binding.scheduleLayoutScheduled.setOnClickListener(this);
        binding.scheduleLayoutReminders.setOnClickListener(this);
        binding.scheduleLayoutSeriesRecording.setOnClickListener(this);
        binding.scheduleLayoutClose.setOnClickListener(this);
        // Offline records has a click listener but no focus listener, so it is chosen by click and
        // never by focus.
        binding.scheduleLayoutOfflineRecords.setOnClickListener(this);

        SettingsManager settingsManager = VBoxApp.getSettingsManager();
        OfflineManager offlineManager = OfflineManager.getInstance(getActivity());

        // The offline records entry is made visible only on touch devices that already hold
        // offline records; otherwise it keeps its layout visibility.
        if (settingsManager.isTouchDevice() && offlineManager.hasOfflineRecords()) {
            binding.scheduleLayoutOfflineRecords.setVisibility(View.VISIBLE);
        }
    }

    private void updateMemoryStatus() {
        VBoxConnect.getDeviceManager().queryExternalMediaStatus((error, body) -> {
            // onDestroy sets binding to null, so a reply that arrives after that is ignored.
            if (binding != null) {
                if (error == null) {
                    String totalStr = UtilsFormat.formatExternalStorageSize(Long.valueOf(body.getTotalMem()));
                    String freeStr = UtilsFormat.formatExternalStorageSize(Long.valueOf(body.getFreeMem()));

                    binding.scheduleTotalSpaceText.setText(getString(R.string.total_space_1s, totalStr));
                    binding.scheduleFreeSpaceText.setText(getString(R.string.free_space_1s_2s, freeStr, body.getFreeMemPercentage()));
                } else {
                    // Any query error hides the whole memory panel instead of leaving its texts
                    // unset.
                    binding.scheduleLayoutMemoryStatus.setVisibility(View.GONE);
                }
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        listener.setCurrentFragment(this);
    }

    @Override
    public boolean onBackPressed() {
        //call on click listener for Close
        binding.scheduleLayoutClose.performClick();
        // The press is always consumed, because closing goes through the Close click path, which
        // handles both offline and online modes.
        return true;
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, "onDestroy");
        // The loading dialog is dismissed before teardown so it does not outlive the fragment;
        // binding is cleared afterwards so late async callbacks see null.
        dismissLoadingDialog();
        super.onDestroy();

        binding = null;
    }

    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
        Logger.d(TAG, "KeyPressed: " + keyCode);
        // True means consumed. UP and DOWN are consumed only while focus is inside the child pane,
        // where they are passed on whether or not the child uses them; outside the pane they are
        // returned unconsumed.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (isCurrentFragmentFocused()) {
                    eventUsedByCurrentFragment(keyCode, event);
                } else {
                    return false;
                }
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:

                //If current fragment hasn't consumed event we want to move focus to selection
                if (!eventUsedByCurrentFragment(keyCode, event)) {
                    currentSelection.requestFocus();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:

                // Right moves focus into the child pane's root whenever it exists, without asking
                // the child first.
                if (currentFragment != null && currentFragment.getView() != null) {
                    currentFragment.getView().requestFocus();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (isCurrentFragmentFocused()) {
                    eventUsedByCurrentFragment(keyCode, event);
                } else {
                    return false;
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                // Back goes to the child first and closes this screen only if the child did not
                // consume it.
                if (!eventUsedByCurrentFragment(keyCode, event)) {
                    closeSchedule();
                }

                break;
            default:
                Logger.d(TAG, "Key not used: " + keyCode);
                return false;
        }

        return true;
    }

    private boolean eventUsedByCurrentFragment(int keyCode, KeyEvent event) {
        // This returns false when no child is shown, so callers fall back to their own handling.
        return currentFragment != null && currentFragment.onKeyPressed(keyCode, event);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only gaining focus switches panes, and each switch builds a new child fragment, even for
        // the entry already shown.
        if (hasFocus) {
            switch (view.getId()) {
                case R.id.schedule_layout_recorded:
                    showDetails(OPTION_RECORDED);
                    break;
                case R.id.schedule_layout_reminders:
                    showDetails(OPTION_REMINDERS);
                    break;
                case R.id.schedule_layout_series_recording:
                    showDetails(OPTION_SERIES);
                    break;
                case R.id.schedule_layout_scheduled:
                    showDetails(OPTION_SCHEDULED);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.schedule_layout_recorded:
                showDetails(OPTION_RECORDED);
                // Each pane entry is marked pressed after its pane is shown, while Close only
                // closes.
                view.setPressed(true);
                break;
            case R.id.schedule_layout_offline_records:
                showDetails(OPTION_OFFLINE_RECORDS);
                view.setPressed(true);
                break;
            case R.id.schedule_layout_reminders:
                showDetails(OPTION_REMINDERS);
                view.setPressed(true);
                break;
            case R.id.schedule_layout_series_recording:
                showDetails(OPTION_SERIES);
                view.setPressed(true);
                break;
            case R.id.schedule_layout_scheduled:
                showDetails(OPTION_SCHEDULED);
                view.setPressed(true);
                break;
            case R.id.schedule_layout_close:
                closeSchedule();
                break;
        }
    }


    private void showLoadingDialog() {
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage("loading data....");
        loadingDialog.show();
    }

    private void closeSchedule() {
        // Offline, closing means exiting the app after confirmation. Online, the zone screen is
        // shown and this fragment is removed, with MainMenu_Zone.TAG passed to removeFragment.
        if (isOffline) {
            showExitDialog();
        } else {
            listener.showMyZone();
            listener.removeFragment(this, MainMenu_Zone.TAG);
        }
    }


    private void showExitDialog() {
        new VBoxDialog.Builder(this)
                .useChooseLayout()
                .withBody(R.string.dialog_msg_exit_app)
                .withDialogCallback((isYesChoice, pin, id) -> {
                    if (isYesChoice) {
                        VBoxApp.broadcastMessage("vbox.exit");
                    }
                })
                .create();
    }

    /**
     * Each matched option creates a new child fragment, so lastFragment and currentFragment always
     * differ and the pane is replaced. An unmatched option leaves the fragment, the selection and
     * the title unchanged. For example, focusing Reminders while Recorded is shown deselects the
     * Recorded entry, sets the reminders title, removes the Recorded fragment, adds a new
     * Reminders fragment and selects the Reminders entry.
     */
    private void showDetails(@Option int option) {
        BaseFragment lastFragment = currentFragment;
        View lastSelection = currentSelection;
        int title = 0;

        switch (option) {
            case OPTION_SCHEDULED:
                currentSelection = binding.scheduleLayoutScheduled;
                title = R.string.schedule_menu_scheduled_recordings_title;
                currentFragment = new ScheduleSelect();
                break;
            case OPTION_RECORDED:
                currentSelection = binding.scheduleLayoutRecorded;
                title = R.string.schedule_menu_recorded_title;

                // The focus argument is forwarded only for Recorded and Series; the other panes
                // ignore it.
                if (getArguments().containsKey(EXTRA_FOCUS)) {
                    currentFragment = Recorded.newInstance(getArguments().getInt(EXTRA_FOCUS));
                } else {
                    currentFragment = new Recorded();
                }
                break;
            case OPTION_REMINDERS:
                currentSelection = binding.scheduleLayoutReminders;
                title = R.string.schedule_menu_reminders_title;
                currentFragment = new Reminders();
                break;
            case OPTION_SERIES:
                currentSelection = binding.scheduleLayoutSeriesRecording;
                title = R.string.schedule_menu_series_title;

                if (getArguments().containsKey(EXTRA_FOCUS)) {
                    currentFragment = Series.newInstance(getArguments().getInt(EXTRA_FOCUS));
                } else {
                    currentFragment = new Series();
                }
                break;
            case OPTION_OFFLINE_RECORDS:
                currentSelection = binding.scheduleLayoutOfflineRecords;
                title = R.string.schedule_menu_offline_recordings_title;
                currentFragment = RecordedOffline.newInstance(isOffline);
                break;
        }

        if (lastSelection != null) {
            // The previous entry is deselected before the new one is selected, so at most one
            // entry shows as selected; if the selection did not change, the same entry is
            // deselected and then reselected.
            lastSelection.setSelected(false);
        }

        // title stays 0 only for an unmatched option, and in that case the title text is left as
        // it was.
        if (title != 0) {
            binding.scheduleTitleText.setText(getText(title));
        }

        if (lastFragment != currentFragment) {
            //only update fragment if new
            removePreviousFragment(lastFragment);
            // Removal and addition are two separately committed transactions, and the new child is
            // added to schedule_details with its class name as tag.
            addCurrentFragment();
        }

        currentSelection.requestFocus();
        currentSelection.setSelected(true);
    }

    private void removePreviousFragment(BaseFragment fragment) {
        if (fragment != null) {
            // commit only schedules the transaction, so the old child stays until the manager runs
            // its pending transactions.
            fragmentManager.beginTransaction()
                    .remove(fragment)
                    .commit();
        }
    }

    private boolean isCurrentSelection(View view) {
        return currentSelection != null && currentSelection.getId() == view.getId();
    }

    private void addCurrentFragment() {
        fragmentManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .add(R.id.schedule_details, currentFragment, currentFragment.getClass().getName())
                .commit();
    }

    private boolean isCurrentFragmentFocused() {
        // This is true only when the child's view exists and it or one of its descendants holds
        // focus.
        return currentFragment != null &&
                currentFragment.getView() != null &&
                currentFragment.getView().hasFocus();
    }


    private void dismissLoadingDialog() {
        // Nothing happens when the dialog was never created, as in offline mode, or when it is
        // already dismissed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
