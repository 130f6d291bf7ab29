/*
 * Places a native WebView over the page canvas at the rect where the page paints its webview
 * element. setParent flags the page and registers the view with the WinManagerModule at index 0.
 * paint either takes the WebView down or posts work that creates it, sizes it and attaches it. All
 * WebView work is posted to Utils.openPageHander, so its runnables run in the order they were
 * posted.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.util.Utils;

/**
 * A web view (webview, attr 253 src) shown as a real android WebView over the canvas at the
 * rect the page paints it in. It is taken down while its page is inactive or switching.
 */
@SuppressWarnings("deprecation")
public class HtmlView extends View {
	/**
	 * Created lazily on the first visible paint and touched only inside posted runnables; it is
	 * null again after dispose.
	 */
	private WebView webView_;

	public HtmlView(Element elem) {
		super(elem);
		text_ = "";
	}

	@Override
	public void setParent(View parent, Context context) {
		super.setParent(parent, context);
		// dispose removes this registration again.
		getPage().hasWebview = true;
		((WinManagerModule) EventManager.getInstance().getModule(0)).putHtmlView(this);
	}

	@Override
	public void setSize(int width, int height, int cssWidth, int cssHeight, Context context) {
		viewWidth_ = cssWidth >= 0 ? cssWidth : Math.max(width, 0);
		// Without a css height the view fills the body's visible height less its vertical padding,
		// e.g. 800 visible with padding 10 and 10 gives 780.
		viewHeight_ = cssHeight >= 0 ? cssHeight : getBodyVisibleSize(true);
	}

	@Override
	public void paint(Graphic g, Rect_ alloc, Context context, EventObj.DrawViewEvent drawEvent) {
		viewRc.copy(alloc);
		isVisible_ = true;
		// The rect and visibility are recorded before this check, so a hidden paint still updates
		// viewRc.
		if (!getPage().isPageactive || drawEvent.isPageSwitch || isHasDialogShow()) {
			hideWindow();
			return;
		}
		// The runnable runs later, so it works on its own copy of the rect taken now.
		final Rect_ rc = new Rect_(alloc);
		final Context ctx = context;
		Utils.openPageHander.post(new Runnable() {
			public void run() {
				if (GaeaMain.getInstance().screenView == null || getPage() == null) {
					return;
				}
				if (webView_ == null) {
					webView_ = new WebView(ctx);
					webView_.getSettings().setJavaScriptEnabled(true);
					// The url from attr 253 is loaded only once, when the WebView is created;
					// later paints just move it.
					webView_.loadUrl(getUrlPath(getAttributes().getAttribute_Str(253, "")));
				}
				AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(rc.width_, rc.height_, rc.x_, rc.y_);
				webView_.setLayoutParams(param);
				// The view is added once; later paints only change its layout params, which moves
				// and resizes it.
				if (webView_.getParent() == null) {
					GaeaMain.getInstance().screenView.addView(webView_);
				}
			}
		});
	}

	@Override
	public void hideWindow() {
		Utils.openPageHander.post(new Runnable() {
			public void run() {
				if (webView_ != null && webView_.getParent() != null) {
					((android.view.ViewGroup) webView_.getParent()).removeView(webView_);
				}
			}
		});
	}

	@Override
	public void dispose() {
		hideWindow();
		// This is posted after hideWindow's runnable on the same handler, so the WebView is
		// detached before it is destroyed.
		Utils.openPageHander.post(new Runnable() {
			public void run() {
				if (webView_ != null) {
					webView_.destroy();
					webView_ = null;
				}
			}
		});
		((WinManagerModule) EventManager.getInstance().getModule(0)).removeHtmlView(this);
		super.dispose();
	}
}
