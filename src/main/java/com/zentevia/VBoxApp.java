/*
 * Application subclass that keeps process-wide managers in static fields and exposes them through
 * static getters. onCreate sets up crash reporting, Glide, the context, shared preferences, the
 * settings manager and the local broadcast manager. The database, network, program and UPnP
 * managers are assigned only in initSingletons, so their getters return null until that runs.
 * broadcastMessage sends app-local broadcasts, destroyManagers shuts down UPnP, and onTrimMemory
 * logs memory figures for selected trim levels.
 */
package com.zentevia;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.zentevia.managers.DBManager;
import com.zentevia.managers.NetworkManager;
import com.zentevia.managers.ProgramManager;
import com.zentevia.managers.SettingsManager;
import com.zentevia.utils.Logger;
import com.zentevia.utils.SharedPrefrencesHelper;
import com.zentevia.utils.VBoxConnectHelper;
import com.ralverio.connect.VBoxConnectApplication;
import com.ralverio.connect.VBoxReceiver;
import com.ralverio.connect.model.VBoxDevice;
import com.ralverio.vbox_connect_upnp.VBoxConnectUpnp;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

/**
 * Main Android Application.<br/>
 * The purpose of this class is to initiate global singletons upon the application's startup (managers etc).
 */
public class VBoxApp extends VBoxConnectApplication
{
    private static final String TAG = VBoxApp.class.getSimpleName();
    
    /**
     * Static fields stay null until onCreate runs, and the last four manager fields until
     * initSingletons runs.
     */
    private static Context sContext;
    private static SharedPreferences sharedPreferences;
    
    private static DBManager databaseManager;
    private static SettingsManager settingsManager;
    private static NetworkManager networkManager;
    private static ProgramManager programManager;
    private static LocalBroadcastManager localBroadcastManager;
    private static VBoxConnectUpnp connectUpnp;
    
    /**
     * Set to true in onCreate and to false in destroyManagers.
     */
    public static boolean isInForeground;
    
    /**
     * Re-applied in onConfigurationChanged only when it is non-null.
     */
    private Locale locale = null;
    
    public static Context getContext()
    {
        return sContext;
    }
    
    public static SharedPreferences getPrefs()
    {
        return sharedPreferences;
    }
    
    public static void broadcastMessage(String message)
    {
        broadcastMessage(message, null);
    }
    
    /**
     * Every message goes out as a "vbox.notify" intent carrying the action string under the
     * "action" extra, plus any given extras. It relies on onCreate having set
     * localBroadcastManager.
     */
    public static void broadcastMessage(String action, Bundle extrasBundle)
    {
        Intent intent = new Intent("vbox.notify").putExtra("action", action);
        if (extrasBundle != null)
        {
            intent.putExtras(extrasBundle);
        }
        
        localBroadcastManager.sendBroadcast(intent);
    }
    
    public static ProgramManager getProgramManager()
    {
        return programManager;
    }
    
    public static SettingsManager getSettingsManager()
    {
        return settingsManager;
    }
    
    public static NetworkManager getNetManager()
    {
        return networkManager;
    }
    
    public static DBManager getDBManager()
    {
        return databaseManager;
    }
    
