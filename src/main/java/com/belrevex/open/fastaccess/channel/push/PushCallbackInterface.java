/*
 * Implemented by the game and set through setPushCallback.
 */
package com.belrevex.open.fastaccess.channel.push;

public interface PushCallbackInterface {

	/**
	 * 玩家点开了一条本地通知
	 * @param notificationId addLocalNotification返回的id
	 */
	public void onNotificationOpened(long notificationId);

}
