/*
 * Runs the app's one screen as the view half of a presenter contract: MainActivityPresenter
 * decides what to show (live TV, device selection, quick setup, update prompts) and calls back
 * into this activity, which runs the fragment transactions and dialogs. Local broadcasts reach
 * MainReceiver, which maps an "action" or "scan_status" extra onto calls to the presenter, the
 * managers or the live TV presenter. Key and back events go to whichever BaseFragment was last
 * recorded in currentFragment, which setCurrentFragment, removeFragment and popBackStack keep up
 * to date. onCreate builds the presenter before registering the receiver, which captures it, and
 * onDestroy unregisters the receiver and releases the offline listener and app managers.
 */
package com.zentevia;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.BidiFormatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.zentevia.fragments.BaseFragment;
import com.zentevia.fragments.LiveTV;
import com.zentevia.fragments.LiveTvPresenter;
import com.zentevia.fragments.PlayRecorded;
import com.zentevia.fragments.ReminderDialog;
import com.zentevia.fragments.UPnPBrowser;
import com.zentevia.fragments.VBoxDialog;
import com.zentevia.fragments.guide.EPGfragment;
import com.zentevia.fragments.menus.MainMenu_Zone;
import com.zentevia.fragments.menus.exit.ExitMenuFragment;
import com.zentevia.fragments.menus.exit.ExitMenuPresenter;
import com.zentevia.fragments.quicksetup.QuickSetupFragment;
import com.zentevia.fragments.quicksetup.QuickSetupPresenter;
import com.zentevia.fragments.schedule.Schedule;
import com.zentevia.fragments.schedule.records.RecordedOffline;
import com.zentevia.fragments.settings.Settings;
import com.zentevia.interfaces.FragmentChangeListener;
import com.zentevia.managers.ChannelManager;
import com.zentevia.managers.NetworkManager;
import com.zentevia.managers.OfflineManager;
import com.zentevia.managers.ProgramManager;
import com.zentevia.managers.SettingsManager;
import com.zentevia.objects.Channel;
import com.zentevia.objects.Record;
import com.zentevia.services.VBoxSyncService;
import com.zentevia.utils.DeviceInfo;
import com.zentevia.utils.Logger;
import com.zentevia.utils.Utilities;
import com.quanoto.R;
import com.quanoto.databinding.ActivityMainBinding;
import com.ralverio.connect.model.VBoxDevice;
import com.ralverio.connect.model.VBoxDeviceSetup;
import com.ralverio.connect.services.EpgScanService;
import com.ralverio.connect_quick_setup.VBoxQuickSetupActivity;
import com.ralverio.connect_quick_setup.VBoxSettingActivity;
import com.ralverio.connect_quick_setup.settings.Setting;
import com.ralverio.vbox_connect_upnp.devices.DMRDevice;

