package com.zentevia.parsers;

import android.util.Xml;

import com.zentevia.enums.Methods;
import com.zentevia.objects.VBoxObject;
import com.zentevia.utils.Logger;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import static com.zentevia.parsers.XmlTvProgramsParserToDB.skip;

/**
 * Reads an HttpControl reply: the Status error code and description, and the Reply values that
 * VBoxObject carries (channel count, CAM support, database versions).
 */
public class ResponseXmlParser {

	private static final String TAG_STATUS = "Status";
	private static final String TAG_REPLY = "Reply";
	private static final String TAG_ERROR_CODE = "ErrorCode";
	private static final String TAG_ERROR_DESCRIPTION = "ErrorDescription";
	private static final String TAG_NUM_OF_CHANNELS = "NumOfChannels";
	private static final String TAG_SUPPORT_CAM = "SupportCAM";
	private static final String TAG_CHANNELS_DB_VERSION = "ChannelsDataBaseVersion";
	private static final String TAG_PROGRAMS_DB_VERSION = "ProgramsDataBaseVersion";

	/**
	 * A reply without Status gets this code, the same one the callers use for a failed request.
	 */
	private static final String VALUE_NO_STATUS = "-1";

	private static final String ns = null;
	private static final String TAG = "Response parser";

	/**
	 * Closes the stream even when parsing throws. The root element name is not checked.
	 */
	public static VBoxObject parse(InputStream in, Methods method)
			throws XmlPullParserException, IOException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			parser.nextTag();
			Logger.d(TAG, "Parsing reply of " + method.getMethodName());
			return readResponse(parser);
		} finally {
			in.close();
		}
	}

	private static VBoxObject readResponse(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		String errorCode = VALUE_NO_STATUS;
		String errorDesc = "";
		String numOfChannels = null;
		String supportCam = null;
		String channelsVersion = null;
		String programsVersion = null;

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (!name.equals(TAG_STATUS) && !name.equals(TAG_REPLY)) {
				skip(parser);
				continue;
			}
			// Status and Reply hold only simple elements
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				switch (parser.getName()) {
				case TAG_ERROR_CODE:
					errorCode = readText(parser);
					break;
				case TAG_ERROR_DESCRIPTION:
					errorDesc = readText(parser);
					break;
				case TAG_NUM_OF_CHANNELS:
					numOfChannels = readText(parser);
					break;
				case TAG_SUPPORT_CAM:
					supportCam = readText(parser);
					break;
				case TAG_CHANNELS_DB_VERSION:
					channelsVersion = readText(parser);
					break;
				case TAG_PROGRAMS_DB_VERSION:
					programsVersion = readText(parser);
					break;
				default:
					skip(parser);
					break;
				}
			}
		}

		VBoxObject result = new VBoxObject(errorCode, errorDesc);
		if (numOfChannels != null) {
			result.setNumberOfChannels(Integer.parseInt(numOfChannels));
		}
		if (supportCam != null) {
			result.setCAMsupport(supportCam);
		}
		if (channelsVersion != null) {
			result.setChannelsDataBaseVersion(Integer.parseInt(channelsVersion));
		}
		if (programsVersion != null) {
			result.setProgramsDataBaseVersion(Integer.parseInt(programsVersion));
		}
		return result;
	}

	/**
	 * An empty element yields "". The parser ends on the element's end tag.
	 */
	static String readText(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		String result = "";
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			parser.nextTag();
		}
		return result;
	}
}
