/*
 * Describes one transcoding profile read from XML: a name and ID plus video and audio encoding
 * parameters. Every element is optional, so absent numbers stay 0 and absent strings stay null. As
 * a result, callers cannot tell a missing numeric value from an explicit 0.
 */
package com.ralverio.connect.model;

import org.simpleframework.xml.Element;

public class Transcoding {

    @Element(name = "BitRate", required = false)
    public int bitRate;

    @Element(name = "Name", required = false)
    public String name;

    @Element(name = "ID", required = false)
    public int id;

    @Element(name = "VideoFrameRate", required = false)
    public int videoFrameRate;

    @Element(name = "AudioEncoderType", required = false)
    public int audioEncoderType;

    @Element(name = "AudioChannels", required = false)
    public int audioChannels;

    @Element(name = "AudioSR", required = false)
    public int audioSR;

    @Element(name = "AudioBandwidth", required = false)
    public int audioBandwidth;

    @Element(name = "VideoHeight", required = false)
    public int videoHeight;

    @Element(name = "VideoEncoderType", required = false)
    public String videoEncoderType;

    @Element(name = "VideoGop", required = false)
    public int videoGop;

    @Element(name = "VideoWidth", required = false)
    public int videoWidth;

}
