/*
 * Shows a modal alert, either built from markup like any pop page or, when it has no root view,
 * drawn by hand. create sizes and centres a box with a title, a message and one or two buttons;
 * paint draws that box, and pen down and pen up hit-test the buttons. A button fires only when the
 * pen goes down and comes up on it, and close then posts a close event to module 0 and runs the OK
 * actions or the cancel script. showAlertDialog instead passes the same data to a system dialog,
 * once for each instance.
 */
package com.welmerex.gaea.client.html;

import android.content.Context;
import android.graphics.Paint;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.ClosePageEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.PenDownEvent;
import com.welmerex.gaea.client.core.event.PenUpEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.activity.AlertCustomDialog;
import com.welmerex.gaea.client.html.js.JsCallBack;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

/**
 * A modal alert drawn on the canvas over the page below it: title, message and an OK button
 * (OK and Cancel for ALERT_ASK). OK runs nextActions_, Cancel runs cancelScript_; either closes
 * the alert. An alert page made from markup (root type "alert") is a pop page built from its
 * document like any page.
 */
public class AlertPage extends HtmlPage {
	public UIbase.AlertType iType_ = UIbase.AlertType.ALERT_INFO;
	public String msg_ = "";
	public boolean isFaultAlert_;
	public String cancelScript_ = "";
	public boolean isLicenseShow_;
	public ArrayList<AttributeLink> nextActions_ = new ArrayList<AttributeLink>();
	public JsCallBack callBackInfo_;
	public boolean isSystemAlert;

	/**
	 * These rectangles are relative to the alert's top-left corner and are set by create; offset
	 * turns them into screen coordinates for drawing.
	 */
	private Rect_ titleRc_ = new Rect_(), msgRc_ = new Rect_(), okRc_ = new Rect_(), cancelRc_ = new Rect_();
	/**
	 * Holds 0 for no button, 1 for OK and 2 for Cancel, the same codes that hit returns.
	 */
	private int pressed_;
	/** Set once the system dialog has been asked for. */
	private boolean dialogShown_;

	public AlertPage() {
		isAlertPage_ = true;
		isPopPage_ = true;
		isPopPageNeedBg_ = true;
	}

	public AlertPage(String appId, String pageId, String pageLocation, short target) {
		super(appId, pageId, pageLocation);
		target_ = target;
		isAlertPage_ = true;
		isPopPage_ = true;
		isPopPageNeedBg_ = true;
	}

	@Override
	public boolean loadXhtml(com.welmerex.gaea.client.html.model.HtmlDocument doc, boolean isUnLoadJs,
			Context context, int width, int height) {
		// 238: style attribute of the page, which gives its size and place
		poppageStyle_ = doc.getRootElement().getAttributes().getAttribute_Str(238, "");
		// pageRect_ must be set before super.loadXhtml, because relayout sizes a pop page from
		// pageRect_ when its width is above zero.
		getPopPageRect();
		return super.loadXhtml(doc, isUnLoadJs, context, width, height);
	}

	private Font font(int size) {
		return ResMng.gInstance_.getFont(8, Utils.changeDipToPx(size));
	}

	/** Lays the alert out in the middle of the screen and takes the script context below it. */
	public void create() {
		// Borrowing the opener's script context makes "javascript:" actions on OK or Cancel run
		// against the opener's functions.
		if (pWindow_ != null && pWindow_.getActivePage() != null) {
			js_ = pWindow_.getActivePage().getJS();
		}
		int sw = Utils.getScreenWidth();
		int sh = Utils.getScreenHeight();
		// The box is at most 380dp wide and keeps a 16dp margin on each side. For example, with sw
		// = 1080, 32dp = 96px and 380dp = 1140px, the width is 984.
		int w = Math.min(sw - Utils.changeDipToPx(32), Utils.changeDipToPx(380));
		int pad = Utils.changeDipToPx(16);
		Graphic g = GaeaMain.getGraphic();
		int titleH = Utils.changeDipToPx(42);
		int msgH = g.measureTextHeight(font(18), msg_, w - 2 * pad, -1, null);
		// The cap leaves room for the title, the 48dp button row and four paddings, so a long
		// message is cut to fit rather than pushing the box off screen.
		int maxMsgH = sh - titleH - Utils.changeDipToPx(48) - 4 * pad;
		if (msgH > maxMsgH) {
			msg_ = g.getTextUnderHeight(msg_, "...", font(18), 3, maxMsgH, null);
			msgH = maxMsgH;
		}
		int btnH = Utils.changeDipToPx(48);
		int h = titleH + msgH + 2 * pad + btnH;
		pageRect_.SetRect((sw - w) / 2, (sh - h) / 2, w, h);
		titleRc_.SetRect(pad, 0, w - 2 * pad, titleH);
		msgRc_.SetRect(pad, titleH + pad, w - 2 * pad, msgH);
		// An ASK alert splits the bottom row in two. Using w - w/2 for Cancel gives it the odd
		// pixel: with w = 985, OK is 492 wide and Cancel is 493 wide starting at 492. Other types
		// give Cancel a width of 0, which paint and hit treat as hidden.
		okRc_.SetRect(0, h - btnH, iType_ == UIbase.AlertType.ALERT_ASK ? w / 2 : w, btnH);
		cancelRc_.SetRect(w / 2, h - btnH, iType_ == UIbase.AlertType.ALERT_ASK ? w - w / 2 : 0, btnH);
	}

