/*
 * Describes one XMLTV fetch as an immutable Parcelable: whether channels or programs are loaded, a
 * channel index range and an optional time window. Both factories set the range to 0..0. With that
 * range, XmlTvIntentService asks the device for the channel count and pages through all channels
 * itself. Instances travel inside Intent extras, so writeToParcel and the Parcel constructor must
 * keep the same field order.
 */
package com.zentevia.network;

import android.os.Parcel;
import android.os.Parcelable;

public class XmlTvConfig implements Parcelable {
    private static final int TYPE_CHANNELS = 1;
    private static final int TYPE_PROGRAMS = 2;
    /**
     * A zero toChannelIndex is what makes processXmlTv query the device for the real channel
     * count.
     */
    private static final int FIRST_TO_LAST_CHANNEL_FLAG = 0; //Zero means all channels
    private final int type;
    private final int fromChannelIndex;
    private final int toChannelIndex;
    private final String startTime;
    private final String endTime;
    /**
     * Required so that getParcelableExtra can rebuild the config inside the service.
     */
    public static final Creator<XmlTvConfig> CREATOR = new Creator<XmlTvConfig>() {
        @Override
        public XmlTvConfig createFromParcel(Parcel in) {
            return new XmlTvConfig(in);
        }

        @Override
        public XmlTvConfig[] newArray(int size) {
            return new XmlTvConfig[size];
        }
    };

    /**
     * Either time may be null; processXmlTv passes both straight to the device query without
     * checks.
     */
    public static XmlTvConfig getForPrograms(String startTime, String endTime) {

        return new XmlTvConfig(TYPE_PROGRAMS, FIRST_TO_LAST_CHANNEL_FLAG, FIRST_TO_LAST_CHANNEL_FLAG, startTime, endTime);
    }

    public static XmlTvConfig getForChannels() {
        return new XmlTvConfig(TYPE_CHANNELS, FIRST_TO_LAST_CHANNEL_FLAG, FIRST_TO_LAST_CHANNEL_FLAG, null, null);
    }

    private XmlTvConfig(int type, int fromChannelIndex, int toChannelIndex, String startTime, String endTime) {
        this.type = type;
        this.fromChannelIndex = fromChannelIndex;
        this.toChannelIndex = toChannelIndex;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public boolean isChannelConfig() {
        return type == TYPE_CHANNELS;
    }

    public int getType() {
        return type;
    }

    public int getFromChannelIndex() {
        return fromChannelIndex;
    }

    public int getToChannelIndex() {
        return toChannelIndex;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering either side
     * would mix up the values.
     */
    private XmlTvConfig(Parcel in) {
        type = in.readInt();
        fromChannelIndex = in.readInt();
        toChannelIndex = in.readInt();
        startTime = in.readString();
        endTime = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(fromChannelIndex);
        dest.writeInt(toChannelIndex);
        dest.writeString(startTime);
        dest.writeString(endTime);
    }
}
