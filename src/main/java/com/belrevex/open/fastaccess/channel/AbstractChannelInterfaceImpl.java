/*
 * Serves as the shared base for channel implementations of ChannelInterface. Most lifecycle,
 * login, pay and account hooks are empty defaults for subclasses, while the base keeps the login
 * result, the chosen server and the current activity. getCurrentSingleton reads
 * channel_config.json from assets (or a built-in default) into BuildPackageInfo, sets up
 * statistics and the HTTP service, then builds the configured subclass by reflection and wraps it
 * in ChannelInterfaceProxy. validateSid stores the static userLoginResponse on success, and later
 * calls such as setUserExtData, getServerList, selectServer and getCallBackInfo read it.
 * selectServer accepts only ids gathered by the last successful getServerList.
 */
package com.belrevex.open.fastaccess.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.bi.BiInterface;
import com.belrevex.open.fastaccess.channel.customerservice.CustomerServiceVoidImpl;
import com.belrevex.open.fastaccess.channel.push.PushInterface;
import com.belrevex.open.fastaccess.channel.statistics.StatisticsUtil;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.open.fastaccess.proxy.HandlerThreadRunner;
import com.belrevex.sdk.common.Constants;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * userLoginResponse, buildPackageInfo, initConfigResponse and parms are static, so every instance
 * shares them, and each constructor call overwrites buildPackageInfo.
 */
public abstract class AbstractChannelInterfaceImpl implements ChannelInterface {

  public static final String TAG = "fastaccess";

  /**
   * Created lazily in onCreate from the first activity seen; exit uses it to finish the tracked
   * activities, and it stays null until onCreate has run.
   */
  private ActivityManager manager = null;
  private String serverId;
  private boolean init = false;
  /**
   * Round-trip time in ms of the last network probe, which the next probe reports. It is -1 before
   * the first probe and -100 after a probe whose reply lacked the SUCCESS code.
   */
  private long nextRequestUseTime = -1;
  /**
   * Number of probes finished so far; getSleepTime uses it to space them out.
   */
  private int testTimes = 0;
  /**
   * Set only by doValidateResponse after a successful validation and null until then. Several
   * methods dereference it directly, so they need a completed login.
   */
  public static UserLoginResponse userLoginResponse;

  protected String channelUid;
  protected String nickName;
  protected String sessionId;
  // 作为validate接口的参数拼接在请求url后
  protected String extendInfo;

  /**
   * ZONE_ID taken from setUserExtData. getCallBackInfo rewrites an empty value to null in this
   * field.
   */
  protected String gameServerId;

  protected LoginCallback loginCallback;
  protected PayCallback payCallback;

  protected volatile boolean serverPayCallbackFlag = false;
  protected ServerPayCallback serverPayCallback;

  /**
   * Returned by getServerPayCallback only after useComplexServerPayCallback has been called. It
   * first reports success to payCallback with an empty string, then forwards the raw JSON to
   * serverPayCallback.
   */
  private ServerPayCallback complexServerPayCallback = new ServerPayCallback() {

    @Override
    public void callback(String jsonParais) {
      // 先调用payCallback.onSuccess,再转发给serverPayCallback
      if(payCallback != null) {
        // Catching here keeps a throwing payCallback from stopping the forward to
        // serverPayCallback.
        try {
          payCallback.onSuccess("");
        } catch (Exception e) {
          LogUtil.e("警告:payCallback.onSuccess调用失败", e);
        }
      }
      if(serverPayCallback != null) {
        serverPayCallback.callback(jsonParais);
      }
    }
  };
  private boolean useComplexServerPayCallback = false;

  /**
   * Set by the final login overload. doValidateResponse passes a MAINTAINING description to it, or
   * shows a default dialog when it is null.
   */
  protected OnMaintenanceCallback onMaintenanceCalback;

  protected String loginVaildateUrl;
  protected static Map<String, String> parms;
  protected Handler commonHandler;
  protected Context currentContext;
  protected static BuildPackageInfo buildPackageInfo;
  /**
   * Read by openCustomerService. Its "value" field is itself a JSON string that carries the
   * "customerService" flag.
   */
  protected static String initConfigResponse;

  /**
   * Ids from the serverList part of the last successful server-list reply; selectServer rejects
   * any id not in this set.
   */
  private Set<String> serverIds = new HashSet<String>();

