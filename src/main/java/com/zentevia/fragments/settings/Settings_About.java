/*
 * Fills an About page with app, network and gateway details read from the device manager, and
 * offers a device update when one is available. onCreateView only looks up the views;
 * onViewCreated caches the device manager and then fills them once through fillDetails. The update
 * row becomes clickable only in the update-available case, and a click starts a
 * VBoxDeviceUpdateFlow wired to the host listener.
 */
package com.zentevia.fragments.settings;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentevia.fragments.BaseFragment;
import com.zentevia.utils.Utilities;
import com.quanoto.R;
import com.ralverio.connect.DeviceManager;
import com.ralverio.connect.VBoxConnect;
import com.ralverio.connect.flow.VBoxDeviceUpdateFlow;
import com.ralverio.connect.model.BoardInfo;
import com.ralverio.connect.model.VBoxDevice;

public class Settings_About extends BaseFragment {

    private static final String TAG = Settings_About.class.getSimpleName();

    private View mUpdateRow;
    private TextView mUpdateText;
    private ImageView mUpdateNotification;
    private ImageView mUpdateArrow;
    private TextView mboardName;
    private TextView mAppVersion;
    private TextView mAppIP;
    private TextView mWebVersion;
    private TextView mGatewayVersion;
    private TextView mGatewayIP;
    private TextView mDefaultPlayer;
    private TextView mBoardType;
    private TextView mDeviceName;
    private TextView mBootVersion;
    private TextView mSerialNumber;
    private View mboardNameLine;
    private DeviceManager deviceManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.settings_about, container, false);
        mAppVersion = (TextView) v.findViewById(R.id.about_app_version);
        mAppIP = (TextView) v.findViewById(R.id.about_app_ip);
        mWebVersion = (TextView) v.findViewById(R.id.about_web_version);
        mGatewayVersion = (TextView) v.findViewById(R.id.about_gateway_version);
        mGatewayIP = (TextView) v.findViewById(R.id.about_gateway_ip);
        mDefaultPlayer = (TextView) v.findViewById(R.id.about_player);
        mBoardType = (TextView) v.findViewById(R.id.about_board_type);
        mDeviceName = (TextView) v.findViewById(R.id.about_board_name);
        mboardName = (TextView) v.findViewById(R.id.settings_about_board_name);
        mBootVersion = (TextView) v.findViewById(R.id.about_boot_version);
        mboardNameLine = v.findViewById(R.id.settings_about_board_name_line);
        mSerialNumber = (TextView) v.findViewById(R.id.about_serial_number);
        mUpdateRow = v.findViewById(R.id.about_layout_updates);
        mUpdateText = (TextView) v.findViewById(R.id.about_device_update_text);
        mUpdateNotification = (ImageView) v.findViewById(R.id.about_device_update_notification);
        mUpdateArrow = (ImageView) v.findViewById(R.id.about_device_update_arrow_image);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be cached before fillDetails runs, because the update checks there use this field.
        deviceManager = VBoxConnect.getDeviceManager();
        fillDetails();
    }

    private void fillDetails() {
        BoardInfo boardInfo = VBoxConnect.getDeviceManager().getBoardInfo();
        VBoxDevice currentDevice = VBoxConnect.getDeviceManager().getCurrentDevice();
        String thisDeviceIP = com.ralverio.vbox_connect_upnp.Utils.getNetworkIpAddress(true);
        // For a local device, the gateway shares this device's own address.
        String gwIP = (currentDevice.isLocalDevice()) ? thisDeviceIP : currentDevice.getIp();
        String port = String.valueOf(currentDevice.getPort());

        mAppVersion.setText(Utilities.getAppVersion(mAppVersion.getContext()));
        mAppIP.setText(thisDeviceIP);
        mGatewayVersion.setText(boardInfo.softwareVersion);
        mGatewayIP.setText(gwIP);
        // External devices show the address as host:port, overwriting the plain address set just
        // above.
        if (currentDevice.isExternalDevice()) {
            mGatewayIP.setText(String.format("%s:%s", gwIP, port));
        }
        mBoardType.setText(boardInfo.productType);
        mDeviceName.setText(boardInfo.deviceName);
        mSerialNumber.setText(boardInfo.serialNum);
        // The player field is always the literal text NONE.
        mDefaultPlayer.setText("NONE");
        mBootVersion.setText(boardInfo.ubootVersion);
        // A null or empty device name hides the value, its label and the divider line. INVISIBLE
        // keeps their space in the layout.
        if (boardInfo.deviceName == null || boardInfo.deviceName.equals("")) {
            mDeviceName.setVisibility(View.INVISIBLE);
            mboardName.setVisibility(View.INVISIBLE);
            mboardNameLine.setVisibility(View.INVISIBLE);
        }

        // Three outcomes: an update is available and the row is clickable, no update info is
        // available, or no update is required. In the last two the arrow is removed and no click
        // listener is set.
        if (deviceManager.isDeviceUpdateAvailable()) {
            mUpdateText.setText(R.string.vbox_device_update_available);
            mUpdateNotification.setVisibility(View.VISIBLE);
            mUpdateRow.setOnClickListener(v -> startVBoxUpdateFlow());
        } else {
            if (deviceManager.getDeviceUpdateHelper().isUpdateInfoNotAvailable()) {
                mUpdateArrow.setVisibility(View.GONE);
                mUpdateText.setText(R.string.vbox_device_update_not_available);
            } else {
                mUpdateArrow.setVisibility(View.GONE);
                mUpdateText.setText(R.string.vbox_device_no_update_required);
            }
        }
    }

    private void startVBoxUpdateFlow() {
        // The callbacks forward to the host listener: one reconnects to the last device, and the
        // other removes live TV once the update begins. The lifecycle is passed along with the
        // context.
        DeviceUpdateFlowImpl deviceUpdateFlow = new DeviceUpdateFlowImpl(getContext(), getLifecycle(), new DeviceUpdateFlowImpl.Callback() {
            @Override
            public void reconnectToLastDevice() {
                listener.reconnectToLastDevice();
            }
            @Override
            public void onUpdateStarted() {
                listener.removeLiveTV();
            }
        });
        DeviceUpdateProgressImpl deviceUpdateProgress = new DeviceUpdateProgressImpl(getContext());
        VBoxDeviceUpdateFlow updateFlow = new VBoxDeviceUpdateFlow(deviceManager.getDeviceUpdateHelper(), deviceUpdateFlow, deviceUpdateProgress);
        updateFlow.start();
    }

    /**
     * Declines every key, so Settings handles LEFT and BACK itself.
     */
    @Override
    public boolean onKeyPressed(int btnId, KeyEvent event) {
        return false;
    }
}
