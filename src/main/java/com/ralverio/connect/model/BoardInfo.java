/*
 * Describes the device's hardware and software as parsed by Simple XML from a board information
 * response, and is a Parcelable. The tuner-type predicates scan tunerTypes by prefix, and
 * isQuickSetupSupported combines them with Utils.isSupportedVersion. The other predicates read
 * softwareVersion, productType and numOfTranscoders directly. TunersNumber, SoftwareVersion,
 * TunerTypes and the other elements not marked optional must be present or parsing fails, while
 * DeviceName, FWRev, NumOfTranscoders, HWRev and ProductName may be missing.
 */
package com.ralverio.connect.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralverio.connect.Utils;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class BoardInfo implements Parcelable {

    /**
     * The type checks match these as prefixes with startsWith, so an entry such as DVBT2 still
     * counts as terrestrial.
     */
    private static final String TUNER_TYPE_TERRESTRIAL =  "DVBT";
    private static final String TUNER_TYPE_SATELLITE =  "DVBS";
    private static final String TUNER_TYPE_CABLE =  "DVBC";
    private static final String TUNER_TYPE_ATSC = "ATSC";
    private static final String TUNER_TYPE_ISDBT = "ISDBT";

    /**
     * Substring that isXlv searches for anywhere in productType.
     */
    private static final String XLV_DEVICE = "XLV";
    @Element(name = "TunersNumber")
    public int tunersNumber;

    @Element(name = "SoftwareVersion")
    public String softwareVersion;

    @ElementList(name = "TunerTypes")
    public ArrayList<String> tunerTypes;

    @Element(name = "DeviceName", required = false)
    public String deviceName;

    @Element(name = "KernelVersion")
    public String kernelVersion;

    @Element(name = "FWRev", required = false)
    public String FWRev;

    /**
     * Stays 0 when the element is absent, which makes isDeviceTranscodingSupported return false.
     */
    @Element(name = "NumOfTranscoders", required = false)
    public int numOfTranscoders;

    @Element(name = "ProductType")
    public String productType;

    @Element(name = "HWRev", required = false)
    public String HWRev;

    @Element(name = "ProductName" , required = false)
    public String productName;

    @Element(name = "ProductNumber")
    public String productNumber;

    @Element(name = "SerialNum")
    public String serialNum;

    @Element(name = "UbootVersion")
    public String ubootVersion;

    public static final Creator<BoardInfo> CREATOR = new Creator<BoardInfo>() {
        @Override
        public BoardInfo createFromParcel(Parcel in) {
            return new BoardInfo(in);
        }

        @Override
        public BoardInfo[] newArray(int size) {
            return new BoardInfo[size];
        }
    };

    public BoardInfo() {
    }

    /**
     * The field order here must match writeToParcel exactly, because Parcel values carry no names;
     * tunerTypes is rebuilt as a new ArrayList.
     */
    protected BoardInfo(Parcel in) {
        tunersNumber = in.readInt();
        softwareVersion = in.readString();
        tunerTypes = in.createStringArrayList();
        deviceName = in.readString();
        kernelVersion = in.readString();
        FWRev = in.readString();
        numOfTranscoders = in.readInt();
        productType = in.readString();
        HWRev = in.readString();
        productName  = in.readString();
        productNumber = in.readString();
        serialNum = in.readString();
        ubootVersion = in.readString();
    }

    /**
     * True when any one of the five type checks passes and Utils.isSupportedVersion accepts
     * softwareVersion. For example, with tunerTypes [DVBS, DVBT] only isSatellite is true, so the
     * result then rests on the version check alone.
     */
    public boolean isQuickSetupSupported() {
        return (isSatellite() || isTerrestrial() || isCable() || isATSC() || isISDBT() ) &&
                Utils.isSupportedVersion(softwareVersion);
    }

    /**
     * Requires every entry to start with DVBT, so a single other tuner makes it false. An empty
     * list returns true, and a null list throws.
     */
    public boolean isTerrestrial() {
        for (String tunerType: tunerTypes) {

            if (!tunerType.startsWith(TUNER_TYPE_TERRESTRIAL)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Unlike the other type checks, one satellite tuner is enough here; an empty list returns
     * false.
     */
    public boolean isSatellite() {
        for (String tunerType: tunerTypes) {
            if (tunerType.startsWith(TUNER_TYPE_SATELLITE)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Uses the same all-entries rule as isTerrestrial, so it is also true for an empty list.
     */
    public boolean isATSC() {
        for (String tunerType: tunerTypes) {
            if (!tunerType.startsWith(TUNER_TYPE_ATSC)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Uses the same all-entries rule as isTerrestrial, with the DVBC prefix.
     */
    public boolean isCable() {
        for (String tunerType: tunerTypes) {
            if (!tunerType.startsWith(TUNER_TYPE_CABLE)) {
                return false;
            }
        }

        return true;
    }

    public boolean isISDBT() {
        for (String tunerType: tunerTypes) {
            if (!tunerType.startsWith(TUNER_TYPE_ISDBT)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Plain substring test anywhere in softwareVersion; it throws if softwareVersion is null.
     */
    public boolean isDeviceVT() {
        return softwareVersion.contains("VT");
    }

    /**
     * Returns false instead of throwing when productType is null.
     */
    public boolean isXlv() {
        return productType != null && productType.contains(XLV_DEVICE);
    }

    public boolean isDeviceTranscodingSupported() {
        return numOfTranscoders > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(tunersNumber);
        parcel.writeString(softwareVersion);
        parcel.writeStringList(tunerTypes);
        parcel.writeString(deviceName);
        parcel.writeString(kernelVersion);
        parcel.writeString(FWRev);
        parcel.writeInt(numOfTranscoders);
        parcel.writeString(productType);
        parcel.writeString(HWRev);
        parcel.writeString(productName);
        parcel.writeString(productNumber);
        parcel.writeString(serialNum);
        parcel.writeString(ubootVersion);
    }

    @Override
    public String toString() {
        return "BoardInfo\n{" +
                "tunersNumber=" + tunersNumber +
                ", softwareVersion='" + softwareVersion + '\'' +
                ", tunerTypes=" + tunerTypes +
                ", deviceName='" + deviceName + '\'' +
                ", kernelVersion='" + kernelVersion + '\'' +
                ", FWRev='" + FWRev + '\'' +
                ", numOfTranscoders=" + numOfTranscoders +
                ", productType='" + productType + '\'' +
                ", HWRev='" + HWRev + '\'' +
                ", productName='" + productName + '\'' +
                ", productNumber='" + productNumber + '\'' +
                ", serialNum='" + serialNum + '\'' +
                ", ubootVersion='" + ubootVersion + '\'' +
                '}';
    }
}
