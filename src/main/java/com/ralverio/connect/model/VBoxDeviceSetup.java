/*
 * Collects the choices made while setting up one device, together with the device and its board
 * information, so they can travel between Android components as a Parcelable. Callers fill the
 * optional parts through setters. Several queries then combine them, such as comparing the
 * selected tuner type with the board's current RF type, or checking the board's software version
 * against a minimum before offering channel backup. Setting a country can clear a stored time zone
 * that the country does not list, so the country list must be loaded before the country is set.
 */
package com.ralverio.connect.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.ralverio.connect.Utils;

import java.util.List;

public class VBoxDeviceSetup implements Parcelable {

    /**
     * Minimum firmware version. It is compared part by part against the part of the board version
     * after its first dot; see isChannelBackupSupported.
     */
    private static final String CHANNEL_BACKUP_SUPPORT_FROM_VERSION = "2.64.4";

    /**
     * Rebuilds instances through the protected parcel constructor; newArray only allocates an
     * array of nulls.
     */
    public static final Creator<VBoxDeviceSetup> CREATOR = new Creator<VBoxDeviceSetup>() {
        @Override
        public VBoxDeviceSetup createFromParcel(Parcel in) {
            return new VBoxDeviceSetup(in);
        }

        @Override
        public VBoxDeviceSetup[] newArray(int size) {
            return new VBoxDeviceSetup[size];
        }
    };

    /**
     * Fixed at construction; every other field starts as null or false and is filled through
     * setters or the parcel constructor.
     */
    private final VBoxDevice device;
    private final BoardInfo boardInfo;
    private WakeOnLanSupport wolConfig;
    private TunersBoardConfiguration tunersBoardConfiguration;
    private BackupFile channelsBackup;

    private String deviceName;
    private String deviceCountry;
    private String deviceTimeZone;

    private String selectedTunerType;
    private String selectedCableProvider;

    private List<Country> countryList;
    private CountryInfo countryInfo;

    /**
     * The name flag can only be raised through its setter, never cleared; the country flag can be
     * set either way.
     */
    private boolean deviceNameChanged;
    private boolean countryChanged;
    private boolean isFirstTimeSetup;

