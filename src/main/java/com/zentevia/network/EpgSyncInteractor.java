/*
 * Keeps a single, lazily created object that runs at most one EPG sync at a time. invoke asks the
 * device for its database versions and compares the remote channel version with the one stored in
 * preferences. On a mismatch it enqueues a full channel-plus-program reload on XmlTvIntentService,
 * and otherwise a program-only refresh. It passes a Messenger around MessageHandler so that the
 * service's reply clears the busy flag. The single listener slot is told the busy state on every
 * invoke, on listen and when work ends.
 */
package com.zentevia.network;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import com.zentevia.VBoxApp;
import com.zentevia.enums.SettingsEnum;
import com.zentevia.utils.Logger;
import com.zentevia.utils.SharedPrefrencesHelper;
import com.ralverio.connect.DeviceManager;
import com.ralverio.connect.VBoxConnect;
import com.ralverio.connect.model.DataBaseVersion;

import java.lang.ref.WeakReference;

public class EpgSyncInteractor {
    private static final String TAG = EpgSyncInteractor.class.getSimpleName();
    private static EpgSyncInteractor instance = null;
    /**
     * Set before the version query and cleared only in onWorkFinished, so repeated invoke calls
     * during a sync start nothing new.
     */
    private boolean isWorking = false;
    private DeviceManager deviceManager;
    private MessageHandler messageHandler;
    private WorkListener listener;

    private EpgSyncInteractor() {
        deviceManager = VBoxConnect.getDeviceManager();
        messageHandler = new MessageHandler(this);
    }

    public static EpgSyncInteractor getInstance() {
        if (instance == null)
            instance = new EpgSyncInteractor();

        return instance;
    }

    public void invoke() {

        if (!isWorking) {
            isWorking = true;
            deviceManager.queryDatabaseVersion((status, dataBaseVersion) -> {
                // A null status is treated as success; any non-null status ends the work at once,
                // without syncing.
                if (status == null)
                    checkDatabaseVersionChange(dataBaseVersion);
                else
                    onWorkFinished();

            });
        }
        // Runs even when a sync was already in progress, so every invoke reports the current state
        // to the listener.
        if (listener != null)
            listener.onWork(isWorking);
    }

    public void listen(WorkListener listener) {
        this.listener = listener;
        // Pushes the current state at once, so the listener must be non-null.
        this.listener.onWork(isWorking);
    }

    private void onWorkFinished() {
        isWorking = false;
        if (listener != null)
            listener.onWork(isWorking);
    }

    private void checkDatabaseVersionChange(DataBaseVersion remoteVersions) {
        // Defaults to -1 when nothing is stored, so on a first run the channel check differs from
        // the remote version unless the device also reports -1.
        int channelsTableDataBaseVersion = SharedPrefrencesHelper.getInt(SettingsEnum.KEY_VBOX_DB_CHANNELS_VER.name, -1);
        int programsTableDataBaseVersion = SharedPrefrencesHelper.getInt(SettingsEnum.KEY_VBOX_DB_PROGRAMS_VER.name, -1);
        Logger.d(TAG, "Current DB versions: Channels table version: " + channelsTableDataBaseVersion + " Programs table version: " + programsTableDataBaseVersion);
        // Only the channel versions are compared; the stored programs version is just logged. An
        // equal channel version therefore always leads to a program refresh.
        if (remoteVersions.channelsVersion != channelsTableDataBaseVersion) {
            channelDateBaseHasChanged();
        } else {
            programDataBaseHasChanged();
        }
    }


    private void channelDateBaseHasChanged() {

        XmlTvConfig config = XmlTvConfig.getForChannels();
        Messenger messenger = new Messenger(messageHandler);
        XmlTvIntentService.enqueueWork(VBoxApp.getContext(), config, messenger);
    }

    private void programDataBaseHasChanged() {

        // Null start and end times are passed through unchanged to the device query.
        XmlTvConfig config = XmlTvConfig.getForPrograms(null, null);
        Messenger messenger = new Messenger(messageHandler);


        XmlTvIntentService.enqueueWork(VBoxApp.getContext(), config, messenger);
    }

    private static class MessageHandler extends Handler {

        /**
         * Weakly held so the handler does not keep the interactor alive; if it has been collected,
         * the reply is ignored.
         */
        private WeakReference<EpgSyncInteractor> reference;

        MessageHandler(EpgSyncInteractor interactor) {
            reference = new WeakReference<>(interactor);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (reference.get() != null)
                reference.get().onWorkFinished();


        }
    }

    public interface WorkListener {
        void onWork(boolean isWorking);
    }
}
