/*
 * Reports a tuner's streaming state for a channel. Simple XML parses it leniently, since every
 * element is optional and unknown elements are ignored. The three predicates read the parsed
 * values: streamingError 0 means success, 21 is the bad-signal case, and Active equal to YES means
 * active.
 */
package com.ralverio.connect.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ChannelStreamingStatus {

    private static final String ACTIVE_YES = "YES";
    private static final int ERROR_BAD_SIGNAL = 21;

    private static final String ACTIVE_NO = "NO";

    @Element(name = "TunerType", required = false)
    public String tunerType;

    @Element(name = "TunerID", required = false)
    public int tunerId;

    @Element(name = "Frequency", required = false)
    public String frequency;

    @Element(name = "Modulation", required = false)
    public String modulation;

    @Element(name = "SID", required = false)
    public int sid;

    @Element(name = "Active", required = false)
    public String active;

    /**
     * A missing element leaves this int at 0, so an absent StreamingError reads as success in
     * isSuccessful.
     */
    @Element(name = "StreamingError",required = false)
    public int streamingError;

    @Element(name = "StreamingErrorDescription", required = false)
    public String streamingErrorDescription;

    @Element(name = "SignalQuality", required = false)
    public int signalQuality;

    @Element(name = "BER", required = false)
    public String ber;

    @Element(name = "SNR", required = false)
    public String snr;

    @Element(name = "LockStatus" , required = false)
    public String lockStatus;

    @Element(name = "LockedMode", required = false)
    public String lockedMode;

    @Element(name = "RFLevel", required = false)
    public String rfLevel;

    public boolean isSuccessful() {
        return streamingError == 0;
    }

    /**
     * Throws when Active was absent, because equals is called on the field. The comparison is
     * case-sensitive, so "yes" counts as inactive.
     */
    public boolean isActive() {
        return active.equals(ACTIVE_YES);
    }

    public boolean isBadSignalError() {
        return streamingError == ERROR_BAD_SIGNAL;
    }

}
