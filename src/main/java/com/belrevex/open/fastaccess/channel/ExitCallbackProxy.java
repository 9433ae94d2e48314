/*
 * Each method builds an anonymous Runnable that logs the event name and then calls the same method
 * of the wrapped callback, fixed at construction.
 */
package com.belrevex.open.fastaccess.channel;

import android.content.Context;

import com.belrevex.open.fastaccess.channel.util.LogUtil;

/**
 * Wraps the game's ExitCallback so both exit results go through ChannelInterfaceProxy.runGlThread
 * before reaching it.
 */
public class ExitCallbackProxy implements ExitCallback {

	/**
	 * Never null-checked: a null given to the constructor shows only when an exit result's
	 * Runnable runs.
	 */
	private ExitCallback actualImpl;

	public ExitCallbackProxy(Context context, ExitCallback exitCallback) {
		this.actualImpl = exitCallback;
	}

	@Override
	public void onExitSuccess(final String message) {
		// The message parameter is final so the anonymous Runnable can capture it.
		ChannelInterfaceProxy.runGlThread(new Runnable() {

			@Override
			public void run() {
				LogUtil.d("onExitSuccess");
				actualImpl.onExitSuccess(message);
			}
		});
	}

	@Override
	public void onCustomExit(final String message) {
		ChannelInterfaceProxy.runGlThread(new Runnable() {

			@Override
			public void run() {
				LogUtil.d("onCustomExit");
				actualImpl.onCustomExit(message);
			}
		});
	}

}
