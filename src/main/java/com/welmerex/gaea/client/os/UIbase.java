package com.welmerex.gaea.client.os;

/**
 * UI constants: default colours (ARGB) and the alert kinds.
 */
public class UIbase {

	public static final int COLOR_Black = 0xff000000;
	public static final int COLOR_Blue = 0xff0000ff;
	public static final int COLOR_Gray = 0xff808080;

	/**
	 * INFO, ALARM and ERROR show one OK button with their own icon, ASK shows OK and Cancel,
	 * THREE_BUTTON three buttons.
	 */
	public static enum AlertType {
		ALERT_INFO, ALERT_ASK, ALERT_ERROR, ALERT_ALARM, ALERT_THREE_BUTTON
	}
}
