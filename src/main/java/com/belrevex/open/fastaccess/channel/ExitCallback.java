/*
 * Implemented by the game and wrapped by ExitCallbackProxy.
 */
package com.belrevex.open.fastaccess.channel;

public interface ExitCallback {

	/** 渠道退出界面确认退出 */
	public void onExitSuccess(String message);

	/** 渠道无退出界面, 由游戏弹出自己的退出界面 */
	public void onCustomExit(String message);

}
