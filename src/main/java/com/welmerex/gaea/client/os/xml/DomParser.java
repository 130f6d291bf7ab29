/*
 * Turns XML from a file, an app asset or a string into a DomElement tree through Android's pull
 * parser in relaxed mode. parseXmlFile and parseXmlText only set up the input and hand the parser
 * to parse. parse walks the events once, keeping a stack of open elements and a matching stack of
 * text buffers. Any exception along the way yields null instead of propagating.
 */
package com.welmerex.gaea.client.os.xml;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

/**
 * Parses XML text or files into a DomElement tree. Both return the root, or null when the input
 * is missing or cannot be parsed.
 */
public class DomParser {

	/** path is an absolute file path or "assets:/..." for a file in the app's assets. */
	public static DomElement parseXmlFile(String path, Context context) {
		InputStream in = null;
		try {
			if (path.startsWith("assets:/"))
				in = context.getAssets().open(path.substring("assets:/".length()));
			else
				in = new FileInputStream(path);
			XmlPullParser parser = newParser();
			parser.setInput(in, null);
			return parse(parser);
		} catch (Exception e) {
			return null;
		} finally {
			// Closing runs whether parsing succeeded or not, and a failing close is ignored so it
			// cannot replace the returned tree.
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
	}

	public static DomElement parseXmlText(String xml) {
		if (xml == null)
			return null;
		try {
			XmlPullParser parser = newParser();
			// The byte-order mark is removed and the text trimmed so nothing stands before the XML
			// declaration.
			parser.setInput(new StringReader(xml.replace("\uFEFF", "").trim()));
			return parse(parser);
		} catch (Exception e) {
			return null;
		}
	}

	private static XmlPullParser newParser() throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		// Relaxed mode makes the parser accept some markup that strict XML would reject, instead
		// of throwing.
		parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
		return parser;
	}

	private static DomElement parse(XmlPullParser parser) throws Exception {
		DomElement root = null;
		ArrayList<DomElement> stack = new ArrayList<DomElement>();
		ArrayList<StringBuilder> texts = new ArrayList<StringBuilder>();
		// stack and texts are pushed and popped together, so the top text buffer always belongs to
		// the innermost open element.
		for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			if (type == XmlPullParser.START_TAG) {
				DomElement e = new DomElement(parser.getName());
				for (int i = 0; i < parser.getAttributeCount(); i++)
					e.attributes_.put(parser.getAttributeName(i), parser.getAttributeValue(i));
				// A second top-level element is pushed but attached to nothing, so only the first
				// root is returned.
				if (!stack.isEmpty())
					stack.get(stack.size() - 1).childElements_.add(e);
				else if (root == null)
					root = e;
				stack.add(e);
				texts.add(new StringBuilder());
			} else if (type == XmlPullParser.END_TAG && !stack.isEmpty()) {
				// Text from several TEXT events is joined and trimmed once at the end tag, and a
				// child's text stays out of its parent's buffer: <a>x<b>y</b>z</a> gives a the
				// text "xz" and b "y".
				stack.remove(stack.size() - 1).setText(texts.remove(texts.size() - 1).toString().trim());
			} else if (type == XmlPullParser.TEXT && !texts.isEmpty()) {
				texts.get(texts.size() - 1).append(parser.getText());
			}
		}
		return root;
	}
}
