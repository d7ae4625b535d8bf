/*
 * Wraps the channels and programmes of a parsed XMLTV response and links them: a channel's
 * programmes are found by matching its id with each programme's channel attribute. A null response
 * yields a selection with two empty lists, so callers can iterate without null checks.
 */
package com.ralverio.connect.model;

import com.ralverio.connect.response.XmlTvSelectionResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class XmlTvSelection {

    private final List<XmlTvChannel> channels;
    private final List<XmlTvProgramme> programmes;

    private XmlTvSelection(List<XmlTvChannel> channels, List<XmlTvProgramme> programmes) {
        this.channels = channels;
        this.programmes = programmes;
    }

    public static XmlTvSelection create(XmlTvSelectionResponse response) {
        if (response == null) {
            // These empty lists cannot be modified, so callers must not add to the lists of an
            // empty selection.
            return new XmlTvSelection(Collections.<XmlTvChannel>emptyList(),
                    Collections.<XmlTvProgramme>emptyList());
        }
        return new XmlTvSelection(response.channelList, response.programmeList);
    }

    public List<XmlTvChannel> getChannels() {
        return channels;
    }

    public List<XmlTvProgramme> getProgrammes() {
        return programmes;
    }

    /**
     * Scans the programmes in stored order and returns a new list of those whose channel attribute
     * equals channel.id. channel.id must be non-null, and programmes with a null channel never
     * match. Example: programmes on channels "a", "b", "a" asked for channel "a" give the first
     * and third, in that order.
     */
    public List<XmlTvProgramme> getProgrammesForChannel(XmlTvChannel channel) {
        final List<XmlTvProgramme> programmes = new ArrayList<>();

        for (final XmlTvProgramme programme : this.programmes) {
            if (channel.id.equals(programme.channel)) {
                programmes.add(programme);
            }
        }

        return programmes;
    }

    /**
     * Reports only the two list sizes, not their contents.
     */
    @Override
    public String toString() {
        return "XmlTvSelection{" +
                "channels=" + channels.size() +
                ", programmes=" + programmes.size() +
                '}';
    }
}
