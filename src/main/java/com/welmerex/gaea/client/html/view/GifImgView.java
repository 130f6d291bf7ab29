/*
 * Shows the image named by attribute 253: a source starting with "http" is requested by posting a
 * request event that carries this view, while any other source is read from file at once and
 * handed to setImageData. setImageData decodes the bytes both as a Movie and as a Bitmap and asks
 * the page to lay out again; setSize then derives the view's size from the bitmap. paint draws the
 * current movie frame or the still bitmap, and while a movie is painted a thread calls invalidate
 * every 100 ms until stopDrawThread clears drawThread_.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;

import com.welmerex.gaea.client.core.event.ConnentURLEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.util.FileUtils;

/**
 * An image (img, attr 253 src). A network image is fetched through module 1 and arrives in
 * setImageData. An animated GIF is played by a drawing thread that repaints the page while the
 * view is visible; FormView and BlockView stop it when the view leaves the clip.
 */
public class GifImgView extends View {
	private Bitmap bitmap_;
	private Movie movie_;
	/**
	 * Wall-clock time of the first animated paint; 0 means not started yet.
	 */
	private long movieStart_;
	/**
	 * The running repaint thread; its loop ends once this field no longer refers to it.
	 */
	private Thread drawThread_;

	public GifImgView(Element elem) {
		super(elem);
		text_ = "";
		String src = getAttributes().getAttribute_Str(253, "");
		if (src.length() == 0) {
			return;
		}
		if (src.startsWith("http")) {
			ConnentURLEvent request = new ConnentURLEvent(getAppId(), 6);
			request.isGetImgReq_ = true;
			request.ctrlView_ = this;
			request.htmlPage_ = getPage();
			request.srcModule_ = 0;
			request.postParam_.put("url", src);
			request.postParam_.put("appid", getAppId());
			EventManager.getInstance().postEvent(1, request, getPage().getContext());
		} else {
			setImageData(FileUtils.readFileBytes(getUrlPath(src), getPage().getContext()));
		}
	}

	/** Takes the image bytes (null keeps the view empty) and lays the page out again. */
	public void setImageData(byte[] data) {
		if (data == null) {
			return;
		}
		Movie movie = Movie.decodeByteArray(data, 0, data.length);
		// A movie with zero duration would make the modulo in paint divide by zero, so it is
		// dropped and the bitmap is drawn instead.
		movie_ = movie != null && movie.duration() > 0 ? movie : null;
		bitmap_ = BitmapFactory.decodeByteArray(data, 0, data.length);
		// During the constructor the view has no parent yet, so a local image does not trigger a
		// relayout.
		if (getParent() != null) {
			preferenceChanged(null, true, true);
		}
	}

	@Override
	public void setSize(int width, int height, int cssWidth, int cssHeight, Context context) {
		int bw = bitmap_ == null ? 0 : bitmap_.getWidth();
		int bh = bitmap_ == null ? 0 : bitmap_.getHeight();
		// Example: a 400 x 200 bitmap in width 300 gives 300 x 150; a CSS width alone still scales
		// the height by the bitmap's ratio.
		viewWidth_ = cssWidth >= 0 ? cssWidth : Math.min(bw, Math.max(width, 0));
		viewHeight_ = cssHeight >= 0 ? cssHeight : (bw > 0 ? bh * viewWidth_ / bw : 0);
	}

	@Override
	public void paint(Graphic g, Rect_ alloc, Context context, EventObj.DrawViewEvent drawEvent) {
		viewRc.copy(alloc);
		isVisible_ = true;
		if (movie_ != null && alloc.width_ > 0 && alloc.height_ > 0) {
			Bitmap frame = Bitmap.createBitmap(movie_.width(), movie_.height(), Bitmap.Config.ARGB_8888);
			long now = System.currentTimeMillis();
			if (movieStart_ == 0) {
				movieStart_ = now;
			}
			// The frame time wraps at the duration: 2350 ms elapsed in a 1000 ms movie shows time
			// 350.
			movie_.setTime((int) ((now - movieStart_) % movie_.duration()));
			movie_.draw(new Canvas(frame), 0, 0);
			g.drawImage(frame, alloc);
			frame.recycle();
			// Called on every animated paint; it does nothing while a thread is already running.
			startDrawThread();
		} else if (bitmap_ != null) {
			g.drawImage(bitmap_, alloc);
		}
	}

	private synchronized void startDrawThread() {
		if (drawThread_ != null) {
			return;
		}
		drawThread_ = new Thread(new Runnable() {
			public void run() {
				// Checking identity lets the thread end once stopDrawThread clears the field, even
				// if the interrupt arrives outside sleep.
				while (drawThread_ == Thread.currentThread()) {
					invalidate();
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
		drawThread_.start();
	}

	public synchronized void stopDrawThread() {
		if (drawThread_ != null) {
			drawThread_.interrupt();
			drawThread_ = null;
		}
	}

	@Override
	public void dispose() {
		stopDrawThread();
		super.dispose();
	}
}