	/** Runs the next actions (scripts and links) in order. */
	public void executeNextActions(Context context) {
		// Each action is opened in list order through handleLinkOpen, with no source view and not
		// in a new window.
		for (int i = 0; i < nextActions_.size(); i++) {
			handleLinkOpen(nextActions_.get(i), null, false, context);
		}
	}

	private void close(boolean ok, Context context) {
		ClosePageEvent ev = new ClosePageEvent();
		ev.htmlPage_ = this;
		EventManager.getInstance().postEvent(0, ev, context);
		if (ok) {
			executeNextActions(context);
		} else if (cancelScript_ != null && cancelScript_.length() > 0) {
			// The cancel script is wrapped as a link with target 1 and this app's id; a null or
			// empty script does nothing.
			handleLinkOpen(new AttributeLink(cancelScript_, (short) 1, appid_), null, false, context);
		}
	}

	@Override
	public void paint(Graphic g, Rect_ alloc, Context context, EventObj.DrawViewEvent drawEvent) {
		// An alert built from markup has a root view, so it paints and takes input like a normal
		// pop page.
		if (rootView_ != null) {
			super.paint(g, alloc, context, drawEvent);
			return;
		}
		Rect_ r = pageRect_;
		g.drawRoundRect(r, 0xffffffff, Utils.changeDipToPx(6), 0, Paint.Style.FILL);
		g.drawString(title_ == null ? "" : title_, 0xff000000, offset(titleRc_), 50, 50, font(20), -1);
		g.drawLine(r.x_, r.y_ + titleRc_.height_, r.GetRight(), r.y_ + titleRc_.height_, 0xffcccccc, 1);
		g.drawMultiString(msg_, 0xff333333, offset(msgRc_), 0, 50, font(18), -1, null);
		g.drawLine(r.x_, r.y_ + okRc_.y_, r.GetRight(), r.y_ + okRc_.y_, 0xffcccccc, 1);
		drawButton(g, okRc_, ResMng.getResString("exmobi_ok"), pressed_ == 1);
		if (cancelRc_.width_ > 0) {
			// The vertical divider between the buttons is drawn only when Cancel is shown.
			g.drawLine(r.x_ + cancelRc_.x_, r.y_ + cancelRc_.y_, r.x_ + cancelRc_.x_, r.GetBottom(), 0xffcccccc, 1);
			drawButton(g, cancelRc_, ResMng.getResString("exmobi_cancel"), pressed_ == 2);
		}
	}

	private Rect_ offset(Rect_ rc) {
		return new Rect_(pageRect_.x_ + rc.x_, pageRect_.y_ + rc.y_, rc.width_, rc.height_);
	}

	private void drawButton(Graphic g, Rect_ rc, String text, boolean pressed) {
		if (pressed) {
			g.drawRect(offset(rc), 0xffdddddd, 0, 255, Paint.Style.FILL);
		}
		g.drawString(text, 0xff1a73e8, offset(rc), 50, 50, font(18), -1);
	}

	private int hit(int x, int y) {
		x -= pageRect_.x_;
		y -= pageRect_.y_;
		// The width test stops a hidden Cancel from ever being hit.
		return okRc_.contains(x, y) ? 1 : cancelRc_.width_ > 0 && cancelRc_.contains(x, y) ? 2 : 0;
	}

	@Override
	public boolean handlePenDownEvent(PenDownEvent event) {
		if (rootView_ != null) {
			return super.handlePenDownEvent(event);
		}
		pressed_ = hit(event.x_, event.y_);
		invalidate();
		// Returning true consumes every touch, even one outside the box, so pages underneath
		// receive none.
		return true;
	}

	@Override
	public boolean handlePenUpEvent(PenUpEvent event) {
		if (rootView_ != null) {
			return super.handlePenUpEvent(event);
		}
		int b = hit(event.x_, event.y_);
		// Pressing OK and lifting on Cancel, or lifting outside both buttons, does nothing.
		if (b != 0 && b == pressed_) {
			close(b == 1, GaeaMain.getContext());
		}
		// The pressed state is cleared and the page repainted, so the button highlight is removed
		// whatever the outcome.
		pressed_ = 0;
		invalidate();
		return true;
	}

	private void invalidate() {
		EventObj.InvalidatePageEvent ev = new EventObj.InvalidatePageEvent();
		ev.rc = null;
		ev.page = this;
		GaeaMain.getInstance().invalidate(ev);
	}

	/** Over a web or native page the alert shows as a system dialog instead, once. */
	@Override
	public void showAlertDialog(final Context context) {
		if (dialogShown_) {
			return;
		}
		// The flag is set before the post, so repeated calls made before the runnable runs still
		// create only one dialog.
		dialogShown_ = true;
		Utils.openPageHander.post(new Runnable() {
			public void run() {
				final AlertCustomDialog dialog = new AlertCustomDialog(context, iType_, msg_, title_, appid_);
				dialog.cancelScript_ = cancelScript_;
				dialog.isFaultAlert_ = isFaultAlert_;
				dialog.isSystemAlert = isSystemAlert;
				dialog.isLicenseShow_ = isLicenseShow_;
				// Only OK is wired here. It dismisses the dialog and calls close(true), which runs
				// nextActions_ through this page.
				dialog.setOkClickListener(new android.view.View.OnClickListener() {
					public void onClick(android.view.View v) {
						dialog.dismiss();
						close(true, context);
					}
				});
				// The cast relies on module 0 being the WinManagerModule, whose customDialogList_
				// keeps track of open custom dialogs.
				WinManagerModule wmm = (WinManagerModule) EventManager.getInstance().getModule(0);
				wmm.customDialogList_.add(dialog);
				dialog.show();
			}
		});
	}
}
