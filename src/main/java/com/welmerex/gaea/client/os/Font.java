package com.welmerex.gaea.client.os;

/**
 * The engine's font: style bits, pixel size and colours. Style 8 is plain; bold, italic and
 * underline are OR'ed onto it (see CSSTable.getFontWeight/getFontStyle).
 */
public class Font {
	public static final int STYLE_BOLD = 1;
	public static final int STYLE_ITALIC = 2;
	public static final int STYLE_UNDERLINE = 4;
	public static final int STYLE_PLAIN = 8;

	public int style_;
	public int size_;
	public int fontColor;
	public int clickColor;

	public Font(int style, int size, int color) {
		style_ = style;
		size_ = size;
		fontColor = color;
	}
}
