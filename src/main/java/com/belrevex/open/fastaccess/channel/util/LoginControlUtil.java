package com.belrevex.open.fastaccess.channel.util;

import java.util.LinkedList;

/**
 * Guards the channel's login against floods: at most MAX_LOGINS logins in any WINDOW_MILLIS (5 in
 * 10 seconds). A player who retries after a failed or cancelled login stays well within it.
 */
public class LoginControlUtil {

	private static final int MAX_LOGINS = 5;
	private static final long WINDOW_MILLIS = 10 * 1000L;

	private static final LinkedList<Long> loginTimes = new LinkedList<Long>();

	/**
	 * Counts this login and answers false when it is one too many for the window.
	 */
	public static synchronized boolean check() {
		long now = System.currentTimeMillis();
		while (!loginTimes.isEmpty() && now - loginTimes.getFirst() >= WINDOW_MILLIS) {
			loginTimes.removeFirst();
		}
		if (loginTimes.size() >= MAX_LOGINS) {
			return false;
		}
		loginTimes.addLast(now);
		return true;
	}

}
