/*
 * Singleton that sends requests to the current device, used after init. Most methods call the
 * VBoxConnect device manager asynchronously and turn its callback into the listener's
 * onDataReceived or onDataError; a null status means success. The rest build HttpControl URLs from
 * the base URL plus a method name and key=value pairs, and run them on HttpControlThtead,
 * AsyncHttpControl or MmiRequest. It also binds VBoxSyncService lazily and hands it sync work. The
 * scheduling and recording calls that reach into that service need it to be set first.
 */
package com.zentevia.managers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.zentevia.VBoxApp;
import com.zentevia.enums.Methods;
import com.zentevia.interfaces.MethodInterface;
import com.zentevia.mmi.MmiRequest;
import com.zentevia.network.AsyncHttpControl;
import com.zentevia.network.HttpControlThtead;
import com.zentevia.objects.TranscoderProfileList;
import com.zentevia.objects.TranscodingProfile;
import com.zentevia.objects.VBoxObject;
import com.zentevia.objects.VBoxTime;
import com.zentevia.services.VBoxSyncService;
import com.zentevia.sync.EpgSyncService;
import com.zentevia.utils.Logger;
import com.zentevia.utils.VBoxConnectHelper;
import com.ralverio.connect.VBoxConnect;
import com.ralverio.connect.model.ExternalMediaStatus;
import com.ralverio.connect.model.SwUpdateRequired;
import com.ralverio.connect.model.Transcoding;
import com.ralverio.connect.model.VBoxDevice;
import com.ralverio.connect.response.ChannelStreamingStatusResponse;

@SuppressWarnings({"WeakerAccess", "unused"})
public class NetworkManager
{
	// Filled by loadBaseUrl during init and shared by every URL-building method except
	// getRecordsList, which reads the base URL from the current device on each call. Before init
	// it is null, and string concatenation makes such URLs start with "null".
	private static String VBOX_BASE_URL;

	private static final String TAG = NetworkManager.class.getSimpleName();

	private static final String AND = "&";
	private static final String CHANNEL_ID = "ChannelID=";
	private static final String TUNER_ID = "TunerID=";
	private static final String MSG_ID = "MsgID=";
	private static final String SLOT_NUM = "SlotNUM=";
	private static final String ANSWER_SIZE = "AnswerSize=";
	private static final String MMI_ANSWER = "MMIAnswer=";
	private static final String CLIENT_ID = "ClientID=";
	private static final String EXTERNAL_IP = "ExternalIP=";
	private static final String EXTERNAL_STREAMING_PORT = "Port=";
	private static final String RECORDS_EXTERNAL = "Externals=YES";

	// Each request URL is the base URL, then this prefix, then a method name, then "&Key=value"
	// pairs. For example, setCiMmiAnswer(1, 2, 0, 1, 3, l) produces
	// ...Method=<name>&TunerID=1&MsgID=2&SlotNUM=0&AnswerSize=1&MMIAnswer=3.
	private static final String HTTP_CONTROL = "/cgi-bin/HttpControl/HttpControlApp?OPTION=1&Method=";

	private static NetworkManager singleManager;
	// True only between onServiceConnected and onServiceDisconnected. mVBoxSync keeps its
	// reference after a disconnect, so the clear methods also check this flag.
	private boolean mSyncServiceBound = false;
	public VBoxSyncService mVBoxSync;
    // Set by syncWithDevice when the service is not yet available, so that the first connection
    // runs the deferred init.
    private boolean startSyncWhenServiceBound = false;

	private NetworkManager() {}
	
	public static NetworkManager getInstance() {
	    
		if(singleManager == null) {
			singleManager = new NetworkManager();
		}
		
		return singleManager;
	}
   
	// Loads the base URL and resets the periodic EPG sync. It does not bind VBoxSyncService;
	// binding happens on the first syncWithDevice or syncEpg.
	public void init()
	{
        Log.d(TAG, "init: ");

		loadBaseUrl();
        startVBoxSyncWork();
	}

    private ServiceConnection mVBoxSyncConn = new ServiceConnection()
    {	
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			Logger.i(TAG, "Service Connected: " + name.getShortClassName());
			VBoxSyncService.LocalBinder binder = (VBoxSyncService.LocalBinder) service;
			mVBoxSync = binder.getService();
			mSyncServiceBound = true;

	        if (startSyncWhenServiceBound) {
				// The flag is cleared before init so that a later reconnection does not start the
				// sync again.
				startSyncWhenServiceBound = false;
				mVBoxSync.init();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			Logger.i(TAG, "Service Disconnected: " + name.flattenToShortString());
			mSyncServiceBound = false;
		}
	};

    private void bindSyncService() {
		Intent intentExpirationService = new Intent(VBoxApp.getContext(), VBoxSyncService.class);
		VBoxApp.getContext().bindService(intentExpirationService, mVBoxSyncConn, Context.BIND_AUTO_CREATE);
	}

