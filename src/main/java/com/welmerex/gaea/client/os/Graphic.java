package com.welmerex.gaea.client.os;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

/**
 * The engine's drawing context over an android Canvas (null for measuring only). Coordinates are
 * canvas pixels in Rect_ form; colours are ARGB ints. Alignments: 0 left/top, 50 centre, 100
 * right/bottom. Shape opacity is an alpha 0..255 applied over the colour's own alpha, and
 * setOpacity takes 0..1 for all drawing; for both, 0 (or full) means no extra alpha.
 */
public class Graphic {
	/** Sides of drawHalfRoundRect/drawDirectionHalfRoundRect whose corners are rounded. */
	public static final int DIRECTION_DOWN = 1;
	public static final int DIRECTION_LEFT = 2;
	public static final int DIRECTION_RIGHT = 4;

	public Canvas canvas_;
	private Context context_;
	private int width_;
	private int height_;
	private int alpha_ = 255;
	private int clipSave_ = -1;
	private int textWidth_;

	public Graphic(Context context, int width, int height, Canvas canvas) {
		context_ = context;
		width_ = width;
		height_ = height;
		canvas_ = canvas;
	}

	public Canvas getCanvas() {
		return canvas_;
	}

	public void setOpacity(float opacity) {
		alpha_ = (opacity <= 0f || opacity >= 1f) ? 255 : (int) (opacity * 255);
	}

	public Rect_ getClipBounds() {
		if (canvas_ == null)
			return new Rect_(0, 0, width_, height_);
		android.graphics.Rect r = canvas_.getClipBounds();
		return new Rect_(r.left, r.top, r.width(), r.height());
	}

	/** Replaces the clip set by the last setClip; the current translate/scale is kept. */
	public void setClip(Rect_ rc) {
		if (canvas_ == null)
			return;
		Matrix m = canvas_.getMatrix();
		if (clipSave_ > 0 && clipSave_ < canvas_.getSaveCount())
			canvas_.restoreToCount(clipSave_);
		clipSave_ = canvas_.save();
		canvas_.setMatrix(m);
		canvas_.clipRect(rc.x_, rc.y_, rc.x_ + rc.width_, rc.y_ + rc.height_);
	}

	public void drawImage(Bitmap bmp, Rect_ dst) {
		if (canvas_ == null || bmp == null)
			return;
		Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
		p.setAlpha(alpha_);
		canvas_.drawBitmap(bmp, null, toRectF(dst), p);
	}

	public void drawRect(Rect_ rc, int color, int borderWidth, int opacity, Paint.Style style) {
		if (canvas_ != null)
			canvas_.drawRect(toRectF(rc), shapePaint(color, borderWidth, opacity, style));
	}

	public void drawOpacityRoundRect(Rect_ rc, int color, int radius, int borderWidth, int opacity,
			Paint.Style style) {
		if (canvas_ != null)
			canvas_.drawRoundRect(toRectF(rc), radius, radius, shapePaint(color, borderWidth, opacity, style));
	}

	public void drawRoundRect(Rect_ rc, int color, int radius, int borderWidth, Paint.Style style) {
		drawOpacityRoundRect(rc, color, radius, borderWidth, 255, style);
	}

	/** Rounds only the corners on the given side, e.g. DIRECTION_DOWN: the two bottom corners. */
	public void drawHalfRoundRect(Rect_ rc, int radius, int borderWidth, int color, int direction,
			Paint.Style style) {
		drawCorners(rc, radius, borderWidth, color, corners(direction), style);
	}

	/** Rounds only the corner where direction and side meet, e.g. DOWN and LEFT: bottom-left. */
	public void drawDirectionHalfRoundRect(Rect_ rc, int radius, int borderWidth, int color,
			int direction, int side, Paint.Style style) {
		drawCorners(rc, radius, borderWidth, color, corners(direction) & corners(side), style);
	}

	public void drawLine(int x1, int y1, int x2, int y2, int color, int width) {
		if (canvas_ != null)
			canvas_.drawLine(x1, y1, x2, y2, shapePaint(color, width, 255, Paint.Style.STROKE));
	}

	/** One line of text aligned in rc. */
	public void drawString(String text, int color, Rect_ rc, int hAlign, int vAlign, Font font,
			int maxLines) {
		if (canvas_ == null || text == null)
			return;
		TextPaint p = textPaint(font, null);
		setTextColor(p, color);
		drawAligned(text, rc, hAlign, vAlign, p);
	}

	/** The text color, with this Graphic's opacity applied. */
	private void setTextColor(TextPaint p, int color) {
		p.setColor(color);
		p.setAlpha(p.getAlpha() * alpha_ / 255);
	}

	private void drawAligned(String text, Rect_ rc, int hAlign, int vAlign, TextPaint p) {
		int y = rc.y_ + (rc.height_ - fontHeight(p)) * vAlign / 100;
		int x = rc.x_ + (rc.width_ - (int) Math.ceil(p.measureText(text))) * hAlign / 100;
		canvas_.drawText(text, x, y - p.getFontMetrics().top, p);
	}

