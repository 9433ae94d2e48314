package com.belrevex.open.fastaccess.channel.statistics;

import android.content.Context;

import com.belrevex.open.fastaccess.channel.util.LogUtil;

/**
 * Session statistics: keeps the app key and channel and logs each session event with them. The
 * statistics service itself is not part of this code.
 */
public class StatisticsUtil {

	private static String appKey;
	private static String channel;

	public static void setAppKey(String key) {
		appKey = key;
	}

	public static void setChannel(String channelName) {
		channel = channelName;
	}

	public static void onCreate(Context context) {
		log("onCreate", context);
	}

	public static void onPause(Context context) {
		log("onPause", context);
	}

	public static void onResume(Context context) {
		log("onResume", context);
	}

	public static void onKillProcess(Context context) {
		log("onKillProcess", context);
	}

	private static void log(String event, Context context) {
		LogUtil.d("statistics " + event + " appKey=" + appKey + ",channel=" + channel + ",context=" + context);
	}

}
