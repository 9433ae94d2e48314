/*
 * Each of the three methods wraps its final arguments in an anonymous Runnable that logs the event
 * name and then calls the same method of the wrapped LoginCallback.
 */
package com.belrevex.open.fastaccess.channel;

import com.belrevex.open.fastaccess.channel.util.LogUtil;

/**
 * Wraps the game's LoginCallback so every login result goes through
 * ChannelInterfaceProxy.runGlThread before reaching it.
 */
public class LoginCallbackProxy implements LoginCallback {

	/**
	 * Set once by the constructor and never null-checked; a null callback fails only inside the
	 * posted Runnable.
	 */
	private LoginCallback actualImpl;

	public LoginCallbackProxy(LoginCallback loginCallback) {
		this.actualImpl = loginCallback;
	}

	@Override
	public void onLoginSuccess(final UserLoginResponse userLoginResponse, final Object customParams) {
		ChannelInterfaceProxy.runGlThread(new Runnable() {

			@Override
			public void run() {
				LogUtil.d("onLoginSuccess");
				actualImpl.onLoginSuccess(userLoginResponse, customParams);
			}
		});
	}

	@Override
	public void onLoginFailed(final ReturnValue<?> returnValue, final Object customParams) {
		// customParams is handed on unchanged, as the same object reference.
		ChannelInterfaceProxy.runGlThread(new Runnable() {

			@Override
			public void run() {
				LogUtil.d("onLoginFailed");
				actualImpl.onLoginFailed(returnValue, customParams);
			}
		});
	}

	@Override
	public void onLogout(final Object customParams) {
		ChannelInterfaceProxy.runGlThread(new Runnable() {

			@Override
			public void run() {
				LogUtil.d("onLogout");
				actualImpl.onLogout(customParams);
			}
		});
	}

}
