/*
 * Wraps one TV box (a VBoxDevice) and turns each of its HTTP endpoints into either a callback
 * method or a blocking Java method. Most asynchronous methods get a VBoxHttpControl bound to the
 * device's base URL and enqueue the Retrofit call. They then pass the caller's Callback either the
 * unwrapped payload with a null status, or a Status with a null value. The setup checks chain
 * several queries that fill the shared Setup field, which getBoardInfo, isTranscodingAllowed and
 * downloadFileUrlToPublic read later, so one setup check must finish before those are used.
 * Blocking variants run on the calling thread and return null or zero instead of a Status, while
 * the InputStream variants skip Retrofit parsing and return the raw body.
 */
package com.ralverio.connect;

import android.net.Uri;
import android.util.Log;

import com.ralverio.connect.common.remote_access.VBoxRemoteAccess;
import com.ralverio.connect.common.update_device.VBoxDeviceUpdate;
import com.ralverio.connect.interfaces.VBoxCallback;
import com.ralverio.connect.model.BackupFile;
import com.ralverio.connect.model.BoardInfo;
import com.ralverio.connect.model.Country;
import com.ralverio.connect.model.CountryInfo;
import com.ralverio.connect.model.DataBaseVersion;
import com.ralverio.connect.model.Domain;
import com.ralverio.connect.model.DownloadFileUrlToPublic;
import com.ralverio.connect.model.ExternalMediaStatus;
import com.ralverio.connect.model.Folder;
import com.ralverio.connect.model.Media;
import com.ralverio.connect.model.PortForwardingSupport;
import com.ralverio.connect.model.Record;
import com.ralverio.connect.model.RecordingPath;
import com.ralverio.connect.model.RecordingStatus;
import com.ralverio.connect.model.Setup;
import com.ralverio.connect.model.Status;
import com.ralverio.connect.model.SwUpdateRequired;
import com.ralverio.connect.model.SwUpdateStatus;
import com.ralverio.connect.model.Transcoding;
import com.ralverio.connect.model.TunersBoardConfiguration;
import com.ralverio.connect.model.VBoxDevice;
import com.ralverio.connect.model.WakeOnLanSupport;
import com.ralverio.connect.model.XmlTvChannel;
import com.ralverio.connect.model.XmlTvSelection;
import com.ralverio.connect.response.BackupFilesResponse;
import com.ralverio.connect.response.BoardInfoResponse;
import com.ralverio.connect.response.CableProviderResponse;
import com.ralverio.connect.response.Callback;
import com.ralverio.connect.response.ChannelStreamingStatusResponse;
import com.ralverio.connect.response.CountryInfoResponse;
import com.ralverio.connect.response.CountryListResponse;
import com.ralverio.connect.response.DataBaseVersionResponse;
import com.ralverio.connect.response.DeviceLocationResponse;
import com.ralverio.connect.response.DeviceNameResponse;
import com.ralverio.connect.response.DownloadFileUrlToPublicResponse;
import com.ralverio.connect.response.ExternalMediaResponse;
import com.ralverio.connect.response.MediaDirectoriesResponse;
import com.ralverio.connect.response.MediaListResponse;
import com.ralverio.connect.response.NetworkServersResponse;
import com.ralverio.connect.response.NumOfChannelsResponse;
import com.ralverio.connect.response.PortForwardingSupportResponse;
import com.ralverio.connect.response.RecordResponse;
import com.ralverio.connect.response.RecordingPathResponse;
import com.ralverio.connect.response.RecordingStatusResponse;
import com.ralverio.connect.response.RecordsListResponse;
import com.ralverio.connect.response.RemoteAccessResponse;
import com.ralverio.connect.response.SwUpdateRequiredResponse;
import com.ralverio.connect.response.SwUpdateStatusResponse;
import com.ralverio.connect.response.SystemTimeResponse;
import com.ralverio.connect.response.TranscodingResponse;
import com.ralverio.connect.response.TunersBoardConfigurationResponse;
import com.ralverio.connect.response.VBoxResponse;
import com.ralverio.connect.response.WakeOnLanResponse;
import com.ralverio.connect.response.XmlTvChannelListResponse;
import com.ralverio.connect.response.XmlTvSelectionResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Holds no connection of its own: each request asks the VBoxHttpControl factory for an instance
 * for a base URL. The only long-lived state is the device, the Setup snapshot and the two helpers.
 */
public class DeviceManager {

	/**
	 * The fully qualified class name, used as the Android log tag by the record-list and
	 * record-deletion methods.
	 */
	private static final String TAG = DeviceManager.class.getName();
	/**
	 * Fixed for the lifetime of this manager. isDeviceAvailable and the local/external getters
	 * accept null, but every request method reads it directly, so requests need a non-null device.
	 */
	private final VBoxDevice currentDevice;
	/**
	 * Created in the constructor with a reference back to this manager. checkDeviceSetup and
	 * checkDeviceUpdate both call its init.
	 */
	private VBoxDeviceUpdate updateHelper;
	/**
	 * Stays null until checkDeviceSetup reaches the end of its query chain and checkRemoteAccess
	 * builds it, so getRemoteAccess can return null before then.
	 */
	private VBoxRemoteAccess remoteAccess;
	/**
	 * Snapshot created by either setup check, then filled in later as the board info and tuner
	 * queries answer. It is null until the first channel-count query succeeds.
	 */
	private Setup setup;

	/**
	 * Private, so instances come only through init; the update helper is given a reference back to
	 * this manager.
	 */
	private DeviceManager(VBoxDevice currentDevice) {
		this.currentDevice = currentDevice;
		this.updateHelper = new VBoxDeviceUpdate(this);
	}

	/**
	 * Package-private factory that does no network work, so the device's setup stays unknown until
	 * a check method is called.
	 */
	static DeviceManager init(VBoxDevice currentDevice){
		return new DeviceManager(currentDevice);
	}

	/**
	 * Runs a chain in order: channel count, then database version. Only if both succeed does it
	 * build a new Setup and start the tuner, board and remote-access steps. A failure in either of
	 * the first two queries goes straight to get with a null Setup and ends the chain. The
	 * caller's callback is fired by checkTuners, so it arrives once the tuner query answers, even
	 * if that query failed.
	 */
	public void checkDeviceSetup(final Callback.Get<Setup> get) {

		queryXmlTvNumOfChannels((status, channels) -> {

			// A null status means the count arrived, and channels then holds it.
			if(status == null) {

				queryDatabaseVersion((status1, databaseVersion) -> {

					if(status1 == null){

						// Replacing setup here discards any board or tuner data from an earlier
						// check; the new object starts with only the channel count and database
						// version.
						setup = new Setup(channels);
						setup.setChannelsDatabaseVersion(databaseVersion);
						// Only this step reports back to get, and its report does not wait for the
						// board query below.
						checkTuners(get);
						// Passing null makes the board query fire-and-forget: its result is
						// written into setup whenever it arrives and nobody is notified. Code that
						// reads getBoardInfo as soon as get fires may therefore still find no
						// board info.
						checkBoardInfo(null);
						// Built only after setup exists; each call to checkDeviceSetup creates a
						// new remote-access helper.
						checkRemoteAccess();
						// Uses the no-argument init, unlike checkDeviceUpdate, which hands the
						// helper a DeviceUpdateCallback.
						updateHelper.init();

					} else get.onResult(status1, null);

				});

			} else get.onResult(status, null);

		});

	}

