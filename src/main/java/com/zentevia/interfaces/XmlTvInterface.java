/*
 * Progress and result callbacks for XML TV parsing: running counts of channels and programs,
 * completion with the source XML, and error text.
 */
package com.zentevia.interfaces;

public interface XmlTvInterface {
    public void onChannelsParsed(int channelsCount);
    public void onProgramsParsed(int programCount);
    public void onChannelsParseComplete(String xml, int channelsCount);
    public void onProgramsParseComplete(String xml, int channelid, int programCount);
    public void onParseError(String error);
}
