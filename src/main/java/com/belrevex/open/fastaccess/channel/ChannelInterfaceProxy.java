/*
 * Wraps a channel implementation (actualImpl) behind the ChannelInterface contract: it logs each
 * call, adds gating and side work, then delegates. Initialisation first fetches a remote init
 * config over HTTP. Only when that succeeds does it store the response, apply channel settings,
 * register push and pass a callback to UpdateSdkUtil; that callback wraps the game's callbacks and
 * calls the implementation's applicationInit. Login and pay check the init state and a
 * per-instance cooldown, and pay may cap the amount and start a socket client that relays
 * server-side charge notifications. User extension data sets zoneId and roleId, which BI uploads
 * and a background heartbeat thread read.
 */
package com.belrevex.open.fastaccess.channel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.fastaccess.socketclient.HClient;
import com.belrevex.fastaccess.socketclient.common.NofityCallback;
import com.belrevex.fataccess.socketcommon.vo.ChargeOrder;
import com.belrevex.fataccess.socketcommon.vo.LoginData;
import com.belrevex.open.fastaccess.channel.bi.BiInterface;
import com.belrevex.open.fastaccess.channel.bi.SendBICallback;
import com.belrevex.open.fastaccess.channel.push.PushCallbackInterface;
import com.belrevex.open.fastaccess.channel.push.PushInterface;
import com.belrevex.open.fastaccess.channel.push.XGPushVoidImpl;
import com.belrevex.open.fastaccess.channel.push.model.LocalMessage;
import com.belrevex.open.fastaccess.channel.sms.SmsPayVoidImpl;
import com.belrevex.open.fastaccess.channel.statistics.StatisticsUtil;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.LoginControlUtil;
import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.open.fastaccess.channel.util.UpdateSdkUtil;
import com.belrevex.open.fastaccess.proxy.HandlerThreadRunner;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ChannelInterfaceProxy implements ChannelInterface {
	/**
	 * BI collection endpoint. sendBIData posts its parameters here as form data and logs the same
	 * URL with a query string appended.
	 */
	private static final String URL_BI = "http://collect.sdkvendor.example/tracking/";

	/**
	 * Static, so it is shared by every proxy instance. It stays null until setGLRunner is called,
	 * and until then runGlThread runs work inline on the caller's thread.
	 */
	private static HandlerThreadRunner glRunner;
	// 登录和支付冷却时间
	private static final long loginCd = 0L;
	/**
	 * Pay cooldown in milliseconds. A pay accepted at t=1000 sets lastPayTime to 1000, so a call
	 * at t=4000 is rejected (4000 < 6000) and a call at t=6000 passes.
	 */
	private static final long payCd = 5000L;
	/**
	 * Set from the init config's "payClose" string, compared case-insensitively with "true". While
	 * it is true, proxyPay shows a toast and never reaches the implementation.
	 */
	private boolean payClose;

	/**
	 * Turns true on the first logged-in push registration with a non-empty server id and is never
	 * reset, so later zone changes do not register again.
	 */
	private boolean pushRegisted = false;

	/**
	 * Only accepted calls update these timestamps. For login the value is written before
	 * LoginControlUtil.check, so a call that check rejects still starts the cooldown.
	 */
	private long lastLoginTime;
	private long lastPayTime;
	private AbstractChannelInterfaceImpl actualImpl;
	private PushInterface pushInterface;
	private BiInterface biInterface;
	/**
	 * Volatile because the initServerPayCallback thread assigns it while pay calls on other
	 * threads read and stop it.
	 */
	private volatile HClient hClient;
	/**
	 * Empty until setUserExtData runs on the UI thread; the heartbeat thread and sendBIData read
	 * these values, which is why they are volatile.
	 */
	private volatile String zoneId = "";
	private volatile String roleId = "";

	public ChannelInterfaceProxy(AbstractChannelInterfaceImpl actualImpl) {
		this.actualImpl = actualImpl;
	}

	@Override
	public void setGLRunner(HandlerThreadRunner runner) {
		glRunner = runner;
	}

	/**
	 * Runs the runnable on the registered runner's thread, or synchronously on the current thread
	 * when no runner has been set.
	 */
	public static void runGlThread(Runnable runnable) {
		if (glRunner != null) {
			glRunner.runOnThread(runnable);
		} else {
			runnable.run();
		}
	}

	@Override
	public Object executeMethod(final String method, final Object param1, final Object param2, final Object param3, final Object param4) {
		if (method.equals("getBalance")) {
			return getBalance();
		} else if (param1 instanceof Activity) {
			((Activity) param1).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (method.equals("applicationInit")) {
						applicationInit((Context) param1, (InitCallback) param2, (LoginCallback) param3, (PayCallback) param4);
					} else if (method.equals("login")) {
						login((Context) param1, param2);
					} else if (method.equals("pay")) {
						pay((Context) param1, (String) param2, (Integer) param3, (String) param4);
					} else if (method.equals("logout")) {
						logout((Context) param1, param2);
					} else if (method.equals("exit")) {
						exit((Context) param1, param2, (ExitCallback) param3);
					} else if (method.equals("switch")) {
						switchAccount((Context) param1);
					} else if (method.equals("accountManage")) {
						accountManage((Context) param1, param2);
					} else if (method.equals("setUserExtData")) {
						setUserExtData((Context) param1, (String) param2);
					} else if (method.equals("getServerList")) {
						getServerList((Context) param1, (String) param2, (GetServerListCallback) param3);
					} else if (method.equals("selectServer")) {
						selectServer((Context) param1, (String) param2, (SelectServerCallback) param3);
					} else if (method.equals("sendBIData")) {
						getBiInterface((Context) param1).sendBIData((String) param2, (String) param3, (SendBICallback) param4);
					}
				}
			});
		}
		return null;
	}

	@Override
	public void applicationInit(final Context context, final InitCallback initCallback, final LoginCallback loginCallback, final PayCallback payCallback) {
		LogUtil.d("applicationInit");
		// Handler() binds to the calling thread's Looper and throws if that thread has none.
		// Server pay notifications are later posted through it, so they run on this thread.
		actualImpl.commonHandler = new Handler();
		final InitCallbackProxy initCallbackProxy = new InitCallbackProxy(context, initCallback, actualImpl);
		ApplicationInitCallback applicationInitCallback = new ApplicationInitCallback() {
			@Override
			public void execute() {
				// The callback proxies are built inside execute, so they are installed on the
				// implementation only after the remote config has succeeded.
				final LoginCallbackProxy loginCallbackProxy = new LoginCallbackProxy(loginCallback);
				final PayCallbackProxy payCallbackProxy = new PayCallbackProxy(payCallback);
				actualImpl.loginCallback = loginCallbackProxy;
				actualImpl.payCallback = payCallbackProxy;
				actualImpl.applicationInit(context, initCallbackProxy, loginCallbackProxy, payCallbackProxy);

			}
		};
		initServerConfig(context, initCallbackProxy, applicationInitCallback);
	}

	@Override
	public void applicationInit(final Context context, final InitCallback initCallback, final PayCallback payCallback) {
		LogUtil.d("applicationInit");
		actualImpl.commonHandler = new Handler();
		final InitCallbackProxy initCallbackProxy = new InitCallbackProxy(context, initCallback, actualImpl);
		ApplicationInitCallback applicationInitCallback = new ApplicationInitCallback() {
			@Override
			public void execute() {
				final PayCallbackProxy payCallbackProxy = new PayCallbackProxy(payCallback);
				actualImpl.payCallback = payCallbackProxy;
				actualImpl.applicationInit(context, initCallbackProxy, payCallbackProxy);
				SmsPayVoidImpl.getInstance().init(context, initCallbackProxy, payCallbackProxy);
			}
		};
		initServerConfig(context, initCallbackProxy, applicationInitCallback);
	}

	/**
	 * Fetches the channel's init config asynchronously. Every failure path (network status,
	 * unsuccessful ReturnValue, parse or setup exception) ends in initCallback.onInitFail, and
	 * only the success path reaches applicationInitCallback through UpdateSdkUtil.
	 */
	private void initServerConfig(final Context context, final InitCallback initCallback, final ApplicationInitCallback applicationInitCallback) {
		try {
			LogUtil.i("initServerConfig ");
			final BuildPackageInfo buildPackageInfo = AbstractChannelInterfaceImpl.buildPackageInfo;
			// For example, channel id 12 with version code "3" in parms gives
			// <accessOpenApiUrl>/login/getInitConfig.hl?channelId=12&sdkVersionCode=3; without a
			// version code the second parameter is omitted.
			String url = buildPackageInfo.getAccessOpenApiUrl() + "/login/getInitConfig.hl?channelId=" + buildPackageInfo.getChannelInfo().getId();
			String sdkVer = null;
			if (AbstractChannelInterfaceImpl.parms != null) {
				sdkVer = AbstractChannelInterfaceImpl.parms.get(FastSdk.CURRENT_VERSION_CODE);
			}
			final String currentVersionCode = sdkVer;
			if (!Strings.isNullOrEmpty(currentVersionCode)) {
				url += "&sdkVersionCode=" + currentVersionCode;
			}

			// The context must be an Activity. Otherwise the cast throws, the outer catch handles
			// it and init is reported as failed.
			HttpTask task = new HttpTask((Activity) context, new AsyncHttpResponse() {
				@Override
				public void getMsg(int status, String msg) {
					try {
						LogUtil.d("initServerConfig, response=" + msg);
						// Status 1 is the success value used by every HttpTask callback in this
						// class; any other status is treated as a network error.
						if (status != 1) {
							Toast.makeText(context, "网络异常，请确认网络连接正常后再试！", Toast.LENGTH_LONG).show();
							initCallback.onInitFail("网络异常，请确认网络连接正常后再试！");
						} else {
							ReturnValue<?> returnValue = JSON.parseObject(msg, ReturnValue.class);
							if (!returnValue.isSuccess()) {
								LogUtil.d("real onInitFail");
								initCallback.onInitFail("ReturnValue Fail:" + returnValue.getDesc());
							} else {
								// The raw response is kept so that initServerPayCallback and
								// getTripartitleAccount can later re-parse its "value" field for
								// clientNotifyServer and tripartitleAccount.
								AbstractChannelInterfaceImpl.initConfigResponse = msg;
								JSONObject obj = JSON.parseObject(returnValue.getValue().toString());
								buildPackageInfo.setChannelName(obj.getString("channelName.CN"));
								FastSdk.getChannelInfo().setBiChannel(obj.getString("biChannel"));
								FastSdk.getChannelInfo().setInitParams(obj.getString("initParams"));
								FastSdk.getChannelInfo().setBiGameId(obj.getString("biGameId")); // 设置统计服务器用的gameid
								payClose = "true".equalsIgnoreCase(obj.getString("payClose"));
								FastSdk.getChannelInfo().setClientIp(obj.getString("clientIp"));
								// A null server id selects the init-time push registration. It
								// runs after the config is stored, so it can fall back to
								// config-supplied keys.
								pushRegist(context, null);

								// The callback is handed on here rather than run directly; the
								// implementation's init happens only when UpdateSdkUtil invokes
								// execute.
								UpdateSdkUtil.updateSdkVersion(context, currentVersionCode, msg, buildPackageInfo, applicationInitCallback);
							}
						}
					} catch (Exception e) {
						LogUtil.e("initServerConfig ", e);
						initCallback.onInitFail("initServerConfig Exception");
					}
				}
			});
			task.setUrl(url).executeOnHttpTaskExecutor();
		} catch (Exception e) {
			LogUtil.e("initServerConfig ", e);
			initCallback.onInitFail("initServerConfig Exception");
		}
	}

	@Override
	public void applicationDestroy(Context context) {
		LogUtil.d("applicationDestroy");
		actualImpl.applicationDestroy(context);
	}

	@Override
	public void login(Context context, Object customParam, OnMaintenanceCallback onMaintenanceCalback) {
		LogUtil.d("login");
		long curTime = System.currentTimeMillis();
		if (!actualImpl.isInit()) {
			Toast.makeText(context, "sdk未初始化，不能调用登陆", Toast.LENGTH_SHORT).show();
			LogUtil.e("fastaccess", "sdk未初始化，不能调用登陆");
		} else if (curTime < lastLoginTime + loginCd) {
			Toast.makeText(context, "操作太频繁，请稍后再试", Toast.LENGTH_SHORT).show();
		} else {
			lastLoginTime = curTime;
			if (!LoginControlUtil.check()) {
				Toast.makeText(context, "操作太频繁，请稍后再试", Toast.LENGTH_SHORT).show();
				return;
			}
			actualImpl.login(context, customParam, onMaintenanceCalback);
		}
	}

	@Override
	public void login(Context context, Object customParam) {
		login(context, customParam, null);
	}

	@Override
	public void logout(Context context, Object customParam) {
		LogUtil.d("logout");
		actualImpl.logout(context, customParam);
	}

	@Override
	public void exit(Context context, Object customParam, ExitCallback exitCallback) {
		LogUtil.d("exit");

		final ExitCallback exitCallbackProxy = new ExitCallbackProxy(context, exitCallback);
		actualImpl.exit(context, customParam, exitCallbackProxy);
		StatisticsUtil.onKillProcess(context);

		SmsPayVoidImpl.getInstance().exit(context, customParam, exitCallbackProxy);
	}

	@Override
	public void exit() {
		LogUtil.d("exit");
		actualImpl.exit();
	}

	@Override
	public void accountManage(Context context, Object customParam) {
		LogUtil.d("accountManage");
		actualImpl.accountManage(context, customParam);
	}

	@Override
	public boolean hasAccountManage() {
		return actualImpl.hasAccountManage();
	}

	@Override
	public void community(Context context, Object customParam) {
		LogUtil.d("community");
		actualImpl.community(context, customParam);
	}

	@Override
	public boolean hasCommunity() {
		return actualImpl.hasCommunity();
	}

	@Override
	public void customerService(Context context) {
		LogUtil.d("customerService");
		actualImpl.customerService(context);
	}

	@Override
	public boolean hasCustomerService() {
		LogUtil.d("hasCustomerService");
		return actualImpl.hasCustomerService();
	}

	@Override
	public void switchAccount(final Context context) {
		LogUtil.d("switchAccount");
		actualImpl.switchAccount(context);
	}

	@Override
	public void pay(Context context, String itemName, Integer amount, String callBackInfo) {
		LogUtil.d("pay");
		proxyPay(context, null, itemName, amount, callBackInfo);
	}

	@Override
	public void pay(Context context, String userId, String itemName, Integer amount, String callBackInfo) {
		LogUtil.d("pay");
		proxyPay(context, userId, itemName, amount, callBackInfo);
	}

	@Override
	public void pay(Context context, String userId, String itemName, Integer amount, String payId, String callBackInfo) {
		LogUtil.d("pay");
		callBackInfo = actualImpl.getCallBackInfo(userId, callBackInfo);
		SmsPayVoidImpl.getInstance().pay(context, userId, itemName, amount, payId, callBackInfo, actualImpl);
	}

	/**
	 * Shared path for the two regular pay overloads. A null userId selects the implementation's
	 * pay without a user id. Rejections because of the uninitialised state or the cooldown are
	 * reported through payCallback.onFail, but payClose only shows a toast.
	 */
	private void proxyPay(Context context, String userId, String itemName, Integer amount, String callBackInfo) {
		if (!actualImpl.isInit()) {
			Toast.makeText(context, "sdk未初始化，不能调用支付", Toast.LENGTH_SHORT).show();
			actualImpl.payCallback.onFail("sdk未初始化，不能调用支付");
			LogUtil.e("sdk未初始化，不能调用支付");
		} else if (payClose) {
			Toast.makeText(context, "支付功能已关闭", Toast.LENGTH_SHORT).show();
		} else {
			LogUtil.d("pay:userId=" + userId + ",itemName=" + itemName + ",amount=" + amount + ",callBackInfo=" + callBackInfo);
			long curTime = System.currentTimeMillis();
			if (curTime < lastPayTime + payCd) {
				Toast.makeText(context, "操作太频繁，请稍后再试", Toast.LENGTH_SHORT).show();
				actualImpl.payCallback.onFail("操作太频繁，请稍后再试");
			} else {
				lastPayTime = curTime;
				try {
					// For example, an amount of 600 with only pay_flag.belrevex.mao on the sdcard
					// gives testAmount 10, so 10 is paid; an amount of 5 stays 5.
					Integer testAmount = changeTestAmount();
					if (testAmount != null && amount > testAmount) {
						amount = testAmount;
					}
					if (userId == null) {
						actualImpl.pay(context, itemName, amount, callBackInfo);
					} else {
						actualImpl.pay(context, userId, itemName, amount, callBackInfo);
					}

					// Runs after the hand-off to the implementation so that a notification client
					// exists for the logged-in user once payment starts.
					initServerPayCallback();
				} catch (Exception e) {
					Log.e("fastaccess", "changeTestAmount failed", e);
					actualImpl.payCallback.onFail("支付出现异常,msg:" + e.getMessage());
				}
			}
		}
	}

	/**
	 * Runs only when a server pay callback is registered. clientNotifyServer must split on ':'
	 * into exactly two parts, such as "host:9000"; any other form skips the connection. Parse
	 * errors are logged as warnings.
	 */
	private void initServerPayCallback() {
		if (actualImpl.getServerPayCallback() != null) {
			try {
				String configInfo = JSON.parseObject(AbstractChannelInterfaceImpl.initConfigResponse).getString("value");
				String clientNotifyServer = JSON.parseObject(configInfo).getString("clientNotifyServer");
				if (clientNotifyServer != null) {
					final String[] hostAndPort = clientNotifyServer.split(":");
					if (hostAndPort.length == 2) {
						// A different uid on the existing client stops it, so the check below
						// starts a fresh client for the current user.
						if (isSwitchAccount()) {
							hClient.stop();
						}
						// A running client for the same user is reused; a new one connects on a
						// separate named thread so the caller is not blocked.
						if (hClient == null || hClient.isStop()) {
							Thread t = new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										// LoginData is built from the current login response by
										// reflection through its public no-arg constructor. Any
										// failure here is logged as a warning only.
										Class<?> clazz = Class.forName("com.belrevex.fataccess.socketcommon.vo.LoginData");
										Constructor<?> constructor = clazz.getConstructor();
										LoginData loginData = (LoginData) constructor.newInstance();
										loginData.setUid(actualImpl.userLoginResponse.getUid());
										loginData.setAccessToken(actualImpl.userLoginResponse.getAccessToken());
										loginData.setChannel(actualImpl.userLoginResponse.getChannel());
										loginData.setChannelUid(actualImpl.userLoginResponse.getChannelUid());
										loginData.setProductId(FastSdk.getChannelInfo().getProductId());
										// TimeUnit converts 5 minutes to 300000 ms for the client.
										hClient = new HClient(hostAndPort[0], Integer.valueOf(hostAndPort[1]), loginData, TimeUnit.MINUTES.toMillis(5), new NofityCallback() {
											@Override
											public void callback(final ChargeOrder chargeOrder) {
												LogUtil.d("ServerPayCallback:" + (actualImpl.getServerPayCallback() != null));
												// The flag is set on every notification, even when
												// no server pay callback is registered at that
												// moment.
												actualImpl.serverPayCallbackFlag = true;
												if (actualImpl.getServerPayCallback() != null) {
													// Posted through commonHandler so the game's
													// callback runs on the thread that called
													// applicationInit, receiving the charge order as a
													// JSON string.
													actualImpl.commonHandler.post(new Runnable() {

														@Override
														public void run() {
															actualImpl.getServerPayCallback().callback(JSON.toJSONString(chargeOrder));
														}
													});
												}
											}
										});
										hClient.doInit();
										hClient.connect();
									} catch (Exception e) {
										LogUtil.w(e.getMessage());
									}
								}

							});
							t.setName("initServerPayCallback");
							t.start();
						}
					}
				}
			} catch (Exception e) {
				Log.w("fastaccess", "initServerPayCallbackFailed", e);
			}
		}
	}

	/**
	 * Compares the uid stored in the client's login data with the current login's uid by value
	 * through Long.equals. With no client or no login data the answer is false.
	 */
	private boolean isSwitchAccount() {
		if (hClient != null && hClient.getLoginData() != null) {
			Long preUid = hClient.getLoginData().getUid();
			if (!preUid.equals(actualImpl.userLoginResponse.getUid())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
		LogUtil.d("onActivityResult");
		actualImpl.onActivityResult(context, requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Context context) {
		LogUtil.d("onCreate");
		actualImpl.onCreate(context);
		// 初始化崩溃上报
		initBugly(context);
	}

	@Override
	public void onDestroy(Context context) {
		LogUtil.d("onDestroy");
		actualImpl.onDestroy(context);
	}

	@Override
	public void onPause(Context context) {
		LogUtil.d("onPause");
		actualImpl.onPause(context);
		// The implementation runs first, followed by statistics, SMS pay and push, in the same
		// order as onResume.
		StatisticsUtil.onPause(context);
		SmsPayVoidImpl.getInstance().onPause(context);
		XGPushVoidImpl.getInstance().onPause(context);
	}

	@Override
	public void onRestart(Context context) {
		LogUtil.d("onRestart");
		actualImpl.onRestart(context);
	}

	@Override
	public void onResume(Context context) {
		LogUtil.d("onResume");
		// The try block keeps a failure in any of the four hooks from propagating to the caller;
		// later hooks are skipped after a failure.
		try {
			actualImpl.onResume(context);
			StatisticsUtil.onResume(context);
			SmsPayVoidImpl.getInstance().onResume(context);
			XGPushVoidImpl.getInstance().onResume(context);

		} catch (Exception e) {
			LogUtil.e(e.getMessage(), e);
		}

	}

	@Override
	public void onStop(Context context) {
		LogUtil.d("onStop");
		actualImpl.onStop(context);
	}

	@Override
	public void onStart(Context context) {
		LogUtil.d("onStart");
		try {
			actualImpl.onStart(context);
		} catch (Exception e) {
			LogUtil.e(e.getMessage(), e);
		}
	}

	@Override
	public void onConfigurationChanged(Context context, Configuration newConfig) {
		LogUtil.d("onConfigurationChanged");
		actualImpl.onConfigurationChanged(context, newConfig);
	}

	@Override
	public void setUserExtData(final Context context, final Map<String, String> userExtData) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LogUtil.d("setUserExtData");
				zoneId = userExtData.get("ZONE_ID");
				roleId = userExtData.get("ROLE_ID");
				pushRegist(context, zoneId);
				actualImpl.setUserExtData(context, userExtData);
				// Started here so that the heartbeat begins only after zone and role are known;
				// repeated calls do not add threads.
				initAndSendBiHeartbeat(context);
			}
		});
	}

	/**
	 * compareAndSet lets exactly one call per proxy start the heartbeat thread.
	 */
	AtomicBoolean isInitedHeartbeatThread = new AtomicBoolean(false);

	private void initAndSendBiHeartbeat(final Context context) {
		if (isInitedHeartbeatThread.compareAndSet(false, true)) {
			Thread heartbeatThread = new Thread("biHeartbeat") {
				public void run() {
					// Loops forever with a 3 * 60 * 1000 = 180000 ms pause. The sleep sits in
					// finally, so the wait follows both a send and an exception, and an interrupt
					// is only printed before the loop continues. Data is sent only once a login
					// response exists and zoneId and roleId are non-empty.
					while (true) {
						try {
							if (actualImpl.userLoginResponse != null && !Strings.isNullOrEmpty(zoneId) && !Strings.isNullOrEmpty(roleId)) {
								Map<String, String> data = new HashMap<String, String>();
								SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
								SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss");
								Date now = new Date();
								data.put("udid", AccessHttpService.getUDID());
								data.put("creative", FastSdk.getChannelInfo().getBiChannel());
								data.put("date", sdfDate.format(now));
								data.put("time", sdfTime.format(now));
								data.put("ip", FastSdk.getChannelInfo().getClientIp());
								// A "beat" metric with device id, BI channel, local date, time and
								// client IP. The result is ignored.
								ChannelInterfaceProxy.this.sendBIData(context, "beat", JSON.toJSONString(data), new SendBICallback() {
									@Override
									public void onResult(String result) {

									}
								});
							}
						} catch (Exception e) {
							LogUtil.w("biHeartbeat occurred an exception", e);
						} finally {
							try {
								Thread.sleep(3 * 60 * 1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			};
			heartbeatThread.start();
		}
	}

	/**
	 * Accepts a JSON object string such as {"ZONE_ID":"3","ROLE_ID":"77"}. When parsing throws, a
	 * toast is shown and the method returns without touching zoneId, roleId or the implementation.
	 */
	public void setUserExtData(Context context, String userExtData) {
		Map<String, String> userExtDataMap = null;
		try {
			userExtDataMap = JSON.parseObject(userExtData, Map.class);
		} catch (Exception e) {
			LogUtil.e("setUserExtData:json=" + userExtData, e);
			Toast.makeText(context, "数据扩展JSON格式错误!", Toast.LENGTH_LONG).show();
			return;
		}
		setUserExtData(context, userExtDataMap);

	}

	/*
	 * 信鸽推送注册
	 */
	private void pushRegist(final Context context, String serverId){
		// Zero and null mean "not configured". Keys from parms win, the init config's tripartite
		// accounts are the fallback, and missing keys log a warning and return. A non-numeric id
		// makes parseLong throw, which the catch at the bottom logs.
		long xgAccessId = 0L;
		String xgAccessKey = null;
		try {
			if (AbstractChannelInterfaceImpl.parms != null) {
				String xingeAccessId = AbstractChannelInterfaceImpl.parms.get(FastSdk.XG_V2_ACCESS_ID);
				String xingeAccessKey = AbstractChannelInterfaceImpl.parms.get(FastSdk.XG_V2_ACCESS_KEY);
				if (!Strings.isNullOrEmpty(xingeAccessId) && !Strings.isNullOrEmpty(xingeAccessKey)) {
					xgAccessId = Long.parseLong(xingeAccessId);
					xgAccessKey = xingeAccessKey;
				}
			}
			if (xgAccessId == 0L || Strings.isNullOrEmpty(xgAccessKey)) { // 未配置时从配置中心拉取该参数
				String xingeAccessId = getTripartitleAccount("androidXgAppid");
				String xingeAccessKey = getTripartitleAccount("androidXgAppkey");
				if (!Strings.isNullOrEmpty(xingeAccessId) && !Strings.isNullOrEmpty(xingeAccessKey)) {
					xgAccessId = Long.parseLong(xingeAccessId);
					xgAccessKey = xingeAccessKey;
				}
			}

			if (xgAccessId == 0L || Strings.isNullOrEmpty(xgAccessKey)) {
				Log.w("fastaccess", "信鸽推送参数错误！");
				return;
			}

			BuildPackageInfo bpi = AbstractChannelInterfaceImpl.buildPackageInfo;
			int productId = bpi.getProductId();
			int channelId = bpi.getChannelInfo().getId();
			String channelName = bpi.getChannelInfo().getChannel();
			// A null server id (init time) always registers without user data and never sets
			// pushRegisted.
			if (serverId == null) { // 初始化时注册
				XGPushVoidImpl.getInstance().regist(context, xgAccessId, xgAccessKey,
						productId, channelId, channelName);
				return;
			}

			// An empty server id or an earlier logged-in registration skips this step; the uid
			// comes from the current login response.
			if (!pushRegisted && !Strings.isNullOrEmpty(serverId)) { // 已登陆后注册
				pushRegisted = true;
				Long uid = actualImpl.userLoginResponse.getUid();
				XGPushVoidImpl.getInstance().regist(context, xgAccessId, xgAccessKey, productId, channelId, channelName, serverId,
						uid);
			}
		} catch (Exception e) {
			LogUtil.e("pushRegist Fail ", e);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		LogUtil.d("onNewIntent");
		try {
			actualImpl.onNewIntent(intent);
			XGPushVoidImpl.getInstance().onNewIntent(getCurrentContext(), intent);
		} catch (Exception e) {
			LogUtil.e(e.getMessage(), e);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		LogUtil.d("onSaveInstanceState");
		actualImpl.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		LogUtil.d("onBackPressed");
		actualImpl.onBackPressed();
	}

	@Override
	public ChannelInfo getChannelInfo() {
		return actualImpl.getChannelInfo();
	}

	@Override
	public Context getCurrentContext() {
		return actualImpl.getCurrentContext();
	}

	@Override
	public ServerInfos getServerList(Context context, String version) {
		LogUtil.d("getServerList");
		return actualImpl.getServerList(context, version);
	}

	@Override
	public void getServerList(Context context, String version, GetServerListCallback callback) {
		LogUtil.d("getServerList");
		actualImpl.getServerList(context, version, callback);
	}

	@Override
	public boolean selectServer(Context context, String serverId) {
		LogUtil.d("selectServer");
		return actualImpl.selectServer(context, serverId);
	}

	@Override
	public void selectServer(Context context, String serverId, SelectServerCallback callback) {
		LogUtil.d("selectServer");
		actualImpl.selectServer(context, serverId, callback);
	}

	@Override
	public int getBalance() {
		return actualImpl.getBalance();
	}

	@Override
	public String getSdkVersion() {
		return actualImpl.getSdkVersion();
	}

	/**
	 * 测试支付用：sdcard 目录下存在对应文件时，支付金额不超过该文件对应的档位，无文件则返回 null。
	 */
	@SuppressLint("SdCardPath")
	protected Integer changeTestAmount() {
		String name = "pay_flag.belrevex";
		if (new File("/sdcard/" + name + ".fen").exists()) {
			return 2;
		} else if (new File("/sdcard/" + name + ".mao").exists()) {
			return 10;
		} else if (new File("/sdcard/" + name).exists()) {
			return 100;
		} else {
			return null;

		}
	}

	@Override
	public PushInterface getPushInterface(Context context) {
		LogUtil.d("getPushInterface");

		// Created lazily once per proxy. Every method delegates to the push singleton, so the
		// context passed here is not kept.
		if (pushInterface == null) {
			pushInterface = new PushInterface() {

				@Override
				public void setPushCallback(PushCallbackInterface callback) {
					LogUtil.d("setPushCallback");
					XGPushVoidImpl.getInstance().setPushCallback(callback);
				}

				@Override
				public void clearLocalNotifications(Context context) {

					LogUtil.d("clearLocalNotifications");
					XGPushVoidImpl.getInstance().clearLocalNotifications(context);

				}

				@Override
				public long addLocalNotification(Context context, LocalMessage msg) {

					LogUtil.d("addLocalNotification");
					// -1 is returned when the push call throws, so callers can tell a failure from
					// a real notification id.
					long result = -1;
					try {
						result = XGPushVoidImpl.getInstance().addLocalNotification(context, msg);
					} catch (Exception e) {
						LogUtil.e("addLocalNotification", e);
					}
					return result;
				}
			};
		}
		return pushInterface;
	}

	@Override
	public BiInterface getBiInterface(final Context context) {
		LogUtil.d("getBiInterface");

		// The adapter captures the context of the first call, and later calls with other contexts
		// still send BI data with that first context.
		if (biInterface == null) {
			biInterface = new BiInterface() {
				@Override
				public void sendBIData(String metric, String jsondata, SendBICallback sendbicallback) {
					ChannelInterfaceProxy.this.sendBIData(context, metric, jsondata, sendbicallback);
				}
			};
		}
		return biInterface;
	}

	/**
	 * Builds form parameters and posts them to the BI endpoint; the callback always receives a
	 * string, either the response body or a network-problem message.
	 */
	public void sendBIData(final Context context, final String metric, String jsonString, final SendBICallback callback) {
		LogUtil.d("sendBIData: metric=" + metric + ",jsonString=" + jsonString);

		DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String ds = format.format(new Date());
		Map<String, String> params = new HashMap<String, String>();
		params.put("snid", "200");
		// gameid defaults to the package's product id and is replaced by the config's BI game id
		// when that is non-empty.
		params.put("gameid", AbstractChannelInterfaceImpl.buildPackageInfo.getProductId() + "");
		if (!Strings.isNullOrEmpty(getChannelInfo().getBiGameId())) { // 设置统计服务器用的gameid
			params.put("gameid", getChannelInfo().getBiGameId());
		}
		if (!"".equals(zoneId)) {
			params.put("clientid", zoneId);
		}
		params.put("ds", ds);
		params.put("metric", metric);

		// jsonString must parse to a JSON object. The current uid and role id are added to it
		// before it is URL-encoded as UTF-8 into the "jsonString" parameter.
		JSONObject jsonObject = JSON.parseObject(jsonString);
		if (AbstractChannelInterfaceImpl.userLoginResponse != null) {
			jsonObject.put("userid", AbstractChannelInterfaceImpl.userLoginResponse.getUid());
		}
		if (!"".equals(roleId)) {
			jsonObject.put("roleid", roleId);
		}
		try {
			params.put("jsonString", URLEncoder.encode(jsonObject.toJSONString(), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			LogUtil.e(e.getMessage());
		}
		LogUtil.i("sendBIData_request:" + URL_BI + "?" + toQueryString(params));
		HttpTask task = new HttpTask((Activity) context, new AsyncHttpResponse() {
			@Override
			public void getMsg(final int status, final String msg) {
				// The result is delivered on the GL runner's thread when one is set, otherwise
				// inline on the HttpTask callback thread; exceptions from the callback are logged
				// only.
				runGlThread(new Runnable() {

					@Override
					public void run() {
						LogUtil.d("sendBIData Result: status=" + status + ",msg=" + msg);
						try {
							if (status != 1) {
								callback.onResult("network probleam! status=" + status);
							} else {
								callback.onResult(msg);
							}
						} catch (Exception e) {
							LogUtil.e(e.getMessage(), e);
						}
					}
				});
			}
		});
		task.setPost(true).setShowProgressDialog(false).setParams(params).setUrl(URL_BI).executeOnHttpTaskExecutor();
	}

	/**
	 * Joins entries as key=value with '&' and drops the trailing separator, so {a=1, b=2} becomes
	 * "a=1&b=2". HashMap order is undefined, and values are appended without encoding. Used only
	 * for the log line.
	 */
	private String toQueryString(Map<String, String> data) {
		StringBuilder sb = new StringBuilder();
		Set<Entry<String, String>> entrys = data.entrySet();
		for (Entry<String, String> entry : entrys) {
			sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
		}
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	/**
	 * Crash reporting app id comes from parms, then from the package's tripartite account
	 * "androidBuglyAppid", then from a fixed default. The channel tag joins channel and product
	 * id, for example "abc_101". Any exception is logged and init continues.
	 */
	private void initBugly(Context context) {
		LogUtil.d("initBugly_start");
		String appID = null;
		try {
			if (AbstractChannelInterfaceImpl.parms != null) {
				appID = AbstractChannelInterfaceImpl.parms.get(FastSdk.CRASH_REPORT_APP_ID);
			}
			if (Strings.isNullOrEmpty(appID)) { // 未配置时从配置中心拉取该参数
				JSONObject jo = AbstractChannelInterfaceImpl.buildPackageInfo.getTripartitleAccount();
				if (jo != null) {
					appID = jo.getString("androidBuglyAppid");
				}
			}
			// 默认的 Bugly appID
			if (Strings.isNullOrEmpty(appID)) {
				appID = "YOUR_BUGLY_APP_ID";
			}
			BuildPackageInfo buildPackageInfo = AbstractChannelInterfaceImpl.buildPackageInfo;
			String channel = buildPackageInfo.getChannelInfo().getChannel() + "_" + buildPackageInfo.getProductId();
			BuglyUtil.initCrashReport(context, channel, appID);
			LogUtil.d("initBugly_end " + appID);
		} catch (Exception e) {
			LogUtil.e("initBugly ", e);
		}
	}

	/*
	 * 从配置中心拉回的信息解析出第三方帐号
	 */
	private String getTripartitleAccount(String accountName) {
		String account = null;
		try {
			String configInfo = JSON.parseObject(AbstractChannelInterfaceImpl.initConfigResponse).getString("value");
			String tripartitleAccount = JSON.parseObject(configInfo).getString("tripartitleAccount");
			if (!Strings.isNullOrEmpty(tripartitleAccount)) {
				account = JSON.parseObject(tripartitleAccount).getString(accountName);
			}
		} catch (Exception e) {
			LogUtil.e("getTripartitleAccount", e);
		}
		return account;
	}

	@Override
	public String getMetaDataConfig(Context context, String key) {
		return actualImpl.getMetaDataConfig(context, key);
	}

	@Override
	public void setBindPhoneCallback(BindPhoneCallback bindPhoneCallback) {
		LogUtil.d("setBindPhoneCallback");
		actualImpl.setBindPhoneCallback(bindPhoneCallback);
	}

	@Override
	public void setServerPayCallback(ServerPayCallback serverPayCallback) {
		actualImpl.setServerPayCallback(serverPayCallback);
	}

	@Override
	public ServerPayCallback getServerPayCallback() {
		return actualImpl.getServerPayCallback();
	}

	/**
	 * Called once the remote init config has been applied, to run the implementation's own
	 * initialisation.
	 */
	public interface ApplicationInitCallback {
		void execute();
	}

}
