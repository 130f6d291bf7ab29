// Stand-in for the Baidu map SDK's Symbol (the SDK can't be had here).
package com.baidu.mapapi.map;

/**
 * How a line is drawn: colour and width in pixels.
 */
public class Symbol {
	Color lineColor;
	int lineWidth;

	public void setLineSymbol(Color color, int width) {
		lineColor = color;
		lineWidth = width;
	}

	public class Color {
		public int red;
		public int green;
		public int blue;
		public int alpha;
	}
}
