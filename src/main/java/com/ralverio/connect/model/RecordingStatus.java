/*
 * Receives the state of a recording from XML. Title and channel name may be missing, while status,
 * start and end times, duration in seconds, file size and URL are required elements in the Simple
 * XML mapping.
 */
package com.ralverio.connect.model;

import org.simpleframework.xml.Element;

public class RecordingStatus {

    @Element(name = "Title", required = false)
    public String title;

    @Element(name = "ChannelName", required = false)
    public String channelName;

    @Element(name = "Status")
    public String status;

    @Element(name = "StartTime")
    public String startTime;

    @Element(name = "EndTime")
    public String endTime;

    @Element(name = "DurationSecs")
    public int durationSecs;

    @Element(name = "FileSize")
    public long fileSize;

    @Element(name = "URL")
    public String url;

}