    public static VBoxConnectUpnp getUPnPManager()
    {
        return connectUpnp;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        
        // Masks out the screen-size bits. Android's size constants run small 1, normal 2, large 3
        // and xlarge 4, so only large and xlarge screens pass the check.
        int screenSize = VBoxApp.this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        
        if (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE)
        {
            // For large screens, re-apply the locale if one is set
            if (locale != null)
            {
                newConfig.locale = locale; // then override the locale of this Configuration object
                Locale.setDefault(locale);
                // Pushes the overridden locale into the base context's resources, so later
                // resource lookups use it.
                getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());
            }
        }
    }
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        
        // Crash reporting is set up first, so failures in the later steps can be reported.
        initCrashReporting();
        
        initGlide();
        
        sContext = this;
        isInForeground = true;
        sharedPreferences = SharedPrefrencesHelper.getSharedPreferences(this);
        
        settingsManager = new SettingsManager(this);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    private void initCrashReporting()
    {
        // disabled(false) leaves Crashlytics reporting enabled.
        Crashlytics crashlyticsKit = new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build();
        
        Fabric.with(this, crashlyticsKit);
    }
    
    private void initGlide()
    {
        GlideBuilder builder = new GlideBuilder();
        // Limits Glide's logging to errors.
        builder.setLogLevel(Log.ERROR);
        Glide.init(this, builder);
    }
    
    @Override
    public VBoxDevice provideCurrentDevice()
    {
        // The device the library (VBoxConnect) connects to when it initializes, restored from the saved preferences
        return VBoxConnectHelper.getPreConnectDevice(this);
    }
    
    /**
     * Marks the app as not in the foreground and terminates UPnP if it was started. A later
     * initSingletons call creates it again.
     */
    public void destroyManagers()
    {
        isInForeground = false;
        
        Logger.d(TAG, "destroyManagers");
        
        if (connectUpnp != null)
        {
            connectUpnp.terminate();
            connectUpnp = null;
        }
    }
    
    /**
     * Must run before getDBManager, getNetManager, getProgramManager or getUPnPManager return
     * non-null values.
     */
    public void initSingletons()
    {
        databaseManager = DBManager.getInstance(getApplicationContext());
        networkManager = NetworkManager.getInstance();
        programManager = ProgramManager.getInstance();
        connectUpnp = VBoxConnectUpnp.getInstance(this);
    }
    
    /**
     * Logs the memory state for selected trim levels.
     * 
     * @param trimLevel The trim level
     */
    @Override
    public void onTrimMemory(int trimLevel)
    {
        super.onTrimMemory(trimLevel);
        
        String trimLevelString = null;
        
        // Only the critical, background and complete levels set a label. Every other level leaves
        // it null, so nothing is logged.
        switch (trimLevel)
        {
            case TRIM_MEMORY_RUNNING_MODERATE:
                break;
            
            case TRIM_MEMORY_RUNNING_LOW:
                break;
            
            case TRIM_MEMORY_RUNNING_CRITICAL:
                trimLevelString = "TRIM_MEMORY_RUNNING_CRITICAL";
                break;
            
            case TRIM_MEMORY_UI_HIDDEN:
                break;
            
            case TRIM_MEMORY_BACKGROUND:
                trimLevelString = "TRIM_MEMORY_BACKGROUND";
                break;
            
            case TRIM_MEMORY_MODERATE:
                break;
            
            case TRIM_MEMORY_COMPLETE:
                trimLevelString = "TRIM_MEMORY_COMPLETE";
                break;
        }
        
        if (trimLevelString != null)
        {
            onTrimMemoryPrint(trimLevelString);
        }
    }
    
    /**
     * Combines the system-wide memory figures from ActivityManager with this process's Runtime
     * heap figures, all in bytes. The result goes to the local log and to the Crashlytics log.
     */
    private void onTrimMemoryPrint(String level)
    {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);
        
        Runtime runtime = Runtime.getRuntime();
        
        StringBuilder sb = new StringBuilder();
        sb.append("onTrimMemory: ")
                .append(level)
                .append(" [Memory: Total = ").append(memoryInfo.totalMem)
                .append(", Available = ").append(memoryInfo.availMem)
                .append(", threshold = ").append(memoryInfo.threshold)
                .append(", Low on Memory = ").append(memoryInfo.lowMemory)
                .append("] [Runtime Memory: Max = ").append(runtime.maxMemory())
                .append(", Total = ").append(runtime.totalMemory())
                .append(", Free = ").append(runtime.freeMemory())
                .append("]\n");
        
        Logger.d(TAG, sb.toString());
        Crashlytics.log(Log.DEBUG, TAG, sb.toString());
    }
    
    private void configureLeakCanary()
    {
    }
    
    @Override
    public VBoxReceiver provideVBoxReceiver()
    {
        return null;
    }
}
