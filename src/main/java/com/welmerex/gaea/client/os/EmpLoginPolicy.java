package com.welmerex.gaea.client.os;

/**
 * Login policy values are kept as strings. Flags such as isupdateclient are not parsed here.
 */
public class EmpLoginPolicy {	
	//记住密码标示
	public String rememberpasswd;	
	//是否需要强制升级客户端
	public String  isupdateclient;
	//客户端下载地址
	public String  updateurl;
	//mdm登录状态码
	public String  mdmstatus;
	//移动配置参数地址
	public String  mobileconfigurl;
	//移动配置参数文件的md5值
	public String  mobileconfigmd5;
}
