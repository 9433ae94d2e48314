/*
 * Declares the static native entry points through which the SDK's Java side reports prepare, init,
 * login, logout, exit, payment, BI data, server list and server selection results to native code.
 * Every method is native, so each call runs the native function bound to it.
 */
package com.belrevex.open.fastaccess.proxy;

import android.app.Activity;

import com.belrevex.open.fastaccess.channel.ChannelInterface;

public class JniHelper {
	
	
	public static native void prepared(Activity activity,ChannelInterface ci);
	
	
	//用户登录成功
	public static native void onLoginSuccess(User user,Object customParams);
	
    //用户登录失败
	public static native void onLoginFailed(String desc,Object customParams);
	
	//登出结果回调
	public static native void onLogout(Object customParams);
	
	//游戏内提供退出入口
	public static native void exitCallBackOnExit(String channelParams);
	
	//退出入口
	public static native void exitCallBackOnCustomExit(String channelParams);
	
	//游戏内提供计费入口——结果回调
	public static native void payCallBackSuccess(String orderId);
	
	public static native void payCallBackFail(String errMsg);
	
	//初始化
	public static native void onInitSuccess(String params);

    public static native void onInitFail(String params);
    
    public static native void onSendBIDataResult(String params);

	/**
	 * Both ServerInfoNative arrays pass straight through as separate lists; nothing in this class
	 * reads them.
	 */
	public static native void onGetServerListSuccess(ServerInfoNative[] serverInfos1,
                                                     ServerInfoNative[] serverInfos2);

	public static native void onGetServerListFail(String params1, String params2);

	public static native void onSelectServerSuccess();

	public static native void onSelectServerFail(String params1, String params2);
	
}