    private void startVBoxSyncWork() {
		EpgSyncService.cancelAllSyncRequests(VBoxApp.getContext());
		EpgSyncService.setUpPeriodicSync(VBoxApp.getContext());
	}

	private void loadBaseUrl() {
		VBOX_BASE_URL = VBoxConnect.getDeviceManager().getCurrentDevice().getBaseUrl();
		Logger.i(TAG, "BASE_URL: " + VBOX_BASE_URL);
	}

	// Until the service reference exists, this binds the service and defers init to
	// onServiceConnected. Calling it again before the connection arrives issues another
	// bindService with the same connection object.
	public void syncWithDevice()
	{
		if(mVBoxSync == null) {
			startSyncWhenServiceBound = true;
			bindSyncService();
        } else {
			mVBoxSync.init();
        }
	}

	// Without the service this falls back to syncWithDevice, so the first call runs init rather
	// than the database version check.
	public void syncEpg()
	{
		if(mVBoxSync == null) {
			syncWithDevice();
		} else {
			mVBoxSync.checkVBoxDataBaseVersion();
		}
	}

	// Does nothing when the service is missing or disconnected.
	public void clearScheduleData() {
		if((mVBoxSync != null) && mSyncServiceBound) {
			mVBoxSync.mRecordsThread.clearRecordings();
			mVBoxSync.mReminderThread.clearReminders();
		}
	}

	public void clearRecords() {
		if((mVBoxSync != null) && mSyncServiceBound) {
			mVBoxSync.mRecordsThread.clearRecordings();
		}
	}

	// Has no null check, so mVBoxSync must already be set, for example by an earlier
	// syncWithDevice whose connection has arrived.
	public void queryRecordings() {
		mVBoxSync.checkForExternalMediaSeries(null);
	}

	public void querySystemTime(final MethodInterface<VBoxTime> listener) {
		VBoxConnect.getDeviceManager().querySystemTime((ralveRioStatus, s) -> {
			if (ralveRioStatus == null) {
				// Success is reported with code "0" and an empty description. The error branch
				// fills the same shape with the device's error code and description.
				VBoxTime vBoxTime = new VBoxTime("0", "");
				vBoxTime.setTime(s);

				listener.onDataReceived(vBoxTime);
			} else {
				listener.onDataError(new VBoxTime(String.valueOf(ralveRioStatus.getErrorCode()), ralveRioStatus.getDescription()));
			}
		});
	}

	public void queryTranscodingProfiles(final MethodInterface<TranscoderProfileList> listener) {
		VBoxConnect.getDeviceManager().getTranscodingProfiles((ralveRioStatus, transcodings) -> {
			if (ralveRioStatus == null) {
				TranscoderProfileList profileList = new TranscoderProfileList("0", "");

				TranscodingProfile profile = new TranscodingProfile();
				profile.mProfileName = "None";
				profileList.mList.add(profile);
				for (Transcoding transcoding : transcodings) {
					profile = new TranscodingProfile();
					profile.mProfileName = transcoding.name;
					profileList.mList.add(profile);
				}
				listener.onDataReceived(profileList);
			} else {
				listener.onDataError(VBoxConnectHelper.vboxObjectFromStatus(ralveRioStatus));
			}
		});
	}

	public void queryDataBaseVersion(final MethodInterface<VBoxObject> listener) {
		VBoxConnect.getDeviceManager().queryDatabaseVersion((ralveRioStatus, dataBaseVersion) -> {
			if (ralveRioStatus == null) {
				VBoxObject vBoxObject = VBoxObject.createDefault();
				vBoxObject.setChannelsDataBaseVersion(dataBaseVersion.channelsVersion);
				vBoxObject.setProgramsDataBaseVersion(dataBaseVersion.programsVersion);
				listener.onDataReceived(vBoxObject);
			} else {
				listener.onDataError(VBoxConnectHelper.vboxObjectFromStatus(ralveRioStatus));
			}
		});
	}

	// Builds the request from the current device rather than VBOX_BASE_URL, and always asks for
	// external records too. For an external device it adds ExternalIP and Port, e.g.
	// ...Method=<name>&Externals=YES&ExternalIP=<ip>&Port=<port>. The raw-typed listener is handed
	// to HttpControlThtead.
	public void getRecordsList(final MethodInterface listener)
	{
		VBoxDevice device = VBoxConnect.getDeviceManager().getCurrentDevice();
		String url = device.getBaseUrl()+HTTP_CONTROL + Methods.METHOD_GET_RECORDS_LIST.getMethodName();

		url = url+AND+RECORDS_EXTERNAL;

		Logger.i(TAG, "Method: " + Methods.METHOD_GET_RECORDS_LIST.getMethodName() + " " + RECORDS_EXTERNAL);

		if (device.isExternalDevice())
		{
			url = url+AND+EXTERNAL_IP+device.getExternalIp();
			url = url+AND+EXTERNAL_STREAMING_PORT+device.getStreamingPort();
		}
		
		HttpControlThtead netThread = new HttpControlThtead(url, Methods.METHOD_GET_RECORDS_LIST, listener);
		netThread.start();
	}

