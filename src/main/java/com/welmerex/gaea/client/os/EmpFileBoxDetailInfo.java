package com.welmerex.gaea.client.os;

/**
 * Detailed file entry. Size and time are kept as strings, and filepreviewurl may hold several
 * preview links.
 */
public class EmpFileBoxDetailInfo {
	//filetype
	public String filetype;
	//filename
	public String filename;
	//filecreatetime
	public String createtime;
	//filesize
	public String filesize;
	//aesflag
	public String aesflag;
	//audit level
	public String filegrade;
	//transmission mode
	public String transmissionmode;	
	//fileurl
	public String fileurl;	
	//filepreview urls
	public String[]  filepreviewurl;
}
