/*
 * Outcome codes for the app setup and removal callbacks; listeners receive each constant's
 * ordinal.
 */
package com.welmerex.gaea.client.integration;

public enum CALLBACK_STATUS {

	SUCCESS, 
	FAILURE;
}