	public void queryExternalMediaStatus(final MethodInterface<ExternalMediaStatus> listener) {
		VBoxConnect.getDeviceManager().queryExternalMediaStatus((ralveRioStatus, externalMediaStatus) -> {
			if (ralveRioStatus == null) {
				listener.onDataReceived(externalMediaStatus);
			} else {
				listener.onDataError(VBoxConnectHelper.vboxObjectFromStatus(ralveRioStatus));
			}
		});
	}

	public void queryIsSwUpdateRequired(final MethodInterface<SwUpdateRequired> listener) {
		VBoxConnect.getDeviceManager().isSwUpdateRequired((ralveRioStatus, swUpdateRequired) -> {
			if (ralveRioStatus == null) {
				listener.onDataReceived(swUpdateRequired);
			} else {
				listener.onDataError(VBoxConnectHelper.vboxObjectFromStatus(ralveRioStatus));
			}
		});
	}

	public void queryChannelStreamingStatus(String channelId, String requestId,
                                            final MethodInterface<ChannelStreamingStatusResponse> listener) {
		// The decoded id is sent to the device. The response's channelId is then overwritten with
		// the caller's original string, so callers can match it against the id they passed.
		String id = Uri.decode(channelId);
		VBoxConnect.getDeviceManager().queryChannelStreamingStatus(id, requestId, (ralveRioStatus, channelStreamingStatusResponse) -> {
			if (ralveRioStatus == null) {
                channelStreamingStatusResponse.channelId = channelId;
				listener.onDataReceived(channelStreamingStatusResponse);
			} else {
				listener.onDataError(VBoxConnectHelper.vboxObjectFromStatus(ralveRioStatus));
			}
		});
	}

	public void queryNumberOfChannels(final MethodInterface<VBoxObject> listener) {
		VBoxConnect.getDeviceManager().queryXmlTvNumOfChannels((ralveRioStatus, count) -> {
			if (ralveRioStatus == null) {
				VBoxObject vBoxObject = VBoxObject.createDefault();
				vBoxObject.setNumberOfChannels(count);
				listener.onDataReceived(vBoxObject);
			} else {
				// Unlike the other methods, this builds the error object directly from the status
				// code and description.
				listener.onDataError(VBoxObject.createError(ralveRioStatus.getErrorCode(), ralveRioStatus.getDescription()));
			}
		});
	}

    public void scheduleProgramRecord(String channelID, String programTitle, String startTime, boolean isOffline,
                                      final MethodInterface<VBoxObject> listener) {

	    // The time zone from the sync service's time thread is appended before decoding, so
	    // escapes in either part are decoded together. mVBoxSync must already be set, or this
	    // dereferences null.
	    startTime += mVBoxSync.mTimeThread.getTimeZone();
	    startTime = Uri.decode(startTime);

        VBoxConnect.getDeviceManager()
                .scheduleProgramRecord(Uri.decode(channelID), programTitle, startTime, isOffline, (ralveRioStatus, res) -> {

            if (ralveRioStatus == null) {
	            listener.onDataReceived(VBoxObject.createDefault());
            } else {
                listener.onDataError(VBoxConnectHelper.vboxObjectFromStatus(ralveRioStatus));
            }
        });
    }

	public void scheduleChannelRecord(final String channelId, String startDate, String endDate, final String profileName,
                                          final MethodInterface<Integer> listener) {

	    // Here only the time zone is decoded; it is appended to both dates, which are otherwise
	    // sent as given. Like scheduleProgramRecord, this needs mVBoxSync to be set.
	    final String timeZone = Uri.decode(mVBoxSync.mTimeThread.getTimeZone());

		startDate += timeZone;
		endDate += timeZone;

        VBoxConnect.getDeviceManager()
                .scheduleChannelRecord(Uri.decode(channelId),
                startDate,
                endDate,
                profileName, (ralveRioStatus, recordId) -> {
			if (ralveRioStatus == null) {
				// This method tolerates a null listener; the result is then dropped.
				if(listener != null) {
					listener.onDataReceived(recordId);
				}
			} else {
				if(listener != null) {
					listener.onDataError(VBoxConnectHelper.vboxObjectFromStatus(ralveRioStatus));
				}
			}
		});
	}

