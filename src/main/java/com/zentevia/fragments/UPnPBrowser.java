/*
 * Shows a device picker that lists UPnP media servers, plus the local and remote device, and lets
 * the user type an address by hand. When the view is created, UPnP callbacks are registered; they
 * post to a main-thread handler and refresh the list or show dialogs. A pick, a manual address or
 * a timed-out search with one internal device all go through testDevice, which either makes the
 * device current or shows an error dialog. Any touch, key or typing stops the search timer, and
 * onTimeout chooses a fallback from how many devices are listed. onDestroy clears the binding, the
 * handler and the listeners, so every posted task checks the binding first.
 */
package com.zentevia.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.zentevia.VBoxApp;
import com.zentevia.adapters.DeviceAdapter;
import com.zentevia.interfaces.TimeoutHandler;
import com.zentevia.interfaces.TimeoutListener;
import com.zentevia.managers.OfflineManager;
import com.zentevia.managers.SettingsManager;
import com.zentevia.utils.Logger;
import com.zentevia.utils.Utilities;
import com.zentevia.utils.VBoxConnectHelper;
import com.quanoto.R;
import com.quanoto.databinding.LayoutBrowseUpnpBinding;
import com.ralverio.connect.Utils;
import com.ralverio.connect.VBoxConnect;
import com.ralverio.connect.common.VBoxDeviceTester;
import com.ralverio.connect.model.VBoxDevice;
import com.ralverio.vbox_connect_upnp.VBoxConnectUpnp;
import com.ralverio.vbox_connect_upnp.devices.DMSDevice;

import java.util.ArrayList;

