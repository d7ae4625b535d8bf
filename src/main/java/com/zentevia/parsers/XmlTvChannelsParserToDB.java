package com.zentevia.parsers;

import android.content.ContentValues;
import android.util.Xml;

import com.zentevia.VBoxApp;
import com.zentevia.interfaces.XmlTvInterface;
import com.zentevia.utils.Logger;
import com.zentevia.utils.UtilsFormat;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import static com.zentevia.parsers.XmlTvProgramsParserToDB.readText;
import static com.zentevia.parsers.XmlTvProgramsParserToDB.skip;

/**
 * Reads the channel elements of an XMLTV section into the channels table. A channel carries its
 * details as display-name elements in this order: name, type ("TV"/"Radio"), triplet, encryption
 * ("Encrypted" or not) and LCN.
 */
public class XmlTvChannelsParserToDB {

	private static final String CHANNEL_ID = "id";
	private static final String CHANNEL_DISPLAY_NAME = "display-name";
	private static final String CHANNEL_ICON = "icon";
	private static final String CHANNEL_URL = "url";

	/**
	 * Columns filled from the display-names, in the order they come.
	 */
	private static final String[] DISPLAY_NAME_COLUMNS = {
			"chan_name", "chan_type", "chan_triplet", "chan_encryption", "chan_lcn"};

	private static final String VALUE_EMPTY_STRING = "NA";

	private static final String CHANNEL_TAG = "channel";

	public static final String ATTRIBUTE_SRC = "src";

	private static final String ns = null;
	private static final String TAG = "XmlTv channels parser";

	/**
	 * Closes the stream even when parsing throws. Namespace processing is off, so every lookup
	 * below passes a null namespace.
	 */
	public static void parse(InputStream in, XmlTvInterface listener)
			throws XmlPullParserException, IOException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			parser.nextTag();
			readFeed(parser, listener);
		} finally {
			in.close();
		}
	}

	/**
	 * Collects every channel in memory, stores them with one database call, then reports the
	 * count to the listener. Programmes are skipped. Throws if the root element is not "tv".
	 */
	private static void readFeed(XmlPullParser parser, XmlTvInterface listener)
			throws XmlPullParserException, IOException {

		List<ContentValues> channelsList = new ArrayList<ContentValues>();
		long mCurrentTime = Calendar.getInstance().getTimeInMillis();
		Logger.d(TAG, "Starting Parse: "
				+ UtilsFormat.getTimeFormat(mCurrentTime));

		int channelSize = 0;
		parser.require(XmlPullParser.START_TAG, ns, "tv");

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			if (parser.getName().equals(CHANNEL_TAG)) {
				channelsList.add(readChannel(parser));
				channelSize++;
			} else {
				skip(parser);
			}
		}

		VBoxApp.getDBManager().insertChannelList(channelsList);

		listener.onChannelsParsed(channelSize);

		String mTimeElapsed = UtilsFormat.getSecondsFormat(Calendar
				.getInstance().getTimeInMillis() - mCurrentTime);
		listener.onChannelsParseComplete(mTimeElapsed, channelSize);
	}

	/**
	 * Reads one channel element and leaves the parser on its end tag. Display-names beyond the
	 * fifth are ignored; missing ones are stored as "NA".
	 */
	private static ContentValues readChannel(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, CHANNEL_TAG);

		ContentValues values = new ContentValues();
		values.put("chanID", parser.getAttributeValue(ns, CHANNEL_ID));
		for (String column : DISPLAY_NAME_COLUMNS) {
			values.put(column, VALUE_EMPTY_STRING);
		}
		values.put("chan_icon", VALUE_EMPTY_STRING);
		values.put("chan_url", VALUE_EMPTY_STRING);

		int displayNameIndex = 0;
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			switch (name) {
			case CHANNEL_DISPLAY_NAME:
				String text = readText(parser);
				if (displayNameIndex < DISPLAY_NAME_COLUMNS.length) {
					values.put(DISPLAY_NAME_COLUMNS[displayNameIndex], text);
				}
				displayNameIndex++;
				break;
			case CHANNEL_ICON:
				values.put("chan_icon", readSrc(parser, CHANNEL_ICON));
				break;
			case CHANNEL_URL:
				values.put("chan_url", readSrc(parser, CHANNEL_URL));
				break;
			default:
				skip(parser);
				break;
			}
		}

		return values;
	}

	/**
	 * Reads the src attribute and skips to the element's end tag.
	 */
	private static String readSrc(XmlPullParser parser, String tag)
			throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, ns, tag);
		String src = parser.getAttributeValue(ns, ATTRIBUTE_SRC);
		skip(parser);
		return src == null ? VALUE_EMPTY_STRING : src;
	}
}
