package com.welmerex.gaea.client.view;

/**
 * Per-window holder for page callbacks. Each Window creates one; nothing is registered on it yet.
 */
public class PageCallBack {

	public PageCallBack() {
	}
}
