/*
 * Holds one file box entry's type, name, creation time and size, all as strings.
 */
package com.welmerex.gaea.client.os;

public class EmpFileBoxInfo {
	//filetype
	public String fileotype;
	//filename
	public String filename;
	//filecreatetime
	public String filecreatetime;
	//filesize
	public String filesize;
}