	// The url argument is appended after "&" unchanged, so it must already hold the encoded
	// key=value pairs. The request uses VBOX_BASE_URL, so init must have run.
	public void seriesChannelRecord(final String url, final MethodInterface<VBoxObject> listener)
	{
		String urlVal = VBOX_BASE_URL;
		urlVal += HTTP_CONTROL;
		urlVal += Methods.METHOD_SCHEDULE_CHANNEL_RECORD.getMethodName();
		urlVal += AND;
		urlVal += url;

		Logger.i(TAG, "seriesChannelRecord" + ", " + "Calling URL" + ": " + urlVal);

		HttpControlThtead netThread = new HttpControlThtead(urlVal, Methods.METHOD_SCHEDULE_CHANNEL_RECORD, listener);
		netThread.start();
	}

	public void cancelRecord(int recordId, final MethodInterface<VBoxObject> listener) {

		VBoxConnect.getDeviceManager().cancelRecording(recordId, (ralveRioStatus, aVoid) -> {
			if (ralveRioStatus == null) {
				listener.onDataReceived(VBoxObject.createDefault());
			} else {
				listener.onDataError(VBoxConnectHelper.vboxObjectFromStatus(ralveRioStatus));
			}
		});
	}

	public void deleteRecord(int recordId, final MethodInterface<VBoxObject> listener) {

		VBoxConnect.getDeviceManager().deleteRecord(recordId, (ralveRioStatus, aVoid) -> {
			if (ralveRioStatus == null) {
				listener.onDataReceived(VBoxObject.createDefault());
			} else {
				listener.onDataError(VBoxConnectHelper.vboxObjectFromStatus(ralveRioStatus));
			}
		});
	}

	public void deleteExternal(String idPath, final MethodInterface<VBoxObject> listener) {

		VBoxConnect.getDeviceManager().deleteExternalRecord(idPath, (ralveRioStatus, aVoid) -> {
			if (ralveRioStatus == null) {
				// Success delivers null instead of a default VBoxObject, so listeners must not
				// dereference the result.
				listener.onDataReceived(null);
			} else {
				listener.onDataError(VBoxConnectHelper.vboxObjectFromStatus(ralveRioStatus));
			}
		});
	}

	public void queryCAMsupport(final MethodInterface<VBoxObject> listener)
	{
		String url = VBOX_BASE_URL+HTTP_CONTROL + Methods.METHOD_QUERY_CAM_SUPPORT.getMethodName();
		Logger.i(TAG, "Method: " + Methods.METHOD_QUERY_CAM_SUPPORT.getMethodName());
		
		HttpControlThtead netThread = new HttpControlThtead(url, Methods.METHOD_QUERY_CAM_SUPPORT, listener);
		netThread.start();
	}

    // The client and channel ids are appended unencoded. The started MmiRequest is returned so the
    // caller keeps a reference to the running request.
    public MmiRequest getCiMmiEvent(int clientId, String channelId, final MethodInterface<String> listener) {
        String url = VBOX_BASE_URL + HTTP_CONTROL + Methods.METHOD_GET_MMI_EVENT.getMethodName() + AND + CLIENT_ID + clientId +
				AND + CHANNEL_ID + channelId;

        Logger.i(TAG, url);

		MmiRequest request = new MmiRequest(listener);
        request.execute(url);

		return request;
	}

    // The five integers are appended in this fixed order, and the request runs on an
    // AsyncHttpControl that is given the listener.
    public void setCiMmiAnswer(final int TunerID, final int MsgID,
    		final int SlotNum, final int AnswerSize, final int MMIAnswer, final MethodInterface<VBoxObject> listener)
	{
		String url = VBOX_BASE_URL+HTTP_CONTROL + Methods.METHOD_SET_MMI_ANSWER.getMethodName();
		url += AND+TUNER_ID+TunerID;
		url += AND+MSG_ID+MsgID;
		url += AND+SLOT_NUM+SlotNum;
		url += AND+ANSWER_SIZE+AnswerSize;
		url += AND+MMI_ANSWER+MMIAnswer;
		Logger.i(TAG, "Method: " + Methods.METHOD_SET_MMI_ANSWER.getMethodName());
		
		AsyncHttpControl asyncHttp = new AsyncHttpControl(Methods.METHOD_SET_MMI_ANSWER, listener);
		asyncHttp.execute(url);
	}

    public void getCAMMmiMainMenu(final int slotNum, final MethodInterface<VBoxObject> listener)
	{
		// Only the slot number is sent as a parameter.
		String url = VBOX_BASE_URL+HTTP_CONTROL + Methods.METHOD_GET_CAM_MMI_MAIN_MENU.getMethodName();
		url += AND+SLOT_NUM+slotNum;
		Logger.i(TAG, "Method: " + Methods.METHOD_GET_CAM_MMI_MAIN_MENU.getMethodName());
		
		AsyncHttpControl asyncHttp = new AsyncHttpControl(Methods.METHOD_GET_CAM_MMI_MAIN_MENU, listener);
		asyncHttp.execute(url);
	}
}
