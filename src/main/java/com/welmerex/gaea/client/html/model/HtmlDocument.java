package com.welmerex.gaea.client.html.model;

import android.util.Xml;

import com.welmerex.gaea.client.html.HtmlPage;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * A parsed page: its XHTML markup turned into an Element tree for the given page (may be null).
 * The parser is relaxed, so HTML habits such as &amp;nbsp; or a bare attribute do not fail a page.
 */
public class HtmlDocument {
	public HtmlPage page_;
	private Element root_;

	public HtmlDocument(HtmlPage page) {
		page_ = page;
	}

	public Element getRootElement() {
		return root_;
	}

	/** Returns false (and no root) when the markup cannot be parsed. */
	public boolean loadXHtml(String xhtml) {
		root_ = null;
		if (xhtml == null)
			return false;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_DOCDECL, false);
			parser.setInput(new StringReader(xhtml));
			parser.defineEntityReplacementText("nbsp", "\u00a0");
			ArrayList<Element> stack = new ArrayList<Element>();
			for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				Element parent = stack.isEmpty() ? null : stack.get(stack.size() - 1);
				if (type == XmlPullParser.START_TAG) {
					Element e = newElement(parser, parent);
					if (parent != null)
						parent.addElement(e);
					else if (root_ == null)
						root_ = e;
					stack.add(e);
				} else if (type == XmlPullParser.END_TAG) {
					if (!stack.isEmpty())
						stack.remove(stack.size() - 1);
				} else if (type == XmlPullParser.TEXT && parent != null
						&& parser.getText().trim().length() > 0) {
					addText(parent, parser.getText());
				}
			}
			return root_ != null;
		} catch (Exception e) {
			e.printStackTrace();
			root_ = null;
			return false;
		}
	}

	private Element newElement(XmlPullParser parser, Element parent) {
		String name = parser.getName().toLowerCase(Locale.ROOT);
		boolean inEfont = parent != null && (parent.getTagId() == 143 || parent.getTagId() == 142);
		int tagId = inEfont && !name.equals("br") && !name.equals("tab") ? 142 : HtmlConst.getTagId(name);
		Element e = new Element(name, tagId, this);
		if (name.equals("nativecomponent") || (parent != null && parent.extendedProperties != null))
			e.extendedProperties = new HashMap<String, String>();
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			String attr = parser.getAttributeName(i);
			e.attributes_.put(HtmlConst.getAttrId(attr), parser.getAttributeValue(i));
			if (e.extendedProperties != null)
				e.extendedProperties.put(attr, parser.getAttributeValue(i));
		}
		return e;
	}

	/** Inside an efont text becomes a tag-45 child; elsewhere it is added to attribute 201. */
	private void addText(Element parent, String text) {
		if (parent.getTagId() == 143 || parent.getTagId() == 142) {
			Element run = new Element("#text", 45, this);
			run.attributes_.put(201, text);
			parent.addElement(run);
		} else {
			String old = parent.attributes_.get(201);
			parent.attributes_.put(201, old == null ? text : old + text);
		}
	}
}
