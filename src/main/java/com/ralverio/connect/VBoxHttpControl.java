/*
 * Describes the device's HTTP control API as a Retrofit service. Every method is a GET on the
 * single HttpControlApp endpoint: the Method query value picks the remote operation and the
 * arguments are sent as further query parameters. Replies are XML, which the SimpleXML converter
 * parses into the response classes. The nested Factory builds OkHttp clients and Retrofit proxies
 * for a device address and applies the shared SSL setup only to https addresses. getVBoxInstance
 * also registers the error-handling call adapter factory, while getDefaultInstance registers none.
 */
package com.ralverio.connect;

import com.ralverio.connect.interfaces.VBoxCall;
import com.ralverio.connect.response.BackupFilesResponse;
import com.ralverio.connect.response.BoardInfoResponse;
import com.ralverio.connect.response.CableProviderResponse;
import com.ralverio.connect.response.ChannelStreamingStatusResponse;
import com.ralverio.connect.response.ChannelsResponse;
import com.ralverio.connect.response.CountryInfoResponse;
import com.ralverio.connect.response.CountryListResponse;
import com.ralverio.connect.response.DataBaseVersionResponse;
import com.ralverio.connect.response.DeviceLocationResponse;
import com.ralverio.connect.response.DeviceNameResponse;
import com.ralverio.connect.response.DownloadFileUrlToPublicResponse;
import com.ralverio.connect.response.EpgDetectionStatusResponse;
import com.ralverio.connect.response.ExternalMediaResponse;
import com.ralverio.connect.response.LockedFreqResponse;
import com.ralverio.connect.response.MediaDirectoriesResponse;
import com.ralverio.connect.response.MediaListResponse;
import com.ralverio.connect.response.NetworkServersResponse;
import com.ralverio.connect.response.NumOfChannelsResponse;
import com.ralverio.connect.response.PortForwardingSupportResponse;
import com.ralverio.connect.response.QueryCAMSupportResponse;
import com.ralverio.connect.response.RecordResponse;
import com.ralverio.connect.response.RecordingPathResponse;
import com.ralverio.connect.response.RecordingStatusResponse;
import com.ralverio.connect.response.RecordsListResponse;
import com.ralverio.connect.response.RemoteAccessResponse;
import com.ralverio.connect.response.ScanStatusResponse;
import com.ralverio.connect.response.SwUpdateRequiredResponse;
import com.ralverio.connect.response.SwUpdateStatusResponse;
import com.ralverio.connect.response.SystemTimeResponse;
import com.ralverio.connect.response.TranscodingResponse;
import com.ralverio.connect.response.TunersBoardConfigurationResponse;
import com.ralverio.connect.response.VBoxResponse;
import com.ralverio.connect.response.WakeOnLanResponse;
import com.ralverio.connect.response.XmlTvChannelListResponse;
import com.ralverio.connect.response.XmlTvSelectionResponse;
import com.ralverio.connect.util.VBoxSslFactory;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface VBoxHttpControl {


    /**
     * These marker annotations have source retention, so they only label which string constants a
     * parameter expects and have no effect on the built requests; the constants after each are
     * plain interface fields, implicitly public static final.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RemoteAccessActionMode {}
    /**
     * Values for the ActionMode query parameter of queryRemoteAccess.
     */
    String
        ACTION_MODE_ENABLE = "ENABLE",
        ACTION_MODE_DISABLE = "DISABLE",
        ACTION_MODE_STATUS = "STATUS"
    ;

    @Retention(RetentionPolicy.SOURCE)
    public @interface RemoteAccessPortType {}
    /**
     * Values for the PortType query parameter of queryRemoteAccess.
     */
    String
        PORT_TYPE_HTTP = "RemoteAccessHTTP",
        PORT_TYPE_HTTPS = "RemoteAccessHTTPS",
        PORT_TYPE_STREAMING = "RemoteAccessStreaming",
        PORT_TYPE_ALL = "AllRemoteAccessPorts"
    ;

    @Retention(RetentionPolicy.SOURCE)
    public @interface LockType {}
    /**
     * Values for the Type query parameter of getLockedFreqList.
     */
    String
        LOCK_TYPE_INCREMENTAL = "Incremental",
        LOCK_TYPE_FULL = "Full"
    ;

    @Retention(RetentionPolicy.SOURCE)
    public @interface BackupType {}
    /**
     * Values for the Type parameter of restoreBackup; they match the Type values hard-coded in
     * getSetupBackupFiles and getChannelsBackupFiles.
     */
    String
        BACKUP_SETUP = "Setup",
        BACKUP_CHANNELS = "Channels"
    ;

    String VBOX_XMLTV_LAST_CHANNEL = "LastChannel";
    String VBOX_XMLTV_FIRST_CHANNEL = "FirstChannel";
    String VBOX_XMLTV_EMPTY = "";

    String METHOD_PREFIX = "HttpControlApp?OPTION=1&Method=";

    @GET (METHOD_PREFIX + "ScheduleProgramRecord")
    VBoxCall<RecordResponse> scheduleProgramRecord (@Query ("ChannelID") String channelId,
                                                    @Query ("ProgramTitle") String programTitle,
                                                    @Query ("StartTime") String startTime,
                                                    @Query ("SeriesRecording") String seriesRecording);

    @GET (METHOD_PREFIX + "ScheduleChannelRecord")
    VBoxCall<RecordResponse> scheduleChannelRecord (@Query ("ChannelID") String channelId,
                                                    @Query ("StartTime") String startTime,
                                                    @Query ("EndTime") String endTime,
                                                    @Query ("ProgramName") String programName);

    /**
     * Periodic=YES and SaveProgramInfo=NO are fixed in the path. Retrofit turns each element of
     * days into its own Day parameter, so two days give &Day=<first>&Day=<second>, and calling
     * with no days adds no Day parameter at all.
     */
    @GET (METHOD_PREFIX + "ScheduleChannelRecord&Periodic=YES&SaveProgramInfo=NO")
    VBoxCall<RecordResponse> scheduleSeriesRecord (@Query ("ChannelID") String channelId,
                                                   @Query ("ProgramName") String programName,
                                                   @Query ("FromTime") String fromTime,
                                                   @Query ("ToTime") String toTime,
                                                   @Query ("Day") String ... days);

    /**
     * Externals=YES is fixed in the path; ExternalIP and Port follow it and are dropped when null.
     */
    @GET (METHOD_PREFIX + "GetRecordsList&Externals=YES")
    VBoxCall<RecordsListResponse> getRecordsList(@Query ("ExternalIP") String externalIP, @Query ("Port") String port);


    @GET (METHOD_PREFIX + "GetSingleRecordingStatus")
    VBoxCall<RecordingStatusResponse> getRecordingStatus (@Query ("RecordingID") int recordingId);

    @GET (METHOD_PREFIX + "CancelRecord")
    VBoxCall<VBoxResponse> cancelRecord (@Query ("RecordID") int recordId);

    /**
     * RecordID is fixed to External, so the recording is named by FileName rather than by the
     * numeric id that deleteRecord sends.
     */
    @GET (METHOD_PREFIX + "DeleteRecord&RecordID=External")
    VBoxCall<VBoxResponse> deleteExternalRecord (@Query ("FileName") String fileName);

    @GET (METHOD_PREFIX + "DeleteRecord")
    VBoxCall<VBoxResponse> deleteRecord (@Query ("RecordID") int recordId);


    /**
     * type takes a LOCK_TYPE constant, and indexToStart is sent as its decimal text.
     */
    @GET (METHOD_PREFIX + "GetLockedFreqList")
    VBoxCall<LockedFreqResponse> getLockedFreqList (@LockType @Query ("Type") String type, @Query ("IndexToStart")  int indexToStart);

    /**
     * The argument is sent as the FreqId query value, whatever its parameter name says.
     */
    @GET (METHOD_PREFIX + "GetChannelsForFreq")
    VBoxCall<ChannelsResponse> getChannelsForFreq (@Query ("FreqId") int channelId);

    @GET (METHOD_PREFIX + "QueryBoardInfo")
    VBoxCall<BoardInfoResponse> queryBoardInfo ();

    @GET (METHOD_PREFIX + "QueryDataBaseVersion")
    VBoxCall<DataBaseVersionResponse> queryDataBaseVersion ();

    @GET (METHOD_PREFIX + "GetCountryList")
    VBoxCall<CountryListResponse> getCountryList ();

    @GET (METHOD_PREFIX + "GetCountryInfo")
    VBoxCall<CountryInfoResponse> getCountryInfo (@Query ("Country") String countryCode);

    @GET (METHOD_PREFIX + "QueryXmltvNumOfChannels")
    VBoxCall<NumOfChannelsResponse> queryXmltvNumOfChannels ();


    @GET (METHOD_PREFIX + "SetDeviceName")
    VBoxCall<VBoxResponse> setDeviceName (@Query ("Name") String deviceName);

    @GET (METHOD_PREFIX + "GetDeviceName")
    VBoxCall<DeviceNameResponse> getDeviceName ();

    @GET (METHOD_PREFIX + "StartRecord")
    VBoxCall<RecordResponse> startRecording (@Query ("ChannelID") String channelId);

    @GET (METHOD_PREFIX + "StopRecord")
    VBoxCall<RecordResponse> stopRecording (@Query ("ChannelID") String channelId);



    @GET (METHOD_PREFIX + "QueryTunersBoardConfiguration")
    VBoxCall<TunersBoardConfigurationResponse> queryTunersBoardConfiguration ();


    @GET (METHOD_PREFIX + "QueryWakeOnLanSupport")
    VBoxCall<WakeOnLanResponse> queryWakeOnLanSupport ();


    /**
     * Both wake flags are fixed to ON in the path; this method has no arguments to change them.
     */
    @GET (METHOD_PREFIX + "EnterStandbyMode&WakeOnLAN=ON&WakeOnIR=ON")
    VBoxCall<VBoxResponse> enterStandbyMode ();


    @GET (METHOD_PREFIX + "SystemRestart")
    VBoxCall<VBoxResponse> systemRestart ();


    @GET (METHOD_PREFIX + "GetCableProvider")
    VBoxCall<CableProviderResponse> getCableProvider ();

    @GET (METHOD_PREFIX + "SetCableProvider")
    VBoxCall<VBoxResponse> setCableProvider (@Query ("Country") String country, @Query ("Provider") String providerId);


    /**
     * ChannelID=All is fixed in the path, so no single channel can be named through this method.
     */
    @GET (METHOD_PREFIX + "ScanEPG&ChannelID=All")
    VBoxCall<VBoxResponse> scanEpg ();


    @GET (METHOD_PREFIX + "QueryEpgDetectionStatus")
    VBoxCall<EpgDetectionStatusResponse> queryEpgDetectionStatus ();

    @GET (METHOD_PREFIX + "RunScan")
    VBoxCall<VBoxResponse> runScan ();

    @GET (METHOD_PREFIX + "CancelScan")
    VBoxCall<VBoxResponse> cancelScan ();

    @GET (METHOD_PREFIX + "GetScanStatus")
    VBoxCall<ScanStatusResponse> getScanStatus ();


    @GET (METHOD_PREFIX + "RestoreSystemFactoryConfig&Action=Restart")
    VBoxCall<VBoxResponse> restoreSystemFactoryConfig ();


    @GET (METHOD_PREFIX + "GetMediaList")
    VBoxCall<MediaListResponse> getMediaList ();

    @GET (METHOD_PREFIX + "GetMediaDirectories")
    VBoxCall<MediaDirectoriesResponse> getMediaDirectories (@Query ("Media") String mediaPath, @Query ("Path") String parentDirectory, @Query ("User") String username, @Query ("Password") String password);


    /**
     * Takes the same parameters as getMediaDirectories, plus NewDir for the name to create under
     * Path.
     */
    @GET (METHOD_PREFIX + "MakeMediaDirectory")
    VBoxCall<VBoxResponse> makeMediaDirectory (@Query ("Media") String mediaPath, @Query ("Path") String parentDirectory, @Query ("NewDir") String newDirName, @Query ("User") String username, @Query ("Password") String password);

    @GET (METHOD_PREFIX + "GetRecordingPath")
    VBoxCall<RecordingPathResponse> getRecordingPath ();


    @GET (METHOD_PREFIX + "SetRecordingPath")
    VBoxCall<VBoxResponse> setRecordingPath (@Query ("Media") String mediaPath, @Query ("Path") String newDirName, @Query ("User") String username, @Query ("Password") String password);


    @GET(METHOD_PREFIX + "GetDeviceLocation")
    VBoxCall<DeviceLocationResponse> getDeviceLocation ();

    @GET(METHOD_PREFIX + "SetDeviceLocation")
    VBoxCall<VBoxResponse> setDeviceLocation (@Query ("Country") String country, @Query ("TimeZone") String timeZone);


    @GET(METHOD_PREFIX + "QuerySystemTime&TimeFormat=XMLTV")
    VBoxCall<SystemTimeResponse> querySystemTime ();


    @GET(METHOD_PREFIX + "SetBoardRFType")
    VBoxCall<VBoxResponse> setBoardRFType (@Query ("RFType") String rfType);


    @GET(METHOD_PREFIX + "IsSwUpdateRequired")
    VBoxCall<SwUpdateRequiredResponse> isSwUpdateRequired ();


    @GET(METHOD_PREFIX + "QuerySwUpdateStatus")
    VBoxCall<SwUpdateStatusResponse> querySwUpdateStatus ();


    @GET(METHOD_PREFIX + "DownloadFileURLToPublic")
    VBoxCall<DownloadFileUrlToPublicResponse> downloadFileUrlToPublic (@Query ("FileUrl") String fileUrl, @Query ("OnlySizeStatus") String onlySizeStatus, @Query ("AlternativeFilePath") String alternativeFilePath);


    /**
     * Returns Retrofit's plain Call rather than VBoxCall, as do queryChannelStreamingStatus and
     * the XMLTV requests below. These methods therefore fit the built-in adapter of
     * getDefaultInstance, which registers no extra call adapter factory.
     */
    @GET(METHOD_PREFIX + "DoSwUpdate")
    Call<VBoxResponse> doSwUpdate (@Query ("FileName") String fileName);

    @GET(METHOD_PREFIX + "QueryPortForwardingSupport")
    VBoxCall<PortForwardingSupportResponse> queryPortForwardingSupport ();

    @GET(METHOD_PREFIX + "GetNetworkServers")
    VBoxCall<NetworkServersResponse> getNetworkServers ();

    @GET(METHOD_PREFIX + "QueryExternalMediaStatus")
    VBoxCall<ExternalMediaResponse> queryExternalMediaStatus ();


    @GET(METHOD_PREFIX + "QueryChannelStreamingStatus")
    Call<ChannelStreamingStatusResponse> queryChannelStreamingStatus (@Query ("ChannelID") String channelID, @Query ("Profile") String profile);


    /**
     * Sends Method=PortForwarding. actionMode and portType take the constants declared above, and
     * a null portNum is left out of the request.
     */
    @GET(METHOD_PREFIX + "PortForwarding")
    VBoxCall<RemoteAccessResponse> queryRemoteAccess (@RemoteAccessActionMode @Query ("ActionMode") String actionMode,
                                                      @RemoteAccessPortType @Query ("PortType") String portType,
                                                      @Query ("PortNum") String portNum
    );


    @GET(METHOD_PREFIX + "GetXmltvEntireFile")
    Call<XmlTvSelectionResponse> getXmlTvEntireFile ();


    @GET(METHOD_PREFIX + "GetXmltvEntireFileUdp")
    Call<XmlTvSelectionResponse> getXmlTvEntireFileUdp ();


    /**
     * The Udp variants below take the same arguments and differ only in the Method name they send;
     * the start and end times are passed through as strings unchanged.
     */
    @GET(METHOD_PREFIX + "GetXmltvSection")
    Call<XmlTvSelectionResponse> getXmlTvSelection (@Query ("FromChIndex") String startChannelIndex,
                                                    @Query ("ToChIndex") String endChannelIndex,
                                                    @Query ("StartTime") String startTimeEpochInSeconds,
                                                    @Query ("EndTime") String endTimeEpochInSeconds,
                                                    @Query ("ExternalIP") String externalIp,
                                                    @Query ("Port") String port
    );

    @GET(METHOD_PREFIX + "GetXmltvSectionUdp")
    Call<XmlTvSelectionResponse> getXmlTvSelectionUdp (@Query ("FromChIndex") String startChannelIndex,
                                                       @Query ("ToChIndex") String endChannelIndex,
                                                       @Query ("StartTime") String startTimeEpochInSeconds,
                                                       @Query ("EndTime") String endTimeEpochInSeconds,
                                                       @Query ("ExternalIP") String externalIp,
                                                       @Query ("Port") String port
    );

    @GET(METHOD_PREFIX + "GetXmltvChannelsList")
    Call<XmlTvChannelListResponse> getChannelList (@Query ("FromChIndex") String startChannelIndex,
                                                   @Query ("ToChIndex") String endChannelIndex,
                                                   @Query ("ExternalIP") String externalIp,
                                                   @Query ("Port") String port
    );

    @GET(METHOD_PREFIX + "GetXmltvChannelsListUdp")
    Call<XmlTvChannelListResponse> getChannelListUdp (@Query ("FromChIndex") String startChannelIndex,
                                                      @Query ("ToChIndex") String endChannelIndex,
                                                      @Query ("ExternalIP") String externalIp,
                                                      @Query ("Port") String port
    );


    /**
     * TunerID=All is fixed in the paths of both the block and the unblock call, so neither can
     * target a single tuner.
     */
    @GET(METHOD_PREFIX + "StreamerBlockTunerSetFrequency&TunerID=All")
    VBoxCall<VBoxResponse> streamerBlockTunerSetFrequency ();


    @GET(METHOD_PREFIX + "StreamerUnblockTunerSetFrequency&TunerID=All")
    VBoxCall<VBoxResponse> streamerUnblockTunerSetFrequency ();


    @GET(METHOD_PREFIX + "GetCAMMmiMainMenu")
    VBoxCall<VBoxResponse> getCamMmiMainMenu (@Query ("SlotNUM") String slotNum);


    @GET(METHOD_PREFIX + "QueryCAMSupport")
    VBoxCall<QueryCAMSupportResponse> queryCAMSupport ();

    /**
     * Both CI MMI calls parse their reply into QueryCAMSupportResponse, while getCamMmiMainMenu
     * above uses the plain VBoxResponse.
     */
    @GET(METHOD_PREFIX + "GetCIMmiEvent")
    VBoxCall<QueryCAMSupportResponse> getCiMmiEvent (@Query ("ClientID") String clientId, @Query ("ChannelID") String channelId);


    @GET(METHOD_PREFIX + "SetCiMmiAnswer")
    VBoxCall<QueryCAMSupportResponse> setCiMmiAnswer (@Query ("TunerID") String tunerId, @Query ("MsgID") String messageId, @Query ("SlotNUM") String slotNum, @Query ("AnswerSize") String answerSize, @Query ("MMIAnswer") String answer);


    /**
     * Each of these two methods fixes its backup Type in the path instead of taking it as an
     * argument, unlike restoreBackup.
     */
    @GET(METHOD_PREFIX + "GetBackupFiles&Type=Channels")
    VBoxCall<BackupFilesResponse> getChannelsBackupFiles ();

    @GET(METHOD_PREFIX + "GetBackupFiles&Type=Setup")
    VBoxCall<BackupFilesResponse> getSetupBackupFiles ();

    @GET(METHOD_PREFIX + "RestoreBackup")
    VBoxCall<VBoxResponse> restoreBackup (@BackupType @Query ("Type") String type, @Query ("FileName") String fileName);


    @GET(METHOD_PREFIX + "GetTranscodingProfiles")
    VBoxCall<TranscodingResponse> getTranscodingProfiles ();


    /**
     * Type=Full has no matching BackupType constant; BackupType covers only Setup and Channels.
     */
    @GET(METHOD_PREFIX + "CreateBackup&Type=Full")
    VBoxCall<VBoxResponse> createFullBackup ();

    @GET(METHOD_PREFIX + "CreateBackup&Type=Setup")
    VBoxCall<VBoxResponse> createSetupBackup ();



    /**
     * Each factory method creates a new OkHttpClient, and the two service methods also create a
     * new Retrofit proxy. Nothing is cached between calls apart from sslFactory.
     */
    class Factory {
        /**
         * Filled in with the device address by String.format, so <address> becomes
         * <address>/cgi-bin/HttpControl/. The trailing slash is required because Retrofit rejects
         * a base URL whose path does not end in /, and it makes the relative endpoint paths
         * resolve under HttpControl/.
         */
        static final String BASE_URL = "%s/cgi-bin/HttpControl/";
        static final boolean DEBUG_BODY = true;

        /**
         * Created once when Factory is first loaded, then shared by every client built here.
         */
        static final VBoxSslFactory sslFactory;

        static {
            sslFactory = new VBoxSslFactory ();
        }


        /**
         * The connect timeout is fixed at 5 s, while read and write both use readTimeoutInSeconds.
         * logError is passed only to the error-handling call adapter factory.
         */
        static VBoxHttpControl getVBoxInstance (String vBoxAddress, long readTimeoutInSeconds, boolean logError) {

            String url = String.format (BASE_URL, vBoxAddress);

            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient ().newBuilder ();

            okHttpClientBuilder.connectTimeout (5, TimeUnit.SECONDS)
                .readTimeout (readTimeoutInSeconds, TimeUnit.SECONDS)
                .writeTimeout (readTimeoutInSeconds, TimeUnit.SECONDS);

            addDebugInterceptor (okHttpClientBuilder, HttpLoggingInterceptor.Level.BODY);
            // Must run before build(), because the client is configured from this builder only at
            // that point.
            addSslSupport (okHttpClientBuilder, url);

            return new Retrofit.Builder ()
                .client (okHttpClientBuilder.build ())
                .baseUrl (url)
                .addConverterFactory (SimpleXmlConverterFactory.create ())
                .addCallAdapterFactory (new ErrorHandlingAdapter.ErrorHandlingCallAdapterFactory (logError))
                .build ()
                .create (VBoxHttpControl.class);
        }

        /**
         * Uses a shorter 3 s connect timeout and a fixed 30 s read and write timeout. No call
         * adapter factory is added, so the proxy has only Retrofit's built-in adapters.
         */
        static VBoxHttpControl getDefaultInstance (String vBoxAddress) {

            String url = String.format (BASE_URL, vBoxAddress);

            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient ().newBuilder ();
            okHttpClientBuilder.connectTimeout (3, TimeUnit.SECONDS)
                .readTimeout (30, TimeUnit.SECONDS)
                .writeTimeout (30, TimeUnit.SECONDS);

            addDebugInterceptor (okHttpClientBuilder, HttpLoggingInterceptor.Level.BODY);
            addSslSupport (okHttpClientBuilder, url);

            return new Retrofit.Builder ()
                .client (okHttpClientBuilder.build ())
                .baseUrl (url)
                .addConverterFactory (SimpleXmlConverterFactory.create ())
                .build ()
                .create (VBoxHttpControl.class);
        }

        private static void addSslSupport (OkHttpClient.Builder okHttpClientBuilder, String url) {
            if (url.contains ("https")) {
                sslFactory.setSslFactory (okHttpClientBuilder);
            }
        }

        static private void addDebugInterceptor (OkHttpClient.Builder okHttpClientBuilder, HttpLoggingInterceptor.Level logLevel) {
        }
        /**
         * Returns a bare OkHttpClient rather than a Retrofit proxy, with a 5 s connect and 30 s
         * read/write timeout. No base URL is formed, so vBoxAddress reaches the SSL check exactly
         * as given.
         */
        static OkHttpClient getVBoxHttpClientFor (String vBoxAddress) {
            var builder = new OkHttpClient ().newBuilder ();
            builder.connectTimeout (5, TimeUnit.SECONDS)
                .readTimeout (30, TimeUnit.SECONDS)
                .writeTimeout (30, TimeUnit.SECONDS);
            addDebugInterceptor (builder, HttpLoggingInterceptor.Level.BASIC);
            addSslSupport (builder, vBoxAddress);
            return builder.build ();
        }
    }

}