	/**
	 * Shorter chain for the TV-input path: channel count, then board info, with no database
	 * version, tuner, remote-access or update steps. Here the caller's callback waits for the
	 * board query, so the Setup it receives carries board info whenever that query succeeded.
	 */
	public void checkDeviceSetupForTvInput(final Callback.Get<Setup> get) {

		queryXmlTvNumOfChannels((status, channels) -> {

			if(status == null) {

				// The Setup built here has no database version, unlike the one from
				// checkDeviceSetup.
				setup = new Setup(channels);
				checkBoardInfo(get);

			} else get.onResult(status, null);

		});

	}

	/**
	 * Stores board info in the current setup only when the query succeeded. A failed query leaves
	 * the board info untouched and is still reported to get with a null status. A null get skips
	 * notification entirely.
	 */
	private void checkBoardInfo(final Callback.Get<Setup> get) {

		queryBoardInfo((status, boardInfo) -> {

			if (status == null) setup.setBoardInfo(boardInfo);
			if(get != null) get.onResult(null, setup);

		});

	}

	/**
	 * Same pattern for the tuner configuration, but here get must not be null, and it always
	 * receives setup with a null status, whatever the query returned.
	 */
	private void checkTuners(final Callback.Get<Setup> get) {

		queryTunersBoardConfiguration((status, boardConfiguration) -> {

			if (status == null) setup.setBoardConfiguration(boardConfiguration);

			get.onResult(null, setup);

		});
	}

	/**
	 * Passes the caller's callback to the update helper; setup is not rebuilt.
	 */
	public void checkDeviceUpdate(VBoxDeviceUpdate.DeviceUpdateCallback callback) {
		updateHelper.init(callback);
	}

	/**
	 * Each call replaces any earlier VBoxRemoteAccess instance.
	 */
	private void checkRemoteAccess() {
		remoteAccess = new VBoxRemoteAccess(this);
	}

