package com.milero.album;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Moves an XmlPullParser from start tag to start tag and reads colour values, for AlbumReader's
 * forward pass.
 */
public class XmlUtils {

	/**
	 * Moves to the first start tag, which must be firstElementName.
	 */
	public static void beginDocument(XmlPullParser parser, String firstElementName)
			throws XmlPullParserException, IOException {
		// nextElement skips text, comments and the prolog. On an empty document it stops at
		// END_DOCUMENT, which the check below rejects.
		nextElement(parser);
		if (parser.getEventType() != XmlPullParser.START_TAG)
			throw new XmlPullParserException("No start tag found");
		if (!parser.getName().equals(firstElementName))
			throw new XmlPullParserException("Unexpected start tag: found " + parser.getName()
					+ ", expected " + firstElementName);
	}

	/**
	 * Moves to the next start tag, or to the end of the document.
	 */
	public static void nextElement(XmlPullParser parser) throws XmlPullParserException, IOException {
		int type;
		do {
			type = parser.next();
		} while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);
	}

	/**
	 * Reads "#RRGGBB", "#AARRGGBB" and "0x..." as hex, other values as decimal, keeping all 32
	 * bits; null gives defaultValue.
	 */
	public static int convertValueToUnsignedInt(String value, int defaultValue) {
		// Only null gives defaultValue; an empty or malformed string throws NumberFormatException.
		if (value == null)
			return defaultValue;
		if (value.startsWith("#"))
			return (int) Long.parseLong(value.substring(1), 16);
		if (value.startsWith("0x") || value.startsWith("0X"))
			return (int) Long.parseLong(value.substring(2), 16);
		return (int) Long.parseLong(value);
	}
}
