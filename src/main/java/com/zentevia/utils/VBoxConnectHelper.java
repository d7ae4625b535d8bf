/*
 * Builds VBoxDevice models from UPnP DMS devices, singly or as a list. Restores the previously
 * connected device from the stored preference keys, and turns a Status into a VBoxObject.
 */
package com.zentevia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zentevia.enums.SettingsEnum;
import com.zentevia.objects.VBoxObject;
import com.ralverio.connect.model.Status;
import com.ralverio.connect.model.VBoxDevice;
import com.ralverio.vbox_connect_upnp.devices.DMSDevice;

import java.util.ArrayList;

public class VBoxConnectHelper {

    public static VBoxDevice createFrom(DMSDevice dms) {
        return VBoxDevice.createForm(dms.getIp(), dms.getUdn(), dms.getFriendlyName(), dms.getRemoteImageUrl());
    }

    /**
     * Produces a new list with one device per entry, in input order.
     */
    public static ArrayList<VBoxDevice> createFrom(ArrayList<DMSDevice> dmsis) {
        ArrayList<VBoxDevice> vdmsis = new ArrayList<VBoxDevice>();
        for (DMSDevice d : dmsis) {
            vdmsis.add(createFrom(d));
        }
        return vdmsis;
    }

    /**
     * Both base URL and UDN must be stored, or null is returned. The name defaults to
     * "VBoxDevice". It reads through the Context-based preferences, not VBoxApp.
     */
    public static VBoxDevice getPreConnectDevice(Context ctx) {

        VBoxDevice device = null;

        SharedPreferences prefs = SharedPrefrencesHelper.getSharedPreferences(ctx);

        String baseUrl = prefs.getString(SettingsEnum.KEY_DMS_BASE_URL.name, null);
        String udn = prefs.getString(SettingsEnum.KEY_DMS_UDN.name, null);
        String name = prefs.getString(SettingsEnum.KEY_DMS_NAME.name, "VBoxDevice");

        if (!(baseUrl == null || udn == null)) {
            device = VBoxDevice.createForm(baseUrl, udn, name);
        }
        return device;
    }

    public static VBoxObject vboxObjectFromStatus(Status status){
        // The numeric error code becomes a string in the new object.
        return new VBoxObject(String.valueOf(status.getErrorCode()), status.getDescription());
    }

}
