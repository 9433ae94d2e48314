/*
 * Static entry point for the game. Nearly every method forwards to one ChannelInterface
 * implementation, which is obtained from AbstractChannelInterfaceImpl.getCurrentSingleton and
 * cached in a static field. Methods that take a Context create that instance on first use under
 * the class lock. Methods without a Context go through the deprecated getChannelInterface(), which
 * returns EmptyChannelInterfaceImpl.EMPTY_IMPL until the instance exists. So calls such as
 * hasAccountManage, getBalance or onBackPressed reach the channel only after init or another
 * Context-taking call has run. init also wires an optional GL thread runner and shows a dialog
 * when no network is available.
 */
package com.belrevex.open.fastaccess.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.belrevex.open.fastaccess.channel.bi.BiInterface;
import com.belrevex.open.fastaccess.channel.push.PushInterface;
import com.belrevex.open.fastaccess.channel.util.APNUtil;
import com.belrevex.open.fastaccess.proxy.HandlerThreadRunner;
import com.belrevex.open.fastaccess.proxy.JniHelper;

import java.util.Map;

public class FastSdk {
    
	/**
	 * The cached channel implementation, assigned by getChannelInterface(Context) and by init, and
	 * read by every forwarding method.
	 */
	private static ChannelInterface channelInterface;
	
	public final static String CURRENT_VERSION_CODE = "currentVersionCode";
	
	public final static String CRASH_REPORT_APP_ID = "crashReportAppID";

	public final static String XG_V2_ACCESS_ID = "xg_v2_access_id";

	public final static String XG_V2_ACCESS_KEY = "xg_v2_access_key";

	
	private synchronized static ChannelInterface getChannelInterface(Context context) {
		// Created only while the field is null: once an instance exists, every later call returns
		// it whatever Context is passed.
		if(channelInterface==null)  channelInterface = AbstractChannelInterfaceImpl.getCurrentSingleton(context);
		return channelInterface;
	}
	
	/**
	 * 初始化FastSDK
	 * @param context
	 */
	public synchronized static void init(Context context) {
		// A null runner skips the GL setup, leaving only channel creation and the network check.
		init(context, null);
	}

	/**
	 * 携带附加参数初始化FastSDK
	 * @param context
	 * @param parms 附加参数k-v对应
	 */
	public synchronized static void initWithParms(Context context, Map<String, String> parms){
		// Stored before init runs; each call replaces any earlier parms.
		AbstractChannelInterfaceImpl.parms = parms;
		FastSdk.init(context);
	}

	/**
	 * 携带附加参数初始化FastSDK
	 * @param context
	 * @param glRunner
	 * @param parms 附加参数k-v对应
	 */
	public synchronized static void initWithParms(Context context, final HandlerThreadRunner glRunner, Map<String, String> parms){
		AbstractChannelInterfaceImpl.parms = parms;
		FastSdk.init(context, glRunner);
	}
	
	/**
	 * 初始化，glRunner不为空时在其线程上调用JniHelper.prepared
	 * @param context
	 * @param glRunner
	 */
	public synchronized static void init(final Context context,HandlerThreadRunner glRunner) {
		Log.d("fastaccess", "init 接口调用！");
		channelInterface = getChannelInterface(context);
		if(glRunner!=null) {
			// The runner is given to the channel before JniHelper.prepared is queued on the
			// runner's thread.
			channelInterface.setGLRunner(glRunner);
			 glRunner.runOnThread(new  Runnable() {
				@Override
				public void run() {
					 // Runs later on the runner's thread and casts the context, so passing a GL
					 // runner requires an Activity context; channelInterface is read when this
					 // runs.
					 JniHelper.prepared((Activity) context, channelInterface);
				}
			 });
		}
		// Runs whether or not a runner was given; with no connection it only shows the dialog, and
		// init still completes.
		checkNetwork(context);
	}

