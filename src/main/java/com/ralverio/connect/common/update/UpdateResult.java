/*
 * Wraps an AppUpdate with the installed version and decides once, when built, whether the offered
 * version is newer. The getters read the update's fields, and the forced flag counts only when an
 * update is available.
 */
package com.ralverio.connect.common.update;

public final class UpdateResult {
    private final AppUpdate update;
    private final String currentVersion;
    private final boolean updateAvailable;

    /**
     * The default result reports no update; checkUpdateAvailable is not called, so the null
     * currentVersion is never read.
     */
    public UpdateResult() {
        this.update = new AppUpdate();
        this.currentVersion = null;
        this.updateAvailable = false;
    }

    public UpdateResult(AppUpdate update, String currentVersion) {
        this.update = update;
        this.currentVersion = currentVersion;
        this.updateAvailable = checkUpdateAvailable();
    }

    private boolean checkUpdateAvailable() {
        // Both versions must be non-null. The dots are stripped and the digit strings are compared
        // as text, so "1.2.3" against "1.3.0" becomes "123" < "130", which gives true.
        String currentVer = this.currentVersion.replace(".", "");
        String updateVer = this.update.version.replace(".", "");
        return (currentVer.compareTo(updateVer) < 0);
    }

    public String getAppId() {
        return this.update.appId;
    }

    public String getUpdateVersion() {
        return this.update.version;
    }

    /**
     * A forced flag on an update that is not newer gives false.
     */
    public boolean isForcedUpdateRequired() {
        return this.update.forceUpdate && this.updateAvailable;
    }

    public boolean isRecommendedUpdateAvailable(){
        return this.updateAvailable;
    }

    @Override
    public String toString() {
        return "UpdateResult{" +
                "update=" + update +
                ", currentVersion='" + currentVersion + '\'' +
                ", updateAvailable=" + updateAvailable +
                '}';
    }
}
