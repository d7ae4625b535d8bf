/*
 * Answers two questions about the device: whether it is a VBox device, by asking the connect
 * library's Utils, and whether it is an Android TV, from the UI mode or the leanback feature.
 */
package com.zentevia.utils;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.ralverio.connect.Utils;
import com.zentevia.VBoxApp;

/**
 * What kind of device the app runs on. Usable from VBoxApp.onCreate, once its context is set.
 */
public class DeviceInfo {

    public static boolean isVBoxDevice() {
        return Utils.isVBoxDevice();
    }

    public static boolean isAndroidTvDevice() {
        Context context = VBoxApp.getContext();
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // Either test is enough on its own. A null UiModeManager leaves only the leanback feature
        // check.
        return (uiModeManager != null
                && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)
                || context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }
}
