/*
 * The alarm from XGPushVoidImpl.addLocalNotification delivers an Intent with id, title and content
 * extras; onReceive builds a notification from them and posts it under that id. Tapping it starts
 * the package's launch intent with the same id, which XGPushVoidImpl.onNewIntent reads back.
 */
package com.belrevex.open.fastaccess.channel.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Shows a local notification when its alarm goes off. Opening it starts the game's launch
 * activity with the notification's id.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {

	private static final String CHANNEL_ID = "fastaccess_local";

	@Override
	public void onReceive(Context context, Intent intent) {
		int id = intent.getIntExtra(XGPushVoidImpl.EXTRA_ID, 0);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From Android O every notification needs a channel; creating an existing channel id again
		// leaves it in place, so this runs on each alarm.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "本地通知", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		launch.putExtra(XGPushVoidImpl.EXTRA_ID, id);
		// The id is also the PendingIntent request code, so each notification keeps its own tap
		// intent instead of FLAG_UPDATE_CURRENT overwriting another's extras.
		builder.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(intent.getStringExtra(XGPushVoidImpl.EXTRA_TITLE))
				.setContentText(intent.getStringExtra(XGPushVoidImpl.EXTRA_CONTENT))
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, id, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		manager.notify(id, builder.build());
	}

}
