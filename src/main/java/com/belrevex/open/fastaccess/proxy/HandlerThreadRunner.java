package com.belrevex.open.fastaccess.proxy;

import android.os.Handler;

/**
 * The game's thread (for example its GL thread), given to FastSdk.init: JniHelper.prepared and the
 * callbacks that go through ChannelInterfaceProxy.runGlThread run on it.
 */
public class HandlerThreadRunner {

	private Handler handler;

	public HandlerThreadRunner(Handler handler) {
		this.handler = handler;
	}

	public void runOnThread(Runnable runnable) {
		handler.post(runnable);
	}

}
