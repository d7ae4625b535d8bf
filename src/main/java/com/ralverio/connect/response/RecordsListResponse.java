/*
 * Reads record and record-series entries that sit directly under the reply root into two separate
 * lists.
 */
package com.ralverio.connect.response;

import com.ralverio.connect.model.Record;
import com.ralverio.connect.model.Series;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class RecordsListResponse extends VBoxResponse {
    @ElementList(inline = true, required = false, entry = "record" , empty = false)
    public List<Record> records;

    @ElementList(inline = true, required = false, entry = "record-series", empty = false)
    public List<Series> series;

    /**
     * Success here ignores the Status error code and only checks that the records list was filled
     * in.
     */
    @Override
    public boolean isSuccessful() {
        return records != null;
    }
}