  /**
   * A non-null buildPackageInfo starts a background thread that probes the access API forever.
   * Each probe sends the previous round-trip time and the uid (0 before login).
   */
  public AbstractChannelInterfaceImpl(BuildPackageInfo buildPackageInfo) {
    AbstractChannelInterfaceImpl.buildPackageInfo = buildPackageInfo;
    if (buildPackageInfo != null) {
      // The URL ends with "&", so the useTime and uid parameters can be appended directly.
      final String url = buildPackageInfo.getAccessOpenApiUrl()
          + "/test/saveClientRealRequestTime.hl?os=android&";

      Thread t = new Thread("test Network") {
        public void run() {
          // The loop has no exit. An interrupt during sleep is only printed, and the next probe
          // follows.
          while (true) {
            try {
              long curTime = System.currentTimeMillis();
              HttpService httpService = new HttpService(60000, 30000, 1);
              Long uid = Long.valueOf(0);
              if (userLoginResponse != null) {
                uid = userLoginResponse.getUid();
              }
              String result = AccessHttpService.doGet(httpService, url + "useTime=" + nextRequestUseTime + "&uid=" + uid);
              // Success is judged by a substring of the raw body, not by parsing it.
              if (result != null && result.contains("\"code\":\"SUCCESS\"")) {
                // Elapsed time is counted from before the HttpService is built, so setup time is
                // included.
                nextRequestUseTime = System.currentTimeMillis() - curTime;
              } else {
                nextRequestUseTime = -100;
              }
            } catch (Exception e) {
              Log.e(TAG, "test Network", e);
            } finally {
              try {
                // Sleeping in finally keeps the pacing and the counter going after a failed probe
                // too.
                Thread.sleep(getSleepTime());
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
              // The counter grows after the sleep, so the first wait uses testTimes 0 (2 s), the
              // second uses 1 (10 s), and every later one uses 10 minutes.
              testTimes++;
            }
          }
        }
      };
      t.start();
    }
  }

  @Override
  public String getSdkVersion() {
    return "v2.6";
  }

  @Override
  public void setGLRunner(HandlerThreadRunner handlerRunner) {
  }

  @Override
  public void applicationDestroy(Context context) {

  }

  @Override
  public void applicationInit(Context context, InitCallback initCallback, LoginCallback loginCallback,
      PayCallback payCallback) {

  }

  @Override
  public void applicationInit(Context context, InitCallback initCallback, PayCallback payCallback) {

  }

  @Override
  public void login(Context context, Object customParam) {

  }

  @Override
  public final void login(Context context, Object customParam, OnMaintenanceCallback onMaintenanceCalback) {
    this.onMaintenanceCalback = onMaintenanceCalback;
    login(context, customParam);
  }

  @Override
  public void setServerPayCallback(ServerPayCallback serverPayCallback) {
    this.serverPayCallback = serverPayCallback;
  }

  /**
   * 调用这个方法,那么在支付回调的时候,会自动调用payCallback.onSuccess,
   */
  protected void useComplexServerPayCallback() {
    useComplexServerPayCallback = true;
  }

  @Override
  public ServerPayCallback getServerPayCallback() {
    if (useComplexServerPayCallback) {
      return complexServerPayCallback;
    } else {
      return serverPayCallback;
    }

  }

  @Override
  public void exit(Context context, Object customParam, ExitCallback exitCallback) {
    // The callback is told of success before the activities are finished. With a null callback
    // nothing happens, and manager.exit is not called.
    if(exitCallback != null) {
      exitCallback.onExitSuccess("");
      if(manager != null) {
        manager.exit();
      }
    }
  }

  @Override
  public void exit() {
    if(manager != null) {
      manager.exit();
    }
  }

  @Override
  public void logout(Context context, Object customParam) {

  }

  @Override
  public void accountManage(Context context, Object customParam) {

  }

  @Override
  public void switchAccount(Context context) {

  }

  @Override
  public boolean hasAccountManage() {
    return false;
  }

  @Override
  public boolean hasCommunity() {
    return false;
  }

  @Override
  public void community(Context context, Object customParam) {

  }

  @Override
  public boolean hasCustomerService() {
    return false;
  }

  @Override
  public void customerService(Context context) {
    // Opens customer service only when the server config enables it; otherwise it only logs.
    if(openCustomerService()) {
      CustomerServiceVoidImpl.getInterface().open(context);
    } else {
      LogUtil.d("customerService：产品上的客服功能关闭");
    }
  }

  /**
   * Returns true only when the nested flag equals "true" ignoring case. Any parse failure,
   * including a null initConfigResponse, yields false. For example
   * {"value":"{\"customerService\":\"TRUE\"}"} gives true.
   */
  protected boolean openCustomerService() {
    boolean openCustomerService = false;
    try {
      String configInfo = JSON.parseObject(initConfigResponse).getString("value");
      String customerService = JSON.parseObject(configInfo).getString("customerService");
      openCustomerService = "true".equalsIgnoreCase(customerService);
    } catch (Exception e) {}
    return openCustomerService;
  }

  @Override
  public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {

  }

  @Override
  public void onCreate(Context context) {
    // Also tracked by onResume, so getCurrentContext gives the most recent activity. The cast
    // below means context must be an Activity.
    currentContext = context;
    if (manager == null) {
      manager = ActivityManager.getActivityManager(context);
    }
    manager.putActivity((Activity) context);
  }

  @Override
  public void onDestroy(Context context) {
    if(manager != null) {
      manager.removeActivity((Activity) context);
    }
  }

  @Override
  public void onPause(Context context) {

  }

  @Override
  public void onRestart(Context context) {

  }

  @Override
  public void onStart(Context context) {

  }

  @Override
  public void onResume(Context context) {
    // Keeps currentContext on the foreground activity for later calls that are passed a null
    // context.
    currentContext = context;
  }

  @Override
  public void onStop(Context context) {

  }

  @Override
  public void onConfigurationChanged(Context context, Configuration config) {

  }

  @Override
  public void pay(Context context, String itemName, Integer amount, String callBackInfo) {

  }

  @Override
  public void pay(Context context, String userId, String itemName, Integer amount, String callBackInfo) {

  }

  @Override
  public void pay(Context context, String userId, String itemName, Integer amount, String payId, String callBackInfo) {

  }

  @Override
  public void setUserExtData(final Context context, final Map<String, String> userExtData) {
    // check and checkIsNumber write defaults into the caller's map, so that map is changed. A
    // background thread then sends the game info, and after that the setUserExtData0 hook runs on
    // the UI thread. The hook is skipped if anything before it throws.
    buildPackageInfo.setUserExtData(userExtData);
    LogUtil.d(TAG, "userExtData:" + JSON.toJSONString(userExtData));
    check(context, "ACTION", userExtData);
    check(context, "ROLE_ID", userExtData);
    check(context, "ROLE_NAME", userExtData);
    // A missing ROLE_LEVEL becomes "1" quietly; a supplied non-digit value only shows a toast and
    // is still sent.
    checkIsNumber(context, "ROLE_LEVEL", "1", userExtData);
    // A null default means a missing ZONE_ID shows a toast and is stored as "1".
    check(context, "ZONE_ID", null, userExtData);
    check(context, "ZONE_NAME", "1区", userExtData);
    checkIsNumber(context, "BALANCE", "0", userExtData);
    checkIsNumber(context, "VIP", "1", userExtData);
    check(context, "PARTY_NAME", "无帮派", userExtData);
    check(context, "APP_VERSION", "unknow", userExtData);
    check(context, "APP_RES_VERSION", "unknow", userExtData);

    // Saved so that getCallBackInfo can append the game server id to pay callback info.
    gameServerId = userExtData.get("ZONE_ID");

    // The URL ends with "?" so getComplateUrl can append the query directly.
    String url = buildPackageInfo.getAccessOpenApiUrl() + "/login/saveGameInfo.hl?";

    Thread t = new Thread("saveGameInfo") {
      public void run() {
        try {
          Map<String, String> params = new HashMap<String, String>();
          // Values are URL-encoded here because getComplateUrl joins them as they are.
          putAndUrlEncode(params, "uid", "" + userLoginResponse.getUid());
          putAndUrlEncode(params, "productId", "" + buildPackageInfo.getProductId());
          putAndUrlEncode(params, "channelId", "" + buildPackageInfo.getChannelInfo().getId());
          putAndUrlEncode(params, "channel", buildPackageInfo.getChannelInfo().getChannel());
          putAndUrlEncode(params, "channelUid", userLoginResponse.getChannelUid());
          putAndUrlEncode(params, "accessToken", userLoginResponse.getAccessToken());
          putAndUrlEncode(params, "action", userExtData.get("ACTION"));
          putAndUrlEncode(params, "balance", userExtData.get("BALANCE"));
          putAndUrlEncode(params, "roleId", userExtData.get("ROLE_ID"));
          putAndUrlEncode(params, "roleName", userExtData.get("ROLE_NAME"));
          putAndUrlEncode(params, "roleLv", userExtData.get("ROLE_LEVEL"));
          putAndUrlEncode(params, "partyName", userExtData.get("PARTY_NAME"));
          putAndUrlEncode(params, "vip", userExtData.get("VIP"));
          putAndUrlEncode(params, "zoneId", userExtData.get("ZONE_ID"));
          putAndUrlEncode(params, "zoneName", userExtData.get("ZONE_NAME"));
          putAndUrlEncode(params, "appVersion", userExtData.get("APP_VERSION"));
          putAndUrlEncode(params, "appResVersion", userExtData.get("APP_RES_VERSION"));

          String saveGameInfoUrl = getComplateUrl(url, params);
          String result = AccessHttpService.doGet(saveGameInfoUrl);
          LogUtil.d("saveGameInfo result=" + result);

          ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
              setUserExtData0(context, userExtData);
            }
          });
        } catch (Exception e) {
          Log.e(TAG, "saveGameInfo", e);
        }
      }
    };
    t.start();
  }

  /**
   * If UTF-8 encoding throws, the key is left out and only a log line records it.
   */
  private void putAndUrlEncode(Map<String, String> params, String key, String value) {
    try {
      params.put(key, URLEncoder.encode(value, "utf-8"));
    } catch (UnsupportedEncodingException e) {
      Log.e(TAG, e.getMessage());
    }
  }

  /**
   * Joins the pairs with "&" and no encoding. Order follows HashMap iteration, so it is
   * unspecified. For example, "a?" with {x=1, y=2} gives "a?x=1&y=2" or "a?y=2&x=1", and an empty
   * map returns the URL unchanged.
   */
  public String getComplateUrl(String url, Map<String, String> params) {
    StringBuilder postData = new StringBuilder();
    for (Map.Entry<String, String> param : params.entrySet()) {
      if (postData.length() != 0) {
        postData.append("&");
      }
      postData.append(param.getKey()).append("=").append(param.getValue());
    }
    return url + postData.toString();
  }

  /**
   * Subclass hook that runs on the UI thread after the saveGameInfo request has been attempted.
   */
  protected void setUserExtData0(final Context context, final Map<String, String> userExtData) {
  }

  /**
   * The default is filled first, so only a supplied value can fail the digit test. "12" passes,
   * while "-3" and "1.5" raise the toast.
   */
  private void checkIsNumber(Context context, String key, String defaultValu, Map<String, String> userExtData) {
    check(context, key, defaultValu, userExtData);
    String str = userExtData.get(key);
    if (!isNumeric(str)) {
      Toast.makeText(context, "setUserExtData[" + key + "]必须为数字,当前值为:" + str, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Scans from the last character down. Null or empty gives false, and Character.isDigit also
   * accepts non-ASCII Unicode digits.
   */
  public boolean isNumeric(String str) {
    if (Strings.isNullOrEmpty(str)) {
      return false;
    }
    for (int i = str.length(); --i >= 0; ) {
      if (!Character.isDigit(str.charAt(i))) {
        return false;
      }
    }
    return true;
  }

  private void check(Context context, String key, Map<String, String> userExtData) {
    check(context, key, null, userExtData);
  }

  // defaultValue == null 时弹出提示, 否则只记录警告并使用默认值
  private void check(Context context, String key, String defaultValu, Map<String, String> userExtData) {
    // Only a missing or null value counts; an empty string passes.
    if (userExtData.get(key) == null) {
      String msg = "setUserExtData[" + key + "]不能为空";
      if (defaultValu == null) {
        // Without a default the key still gets "1", so later steps never read null.
        userExtData.put(key, "1");
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
      } else {
        Log.w(TAG, msg);

        userExtData.put(key, defaultValu);
      }
    }
  }

  @Deprecated
  protected ReturnValue<UserLoginResponse> validateSid(Context context) {
    ReturnValue<UserLoginResponse> returnValue = null;
    try {
      if (context == null) {
        context = getCurrentContext();
      }
      // The parameters start with "&", so the configured validate URL must already hold a query
      // string. Only nickName is URL-encoded; channelUid, sessionId and extendInfo are appended
      // raw.
      String requestUrl = buildPackageInfo.getLoginValidateUrl() + String.format("&channelUid=%s&sessionId=%s&nickName=%s", getChannelUid(), getSessionId(), getNickName()) + getExtendInfo();

      LogUtil.d(TAG, "validateSid请求url:" + requestUrl);
      String doGet = AccessHttpService.doGet(requestUrl);
      returnValue = doValidateResponse(context, doGet, null);
    } catch (Exception e) {
      LogUtil.e(TAG, "validateSid失败", e);
      returnValue = new ReturnValue<UserLoginResponse>();
      returnValue.setCode("SYSTEM_ERROR");
      returnValue.setGroup("SYSTEM_ERROR");
      returnValue.setDesc(e.getMessage());
    }
    return returnValue;
  }

  /**
   * Async variant: HttpTask retries the request up to 3 times and hands the body to
   * doValidateResponse with iResponse. The context, or the current one when null, must be an
   * Activity.
   */
  protected void validateSid(Context context, final IResponse iResponse) {
    if (context == null) {
      context = getCurrentContext();
    }
    String requestUrl = buildPackageInfo.getLoginValidateUrl() + String.format("&channelUid=%s&sessionId=%s&nickName=%s", getChannelUid(), getSessionId(), getNickName()) + getExtendInfo();

    LogUtil.d(TAG, "validateSid请求url:" + requestUrl);

    final Context finalContext = context;
    final AsyncHttpResponse asy = new AsyncHttpResponse() {
      @Override
      public void getMsg(int status, String doGet) {
        Log.d(TAG, "validateSid响应status=" + status);
        doValidateResponse(finalContext, doGet, iResponse);
      }
    };
    new HttpTask((Activity) context, asy).setUrl(requestUrl).setRetiesTimes(3).executeOnHttpTaskExecutor();
  }

  /**
   * On success it stores the static login result and sets the user id for the helper, then handles
   * the failure codes, notifies iResponse, and only after a successful callback starts customer
   * service if it is enabled. Any exception, such as a null body, becomes SYSTEM_ERROR and is
   * reported through iResponse.failed.
   */
  private ReturnValue<UserLoginResponse> doValidateResponse(Context context, String doGet, final IResponse iResponse) {
    ReturnValue<UserLoginResponse> returnValue;
    try {
      LogUtil.d(TAG, "validateSid响应:" + doGet);
      // Parsed twice: once to read the code, then again to pull "value" as a typed
      // UserLoginResponse, which the raw ReturnValue.class parse cannot give.
      returnValue = JSON.parseObject(doGet, ReturnValue.class);
      if (returnValue.isSuccess()) {
        UserLoginResponse userLoginResponse = JSON.parseObject(doGet).getObject("value", UserLoginResponse.class);
        AbstractChannelInterfaceImpl.userLoginResponse = userLoginResponse;
        returnValue.setValue(userLoginResponse);
        process3thPart(context);
      }
      String channel = buildPackageInfo.getChannelInfo().getChannel();
      // Codes are compared ignoring case. These checks run whether or not iResponse is null.
      if ("USER_VALIDATE_FAILED".equalsIgnoreCase(returnValue.getCode())) {
        Toast.makeText(context, channel + "渠道验失败，请稍候再试!", Toast.LENGTH_SHORT).show();
      }
      if ("MAINTAINING".equalsIgnoreCase(returnValue.getCode())) {
        String msg = returnValue.getDesc();
        if (onMaintenanceCalback != null) {
          onMaintenanceCalback.onMaintenance(msg);
        } else {
          defaultMaintenance(context, msg);
        }
      }
      if (iResponse != null) {
        if (returnValue.isSuccess()) {
          iResponse.callback(returnValue);
          if (openCustomerService()) {
            CustomerServiceVoidImpl.getInterface().init(context, this, buildPackageInfo, null);
          } else {
            LogUtil.d("customerService：产品上的客服功能关闭");
          }
        } else {
          iResponse.failed(returnValue);
        }
      }
    } catch (Exception e) {
      LogUtil.e(TAG, "validateSid失败", e);
      returnValue = new ReturnValue<UserLoginResponse>();
      returnValue.setCode("SYSTEM_ERROR");
      returnValue.setGroup("SYSTEM_ERROR");
      returnValue.setDesc(e.getMessage());
      if (iResponse != null) {
        iResponse.failed(returnValue);
      }
    }
    return returnValue;
  }

  private void defaultMaintenance(Context context, String msg) {
    // The single button only dismisses the dialog.
    new AlertDialog.Builder(context).setTitle("公告").setMessage(msg).setPositiveButton("确定", null).show();
  }

  // 设置第三方SDK的用户ID
  private void process3thPart(Context context) {
    try {
      BuglyUtil.setUserId("" + userLoginResponse.getUid());
    } catch (Exception e) {
      Log.w(TAG, "BuglyUtil.setUserId failed," + e.getMessage());
    }

  }

  /**
   * These getters turn null into "" so the validate URL never contains the text "null".
   */
  private String getChannelUid() {
    return channelUid == null ? "" : channelUid;
  }

  private String getExtendInfo() {
    return extendInfo == null ? "" : extendInfo;
  }

  /**
   * Encodes as UTF-8. The fallback uses the deprecated one-argument encoder, which uses the
   * platform default encoding.
   */
  private String getNickName() {
    if (nickName == null) {
      return "";
    }
    try {
      return URLEncoder.encode(nickName, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      return URLEncoder.encode(nickName);
    }
  }

  private String getSessionId() {
    return sessionId == null ? "" : sessionId;
  }

  /**
   * Synchronized and cached. If config reading or setup throws, singleton stays null, a
   * RuntimeException is raised, and the next call tries again. Any failure to read the asset
   * silently falls back to Constants.defaultJsonConfig.
   */
  public static synchronized ChannelInterface getCurrentSingleton(Context context) {

    if(singleton != null) {
      return singleton;
    }

    String jsonStr;
    try {
      InputStream is = context.getAssets().open("channel_config.json");
      BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is, "utf-8"));
      StringBuilder sb = new StringBuilder();
      String temp;
      // readLine drops the line breaks, which does not change the meaning of JSON.
      while ((temp = bufferedReader.readLine()) != null) {
        sb.append(temp);
      }
      jsonStr = sb.toString();
      is.close();
      bufferedReader.close();
    } catch (Exception e) {
      jsonStr = Constants.defaultJsonConfig;
    }

    BuildPackageInfo buildPackageInfo;
    try {
      buildPackageInfo = JSON.parseObject(jsonStr, BuildPackageInfo.class);
      StatisticsUtil.setAppKey(buildPackageInfo.getStatisticParas());
      StatisticsUtil.setChannel(buildPackageInfo.getChannelInfo().getChannel());
      StatisticsUtil.onCreate(context);
      AccessHttpService.init(context, buildPackageInfo, 20000, 12000, 3);
      return getCurrentSingleton(buildPackageInfo, context);
    } catch (Exception e) {
      Log.e(TAG, "初始化hoolai sdk失败,读取或者解析channel_config.json出错", e);
      throw new RuntimeException("getCurrentSingleton failed", e);
    }
  }

  private static ChannelInterface singleton;

  /**
   * The configured class must have a public constructor taking BuildPackageInfo and must extend
   * AbstractChannelInterfaceImpl, or the cast fails. Building it also starts its probe thread.
   * Callers get the proxy wrapper, not the raw instance.
   */
  private static ChannelInterface getCurrentSingleton(BuildPackageInfo buildPackageInfo, Context context) throws Exception {
    Class<?> channelInterfaceImplClass = Class.forName(buildPackageInfo.getChannelInterfaceImplClassName());
    Constructor<?> constructor = channelInterfaceImplClass.getConstructor(BuildPackageInfo.class);
    ChannelInterface channelInterface = (ChannelInterface) constructor.newInstance(buildPackageInfo);
    logChanelInfo(buildPackageInfo);
    singleton = new ChannelInterfaceProxy((AbstractChannelInterfaceImpl) channelInterface);
    return singleton;
  }

  /**
   * Logs the package fields, then each key of the channel extendInfo JSON. Those extra lines are
   * skipped when parsing returns null.
   */
  private static void logChanelInfo(BuildPackageInfo buildPackageInfo) {
    ChannelInfo channelInfo = buildPackageInfo.getChannelInfo();

    LogUtil.d(TAG, "BuildPackageInfo buildPakcgeId:" + buildPackageInfo.getBuildPackageId());
    LogUtil.d(TAG, "BuildPackageInfo channelId:" + channelInfo.getId());
    LogUtil.d(TAG, "BuildPackageInfo channel:" + channelInfo.getChannel());
    LogUtil.d(TAG, "BuildPackageInfo productId:" + channelInfo.getProductId());
    LogUtil.d(TAG, "BuildPackageInfo package:" + channelInfo.getPackageName());
    LogUtil.d(TAG, "BuildPackageInfo name:" + channelInfo.getChannelName());
    LogUtil.d(TAG, "BuildPackageInfo developerUid:" + buildPackageInfo.getDeveloperUid());
    LogUtil.d(TAG, "BuildPackageInfo version:" + buildPackageInfo.getVersion());
    JSONObject jsonObject = JSON.parseObject(channelInfo.getExtendInfo());
    if(jsonObject != null) {
      Set<String> keySet = jsonObject.keySet();
      for(String key: keySet) {
        String value = jsonObject.getString(key);
        LogUtil.d(TAG, "BuildPackageInfo " + key + ":" + value);
      }
    }
  }

  private int getSleepTime() {
    // Example: testTimes 0 gives 2000 ms, 1 gives 10000 ms, and 2 or more gives 600000 ms.
    return testTimes <= 0 ? 1000 * 2 : (testTimes <= 1 ? 1000 * 10 : 1000 * 60 * 10);
  }

  @Override
  public ChannelInfo getChannelInfo() {
    return buildPackageInfo.getChannelInfo();
  }

  /**
   * Set only by initSuccess; nothing in this class clears it.
   */
  public boolean isInit() {
    return init;
  }

  public void initSuccess() {
    this.init = true;
  }

  @Override
  public final Context getCurrentContext() {
    return currentContext;
  }

  @Override
  public void onNewIntent(Intent intent) {

  }

  @Override
  public void onSaveInstanceState(Bundle outState) {

  }

  @Override
  public void onBackPressed() {

  }

  /**
   * Null until selectServer accepts an id; getCallBackInfo embeds it.
   */
  protected String getServerId() {
    return serverId;
  }

  @Override
  public ServerInfos getServerList(Context context, String protocol) {
    ServerInfos serverInfos = null;
    Map<String, String> params = new HashMap<String, String>();
    params.put("accessToken", userLoginResponse.getAccessToken());
    params.put("uid", "" + userLoginResponse.getUid());
    params.put("channelUid", userLoginResponse.getChannelUid());
    params.put("channel", userLoginResponse.getChannel());
    params.put("productId", "" + buildPackageInfo.getProductId());
    params.put("version", protocol);
    String doGet = AccessHttpService.doGet(buildPackageInfo.getAccessOpenApiUrl() + "/server/getServerList.hl", params, null);
    Log.d(TAG, "ServerList: " + doGet);
    ReturnValue<Map<String, List<JSONObject>>> returnValue = JSON.parseObject(doGet, ReturnValue.class);
    if(returnValue.isSuccess()) {
      // "value" is parsed as a plain map whose "userServerList" and "serverList" lists feed
      // ServerInfos.
      Map<String, List<JSONObject>> serversListMap = JSON.parseObject(doGet).getObject("value", Map.class);
      serverInfos = new ServerInfos(serversListMap.get("userServerList"), serversListMap.get("serverList"));
      serverIds.clear();
      for(ServerInfo ss : serverInfos.getServerList()){
        serverIds.add(ss.getServerId());
      }
    } else {
      Toast.makeText(context, returnValue.getDesc(), Toast.LENGTH_LONG).show();
    }
    return serverInfos;
  }

  @Override
  public void getServerList(final Context context, String protocol, final GetServerListCallback callback) {
    if(userLoginResponse == null){
      callback.onFail("Fail", "Please Login First!");
    } else {
      Map<String, String> params = new HashMap<String, String>();
      params.put("accessToken", userLoginResponse.getAccessToken());
      params.put("uid", "" + userLoginResponse.getUid());
      params.put("channelUid", userLoginResponse.getChannelUid());
      params.put("channel", userLoginResponse.getChannel());
      params.put("productId", "" + buildPackageInfo.getProductId());
      params.put("version", protocol);
      final AsyncHttpResponse asy = new AsyncHttpResponse() {
        @Override
        public void getMsg(int status, String doGet) {
          if (status == 1) {
            Log.d(TAG, "ServerList: " + doGet);
            ReturnValue<Map<String, List<JSONObject>>> returnValue = JSON.parseObject(doGet, ReturnValue.class);
            if(returnValue.isSuccess()) {
              Map<String, List<JSONObject>> serversListMap = JSON.parseObject(doGet).getObject("value", Map.class);
              ServerInfos serverInfos = new ServerInfos(serversListMap.get("userServerList"), serversListMap.get("serverList"));
              serverIds.clear();
              for (ServerInfo ss : serverInfos.getServerList()) {
                serverIds.add(ss.getServerId());
              }
              callback.onSuccess(serverInfos);
            } else {
              callback.onFail(returnValue.getCode(), returnValue.getDesc());
            }
          } else {
            callback.onFail("Network Problem", "网络异常！");
          }
        }
      };
      new HttpTask((Activity) context, asy).setUrl(buildPackageInfo.getAccessOpenApiUrl() + "/server/getServerList.hl").
          setParams(params).executeOnHttpTaskExecutor();
    }
  }

  @Override
  public boolean selectServer(Context context, final String serverId) {
    boolean success = true;
    if(!serverIds.contains(serverId)){
      Toast.makeText(context, "服务器ID不对，请先获取服务器列表！", Toast.LENGTH_LONG).show();
      success = false;
    } else {
      this.serverId = serverId;
      new Thread(){
        public void run() {
          Map<String, String> params = new HashMap<String, String>();
          params.put("accessToken", userLoginResponse.getAccessToken());
          params.put("uid", "" + userLoginResponse.getUid());
          params.put("channelUid", userLoginResponse.getChannelUid());
          params.put("channel", userLoginResponse.getChannel());
          params.put("productId", "" + buildPackageInfo.getProductId());
          params.put("serverId", serverId);
          AccessHttpService.doGet(buildPackageInfo.getAccessOpenApiUrl() + "/server/selectServer.hl", params, null);
        }
      }.start();
    }
    return success;
  }

  @Override
  public void selectServer(Context context, String serverId, final SelectServerCallback callback) {
    if(!serverIds.contains(serverId)){
      callback.onFail("serverId not exist", "服务器ID不对，请先获取服务器列表！");
    } else {
      this.serverId = serverId;
      Map<String, String> params = new HashMap<String, String>();
      params.put("accessToken", userLoginResponse.getAccessToken());
      params.put("uid", "" + userLoginResponse.getUid());
      params.put("channelUid", userLoginResponse.getChannelUid());
      params.put("channel", userLoginResponse.getChannel());
      params.put("productId", "" + buildPackageInfo.getProductId());
      params.put("serverId", serverId);
      final AsyncHttpResponse asy = new AsyncHttpResponse() {
        @Override
        public void getMsg(int status, String doGet) {
          if (status == 1) {
            Log.d(TAG, "selectServer: " + doGet);
            ReturnValue<?> returnValue = JSON.parseObject(doGet, ReturnValue.class);
            if(returnValue.isSuccess()) {
              callback.onSuccess();
            } else {
              callback.onFail(returnValue.getCode(), returnValue.getDesc());
            }
          } else {
            callback.onFail("Network Problem", "网络异常！");
          }
        }
      };
      new HttpTask((Activity) context, asy).setUrl(buildPackageInfo.getAccessOpenApiUrl() + "/server/selectServer.hl").
          setParams(params).executeOnHttpTaskExecutor();
    }
  }

  @Override
  public Object executeMethod(String methodName, Object param1, Object param2, Object param3, Object param4) {
    return null;
  }

  @Override
  public PushInterface getPushInterface(Context context) {
    return null;
  }

  @Override
  public BiInterface getBiInterface(Context context) {
    return null;
  }

  /**
   * Parts that are not given are passed as null and appear as the text "null" in the result.
   */
  protected String getCallBackInfo(String callBackInfo) {
    return getCallBackInfo(null, null, callBackInfo);
  }

  protected String getCallBackInfo(String notLoginUid, String callBackInfo) {
    return getCallBackInfo(notLoginUid, null, callBackInfo);
  }

  protected String getCallBackInfo(Boolean test, String callBackInfo) {
    return getCallBackInfo(null, test, callBackInfo);
  }

  /**
   * 拼接回调信息: uid|channelId|notLoginUid|serverId|test|gameServerId|||callBackInfo
   */
  public String getCallBackInfo(String notLoginUid, Boolean test, String callBackInfo) {
    Long uid = Long.valueOf(0);
    if (userLoginResponse != null) {
      uid = userLoginResponse.getUid();
    }
    if(gameServerId != null && gameServerId.length() == 0) {
      gameServerId = null;
    }
    return uid + "|" + buildPackageInfo.getChannelInfo().getId() + "|" + notLoginUid + "|" + getServerId() + "|" + test + "|" + gameServerId + "|||" + callBackInfo;
  }

  @Override
  public int getBalance() {
    return 0;
  }

  @Override
  public String getMetaDataConfig(Context context, String key) {
    String value = "";
    ApplicationInfo info = null;
    try {
      info = context.getPackageManager().getApplicationInfo(
          context.getPackageName(), PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException e) {
      return value;
    }
    if (info != null && info.metaData != null) {
      Object result = info.metaData.get(key);
      value = result == null ? "" : result.toString();
    } else {
      value = "";
    }
    return value;
  }

  @Override
  public void setBindPhoneCallback(BindPhoneCallback bindPhoneCallback) {

  }

  /**
   * A "|||" in callBackInfo marks it as already built, so only raw info is wrapped by
   * getCallBackInfo. callBackInfo must be non-null, and it is put in the URL without encoding.
   * Only status 1 with the exact body "ok" counts as success; anything else shows a toast and
   * calls payCallback.onFail, so payCallback must be set.
   */
  public void saveCallbackInfo(final Context context, final String orderId, final String itemName,
      final Integer amount, String callBackInfo) {

    if (!callBackInfo.contains("|||")) {
      callBackInfo = getCallBackInfo(callBackInfo);
    }
    String url =
        buildPackageInfo.getChargeOpenApiUrl() + "/saveCallbackInfo.hl?id=" + orderId + "&callbackInfo=" +
            callBackInfo;


    HttpTask httpTask = new HttpTask((Activity) context, new AsyncHttpResponse() {

      @Override
      public void getMsg(int status, String msg) {
        if (1 == status && "ok".equals(msg)) {
          onSaveCallbackInfoSuccess(context, orderId, itemName, amount);
          return;
        }
        Toast.makeText(context, "请求超时，请稍后再试！", Toast.LENGTH_LONG).show();
        payCallback.onFail("请求超时，请稍后再试！");
      }
    });
    httpTask.setUrl(url).executeOnHttpTaskExecutor();

  }


  /**
   * Subclass hook, called with the original order arguments once the server has saved the callback
   * info.
   */
  protected void onSaveCallbackInfoSuccess(Context context, String orderId,
      String itemName, Integer amount) {

  }
}