	/**
	 * Checks for the tuner configuration file with a plain OkHttp GET instead of a Retrofit
	 * endpoint, so the body is never parsed. The value is true for any 2xx answer and false for
	 * any other HTTP code, with a null status in both cases. Only a transport failure gives a
	 * network-error Status, and then the value is false.
	 */
	public void checkDeviceTunersExist(final Callback.Get<Boolean> callback){

		// Builds an absolute URL from the device base URL instead of going through the Retrofit
		// service interface.
		final String url = String.format("%s/pub/config/tuners.xml", currentDevice.getBaseUrl());
		Request request = new Request.Builder().url(url).build();

		VBoxHttpControl.Factory.getVBoxHttpClientFor(request.url().toString()).newCall(request).enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(okhttp3.Call call, IOException e) {
				callback.onResult(Status.createNetworkError(e.getMessage()), false);
			}
			@Override
			public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
				boolean successful = response.isSuccessful();
				// Closed before the callback runs, so the connection is released even though the
				// body is never read.
				response.close();
				callback.onResult(null, successful);
			}
		});
	}

	public boolean isDeviceUpdateAvailable() {
		return updateHelper.isDeviceUpdateAvailable();
	}

	public VBoxDeviceUpdate getDeviceUpdateHelper() {
		return updateHelper;
	}

	/**
	 * Requests a firmware update through the ManageApp CGI endpoint.
	 *
	 * @param openFile value sent as OPEN_FILE
	 * @param updateTo value sent as UpdateTo
	 */
	public void updateVersionWorkAroundBeforeV2_65(String openFile, String updateTo, Callback.Get<Boolean> callback) {

		// Both values are put into the query string by String.format before OkHttp parses the URL,
		// so callers must pass text that is already valid in a query string. Success means only an
		// HTTP 2xx; the body is closed unread.
		final String query = "%s/cgi-bin/ManageApp/ManageApp?OPTION=10&OPEN_FILE=%s&UpdateSource=NET&UpdateTo=%s";
		final String url = String.format(query, currentDevice.getBaseUrl(), openFile, updateTo);
		Request request = new Request.Builder().url(url).build();

		VBoxHttpControl.Factory.getVBoxHttpClientFor(request.url().toString()).newCall(request).enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(okhttp3.Call call, IOException e) {
				callback.onResult(Status.createNetworkError(e.getMessage()), false);
			}
			@Override
			public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
				boolean successful = response.isSuccessful();
				response.close();
				callback.onResult(null, successful);
			}
		});

	}

	/* ** GETTERS ** */

	public boolean isDeviceAvailable() {
		// True whenever a device object was given to init; no network check is made.
		return currentDevice != null;
	}

	public VBoxDevice getCurrentDevice() {
		return currentDevice;
	}

	public boolean isLocalDevice() {
		// Accepts a null device, which counts as neither local nor external.
		return currentDevice != null && currentDevice.isLocalDevice();
	}

	public boolean isExternalDevice() {
		return currentDevice != null && currentDevice.isExternalDevice();
	}

	/**
	 * Can return null before a setup check has produced its first Setup.
	 */
	public Setup getDeviceSetup(){
		return setup;
	}

	public BoardInfo getBoardInfo() {
		// Throws when no setup check has run instead of returning null. The board info it returns
		// can still be null if the board query failed or has not answered yet.
		if (setup == null) throw new RuntimeException("Device setup is null, this should not happen.");
		return setup.getBoardInfo();
	}

	public VBoxRemoteAccess getRemoteAccess(){
		return remoteAccess;
	}

	public boolean isTranscodingAllowed(){
		// Local devices always get false. Other devices need at least one transcoder:
		// numOfTranscoders 2 gives true, 0 gives false. Both setup and its board info must be
		// present.
		return !isLocalDevice() && setup.getBoardInfo().numOfTranscoders > 0;
	}

	/* ********************************** */
	/*          HTTP CONTROL              */
	/* ********************************** */

	public VBoxHttpControl getHttpControl(){
		// Default control: the device's base URL, a 30-second read timeout (30000 ms) and retry on
		// connection failure. Almost every request method below uses it.
		return getHttpControl(currentDevice.getBaseUrl(), TimeUnit.SECONDS.toMillis(30), true);
	}

	/**
	 * Same device URL with a read timeout in milliseconds and a retry flag chosen by the caller;
	 * downloadFileUrlToPublic sets both.
	 */
	public VBoxHttpControl getHttpControl(long readTimeout, boolean retryOnConnectionFailure){
		return getHttpControl(currentDevice.getBaseUrl(), readTimeout, retryOnConnectionFailure);
	}

	/**
	 * Targets another device's base URL with the default timeout and retry, and leaves
	 * currentDevice unchanged.
	 */
	public VBoxHttpControl getHttpControl(VBoxDevice device){
		return getHttpControl(device.getBaseUrl(), TimeUnit.SECONDS.toMillis(30), true);
	}

	/**
	 * All three public overloads end here; the timeout reaches the factory in milliseconds.
	 */
	private VBoxHttpControl getHttpControl(String baseUrl, long readTimeout, boolean retryOnConnectionFailure) {
		return VBoxHttpControl.Factory.getVBoxInstance(baseUrl, readTimeout, retryOnConnectionFailure);
	}

	/**
	 * Factory instance created from the base URL alone, with no timeout or retry arguments.
	 * doSwUpdate and queryChannelStreamingStatus use it with bare Retrofit callbacks.
	 */
	VBoxHttpControl getDefaultHttpControl(){
		return VBoxHttpControl.Factory.getDefaultInstance(currentDevice.getBaseUrl());
	}

	VBoxHttpControl getDefaultHttpControl(String baseUrl){
		return VBoxHttpControl.Factory.getDefaultInstance(baseUrl);
	}

	/* ********************************** */
	/*              API                   */
	/* ********************************** */

	/* BACKUP */

	public void getSetupBackupFiles(final Callback.Get<List<BackupFile>> callback) {
		// Returns only the setup section of the backup listing; getChannelsBackupFiles reads the
		// channels section of the same response type.
		getHttpControl().getSetupBackupFiles().enqueue(new VBoxCallback<BackupFilesResponse>() {
			@Override
			public void success(BackupFilesResponse response) {
				callback.onResult(null, response.data.backupFiles.setupBackup);
			}
			@Override
			public void error(Status status) {
				callback.onResult(status, null);
			}
		});
	}

	public void getChannelsBackupFiles(final Callback.Get<List<BackupFile>> callback) {
		getHttpControl().getChannelsBackupFiles().enqueue(new VBoxCallback<BackupFilesResponse>() {
			@Override
			public void success(BackupFilesResponse response) {
				callback.onResult(null, response.data.backupFiles.channelsBackup);
			}
			@Override
			public void error(Status status) {
				callback.onResult(status, null);
			}
		});
	}

	public void restoreSetupBackup(String backupFileName, final Callback.Get<Boolean> callback) {
		// The first argument selects which kind of backup to restore, and restoreChannelsBackup
		// passes Channels to the same endpoint. The Boolean is true with a null status on success
		// and false with the Status on failure, never null.
		getHttpControl().restoreBackup("Setup", backupFileName)
				.enqueue(new VBoxCallback<VBoxResponse>() {
					@Override
					public void success(VBoxResponse response) {
						callback.onResult(null, true);
					}
					@Override
					public void error(Status status) {
						callback.onResult(status, false);
					}
				});
	}

	public void restoreChannelsBackup(String backupFileName, final Callback.Get<Boolean> callback) {
		getHttpControl().restoreBackup("Channels", backupFileName)
				.enqueue(new VBoxCallback<VBoxResponse>() {
					@Override
					public void success(VBoxResponse response) {
						callback.onResult(null, true);
					}
					@Override
					public void error(Status status) {
						callback.onResult(status, false);
					}
				});
	}

	/**
	 * Same true/false convention as the restore methods; createSetupBackup below differs only in
	 * the endpoint it calls.
	 */
	public void createFullBackup(Callback.Get<Boolean> callback) {
		getHttpControl().createFullBackup()
				.enqueue(new VBoxCallback<VBoxResponse>() {
					@Override
					public void success(VBoxResponse response) {
						callback.onResult(null,true);
					}
					@Override
					public void error(Status status) {
						callback.onResult(status,false);
					}
				});
	}

	public void createSetupBackup(Callback.Get<Boolean> callback) {
		getHttpControl().createSetupBackup()
				.enqueue(new VBoxCallback<VBoxResponse>() {
					@Override
					public void success(VBoxResponse response) {
						callback.onResult(null, true);
					}

					@Override
					public void error(Status status) {
						callback.onResult(status, false);
					}
				});
	}

	/* SYSTEM */

	public void querySystemTime(Callback.Get<String> callback) {
		getHttpControl().querySystemTime()
				.enqueue(new VBoxCallback<SystemTimeResponse>() {
					@Override
					public void success(SystemTimeResponse response) {
						// Forwards the current field of the time block as a string, not as a
						// parsed date.
						callback.onResult(null,response.time.current);
					}
					@Override
					public void error(Status status) {
						callback.onResult(status, null);
					}
				});
	}

	/**
	 * Board info for the managed device; checkBoardInfo stores this result in setup.
	 */
	public void queryBoardInfo(Callback.Get<BoardInfo> callback){
		getHttpControl().queryBoardInfo()
				.enqueue(new VBoxCallback<BoardInfoResponse>() {
					@Override
					public void success(BoardInfoResponse response) {
						callback.onResult(null, response.boardInfo);
					}
					@Override
					public void error(Status status) {
						callback.onResult(status, null);
					}
				});
	}

	public void queryBoardInfo(String url, final Callback.Get<BoardInfo> callback) {
		// Builds a temporary device from the URL, so another box can be queried without changing
		// currentDevice or setup.
		final VBoxDevice device = VBoxDevice.createForm(url);
		getHttpControl(device).queryBoardInfo()
				.enqueue(new VBoxCallback<BoardInfoResponse>() {
					@Override
					public void success(BoardInfoResponse response) {
						callback.onResult(null, response.boardInfo);
					}
					@Override
					public void error(Status status) {
						callback.onResult(status, null);
					}
				});
	}

	/**
	 * Blocking version that runs on the caller's thread. It returns null both for an HTTP error
	 * and for a failure reported in the body, so null does not tell the two apart. A transport
	 * IOException propagates to the caller.
	 */
	public DataBaseVersion requestDatabaseVersion() throws IOException {
		Response<DataBaseVersionResponse> response = getHttpControl().queryDataBaseVersion().execute();
		if(response.isSuccessful()){
			DataBaseVersionResponse response1 = response.body();
			// A second check on the parsed body; an HTTP 2xx alone is not treated as success.
			if(response1.isSuccessful()){
				return response1.dataBaseVersion;
			}
		}
		return null;
	}

	/**
	 * Asynchronous counterpart, used by checkDeviceSetup as the second step of its chain.
	 */
	public void queryDatabaseVersion(final Callback.Get<DataBaseVersion> callback) {
		getHttpControl().queryDataBaseVersion()
				.enqueue(new VBoxCallback<DataBaseVersionResponse>() {
					@Override
					public void success(DataBaseVersionResponse response) {
						callback.onResult(null, response.dataBaseVersion);
					}
					@Override
					public void error(Status status) {
						callback.onResult(status, null);
					}
				});
	}

	/**
	 * Blocking channel count that returns 0 on any HTTP or body-level failure, so 0 cannot be told
	 * apart from a device with no channels.
	 */
	public int queryXmlTvNumOfChannels() throws IOException {
		Response<NumOfChannelsResponse> response = getHttpControl().queryXmltvNumOfChannels().execute();
		if(response.isSuccessful()){
			NumOfChannelsResponse response1 = response.body();
			if(response1.isSuccessful()){
				return response1.numOfChannels.channels;
			}
		}
		return 0;
	}

	/**
	 * Asynchronous counterpart, used as the first step of both setup checks. On failure it reports
	 * a null Integer, not 0.
	 */
	public void queryXmlTvNumOfChannels(final Callback.Get<Integer> callback) {
		getHttpControl().queryXmltvNumOfChannels()
				.enqueue(new VBoxCallback<NumOfChannelsResponse>() {
					@Override
					public void success(NumOfChannelsResponse response) {
						int numOfChannels = response.numOfChannels.channels;
						callback.onResult(null, numOfChannels);
					}
					@Override
					public void error(Status status) {
						callback.onResult(status, null);
					}
				});
	}

	/* DEVICE UPDATE */

	public void isSwUpdateRequired(final Callback.Get<SwUpdateRequired> callback) {
		// Passes the response's data block through unchanged as the SwUpdateRequired value.
		getHttpControl().isSwUpdateRequired()
				.enqueue(new VBoxCallback<SwUpdateRequiredResponse>() {
					@Override
					public void success(SwUpdateRequiredResponse response) {
						callback.onResult(null, response.data);
					}
					@Override
					public void error(Status status) {
						callback.onResult(status, null);
					}
				});
	}

	public void downloadFileUrlToPublic(final String url, boolean wait, final Callback.Get<DownloadFileUrlToPublic> callback) {
		// Decodes percent escapes first, so callers pass the URL in encoded form; for example, %20
		// in the argument becomes a space before sending.
		final String decodedUrl = Uri.decode(url);
		// The device receives the literal YES or NO.
		final String waitString = wait ? "YES" : "NO";
		// Devices whose board info reports isDeviceVT get /cache as the location; for all others
		// null is passed. This reads setup's board info, so a setup check that stored board info
		// must have finished.
		final String location = setup.getBoardInfo().isDeviceVT() ? "/cache" : null;
		// Waiting requests get 30 seconds (30000 ms) with retry on connection failure. Non-waiting
		// requests get 5 minutes (300000 ms) with no retry, because wait is also passed as the
		// retry flag.
		long timeout = wait? TimeUnit.SECONDS.toMillis(30) : TimeUnit.MINUTES.toMillis(5);
		getHttpControl(timeout, wait).downloadFileUrlToPublic(decodedUrl, waitString, location)
				.enqueue(new VBoxCallback<DownloadFileUrlToPublicResponse>() {
					@Override
					public void success(DownloadFileUrlToPublicResponse response) {
						callback.onResult(null, response.data);
					}
					@Override
					public void error(Status status) {
						callback.onResult(status, null);
					}
				});
	}

	/**
	 * Set callback convention: a null status on success, the error Status otherwise.
	 */
	public void systemRestart(final Callback.Set callback) {
		getHttpControl().systemRestart()
				.enqueue(new VBoxCallback<VBoxResponse>() {
					@Override
					public void success(VBoxResponse response) {
						callback.onResult(null);
					}
					@Override
					public void error(Status status) {
						callback.onResult(status);
					}
				});
	}

	public void doSwUpdate(String url, final Callback.Set callback) {
		// Uses the default control with a bare Retrofit callback, so any HTTP answer, including an
		// error code, reports a null status. Only a transport failure gives a network-error
		// Status.
		getDefaultHttpControl().doSwUpdate(url)
				.enqueue(new retrofit2.Callback<VBoxResponse>() {
					@Override
					public void onResponse(Call<VBoxResponse> call, Response<VBoxResponse> response) {
						// Neither the HTTP code nor the body is inspected.
						callback.onResult(null);
					}
					@Override
					public void onFailure(Call<VBoxResponse> call, Throwable t) {
						callback.onResult(Status.createNetworkError(t.getMessage()));
					}
				});
	}

	public void querySwUpdateStatus(final Callback.Get<SwUpdateStatus> callback) {
		getHttpControl().querySwUpdateStatus()
				.enqueue(new VBoxCallback<SwUpdateStatusResponse>() {
					@Override
					public void success(SwUpdateStatusResponse response) {
						callback.onResult(null,response.data);
					}
					@Override
					public void error(Status status) {
						callback.onResult(status, null);
					}
				});
	}

	/* DEVICE NAME & LOCATION */

	public void getCountriesList(final Callback.Get<List<Country>> callback) {
		getHttpControl().getCountryList()
				.enqueue(new VBoxCallback<CountryListResponse>() {
					@Override
					public void success(CountryListResponse response) {
						callback.onResult(null, response.countries);
					}
					@Override
					public void error(Status status) {
						callback.onResult(status, null);
					}
				});
	}

	public void getDeviceLocation(final Callback.Get<Country> callback) {
		getHttpControl().getDeviceLocation()
				.enqueue(new VBoxCallback<DeviceLocationResponse>() {
					@Override
					public void success(DeviceLocationResponse response) {
						callback.onResult(null, response.location);
					}
					@Override
					public void error(Status status) {
						callback.onResult(status, null);
					}
				});
	}

	/**
	 * Sends the country ISO code and time zone in one request; only the outcome status is
	 * reported.
	 */
	public void setDeviceLocation(String iso, String timezone, final Callback.Set callback) {
		getHttpControl().setDeviceLocation(iso, timezone)
				.enqueue(new VBoxCallback<VBoxResponse>() {
					@Override
					public void success(VBoxResponse response) {
						callback.onResult(null);
					}
					@Override
					public void error(Status status) {
						callback.onResult(status);
					}
				});
	}

	public void getDeviceName(final Callback.Get<String> callback) {
		getHttpControl().getDeviceName()
				.enqueue(new VBoxCallback<DeviceNameResponse>() {
					@Override
					public void success(DeviceNameResponse response) {
						// Takes the name out of the data block; on error the name is null.
						callback.onResult(null, response.data.deviceName);
					}
					@Override
					public void error(Status status) {
						callback.onResult(status, null);
					}
				});
	}

	public void setDeviceName(String str, final Callback.Set callback) {
		getHttpControl().setDeviceName(str)
				.enqueue(new VBoxCallback<VBoxResponse>() {
					@Override
					public void success(VBoxResponse response) {
						callback.onResult(null);
					}
					@Override
					public void error(Status status) {
						callback.onResult(status);
					}
				});
	}

	/* EXTERNAL MEDIA */

	public void getRecordingPath(final Callback.Get<RecordingPath> callback) {
		getHttpControl().getRecordingPath()
				.enqueue(new VBoxCallback<RecordingPathResponse>() {
					@Override
					public void success(RecordingPathResponse response) {
						callback.onResult(null, response.recordingPath);
					}
					@Override
					public void error(Status status) {
						callback.onResult(status, null);
					}
				});
	}

	public void getMediaList(final Callback.Get<List<Media>> callback) {
		getHttpControl().getMediaList()
				.enqueue(new VBoxCallback<MediaListResponse>() {
					@Override
					public void success(MediaListResponse response) {
						callback.onResult(null, response.mediaList);
					}
					@Override
					public void error(Status status) {
						callback.onResult(status, null);
					}
				});
	}

	public void getMediaDirectories(String id, String path, final Callback.Get<List<Folder>> callback) {
		// The two-argument form passes null for both add and del.
		getMediaDirectories(id, path, null, null, callback);
	}
	/**
	 * add and del are passed to the endpoint unchanged, together with the medium id and path.
	 */
	public void getMediaDirectories(String id, String path, String add, String del, final Callback.Get<List<Folder>> callback) {
		getHttpControl().getMediaDirectories(id, path, add, del)
				.enqueue(new VBoxCallback<MediaDirectoriesResponse>() {
					@Override
					public void success(MediaDirectoriesResponse response) {
						callback.onResult(null, response.folderList);
					}
					@Override
					public void error(Status status) {
						callback.onResult(status, null);
					}
				});
	}

	/**
	 * Passes null for add and newDir, so only id, path and del carry values.
	 */
	public void makeMediaDirectory(String id, String path, String del, final Callback.Set callback) {
		makeMediaDirectory(id, path, del, null, null, callback);
	}
	/**
	 * The argument order differs from getMediaDirectories and setRecordingPath: here del comes
	 * before add.
	 */
	public void makeMediaDirectory(String id, String path, String del, String add, String newDir, final Callback.Set callback) {
		getHttpControl().makeMediaDirectory(id, path, del, add, newDir)
				.enqueue(new VBoxCallback<VBoxResponse>() {
					@Override
					public void success(VBoxResponse response) {
						callback.onResult(null);
					}
					@Override
					public void error(Status status) {
						callback.onResult(status);
					}
				});
	}

	public void setRecordingPath(String id, String path, final Callback.Set callback) {
		// Passes null for del and add.
		setRecordingPath(id, path, null, null, callback);
	}
	public void setRecordingPath(String id, String path, String del, String add, final Callback.Set callback) {
		getHttpControl().setRecordingPath(id, path, del, add)
				.enqueue(new VBoxCallback<VBoxResponse>() {
					@Override
					public void success(VBoxResponse response) {
						callback.onResult(null);
					}
					@Override
					public void error(Status status) {
						callback.onResult(status);
					}
				});
	}

	/* STREAMING */

	public void getNetworkServers(final Callback.Get<List<Domain>> callback){
		// Forwards the device's domain list unchanged.
		getHttpControl().getNetworkServers().enqueue(new VBoxCallback<NetworkServersResponse>() {
			@Override
			public void success(NetworkServersResponse response) {
				callback.onResult(null, response.domainList);
			}
			@Override
			public void error(Status status) {
				callback.onResult(status, null);
			}
		});
	}

	public void getTranscodingProfiles(final Callback.Get<List<Transcoding>> callback){
		getHttpControl().getTranscodingProfiles().enqueue(new VBoxCallback<TranscodingResponse>() {
			@Override
			public void success(TranscodingResponse response) {
				callback.onResult(null, response.transcodings);
			}
			@Override
			public void error(Status status) {
				callback.onResult(status, null);
			}
		});
	}

	public void queryChannelStreamingStatus(String ip, String port, final Callback.Get<ChannelStreamingStatusResponse> callback) {
		// Uses the default control with a bare Retrofit callback so it can read the sent request's
		// URL and label the reply with its channel.
		getDefaultHttpControl().queryChannelStreamingStatus(ip, port)
				.enqueue(new retrofit2.Callback<ChannelStreamingStatusResponse>() {
					@Override
					public void onResponse(Call<ChannelStreamingStatusResponse> call, Response<ChannelStreamingStatusResponse> response) {
						// ChannelID is read from the query string of the request actually sent,
						// not from the arguments, and is then decoded. It is copied into the
						// result so the reply names its channel.
						final String channelID = Uri.decode(call.request().url().queryParameter("ChannelID"));
						// Three outcomes. An HTTP error gives a Status built from the code and
						// message. A 2xx whose body reports failure forwards the body's own
						// status. Only a successful body is returned as the value.
						if (response.isSuccessful()) {
							ChannelStreamingStatusResponse channelResponse = response.body();
							if (channelResponse.isSuccessful()) {
								channelResponse.channelId = channelID;
								callback.onResult(null, channelResponse);
							} else {
								callback.onResult(channelResponse.status, null);
							}
						} else {
							callback.onResult(Status.create(response.code(), response.message()), null);
						}
					}
					@Override
					public void onFailure(Call<ChannelStreamingStatusResponse> call, Throwable t) {
						callback.onResult(Status.createNetworkError(t.getMessage()), null);
					}
				});
	}

	/* ********************************** */
	/*             USB REC                */
	/* ********************************** */

	public void queryExternalMediaStatus(final Callback.Get<ExternalMediaStatus> callback) {
		getHttpControl().queryExternalMediaStatus()
				.enqueue(new VBoxCallback<ExternalMediaResponse>() {
					@Override
					public void success(ExternalMediaResponse response) {
						callback.onResult(null, response.mediaStatus);
					}
					@Override
					public void error(Status status) {
						callback.onResult(status, null);
					}
				});
	}

	/**
	 * Blocking: returns the record list, or null for an HTTP error, an empty body or a missing
	 * list. An empty list from the device is returned as it is.
	 */
	public List<Record> getRecordsList() throws IOException {
		// The device's external address and streaming port are sent as request arguments, as in
		// the channel and selection requests below.
		final String ip = currentDevice.getExternalIp();
		final String port = currentDevice.getStreamingPort();
		final Response<RecordsListResponse> httpResponse = getHttpControl().getRecordsList(ip, port).execute();
		if(httpResponse.isSuccessful()) {
			RecordsListResponse response = httpResponse.body();
			if(response != null && response.records != null) return response.records;
		}
		return null;
	}

	public InputStream getRecordsListInputStream() throws IOException {
		final String ip = currentDevice.getExternalIp();
		final String port = currentDevice.getStreamingPort();
		// Only the Request is taken from the Retrofit call, which is never executed. The same
		// request is then run on the raw OkHttp client so the body can be streamed without
		// parsing.
		Request request = getHttpControl().getRecordsList(ip, port).request();
		okhttp3.Response response = VBoxHttpControl.Factory.getVBoxHttpClientFor(request.url().toString()).newCall(request).execute();
		// On success the open body stream is returned and the caller owns it; closing it releases
		// the connection. On failure the response is closed here and null is returned.
		if(response.isSuccessful()) return response.body().byteStream();
		response.close();
		return null;
	}

	/**
	 * Asynchronous record list; each outcome is logged under TAG, the error with its description.
	 */
	public void getRecordsList(final Callback.Get<List<Record>> callback) {
		String ip = currentDevice.getExternalIp();
		String port = currentDevice.getStreamingPort();
		getHttpControl().getRecordsList(ip, port)
				.enqueue(new VBoxCallback<RecordsListResponse>() {
					@Override
					public void success(RecordsListResponse response) {
						Log.d(TAG, "getRecordsList, success: ");
						callback.onResult(null, response.records);
					}
					@Override
					public void error(Status status) {
						Log.d(TAG, "getRecordsList, error: " + status.getDescription());
						callback.onResult(status, null);
					}
				});
	}

	/**
	 * The value is the new record's id, read from the record block of the response.
	 */
	public void startRecording(String ip, final Callback.Get<Integer> callback) {
		getHttpControl().startRecording(ip)
				.enqueue(new VBoxCallback<RecordResponse>() {
					@Override
					public void success(RecordResponse response) {
						callback.onResult(null,response.record.recordId);
					}
					@Override
					public void error(Status status) {
						callback.onResult(status, null);
					}
				});
	}

	/**
	 * All values are passed through as given, with no parsing or validation here; success gives
	 * the id of the created record.
	 */
	public void scheduleSeriesRecord(String ip, String date, String time, String duration, String[] days, final Callback.Get<Integer> callback) {
		getHttpControl().scheduleSeriesRecord(ip, date, time, duration, days)
				.enqueue(new VBoxCallback<RecordResponse>() {
					@Override
					public void success(RecordResponse response) {
						callback.onResult(null, response.record.recordId);
					}
					@Override
					public void error(Status status) {
						callback.onResult(status, null);
					}
				});
	}

	/**
	 * The id returned is read from the response, not from an argument.
	 */
	public void stopRecording(String ip, final Callback.Get<Integer> callback) {
		getHttpControl().stopRecording(ip)
				.enqueue(new VBoxCallback<RecordResponse>() {
					@Override
					public void success(RecordResponse response) {
						callback.onResult(null, response.record.recordId);
					}
					@Override
					public void error(Status status) {
						callback.onResult(status, null);
					}
				});
	}

	/**
	 * callback may be null. Both outcomes pass back the requested recordId, with the error Status
	 * on failure, so every reply names its record.
	 */
	public void deleteRecord(final int recordId, final Callback.Get<Integer> callback) {
		getHttpControl().deleteRecord(recordId)
				.enqueue(new VBoxCallback<VBoxResponse>() {
					@Override
					public void success(VBoxResponse response) {
						Log.d(TAG, "deleteRecord, success: " + recordId);
						if (callback != null) callback.onResult(null, recordId);
					}

					@Override
					public void error(Status status) {
						Log.d(TAG, "deleteRecord, error: " + recordId);
						if (callback != null) callback.onResult(status, recordId);
					}
				});
	}

	/**
	 * Same pattern keyed by path; the log messages use the same wording as deleteRecord.
	 */
	public void deleteExternalRecord(final String path, final Callback.Get<String> callback) {
		getHttpControl().deleteExternalRecord(path)
				.enqueue(new VBoxCallback<VBoxResponse>() {
					@Override
					public void success(VBoxResponse response) {
						Log.d(TAG, "deleteRecord, success: " + path);
						if (callback != null) callback.onResult(null, path);
					}
					@Override
					public void error(Status status) {
						Log.d(TAG, "deleteRecord, error: " + path);
						if (callback != null) callback.onResult(status, path);
					}
				});
	}

	/**
	 * Success gives the id of the scheduled record.
	 */
	public void  scheduleChannelRecord(String chId, String date, String time, String duration, final Callback.Get<Integer> callback) {
		getHttpControl().scheduleChannelRecord(chId, date, time, duration)
				.enqueue(new VBoxCallback<RecordResponse>() {
					@Override
					public void success(RecordResponse response) {
						callback.onResult(null, response.record.recordId);
					}
					@Override
					public void error(Status status) {
						callback.onResult(status, null);
					}
				});
	}

	public void  scheduleProgramRecord(String channelId, String programTitle, String startTime, boolean resumed, final Callback.Get<Integer> callback) {
		// Resume is the literal YES when requested and null otherwise.
		final String resume = resumed ? "YES" : null;
		getHttpControl().scheduleProgramRecord(channelId, programTitle, startTime, resume)
				.enqueue(new VBoxCallback<RecordResponse>() {
					@Override
					public void success(RecordResponse response) {
						callback.onResult(null, response.record.recordId);
					}
					@Override
					public void error(Status status) {
						callback.onResult(status, null);
					}
				});
	}

	/**
	 * Returns the record block of the status response.
	 */
	public void getRecordingStatus(int recordId, final Callback.Get<RecordingStatus> callback){
		getHttpControl().getRecordingStatus(recordId).enqueue(new VBoxCallback<RecordingStatusResponse>() {
			@Override
			public void success(RecordingStatusResponse response) {
				callback.onResult(null, response.record);
			}
			@Override
			public void error(Status status) {
				callback.onResult(status, null);
			}
		});
	}

	/**
	 * Success echoes the requested recordId; failure passes a null Integer, whereas deleteRecord
	 * echoes the id in both cases.
	 */
	public void cancelRecording(final int recordId, final Callback.Get<Integer> callback) {
		getHttpControl().cancelRecord(recordId)
				.enqueue(new VBoxCallback<VBoxResponse>() {
					@Override
					public void success(VBoxResponse response) {
						callback.onResult(null, recordId);
					}
					@Override
					public void error(Status status) {
						callback.onResult(status, null);
					}
				});
	}

	/* ********************************** */
	/*              XMLTV                 */
	/* ********************************** */

	public void getChannelList(final Callback.Get<List<XmlTvChannel>> callback) {
		// Zero for both bounds means the whole channel range.
		getChannelList(0,0,callback);
	}

	public void getChannelList(int channelFrom, int channelTo, final Callback.Get<List<XmlTvChannel>> callback) {
		// A zero bound is replaced by the FirstChannel or LastChannel keyword. For example, (0,
		// 50) sends FirstChannel to 50, and (10, 0) sends 10 to LastChannel.
		final String start = channelFrom == 0 ? "FirstChannel" : String.valueOf(channelFrom);
		final String end = channelTo == 0 ? "LastChannel" : String.valueOf(channelTo);
		final String ip = currentDevice.getExternalIp();
		final String port = String.valueOf(currentDevice.getStreamingPort());

		Call<XmlTvChannelListResponse> query;
		// Devices in UDP mode use a separate endpoint that takes the same arguments.
		if (currentDevice.isUdpMode()) {
			query = getHttpControl().getChannelListUdp(start, end, ip, port);
		} else {
			query = getHttpControl().getChannelList(start, end, ip, port);
		}

		query.enqueue(new retrofit2.Callback<XmlTvChannelListResponse>() {
			@Override
			public void onResponse(Call<XmlTvChannelListResponse> call, Response<XmlTvChannelListResponse> response) {
				if (response.isSuccessful()) {
					XmlTvChannelListResponse channelListResponse = response.body();
					// A 2xx with no body or no channel list is reported as an empty list with no
					// error, so a successful HTTP answer never gives null.
					if(channelListResponse != null && channelListResponse.channelList != null) callback.onResult(null, channelListResponse.channelList);
					else callback.onResult(null, Collections.emptyList());
				} else {
					// Only the HTTP code decides failure here; there is no check for an error
					// object in the body, unlike the selection methods.
					callback.onResult(Status.create(response.code(), response.message()), null);
				}
			}
			@Override
			public void onFailure(Call<XmlTvChannelListResponse> call, Throwable t) {
				callback.onResult(Status.createNetworkError(t.getMessage()), null);
			}
		});

	}

	/**
	 * Blocking raw-stream form of getChannelList, with the same bound keywords and UDP choice. The
	 * caller owns the returned stream, and null means an HTTP error.
	 */
	public InputStream getChannelListInputStream(int from, int to) throws IOException {
		final String start = from == 0 ? "FirstChannel" : String.valueOf(from);
		final String end = to == 0 ? "LastChannel" : String.valueOf(to);
		final String ip = currentDevice.getExternalIp();
		final String port = String.valueOf(currentDevice.getStreamingPort());
		Request request;
		if (currentDevice.isUdpMode()) {
			request = getHttpControl().getChannelListUdp(start, end, ip, port).request();
		} else {
			request = getHttpControl().getChannelList(start, end, ip, port).request();
		}
		okhttp3.Response response = VBoxHttpControl.Factory.getVBoxHttpClientFor(request.url().toString()).newCall(request).execute();
		if(response.isSuccessful()) return response.body().byteStream();
		response.close();
		return null;
	}

	public void getXmlTvSelection(Callback.Get<XmlTvSelection> callback) {
		// Whole range, with nothing added or removed.
		getXmlTvSelection(0, 0, null, null, callback);
	}

	public void getXmlTvSelection(int from, int to, Callback.Get<XmlTvSelection> callback) {
		getXmlTvSelection(from, to, null, null, callback);
	}

	public void getXmlTvSelection(int from, int to, String add, String del, final Callback.Get<XmlTvSelection> callback) {

		final String start = from == 0 ? "FirstChannel" : String.valueOf(from);
		final String end = to == 0 ? "LastChannel" : String.valueOf(to);
		// A null add or del list becomes an empty string, so the endpoint never receives null for
		// them.
		final String iAdd = null == add ? "" : add;
		final String iDel = null == del ? "" : del;
		final String ip = currentDevice.getExternalIp();
		final String port = String.valueOf(currentDevice.getStreamingPort());

		Call<XmlTvSelectionResponse> query;
		if (currentDevice.isUdpMode()) {
			query = getHttpControl().getXmlTvSelectionUdp(start, end, iAdd, iDel, ip, port);
		} else {
			query = getHttpControl().getXmlTvSelection(start, end, iAdd, iDel, ip, port);
		}

		query.enqueue(new retrofit2.Callback<XmlTvSelectionResponse>() {
			@Override
			public void onResponse(Call<XmlTvSelectionResponse> call, Response<XmlTvSelectionResponse> response) {
				// Shared with getXmlTvEntireFile, so both map HTTP and body-level errors the same
				// way.
				checkXmlTvSelectionResponse(response, callback);
			}
			@Override
			public void onFailure(Call<XmlTvSelectionResponse> call, Throwable t) {
				callback.onResult(Status.createNetworkError(t.getMessage()), null);
			}
		});
	}

	/**
	 * Blocking form that returns null for an HTTP error or when the body carries an error object;
	 * the asynchronous form reports that error's details instead.
	 */
	public XmlTvSelection getXmlTvSelection(int from, int to, String add, String del) throws IOException {

		final String start = from == 0 ? "FirstChannel" : String.valueOf(from);
		final String end = to == 0 ? "LastChannel" : String.valueOf(to);
		final String iAdd = null == add ? "" : add;
		final String iDel = null == del ? "" : del;
		final String ip = currentDevice.getExternalIp();
		final String port = String.valueOf(currentDevice.getStreamingPort());

		Response<XmlTvSelectionResponse> query;
		if (currentDevice.isUdpMode()) {
			query = getHttpControl().getXmlTvSelectionUdp(start, end, iAdd, iDel, ip, port).execute();
		} else {
			query = getHttpControl().getXmlTvSelection(start, end, iAdd, iDel, ip, port).execute();
		}

		if (query.isSuccessful()) {

			XmlTvSelectionResponse responseValue = query.body();
			if (responseValue.error != null) return null;

			return XmlTvSelection.create(responseValue);
		}

		return null;

	}

	/**
	 * Raw-stream form with the same argument handling. Because nothing is parsed, an error
	 * reported inside a 2xx body is not detected here and reaches the caller in the stream.
	 */
	public InputStream getXmlTvSelectionInputStream(int from, int to, String add, String del) throws IOException {

		final String start = from == 0 ? "FirstChannel" : String.valueOf(from);
		final String end = to == 0 ? "LastChannel" : String.valueOf(to);
		final String iAdd = null == add ? "" : add;
		final String iDel = null == del ? "" : del;
		final String ip = currentDevice.getExternalIp();
		final String port = String.valueOf(currentDevice.getStreamingPort());
		Request request;
		if (currentDevice.isUdpMode()) {
			request = getHttpControl().getXmlTvSelectionUdp(start, end, iAdd, iDel, ip, port).request();
		} else {
			request = getHttpControl().getXmlTvSelection(start, end, iAdd, iDel, ip, port).request();
		}
		okhttp3.Response response = VBoxHttpControl.Factory.getVBoxHttpClientFor(request.url().toString()).newCall(request).execute();
		if(response.isSuccessful()) return response.body().byteStream();
		response.close();
		return null;

	}

	/**
	 * Fetches the full guide with no range or add/del arguments, using the UDP endpoint when the
	 * device is in UDP mode.
	 */
	public void getXmlTvEntireFile(final Callback.Get<XmlTvSelection> callback) {
		(currentDevice.isUdpMode() ? getHttpControl().getXmlTvEntireFileUdp() : getHttpControl().getXmlTvEntireFile()).enqueue(new retrofit2.Callback<XmlTvSelectionResponse>() {
			@Override
			public void onResponse(Call<XmlTvSelectionResponse> call, Response<XmlTvSelectionResponse> response) {
				checkXmlTvSelectionResponse(response, callback);
			}
			@Override
			public void onFailure(Call<XmlTvSelectionResponse> call, Throwable t) {
				callback.onResult(Status.createNetworkError(t.getMessage()), null);
			}
		});
	}

	/**
	 * Converts a selection reply to the callback convention. An HTTP failure gives a Status from
	 * the code and message. A 2xx with an error object gives a Status from its code and
	 * description. Otherwise the converted selection is returned.
	 */
	private void checkXmlTvSelectionResponse(Response<XmlTvSelectionResponse> response, Callback.Get<XmlTvSelection> callback) {
		if (response.isSuccessful()) {

			XmlTvSelectionResponse responseValue = response.body();
			if (responseValue.error != null) {
				callback.onResult(Status.create(responseValue.error.getErrorCode(), responseValue.error.getDescription()), null);
				// Returning here keeps the callback from firing a second time with converted data.
				return;
			}

			callback.onResult(null, XmlTvSelection.create(responseValue));

		} else {
			callback.onResult(Status.create(response.code(), response.message()), null);
		}
	}

	/**
	 * Tuner configuration; checkTuners stores this result in setup.
	 */
	public void queryTunersBoardConfiguration(final Callback.Get<TunersBoardConfiguration> callback){
		getHttpControl().queryTunersBoardConfiguration().enqueue(new VBoxCallback<TunersBoardConfigurationResponse>() {
			@Override
			public void success(TunersBoardConfigurationResponse response) {
				callback.onResult(null, response.boardConfiguration);
			}
			@Override
			public void error(Status status) {
				callback.onResult(status, null);
			}
		});
	}

	public void getCountryInfo(String countryIso, final Callback.Get<CountryInfo> callback){
		getHttpControl().getCountryInfo(countryIso).enqueue(new VBoxCallback<CountryInfoResponse>() {
			@Override
			public void success(CountryInfoResponse response) {
				callback.onResult(null, response.countryInfo);
			}
			@Override
			public void error(Status status) {
				callback.onResult(status, null);
			}
		});
	}

	public void getCableProvider(final Callback.Get<String> callback){

		 getHttpControl().getCableProvider().enqueue(new VBoxCallback<CableProviderResponse>() {
			@Override
			public void success(CableProviderResponse response) {
				callback.onResult(null, response.provider);
			}
			 @Override
			 public void error(Status status) {
				 callback.onResult(status, null);
			 }
		 });

	}

	/**
	 * Provider and timestamp are passed through as given; only the outcome status is reported.
	 */
	public void setCableProvider(String provider, String timeStamp, final Callback.Set callback){

		getHttpControl().setCableProvider(provider, timeStamp).enqueue(new VBoxCallback<VBoxResponse>() {
			@Override
			public void success(VBoxResponse response) {
				callback.onResult(null);
			}
			@Override
			public void error(Status status) {
				callback.onResult(status);
			}
		});

	}

	public void setBoardRFType(String type, final Callback.Set callback){

		getHttpControl().setBoardRFType(type).enqueue(new VBoxCallback<VBoxResponse>(){
			@Override
			public void success(VBoxResponse response){
				callback.onResult(null);
			}
			@Override
			public void error(Status status){
				callback.onResult(status);
			}
		});

	}

	/* ********************************** */
	/*            TV INPUT                */
	/* ********************************** */

	public void queryWakeOnLanSupport(Callback.Get<WakeOnLanSupport> callback){
		getHttpControl().queryWakeOnLanSupport().enqueue(new VBoxCallback<WakeOnLanResponse>() {
			@Override
			public void success(WakeOnLanResponse response) {
				callback.onResult(null,response.data);
			}
			@Override
			public void error(Status status) {
				callback.onResult(status,null);
			}
		});
	}

	public void enterStandbyMode(Callback.Get<Boolean> callback) {
		getHttpControl().enterStandbyMode().enqueue(new VBoxCallback<VBoxResponse>() {
			@Override
			public void success(VBoxResponse response) {
				// Passes the response's own success flag instead of a fixed true; on error the
				// value is null.
				callback.onResult(null,response.isSuccessful());
			}
			@Override
			public void error(Status status) {
				callback.onResult(status, null);
			}
		});
	}

	public void restoreSystemFactoryConfig(Callback.Set callback) {
		getHttpControl().restoreSystemFactoryConfig().enqueue(new VBoxCallback<VBoxResponse>() {
			@Override
			public void success(VBoxResponse response) {
				callback.onResult(response.status);
			}
			@Override
			public void error(Status status) {
				callback.onResult(null);
			}
		});
	}

	/* ********************************** */
	/*        REMOTE ACCESS               */
	/* ********************************** */

	public void queryRemoteAccessStreamingStatus(Callback.Get<RemoteAccessResponse> callback){
		// STATUS with a null port only reads the current state of the streaming service.
		queryRemoteAccess("STATUS", "RemoteAccessStreaming", null, callback);
	}

	public void setRemoteAccessStreamingStatus(boolean activated, int streamingPort, Callback.Get<RemoteAccessResponse> callback){
		String status, strPort;
		// The action is ENABLE or DISABLE, and the port is sent as text; for example, true with
		// 8080 sends ENABLE and 8080.
		status = activated ? "ENABLE" : "DISABLE";
		strPort = String.valueOf(streamingPort);
		queryRemoteAccess(status, "RemoteAccessStreaming", strPort, callback);
	}

	public void queryRemoteAccessStatus(boolean secure, Callback.Get<RemoteAccessResponse> callback){
		// secure picks the HTTPS or the HTTP service name for the status read.
		String service = secure ? "RemoteAccessHTTPS" : "RemoteAccessHTTP";
		queryRemoteAccess("STATUS", service, null, callback);
	}

	/**
	 * Always targets the HTTP service; setSecureRemoteAccessStatus is the HTTPS counterpart.
	 */
	public void setRemoteAccessStatus(boolean activated, int port, Callback.Get<RemoteAccessResponse> callback){
		String status, strPort;
		status = activated ? "ENABLE" : "DISABLE";
		strPort = String.valueOf(port);
		queryRemoteAccess(status, "RemoteAccessHTTP", strPort, callback);
	}

	public void setSecureRemoteAccessStatus(boolean activated, int port, Callback.Get<RemoteAccessResponse> callback){
		String status, strPort;
		status = activated ? "ENABLE" : "DISABLE";
		strPort = String.valueOf(port);
		queryRemoteAccess(status, "RemoteAccessHTTPS", strPort, callback);
	}

	/**
	 * A single request with the AllRemoteAccessPorts service name and no port disables every
	 * remote-access port.
	 */
	public void disableRemoteAccess(Callback.Get<RemoteAccessResponse> callback){
		queryRemoteAccess("DISABLE","AllRemoteAccessPorts",null,callback);
	}

	/**
	 * The one path for all remote-access actions: the action, service name and optional port go to
	 * a single endpoint. The whole response object is returned, not one of its fields.
	 */
	private void queryRemoteAccess(String status, String service, String port, final Callback.Get<RemoteAccessResponse> callback) {
		getHttpControl().queryRemoteAccess(status, service, port)
				.enqueue(new VBoxCallback<RemoteAccessResponse>() {
					@Override
					public void success(RemoteAccessResponse response) {
						callback.onResult(null, response);
					}
					@Override
					public void error(Status status) {
						callback.onResult(status, null);
					}
				});
	}

	/**
	 * Forwards only the support block of the response.
	 */
	public void queryPortForwardingSupport(Callback.Get<PortForwardingSupport> callback){
		getHttpControl().queryPortForwardingSupport().enqueue(new VBoxCallback<PortForwardingSupportResponse>() {
			@Override
			public void success(PortForwardingSupportResponse response) {
				callback.onResult(null, response.support);
			}
			@Override
			public void error(Status status) {
				callback.onResult(status, null);
			}
		});
	}

}
