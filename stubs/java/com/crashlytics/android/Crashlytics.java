// Stand-in for Crashlytics (com.crashlytics.android), a crash-reporting service whose SDK is no
// longer served. log() writes to android.util.Log only; nothing is recorded or sent anywhere.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private final CrashlyticsCore core;

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    /**
     * Writes the message to the Android log with the given priority (Log.DEBUG, Log.INFO, ...).
     */
    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            if (core == null) {
                core = new CrashlyticsCore.Builder().build();
            }
            return new Crashlytics(core);
        }
    }
}
