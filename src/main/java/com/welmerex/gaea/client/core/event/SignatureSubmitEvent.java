/*
 * Event type 79 with the same location and display fields as the signature file event. It adds
 * method_ and has no headerMaps_. Strings start empty, target_ starts at 0, and subMitFormEvent_
 * is null until set.
 */
package com.welmerex.gaea.client.core.event;

/** Asks module 1 to submit a signature (command 27). */
public class SignatureSubmitEvent extends EventObj {
	public String url_ = "";
	public String appid_ = "";
	public String htmlPageUniqueIdentifier_ = "";
	public String type_ = "";
	public String path_ = "";
	public String pageNum_ = "";
	public String method_ = "";
	public String charset_ = "";
	public String fileName_ = "";
	public int target_;
	public boolean isNeedOpenNewPage_;
	public boolean isTextToImg_;
	public boolean isShowNCView_;
	public SubmitFormEvent subMitFormEvent_;

	public SignatureSubmitEvent() {
		super(79);
	}
}
