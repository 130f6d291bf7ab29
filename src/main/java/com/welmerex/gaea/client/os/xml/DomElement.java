package com.welmerex.gaea.client.os.xml;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One element of the generic XML DOM (settings, themes, server replies; not pages): name,
 * trimmed text, attributes by name and child elements in order.
 */
public class DomElement {
	public ArrayList<DomElement> childElements_ = new ArrayList<DomElement>();
	public HashMap<String, String> attributes_ = new HashMap<String, String>();
	private String name_;
	private String text_ = "";

	public DomElement(String name) {
		name_ = name;
	}

	public String getName() {
		return name_;
	}

	public String getText() {
		return text_;
	}

	void setText(String text) {
		text_ = text;
	}

	/** The attribute's value, or "" when it is absent. */
	public String getAttribute(String name) {
		String v = attributes_.get(name);
		return v == null ? "" : v;
	}

	/** The first child with this name (case ignored), or null. */
	public DomElement selectChildNode(String name) {
		for (DomElement child : childElements_)
			if (child.name_.equalsIgnoreCase(name))
				return child;
		return null;
	}

	/** All children with this name (case ignored); empty when there are none. */
	public ArrayList<DomElement> selectChildNodes(String name) {
		ArrayList<DomElement> list = new ArrayList<DomElement>();
		for (DomElement child : childElements_)
			if (child.name_.equalsIgnoreCase(name))
				list.add(child);
		return list;
	}

	/** Drops the subtree. */
	public void release() {
		for (DomElement child : childElements_)
			child.release();
		childElements_.clear();
		attributes_.clear();
	}
}
