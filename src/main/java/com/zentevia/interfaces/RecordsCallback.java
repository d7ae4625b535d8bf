/*
 * Callback for a records query that delivers plain recordings, series recordings or a VBoxObject
 * describing the failure.
 */
package com.zentevia.interfaces;

import com.zentevia.objects.Record;
import com.zentevia.objects.SeriesRecord;
import com.zentevia.objects.VBoxObject;

import java.util.List;

public interface RecordsCallback {
    void onRecordsReceived(List<Record> recordList);
    void onSeriesRecordsReceived(List<SeriesRecord> seriesRecords);
    void onError(VBoxObject object);
}
