package com.welmerex.gaea.client.os;

/**
 * A mutable int rectangle (x, y, width, height) for allocations, clips and hit tests.
 */
public class Rect_ {
	public int x_;
	public int y_;
	public int width_;
	public int height_;

	public Rect_() {
	}

	public Rect_(int x, int y, int width, int height) {
		SetRect(x, y, width, height);
	}

	public Rect_(Rect_ src) {
		copy(src);
	}

	public void copy(Rect_ src) {
		SetRect(src.x_, src.y_, src.width_, src.height_);
	}

	public void SetRect(int x, int y, int width, int height) {
		x_ = x;
		y_ = y;
		width_ = width;
		height_ = height;
	}

	public int GetBottom() {
		return y_ + height_;
	}

	public int GetRight() {
		return x_ + width_;
	}

	public boolean contains(int x, int y) {
		return x >= x_ && x < x_ + width_ && y >= y_ && y < y_ + height_;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Rect_))
			return false;
		Rect_ r = (Rect_) o;
		return r.x_ == x_ && r.y_ == y_ && r.width_ == width_ && r.height_ == height_;
	}

	@Override
	public int hashCode() {
		return ((x_ * 31 + y_) * 31 + width_) * 31 + height_;
	}

	/** Writes the overlap of a and b into out; with no overlap out gets width and height 0. */
	public static void Intersect(Rect_ a, Rect_ b, Rect_ out) {
		int x = Math.max(a.x_, b.x_);
		int y = Math.max(a.y_, b.y_);
		int r = Math.min(a.x_ + a.width_, b.x_ + b.width_);
		int bottom = Math.min(a.y_ + a.height_, b.y_ + b.height_);
		if (r <= x || bottom <= y)
			out.SetRect(x, y, 0, 0);
		else
			out.SetRect(x, y, r - x, bottom - y);
	}

	public static Rect_ Intersect(Rect_ a, Rect_ b) {
		Rect_ out = new Rect_();
		Intersect(a, b, out);
		return out;
	}
}
