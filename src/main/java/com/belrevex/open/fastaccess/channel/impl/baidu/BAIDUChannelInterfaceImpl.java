/*
 * Adapts the Baidu game SDK to the ChannelInterface used by the rest of the program. An activity's
 * onCreate reads the extend-info JSON, then configures and starts the Baidu SDK. applicationInit
 * separately registers the caller's InitCallback, and because either may come first, both hold the
 * object's lock and whichever runs second reports the outcome. Login takes the SDK's token and
 * uid, stores them and calls the inherited validateSid, whose result decides what loginCallback
 * hears. Per-activity analytics and ad-page helpers live in a map keyed by the activity's toString
 * text and are driven from the lifecycle hooks.
 */
package com.belrevex.open.fastaccess.channel.impl.baidu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.gamesdk.ActivityAdPage;
import com.baidu.gamesdk.ActivityAnalytics;
import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.gamesdk.OnGameExitListener;
import com.baidu.platformsdk.PayOrderInfo;
import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.ChannelInterface;
import com.belrevex.open.fastaccess.channel.ExitCallback;
import com.belrevex.open.fastaccess.channel.InitCallback;
import com.belrevex.open.fastaccess.channel.LoginCallback;
import com.belrevex.open.fastaccess.channel.PayCallback;
import com.belrevex.open.fastaccess.channel.ReturnValue;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BAIDUChannelInterfaceImpl extends AbstractChannelInterfaceImpl implements ChannelInterface {
	
	/**
	 * Null until applicationInit runs; while null, the Baidu init callback records its result
	 * without reporting it.
	 */
	private InitCallback initCallback;
	/**
	 * This flag and the next keep the Baidu init result for an applicationInit that arrives later;
	 * both are read and written only under this object's monitor.
	 */
	private boolean isInitSuccess = false;
	private boolean isReceivedBaiduInitCallback = false;
	private BAIDUAppChannelInfo bdChannelInfo;
	/**
	 * Each value holds the ActivityAnalytics at index 0 and the ActivityAdPage at index 1; the
	 * lifecycle hooks cast by those positions.
	 */
	private Map<String, Object[]> container = new HashMap<String, Object[]>();
	/**
	 * Login throttle state: isLogging marks a pending SDK login, and lastTime is when the last one
	 * started, in milliseconds.
	 */
	private volatile boolean isLogging = false;
	private volatile boolean isSetSessionInvalidListener = false;
	private long lastTime = 0;

	public BAIDUChannelInterfaceImpl(BuildPackageInfo buildPackageInfo) {
		super(buildPackageInfo);
        String extend = buildPackageInfo.getChannelInfo().getExtendInfo();
        // If this yields null, dkInit shows a toast and skips SDK setup.
        bdChannelInfo = JSON.parseObject(extend, BAIDUAppChannelInfo.class);
	}

	@Override
	public void applicationInit(Context appContext, InitCallback initCallback, LoginCallback loginCallback, PayCallback payCallback) {
		// Shares the lock with the Baidu init callback. If that callback already ran, the stored
		// outcome is reported here; otherwise only the callback is stored and the Baidu callback
		// reports later.
		synchronized (this){
			Log.i("fastaccess","baidu applicationInit start!");
            super.initSuccess();
			this.initCallback = initCallback;
			if(isReceivedBaiduInitCallback){
				if(isInitSuccess){
					initCallback.onInitSuccess("");
				}else{
					initCallback.onInitFail("duoku sdk初始化失败");
				}
			}
		}
	}

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);

        // The context is cast to Activity here and in dkInit, so a non-Activity context throws
        // ClassCastException.
        ActivityAnalytics mActivityAnalytics = new ActivityAnalytics((Activity)context);

        ActivityAdPage mActivityAdPage = new ActivityAdPage((Activity)context, new ActivityAdPage.Listener() {
            @Override
            public void onClose() {
            }

        }
        );

        Log.i("fastaccess", "onCreate context_string:" + context.toString());

        // Only the first pair stored under a key is kept; a repeat onCreate for the same key drops
        // the helpers it just built.
        if(container.get(context.toString()) == null){
            container.put(context.toString(), new Object[]{mActivityAnalytics, mActivityAdPage});
        }

        dkInit(context);
    }

    /**
     * On result code 0 it shows a session-expired toast and calls switchAccount, which logs out
     * and reports onLogout.
     */
    private void setSessionInvalidListener(final Context context) {
            BDGameSDK.setSessionInvalidListener(new IResponse<Void>(){

                @Override
                public void onResponse(int resultCode, String resultDesc,
                                       Void extraData) {
                    if(resultCode == 0){
                        Toast.makeText(getCurrentContext(), "会话失效，请重新登录", Toast.LENGTH_LONG).show();
                        switchAccount(getCurrentContext());
                    }
                }

            });

    }

	/**
	 * Needs the parsed config plus a non-empty appId and productKey. If any is missing it returns
	 * after a toast without calling BDGameSDK.init, so no init result is ever recorded or
	 * reported.
	 */
	private void dkInit(final Context context) {
        if(bdChannelInfo == null){
            Toast.makeText(context, "百度配置文件加载失败...", Toast.LENGTH_SHORT).show();
            return;
        }

        if(bdChannelInfo.getAppId() == null || "".equals(bdChannelInfo.getAppId())){
            Toast.makeText(context, "百度init appId为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if(bdChannelInfo.getProductKey() == null || "".equals(bdChannelInfo.getProductKey())){
            Toast.makeText(context, "百度init productKey为空", Toast.LENGTH_SHORT).show();
            return;
        }

        BDGameSDKSetting mBDGameSDKSetting = new BDGameSDKSetting();

        // appId must be decimal text; a value such as "12a" makes Integer.parseInt throw
        // NumberFormatException.
        mBDGameSDKSetting.setAppID(Integer.parseInt(bdChannelInfo.getAppId()));	//duoku:设置appid
        mBDGameSDKSetting.setAppKey(bdChannelInfo.getProductKey());	//duoku:设置appkey
        mBDGameSDKSetting.setDomain(BDGameSDKSetting.Domain.RELEASE); //duoku:设置SDK连接的服务器环境

        if(bdChannelInfo.isLandscape()) {
            mBDGameSDKSetting.setOrientation(BDGameSDKSetting.Orientation.LANDSCAPE); //游戏横竖屏幕设置
        }else{
            mBDGameSDKSetting.setOrientation(BDGameSDKSetting.Orientation.PORTRAIT); //游戏横竖屏幕设置
        }

        /******   账号切换回调 注册监听******/
        BDGameSDK.setSuspendWindowChangeAccountListener(new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                // Only code 0, a logout done from the floating window, is acted on; other codes
                // are ignored.
                switch (resultCode) {
                    case 0:			//协助注销账号成功
                        if(loginCallback != null){
                            loginCallback.onLogout(null);
                        }
                        break;
                }
            }
        });

      setSessionInvalidListener(context);

        BDGameSDK.init((Activity)context, mBDGameSDKSetting, new IResponse<Void>(){
            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                // Same monitor as applicationInit, so the stored flags and the initCallback check
                // cannot interleave with it.
                synchronized (BAIDUChannelInterfaceImpl.this){
                    Log.i("fastaccess","baidu applicationInit resultCode=" + resultCode + ",resultDesc=" + resultDesc);
                    switch(resultCode){
                        case 0:
                            BDGameSDK.getAnnouncementInfo((Activity)context);
                            if(initCallback != null){
                                initCallback.onInitSuccess("成功");
                            }
                            isInitSuccess = true;
                            break;
                        default:
                            if(initCallback != null){
                                initCallback.onInitFail("duoku sdk初始化失败");
                            }
                            isInitSuccess = false;
                            break;
                    }
                    // Set last, inside the lock, so a later applicationInit always sees a result
                    // that matches isInitSuccess.
                    isReceivedBaiduInitCallback = true;
                }
            }
        });
    }

	private void onLoginSuccess(final Context context) {
		// These inherited fields are filled before validateSid is called.
		sessionId = BDGameSDK.getLoginAccessToken();
		channelUid = BDGameSDK.getLoginUid();
		extendInfo = "&sdkVersion=3.7.2";
		this.validateSid(context, new com.belrevex.open.fastaccess.channel.IResponse(){

			@Override
			public void failed(final ReturnValue<UserLoginResponse> returnValue) {
				loginCallback.onLoginFailed(returnValue, null);
			}

			@Override
			public void callback(ReturnValue<UserLoginResponse> returnValue) {
				// On success the floating view is shown before the game is told. Otherwise the
				// app's launch activity is restarted with FLAG_ACTIVITY_CLEAR_TOP, and then the
				// failure is reported.
				if(returnValue.isSuccess()){
					BDGameSDK.showFloatView((Activity)context);
					loginCallback.onLoginSuccess(returnValue.getValue(), null);
				}else{
                    Intent i = context.getPackageManager()
                            .getLaunchIntentForPackage(context.getPackageName());
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(i);
					loginCallback.onLoginFailed(returnValue, null);
				}
			}

		});
	}

	@Override
	public void switchAccount(Context context) {
		// Account switching is just a logout, so the game's LoginCallback sees onLogout.
		this.logout(context, null);
	}

	@Override
	public void login(final Context context, Object customParams) {
		long currentTime = System.currentTimeMillis();
		// Starts a login when none is pending, or when more than 2000 ms have passed even if one
		// is pending. Example: a start at t=0 is pending; a call at t=1500 is ignored, and a call
		// at t=2500 starts another.
		if((currentTime - lastTime) > 2000 || !isLogging){
			isLogging = true;
			lastTime = currentTime;
			BDGameSDK.login(new IResponse<Void>(){

				@Override
				public void onResponse(int resultCode, String resultDesc, Void extraData) {
					// Cleared on every result code, so the next login call is not throttled.
					isLogging = false;
					String hint = "";
					switch(resultCode){
					// Codes -21 and -20 report failure with a null ReturnValue, so LoginCallback
					// implementations must accept null.
					case -21:
						loginCallback.onLoginFailed(null, null);
						break;
					case -20:					//取消登录
						hint = "取消登录";
						loginCallback.onLoginFailed(null, null);
						break;
					case 0:					    //登录成功
						hint = "登录成功";
						onLoginSuccess(context);
						break;
					// Any other code restarts the launch activity without calling loginCallback.
					default: {		            //登录失败
						hint = "登录失败";
                        Intent i = context.getPackageManager()
                                .getLaunchIntentForPackage(context.getPackageName());
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(i);
						break;
					}
					}
					// The hint is only logged; it never reaches the game.
					Log.i("fastaccess","baidu sdk返回数据hint:" + hint);
				}

			});
		}
	}

	@Override
	public void logout(Context context, Object customParams) {
        // Requires an Activity context because of this cast.
        BDGameSDK.closeFloatView((Activity)context);
		BDGameSDK.logout();
        if(loginCallback != null) {
            loginCallback.onLogout(customParams);
        }
	}

	@Override
	public void pay(Context context, String productName, Integer amount, String callBackData) {
		// callBackData is converted by the inherited getCallBackInfo and sent as the order's ext
		// info.
		this.recharge(context, amount, getCallBackInfo(callBackData));
	}
	
	private void recharge(final Context context, Integer price, String callbackInfo){
		// A fresh random UUID per call, so every payment attempt is a separate order serial.
		String cpOrderId = UUID.randomUUID().toString();
		// The configured ratio must be integer text, or Integer.valueOf throws
		// NumberFormatException. The price is in cents, so 600 means 6.00.
		int exchangeRatio = Integer.valueOf(bdChannelInfo.getExchangeRatio());
		String coinName = bdChannelInfo.getCoinName();
		PayOrderInfo payOrderInfo = new PayOrderInfo();
		payOrderInfo.setCooperatorOrderSerial(cpOrderId);//订单号
		payOrderInfo.setProductName(coinName);
		payOrderInfo.setTotalPriceCent(price);//分为单位
		payOrderInfo.setRatio(exchangeRatio);//兑换比例
		payOrderInfo.setExtInfo(callbackInfo);
		// Reads the inherited userLoginResponse, so a successful login must come before pay or
		// this throws NullPointerException.
		payOrderInfo.setCpUid(userLoginResponse.getChannelUid());

		BDGameSDK.pay(payOrderInfo, null, new IResponse<PayOrderInfo>(){
			@Override
			public void onResponse(int resultCode, String resultDesc,PayOrderInfo payOrderInfo) {
                String resultStr;
				// Result codes other than 0, -30 and -31 produce no payCallback call.
				switch (resultCode) {
				case 0:
                    resultStr = "支付成功:"+resultDesc;
					payCallback.onSuccess(resultStr);
					break;
				case -30:
                    resultStr = "取消支付";
					payCallback.onFail(resultStr);
					break;
				case -31:
                    resultStr = "支付失败："+resultDesc;
					payCallback.onFail(resultStr);
					break;
				default:
					break;
				}
			}			
       });
	}

    /**
     * 判断是否为数字
     */
    @Override
    public boolean isNumeric(String str){
        // Returns true for an empty string and throws NullPointerException for null.
        // Character.isDigit also accepts non-ASCII digits, so "123" is true and "12.5" is false.
        for (int i = 0; i < str.length(); i++){
            if (!Character.isDigit(str.charAt(i))){
                return false;
            }
        }
        return true;
    }

    @Override
    public void onResume(Context context) {
        super.onResume(context);

        Log.i("fastaccess","onResume context_string:" + context.toString());

        // Activities that never went through onCreate have no entry and skip the helpers; the SDK
        // is still resumed.
        if(container.get(context.toString())!=null){
            Log.i("fastaccess","onResume ActivityAdPage");
            ((ActivityAnalytics)container.get(context.toString())[0]).onResume();
            ((ActivityAdPage)container.get(context.toString())[1]).onResume();
        }

        BDGameSDK.onResume((Activity)context);
    }

    @Override
    public void onPause(Context context) {
        super.onPause(context);

        Log.i("fastaccess","onPause context_string:" + context.toString());

        if(container.get(context.toString())!=null){
            Log.i("fastaccess","onResume ActivityAdPage");
            ((ActivityAnalytics)container.get(context.toString())[0]).onPause();
            ((ActivityAdPage)container.get(context.toString())[1]).onPause();
        }
        BDGameSDK.onPause((Activity)context);
    }

    @Override
    public void onStop(Context context) {
        super.onStop(context);

        Log.i("fastaccess","onStop context_string:" + context.toString());

        if(container.get(context.toString())!=null){
            Log.i("fastaccess","onStop ActivityAdPage");
            ((ActivityAdPage)container.get(context.toString())[1]).onStop();
        }
    }

    @Override
    public void exit(Context context, Object customParams, final ExitCallback exitCallback) {
        //退出SDK
        BDGameSDK.gameExit(context,new OnGameExitListener(){

            // exitCallback is notified only when Baidu's exit listener fires.
            @Override
            public void onGameExit() {
                exitCallback.onExitSuccess("");
                return;
            }

        });
    }

    @Override
    public void onDestroy(Context context) {
        super.onDestroy(context);

        // The ad-page line below assumes onCreate stored an entry for this key; without one,
        // indexing the null result throws NullPointerException.
        Log.i("fastaccess","onDestroy context_string:" + context.toString());

        ((ActivityAdPage)container.get(context.toString())[1]).onDestroy();

        // Removing the entry lets a later activity with the same key register new helpers.
        container.remove(context.toString());
    }

}
