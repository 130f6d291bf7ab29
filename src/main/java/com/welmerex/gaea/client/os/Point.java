package com.welmerex.gaea.client.os;

/**
 * A mutable int point of the page engine (not android.graphics.Point).
 */
public class Point {
	public int x_;
	public int y_;
}
