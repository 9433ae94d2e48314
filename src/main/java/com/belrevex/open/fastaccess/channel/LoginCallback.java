/*
 * Receives login success, login failure and logout events, each along with the caller's custom
 * parameters.
 */
package com.belrevex.open.fastaccess.channel;

public interface LoginCallback {
	
	public void onLoginSuccess(UserLoginResponse userLoginResponse, Object customParams);
	
	public void onLoginFailed(ReturnValue<?> returnValue, Object customParams);
	
	public void onLogout(Object customParams);

}
