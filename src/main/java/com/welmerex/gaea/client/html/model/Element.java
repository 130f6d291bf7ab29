package com.welmerex.gaea.client.html.model;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;
import java.util.Map;

/**
 * One element of a parsed page: tag id and name, attributes by id, children in order. The text
 * of an element is its attribute 201 (inside an efont, text runs are child elements of tag 45).
 * Elements of a nativecomponent keep their raw attributes by name in extendedProperties.
 */
public class Element {
	public String name;
	public AttributeSet attributes_ = new AttributeSet();
	public Map<String, String> extendedProperties;
	private int tagId_;
	private HtmlDocument document_;
	private ArrayList<Element> children_ = new ArrayList<Element>();

	public Element(String name, int tagId, HtmlDocument document) {
		this.name = name;
		tagId_ = tagId;
		document_ = document;
	}

	public int getTagId() {
		return tagId_;
	}

	public String getName() {
		return name;
	}

	public int getElementCount() {
		return children_.size();
	}

	public Element getElement(int i) {
		return children_.get(i);
	}

	void addElement(Element child) {
		children_.add(child);
	}

	public AttributeSet getAttributes() {
		return attributes_;
	}

	/** The page this element's document was loaded for (null for a page-less document). */
	public HtmlPage getPage() {
		return document_ == null ? null : document_.page_;
	}

	/** The element as markup, its text (attribute 201) and children inside. */
	public String toXml() {
		String text = attributes_.get(201);
		if (tagId_ == 45)
			return Utils.escapexml(text == null ? "" : text);
		StringBuilder sb = new StringBuilder("<").append(name);
		for (Map.Entry<Integer, String> e : attributes_.entrySet()) {
			if (e.getKey() != 201)
				sb.append(' ').append(HtmlConst.getAttrName(e.getKey())).append("=\"")
						.append(Utils.escapexml(e.getValue())).append('"');
		}
		if (text == null && children_.isEmpty())
			return sb.append("/>").toString();
		sb.append('>');
		if (text != null)
			sb.append(Utils.escapexml(text));
		for (Element child : children_)
			sb.append(child.toXml());
		return sb.append("</").append(name).append('>').toString();
	}
}
