/*
 * Parses one fixed GetRecordsList reply with RecordsListParser in two tests, and checks that the
 * static MainActivity.IsSeries flag decides the result. With the flag off, the result is a
 * RecordsList of the record elements; with it on, a SeriesRecordsList of the record-series
 * element. The flag is shared by every test in the process, so each test sets it before parsing
 * and the After method clears it.
 */
package com.zentevia.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zentevia.MainActivity;
import com.zentevia.enums.Methods;
import com.zentevia.objects.Record;
import com.zentevia.objects.RecordsList;
import com.zentevia.objects.SeriesRecord;
import com.zentevia.objects.SeriesRecordsList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecordsListParserTest {

    /**
     * A GetRecordsList reply (protocol §3.5): Status, records and a series, no Reply.
     */
    private static final String REPLY = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<VboxHttpControl>\n"
            + "  <Status><ErrorCode>0</ErrorCode><ErrorDescription>OK</ErrorDescription></Status>\n"
            + "  <record channel=\"ch1\" start=\"20240101200000 +0000\" stop=\"20240101203000 +0000\">\n"
            + "    <channel-name>Channel One</channel-name>\n"
            + "    <programme-title lang=\"eng\">News</programme-title>\n"
            + "    <programme-desc lang=\"eng\">Evening news</programme-desc>\n"
            + "    <record-id>42</record-id>\n"
            + "    <state>recorded</state>\n"
            + "    <url>http://127.0.0.1:55555/rec/42.ts</url>\n"
            + "    <LocalTarget>/media/usb/rec/42.ts</LocalTarget>\n"
            + "    <fileSize>1048576</fileSize>\n"
            + "  </record>\n"
            + "  <record channel=\"ch2\" start=\"20240102200000 +0000\">\n"
            + "    <channel-name>Channel Two</channel-name>\n"
            + "    <record-id>43</record-id>\n"
            + "    <series-id>7</series-id>\n"
            + "    <state>scheduled</state>\n"
            + "  </record>\n"
            + "  <record-series channel=\"ch2\" start=\"20240102200000 +0000\" stop=\"20240102210000 +0000\">\n"
            + "    <channel-name>Channel Two</channel-name>\n"
            + "    <programme-title>Quiz</programme-title>\n"
            + "    <schedule-record-id>43</schedule-record-id>\n"
            + "    <series-id>7</series-id>\n"
            + "    <state>scheduled</state>\n"
            + "    <days-in-week>26</days-in-week>\n"
            + "  </record-series>\n"
            + "</VboxHttpControl>";

    /**
     * Feeds the reply as UTF-8 bytes; the parser's result type depends on the value of
     * MainActivity.IsSeries at the time of the call.
     */
    private static Object parse() throws Exception {
        return RecordsListParser.parse(new ByteArrayInputStream(REPLY.getBytes(StandardCharsets.UTF_8)),
                Methods.METHOD_GET_RECORDS_LIST);
    }

    @After
    public void resetFlag() {
        MainActivity.IsSeries = false;
    }

    @Test
    public void recordsQueryGivesRecordsWithSeriesId() throws Exception {
        MainActivity.IsSeries = false;
        RecordsList list = (RecordsList) parse();

        assertEquals("0", list.getErrorCode());
        // Both record elements become Records, including the one with no stop attribute; the
        // record-series element is not among them.
        assertEquals(2, list.mList.size());
        Record recorded = list.mList.get(0);
        assertEquals("ch1", recorded.mChanID);
        assertEquals("Channel One", recorded.mChanName);
        assertEquals("News", recorded.mTitle);
        assertEquals(42, recorded.mRecID);
        assertEquals(Record.STATE_RECORDED, recorded.getState());
        assertEquals("http://127.0.0.1:55555/rec/42.ts", recorded.mURL);
        assertEquals("/media/usb/rec/42.ts", recorded.mLocalTarget);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        // The expected start is read from the digits alone in the JVM's default time zone, so the
        // test expects mStart to leave the offset aside in the same way.
        assertEquals(format.parse("20240101200000").getTime(), recorded.mStart);
        // Start and stop are half an hour apart: 30 * 60 * 1000 = 1,800,000 ms.
        assertEquals(30 * 60 * 1000L, recorded.mStop - recorded.mStart);
        Record scheduled = list.mList.get(1);
        // The second record carries a series-id, and the test expects that record to count as part
        // of a series.
        assertTrue(scheduled.isSeriesRecord());
        assertEquals(Record.STATE_SCHEDULED, scheduled.getState());
    }

    @Test
    public void seriesQueryGivesSeriesRecords() throws Exception {
        // set by VBoxSyncService.queryRecordsSeries before the request
        MainActivity.IsSeries = true;
        SeriesRecordsList list = (SeriesRecordsList) parse();

        // Only the record-series element is kept; the two record elements give no SeriesRecord.
        assertEquals(1, list.mList.size());
        SeriesRecord series = list.mList.get(0);
        assertEquals("7", series.mSeriesID);
        // mRecID comes from schedule-record-id, read as an int.
        assertEquals(43, series.mRecID);
        // mChanURL is expected to hold the channel-name text.
        assertEquals("Channel Two", series.mChanURL);
        assertEquals("Quiz", series.mTitle);
        // The days-in-week value stays the string 26 rather than a number.
        assertEquals("26", series.mDays);
        assertEquals(SeriesRecord.STATE_SCHEDULED, series.getState());
    }
}
