/*
 * Wraps Bugly's CrashReport. initCrashReport registers crash reporting under the given app id,
 * with the channel set on its strategy. setUserId attaches a user id to the reports.
 */
package com.belrevex.open.fastaccess.channel;

import android.content.Context;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * 腾讯bugly工具类
 *
 */
public class BuglyUtil {
	
	/**
     * 初始化bugly; 
     * @param context
     * @param appChannel  渠道
     * @param crashReportAppID bugly的AppID
     */
    public static void initCrashReport(Context context,String appChannel,String crashReportAppID) {
    	// Any exception during setup is logged and swallowed, so the app keeps starting without
    	// crash reporting.
    	try{
    		CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context.getApplicationContext());
    		strategy.setAppChannel(appChannel);
    		CrashReport.initCrashReport(context, crashReportAppID, false, strategy);
    		Log.d("fastaccess_bugly", "appChannel=" + appChannel +", crashReportAppID="+crashReportAppID);
    	} catch (Exception e) {
    		Log.e("BuglyUtil", "推送registerPush错误");
    		e.printStackTrace();
    	}
    }

    /**
     * 设置FastUser用户Id
     * @param uid
     */
    public static void setUserId(String uid) {
    	// Unlike initCrashReport, this call has no try, so an exception here reaches the caller.
    	CrashReport.setUserId(uid);
    	Log.d("access_bugly", "uid=" + uid);
    }
}
