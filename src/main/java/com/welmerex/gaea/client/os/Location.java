package com.welmerex.gaea.client.os;

/**
 * A child's offset inside its container (not android.location.Location).
 */
public class Location {
	public int x_;
	public int y_;

	public Location() {
	}

	public Location(int x, int y) {
		x_ = x;
		y_ = y;
	}
}
