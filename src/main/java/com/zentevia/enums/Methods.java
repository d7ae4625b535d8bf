/*
 * Lists device request names with numeric ids. One static protocol string, shared by every
 * constant and starting as HTTP, decides whether the four XMLTV requests with ids 3 to 6 get a Udp
 * suffix. setStreamingProtocol therefore changes getMethodName for all constants at once.
 */
package com.zentevia.enums;

public enum Methods {
    METHOD_QUERY_BOARD_INFO(0, "QueryBoardInfo"),
    METHOD_QUERY_EXTERNAL_MEDIA(1, "QueryExternalMediaStatus"),
    /**
     * Ids are not in declaration order (21 and 22 follow 1), so ordinal() and getID() differ.
     */
    METHOD_QUERY_SYSTEM_TIME(21, "QuerySystemTime"),
    METHOD_QUERY_DATABASE_VERSION(22, "QueryDataBaseVersion"),
    METHOD_QUERY_XML_TV_NUM_OF_CHANNELS(2, "QueryXmltvNumOfChannels"),
    METHOD_GET_XMLTV_FILE(3, "GetXmltvEntireFile"),
    METHOD_GET_XMLTV_SECTION(4, "GetXmltvSection"),
    METHOD_GET_XMLTV_CHANNELS_LIST(5, "GetXmltvChannelsList"),
    METHOD_GET_XMLTV_PROGRAMS_LIST(6, "GetXmltvProgramsList"),
    METHOD_GET_XMLTV_FILE_UDP(7, "GetXmltvEntireFileUdp"),
    METHOD_GET_XMLTV_SECTION_UDP(8, "GetXmltvSectionUdp"),
    METHOD_GET_XMLTV_CHANNELS_LIST_UDP(9, "GetXmltvChannelsListUdp"),
    METHOD_GET_XMLTV_PROGRAMS_LIST_UDP(10, "GetXmltvProgramsListUdp"),
    METHOD_SCHEDULE_CHANNEL_RECORD(11, "ScheduleChannelRecord"),
    METHOD_SCHEDULE_PROGRAM_RECORD(12, "ScheduleProgramRecord"),
    METHOD_START_RECORD(13, "StartRecord"),
    METHOD_STOP_RECORD(14, "StopRecord"),
    METHOD_CANCEL_RECORD(15, "CancelRecord"),
    METHOD_DELETE_RECORD(16, "DeleteRecord"),
    METHOD_GET_RECORDS_LIST(17, "GetRecordsList"),
    METHOD_QUERY_CAM_SUPPORT(18, "QueryCAMSupport"),
    METHOD_GET_MMI_EVENT(19, "GetCiMmiEvent"),
    METHOD_SET_MMI_ANSWER(20, "SetCiMmiAnswer"),
    METHOD_GET_CAM_MMI_MAIN_MENU(23, "CiMmiMainMenu"),
    METHOD_IS_SW_UPDATE_REQUIRED(24, "IsSwUpdateRequired"),
    METHOD_STREAMING_STATUS(25, "QueryChannelStreamingStatus"),
    METHOD_QUERY_TRANSCODING_PROFILES(26, "GetTranscodingProfiles");

    public final int id;
    public final String methodName;
    static String StreamingProtocol = "HTTP";


    Methods(int id, String methodName) {
        this.id = id;
        this.methodName = methodName;
    }

    public int getID() {
        return id;
    }

    public static void setStreamingProtocol(String protocol) {
        StreamingProtocol = protocol;
    }

    public String getStreamingProtocol() {
        return StreamingProtocol;
    }

    /**
     * Builds the name on each call without changing the field. With protocol "UDP",
     * METHOD_GET_XMLTV_SECTION (id 4) returns GetXmltvSectionUdp, but lowercase "udp" leaves
     * GetXmltvSection. The explicit Udp constants have ids 7 to 10, so they never get a second
     * suffix.
     */
    public String getMethodName() {
        String methodName = this.methodName;
        // XMLTV requests (ids 3-6) have a UDP variant
        if ("UDP".equals(getStreamingProtocol()) && id>=3 && id<=6) methodName += "Udp";
        return methodName;
    }
}
