/*
 * Stores raw property strings from put and turns them into numbers on each read: a getter looks up
 * its fixed key and parses the string there, usually through a shared private helper for lengths,
 * margins, colors, font sizes or alignments. Nothing is cached, so a put or a change made through
 * getCSSTab shows in the next read. The unit type set by setUnitType is kept apart from the map;
 * it only decides how unitless lengths are read, so it must be set before lengths are read.
 */
package com.welmerex.gaea.client.html.css;

import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.util.CSSUtil;
import com.welmerex.gaea.client.util.Utils;

import java.util.HashMap;

/**
 * The CSS properties of one element or skin: a string map (keys in lower case as the getters
 * read them) with typed getters that fall back to the given default when a property is unset or
 * unreadable. Lengths: "12px", "12dp", "50%" of the given base, a plain number in dp when the
 * unit type is AppDataInfo.UNIT.UNIT_DP (else px). Alignments: 0 left, 50 center, 100 right.
 */
public class CSSTable {
	/**
	 * Lookups use exact keys and put does no normalizing, so a key stored in another case is never
	 * found.
	 */
	private HashMap<String, String> css_ = new HashMap<String, String>();
	/**
	 * Starts at 0; only length and margin compare it with AppDataInfo.UNIT.UNIT_DP.
	 */
	private int unitType_;

	public void put(String key, String value) {
		css_.put(key, value);
	}

	/** The live map. */
	public HashMap<String, String> getCSSTab() {
		return css_;
	}

	public void setUnitType(int unitType) {
		unitType_ = unitType;
	}

	@Override
	public CSSTable clone() {
		// The copy gets its own map, so later puts on either table do not reach the other.
		CSSTable t = new CSSTable();
		t.css_.putAll(css_);
		t.unitType_ = unitType_;
		return t;
	}

	/** value as px: "80%" of base, "20dp", "20px", or a plain number (dp when isDp). */
	public static int parseLength(String value, int base, int def, boolean isDp) {
		if (value == null)
			return def;
		// Trimming and lowercasing let " 20DP " and "50 %" parse like "20dp" and "50%".
		String v = value.trim().toLowerCase();
		try {
			if (v.endsWith("%"))
				return (int) (Float.parseFloat(v.substring(0, v.length() - 1).trim()) * base / 100);
			if (v.endsWith("dp") || v.endsWith("px")) {
				// An explicit unit overrides the caller's isDp, so "20px" stays 20 even in dp
				// mode.
				isDp = v.endsWith("dp");
				v = v.substring(0, v.length() - 2).trim();
			}
			// The number is truncated before conversion, so "12.7dp" becomes changeDipToPx(12).
			float f = Float.parseFloat(v);
			return isDp ? Utils.changeDipToPx((int) f) : (int) f;
		} catch (NumberFormatException e) {
			// Words such as "auto" or a malformed number give def instead of throwing.
			return def;
		}
	}

	private int length(String key, int base, int def) {
		return parseLength(css_.get(key), base, def, unitType_ == AppDataInfo.UNIT.UNIT_DP);
	}

	private int color(String key, int def, boolean flag) {
		String v = css_.get(key);
		return v == null ? def : CSSUtil.parseColor(v.trim(), def, flag);
	}

	private int fontSize(String key, int def, boolean isNewApp) {
		String v = css_.get(key);
		// -1 marks an absent key, and any negative size from CSSUtil is treated as unreadable, so
		// both give def.
		int size = v == null ? -1 : CSSUtil.getFontSize(v.trim(), Font.STYLE_PLAIN, isNewApp);
		return size < 0 ? def : size;
	}

	private static int align(String v, int def) {
		if (v == null)
			return def;
		v = v.trim();
		// Matching ignores case; any other value, such as "justify", gives def.
		return v.equalsIgnoreCase("left") ? 0 : v.equalsIgnoreCase("center") ? 50
				: v.equalsIgnoreCase("right") ? 100 : def;
	}

	/** margin-top/right/bottom/left, else the margin shorthand (1 to 4 values). */
	private int margin(int side, int width, int def) {
		// The indexes 0 to 3 follow the CSS shorthand order, which the picks below rely on.
		String[] sides = { "top", "right", "bottom", "left" };
		String v = css_.get("margin-" + sides[side]);
		// A longhand such as margin-left wins; the shorthand is read only when the longhand is
		// absent.
		if (v == null && css_.get("margin") != null) {
			String[] m = css_.get("margin").trim().split("\\s+");
			// One value applies to all sides. With "10px 20px", side % 2 gives top and bottom 10
			// and right and left 20. With "1 2 3", left reuses m[1] = 2. With four or more values,
			// m[side] is used.
			v = m.length == 1 ? m[0] : m.length == 2 ? m[side % 2] : m.length == 3 ? m[side == 3 ? 1 : side] : m[side];
		}
		return parseLength(v, width, def, unitType_ == AppDataInfo.UNIT.UNIT_DP);
	}

	public int getStyleWidth(int parentWidth, int def) {
		return length("width", parentWidth, def);
	}

	public int getStyleHeight(int parentHeight, int def) {
		return length("height", parentHeight, def);
	}

	public int getMarginTop(int width, int def, int tagType) {
		// Every side, top and bottom included, takes percentages of width.
		return margin(0, width, def);
	}

	public int getMarginRight(int width, int def, int tagType) {
		return margin(1, width, def);
	}

	public int getMarginBottom(int width, int def, int tagType) {
		return margin(2, width, def);
	}

	public int getMarginLeft(int width, int def, int tagType) {
		return margin(3, width, def);
	}

