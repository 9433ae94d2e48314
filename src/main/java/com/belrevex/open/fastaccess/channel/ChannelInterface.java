package com.belrevex.open.fastaccess.channel;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.belrevex.open.fastaccess.channel.bi.BiInterface;
import com.belrevex.open.fastaccess.channel.push.PushInterface;
import com.belrevex.open.fastaccess.proxy.HandlerThreadRunner;

import java.util.Map;

/**
 * 渠道相关扩展接口
 * 
 *
 */
public interface ChannelInterface {
    
    /**
     * 获取版本号
     * @return
     */
    String getSdkVersion();
    
    /**
     * 初始化（带登录回调）
     * @param context 一般要求是Activity
     * @param initCallback 初始化回调
     * @param loginCallback 登录回调
     * @param chargeCallback 支付回调
     */
    void applicationInit(Context context,InitCallback initCallback, LoginCallback loginCallback, PayCallback chargeCallback);
    
    /**
     * 初始化
     * @param context 一般要求是Activity
     * @param initCallback 初始化回调
     * @param chargeCallback 支付回调
     */
    void applicationInit(Context context,InitCallback initCallback,PayCallback chargeCallback);
    
    /**
     * 获取推送接口
     * @return
     */
    PushInterface getPushInterface(Context context);
    
    /**
     * 获取BI接口
     * @return
     */
    BiInterface getBiInterface(Context context);
    
    /**
     * Reached through FastSdk.onCreate, which creates the implementation first if none exists yet.
     */
    void onCreate(Context context);

    /**
     * 关闭应用销毁时调用
     */
    void applicationDestroy(Context context);
    
    /**
     * 登录（customParam可传入第三方SDK对应的CustomParam）
     */
    void login(Context context,Object customParam);

    /**
     * 登录（customParam可传入第三方SDK对应的CustomParam）
     */
    void login(Context context,Object customParam, OnMaintenanceCallback onMaintenanceCallback);

    /**
     * 登出（customParam可传入第三方SDK对应的CustomParam）
     */
    void logout(Context context,Object customParam);

    /**
     * 退出（customParam可传入第三方SDK对应的CustomParam）
     */
    void exit(Context context,Object customParam,ExitCallback exitCallback);
    
    /**
     * 账户管理（customParam可传入第三方SDK对应的CustomParam）
     */
    void accountManage(Context context,Object customParam);

    /**
     * 切换账号
     */
    void switchAccount(Context context);
    
    /**
     * 是否有用户中心
     */
    boolean hasAccountManage();
    
    /**
     * 社区
     */
	void community(Context context, Object customParam);

    /**
     * 是否有社区
     */
    boolean hasCommunity();
    
    /**
     * 客服中心
     */
	void customerService(Context context);

    /**
     * 是否有客服中心
     */
    boolean hasCustomerService();

    /**
     * 发起支付
     * @param context
     * @param itemName
     * @param rmb
     * @param callBackInfo
     */
    void pay(Context context,String itemName, Integer rmb, String callBackInfo);

    /**
     * 发起支付
     * @param context
     * @param userId  支付用户
     * @param itemName
     * @param rmb
     * @param callBackInfo
     */
    void pay(Context context,String userId, String itemName, Integer rmb, String callBackInfo);

    /**
     * 发起支付
     * @param context
     * @param userId  支付用户
     * @param itemName
     * @param rmb
     * @param payId
     * @param callBackInfo
     */
    void pay(Context context,String userId, String itemName, Integer rmb, String payId, String callBackInfo);

    /**
     * 透传第三方接口的onActivityResult，用于第三方在onActivityResult中处理的数据；
     * @param requestCode
     * @param resultCode
     * @param data
     */
    void onActivityResult(Context context, int requestCode, int resultCode, Intent data);

    /**
     * 透传第三方接口onDestory
     */
    void onDestroy(Context context);

    /**
     * 透传第三方接口onPause
     */
    void onPause(Context context);

    /**
     * 透传第三方接口onRestart
     */
    void onRestart(Context context);

    /**
     * 透传第三方接口onResume
     */
    void onResume(Context context);


    /**
     * 透传第三方接口 onStop
     */
    void onStop(Context context);

    /**
     * 透传第三方接口 onStart
     */
    void onStart(Context context);


    /**
     * 透传第三方接口 onConfigurationChanged
     */
    void onConfigurationChanged(Context context,Configuration newConfig);

    /**
     * Takes no parameter, so an implementation answers from a context it already holds.
     */
    Context getCurrentContext();

    /**
     * FastSdk.init calls this before posting JniHelper.prepared to the runner, so the runner is
     * already set when that call runs on the runner's thread.
     */
    void setGLRunner(HandlerThreadRunner glRunner);
    
    /**
     * meteData获取
     * @param context
     * @param name 获取哪个字段
     */
    String getMetaDataConfig(Context context,String name);
    
    /**
     * 透传第三方回调的onNewIntent
     */
    void onNewIntent(Intent intent);
    
    /**
     * 透传第三方回调的onSaveInstanceState
     */
    void onSaveInstanceState(Bundle outState);

    /**
     * 透传第三方接口 onBackPressed
     */
    void onBackPressed();
    
    /**
     * 获取渠道对应扩展的ChannelInfo
     */
    ChannelInfo getChannelInfo();

	/**
	 * 异步获取服务器列表
	 * @param context
	 * @param version
	 * @param callback
     */
	void getServerList(Context context, String version, GetServerListCallback callback);
	
	/**
	 * 选择服务器
	 * @param context
	 * @param serverId
	 * @param callback
     */
	void selectServer(Context context,String serverId,SelectServerCallback callback);
	
	/**
	 * @deprecated
	 * @param context
	 * @param mode
	 * @return
	 */
	@Deprecated
	ServerInfos getServerList(Context context,String mode);
	
	/**
	 * @deprecated
	 * @param context
	 * @param mode
	 * @return
	 */
	@Deprecated
	boolean selectServer(Context context,String mode);
	
	/**
	 * FastSdk.setUserExtData forwards the map unchanged after making sure the implementation
	 * exists.
	 */
	void setUserExtData(Context context,Map<String,String> userExtData);

	void setBindPhoneCallback(BindPhoneCallback callback);

	/**
	 * FastSdk.getBalance reaches this without a Context, so before the implementation is created
	 * the call goes to EmptyChannelInterfaceImpl.EMPTY_IMPL.
	 */
	int getBalance();
	
	/**
	 * FastSdk reaches this setter without a Context. A callback set before the implementation
	 * exists goes to EMPTY_IMPL, not to the instance created later.
	 */
	void setServerPayCallback(ServerPayCallback serverPayCallback);
	
	ServerPayCallback getServerPayCallback();
	
	/**
	 * 扩展方法，按方法名调用渠道实现
	 */
	Object executeMethod(String methodName,Object param1,Object param2,Object param3,Object param4);
	
	/**
	 * A no-argument exit, separate from exit(Context, Object, ExitCallback). FastSdk offers no
	 * wrapper for it.
	 */
	void exit();
}
