/*
 * Streams an XMLTV document, turns each programme element into a ContentValues row, and
 * bulk-inserts all rows through the app's database manager once the document ends. parse sets up a
 * pull parser and hands it to readFeed. readFeed walks the root's children, sends programme
 * elements to readProgramme and skips all others. The read helpers share readText and skip, which
 * leave the cursor on each element's end tag, so the caller's loop resumes correctly. After the
 * insert, the listener gets the row count and then the elapsed time.
 */
package com.zentevia.parsers;

import android.content.ContentValues;
import android.util.Xml;

import com.zentevia.VBoxApp;
import com.zentevia.enums.Programs;
import com.zentevia.interfaces.XmlTvInterface;
import com.zentevia.utils.Logger;
import com.zentevia.utils.UtilsFormat;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlTvProgramsParserToDB {

	private static final String PROGRAM_CHANNEL_ID = "channel";
	private static final String PROGRAM_START = "start";
	private static final String PROGRAM_STOP = "stop";
	private static final String PROGRAM_CRID = "episode-num";
	private static final String PROGRAM_TITLE = "title";
	private static final String PROGRAM_DESCRIPTION = "desc";
	private static final String PROGRAM_LANGUAGE = "lang";
	private static final String PROGRAM_RATING_SYSTEM = "system";
	private static final String PROGRAM_RATING = "rating";
	private static final String PROGRAM_RATING_VALUE = "value";
	private static final String PROGRAM_CATEGORY = "category";

	/**
	 * Stored in place of text that is missing or contains the unsupported marker.
	 */
	private static final String VALUE_EMPTY_STRING = "NA";

	private static final String VALUE_NOT_SUPPORTED = "not supported";

	private static final String PROGRAM_TAG = "programme";

	public static final int VALUE_EMPTY_ZERO = 0;

	public static final String ATTRIBUTE_SRC = "src";

	/**
	 * With a null namespace, require and getAttributeValue match names as written, since namespace
	 * processing is turned off in parse.
	 */
	private static final String ns = null;
	private static final String TAG = "XmlTv parser";
	/**
	 * A single shared instance is used by every fromVboxTime call. With no zone set, it reads
	 * times in the device's default time zone.
	 */
	private static final SimpleDateFormat sFormat = new SimpleDateFormat(
			"yyyyMMddHHmmss");

	public static void parse(InputStream in, XmlTvInterface listener)
			throws XmlPullParserException, IOException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			parser.nextTag();
			readFeed(parser, listener);
		} finally {
			// The stream is closed here even when parsing throws, so callers never close it
			// themselves.
			in.close();
		}
	}

	private static void readFeed(XmlPullParser parser, XmlTvInterface listener)
			throws XmlPullParserException, IOException {

		List<ContentValues> programsList = new ArrayList<ContentValues>();
		long mCurrentTime = Calendar.getInstance().getTimeInMillis();
		Logger.d(TAG, "Starting Parse: "
				+ UtilsFormat.getTimeFormat(mCurrentTime));

		String suhvata;
		int programSize = 0;
		parser.require(XmlPullParser.START_TAG, ns, "tv");

		// This loop ends at the END_TAG of the root "tv" element. Each child is fully consumed by
		// readProgramme or skip, so a nested end tag never stops it early.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			suhvata = parser.getName();
			if (suhvata.equals(PROGRAM_TAG)) {
				programsList.add(readProgramme(parser));
				programSize++;
			} else {
				skip(parser);
			}
		}

		// Rows are collected first and inserted in one call. Nothing is written if parsing throws
		// partway through.
		VBoxApp.getDBManager().insertProgramList(programsList);

		listener.onProgramsParsed(programSize);

		String mTimeElapsed = UtilsFormat.getSecondsFormat(Calendar
				.getInstance().getTimeInMillis() - mCurrentTime);
		listener.onProgramsParseComplete(mTimeElapsed,
				VALUE_EMPTY_ZERO, programSize);
	}

	private static ContentValues readProgramme(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, PROGRAM_TAG);

		ContentValues values = new ContentValues();
		// Attributes can only be read while the cursor is on the START_TAG, so all of them are
		// taken before parser.next() moves on.
		values.put("chanID", parser.getAttributeValue(ns, PROGRAM_CHANNEL_ID));
		values.put("start", fromVboxTime(parser.getAttributeValue(ns, PROGRAM_START)));
		values.put("stop", fromVboxTime(parser.getAttributeValue(ns, PROGRAM_STOP)));
		// This may later be overwritten by an episode-num child element. Duplicate children also
		// overwrite earlier values, because put replaces existing keys.
		values.put("scheduledRow", parser.getAttributeValue(ns, PROGRAM_CRID));
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			switch (name) {
			case PROGRAM_TITLE:

				String language = parser.getAttributeValue(ns, PROGRAM_LANGUAGE);
				if (language == null) {
					// The title language falls back to "eng" when the attribute is absent.
					language = "eng";
				}
				values.put("lang", language);
				values.put("title", readProgramTitle(parser));
				break;
			case PROGRAM_DESCRIPTION:
				values.put("desc", readProgramDesc(parser));
				break;
			case PROGRAM_RATING:
				values.put("rating_sys", parser.getAttributeValue(ns, PROGRAM_RATING_SYSTEM));
				parser.require(XmlPullParser.START_TAG, ns, PROGRAM_RATING);
				while (parser.next() != XmlPullParser.END_TAG) {
					if (parser.getEventType() != XmlPullParser.START_TAG) {
						continue;
					}
					if (parser.getName().equals(PROGRAM_RATING_VALUE)) {
						values.put("rating_value", readProgramRating(parser));
						// The rating flag is set only when a value child is present. A rating
						// element with no value stores just rating_sys.
						values.put("rating", Programs.PROGRAM_HAS_RATING.id);
					} else {
						skip(parser);
					}
				}
				break;
			case PROGRAM_CATEGORY:
				values.put("category", readProgramCategory(parser));
				break;
			case PROGRAM_CRID:
				values.put("scheduledRow", readProgramCrid(parser));
				break;
			default:
				skip(parser);
				break;
			}
		}


		return values;
	}

	private static String readProgramCategory(XmlPullParser parser)
			throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, ns, PROGRAM_CATEGORY);
		String categoryValue = readText(parser);
		parser.require(XmlPullParser.END_TAG, ns, PROGRAM_CATEGORY);

		return categoryValue;
	}

	private static String readProgramRating(XmlPullParser parser)
			throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, ns, PROGRAM_RATING_VALUE);
		String rating = String.valueOf(readText(parser));
		parser.require(XmlPullParser.END_TAG, ns, PROGRAM_RATING_VALUE);

		return rating;
	}

	private static String readProgramCrid(XmlPullParser parser)
			throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, ns, PROGRAM_CRID);
		String crid = String.valueOf(readText(parser));
		parser.require(XmlPullParser.END_TAG, ns, PROGRAM_CRID);

		return crid;
	}

	private static String readProgramDesc(XmlPullParser parser)
			throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, ns, PROGRAM_DESCRIPTION);
		String description = readText(parser);
		parser.require(XmlPullParser.END_TAG, ns, PROGRAM_DESCRIPTION);
		// This is a substring match, so any description merely containing the marker becomes "NA".
		if (description.contains(VALUE_NOT_SUPPORTED)) {
			description = VALUE_EMPTY_STRING;
		}
		return description;
	}

	private static String readProgramTitle(XmlPullParser parser)
			throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, ns, PROGRAM_TITLE);
		String title = readText(parser);
		parser.require(XmlPullParser.END_TAG, ns, PROGRAM_TITLE);
		if (title.contains(VALUE_NOT_SUPPORTED)) {
			title = VALUE_EMPTY_STRING;
		}
		return title;
	}

	static String readText(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		String result = VALUE_EMPTY_STRING;
		// For an empty element such as <desc/>, next() already lands on the END_TAG, so the cursor
		// is left where the caller's require expects it. The result is then "NA".
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			// This moves from the text to the element's END_TAG.
			parser.nextTag();
		}
		return result;
	}

	static void skip(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		// skip must start on a START_TAG; it returns once the cursor sits on the matching END_TAG.
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		int depth = 1;
		// Example: for <a><b/></a>, depth goes 1, then 2 at <b>, back to 1 at </b>, and 0 at </a>.
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}

	// Drops the trailing timezone offset (e.g. " +0000") before parsing
	static long fromVboxTime(String sDate) {
		// A value shorter than five characters throws StringIndexOutOfBoundsException, and a
		// missing attribute (null) throws NullPointerException. Neither is caught here.
		sDate = sDate.substring(0, sDate.length() - 5);
		try {
			return sFormat.parse(sDate).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			// An unparseable time is stored as 0 instead of failing the whole feed.
			return 0;
		}

	}

}
