package com.welmerex.mobiark.mdm.model;

/** One APN entry of the policy. */
public class ApnInfo {
	public String name;
	public String account;
	public String pwd;
	public String proxyip;
	public String proxyport;
}
