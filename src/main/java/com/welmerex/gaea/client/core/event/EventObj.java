package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.view.canvas.GaeaCanvas;

/**
 * Base of every message on the event bus. The type is set by the subclass constructor; modules
 * switch on getEventType(). srcModule_ is the module that should get the reply; -1 means unset,
 * and Module.aSend then fills in the sending module's id.
 */
public class EventObj {
	public int eventType;
	public int srcModule_ = -1;

	public EventObj(int eventType) {
		this.eventType = eventType;
	}

	public int getEventType() {
		return eventType;
	}

	/** State of the network progress view and of the window manager. */
	public static enum ShowViewState {
		ShowNormal, ShowNcView, showSetupApp, showRemoveApp, BGappSetup
	}

	/** Progress phase shown by NetConnentView.showProgress. */
	public static enum NetStatus {
		ConnectServer, SendData, RevcData, BGappDataRevc, SetupApp, upload, downloadClient
	}

	/** Page-open animations; nativeInt is the position in the settings grid. */
	public static enum SwitchOpenType {
		SWITCH_SLIDELEFT(0), SWITCH_SLIDERIGHT(1), SWITCH_SLIDEBOTTOM(2), SWITCH_SLIDETOP(3),
		SWITCH_FADEIN(4), SWITCH_ZOOM(5);
		public final int nativeInt;

		SwitchOpenType(int ni) {
			nativeInt = ni;
		}
	}

	/** Page-close animations; nativeInt is the position in the settings grid. */
	public static enum SwitchCloseType {
		SWITCH_SLIDERIGHT(0), SWITCH_SLIDELEFT(1), SWITCH_SLIDETOP(2), SWITCH_SLIDEBOTTOM(3),
		SWITCH_FADEOUT(4), SWITCH_ZOOM(5);
		public final int nativeInt;

		SwitchCloseType(int ni) {
			nativeInt = ni;
		}
	}

	/**
	 * Synchronous callback to a module registered in CallBackManager. wParam_ 100 = install
	 * result, 101 = removal result, anything else = app-list bytes in byteData_.
	 */
	public static class CallBackEvent extends EventObj {
		public byte[] byteData_;
		public boolean isSuccess_;
		public int wParam_ = -1;

		public CallBackEvent() {
			super(63);
		}
	}

	/** Paint-pass flags; never dispatched. */
	public static class DrawViewEvent extends EventObj {
		public boolean isPageSwitch;
		public boolean isTopCanvas;
		public boolean isSignature;
		public boolean isHtmlGroupMove;

		public DrawViewEvent() {
			super(115);
		}
	}

	/** Repaint request for a page, or for the part rc of it (rc null = whole page). */
	public static class InvalidatePageEvent extends EventObj {
		public Rect_ rc = new Rect_();
		public HtmlPage page;
		public boolean pageSwitch;
		public int initType;
		public GaeaCanvas.SwitchPageManner switchManner;
		public boolean isMove;
		public boolean isRotateInvalidate;
		public boolean isInvalidateTopView;

		public InvalidatePageEvent() {
			super(116);
		}
	}

	/** Long press at (x_, y_), for module 0. */
	public static class HoldDownEvent extends EventObj {
		public int x_;
		public int y_;

		public HoldDownEvent() {
			super(117);
		}
	}

	public static class ViewMargin {
		public int topMargin;
		public int bottomMargin;
		public int leftMargin;
		public int rightMargin;
	}

	public static class ViewPadding {
		public int topPadding;
		public int rightPadding;
		public int bottomPadding;
		public int leftPadding;
	}

	/** One entry of an app's fault-guide configuration (AppDataInfo.faultConfigInfos). */
	public static class FaultConfigInfo {
	}
}
