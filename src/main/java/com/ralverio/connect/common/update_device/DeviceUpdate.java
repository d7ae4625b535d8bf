/*
 * Turns a device's SwUpdateRequired response into flags and strings that the update code reads;
 * createDefault gives an empty placeholder that offers no update.
 */
package com.ralverio.connect.common.update_device;

import com.ralverio.connect.model.SwUpdateRequired;

public class DeviceUpdate {
    private static final String YES = "yes";

    private final SwUpdateRequired updateStatus;
    public final boolean isUpdateAvailable;
    public final boolean isCleanupRequired;
    public final String currentVersion;
    public final String updateFileName;
    public final String updateVersion;

    /**
     * The placeholder keeps updateStatus null, so getFileUrl and getReleaseNotesUrl must not be
     * called on it.
     */
    private DeviceUpdate() {
        this.updateStatus = null;
        this.isUpdateAvailable = false;
        this.isCleanupRequired = false;
        this.currentVersion = "";
        this.updateFileName = "";
        this.updateVersion = "";
    }

    DeviceUpdate(SwUpdateRequired updateStatus) {
        this.updateStatus = updateStatus;
        // Each flag is true only for "yes" in any letter case; any other value gives false. Every
        // field read here must be non-null.
        this.isUpdateAvailable = updateStatus.updateRequired.equalsIgnoreCase(YES);
        this.isCleanupRequired = updateStatus.cleanupRequired.equalsIgnoreCase(YES);
        this.currentVersion = updateStatus.deviceVersion;
        // Keeps the text after the last slash, so "a/b/pkg.bin" gives "pkg.bin"; a URL with no
        // slash is kept whole, because lastIndexOf returns -1.
        this.updateFileName = updateStatus.fileUrl.substring(updateStatus.fileUrl.lastIndexOf("/") + 1);
        this.updateVersion = updateStatus.latestVersion;
    }

    String getFileUrl() {
        return updateStatus.fileUrl;
    }

    public String getReleaseNotesUrl(){
        return updateStatus.releaseNotesUrl;
    }

    public static DeviceUpdate createDefault() {
        return new DeviceUpdate();
    }
}
