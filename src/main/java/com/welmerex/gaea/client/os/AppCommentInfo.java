/*
 * Holds one app comment: commenter login id, star count, time and text, all stored as strings.
 */
package com.welmerex.gaea.client.os;

public class AppCommentInfo {
	public String loginid;
	public String starnumber;
	public String commenttime;
	public String commentinfo;
}