	private static boolean checkNetwork(final Context context) {
		// Returns true at once when a network is available; otherwise it shows the dialog and
		// returns false without waiting for the user.
		if(!APNUtil.isNetworkAvailable(context)) {
			AlertDialog.Builder ab = new AlertDialog.Builder(context);
	        ab.setMessage("网络未连接,请设置网络");
	        ab.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the system settings screen; the cast below needs an Activity, and the
                    // result for request code 0 comes back through that Activity's
                    // onActivityResult.
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    ((Activity)context).startActivityForResult(intent, 0);
                }
            });
	        ab.setNegativeButton("退出",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                   // Ends the whole process with status 0.
                   System.exit(0);
                }
            });
	        ab.show();
	        return false;
		}
		else {
			return true;
		}
	}
	
	/**
	 * 已废弃的接口
	 * @return
	 */
	@Deprecated
	public static ChannelInterface getChannelInterface() {
		// Never returns null: before any instance exists, callers get the empty implementation.
		return channelInterface == null ? EmptyChannelInterfaceImpl.EMPTY_IMPL: channelInterface;
	}
	
	public static void onCreate(Context context){
		getChannelInterface(context).onCreate(context);
	}
	
	/**
     * 初始化（带登录回调）
     * @param context 一般要求是Activity
     * @param initCallback 初始化回调
     * @param loginCallback 登录回调
     * @param chargeCallback 支付回调
     */
	public static void applicationInit(Context context, InitCallback initCallback, LoginCallback loginCallback, PayCallback chargeCallback) {
		// If init has not run, this call creates the channel interface first.
		getChannelInterface(context).applicationInit(context,initCallback, loginCallback, chargeCallback);
	}
	
	/**
     * 初始化
     * @param context 一般要求是Activity
     * @param initCallback 初始化回调
     * @param chargeCallback 支付回调
     */
	public static void applicationInit(Context context, InitCallback initCallback, PayCallback chargeCallback) {
		getChannelInterface(context).applicationInit(context,initCallback,chargeCallback);
	}
	
	public static PushInterface getPushInterface(Context context) {
		return getChannelInterface(context).getPushInterface(context);
	}

	public static BiInterface getBiInterface(Context context){
		return getChannelInterface(context).getBiInterface(context);
	}

	public static void login(Context context,Object customParam) {
		getChannelInterface(context).login(context,customParam);
	}

	public static void login(Context context,Object customParam, OnMaintenanceCallback onMaintenanceCallback) {
		getChannelInterface(context).login(context,customParam,onMaintenanceCallback);
	}

	public static void logout(Context context,Object customParam)  {
		getChannelInterface(context).logout(context,customParam);
	}

	public static void exit(Context context,Object customParam,ExitCallback exitCallback) {
		getChannelInterface(context).exit(context,customParam,exitCallback);
	}
	
	/**
	 * 账户管理
	 * @param context
	 * @param customParam
	 */
	public static void accountManage(Context context,Object customParam){
		getChannelInterface(context).accountManage(context,customParam);
	}

    /**
     * 是否有用户中心
     */
    public static boolean hasAccountManage() {
        // Uses the no-arg accessor, so before any Context-taking call the answer comes from
        // EMPTY_IMPL, not the channel.
        return getChannelInterface().hasAccountManage();
    }
	
	/**
	 * 社区
	 * @param context
	 * @param customParam
	 */
	public static void community(Context context,Object customParam){
		getChannelInterface(context).community(context, customParam);
	}
	
    /**
     * 是否有社区
     */
    public static boolean hasCommunity() {
        // Same as hasAccountManage: without a Context this never creates the channel.
        return getChannelInterface().hasCommunity();
    }

    /**
     * 客服中心
     * @param context
     */
	public static void customerService(Context context){
		getChannelInterface(context).customerService(context);
	}

	/**
	 * 是否有客服
	 * @return
	 */
	public static boolean hasCustomerService() {
		return getChannelInterface().hasCustomerService();
	}
	
	public static void pay(Context context,String itemName, Integer rmb, String callBackInfo) {
		 getChannelInterface(context).pay(context,itemName, rmb, callBackInfo);
	}
	
	public static void pay(Context context,String userId, String itemName, Integer rmb, String callBackInfo) {
	    getChannelInterface(context).pay(context,userId, itemName, rmb, callBackInfo);
	}
	
	
	/**
	 * 发起支付
	 * @param context
	 * @param userId
	 * @param itemName
	 * @param rmb
	 * @param payId
	 * @param callBackInfo
	 */
	public static void pay(Context context,String userId, String itemName, Integer rmb, String payId, String callBackInfo) {
	    getChannelInterface(context).pay(context,userId, itemName, rmb, payId, callBackInfo);
	}

	public static void onActivityResult(Context context,int requestCode, int resultCode, Intent data) {
		// The result of the settings screen that checkNetwork opens with request code 0 also
		// arrives here if the host Activity forwards it.
		getChannelInterface(context).onActivityResult(context,requestCode, resultCode, data);
	}

	public static void onDestroy(Context context) {
		getChannelInterface(context).onDestroy(context);
	}
	
	public static void onPause(Context context) {
		getChannelInterface(context).onPause(context);
	}

	public static void onRestart(Context context) {
		getChannelInterface(context).onRestart(context);
	}

	public static void onResume(Context context) {
		getChannelInterface(context).onResume(context);
	}

	public static void onStop(Context context) {
		getChannelInterface(context).onStop(context);
	}
	
	public static void onStart(Context context) {
		getChannelInterface(context).onStart(context);
	}

	public static void onConfigurationChanged(Context context,Configuration newConfig) {
		getChannelInterface(context).onConfigurationChanged(context,newConfig);
	}
	
	public static void setUserExtData(Context context,Map<String,String> userExtData) {
		getChannelInterface(context).setUserExtData(context,userExtData);
	}

	public static void onNewIntent(Intent intent) {
		// Without a Context this cannot create the channel, so before init the intent goes to
		// EMPTY_IMPL.
		getChannelInterface().onNewIntent(intent);
	}
	
	public static void onSaveInstanceState(Bundle outState) {
		getChannelInterface().onSaveInstanceState(outState);
	}

	public static void onBackPressed() {
		getChannelInterface().onBackPressed();
	}
	
	public static ChannelInfo getChannelInfo() {
		// Before the channel exists, this returns EMPTY_IMPL's ChannelInfo.
		return getChannelInterface().getChannelInfo();
	}
	
	/**
	 * 获取服务器列表
	 * @param context
	 * @param version
	 * @param callback
	 */
	public static void getServerList(Context context, String version, GetServerListCallback callback) {
		getChannelInterface(context).getServerList(context,version,callback);
	}
	
	/**
	 * 选择服务器
	 * @param context
	 * @param serverId
	 * @param callback
	 */
	public static void selectServer(Context context,String serverId, SelectServerCallback callback) {
		getChannelInterface(context).selectServer(context,serverId,callback);
	}

	public static int getBalance() {
		// Before init the balance comes from EMPTY_IMPL, not the channel.
		return getChannelInterface().getBalance();
	}
	
	/**
	 * 获取当前sdk版本
	 * @return
	 */
	public static String getSdkVersion() {
		return getChannelInterface().getSdkVersion();
	}
	
	public static String getMetaDataConfig(Context context,String key) {
		return getChannelInterface(context).getMetaDataConfig(context,key);
	}

	public static void setBindPhoneCallback (BindPhoneCallback callback) {
		// A callback set before the channel exists is handed to EMPTY_IMPL, not to the channel
		// created later.
		getChannelInterface().setBindPhoneCallback(callback);
	}
	
	public static void setServerPayCallback(ServerPayCallback serverPayCallback) {
		 // As with setBindPhoneCallback, call this only after init so the channel receives the
		 // callback.
		 getChannelInterface().setServerPayCallback(serverPayCallback);
	}
	
	public static ServerPayCallback getServerPayCallback(){
		// Before init this reads from EMPTY_IMPL, so it does not return a callback that is later
		// set on the channel.
		return getChannelInterface().getServerPayCallback();
	}

}
