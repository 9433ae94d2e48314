/*
 * Stand-in for the Baidu game SDK (a sign-in and billing service that can't be had here). It
 * answers init with 0, login with 0 and a session made for that login, pay with unpaid (-31)
 * unless a test's own call set the next result, and gameExit by calling the listener. It keeps the
 * session-invalid and change-account listeners, and records the calls it receives, for tests.
 */
package com.baidu.gamesdk;

import android.app.Activity;
import android.content.Context;

import com.baidu.platformsdk.PayOrderInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BDGameSDK {

	private static final List<String> events = new ArrayList<String>();
	private static IResponse<Void> sessionInvalidListener;
	private static IResponse<Void> changeAccountListener;
	private static int logins = 0;
	private static String loginUid;
	private static String loginAccessToken;
	private static String nextAccessToken;
	private static int nextPayResult = -31;

	static synchronized void record(String event, Activity activity) {
		events.add(event + "@" + activity);
	}

	public static synchronized List<String> getEvents() {
		return new ArrayList<String>(events);
	}

	public static void init(Activity activity, BDGameSDKSetting setting, IResponse<Void> response) {
		record("init appId=" + setting.appId + " " + setting.orientation, activity);
		response.onResponse(0, "初始化成功", null);
	}

	public static void setSessionInvalidListener(IResponse<Void> listener) {
		sessionInvalidListener = listener;
	}

	public static void setSuspendWindowChangeAccountListener(IResponse<Void> listener) {
		changeAccountListener = listener;
	}

	public static IResponse<Void> getSessionInvalidListener() {
		return sessionInvalidListener;
	}

	public static IResponse<Void> getChangeAccountListener() {
		return changeAccountListener;
	}

	public static void getAnnouncementInfo(Activity activity) {
		record("getAnnouncementInfo", activity);
	}

	/**
	 * Logs the player in with a new session: uid "bd<n>" and a fresh access token (or the one a test
	 * set for this login).
	 */
	public static void login(IResponse<Void> response) {
		synchronized (BDGameSDK.class) {
			loginUid = "bd" + (++logins);
			loginAccessToken = nextAccessToken != null ? nextAccessToken : UUID.randomUUID().toString();
			nextAccessToken = null;
		}
		response.onResponse(0, "登录成功", null);
	}

	/**
	 * A test's own call: the access token of the next login's session.
	 */
	public static synchronized void setNextLoginAccessToken(String accessToken) {
		nextAccessToken = accessToken;
	}

	public static synchronized String getLoginUid() {
		return loginUid;
	}

	public static synchronized String getLoginAccessToken() {
		return loginAccessToken;
	}

	public static synchronized void logout() {
		loginUid = null;
		loginAccessToken = null;
	}

	public static void showFloatView(Activity activity) {
		record("showFloatView", activity);
	}

	public static void closeFloatView(Activity activity) {
		record("closeFloatView", activity);
	}

	/**
	 * Answers unpaid (-31) unless a test's own call set the next result.
	 */
	public static void pay(PayOrderInfo order, String hint, IResponse<PayOrderInfo> response) {
		int result;
		synchronized (BDGameSDK.class) {
			result = nextPayResult;
			nextPayResult = -31;
		}
		response.onResponse(result, result == 0 ? order.toString() : "未支付", order);
	}

	/**
	 * A test's own call: the result code of the next pay.
	 */
	public static synchronized void setNextPayResult(int resultCode) {
		nextPayResult = resultCode;
	}

	public static void gameExit(Context context, OnGameExitListener listener) {
		listener.onGameExit();
	}

	public static void onResume(Activity activity) {
		record("BDGameSDK.onResume", activity);
	}

	public static void onPause(Activity activity) {
		record("BDGameSDK.onPause", activity);
	}

}
