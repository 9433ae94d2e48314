/*
 * A single shared instance hands out ids from a counter starting at 1, schedules a broadcast to
 * LocalNotificationReceiver for each, and remembers the ids so clearLocalNotifications can cancel
 * the alarms. The id is also the PendingIntent request code and the shown notification's id, and
 * onNewIntent reports it to the push callback when the game is opened from a notification.
 */
package com.belrevex.open.fastaccess.channel.push;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.belrevex.open.fastaccess.channel.push.model.LocalMessage;
import com.belrevex.open.fastaccess.channel.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Push: local notifications are scheduled with AlarmManager and shown by LocalNotificationReceiver.
 * The XG push service itself is not part of this code: registering only logs.
 */
public class XGPushVoidImpl {

	static final String EXTRA_ID = "fastaccess_local_notification_id";
	static final String EXTRA_TITLE = "fastaccess_local_notification_title";
	static final String EXTRA_CONTENT = "fastaccess_local_notification_content";

	private static final XGPushVoidImpl INSTANCE = new XGPushVoidImpl();

	private PushCallbackInterface pushCallback;
	private final List<Integer> scheduledIds = new ArrayList<Integer>();
	/**
	 * Kept only in memory: after the process restarts, ids start at 1 again and scheduledIds is
	 * empty, so alarms set earlier are not among those cancelled.
	 */
	private int nextId = 1;

	public static XGPushVoidImpl getInstance() {
		return INSTANCE;
	}

	/**
	 * Only logs; accessKey is not written out.
	 */
	public void regist(Context context, long accessId, String accessKey, int productId, int channelId, String channelName) {
		LogUtil.d("XG push regist accessId=" + accessId + ",productId=" + productId + ",channelId=" + channelId + ",channel=" + channelName);
	}

	public void regist(Context context, long accessId, String accessKey, int productId, int channelId, String channelName,
			String serverId, Long uid) {
		LogUtil.d("XG push regist accessId=" + accessId + ",productId=" + productId + ",channelId=" + channelId + ",channel=" + channelName
				+ ",serverId=" + serverId + ",uid=" + uid);
	}

	public void setPushCallback(PushCallbackInterface callback) {
		this.pushCallback = callback;
	}

	public synchronized long addLocalNotification(Context context, LocalMessage msg) {
		int id = nextId++;
		Intent intent = new Intent(context, LocalNotificationReceiver.class);
		intent.putExtra(EXTRA_ID, id);
		intent.putExtra(EXTRA_TITLE, msg.getTitle());
		intent.putExtra(EXTRA_CONTENT, msg.getContent());
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP reads msg.getTime() as wall-clock milliseconds and wakes the device; a time
		// already past fires right away.
		alarmManager.set(AlarmManager.RTC_WAKEUP, msg.getTime(), alarmIntent(context, id, intent));
		scheduledIds.add(id);
		return id;
	}

	/**
	 * Cancels the scheduled notifications and clears those shown.
	 */
	public synchronized void clearLocalNotifications(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		for (Integer id : scheduledIds) {
			// A fresh Intent with the same component and request code matches the scheduled
			// PendingIntent, since extras play no part in the match, so cancel finds it.
			alarmManager.cancel(alarmIntent(context, id, new Intent(context, LocalNotificationReceiver.class)));
		}
		scheduledIds.clear();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	private static PendingIntent alarmIntent(Context context, int id, Intent intent) {
		return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Tells the push callback which local notification the game was opened from.
	 */
	public void onNewIntent(Context context, Intent intent) {
		// Intents without the id extra, or arriving before setPushCallback, are ignored.
		if (intent != null && intent.hasExtra(EXTRA_ID) && pushCallback != null) {
			pushCallback.onNotificationOpened(intent.getIntExtra(EXTRA_ID, 0));
		}
	}

	public void onPause(Context context) {
	}

	public void onResume(Context context) {
	}

}