import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity
        implements MainActivityContract.View, FragmentChangeListener,
        OfflineManager.Listener {

    private static final String TAG = MainActivity.class.getName();
    /**
     * Key for a channel ID string; getIntentForChannel writes it and showLiveTv reads it back from
     * the launching intent.
     */
    private static final String EXTRA_CHANNEL = "channel";
    /**
     * Key under which onSaveInstanceState stores the simple class name of the current fragment.
     */
    private static final String EXTRA_RESUME = "resume";
    /**
     * Request codes are distinct so onActivityResult and onRequestPermissionsResult can tell which
     * request is returning.
     */
    private static final int REQUEST_WRITE_EXTERNAL = 1001;
    private static final int REQUEST_QUICK_SETUP = 1002;
    private static final int REQUEST_UPDATE_APP = 1003;
    public static int currChannelIndex;
    public static int currProgramIndex;
    public static boolean IsSeries = false;
    public static boolean advanceRecordingVisible = false;

    private ActivityMainBinding binding;
    private FragmentManager fragmentManager;
    /**
     * Fragment that receives key and back events; may be null, in which case onKeyDown consumes
     * every non-volume key and back falls through to the default behaviour.
     */
    private BaseFragment currentFragment;
    /**
     * Live TV fragment kept across navigation; it can still point at a fragment that has been
     * removed, which is why callers test isVisible rather than null alone.
     */
    private LiveTV liveTV;
    private MainActivityPresenter presenter;
    private MainReceiver eventReceiver;
    /**
     * Shared by the first-time loading message and the wake-on-LAN progress; null means none is
     * showing, and hideLoading clears it so the next request builds a new dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Created in onCreate on the main thread, so posted work runs there on a later pass of the
     * message loop.
     */
    private Handler mainHandler;
    /**
     * Replaced whenever a new LiveTV is created in showLiveTv or restartLiveTv, so it wraps the
     * fragment held in liveTV.
     */
    private LiveTvPresenter liveTvPresenter;
    private OfflineManager offlineManager;
    private SettingsManager settingsManager;


    /**
     * Puts only the channel ID on the intent; showLiveTv uses it to open LiveTV on that channel.
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start it.
     */
    public static Intent getIntentForChannel(Context context, Channel channel) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_CHANNEL, channel.getChanID());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView below, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // this removes the activity title from view.
        Log.d(TAG, "onCreate");
        settingsManager = VBoxApp.getSettingsManager();
        mainHandler = new Handler();

        Utilities.setDeviceType(this);

        binding = ActivityMainBinding.inflate(getLayoutInflater());
        // Keeps the display awake for as long as this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(binding.getRoot());

        // The presenter is built before the receiver is registered, because MainReceiver stores
        // the presenter passed to its constructor.
        presenter = new MainActivityPresenter(this);
        String currentLang = Locale.getDefault().getLanguage();
        // Passes the system locale's language code, for example "de", to the presenter.
        presenter.setup(currentLang);

        ((VBoxApp) getApplication()).initSingletons();
        fragmentManager = getSupportFragmentManager();
        offlineManager = OfflineManager.getInstance(this);
        offlineManager.addListener(this); // remember to remove listener when no longer needed or leak

        registerEventReceiver();

        // Only a fresh launch starts the presenter; after recreation the saved bundle is non-null
        // and the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            presenter.start();
        }
    }

    /**
     * Registers with LocalBroadcastManager, so only broadcasts sent inside this process through
     * that manager arrive; onDestroy unregisters the same instance.
     */
    private void registerEventReceiver() {
        eventReceiver = new MainReceiver(presenter);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("vbox.notify");
        intentFilter.addAction(EpgScanService.ACTION_EPG_SCAN_STATUS);
        LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver, intentFilter);
    }

    /**
     * Compares language codes only, so a request for "en" while the configuration is already
     * English does nothing. Otherwise it changes the JVM default locale and updates the resource
     * configuration, so strings loaded from then on come from the new language.
     */
    @Override
    public void setUserSelectedLanguage(String language) {
        Configuration config = getBaseContext().getResources().getConfiguration();
        Locale locale = new Locale(language);

        if (!config.locale.getLanguage().equals(locale.getLanguage())) {
            Locale.setDefault(locale);
            config.setLocale(locale);

            getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());

            Logger.i(TAG, "setUserSelectedLanguage: Current Language = " + locale.getDisplayLanguage());

        }
    }

    @Override
    public void showLiveTv() {
        Logger.i(TAG, "showLiveTv");

        // A new LiveTV is built only when none is visible and the activity is not finishing or
        // destroyed; a visible one just refreshes its channel list.
        if ((liveTV == null || !liveTV.isVisible()) && isActivityAlive()) {
            // The extra stays on the launch intent, and this class never replaces that intent, so
            // every LiveTV rebuilt here starts on the same channel when the app was opened for
            // one.
            String channelId = getIntent().getStringExtra(EXTRA_CHANNEL);
            if (channelId != null) {
                liveTV = LiveTV.newInstance(channelId);
            } else {
                liveTV = new LiveTV();

            }
                // Every new LiveTV gets a fresh presenter built on the shared ChannelManager and
                // settings.
                liveTvPresenter = new LiveTvPresenter(liveTV, ChannelManager.getInstance(), settingsManager);
            // addFragment skips the commit once state is saved, so in that case liveTV is assigned
            // but never shown.
            addFragment(liveTV, LiveTV.TAG, R.id.frame_main);
        } else {
            Logger.d(TAG, "showLiveTv: liveTV already showing!");
            if (liveTV != null && liveTV.isVisible()) {
                // the channels may have been synced again: the showing drawer takes them
                liveTV.setupChannelList();
            }
        }
    }

    private boolean isActivityDead() {
        return !isActivityAlive();
    }

    /**
     * True until the activity is finishing or destroyed; guards transactions, dialogs and
     * snackbars that would otherwise act on a screen that is going away.
     */
    private boolean isActivityAlive() {
        return !isDestroyed() && !isFinishing();
    }

    /**
     * Tears down the current fragment and LiveTV, pops the back stack down to and including the
     * latest entry named LiveTV.TAG (nothing is popped if no entry has that name), then builds a
     * new LiveTV.
     */
    @Override
    public void restartLiveTv() {
        removeFragment(currentFragment, null);
        removeFragment(liveTV, null);
        fragmentManager.popBackStack(LiveTV.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // Fragment commits run later on the main looper, so posting queues the add behind the
        // removals and pop scheduled above.
        mainHandler.post(() -> {
            liveTV = new LiveTV();
            liveTvPresenter = new LiveTvPresenter(liveTV, ChannelManager.getInstance(), settingsManager);
            addFragment(liveTV, LiveTV.TAG, R.id.frame_main);
        });
    }

    @Override
    public void stopLiveTv() {
        if (liveTV != null) {
            liveTV.stop();
        }
    }

    @Override
    public void exitApplication() {
        // Cleanup happens in onDestroy once finishing completes.
        finish();
    }

    @Override
    public void showDeviceSelection() {
        // Pops the top back-stack entry and drops LiveTV before the browser is placed in the same
        // container.
        if (liveTV != null) {
            fragmentManager.popBackStack();
            fragmentManager.beginTransaction().remove(liveTV).commit();
        }

        // Tagged so removeDeviceSelection can find it again.
        fragmentManager.beginTransaction().add(R.id.frame_main, new UPnPBrowser(), UPnPBrowser.TAG).commit();
    }

    @Override
    public void removeDeviceSelection() {
        // If no browser is attached the lookup yields null and nothing is removed, but
        // removeFragment still sets currentFragment from the null return tag, leaving it null.
        removeFragment((UPnPBrowser) fragmentManager.findFragmentByTag(UPnPBrowser.TAG), null);
    }

    @Override
    public void showFirstTimeLoading() {
        // Reuses an existing dialog as is, so a wake-on-LAN progress dialog already on screen
        // keeps its own message.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, "", getString(R.string.dialog_msg_setting_up_tv_channels));
        }
    }

    @Override
    public void hideLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void clearAllViews() {
        // The field keeps the removed instance; showLiveTv sees it is not visible and builds a new
        // one.
        if (liveTV != null) {
            // remove liveTv to reset its state.
            fragmentManager.beginTransaction().remove(liveTV).commit();
        }
        // A null name with the inclusive flag pops every entry on the back stack.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void launchVBoxQuickSetup(VBoxDeviceSetup deviceSetup) {
        Intent launchIntent = VBoxQuickSetupActivity.getIntent(this, deviceSetup);
        // The outcome comes back through onActivityResult under REQUEST_QUICK_SETUP.
        startActivityForResult(launchIntent, REQUEST_QUICK_SETUP);
    }

    @Override
    public void showRecordingPathSetting(VBoxDevice device) {
        Intent intent = VBoxSettingActivity.getIntent(this, device, Setting.RECORDING_PATH);
        startActivity(intent);

        // register a receiver to know when a setting has changed
        VBoxSettingActivity.registerSyncReceiver(this, new VBoxSettingsReceiver());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK carries the device setup to the presenter; any other result code, including a
        // back press, is reported as a cancel.
        if (requestCode == REQUEST_QUICK_SETUP) {
            if (resultCode == Activity.RESULT_OK) {
                VBoxDeviceSetup deviceSetup = VBoxQuickSetupActivity.getDeviceSetupExtra(data);
                presenter.onQuickSetupResult(deviceSetup);
            } else {
                // For some reason the VBoxQuickSetupActivity was canceled
                presenter.onQuickSetupCanceled();
            }
        } else if (requestCode == REQUEST_UPDATE_APP) {
            // An update flow that did not return RESULT_OK is only logged; nothing else reacts to
            // it.
            if (resultCode != RESULT_OK) {
                Log.d(TAG, "onActivityResult: REQUEST_UPDATE_APP failed");
            }
        }
    }

    @Override
    public void showDeviceUnableToConnectDialog() {
        // Every outcome of this dialog, whichever button was pressed, leads back to device
        // selection.
        showDialog(new VBoxDialog.Builder(this)
                .useConfirmLayout()
                .withBody(R.string.dialog_msg_service_not_enabled)
                .withDialogCallback((confirmed, declined, noShowAgain) -> {
                        presenter.requestShowDeviceSelection();
                }));
    }

    @Override
    public void showDeviceNotConfiguredUseQuickSetupDialog() {
        showDialog(new VBoxDialog.Builder(this)
                .useChooseLayout()
                .withBody(R.string.dialog_msg_not_configured_run_quick_setup)
                .withDialogCallback((confirmed, declined, noShowAgain) -> {
                    // Confirm starts quick setup; any other outcome returns to device selection.
                    if (confirmed) {
                        presenter.userChoseConfigureDeviceWithQuickSetup();
                    } else {
                        presenter.requestShowDeviceSelection();
                    }
                }));
    }

    @Override
    public void showUseWebQuickSetupDialog(String dnsOrIp) {
        String message = getString(R.string.dialog_msg_not_configured_use_web_quick_setup, dnsOrIp);

        showDialog(new VBoxDialog.Builder(this)
                .useChooseLayout()
                .withBody(message)
                .withDialogCallback((confirmed, declined, noShowAgain) -> {
                    // Decline is tested first; anything else passes the confirmed flag on, so an
                    // outcome that is neither confirm nor decline reaches the presenter as false.
                    if (declined) {
                        presenter.requestShowDeviceSelection();
                    } else {
                        presenter.userChoseUseWebQuickSetup(confirmed);
                    }
                }));
    }

    @Override
    public void showTryWakeUpDeviceDialog() {
        showDialog(new VBoxDialog.Builder(this)
                .useChooseLayout()
                .withBody(R.string.dialog_msg_try_wake_up_device)
                .withConfirmText(R.string.dialog_btn_confirm)
                .withDeclineText(R.string.dialog_btn_cancel)
                .withDialogCallback((confirmed, declined, noShowAgain) -> {
                    // Same three-way split as the web quick setup dialog: decline goes to device
                    // selection, otherwise the confirmed flag decides.
                    if (declined) {
                        presenter.requestShowDeviceSelection();
                    } else {
                        presenter.userChoseTryWakeUpDeviceOption(confirmed);
                    }
                }));
    }

    @Override
    public void showQuickSetupConfirmationDialog() {
        showDialog(new VBoxDialog.Builder(this)
                .useChooseLayout()
                .withBody(R.string.dialog_msg_quick_setup_confirmation)
                .withDialogCallback((confirmed, declined, noShowAgain) -> {
                    // Only confirm acts; declining or closing leaves the state as it is.
                    if (confirmed) {
                        presenter.userChoseConfigureDeviceWithQuickSetup();
                    }
                }));
    }

    @Override
    public void showPreInitUpdateRequiredDialog(String version) {
        showDialog(new VBoxDialog.Builder(this)
                .useConfirmLayout()
                .withBody(getString(R.string.dialog_msg_update_required_s, version))
                .withDialogCallback((confirmed, declined, noShowAgain) -> {
                    // Confirm opens the store through the presenter; declining takes the
                    // presenter's required-update path.
                    if (confirmed) {
                        presenter.userChoseUpdateApp();
                    } else {
                        presenter.userDeclinedPreInitRequiredUpdate();
                    }
                }));
    }

    @Override
    public void showPreInitUpdateRecommendedDialog(String version) {
        showDialog(new VBoxDialog.Builder(this)
                .useChooseLayout()
                .withBody(getString(R.string.dialog_msg_update_recommended_s, version))
                .withDialogCallback((confirmed, declined, noShowAgain) -> {
                    // Declining here takes the presenter's recommended-update path, separate from
                    // the required one.
                    if (confirmed) {
                        presenter.userChoseUpdateApp();
                    } else {
                        presenter.userDeclinedPreInitRecommendedUpdate();
                    }
                }));
    }

    @Override
    public void showPostInitUpdateRequiredDialog(String version) {
        showDialog(new VBoxDialog.Builder(this)
                .useChooseWithNoShowLayout()
                .withBody(getString(R.string.dialog_msg_update_required_not_forced_s, version))
                .withDialogCallback((confirmed, declined, noShowAgain) -> {
                    // Post-init dialogs add a "don't show again" checkbox; on decline the version
                    // and the checkbox state go to the presenter together.
                    if (confirmed) {
                        presenter.userChoseUpdateApp();
                    } else {
                        presenter.userDeclinedPostInitUpdate(version, noShowAgain);
                    }
                }));
    }

    @Override
    public void showPostInitUpdateRecommendedDialog(String version) {
        showDialog(new VBoxDialog.Builder(this)
                .useChooseWithNoShowLayout()
                .withBody(getString(R.string.dialog_msg_update_recommended_s, version))
                .withDialogCallback((confirmed, declined, noShowAgain) -> {
                    if (confirmed) {
                        presenter.userChoseUpdateApp();
                    } else {
                        presenter.userDeclinedPostInitUpdate(version, noShowAgain);
                    }
                }));
    }

    /**
     * Dialogs requested while the activity is finishing or destroyed are never created, so their
     * callbacks never run.
     */
    private void showDialog(VBoxDialog.Builder dialogBuilder) {
        if (isActivityAlive()) {
            dialogBuilder.create();
        }
    }

    @Override
    public void showWakeOnLanProgress(int percentage) {
        // The percentage is formatted into the string resource, for example 40 gives that message
        // with 40 filled in.
        String message = getString(R.string.dialog_msg_wakeup_device_progress, percentage);
        // The first progress report opens the shared dialog and later reports only change its
        // text; hideLoading closes it.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, "", message);
        } else {
            progressDialog.setMessage(message);
        }
    }

    @Override
    public void startVBoxSync() {
        // The sync service is only started while the activity is alive.
        if (isActivityAlive()) {
            startService(new Intent(this, VBoxSyncService.class));
        }
    }

    @Override
    public void changeChannel(String channelId) {
        // Posted to the main thread; currentFragment is read when the task runs, not when it was
        // posted.
        mainHandler.post(() -> {
            // The guide is removed through its named back-stack entry, other fragments are removed
            // with LiveTV as the return tag. With no current fragment, removeFragment(null,
            // LiveTV.TAG) just points currentFragment at LiveTV if it is attached.
            if (!(currentFragment instanceof LiveTV)) {
                if(currentFragment instanceof EPGfragment){
                    removeGuide();
                }
                else{
                    removeFragment(currentFragment, LiveTV.TAG);
                }
            }

            // The channel manager is told the target before LiveTV is shown, so a newly built
            // LiveTV can start on that channel.
            ChannelManager.getInstance().navChannel(channelId);

            if (liveTV == null || !liveTV.isVisible()) {
                showLiveTv();
            }
        });
    }

    @Override
    public void showWebQuickSetup() {
        QuickSetupFragment quickSetupFragment = new QuickSetupFragment();
        // The presenter is built against the fragment and resources; this activity keeps no
        // reference to it.
        new QuickSetupPresenter(quickSetupFragment, getResources());

        fragmentManager.beginTransaction().add(R.id.frame_main, quickSetupFragment, QuickSetupFragment.class.getSimpleName()).commit();
    }

    @Override
    public void launchApplicationUpdate() {
        try {
            // Tries the market URI from resources; if no installed app handles it, the fallback
            // URI in the catch block is opened instead.
            Intent updateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.vbox_live_tv_market_uri)));
            startActivity(updateIntent);
        } catch (ActivityNotFoundException e) {
            // take to play store if the native market was not found.
            Intent updateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.vbox_live_tv_play_uri)));
            startActivity(updateIntent);
        }

        // after updating the user will need to start the app again.
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (currentFragment != null) {
            // Written before super saves state; after this point isStateSaved is true and the
            // fragment helpers below stop committing.
            outState.putString(EXTRA_RESUME, currentFragment.getClass().getSimpleName());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.d(TAG, "onKeyDown, KeyCode: " + keyCode);

        // Returning false for the volume keys hands them back to the system so volume still works.
        switch (keyCode) {
            // volume keys are left to the system
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return false;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                // Enter is turned into a centre-pad event, but keyCode still holds KEYCODE_ENTER,
                // so the fragment sees ENTER as the code and DPAD_CENTER inside the event.
                event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
                break;
        }

        if (currentFragment != null) {
            return currentFragment.onKeyPressed(keyCode, event);
        } else {
            // With no current fragment the key is consumed and nothing else sees it.
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        // The current fragment gets the first chance; only if it returns false, or none is set,
        // does the default back handling run.
        if (currentFragment == null || !currentFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void setCurrentFragment(@NonNull BaseFragment currentFragment) {
        this.currentFragment = currentFragment;
        Logger.i(TAG, "setCurrentFragment: " + this.currentFragment.getTag());
    }

    /**
     * @param fragment    the fragment to replace with.
     * @param tag         the tag to be used on the new fragment.
     * @param containerId the container to handle the fragment.
     */
    @Override
    public void replaceFragment(@NonNull BaseFragment fragment, @NonNull String tag, int containerId) {
        // Committing after state is saved throws IllegalStateException, so the transaction is
        // dropped without notice instead.
        if (!fragmentManager.isStateSaved()) {
            fragmentManager.beginTransaction().replace(containerId, fragment, tag).commit();
        }
    }

    /**
     * @param fragment    the fragment to add.
     * @param tag         the tag to be used on the new fragment.
     * @param containerId the container to handle the fragment.
     */
    @Override
    public void addFragment(@NonNull BaseFragment fragment, @NonNull String tag, int containerId) {
        if (!fragmentManager.isStateSaved()) {
            fragmentManager.beginTransaction().add(containerId, fragment, tag).commit();
        }
    }

    @Override
    public void addFragment(@NonNull BaseFragment fragment, @NonNull String tag, @Nullable String backStackName, int containerId) {
        // A null backStackName records an unnamed entry, which can only be popped by position, not
        // by name.
        if (!fragmentManager.isStateSaved()) {
            fragmentManager.beginTransaction()
                    .addToBackStack(backStackName)
                    .add(containerId, fragment, tag).commit();
        }
    }

    /**
     * Removes the given fragment and sets the current fragment to the one that matches returnTag.
     *
     * @param fragmentToRemove the fragment to be removed
     * @param returnTag        the tag of the fragment that is going to be set as current fragment.
     */
    @Override
    public void removeFragment(@Nullable BaseFragment fragmentToRemove, @Nullable String returnTag) {

        // The removal needs a fragment, a live activity and unsaved state, but the currentFragment
        // reset below runs in every case.
        if (fragmentToRemove != null && isActivityAlive() && !fragmentManager.isStateSaved()) {
            Logger.i(TAG, "removeFragment, fragmentToRemove: " + fragmentToRemove.getTag() + ", returnFragment: " + returnTag);
            fragmentManager.beginTransaction().remove(fragmentToRemove).commit();

            checkShowingMenuWithSynopsis(fragmentToRemove);
        }

        // Example: removeFragment(menu, LiveTV.TAG) makes the attached LiveTV current and unlocks
        // its channel list; a null or unknown tag leaves currentFragment null. The cast assumes
        // anything under that tag is a BaseFragment.
        currentFragment = (BaseFragment) fragmentManager.findFragmentByTag(returnTag);

        if (currentFragment != null) {
            Logger.i(TAG, "removeFragment, Current fragment: " + currentFragment.getTag());
        }

        if (LiveTV.TAG.equals(returnTag)) {
            if (liveTV != null && liveTV.isVisible()) {
                liveTV.lockChannelList(false);
            }
        }
    }

    private void checkShowingMenuWithSynopsis(BaseFragment fragmentToRemove) {
        // Only touch devices with a visible LiveTV need the touch views cleaned up after a
        // fragment leaves.
        if (liveTV != null && liveTV.isVisible() && settingsManager.isTouchDevice()) {
            liveTV.checkRemoveTouchViews(fragmentToRemove);
        }
    }

    @Override
    public void popBackStack(@Nullable String name, @Nullable String returnTag) {
        // popBackStack is asynchronous, so the lookup below sees the fragments as they were before
        // the pop; the return fragment must not be on the popped entries.
        fragmentManager.popBackStack(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        currentFragment = (BaseFragment) fragmentManager.findFragmentByTag(returnTag);

        if (currentFragment != null) {
            Logger.i(TAG, "Current fragment: " + currentFragment.getTag());
        }

        if (LiveTV.TAG.equals(returnTag)) {
            liveTV.lockChannelList(false);
        }
    }

    @Override
    public void restartFragment(BaseFragment fragment, BaseFragment restartedFragment, int containerId) {
        // The removal and the add are separate commits; the restarted fragment gets no tag, so
        // findFragmentByTag cannot find it later.
        if (!isDestroyed() && !isFinishing()) {
            fragmentManager.beginTransaction().remove(fragment).commit();
            fragmentManager.beginTransaction().add(containerId, restartedFragment).commit();
        }
    }

    @Override
    public void onLanguageSettingsChanged() {
        // Only acts if a Settings fragment is attached; it is rebuilt at the display options so
        // its strings reload in the new language.
        Settings fragment = (Settings) fragmentManager.findFragmentByTag(Settings.TAG);
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commit();

            Settings settings = Settings.getInstance(Settings.Options.OPTION_DISPLAY);
            fragmentManager.beginTransaction().add(R.id.frame_settings, settings, Settings.TAG).commit();
        }
    }

    @Override
    public void showLiveTV() {
        showLiveTv();
    }

    @Override
    public void showMainMenu() {
        // liveTvPresenter is only set by showLiveTv and restartLiveTv, so these menu calls need
        // one of them to have run first.
        liveTvPresenter.userChoseShowMainMenu();
    }

    @Override
    public void showGoTo() {
        liveTvPresenter.userChoseShowGoTo();
    }

    @Override
    public void showSettings() {
        // Named "settings" on the back stack so back removes it from the settings container.
        fragmentManager
                .beginTransaction()
                .addToBackStack("settings")
                .replace(R.id.frame_settings, new Settings(), Settings.TAG).commit();
    }

    @Override
    public void showMyZone() {
        // Replaces the menu container without a back-stack entry, so back does not undo it.
        fragmentManager.beginTransaction().replace(R.id.frame_main_menu, new MainMenu_Zone(), MainMenu_Zone.TAG).commit();
    }

    @Override
    public void showExitMenu() {
        ExitMenuFragment fragment = new ExitMenuFragment();
        new ExitMenuPresenter(fragment, VBoxApp.getSettingsManager(), ProgramManager.getInstance());
        fragmentManager.beginTransaction().replace(R.id.frame_main_menu, fragment, ExitMenuFragment.TAG).commit();
    }

    @Override
    public void showOfflineRecordings() {
        if (currentFragment != null) {
            fragmentManager.beginTransaction().remove(currentFragment).commit();
        }
        // The Schedule fragment is tagged with RecordedOffline.TAG, so lookups by that tag find
        // this Schedule instance.
        fragmentManager.beginTransaction().replace(R.id.frame_main, Schedule.newInstance(5, true), RecordedOffline.TAG).commit();
    }

    @Override
    public void showGuide() {
        // Removing LiveTV with a null return tag leaves currentFragment null until the guide
        // registers itself.
        removeFragment(liveTV, null);
        // The "epg" entry is what removeGuide pops by name.
        fragmentManager.beginTransaction().addToBackStack("epg").replace(R.id.frame_main, EPGfragment.newInstance(1), EPGfragment.TAG).commit();
    }

    @Override
    public void removeGuide() {
        EPGfragment guideFragment = (EPGfragment) fragmentManager.findFragmentByTag(EPGfragment.TAG);
        if (guideFragment != null) {
            // Pops the "epg" entry and also removes the fragment explicitly, so the guide goes
            // even if that entry is absent.
            fragmentManager.popBackStack("epg", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fragmentManager.beginTransaction().remove(guideFragment).commit();
        }
    }

    @Override
    public void showRecordings() {
        Schedule fragment = Schedule.newInstance(1, false);
        // Recordings and reminders share Schedule.TAG and frame_settings; replace keeps at most
        // one of them there.
        fragmentManager.beginTransaction().replace(R.id.frame_settings, fragment, Schedule.TAG).commit();
    }

    @Override
    public void showReminders() {
        fragmentManager
                .beginTransaction()
                .replace(R.id.frame_settings, Schedule.newInstance(3, false), Schedule.TAG)
                .commit();
    }

    @Override
    public void showLastChannel() {
        ChannelManager.getInstance().playLastChannel();
    }

    @Override
    public void playChannelOnDMR() {
        displayDmrDeviceList();
    }

    @Override
    public void stopPlayingOnDMR() {
        VBoxApp.getUPnPManager().stopDMR();
    }

    private void displayDmrDeviceList() {
        // The names array is filled in list order, so a tapped position indexes straight back into
        // dmrDevices. Example: three devices give names[0..2], and tapping position 1 streams to
        // dmrDevices.get(1). An empty list shows a notice instead.
        List<DMRDevice> dmrDevices = VBoxApp.getUPnPManager().getDMRList();

        if (!dmrDevices.isEmpty()) {
            String[] dmrDeviceNames = new String[dmrDevices.size()];

            for (int n = 0; n < dmrDevices.size(); n++) {
                DMRDevice dmrDevice = dmrDevices.get(n);
                dmrDeviceNames[n] = dmrDevice.getFriendlyName();
            }

            new VBoxDialog.Builder(this)
                    .useList()
                    .withTitle(R.string.dmr_device_list_title)
                    .withListItems(dmrDeviceNames)
                    .withItemListener((parent, view, position, id) -> {
                        DMRDevice dmrDevice = dmrDevices.get(position);
                        streamToDMR(dmrDevice.getUdn());
                    })
                    .create();
        } else {
            new VBoxDialog.Builder(this)
                    .useConfirmLayout()
                    .withBody(R.string.dmr_no_devices_found)
                    .create();
        }
    }

    /**
     * Streams the channel that the channel manager currently holds to the renderer with the given
     * UDN.
     */
    private void streamToDMR(String udn) {
        Channel channel = ChannelManager.getInstance().getCurrentChannel();

        String streamUrl = channel.getUrl();

        if (DeviceInfo.isVBoxDevice()) {
            // A loopback address only works on the box itself, so on that device it is swapped for
            // the box's network IP before a renderer on the network is told to fetch the URL.
            streamUrl = streamUrl.replace("127.0.0.1", com.ralverio.vbox_connect_upnp.Utils.getNetworkIpAddress(true));
        }

        VBoxApp.getUPnPManager().playOnDMR(udn, streamUrl);
    }

    @Override
    public void openChannelList() {
        liveTV.openChannelList();
    }

    @Override
    public void showExitDialog() {
        showDialog(new VBoxDialog.Builder(this)
                .useChooseLayout()
                .withBody(R.string.dialog_msg_exit_app)
                .withDialogCallback((confirmed, declined, noShowAgain) -> {
                    // Only confirm finishes the activity; any other outcome keeps it open.
                    if (confirmed) {
                        finish();
                    }
                }));
    }

    @Override
    public void notifyChannelFavoritesChanged() {
        liveTV.setupChannelList();
    }

    @Override
    public boolean checkExternalWritePermission() {
        // True only when write access is already granted; the request below asks for read and
        // write together.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void requestExternalWritePermission() {
        // The answer arrives in onRequestPermissionsResult under REQUEST_WRITE_EXTERNAL.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL);
    }

    @Override
    public void onDownloadStarted(String contentName) {
        if (isActivityAlive()) {
            // wrap the title with unicode so that other language titles render correctly in the snackbar.
            contentName = BidiFormatter.getInstance().unicodeWrap(contentName);
            String message = getString(R.string.offline_msg_downloading_s, contentName);

            // Stays until dismissed; the empty action exists only to show a dismiss button, since
            // tapping a Snackbar action already hides it.
            Snackbar.make(binding.frameMain, message, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.snackbar_action_dismiss, v -> {
                    })
                    .show();
        }
    }

    @Override
    public void onDownloadCompleted() {
        if (isActivityAlive()) {
            Snackbar.make(binding.frameMain, R.string.offline_msg_complete, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.snackbar_action_dismiss, v -> {
                    })
                    .show();
        }
    }

    @Override
    public void onDownloadCanceled() {
        if (isActivityAlive()) {
            // Cancel and already-exists notices hide themselves after the long duration.
            Snackbar.make(binding.frameMain, R.string.offline_msg_canceled, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onOfflineFileAlreadyExists() {
        if (isActivityAlive()) {
            Snackbar.make(binding.frameMain, R.string.offline_msg_content_exists, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // an interrupted request delivers empty results
        if (requestCode == REQUEST_WRITE_EXTERNAL && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            offlineManager.onExternalPermissionGranted();
        }
    }

    @Override
    public void dispatchEnterKey() {
        // Goes through onKeyDown so the current fragment handles it exactly like a centre-pad
        // press from a remote.
        onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
    }

    @Override
    public void showPlayRecording(Record record) {
        PlayRecorded fragment = PlayRecorded.newInstance(record);

        // Both removals pass a null return tag, so currentFragment stays null until something
        // calls setCurrentFragment.
        removeFragment(currentFragment, null);
        removeFragment(liveTV, null);
        addFragment(fragment, PlayRecorded.TAG, R.id.frame_main);
    }

    @Override
    public void removeLiveTV() {
        removeFragment(currentFragment, null);
        removeFragment(liveTV, null);
    }

    @Override
    public void reconnectToLastDevice() {
        // Runs the same presenter start sequence as a fresh launch.
        presenter.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");

        // Clears fragment references and the fragment manager; the receiver that could use them is
        // unregistered in this same method.
        clearFragments();

        binding = null;
        presenter.destroy();
        presenter = null;
        progressDialog = null;
        mainHandler = null;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(eventReceiver);
        eventReceiver = null;
        // Removes this activity's offline listeners, pairing with addListener in onCreate.
        offlineManager.destroy(this); // remember to remove all listeners to prevent memory leaks
        settingsManager = null;
        ((VBoxApp) getApplication()).destroyManagers();
    }

    private void clearFragments() {
        currentFragment = null;
        liveTV = null;
        liveTvPresenter = null;
        fragmentManager = null;
    }

    private void SetDebugStrictMode() {
    }

    /**
     * An inner class, so it can call finish and reach fragmentManager and liveTvPresenter of the
     * activity; it keeps its own presenter reference from registration.
     */
    public class MainReceiver extends BroadcastReceiver {

        private MainActivityContract.Presenter presenter;

        public MainReceiver(MainActivityContract.Presenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without extras are dropped, since both lookups below read from the extras
            // bundle.
            if (intent.getExtras() == null) {
                return;
            }

            String action = intent.getExtras().getString("action");

            // EPG scan broadcasts carry their status instead of an action
            if (action == null) {
                // Falls back to the scan status, so an EPG broadcast with "scan_status" set is
                // dispatched through the same switch.
                action = intent.getExtras().getString("scan_status");

                if(action == null) {
                    Logger.w(TAG, "onReceive: action is null!!");
                    return;
                }
            }

            Logger.d(TAG, "onReceive: " + action);

            // Unknown actions and "vbox.programs_ready" fall through to default and are ignored.
            switch (action) {

                case "vbox.upnp_ready":
                    presenter.onDeviceFound();
                    break;

                case "vbox.udp_support_changed":
                    presenter.onUdpSupportChanged();
                    break;

                case "vbox.channel_ready":
                    presenter.onChannelsReady();
                    break;

                case "vbox.RECEIVER_SYNC_WITH_DEVICE":
                    NetworkManager.getInstance().syncWithDevice();
                    break;

                case "vbox.program_reminder":
                    // The whole extras bundle goes to the reminder dialog, which is shown on the
                    // activity's fragment manager.
                    ReminderDialog.newInstance(intent.getExtras()).show(fragmentManager, ReminderDialog.TAG);
                    break;

                case "vbox.channels_update":
                    presenter.onPlayerChanged();
                    break;

                case "vbox.program_menu": {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        // getInt returns 0 for a missing key, so a broadcast without these extras
                        // opens the menu for channel index 0 at programme index 0.
                        int channelIndex = extras.getInt("vbox.extra.channel");
                        int programIndex = extras.getInt("vbox.extra.program");
                        // Needs liveTvPresenter, which exists only after LiveTV has been created.
                        liveTvPresenter.showProgramMenu(channelIndex, programIndex);
                    }
                    break;
                }

                case "vbox.change_channel":
                    // getStringExtra yields null when the extra is missing, and that null is
                    // passed on to tuneChannel.
                    String channelId = intent.getStringExtra("vbox.extra.channel");
                    presenter.tuneChannel(channelId);
                    break;

                case "vbox.exit":
                    finish();
                    break;

                case "vbox.SHOW_DEVICE_LIST":
                    presenter.requestShowDeviceSelection();
                    break;

                case "vbox.DEVICE_CONFIG_ERROR":
                    presenter.onVBoxDeviceConfigError();
                    break;

                case "vbox.QUICK_SETUP_FINISHED":
                    // Passes null, unlike onActivityResult, which passes the device setup read
                    // from the result intent.
                    presenter.onQuickSetupResult(null);
                    break;

                case "vbox.USER_INITIATED_QUICK_SETUP":
                    presenter.userInitiatedQuickSetup();
                    break;

                case "vbox.SETTING_SET_RECORDING_PATH":
                    presenter.userChoseSetRecordingPath();
                    break;

                case "vbox.CHANGE_CHANNEL_LIST_ORDER":
                    liveTvPresenter.onChannelListOrderChanged();
                    break;

                case "scan_short_complete":
                // Short and full scan completion lead to the same presenter call.
                case "scan_full_complete":
                    presenter.onEpgScanComplete();
                    break;

                case "vbox.programs_ready":
                default:
                    break;
            }
        }
    }

}
