/*
 * Event type 47 carrying one file's location (url_, path_, fileName_) and display flags. target_
 * starts at 1, where the two signature events start at 0, and subMitFormEvent_ can carry a form
 * submit along.
 */
package com.welmerex.gaea.client.core.event;

/** Asks module 1 to preview the file at url_. */
public class PreviewFileEvent extends EventObj {
	public String appid_ = "";
	public String htmlPageUniqueIdentifier_ = "";
	public String url_ = "";
	public String pageNum_ = "";
	public String type_ = "";
	public String path_ = "";
	public String fileName_ = "";
	public String method_ = "";
	public String charset_ = "";
	public String parentUrl = "";
	public int target_ = 1;
	public boolean isShowNCView_;
	public boolean isNeedOpenNewPage_;
	public boolean isTextToImg_;
	public SubmitFormEvent subMitFormEvent_;

	public PreviewFileEvent() {
		super(47);
	}
}