	public void drawEFontString(String text, int color, Rect_ rc, int hAlign, int vAlign, Font font,
			int maxLines) {
		drawString(text, color, rc, hAlign, vAlign, font, maxLines);
	}

	/** Text wrapped to rc's width (and at line breaks); the block of lines is aligned in rc. */
	public void drawMultiString(String text, int color, Rect_ rc, int hAlign, int vAlign, Font font,
			int maxLines, TextPaint paint) {
		if (canvas_ == null || text == null)
			return;
		TextPaint p = textPaint(font, paint);
		ArrayList<String> lines = wrap(text, rc.width_, maxLines, p);
		int h = fontHeight(p);
		Rect_ line = new Rect_(rc.x_, rc.y_ + (rc.height_ - h * lines.size()) * vAlign / 100, rc.width_, h);
		TextPaint tp = new TextPaint(p);
		setTextColor(tp, color);
		for (String s : lines) {
			drawAligned(s, line, hAlign, 0, tp);
			line.y_ += h;
		}
	}

	public int measureTextWidth(Font font, String text) {
		if (text == null)
			return 0;
		return (int) Math.ceil(textPaint(font, null).measureText(text));
	}

	public int measureTextHeight(Font font, String text, int width, int maxLines, TextPaint paint) {
		if (text == null)
			return 0;
		textWidth_ = width;
		TextPaint p = textPaint(font, paint);
		return wrap(text, width, maxLines, p).size() * fontHeight(p);
	}

	/**
	 * The text cut to the lines (at most maxLines, when above 0) that fit in maxHeight, wrapped at
	 * the width of the last measureTextHeight (else the graphic's width), ending in ellipsis.
	 */
	public String getTextUnderHeight(String text, String ellipsis, Font font, int maxLines,
			int maxHeight, TextPaint paint) {
		if (text == null)
			return text;
		TextPaint p = textPaint(font, paint);
		int width = textWidth_ > 0 ? textWidth_ : width_;
		int n = Math.max(1, maxHeight / Math.max(1, fontHeight(p)));
		if (maxLines > 0 && maxLines < n)
			n = maxLines;
		ArrayList<String> lines = wrap(text, width, -1, p);
		if (lines.size() <= n)
			return text;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n - 1; i++)
			sb.append(lines.get(i)).append('\n');
		String last = lines.get(n - 1);
		while (last.length() > 0 && p.measureText(last + ellipsis) > width)
			last = last.substring(0, last.length() - 1);
		return sb.append(last).append(ellipsis).toString();
	}

	private ArrayList<String> wrap(String text, int width, int maxLines, TextPaint p) {
		ArrayList<String> lines = new ArrayList<String>();
		for (String para : text.split("\n", -1)) {
			int start = 0;
			do {
				int n = width > 0 ? p.breakText(para, start, para.length(), true, width, null) : para.length();
				if (n <= 0)
					n = 1;
				int end = Math.min(para.length(), start + n);
				lines.add(para.substring(start, end));
				start = end;
			} while (start < para.length());
		}
		while (maxLines > 0 && lines.size() > maxLines)
			lines.remove(lines.size() - 1);
		return lines;
	}

	private TextPaint textPaint(Font font, TextPaint paint) {
		if (paint != null)
			return paint;
		TextPaint p = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		Utils.getFontPaint(font.size_, font.style_, Typeface.DEFAULT, p);
		return p;
	}

	private static int fontHeight(Paint p) {
		Paint.FontMetrics fm = p.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.top + 0.5);
	}

	private Paint shapePaint(int color, int borderWidth, int opacity, Paint.Style style) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(color);
		int a = p.getAlpha();
		if (opacity > 0 && opacity < 255)
			a = a * opacity / 255;
		p.setAlpha(a * alpha_ / 255);
		p.setStyle(style);
		p.setStrokeWidth(borderWidth);
		return p;
	}

	/** Corner bits: 1 top-left, 2 top-right, 4 bottom-right, 8 bottom-left. */
	private static int corners(int direction) {
		switch (direction) {
		case DIRECTION_DOWN:
			return 4 | 8;
		case DIRECTION_LEFT:
			return 1 | 8;
		case DIRECTION_RIGHT:
			return 2 | 4;
		}
		return 0;
	}

	private void drawCorners(Rect_ rc, int radius, int borderWidth, int color, int corners,
			Paint.Style style) {
		if (canvas_ == null)
			return;
		float[] radii = new float[8];
		for (int i = 0; i < 4; i++)
			if ((corners & (1 << i)) != 0)
				radii[2 * i] = radii[2 * i + 1] = radius;
		Path path = new Path();
		path.addRoundRect(toRectF(rc), radii, Path.Direction.CW);
		canvas_.drawPath(path, shapePaint(color, borderWidth, 255, style));
	}

	private static RectF toRectF(Rect_ rc) {
		return new RectF(rc.x_, rc.y_, rc.x_ + rc.width_, rc.y_ + rc.height_);
	}
}
