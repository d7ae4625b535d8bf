/*
 * Turns a GetRecordsList XML stream into result objects in one pass of a pull parser. parse puts
 * the parser on the root start tag and hands it to readFeed. readFeed loops over the root's
 * children: it reads Status inline and passes each record or record-series element to readRecord
 * or readSeriesRecord. Each of those fills its object from the element's attributes and child
 * texts and leaves the parser on that element's end tag, so the outer loop can carry on. readText
 * and skip come from the other parsers. The series flag is read once, at the start of readFeed, so
 * changing it during a parse has no effect on that parse.
 */
package com.zentevia.parsers;

import android.util.Xml;

import com.zentevia.MainActivity;
import com.zentevia.enums.Methods;
import com.zentevia.objects.Record;
import com.zentevia.objects.RecordsList;
import com.zentevia.objects.SeriesRecord;
import com.zentevia.objects.SeriesRecordsList;
import com.zentevia.objects.VBoxObject;
import com.zentevia.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import static com.zentevia.parsers.ResponseXmlParser.readText;
import static com.zentevia.parsers.XmlTvProgramsParserToDB.skip;

/**
 * Reads a GetRecordsList reply: the Status, then the record and record-series elements under the
 * root. A records-list request gives a RecordsList, or a SeriesRecordsList while
 * MainActivity.IsSeries is set; any other method gives only the Status as a VBoxObject.
 */
public class RecordsListParser {

	private static final String TAG_STATUS = "Status";
	private static final String TAG_ERROR_CODE = "ErrorCode";
	private static final String TAG_ERROR_DESCRIPTION = "ErrorDescription";
	private static final String TAG_RECORD = "record";
	private static final String TAG_RECORD_SERIES = "record-series";

	private static final String RECORD_CHANNEL_ID = "channel";
	private static final String RECORD_START = "start";
	private static final String RECORD_STOP = "stop";
	private static final String RECORD_CHANNEL_NAME = "channel-name";
	private static final String RECORD_TITLE = "programme-title";
	private static final String RECORD_DESCRIPTION = "programme-desc";
	private static final String RECORD_ID = "record-id";
	private static final String RECORD_SERIES_ID = "series-id";
	private static final String RECORD_STATE = "state";
	private static final String RECORD_ERROR_DESCRIPTION = "error-description";
	private static final String RECORD_URL = "url";
	private static final String RECORD_LOCAL_TARGET = "LocalTarget";
	/**
	 * Digits 1 to 7, one per recorded weekday, Sunday first.
	 */
	private static final String SERIES_DAYS = "days-in-week";
	private static final String SERIES_RECORD_ID = "schedule-record-id";

	/**
	 * A reply without Status gets this code, the same one the callers use for a failed request.
	 */
	private static final String VALUE_NO_STATUS = "-1";

	/**
	 * Namespace processing is switched off, so every require and attribute lookup in this class
	 * passes this null namespace.
	 */
	private static final String ns = null;
	private static final String TAG = "Records parser";

