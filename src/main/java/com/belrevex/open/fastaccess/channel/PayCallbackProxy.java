/*
 * Each method posts a Runnable that logs "pay onSuccess" or "pay onFail" and then calls the
 * wrapped callback with the same message.
 */
package com.belrevex.open.fastaccess.channel;

import com.belrevex.open.fastaccess.channel.util.LogUtil;

/**
 * Wraps the game's PayCallback so both pay results go through ChannelInterfaceProxy.runGlThread
 * before reaching it.
 */
public class PayCallbackProxy implements PayCallback {

	/**
	 * Fixed at construction; a null here fails only when the posted Runnable runs.
	 */
	private PayCallback actualImpl;

	public PayCallbackProxy(PayCallback payCallback) {
		this.actualImpl = payCallback;
	}

	@Override
	public void onSuccess(final String message) {
		ChannelInterfaceProxy.runGlThread(new Runnable() {

			@Override
			public void run() {
				LogUtil.d("pay onSuccess");
				actualImpl.onSuccess(message);
			}
		});
	}

	@Override
	public void onFail(final String message) {
		ChannelInterfaceProxy.runGlThread(new Runnable() {

			@Override
			public void run() {
				LogUtil.d("pay onFail");
				actualImpl.onFail(message);
			}
		});
	}

}
