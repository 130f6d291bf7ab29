package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.base.GaeaMain;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Scrolling text (marquee): a timer moves the text leftwards and repaints while the view is
 * visible. The page stops the timer when it is covered and restarts it when shown again.
 */
public class MarqueeView extends View {
	public boolean isSetTimer_;
	private Timer timer_;
	private int offset_;
	private int textWidth_;

	public MarqueeView(Element elem) {
		super(elem);
	}

	@Override
	public void setSize(int width, int height, int cssWidth, int cssHeight, Context context) {
		Font font = getTextFont();
		Graphic g = GaeaMain.getGraphic();
		textWidth_ = g.measureTextWidth(font, text_);
		viewWidth_ = cssWidth >= 0 ? cssWidth : Math.max(width, 0);
		viewHeight_ = cssHeight >= 0 ? cssHeight : g.measureTextHeight(font, text_, textWidth_ + 1, -1, null);
	}

	@Override
	public void paint(Graphic g, Rect_ alloc, Context context, EventObj.DrawViewEvent drawEvent) {
		viewRc.copy(alloc);
		isVisible_ = true;
		Rect_ rc = new Rect_(alloc.x_ + alloc.width_ - offset_, alloc.y_, textWidth_ + 1, alloc.height_);
		g.drawString(text_, getTextColor(), rc, 0, 50, getTextFont(), -1);
		if (!isSetTimer_) {
			startTimer();
		}
	}

	/** Moves the text 2 px every 50 ms; it comes back in from the right after leaving. */
	public synchronized void startTimer() {
		if (timer_ != null || text_.length() == 0) {
			return;
		}
		isSetTimer_ = true;
		timer_ = new Timer(true);
		timer_.schedule(new TimerTask() {
			@Override
			public void run() {
				offset_ += 2;
				if (offset_ > viewRc.width_ + textWidth_) {
					offset_ = 0;
				}
				invalidate();
			}
		}, 50, 50);
	}

	public synchronized void stopTimer() {
		if (timer_ != null) {
			timer_.cancel();
			timer_ = null;
		}
		isSetTimer_ = false;
	}

	@Override
	public void dispose() {
		stopTimer();
		super.dispose();
	}
}
