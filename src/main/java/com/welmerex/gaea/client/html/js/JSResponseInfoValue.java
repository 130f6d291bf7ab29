package com.welmerex.gaea.client.html.js;

/**
 * Result handed to the user-register script callbacks.
 */
public class JSResponseInfoValue
{

	public int status;

	public String responseText;
}
