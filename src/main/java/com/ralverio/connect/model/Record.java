/*
 * Maps one record element of an XML reply onto fields through Simple XML annotations: channel,
 * start and stop come from attributes, and the rest come from child elements, several of which may
 * be absent. Callers read the values through getters. Three helpers classify the record by whether
 * a title is present and by the state text.
 */
package com.ralverio.connect.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(name = "record", required = false)
public class Record {

    /**
     * Both state constants are matched without regard to case, so a state of RECORDED or Recorded
     * counts as recorded.
     */
    private static final String STATE_RECORDED = "recorded";
    private static final String STATE_EXTERNAL = "external";

    @Attribute(name = "channel")
    private String channelId;

    @Attribute(name = "start")
    private String start;

    @Attribute(name = "stop", required = false)
    private String stop;

    @Element(name = "channel-name")
    private String channelName;

    @Element(name = "programme-title", required = false)
    private ProgrammeTitle programmeTitle;

    @Element(name = "programme-desc", required = false)
    private ProgrammeDesc programmeDesc;

    /**
     * Kept as a boxed Integer so that a missing record-id element leaves it null rather than 0.
     */
    @Element(name = "record-id", required = false)
    private Integer recordId;

    @Element(name = "series-id", required = false)
    private String seriesId;

    @Element(name = "state")
    private String state;

    @Element(name = "error-description", required = false)
    private String errorDesc;

    @Element(name = "url", required = false)
    private String url;

    @Element(name = "LocalTarget", required = false)
    private String LocalTarget;

    /**
     * Primitive long, so a record without a fileSize element reports 0.
     */
    @Element(name = "fileSize", required = false)
    private long fileSize;

    /**
     * Error details carried inside the record; null when no Error element is present.
     */
    @Element(name = "Error", required = false)
    private Status error;

    public String getChannelId() {
        return channelId;
    }

    public String getStart() {
        return start;
    }

    public String getStop() {
        return stop;
    }

    public String getChannelName() {
        return channelName;
    }

    public ProgrammeTitle getProgrammeTitle() {
        return programmeTitle;
    }

    public ProgrammeDesc getProgrammeDesc() {
        return programmeDesc;
    }

    public Integer getRecordId() {
        return recordId;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public String getState() {
        return state;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public String getUrl() {
        return url;
    }

    public String getLocalTarget() {
        return LocalTarget;
    }

    public long getFileSize() {
        return fileSize;
    }

    public Status getError() {
        return error;
    }

    public boolean hasTitle() {
        return programmeTitle != null;
    }

    /**
     * Calling equalsIgnoreCase on the constant makes a null state give false instead of throwing.
     */
    public boolean isRecorded() {
        return STATE_RECORDED.equalsIgnoreCase(state);
    }

    public boolean isExternal() {
        return STATE_EXTERNAL.equalsIgnoreCase(state);
    }

    @Override
    public String toString() {
        // Title and description are printed as their getValue text, or as empty text when the
        // element was absent, so a record without them still prints. Only the fields listed here
        // are printed; url, LocalTarget, fileSize, errorDesc and error are left out.
        return "Record" +
                "\n{" +
                "channelId='" + channelId + '\'' +
                ", \nstart='" + start + '\'' +
                ", \nstop='" + stop + '\'' +
                ", \nchannelName='" + channelName + '\'' +
                ", \nprogrammeTitle=" + (programmeTitle != null ? programmeTitle.getValue() : "") +
                ", \nprogrammeDesc=" + (programmeDesc != null ? programmeDesc.getValue() : "") +
                ", \nrecordId=" + recordId +
                ", \nseriesId='" + seriesId + '\'' +
                ", \nstate='" + state + '\'' +
                '}';
    }
}
