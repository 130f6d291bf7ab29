package com.welmerex.xpush.manager;

/** Push event state: isstartpoll is set while the server has chosen timed (UDP/POLL) delivery. */
public class EventMng {
	public static boolean isstartpoll;
}