	/** 1 for display:none, 0 for any other display. */
	public int getDisplay(int def) {
		String v = css_.get("display");
		// A present value other than "none", such as "block", gives 0, not def.
		return v == null ? def : v.trim().equalsIgnoreCase("none") ? 1 : 0;
	}

	public int getTextAlign(int def) {
		return align(css_.get("text-align"), def);
	}

	/** background-fillmode as AdditionalViewInfo.FILLMODE: fill, repeat-x, ..., point9. */
	public int getBackgroundFillMode(int def) {
		String v = css_.get("background-fillmode");
		if (v == null)
			return def;
		// The result is the index plus 1 (fill 1 to point9 8), so reordering this array changes
		// the returned codes.
		String[] modes = { "fill", "repeatx", "repeaty", "repeat", "center", "centerout", "centerin", "point9" };
		// Dropping hyphens lets "repeat-x" match "repeatx" and "center-out" match "centerout".
		v = v.trim().toLowerCase().replace("-", "");
		for (int i = 0; i < modes.length; i++)
			if (modes[i].equals(v))
				return i + 1;
		return def;
	}

	public int getBackgroundColor(int def, boolean flag) {
		return color("background-color", def, flag);
	}

	/** background-opacity (0..1) as an alpha 0..255. */
	public int getBackgroundColorOpacity(int def) {
		try {
			// An absent key throws a NullPointerException, which is caught and gives def. "0.5"
			// gives (int) 127.5 = 127.
			return (int) (Float.parseFloat(css_.get("background-opacity").trim()) * 255);
		} catch (Exception e) {
			return def;
		}
	}

	public int getBackgroundColorRadius() {
		// The base is 0, so a percent radius comes out as 0.
		return length("border-radius", 0, 0);
	}

	public int getBackgroundClickColor(int def, boolean flag) {
		return color("background-click-color", def, flag);
	}

	public int getColor(int def, boolean flag) {
		return color("color", def, flag);
	}

	public int getFontSize(int def, boolean isNewApp) {
		return fontSize("font-size", def, isNewApp);
	}

	/** Font.STYLE_BOLD for a bold font-weight, 0 for another. */
	public int getFontWeight(int def) {
		String v = css_.get("font-weight");
		if (v == null)
			return def;
		v = v.trim().toLowerCase();
		// "bold" and "bolder" match by prefix, and digits from 600 up also count. So "700" gives
		// STYLE_BOLD, while "normal" and "400" give 0.
		return v.startsWith("bold") || v.matches("\\d+") && Integer.parseInt(v) >= 600 ? Font.STYLE_BOLD : 0;
	}

	/** Font style bits from font-style (italic) and text-decoration (underline). */
	public int getFontStyle() {
		String style = css_.get("font-style");
		String deco = css_.get("text-decoration");
		int bits = 0;
		// Italic and underline are separate bits, so both properties together give their OR.
		if (style != null && (style.trim().equalsIgnoreCase("italic") || style.trim().equalsIgnoreCase("oblique")))
			bits |= Font.STYLE_ITALIC;
		if (deco != null && deco.trim().equalsIgnoreCase("underline"))
			bits |= Font.STYLE_UNDERLINE;
		return bits;
	}

	public int getlineColor(int def) {
		// Unlike the other color getters, this always passes false for the flag.
		return color("line-color", def, false);
	}

	public int getlineWidth(int def) {
		return length("line-width", 0, def);
	}

	public int getTitleBackgroundColor(int def, boolean flag) {
		return color("title-background-color", def, flag);
	}

	public int getTitleFontSize(int def, boolean isNewApp) {
		return fontSize("title-font-size", def, isNewApp);
	}

	public int getTitleFontColor(int def, boolean flag) {
		return color("title-color", def, flag);
	}

	public int getBorderSize(int def) {
		return length("border-size", 0, def);
	}

	public int getBorderRadius(int def) {
		return length("border-radius", 0, def);
	}

	public int getBorderColor(int def, boolean flag) {
		return color("border-color", def, flag);
	}

	public int getButtonBackGroundColor(int def, boolean flag) {
		return color("button-background-color", def, flag);
	}

	public int getButtonFontColor(int def, boolean flag) {
		return color("button-color", def, flag);
	}

	public int getButtonBackGroundClickColor(int def, boolean flag) {
		return color("button-background-click-color", def, flag);
	}

	/** button-location as an alignment (left 0, center 50, right 100). */
	public int getButtonLocation(int def) {
		return align(css_.get("button-location"), def);
	}

	/** The path of an icon property, without the url(...) SkinManager.beginCss wraps it in. */
	private String icon(String key) {
		String v = css_.get(key);
		if (v == null)
			return "";
		v = v.trim();
		// "url(a.png)" gives "a.png". Quotes inside the parentheses are kept, and an absent key
		// gives "" rather than null.
		return v.startsWith("url(") && v.endsWith(")") ? v.substring(4, v.length() - 1) : v;
	}

	public String getDocIcon() {
		return icon("doc_icon");
	}

	public String getFolderIcon() {
		return icon("folder_icon");
	}

	public String getTextIcon() {
		return icon("txt_icon");
	}

	public String getPicIcon() {
		return icon("pic_icon");
	}

	public String getPdfIcon() {
		return icon("pdf_icon");
	}

	public String getXlsIcon() {
		return icon("xls_icon");
	}

	public String getZipIcon() {
		return icon("zip_icon");
	}

	public String getAudioIcon() {
		return icon("audio_icon");
	}

	public String getVideoIcon() {
		return icon("video_icon");
	}

	public String getPptIcon() {
		return icon("ppt_icon");
	}

	public String getOtherIcon() {
		return icon("fileicon");
	}
}
