package com.ralverio.connect;

import android.app.Application;

import com.ralverio.connect.model.VBoxDevice;

/**
 * Subclasses get VBoxConnect set up at startup. provideCurrentDevice is asked only when no device
 * is stored.
 */
public abstract class VBoxConnectApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        VBoxConnect.init(this, provideVBoxReceiver());
    }

    public abstract VBoxDevice provideCurrentDevice();

    // you can override to provide VBoxReceiver, by default return null;
    public VBoxReceiver provideVBoxReceiver() {
        return null;
    }

}
