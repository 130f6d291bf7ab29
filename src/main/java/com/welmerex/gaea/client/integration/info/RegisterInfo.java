package com.welmerex.gaea.client.integration.info;

/**
 * The registered user: name, phone number and enterprise code.
 */
public class RegisterInfo {
	public String username = "";
	public String phone = "";
	public String ec = "";
}
