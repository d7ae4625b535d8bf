/*
 * Holds one app update record, with the app id, the offered version and whether the update is
 * forced, and marks all three fields for Gson serialization.
 */
package com.ralverio.connect.common.update;

import com.google.gson.annotations.Expose;

public final class AppUpdate {

    @Expose
    String appId;

    @Expose
    String version;

    @Expose
    boolean forceUpdate;

    @Override
    public String toString() {
        return "AppUpdate{" +
                "appId='" + appId + '\'' +
                ", version='" + version + '\'' +
                ", forceUpdate=" + forceUpdate +
                '}';
    }
}
