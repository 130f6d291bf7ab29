package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.view.View;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * Opens the page source xhtml_ in the active window, or in a new one when isNewWindow_. target_:
 * 0 replace, 1 next, 2 previous, 3 append.
 */
public class OpenPageEvent extends EventObj {
	public String xhtml_ = "";
	public String appId_ = "";
	public String pageId_ = "";
	public String pageLocation_ = "";
	public String hrefFilename_ = "";
	public String mainPageXhtml = "";
	public String winPush_ = "";
	public String pushidentifier_ = "";
	public String channelid_ = "";
	public boolean isNewWindow_;
	public int target_;
	public int pageType_ = -1;
	public int reportType_ = -1;
	public HashMap<String, String> pageParameters_;
	public ByteArrayOutputStream previewImgData_;
	public View inputFileView_;
	public View reportView_;
	public Object pCallBack_;

	public OpenPageEvent() {
		super(5);
	}
}
