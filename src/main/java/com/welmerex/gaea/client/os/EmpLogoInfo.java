/*
 * Holds one logo entry: its id, image path, click target and caption text.
 */
package com.welmerex.gaea.client.os;

public class EmpLogoInfo {
	public String logoid;
	//logo图片路径
	public String logoimage;
	//点击路径
	public String logoclick;
	//logo文字
	public String logotext;
}