	/**
	 * Closes the stream even when parsing throws.
	 */
	public static VBoxObject parse(InputStream in, Methods method)
			throws XmlPullParserException, IOException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			// With a null encoding, the parser works out the stream's encoding by itself.
			parser.setInput(in, null);
			// This moves past the prolog to the root start tag, because readFeed's loops expect to
			// begin there.
			parser.nextTag();
			return readFeed(parser, method);
		} finally {
			in.close();
		}
	}

	private static VBoxObject readFeed(XmlPullParser parser, Methods method)
			throws XmlPullParserException, IOException {
		// The request is matched by id, so any Methods value with the records-list id counts as a
		// records-list request.
		boolean isRecordsList = method.id == Methods.METHOD_GET_RECORDS_LIST.id;
		boolean isSeries = MainActivity.IsSeries;
		String errorCode = VALUE_NO_STATUS;
		String errorDesc = "";
		// Only the list the request asked for is collected; the other element kind is skipped.
		List<Record> records = isRecordsList && !isSeries ? new ArrayList<Record>() : null;
		List<SeriesRecord> seriesRecords = isRecordsList && isSeries ? new ArrayList<SeriesRecord>() : null;

		// Every handler below returns on its own element's end tag, so this loop stops only at the
		// root's end tag.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals(TAG_STATUS)) {
				// Status's children are read up to its own end tag. A second Status element
				// overwrites the code and description taken from the first.
				while (parser.next() != XmlPullParser.END_TAG) {
					if (parser.getEventType() != XmlPullParser.START_TAG) {
						continue;
					}
					if (parser.getName().equals(TAG_ERROR_CODE)) {
						errorCode = readText(parser);
					} else if (parser.getName().equals(TAG_ERROR_DESCRIPTION)) {
						errorDesc = readText(parser);
					} else {
						skip(parser);
					}
				}
			} else if (name.equals(TAG_RECORD) && records != null) {
				records.add(readRecord(parser));
			} else if (name.equals(TAG_RECORD_SERIES) && seriesRecords != null) {
				seriesRecords.add(readSeriesRecord(parser));
			} else {
				skip(parser);
			}
		}
		Logger.d(TAG, method.getMethodName() + " status: " + errorCode + " " + errorDesc);

		// records and seriesRecords are never both set, so at most one branch runs. For a non-list
		// method both are null, and only the status object is returned.
		if (records != null) {
			RecordsList result = new RecordsList(errorCode, errorDesc);
			result.mList = records;
			return result;
		}
		if (seriesRecords != null) {
			SeriesRecordsList result = new SeriesRecordsList(errorCode, errorDesc);
			result.mList = seriesRecords;
			return result;
		}
		return new VBoxObject(errorCode, errorDesc);
	}

	private static Record readRecord(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		// This throws XmlPullParserException unless the parser stands on a record start tag.
		parser.require(XmlPullParser.START_TAG, ns, TAG_RECORD);

		Record record = new Record();
		// Attributes are read before the loop advances, because the parser exposes them only while
		// it is on the start tag.
		record.mChanID = parser.getAttributeValue(ns, RECORD_CHANNEL_ID);
		record.mStart = fromVboxTime(parser.getAttributeValue(ns, RECORD_START));
		record.mStop = fromVboxTime(parser.getAttributeValue(ns, RECORD_STOP));
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			switch (parser.getName()) {
			case RECORD_CHANNEL_NAME:
				record.mChanName = readText(parser);
				break;
			case RECORD_TITLE:
				record.mTitle = readText(parser);
				break;
			case RECORD_DESCRIPTION:
				record.mDesc = readText(parser);
				break;
			case RECORD_ID:
				// parseInt throws NumberFormatException on a non-numeric record-id, and readText
				// gives "" for an empty one, which also throws. Nothing here catches it, so the
				// whole parse fails; parse still closes the stream.
				record.mRecID = Integer.parseInt(readText(parser));
				break;
			case RECORD_SERIES_ID:
				record.mSeriesId = readText(parser);
				break;
			case RECORD_STATE:
				record.mState = readText(parser);
				break;
			case RECORD_ERROR_DESCRIPTION:
				record.mErrorDesc = readText(parser);
				break;
			case RECORD_URL:
				record.mURL = readText(parser);
				break;
			case RECORD_LOCAL_TARGET:
				record.mLocalTarget = readText(parser);
				break;
			// Unknown children are skipped whole, nested elements included, so the loop stays at
			// this record's depth.
			default:
				skip(parser);
				break;
			}
		}
		return record;
	}

	/**
	 * Same attributes as a record. The channel-name text goes to mChanURL, which the series list
	 * shows as the channel name.
	 */
	private static SeriesRecord readSeriesRecord(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, TAG_RECORD_SERIES);

		SeriesRecord record = new SeriesRecord();
		record.mChanID = parser.getAttributeValue(ns, RECORD_CHANNEL_ID);
		record.mStart = fromVboxTime(parser.getAttributeValue(ns, RECORD_START));
		record.mStop = fromVboxTime(parser.getAttributeValue(ns, RECORD_STOP));
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			switch (parser.getName()) {
			case RECORD_CHANNEL_NAME:
				record.mChanURL = readText(parser);
				break;
			case RECORD_TITLE:
				record.mTitle = readText(parser);
				break;
			case SERIES_RECORD_ID:
				// A series takes its number from schedule-record-id; a record-id child reaches the
				// default case and is skipped.
				record.mRecID = Integer.parseInt(readText(parser));
				break;
			case RECORD_SERIES_ID:
				record.mSeriesID = readText(parser);
				break;
			case RECORD_STATE:
				record.mState = readText(parser);
				break;
			case SERIES_DAYS:
				record.mDays = readText(parser);
				break;
			default:
				skip(parser);
				break;
			}
		}
		return record;
	}

	// Read as XmlTvProgramsParserToDB reads it; a missing stop time is stored as 0.
	private static long fromVboxTime(String sDate) {
		// Only a null value becomes 0. A present value, even an empty attribute, goes to
		// XmlTvProgramsParserToDB.fromVboxTime.
		return sDate == null ? 0 : XmlTvProgramsParserToDB.fromVboxTime(sDate);
	}
}