public class UPnPBrowser
        extends BaseFragment
        implements TimeoutListener {
    public static final String TAG = UPnPBrowser.class.getName();
    /**
     * Ten seconds, in milliseconds, given to TimeoutHandler as the search window after which
     * onTimeout runs.
     */
    private static final int SEARCH_TIMEOUT_MS = 10 * 1000;
    private LayoutBrowseUpnpBinding binding;
    private DeviceAdapter deviceAdapter;
    private VBoxConnectUpnp vboxConnectUpnp;
    private Handler uiHandler;
    private SettingsManager settingsManager;
    private TimeoutHandler timeoutHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = LayoutBrowseUpnpBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.d(TAG, "onViewCreated");
        // Created on the main thread, so tasks given to postToUi run on the UI thread no matter
        // which thread the UPnP callbacks arrive on.
        uiHandler = new Handler();
        vboxConnectUpnp = VBoxConnectUpnp.getInstance(getActivity());
        settingsManager = VBoxApp.getSettingsManager();

        initViews();
        String version = Utilities.getAppVersion(view.getContext());
        binding.textDeviceSelectionVersion.setText(getString(R.string.version_s, version));

        // Reset comes before the listeners are attached, so callbacks from the new search reach
        // this fragment's listeners.
        vboxConnectUpnp.reset();
        vboxConnectUpnp.setDmsListener(dmsDeviceListener);
        vboxConnectUpnp.setLocalDeviceListener(localDeviceListener);
        vboxConnectUpnp.setUpnpErrorListener(upnpErrorListener);

        // Assigned after initViews. The click, touch and text lambdas set up there read
        // timeoutHandler only when they run, which is after this line. This fragment is passed as
        // the TimeoutListener that receives onTimeout.
        timeoutHandler = TimeoutHandler.create(getLifecycle(), SEARCH_TIMEOUT_MS, this);
    }

    private void initViews() {
        VBoxDevice currentDevice = VBoxConnect.getDeviceManager().getCurrentDevice();
        initDeviceList(currentDevice);
        initManualAddress();
        checkInitOfflineContent();
    }

    /**
     * The offline button stays in its layout state and gets no click handler unless there are
     * offline records.
     */
    private void checkInitOfflineContent() {
        OfflineManager offlineManager = OfflineManager.getInstance(getActivity());
        if (offlineManager.hasOfflineRecords()) {
            initOfflineButton();
        }
    }

    private void initOfflineButton() {
        binding.buttonOffline.setVisibility(View.VISIBLE);
        binding.buttonOffline.setOnClickListener(v -> {
            timeoutHandler.stopTimeout();
            listener.showOfflineRecordings();
        });
    }

    /**
     * Rows are added in order: the local device (only when running on a VBox device), then the
     * remote device if one exists, then any media servers already known from an earlier search.
     * The adapter is told which device is current.
     */
    private void initDeviceList(VBoxDevice currentDevice) {
        ListView listUpnpDevices = binding.listUpnpDevices;
        deviceAdapter = new DeviceAdapter(getActivity(), currentDevice);
        if (Utils.isVBoxDevice()) {
            deviceAdapter.addLocalDevice();
        }
        VBoxDevice remoteDevice = VBoxConnect.getRemoteDevice();
        if (remoteDevice != null) {
            deviceAdapter.addDevice(remoteDevice);
        }
        if (vboxConnectUpnp.getDMSList() != null) {
            deviceAdapter.updateData(VBoxConnectHelper.createFrom(vboxConnectUpnp.getDMSList()));
        }
        listUpnpDevices.setAdapter(deviceAdapter);
        listUpnpDevices.setItemsCanFocus(true);
        // Picking a row stops the timer first, so onTimeout cannot start a second test while this
        // one runs.
        listUpnpDevices.setOnItemClickListener((parent, view, position, id) -> {
            hideLoading();
            timeoutHandler.stopTimeout();
            testDevice(deviceAdapter.getItem(position));
        });

        // Returning false lets the list still handle the touch; the listener only uses it to
        // cancel loading and the timer.
        listUpnpDevices.setOnTouchListener((view, event) -> {
            hideLoading();
            timeoutHandler.stopTimeout();
            return false;
        });

        // Up or down in the list stops the search, so the rows stop changing while the user moves
        // through them. Returning false keeps normal focus movement.
        listUpnpDevices.setOnKeyListener((view, keyCode, keyEvent) -> {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                Logger.d(TAG, "************dms list keyup/down pressed ");
                vboxConnectUpnp.stopSearchService();
            }
            return false;
        });

        listUpnpDevices.requestFocus();
    }

    /**
     * A saved address is put back and the connect button enabled; with no saved address the button
     * keeps its layout state until the user types.
     */
    private void initManualAddress() {
        binding.editManualAddress.setMaxLines(1);
        String lastSavedManualAddress = settingsManager.getLastSavedManualAddress();
        if (lastSavedManualAddress != null) {
            binding.editManualAddress.setText(lastSavedManualAddress);
            binding.buttonManualConnect.setEnabled(true);
        }
        binding.buttonManualConnect.setOnClickListener(v -> {
            timeoutHandler.stopTimeout();
            String input = binding.editManualAddress.getText().toString();
            // The address is saved only after it passes validateAddress, so an invalid entry never
            // replaces the stored one.
            if (validateAddress(input)) {
                settingsManager.saveManualAddress(input);
                testDevice(VBoxDevice.createForm(input));
            } else {
                onInvalidManualInput();
            }
        });
        binding.editManualAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            // Runs for the first edit only, because the watcher removes itself at the end. That
            // first edit cancels loading and the timer, and enables the button only if the field
            // is not empty.
            @Override
            public void afterTextChanged(Editable editable) {
                hideLoading();
                timeoutHandler.stopTimeout();
                binding.buttonManualConnect.setEnabled(editable.length() >= 1);
                binding.editManualAddress.removeTextChangedListener(this);
            }
        });
    }

    /**
     * Empty or null text is rejected before the pattern runs. matches() needs the whole string to
     * fit the web URL pattern, not just part of it.
     */
    private boolean validateAddress(String input) {
        return !TextUtils.isEmpty(input) && Patterns.WEB_URL.matcher(input).matches();
    }

    /**
     * Selecting the whole text lets the user type over the bad address at once.
     */
    private void onInvalidManualInput() {
        Toast.makeText(getActivity(), R.string.alert_invalid_address, Toast.LENGTH_LONG).show();
        binding.editManualAddress.selectAll();
        binding.editManualAddress.requestFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.i(TAG, "onResume");
        listener.setCurrentFragment(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.i(TAG, "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i(TAG, "onDestroy");
        binding = null;
        // Drops any pending posted tasks. postToUi sees the null handler from now on and posts
        // nothing more.
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler = null;
        vboxConnectUpnp.setDmsListener(null);
        // The renderer listener is cleared too, although this fragment never sets one.
        vboxConnectUpnp.setDmrListener(null);
        vboxConnectUpnp.setLocalDeviceListener(null);
        vboxConnectUpnp.setUpnpErrorListener(null);
        vboxConnectUpnp = null;
    }

    private final VBoxConnectUpnp.DmsDeviceListener dmsDeviceListener = new VBoxConnectUpnp.DmsDeviceListener() {

        @Override
        public void onDmsDeviceAdded(final DMSDevice device) {
            // Each UPnP event is posted to the UI thread. The binding check skips the update if
            // onDestroy has already run by the time the task executes.
            postToUi(() -> {
                if (binding != null) {
                    updateDmsDeviceList();
                }
            });
        }

        @Override
        public void onDmsDeviceRemoved(final DMSDevice device) {
            postToUi(() -> {
                if (binding != null) {
                    updateDmsDeviceList();
                }
            });
        }
    };

    private final VBoxConnectUpnp.LocalDeviceListener localDeviceListener = new VBoxConnectUpnp.LocalDeviceListener() {
        @Override
        public void onLocalDeviceFound(final DMSDevice device) {
            postToUi(() -> {
                if (binding != null) {
                    deviceAdapter.updateLocalDevice(device);
                }
            });
        }
    };

    private final VBoxConnectUpnp.UpnpErrorListener upnpErrorListener = new VBoxConnectUpnp.UpnpErrorListener() {
        @Override
        public void onSearchError() {
            postToUi(() -> {
                if (binding != null) {
                    // Stops the search timer before the error dialog opens. The dialog leads to
                    // the manual address dialog.
                    timeoutHandler.stop();
                    showUpnpErrorDialog();
                }
            });
        }
    };

    /**
     * Copies the field to a local first, so onDestroy setting it to null between the check and
     * post cannot cause a null dereference.
     */
    private void postToUi(Runnable task) {
        Handler handler = uiHandler;
        if (handler != null) {
            handler.post(task);
        }
    }

    /**
     * Rebuilds the rows from a copy of the current server list. The adapter's emptiness is checked
     * before the update, so focus moves only when the list goes from empty to having servers. For
     * example, when the first server is found and no local or remote row exists, focus moves to
     * the first row; a second server leaves focus where it is.
     */
    private void updateDmsDeviceList() {
        boolean isEmptyAdapter = deviceAdapter.isEmpty();
        ArrayList<DMSDevice> list = new ArrayList<>(vboxConnectUpnp.getDMSList());
        deviceAdapter.updateData(VBoxConnectHelper.createFrom(list));
        binding.listUpnpDevices.requestLayout();
        if (isEmptyAdapter && !list.isEmpty()) {
            // Posted so it runs after the layout request, when row 0 can exist as a child view.
            // The binding is checked again because the fragment may be destroyed by then.
            binding.listUpnpDevices.post(() -> {
                if (binding == null) {
                    return;
                }
                binding.listUpnpDevices.requestFocus();
                View firstChild = binding.listUpnpDevices.getChildAt(0);
                if (firstChild != null) {
                    firstChild.requestFocus();
                }
            });
        }
    }

    private void showManualAddressDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.alert_could_not_find_dms_title));
        builder.setMessage(getString(R.string.alert_could_not_find_dms_msg));
        final EditText input = new EditText(getActivity());
        input.setMaxLines(1);
        // The current device's HTTP control address is filled in and selected, so it can be
        // confirmed or typed over. With no current device, a hint is shown instead.
        VBoxDevice currentDevice = VBoxConnect.getDeviceManager().getCurrentDevice();
        if (currentDevice != null) {
            input.setText(currentDevice.getIpForHttpControl());
            input.setSelectAllOnFocus(true);
        } else {
            input.setHint(getString(R.string.alert_could_not_find_dms_hint));
        }
        builder.setView(input);

        builder.setPositiveButton(R.string.dialog_btn_confirm, (dialog, which) -> {
            String inputText = input.getText().toString();
            // An invalid entry shows only a toast and does not test anything.
            if (validateAddress(inputText)) {
                testDevice(VBoxDevice.createForm(inputText));
                dialog.dismiss();
            } else {
                Toast.makeText(getActivity(), R.string.alert_invalid_address, Toast.LENGTH_LONG).show();
            }
        });
        builder.setNegativeButton(R.string.dialog_btn_cancel, (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    private void testDevice(VBoxDevice device) {
        Logger.i(TAG, "testDevice: " + device);
        VBoxDeviceTester deviceTester = new VBoxDeviceTester(device);
        // A null status means the test passed. An XLV device whose settings allow it first asks
        // about UDP mode; any other passing device becomes current directly. A failure shows a
        // dialog only while the fragment is added and visible, and names the address of the device
        // that was tested.
        deviceTester.test((status, result) -> {
            if (status == null) {
                //onValid
                if (checkEnableXLV(result)) {
                    showUdpChooseDialog(result.getDevice());
                } else {
                    onValidDevice(result.getDevice());
                }
            } else if (isAdded() && isVisible()) {
                //onInvalid
                showInvalidAddressDialog(device.getIp());
            }
        });
    }

    private boolean checkEnableXLV(VBoxDeviceTester.TestResult result) {
        // Both must hold: the test reports XLV and the settings allow the UDP question for that
        // device.
        return result.isXlv() && settingsManager.checkEnableUdpFromDeviceSelection(result.getDevice());
    }

    /**
     * Makes the device current, sets the change flag in settings, then sends the ready broadcast.
     */
    private void onValidDevice(VBoxDevice device) {
        Log.d(TAG, "onValidDevice: " + device);
        VBoxConnect.changeCurrentDevice(device);
        settingsManager.setDmsChangeFlag(true);
        VBoxApp.broadcastMessage("vbox.upnp_ready");
    }

    private void showInvalidAddressDialog(String ip) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Connection error");
        builder.setMessage("Unable to connect to \"" + ip + "\"\nPlease check that your VBox device is connected.");
        builder.setPositiveButton(R.string.dialog_btn_confirm, (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    private void showUpnpErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("UPnP error");
        builder.setMessage("UPnP search failed to run on your network.\nPlease fill your device IP manually.");
        builder.setPositiveButton(R.string.dialog_btn_confirm, (dialog, which) -> showManualAddressDialog());
        builder.show();
    }

    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent keyEvent) {
        Logger.d(TAG, "Key Pressed! KeyCode: " + keyCode);
        hideLoading();
        timeoutHandler.stopTimeout();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getActivity().onBackPressed();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            Logger.d(TAG, "#############dms list keyup/down pressed ");
            vboxConnectUpnp.stopSearchService();
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && deviceAdapter.isEmpty()) {
                binding.editManualAddress.requestFocus();
            }
        }
        return false;
    }

    private void showOfflineChooseDialog() {
        new VBoxDialog
                .Builder(this)
                .useChooseLayout()
                .withBody(R.string.offline_msg_dialog)
                .withConfirmText(R.string.dialog_offline_enter_address)
                .withDeclineText(R.string.dialog_offline_show_offline_content)
                .withDialogCallback((confirm, d, pos) -> {
                    // Confirm opens the manual address dialog; decline opens the offline
                    // recordings.
                    if (confirm) {
                        showManualAddressDialog();
                    } else {
                        listener.showOfflineRecordings();
                    }
                })
                .create();
    }

    private void showUdpChooseDialog(VBoxDevice device) {
        new VBoxDialog
                .Builder(this)
                .useChooseLayout()
                .withBody(R.string.dialog_msg_xlv_ask_run_udp_mode)
                .withDialogCallback((confirm, d, pos) -> {
                    // Confirm tests nothing again: it builds a copy of the device with UDP mode on
                    // and makes that copy current.
                    if (confirm) {
                        VBoxDevice updatedDevice = VBoxDevice.updateUdpMode(device, true);
                        onValidDevice(updatedDevice);
                    } else {
                        onValidDevice(device);
                    }
                })
                .create();
    }

    private void hideLoading() {
        if (binding.progressLoading.isShown()) {
            binding.progressLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTimeout() {
        hideLoading();
        int count = deviceAdapter.getCount();
        if (count == 1) {
            VBoxDevice item = deviceAdapter.getItem(0);
            if (!item.isExternalDevice()) {
                testDevice(item);
            }
        } else if (count == 0) {
            OfflineManager offlineManager = OfflineManager.getInstance(getActivity());
            if (offlineManager.hasOfflineRecords()) {
                showOfflineChooseDialog();
            } else {
                showManualAddressDialog();
            }
        }
    }
}
