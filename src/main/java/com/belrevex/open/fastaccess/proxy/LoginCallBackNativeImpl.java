/*
 * Forwards the channel SDK's login callbacks to the native layer through JniHelper. Each callback
 * turns its arguments into strings or a User and passes the callback's own name as the
 * customParams string.
 */
package com.belrevex.open.fastaccess.proxy;

import com.belrevex.open.fastaccess.channel.FastSdk;
import com.belrevex.open.fastaccess.channel.LoginCallback;
import com.belrevex.open.fastaccess.channel.ReturnValue;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;

public class LoginCallBackNativeImpl implements LoginCallback{

	public void onLogout(Object customParams){
		JniHelper.onLogout("onLogout");
	}
    
	public void onLoginFailed(ReturnValue<?> returnValue, Object customParams){
		String desc="";
		// A null customParams leaves desc as the empty string.
		if(customParams!=null) {
			desc=customParams.toString();
		}
		JniHelper.onLoginFailed(desc,"onLoginFailed");
	}

	public void onLoginSuccess(UserLoginResponse user,Object customParams) {
		// String concatenation turns uid and productId into text whatever their types.
		String userId="" + user.getUid();
		//渠道包productId
		String productId = "" + FastSdk.getChannelInfo().getProductId();
		JniHelper.onLoginSuccess(new User(userId, user.getChannel(), user.getAccessToken(), user.getNickName(),user.getChannelUid(),productId),"onLoginSuccess");	
	}

}
