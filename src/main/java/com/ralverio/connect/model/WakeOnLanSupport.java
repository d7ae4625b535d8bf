/*
 * Holds whether a device reports wake-on-LAN support and its MAC address, read from optional XML
 * elements and passed between components as a Parcelable that writes and reads the two strings in
 * the same order.
 */
package com.ralverio.connect.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;

public class WakeOnLanSupport implements Parcelable {

    private static final String WOL_SUPPORTED = "YES";
    private static final String WOL_NOT_SUPPORTED = "NO";

    public static final Creator<WakeOnLanSupport> CREATOR = new Creator<WakeOnLanSupport>() {
        @Override
        public WakeOnLanSupport createFromParcel(Parcel in) {
            return new WakeOnLanSupport(in);
        }

        @Override
        public WakeOnLanSupport[] newArray(int size) {
            return new WakeOnLanSupport[size];
        }
    };

    /**
     * Raw flag text from the XML; null when the element is absent.
     */
    @Element(name = "IsSupported", required = false)
    public String isSupported;

    @Element(name = "WolMacAddr", required = false)
    public String wolMacAddress;

    public WakeOnLanSupport() {
    }

    private WakeOnLanSupport(Parcel in) {
        isSupported = in.readString();
        wolMacAddress = in.readString();
    }

    /**
     * Only the exact text "YES" counts; null, "NO" or any other value gives false.
     */
    public boolean isSupported() {
        return WOL_SUPPORTED.equals(isSupported);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(isSupported);
        dest.writeString(wolMacAddress);
    }

}
