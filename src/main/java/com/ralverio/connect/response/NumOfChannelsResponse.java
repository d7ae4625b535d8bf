/*
 * Reads the channel count from a NumOfChannels element inside Reply; the nested class is null when
 * Reply is absent.
 */
package com.ralverio.connect.response;

import org.simpleframework.xml.Element;

public class NumOfChannelsResponse extends VBoxResponse {
    @Element(name = DATA, required = false)
    public NumOfChannels numOfChannels;

    public static class NumOfChannels {
        /**
         * Required by default, so a Reply without NumOfChannels fails to parse instead of yielding
         * 0.
         */
        @Element(name = "NumOfChannels")
        public int channels;
    }
}
