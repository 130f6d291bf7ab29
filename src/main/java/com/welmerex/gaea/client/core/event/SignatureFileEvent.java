/*
 * Event type 78. It holds the file's location and naming strings, all empty by default, and an
 * empty headerMaps_. Its display flags default to false and target_ to 0, and subMitFormEvent_ can
 * hold a form submit.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.os.LinkeHashMap;

/** Asks module 1 to fetch a signature file (command 26). */
public class SignatureFileEvent extends EventObj {
	public String url_ = "";
	public String appid_ = "";
	public String htmlPageUniqueIdentifier_ = "";
	public String charset_ = "";
	public String fileName_ = "";
	public String pageNum_ = "";
	public String type_ = "";
	public String path_ = "";
	public LinkeHashMap headerMaps_ = new LinkeHashMap();
	public boolean isSignaturePrivew;
	public boolean isShowNCView_;
	public boolean isNeedOpenNewPage_;
	public boolean isTextToImg_;
	public int target_;
	public SubmitFormEvent subMitFormEvent_;

	public SignatureFileEvent() {
		super(78);
	}
}
