/*
 * Contract for local notifications; XGPushVoidImpl has matching methods but does not declare that
 * it implements it.
 */
package com.belrevex.open.fastaccess.channel.push;

import android.content.Context;

import com.belrevex.open.fastaccess.channel.push.model.LocalMessage;

public interface PushInterface {

	public void setPushCallback(PushCallbackInterface callback);

	/**
	 * @return 本地通知的id, 失败时为-1
	 */
	public long addLocalNotification(Context context, LocalMessage msg);

	public void clearLocalNotifications(Context context);

}