    public VBoxDeviceSetup(VBoxDevice device, BoardInfo boardInfo) {
        this.device = device;
        this.boardInfo = boardInfo;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceCountry() {
        return deviceCountry;
    }

    public void setDeviceCountry(String deviceCountry) {
        this.deviceCountry = deviceCountry;
        checkInvalidateTimeZone(deviceCountry);
    }

    /**
     * Clears the stored time zone when the chosen country lists zones and none of them is the
     * stored one. Example: zone "Europe/Berlin" is stored and the new country lists only
     * "Europe/Vienna", so the zone becomes null and must be picked again. The zone is kept if no
     * country in the list has this name or if the matching country has no zones.
     */
    private void checkInvalidateTimeZone(String deviceCountry) {
        // Runs only when a zone is stored; countryList must then already be set, because the loop
        // reads it without a null check.
        if (deviceTimeZone != null) {
            for (Country c : countryList) {
                // Names are compared with equals on the list entry, so each Country in the list
                // needs a non-null name.
                if (c.name.equals(deviceCountry) && c.hasTimeZones()) {
                    if (!c.timeZones.contains(deviceTimeZone)) {
                        deviceTimeZone = null;
                    }
                }
            }
        }
    }

    public boolean isChannelBackupSupported() {
        final String version = boardInfo.softwareVersion.substring(
                boardInfo.softwareVersion.indexOf(".") + 1);

        // Logs the same comparison that decides the result; this debug line is the method's only
        // side effect.
        Log.d("VBoxDeviceSetup", "isChannelBackupSupported: " + version + " > " +
                CHANNEL_BACKUP_SUPPORT_FROM_VERSION + " = " +
                Utils.compareVersions(version, CHANNEL_BACKUP_SUPPORT_FROM_VERSION));

        return Utils.compareVersions(version, CHANNEL_BACKUP_SUPPORT_FROM_VERSION) > 0;
    }

    public String getDeviceTimeZone() {
        return deviceTimeZone;
    }

    public void setDeviceTimeZone(String deviceTimeZone) {
        this.deviceTimeZone = deviceTimeZone;
    }

    public List<Country> getCountryList() {
        return countryList;
    }

    public void setCountryList(List<Country> countryList) {
        this.countryList = countryList;
    }

    public boolean isDeviceNameChanged() {
        return deviceNameChanged;
    }

    public void setDeviceNameChanged() {
        this.deviceNameChanged = true;
    }

    public boolean isCountryChanged() {
        return countryChanged;
    }

    public void setCountryChanged(boolean countryChanged) {
        this.countryChanged = countryChanged;
    }

    public TunersBoardConfiguration getTunersBoardConfiguration() {
        return tunersBoardConfiguration;
    }

    public void setTunersBoardConfiguration(TunersBoardConfiguration tunersBoardConfiguration) {
        this.tunersBoardConfiguration = tunersBoardConfiguration;
    }

    public CountryInfo getCountryInfo() {
        return countryInfo;
    }

    public void setCountryInfo(CountryInfo countryInfo) {
        this.countryInfo = countryInfo;
    }

    public String getSelectedTunerType() {
        return selectedTunerType;
    }

    public void setSelectedTunerType(String selectedTunerType) {
        this.selectedTunerType = selectedTunerType;
    }

    public String getSelectedCableProvider() {
        return selectedCableProvider;
    }

    public void setSelectedCableProvider(String selectedCableProvider) {
        this.selectedCableProvider = selectedCableProvider;
    }


    /**
     * A null selection means no tuner type was picked; otherwise tunersBoardConfiguration must be
     * set, because its current RF type is compared with the selection.
     */
    public boolean isTunerTypeChanged() {
        return selectedTunerType != null &&
                !tunersBoardConfiguration.getCurrentBoardRFType().equals(selectedTunerType);
    }

    /**
     * True for any selected type starting with "DVBC" once a provider is chosen, whether or not
     * that type differs from the board's current one.
     */
    public boolean isCableProviderUpdateNeeded() {
        return selectedTunerType != null &&
                selectedTunerType.startsWith("DVBC") &&
                selectedCableProvider != null;
    }

    public WakeOnLanSupport getWakeOnLanConfig() {
        return wolConfig;
    }

    public void setWakeOnLanConfig(WakeOnLanSupport wolConfig) {
        this.wolConfig = wolConfig;
    }

    public VBoxDevice getDevice() {
        return device;
    }

    public boolean isFirstTimeSetup() {
        return isFirstTimeSetup;
    }

    public void setFirstTimeSetup(boolean firstTimeSetup) {
        isFirstTimeSetup = firstTimeSetup;
    }

    public boolean isSatelliteDevice() {
        return boardInfo.isSatellite();
    }

    public BoardInfo getBoardInfo() {
        return boardInfo;
    }

    public BackupFile getChannelsBackup() {
        return channelsBackup;
    }

    public void setChannelsBackup(BackupFile channelsBackup) {
        this.channelsBackup = channelsBackup;
    }

    /**
     * Requires a board reported as VT that is not a satellite board.
     */
    public boolean isSetupBackupSupported() {
        return boardInfo.isDeviceVT() && !boardInfo.isSatellite();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the parcel format: each write must match a read at the same position in the
     * parcel constructor, so adding a field means changing both sides together. Booleans go out as
     * single bytes, 1 for true and 0 for false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(device, flags);
        dest.writeParcelable(boardInfo, flags);
        dest.writeParcelable(wolConfig, flags);
        dest.writeParcelable(channelsBackup, flags);
        dest.writeString(deviceName);
        dest.writeString(deviceCountry);
        dest.writeString(deviceTimeZone);
        dest.writeString(selectedTunerType);
        dest.writeString(selectedCableProvider);
        // Read back with Country.CREATOR, so every element must be a Country; a null list is
        // written as a marker and read back as null.
        dest.writeTypedList(countryList);
        dest.writeParcelable(tunersBoardConfiguration, flags);
        dest.writeParcelable(countryInfo, flags);
        dest.writeByte((byte) (deviceNameChanged ? 1 : 0));
        dest.writeByte((byte) (countryChanged ? 1 : 0));
        dest.writeByte((byte) (isFirstTimeSetup ? 1 : 0));
    }

    protected VBoxDeviceSetup(Parcel in) {
        device = in.readParcelable(VBoxDevice.class.getClassLoader());
        boardInfo = in.readParcelable(BoardInfo.class.getClassLoader());
        wolConfig = in.readParcelable(WakeOnLanSupport.class.getClassLoader());
        channelsBackup = in.readParcelable(BackupFile.class.getClassLoader());
        deviceName = in.readString();
        deviceCountry = in.readString();
        deviceTimeZone = in.readString();
        selectedTunerType = in.readString();
        selectedCableProvider = in.readString();
        countryList = in.createTypedArrayList(Country.CREATOR);
        tunersBoardConfiguration = in.readParcelable(TunersBoardConfiguration.class.getClassLoader());
        countryInfo = in.readParcelable(CountryInfo.class.getClassLoader());
        // Any nonzero byte reads as true, matching the 1 or 0 written in writeToParcel.
        deviceNameChanged = in.readByte() != 0;
        countryChanged = in.readByte() != 0;
        isFirstTimeSetup = in.readByte() != 0;
    }

    @Override
    public String toString() {
        return "VBoxDeviceSetup{" +
                "device=" + device +
                ", boardInfo=" + boardInfo +
                ", wolConfig=" + wolConfig +
                ", tunersBoardConfiguration=" + tunersBoardConfiguration +
                ", channelsBackup=" + channelsBackup +
                ", deviceName='" + deviceName + '\'' +
                ", deviceCountry='" + deviceCountry + '\'' +
                ", deviceTimeZone='" + deviceTimeZone + '\'' +
                ", selectedTunerType='" + selectedTunerType + '\'' +
                ", selectedCableProvider='" + selectedCableProvider + '\'' +
                ", countryList=" + countryList +
                ", countryInfo=" + countryInfo +
                ", deviceNameChanged=" + deviceNameChanged +
                ", countryChanged=" + countryChanged +
                ", isFirstTimeSetup=" + isFirstTimeSetup +
                '}';
    }
}
