package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.view.View;

/** Hands a view tree to module 3 to be disposed off the caller's thread. */
public class DisposeEvent extends EventObj {
	public View rootView;

	public DisposeEvent() {
		super(57);
	}
}
