/*
 * Windows live in windows_ in opening order, and activeWindowIndex_ points at the one input goes
 * to. openPage adds a window and makes it active; closeWindow disposes one and hands activity to
 * the last one left. handleEvent reads the active window once. A first switch routes alerts, page
 * opens, closes, popups, images, timers, draws and page replies, none of which need that window. A
 * second switch routes pen, key, scroll, input-panel, refresh, multi-touch and hold events, which
 * do. Timer tasks share one daemon Timer thread. The three native-view lists are each locked on
 * themselves, apart from the module's own lock.
 */
package com.welmerex.gaea.client.core.view;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.AlertShowEvent;
import com.welmerex.gaea.client.core.event.ClosePageEvent;
import com.welmerex.gaea.client.core.event.CloseSpecialPageEvent;
import com.welmerex.gaea.client.core.event.DrawEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.GaeaRspEvent;
import com.welmerex.gaea.client.core.event.GetClientStartupImageEvent;
import com.welmerex.gaea.client.core.event.GetImageRspEvent;
import com.welmerex.gaea.client.core.event.KeyDownEvent;
import com.welmerex.gaea.client.core.event.KeyUpEvent;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.event.MultiTouchEvent;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.event.PenDownEvent;
import com.welmerex.gaea.client.core.event.PenMoveEvent;
import com.welmerex.gaea.client.core.event.PenUpEvent;
import com.welmerex.gaea.client.core.event.PopupPageEvent;
import com.welmerex.gaea.client.core.event.RefreshEvent;
import com.welmerex.gaea.client.core.event.ScrollEvent;
import com.welmerex.gaea.client.core.event.ScrollEvent_X;
import com.welmerex.gaea.client.core.event.SetTimerEvent;
import com.welmerex.gaea.client.core.event.SipCloseEvent;
import com.welmerex.gaea.client.core.event.SipOpenEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.AlertCustomDialog;
import com.welmerex.gaea.client.html.js.JsCallBack;
import com.welmerex.gaea.client.html.view.GifImgView;
import com.welmerex.gaea.client.html.view.HtmlView;
import com.welmerex.gaea.client.html.view.NativeComponentView;
import com.welmerex.gaea.client.html.view.NetConnentView;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CallBackManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Module 0, the window manager. It keeps one Window per running app (the last active one on
 * top), opens, pops up and closes pages in them, shows alerts, runs timers and passes input and
 * draw events to the active window. It also keeps the native views (maps, web views, native
 * components) shown over the canvas so that they can be hidden together.
 */
public class WinManagerModule extends Module {
	/**
	 * The progress view is created in the constructor without a page. LogicManagerModule closes it
	 * through module 0 after list replies.
	 */
	public NetConnentView ncView_;
	public EventObj.ShowViewState showView_ = EventObj.ShowViewState.ShowNormal;
	/**
	 * -1 means no window. openPage sets it to the window it opens into, and closeWindow resets it
	 * to the last index. getActiveWindow treats any out-of-range value as none.
	 */
	public int activeWindowIndex_ = -1;
	/**
	 * Registries of views shown over the canvas. put, remove and hideViewsOf each lock the list
	 * they touch.
	 */
	public ArrayList<CallBackManager.CallBackInfo> gMapViewList_ = new ArrayList<CallBackManager.CallBackInfo>();
	public ArrayList<CallBackManager.CallBackInfo> htmlViewList_ = new ArrayList<CallBackManager.CallBackInfo>();
	public ArrayList<CallBackManager.CallBackInfo> nativeViewList_ = new ArrayList<CallBackManager.CallBackInfo>();
	public ArrayList<AlertCustomDialog> customDialogList_ = new ArrayList<AlertCustomDialog>();

	/**
	 * Most methods touch this under the module's lock, but getWindows and getWindowsCount read it
	 * without one.
	 */
	private ArrayList<Window> windows_ = new ArrayList<Window>();
	private boolean isCloseInitializationMap_;
	private int pushidentifier_;
	/**
	 * Created on the first timer request and then shared by every timer.
	 */
	private Timer timer_;

	public WinManagerModule() {
		ncView_ = new NetConnentView(null);
	}

	@Override
	public short getModuleId() {
		return 0;
	}

	// ---- windows ----

	public synchronized Window getActiveWindow() {
		if (activeWindowIndex_ < 0 || activeWindowIndex_ >= windows_.size()) {
			return null;
		}
		return windows_.get(activeWindowIndex_);
	}

