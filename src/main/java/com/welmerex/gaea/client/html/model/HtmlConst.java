package com.welmerex.gaea.client.html.model;

import java.util.HashMap;

/**
 * The tag and attribute ids of page markup, shared by the parser and the views (which use the
 * ids as literals, e.g. tag 4 div, attribute 228 id, 238 style). Names are matched in lower case;
 * a name not in the tables gets the next free id from 1000 up, so it still has a stable id for
 * the run. Tag 45 is a text run inside an efont ("#text", its text in attribute 201), 142 any
 * other element inside an efont.
 */
public final class HtmlConst {
	private static final Object[] TAGS = {
		"html", 1, "head", 2, "body", 3, "div", 4, "title", 5, "script", 6, "style", 7, "table", 8,
		"tr", 9, "td", 10, "header", 14, "footer", 15, "menubar", 16, "scroll", 18, "form", 21,
		"leftcontainer", 22, "rightcontainer", 23, "label", 28, "fix", 29, "popup", 30, "dialog", 31,
		"ediv", 33, "font", 37, "a", 44, "#text", 45, "input", 51, "hr", 53, "option", 54,
		"select", 55, "eselect", 56, "textarea", 57, "handsign", 68, "tree", 71, "fileset", 73,
		"br", 84, "titlebar", 95, "filebrowser", 116, "listitem", 117, "switch", 120, "grid", 123,
		"tabbar", 124, "listitem-checkbox", 126, "toggle", 127, "download", 139, "tab", 141,
		"efont", 143 };
	private static final Object[] ATTRS = {
		"name", 200, "text", 201, "class", 203, "type", 204, "href", 216, "action", 223,
		"method", 224, "enctype", 225, "charset", 226, "id", 228, "target", 234, "style", 238,
		"src", 253, "img", 258, "urltype", 287, "onload", 317, "width", 336, "filename", 357,
		"scrollbar", 641, "hideprocess", 645, "success", 669, "fail", 670, "apkname", 682,
		"maptype", 733, "zoom", 734, "longitude", 735, "latitude", 736, "description", 737,
		"center", 738, "key", 739, "city", 763, "tipicon", 773, "markhref", 774, "isscroll", 775 };
	private static final int[] BLOCK_TAGS = { 1, 3, 4, 8, 9, 10, 14, 15, 18, 22, 23, 29, 30, 31, 32, 33, 62 };

	private static final HashMap<String, Integer> tagIds_ = new HashMap<String, Integer>();
	private static final HashMap<Integer, String> tagNames_ = new HashMap<Integer, String>();
	private static final HashMap<String, Integer> attrIds_ = new HashMap<String, Integer>();
	private static final HashMap<Integer, String> attrNames_ = new HashMap<Integer, String>();

	static {
		fill(TAGS, tagIds_, tagNames_);
		fill(ATTRS, attrIds_, attrNames_);
	}

	private HtmlConst() {
	}

	private static void fill(Object[] table, HashMap<String, Integer> ids, HashMap<Integer, String> names) {
		for (int i = 0; i < table.length; i += 2) {
			ids.put((String) table[i], (Integer) table[i + 1]);
			names.put((Integer) table[i + 1], (String) table[i]);
		}
	}

	private static synchronized int getId(String name, HashMap<String, Integer> ids,
			HashMap<Integer, String> names) {
		name = name.toLowerCase();
		Integer id = ids.get(name);
		if (id == null) {
			id = 1000 + ids.size();
			while (names.containsKey(id))
				id++;
			ids.put(name, id);
			names.put(id, name);
		}
		return id;
	}

	public static int getTagId(String name) {
		return getId(name, tagIds_, tagNames_);
	}

	/** The tag name of an id, or null. */
	public static synchronized String getTagName(int tagId) {
		return tagNames_.get(tagId);
	}

	public static int getAttrId(String name) {
		return getId(name, attrIds_, attrNames_);
	}

	/** The attribute name of an id, or null. */
	public static synchronized String getAttrName(int attrId) {
		return attrNames_.get(attrId);
	}

	/** True for the container tags whose views are BlockViews (form, 21, is tested apart). */
	public static boolean isBlockTag(int tagType) {
		for (int t : BLOCK_TAGS)
			if (t == tagType)
				return true;
		return false;
	}

	/** Inline text tags (font, a, text run): they always take their preferred height. */
	public static boolean isFontDecorateTag(int tagType) {
		return tagType == 37 || tagType == 44 || tagType == 45;
	}
}
