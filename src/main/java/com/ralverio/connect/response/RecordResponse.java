/*
 * Reads the RecordID number from inside Reply; the nested class stays null when Reply is missing.
 */
package com.ralverio.connect.response;

import org.simpleframework.xml.Element;

public class RecordResponse extends VBoxResponse {
    @Element(name = DATA, required = false)
    public RecordId record;

    public static class RecordId {
        /**
         * Required by default, so a Reply lacking RecordID makes parsing fail.
         */
        @Element(name = "RecordID")
        public int recordId;
    }
}