	public synchronized Window getWindowByAppid(String appId) {
		// Searched from the newest window, case-insensitively, so a later window of the same app
		// wins. Windows without an app id are skipped.
		for (int i = windows_.size() - 1; i >= 0; i--) {
			if (windows_.get(i).appId_ != null && windows_.get(i).appId_.equalsIgnoreCase(appId)) {
				return windows_.get(i);
			}
		}
		return null;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<Window> getWindows() {
		return windows_;
	}

	public int getWindowsCount() {
		return windows_.size();
	}

	/** A new identifier for each push page. */
	public synchronized int getPushidentifier() {
		// Pre-increment: the first call returns 1, the next 2, and so on.
		return ++pushidentifier_;
	}

	/**
	 * An app uses the network while it has a window open, or while it is being opened (its home
	 * page); in EMP mode the client also fetches app packages (install, update) of apps not open.
	 */
	public boolean isAppUseNetWork(String appId, Context context) {
		// In EMP mode this is always true, whatever the app.
		return getWindowByAppid(appId) != null || appId.equalsIgnoreCase(Global.getGlobal().currentApp_)
				|| Global.isEMP;
	}

	/** The start-up splash is up until closed; the progress view shows only after that. */
	public boolean isCloseInitializationMap() {
		return isCloseInitializationMap_;
	}

	public void closeInitializationMap() {
		isCloseInitializationMap_ = true;
	}

	/** The window of page (its own, or the one holding it in its stack), else the active one. */
	private Window windowOf(HtmlPage page) {
		// Checked in order: the page's own pWindow_, then any window whose stack holds it, then
		// the active window, which is also used for a null page.
		if (page != null) {
			if (page.pWindow_ != null) {
				return page.pWindow_;
			}
			for (int i = 0; i < windows_.size(); i++) {
				if (windows_.get(i).htmlPages_.contains(page)) {
					return windows_.get(i);
				}
			}
		}
		return getActiveWindow();
	}

	private boolean isPageAlive(HtmlPage page) {
		for (int i = 0; i < windows_.size(); i++) {
			ArrayList<HtmlPage> pages = windows_.get(i).htmlPages_;
			for (int j = 0; j < pages.size(); j++) {
				HtmlPage p = pages.get(j);
				// A page counts as alive when it is in a stack, or is the main, left or right page
				// of one that is.
				if (p == page || p.mainPage_ == page || p.leftPage_ == page || p.rightPage_ == page) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Opens a page in the active window, or in the app's window (made if needed) for a new one. A
	 * page URL (a push message's) is requested as Utils.openApp requests pages; its reply opens.
	 */
	private void openPage(OpenPageEvent event, Context context) {
		if (event.xhtml_.startsWith("http://") || event.xhtml_.startsWith("https://")) {
			Utils.requestPage(event.appId_, event.xhtml_, event.isNewWindow_, event.pushidentifier_, event.channelid_, context);
			return;
		}
		// A new-window request skips the active window, yet still reuses an existing window of the
		// same app. A window is made and added only when none exists.
		Window window = event.isNewWindow_ ? null : getActiveWindow();
		if (window == null) {
			window = getWindowByAppid(event.appId_);
			if (window == null) {
				// The window is marked as the home app's when the id is the built-in home id, or
				// matches a non-empty Global.homeappid_, ignoring case.
				boolean home = "home_exmobi@welmerex".equalsIgnoreCase(event.appId_)
						|| (Global.homeappid_ != null && Global.homeappid_.length() > 0 && Global.homeappid_.equalsIgnoreCase(event.appId_));
				window = new Window(event.appId_, home);
				synchronized (this) {
					windows_.add(window);
				}
			}
			// The found or new window becomes active. This runs both for a new-window request and
			// when no window was active.
			activeWindowIndex_ = windows_.indexOf(window);
		}
		// A negative result on a window left with no pages, such as a new window whose first page
		// failed, disposes that window again.
		if (window.handleOpenPageEvent(event, context) < 0 && window.getHtmlPagesCount() == 0) {
			closeWindow(window, false);
		}
	}

	/** Disposes an empty (or exited) window and makes the one below it active. */
	public synchronized void closeWindow(Window window, boolean isSpecialApp) {
		// Afterwards the last window in the list becomes active. With none left the index is -1
		// and getActiveWindow returns null.
		window.dispose(isSpecialApp);
		windows_.remove(window);
		activeWindowIndex_ = windows_.size() - 1;
	}

	public boolean showAlert(UIbase.AlertType itype, String title, String msg, String nextAction,
			JsCallBack callBackInfo, String cancelScript, Context context, boolean isFaultAlert) {
		// Without an active window the alert goes to the system alert and counts as shown.
		Window window = getActiveWindow();
		if (window == null) {
			Utils.showSysAlertInfo(itype, msg, title, nextAction, context);
			return true;
		}
		return window.showAlert(itype, title, msg, nextAction, callBackInfo, cancelScript, context, isFaultAlert);
	}

	private void setTimer(final SetTimerEvent event, final Context context) {
		if (timer_ == null) {
			// A daemon thread, so pending timers do not keep the process alive.
			timer_ = new Timer(true);
		}
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// Timer 1005 posts a GetClientStartupImageEvent to module 1. Every other id goes
				// to whichever window is active when it fires, called on the timer thread.
				if (event.timerID_ == 1005) {
					EventManager.getInstance().postEvent(1, new GetClientStartupImageEvent(), context);
				} else {
					Window window = getActiveWindow();
					if (window != null) {
						window.onTimer(event.timerID_);
					}
				}
			}
		};
		if (event.isLoop_) {
			// Timer rejects a period of zero or less, so a repeating timer's period is kept at 1
			// ms or more.
			timer_.schedule(task, event.timeinterval_, Math.max(event.timeinterval_, 1));
		} else {
			// Timer also rejects a negative delay, so a one-shot delay below 0 becomes 0.
			timer_.schedule(task, Math.max(event.timeinterval_, 0));
		}
	}

	@Override
	public boolean handleEvent(EventObj msg, Context context) {
		Window window = getActiveWindow();
		switch (msg.getEventType()) {
		case 4: {
			AlertShowEvent ev = (AlertShowEvent) msg;
			if (ev.isSysAlert) {
				Utils.showSysAlertInfo(ev.itype_, ev.msg_, ev.title_, ev.nextaction_, context);
				return true;
			}
			// An alert for an app goes to that app's window. With no app id, or no window for it,
			// it goes to the active window, or to a system alert when there is none.
			Window w = ev.appId != null && ev.appId.length() > 0 ? getWindowByAppid(ev.appId) : null;
			if (w == null) {
				return showAlert(ev.itype_, ev.title_, ev.msg_, ev.nextaction_, null, ev.cancelScript_, context,
						ev.isFaultAlert);
			}
			return w.showAlert(ev.itype_, ev.title_, ev.msg_, ev.nextaction_, null, ev.cancelScript_, context,
					ev.isFaultAlert);
		}
		case 5:
			openPage((OpenPageEvent) msg, context);
			return true;
		case 6:
			// Popups need an active window, and count as handled when its handler returns 0 or
			// more.
			return window != null && window.handlePopPageEvent((PopupPageEvent) msg, context) >= 0;
		case 7: {
			ClosePageEvent ev = (ClosePageEvent) msg;
			// A close without a page acts on the active window. A close naming a page acts on that
			// page's window.
			Window w = ev.htmlPage_ == null ? window : windowOf(ev.htmlPage_);
			if (w == null) {
				return false;
			}
			boolean r = w.handleClosePageEvent(ev);
			// Closing the last page disposes the window and makes another active.
			if (w.getHtmlPagesCount() == 0) {
				closeWindow(w, false);
			}
			return r;
		}
		case 8: {
			if (window == null) {
				return false;
			}
			int type = ((CloseSpecialPageEvent) msg).pagetype_;
			for (int i = window.htmlPages_.size() - 1; i >= 0; i--) {
				// Re-checks the bound because each close can shrink htmlPages_ while it is walked
				// from the top down.
				if (i < window.htmlPages_.size() && window.htmlPages_.get(i).pageType_ == type) {
					ClosePageEvent ev = new ClosePageEvent();
					ev.htmlPage_ = window.htmlPages_.get(i);
					window.handleClosePageEvent(ev);
				}
			}
			return true;
		}
		case 9: {
			GetImageRspEvent ev = (GetImageRspEvent) msg;
			// Image replies are dropped when the view is not a GIF view or the page is no longer
			// in any window.
			if (ev.ctrlView_ instanceof GifImgView && isPageAlive(ev.HtmlPage_)) {
				((GifImgView) ev.ctrlView_).setImageData(ev.image_);
			}
			return true;
		}
		case 10:
			setTimer((SetTimerEvent) msg, context);
			return true;
		case 11: {
			DrawEvent ev = (DrawEvent) msg;
			Window w = ev.page_ == null ? window : windowOf(ev.page_);
			// Only a 0 from handleDrawEvent counts as handled. A draw for a page goes to that
			// page's window.
			return w != null && w.handleDrawEvent(ev, context) == 0;
		}
		case 45: {
			GaeaRspEvent ev = (GaeaRspEvent) msg;
			// A reply reaches its page only while CallBackManager still knows that page; otherwise
			// false is returned.
			if (ev.page != null && CallBackManager.getInstance().isExist(ev.page)) {
				return ev.page.handleEvent(ev, context);
			}
			return false;
		}
		}
		// Every event type below needs an active window; without one they all return false.
		if (window == null) {
			return false;
		}
		switch (msg.getEventType()) {
		case 13:
			return window.handlePenDownEvent((PenDownEvent) msg);
		case 14:
			return window.handlePenMoveEvent((PenMoveEvent) msg);
		case 15:
			return window.handlePenUpEvent((PenUpEvent) msg, context);
		case 16:
			return window.handleKeyDownEvent((KeyDownEvent) msg, context);
		case 17:
			return window.handleKeyUpEvent((KeyUpEvent) msg, context);
		case 18:
			return window.handleScrollEvent((ScrollEvent) msg);
		case 19:
			return window.handleScroll_XEvent((ScrollEvent_X) msg);
		case 20:
			return window.handleScreenScrollEvent(msg);
		case 21:
			return window.handleSipOpenEvent((SipOpenEvent) msg);
		case 23:
			return window.handleSipCloseEvent((SipCloseEvent) msg);
		case 25:
			return window.handleRefreshEvent((RefreshEvent) msg);
		case 26:
			return window.handleMultiTouchEvent((MultiTouchEvent) msg);
		case 117:
			return window.handleHoldDownEvent(msg);
		}
		return false;
	}

	// ---- native views shown over the canvas ----

	private static void put(ArrayList<CallBackManager.CallBackInfo> list, Object view) {
		// Removing first keeps each view in the list at most once, and moves a re-registered view
		// to the end.
		synchronized (list) {
			remove(list, view);
			list.add(new CallBackManager.CallBackInfo(view));
		}
	}

	private static void remove(ArrayList<CallBackManager.CallBackInfo> list, Object view) {
		synchronized (list) {
			// Walks backwards so that removing one entry does not skip the next.
			for (int i = list.size() - 1; i >= 0; i--) {
				if (list.get(i).pCallback_ == view) {
					list.remove(i);
				}
			}
		}
	}

	public void putGmapView(View view) {
		put(gMapViewList_, view);
	}

	public void removeGmapView(View view) {
		remove(gMapViewList_, view);
	}

	public void putNativeView(NativeComponentView view) {
		put(nativeViewList_, view);
	}

	public void putHtmlView(HtmlView view) {
		put(htmlViewList_, view);
	}

	/** Unregisters a native view (native component or web view) when it is disposed. */
	public void removeHtmlView(View view) {
		// Views are taken out of both lists, since either may hold them.
		remove(nativeViewList_, view);
		remove(htmlViewList_, view);
	}

	/** Takes down the web views of page (when another page covers it). */
	public void setHtmlViewHidden(HtmlPage page) {
		hideViewsOf(htmlViewList_, page);
	}

	public void setNativeViewHidden(HtmlPage page) {
		hideViewsOf(nativeViewList_, page);
		// Map views are hidden along with the native components of the same page.
		hideViewsOf(gMapViewList_, page);
	}

	private static void hideViewsOf(ArrayList<CallBackManager.CallBackInfo> list, HtmlPage page) {
		synchronized (list) {
			for (int i = 0; i < list.size(); i++) {
				// Each entry is cast to View. page must not be null whenever a listed view has a
				// page, since page's fields are read.
				View v = (View) list.get(i).pCallback_;
				HtmlPage p = v.getPage();
				// Hides views of page itself, and of the pages it names as main, left or right.
				if (p != null && (p == page || p == page.mainPage_ || p == page.leftPage_ || p == page.rightPage_)) {
					v.hideWindow();
				}
			}
		}
	}
}
