/*
 * Holds a mutable int width and height; copy overwrites both fields from another Size.
 */
package com.welmerex.gaea.client.os;

/**
 * A mutable int width/height pair.
 */
public class Size {
	public int width_;
	public int height_;

	public Size() {
	}

	public Size(int width, int height) {
		width_ = width;
		height_ = height;
	}

	public void copy(Size src) {
		width_ = src.width_;
		height_ = src.height_;
	}
}
