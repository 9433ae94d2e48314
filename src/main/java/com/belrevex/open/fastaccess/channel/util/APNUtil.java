/*
 * Both public methods read ConnectivityManager's active network; a missing or unconnected network
 * counts as unavailable, type "none".
 */
package com.belrevex.open.fastaccess.channel.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network, from ConnectivityManager.
 */
public class APNUtil {

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * "wifi", "mobile", another connected type's lower-case name, or "none".
	 */
	public static String getNetworkType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// An active network can exist while still connecting, so isConnected is checked too.
		if (info == null || !info.isConnected()) {
			return "none";
		}
		switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return "wifi";
			case ConnectivityManager.TYPE_MOBILE:
				return "mobile";
			default:
				// For other types the system type name is lower-cased, e.g. "ETHERNET" gives
				// "ethernet".
				return info.getTypeName().toLowerCase();
		}
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo();
	}

}
