/*
 * Sets type 9 and leaves every field for the sender to fill; the string fields start empty rather
 * than null.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.View;

/** A fetched image (null = failed) for ctrlView_ on HtmlPage_. */
public class GetImageRspEvent extends EventObj {
	public View ctrlView_;
	public HtmlPage HtmlPage_;
	public String htmlPageUniqueIdentifier_ = "";
	public String appid_ = "";
	public String imgFilePath_ = "";
	public String mark = "";
	public byte[] image_;
	public int wParam_;
	public int lParam_;

	public GetImageRspEvent() {
		super(9);
	}
}
