package com.zentevia.network;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.zentevia.VBoxApp;
import com.zentevia.interfaces.XmlTvInterface;
import com.zentevia.managers.ChannelManager;
import com.zentevia.managers.DBManager;
import com.zentevia.parsers.XmlTvChannelsParserToDB;
import com.zentevia.parsers.XmlTvProgramsParserToDB;
import com.zentevia.utils.Logger;
import com.ralverio.connect.DeviceManager;
import com.ralverio.connect.VBoxConnect;

import java.io.IOException;
import java.io.InputStream;

/**
 * Fetches XMLTV data from the device in batches of channels and feeds each stream to a parser that
 * writes into the database, then signals the caller through the Messenger. For a channel config,
 * onHandleWork clears all XMLTV rows and reloads channels and then programs; otherwise it clears
 * only programs and reloads them. The service is also the parser callback, and its callbacks only
 * log progress.
 */
public class XmlTvIntentService extends JobIntentService implements XmlTvInterface {
    private static final String TAG = XmlTvIntentService.class.getSimpleName();
    private static final String EXTRA_CONFIG = "parseType";
    private static final String EXTRA_MESSENGER = "messenger";
    /**
     * At most this many channels are requested from the device per stream.
     */
    private static final int CHANNEL_FETCH_LIMIT = 10;

    /**
     * JobIntentService needs the same job id for all work enqueued for this class.
     */
    private static final int JOB_ID = 19999;

    public static void enqueueWork(Context context, XmlTvConfig config, Messenger messenger) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_CONFIG, config);
        intent.putExtra(EXTRA_MESSENGER, messenger);
        enqueueWork(context, XmlTvIntentService.class, JOB_ID, intent);
    }


    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Messenger messenger = intent.getParcelableExtra(EXTRA_MESSENGER);
        XmlTvConfig config = intent.getParcelableExtra(EXTRA_CONFIG);
        DBManager dbManager = DBManager.getInstance(getApplicationContext());
        if (config.isChannelConfig()) {
            dbManager.removeAllXmlTvRowsFromCurrentDB();
            processXmlTv(config);
            // A channel reload is always followed by a program reload with the same time window,
            // since the programs were deleted along with the channels.
            processXmlTv(XmlTvConfig.getForPrograms(config.getStartTime(), config.getEndTime()));
        } else {
            dbManager.removeXmlTvProgramsFromCurrentDB();
            processXmlTv(config);
        }

        // Sent after processing whether or not parsing succeeded, because processXmlTv catches its
        // own exceptions.
        notifySyncService(messenger);

    }

    private void processXmlTv(XmlTvConfig config) {
        DeviceManager deviceManager = VBoxConnect.getDeviceManager();
        String startTime = config.getStartTime();
        String endTime = config.getEndTime();

        int fromIndex = config.getFromChannelIndex();
        int toIndex = config.getToChannelIndex();
        // Holds the upper channel index of the current batch; the loop advances it by
        // CHANNEL_FETCH_LIMIT and clamps it to toIndex.
        int limit = 0;
        do {
            try {

                // Query the number of channels when no range is given
                if (toIndex == 0) {

                    // Runs only on the first pass, since toIndex becomes nonzero afterwards. If
                    // this query throws, toIndex stays 0 and the loop ends after one pass.
                    toIndex = deviceManager.queryXmlTvNumOfChannels();
                    if (toIndex > CHANNEL_FETCH_LIMIT)
                        limit = CHANNEL_FETCH_LIMIT;
                    else
                        limit = toIndex;
                }

                InputStream inputStream = deviceManager.getXmlTvSelectionInputStream(fromIndex, limit, startTime, endTime);

                if (inputStream != null) {
                    if (config.isChannelConfig())
                        XmlTvChannelsParserToDB.parse(inputStream, this);
                    else
                        XmlTvProgramsParserToDB.parse(inputStream, this);
                }
            } catch (IOException e) {
                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Example with 25 channels: batches (0,10), (11,20) and (21,25), after which fromIndex
            // is 26 and the loop stops.
            fromIndex = limit + 1;
            limit += CHANNEL_FETCH_LIMIT;
            if (limit > toIndex)
                limit = toIndex;

        } while (fromIndex <= toIndex);


        if (config.isChannelConfig()) {
            // Stores the total reported by the device rather than the number of channels actually
            // parsed, then broadcasts that channels are ready.
            ChannelManager.getInstance().setNumberOfChannels(toIndex);
            VBoxApp.broadcastMessage("vbox.channel_ready");
        }
    }

    @Override
    public void onParseError(String error) {
        Logger.i(TAG, "onParseError: " + error);
    }

    @Override
    public void onChannelsParsed(int channelsCount) {
        Logger.i(TAG, "onChannelsParsed: " + channelsCount);
    }

    @Override
    public void onProgramsParsed(int programsCount) {
        Logger.i(TAG, "onProgramsParsed: " + programsCount);
    }

    @Override
    public void onChannelsParseComplete(String elapsedTime, int noOfChannels) {
        Log.i(TAG, "onChannelsParseComplete, timeTaken: " + elapsedTime + ", channels: " + noOfChannels);
    }

    @Override
    public void onProgramsParseComplete(String elapsedTime, int noOfChannels, int noOfPrograms) {
        Log.i(TAG, "onProgramsParseComplete, timeTaken: " + elapsedTime + ", channels: " + noOfChannels + ", programs: " + noOfPrograms);
    }

    private void notifySyncService(Messenger messenger) {
        if (messenger != null)
            try {
                // The message is empty; the receiver acts only on its arrival.
                Message message = Message.obtain();
                messenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }


}
