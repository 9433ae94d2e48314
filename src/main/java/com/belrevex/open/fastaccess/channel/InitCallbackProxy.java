/*
 * Wraps a caller's InitCallback so that both init outcomes reach it through
 * ChannelInterfaceProxy.runGlThread, with a log line each. On success it first calls initSuccess
 * on the channel implementation. It then hands the caller the init params from FastSdk's channel
 * info rather than the message it received.
 */
package com.belrevex.open.fastaccess.channel;

import android.content.Context;

import com.belrevex.open.fastaccess.channel.util.LogUtil;

public class InitCallbackProxy implements InitCallback {

    private InitCallback actualImpl;
    private AbstractChannelInterfaceImpl abstractChannelInterfaceImpl;

    public InitCallbackProxy(Context appContext, InitCallback initCallback, AbstractChannelInterfaceImpl abstractChannelInterfaceImpl) {
        this.actualImpl = initCallback;
        this.abstractChannelInterfaceImpl = abstractChannelInterfaceImpl;
    }

	@Override
	public void onInitFail(final String message) {
		ChannelInterfaceProxy.runGlThread(new Runnable(){
		
			@Override
			public void run() {
				LogUtil.d("onInitFail");
				actualImpl.onInitFail(message);
			}
			
		});
	}

	@Override
	public void onInitSuccess(final String message) {
		ChannelInterfaceProxy.runGlThread(new Runnable(){

			@Override
			public void run() {
                LogUtil.d("onInitSuccess");
                abstractChannelInterfaceImpl.initSuccess();
				actualImpl.onInitSuccess(FastSdk.getChannelInfo().getInitParams());
			}
			
		});
		
	}

}
