/*
 * Event type 6, which WinManagerModule hands to the active window's handlePopPageEvent and drops
 * when no window is active. Strings start empty, pageType_ at -1, the client rectangle at all -1,
 * the colour and fill fields at 0, and every flag at false until the sender sets them.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.os.Rect_;

import java.util.HashMap;

/** Shows xhtml as a pop-up page in the rectangle client (all -1 = from its style). */
public class PopupPageEvent extends EventObj {
	public String xhtml = "";
	public String appid_ = "";
	public String pageid_ = "";
	public String pageLocation_ = "";
	public String style_ = "";
	public String pushidentifier_ = "";
	public String channelid_ = "";
	public boolean isSys_;
	public boolean isNeedBg_;
	public boolean isHandSign;
	public boolean isNeedDrawRoundRect_;
	public Rect_ client = new Rect_(-1, -1, -1, -1);
	public Object clickModule_;
	public int startColor_;
	public int endColor_;
	public int fillType_;
	public int selectMenuSize;
	public int pageType_ = -1;
	public int target;
	public HashMap<String, String> pageParameters_;

	public PopupPageEvent() {
		super(6);
	}
}
