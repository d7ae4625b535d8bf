/*
 * No-op implementation of RecordsCallback: every method ignores its argument, including errors, so
 * a caller can subclass it and override only the callbacks it needs.
 */
package com.zentevia.interfaces;

import com.zentevia.objects.Record;
import com.zentevia.objects.SeriesRecord;
import com.zentevia.objects.VBoxObject;

import java.util.List;

public class DefaultRecordsCallback implements RecordsCallback {

    @Override
    public void onRecordsReceived(List<Record> recordList) {

    }

    @Override
    public void onSeriesRecordsReceived(List<SeriesRecord> seriesRecords) {

    }

    @Override
    public void onError(VBoxObject object) {

    }
}
