package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.HtmlPage;

/** Closes htmlPage_ in the active window (null = the active page). */
public class ClosePageEvent extends EventObj {
	public HtmlPage htmlPage_;

	public ClosePageEvent() {
		super(7);
	}
}
