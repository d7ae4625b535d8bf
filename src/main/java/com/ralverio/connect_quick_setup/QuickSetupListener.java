package com.ralverio.connect_quick_setup;

/**
 * Interface allows quick setup steps to notify the hosting activity of events
 *
 */

public interface QuickSetupListener {

    /**
     * Called from a QuickSetup Fragment to indicate the steps are completed
     */
    void onQuickSetupComplete();

    /**
     * Called from a QuickSetup Fragment to indicate that the user has canceled
     * the setup process
     */
    void onQuickSetupCanceled();

    /**
     * Called to indicate that the satellite quick setup steps are complete
     */
    void onSatelliteQuickSetupComplete();

    /**
     * Called to indicate that the recording media has been changed
     */
    void notifyRecordingMediaChange();

    /**
     * Signals the hosting activity that the EPG short scan has completed, like the other notify
     * methods.
     */
    void notifyEpgShortScanComplete();
}
