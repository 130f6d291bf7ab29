package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

/**
 * The content view of the page-engine window (GaeaAndroid): the page canvases, with the native
 * views of a page (web, map and component views, placed by AbsoluteLayout params) over them.
 */
public class ScreenView extends AbsoluteLayout {

	/** The tallest height this view has had, i.e. its height without the soft keyboard. */
	public static int screenFullHeight;
	private static boolean gmapViewHide_;

	public ScreenView(Context context) {
		super(context);
	}

	/** Whether the map view is kept hidden. */
	public static void setGmapViewHide(boolean hide) {
		gmapViewHide_ = hide;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (h > screenFullHeight) {
			screenFullHeight = h;
		}
	}

	/** The web view shown over the canvas, or null. */
	public WebView getWebView() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof WebView) {
				return (WebView) getChildAt(i);
			}
		}
		return null;
	}

	public void hideWebView() {
		post(new Runnable() {
			public void run() {
				WebView w = getWebView();
				if (w != null) {
					w.setVisibility(View.GONE);
				}
			}
		});
	}
}
