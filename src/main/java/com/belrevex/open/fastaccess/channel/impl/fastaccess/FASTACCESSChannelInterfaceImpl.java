/*
 * Implements a channel interface that simulates a real channel with local activities and dialogs.
 * applicationInit opens a splash activity and reports init success when it returns. login opens a
 * login activity, and onActivityResult parses its JSON reply and stores the passport in the shared
 * preferences held in sp. pay asks the charge API for an order and then opens a notify activity.
 * Most entry points and lifecycle hooks also report their call through test(), and the hooks
 * record which ones ran from the host activity so getNotInvokedMethods can list the rest. sp must
 * be set by applicationInit or onCreate before results, logout or hook tracking touch it.
 */
package com.belrevex.open.fastaccess.channel.impl.fastaccess;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.ChannelInterface;
import com.belrevex.open.fastaccess.channel.ExitCallback;
import com.belrevex.open.fastaccess.channel.InitCallback;
import com.belrevex.open.fastaccess.channel.LoginCallback;
import com.belrevex.open.fastaccess.channel.PayCallback;
import com.belrevex.open.fastaccess.channel.ReturnValue;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.sdk.activity.FastAccessLoginActivity;
import com.belrevex.sdk.activity.FastAccessNotifyActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <PRE>
 * 作用：SDK 渠道化渠道接口类实现类
 * </PRE>
 *
 */
public class FASTACCESSChannelInterfaceImpl extends AbstractChannelInterfaceImpl implements ChannelInterface {

    /**
     * Keys in the "demoUserInfo" preferences: the type is set to 1 on successful login and removed
     * on logout or failed login, the user name holds the passport, and the password key is only
     * ever removed.
     */
    public static final String SP_LOGIN_TYPE = "demoType";
    public static final String SP_LOGIN_UN_KEY = "demoUserName";
    public static final String SP_LOGIN_PWD_KEY = "demoPassword";

    /**
     * Request codes passed to startActivityForResult; onActivityResult branches on them.
     */
    private static final int ACTIVITY_LOGIN = 0x01;
    private static final int ACTIVITY_SPLASH = 0x02;

    /**
     * Set when a login activity is launched and cleared when its result arrives, or by a second
     * login call made while it is still set.
     */
    private boolean isLogining = false;

    private SharedPreferences sp;
    private InitCallback initCallback;

    /**
     * The constructor overwrites this on each call, so it refers to the most recently constructed
     * instance.
     */
    public static FASTACCESSChannelInterfaceImpl instance = null;

    /**
     * Preference key whose value is a JSON array of the lifecycle hook names already seen.
     */
    private static final String checkedLifeCycle = "checkedLifeCycleSet";

    /**
     * Reports a call as a fire-and-forget GET with no progress dialog and an ignored reply,
     * skipped when context is null or the product id is 1 or less. Each param is appended as a
     * repeated, unencoded "params" value, so test(ctx, "pay", "amount=6") with product 42 requests
     * ".../test/testInvokeMethod.hl?name=pay&productId=42&params=amount=6".
     */
    private void test(Context context, String method, String... params) {
        if (context != null) {
            long productId = buildPackageInfo.getProductId();
            if (productId > 1) {
                String url = buildPackageInfo.getAccessOpenApiUrl() + "/test/testInvokeMethod.hl?name=" + method;
                url += "&productId=" + productId;
                for (String param : params) {
                    url += "&params=" + param;
                }
                new HttpTask((Activity) context, new AsyncHttpResponse() {
                    public void getMsg(int status, String message) {
                    }
                }).setUrl(url).setShowProgressDialog(false).executeOnHttpTaskExecutor();
            }
        }
    }

    /**
     * Reads the integer meta-data "game_package_product_id"; any failure in the lookup is logged
     * and gives -1. Bundle.getInt yields 0 for an absent key, so callers accept only values above
     * 1.
     */
    private long getProductId(Context context) {
        long productId = -1;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            productId = appInfo.metaData.getInt("game_package_product_id");
        } catch (Exception e) {
            LogUtil.w("getProductId: ", e);
        }
        return productId;
    }

    public BuildPackageInfo getBuildPackageInfo() {
        return this.buildPackageInfo;
    }

    public FASTACCESSChannelInterfaceImpl(BuildPackageInfo buildPackageInfo) {
        super(buildPackageInfo);
        instance = this;
    }

    public PayCallback getPayCallback() {
        return super.payCallback;
    }

    @Override
    public void applicationInit(final Context context, final InitCallback initCallback,
                                final LoginCallback loginCallback, final PayCallback payCallback) {
        // A meta-data id above 1 overrides the id in both the build info and its channel info,
        // narrowed to int.
        long productId = getProductId(context);
        if (productId > 1) {
            this.buildPackageInfo.setProductId((int) productId);
            this.buildPackageInfo.getChannelInfo().setProductId((int) productId);
        }
        test(context, "applicationInit");
        // Preferences are opened before the splash starts so that later login results can write to
        // them.
        initSp(context);
        this.initCallback = initCallback;
        // initCallback is held until onActivityResult sees ACTIVITY_SPLASH; the context must be an
        // Activity for the cast.
        Intent intent = new Intent(context, FASTACCESSSplashActivity.class);
        ((Activity) context).startActivityForResult(intent, ACTIVITY_SPLASH);
    }

    /**
     * Opens the preferences only once, so the first context passed in wins.
     */
    private void initSp(Context context) {
        if (sp == null) {
            this.sp = context.getSharedPreferences("demoUserInfo", Context.MODE_PRIVATE);
        }
    }

    @Override
    public void applicationInit(final Context context, final InitCallback initCallback,
                                final PayCallback payCallback) {
        applicationInit(context, initCallback, null, payCallback);
    }

    @Override
    public void login(Context context, Object customParams) {
        test(context, "login");
        Log.d("fastaccess", "login customParams=" + (customParams == null ? null : customParams.toString()));
        // A call made while a login is pending is dropped and also clears the flag, so the call
        // after that launches the login activity again.
        if (isLogining) {
            LogUtil.d("isLogining" + isLogining + ",忽略本次登录请求");
            this.isLogining = false;
        } else {
            this.isLogining = true;
            //登录接口地址
            Bundle bundle = new Bundle();
            // The login activity receives the login endpoint and the channel product id, the
            // latter as a string.
            bundle.putString("url", buildPackageInfo.getAccessOpenApiUrl() + "/login/login.hl");
            bundle.putString("productId", "" + buildPackageInfo.getChannelInfo().getProductId());
            Intent intent = new Intent(context, FastAccessLoginActivity.class);
            intent.putExtras(bundle);
            ((Activity) context).startActivityForResult(intent, ACTIVITY_LOGIN);
        }

    }

    @Override
    public void pay(Context context, final String itemName, final Integer amount, String callBackInfo) {
        // A null userId makes the five-argument pay use the one-argument form of getCallBackInfo.
        pay(context, null, itemName, amount, callBackInfo);
    }

    @Override
    public void pay(final Context context, String userId, final String itemName, final Integer amount, String callBackInfo) {
        test(context, "pay"
                , "userId=" + userId
                , "itemName=" + itemName
                , "amount=" + amount
                , "callBackInfo=" + callBackInfo);
        Log.d("fastaccess", "测试充值传入参数：userId=" + userId + ",itemName=" + itemName + ",callBackInfo=" + callBackInfo + ",amount=" + amount);
        final String accessOpenApiUrl = this.buildPackageInfo.getChargeOpenApiUrl();
        String proCallBackInfo = userId == null ? super.getCallBackInfo(callBackInfo) : super.getCallBackInfo(userId, callBackInfo);
        Integer productId = this.buildPackageInfo.getChannelInfo().getProductId();
        String url = null;
        try {
            // Only itemName is URL-encoded; the processed callBackInfo and the numbers are
            // appended as they are. UTF-8 is always supported by Java, so the catch does not run
            // in practice.
            url = accessOpenApiUrl + "/validate_belrevex.hl?productId=" + productId + "&amount=" + amount + "&itemName=" + URLEncoder.encode(itemName, "utf-8") + "&callBackInfo=" + proCallBackInfo;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d("fastaccess", "充值获取订单信息URL：" + url);
        new HttpTask((Activity) context, new AsyncHttpResponse() {
            @Override
            public void getMsg(int status, String message) {
                // Status 1 with a non-null message that does not report a connection failure
                // counts as a reply; anything else shows a timeout toast. A reply starting "ok" is
                // split on the literal "||", and the second field goes out as the "data" extra, so
                // "ok||abc" sends "abc".
                if (1 != status || message == null || message.startsWith("failed to connect to")) {
                    Toast.makeText(context, "请求超时，请稍后再试！", Toast.LENGTH_LONG).show();
                } else {
                    if (message.startsWith("ok")) {
                        String[] split = message.split("\\|\\|");
                        Intent intent = new Intent(context, FastAccessNotifyActivity.class);
                        intent.putExtra("data", split[1]);
                        intent.putExtra("itemName", itemName);
                        intent.putExtra("amount", amount.intValue());
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, "失败！", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }).setUrl(url).executeOnHttpTaskExecutor();
    }

    @Override
    protected void setUserExtData0(Context context, Map<String, String> data) {
        super.setUserExtData0(context, data);

        // ACTION codes "1", "2" and "3" map to enter game, level up and create role; any other
        // value, including null, shows an error toast and returns before anything is reported.
        String action = data.get("ACTION");
        String actionDes = "";
        if ("3".equals(action)) {
            actionDes = "创建角色";
        } else if ("1".equals(action)) {
            actionDes = "进入游戏";
        } else if ("2".equals(action)) {
            actionDes = "角色升级";
        } else {
            Toast.makeText(context, "ACTION输入错误！", Toast.LENGTH_LONG).show();
            return;
        }

        // One "KEY=value" line per field; a key absent from data prints as "null".
        StringBuilder sb = new StringBuilder();
        sb.append("ACTION").append("=").append(actionDes).append("\n");
        sb.append("ROLE_ID").append("=").append(data.get("ROLE_ID")).append("\n");
        sb.append("ROLE_NAME").append("=").append(data.get("ROLE_NAME")).append("\n");
        sb.append("ROLE_LEVEL").append("=").append(data.get("ROLE_LEVEL")).append("\n");
        sb.append("PARTY_NAME").append("=").append(data.get("PARTY_NAME")).append("\n");
        sb.append("BALANCE").append("=").append(data.get("BALANCE")).append("\n");
        sb.append("VIP").append("=").append(data.get("VIP")).append("\n");
        sb.append("ZONE_ID").append("=").append(data.get("ZONE_ID")).append("\n");
        sb.append("ZONE_NAME").append("=").append(data.get("ZONE_NAME")).append("\n");

        // Newlines are removed for the report, so the fields run together in a single parameter.
        test(context, "setUserExtData", sb.toString().replace("\n", ""));

        String title = "用户扩展数据：（请检查以下值是否正确）";
        TextView tv = new TextView(context);
        tv.setText(sb.toString());
        tv.setTextColor(context.getResources().getColor(android.R.color.holo_red_light));
        // The dialog cannot be cancelled; only its button closes it.
        new AlertDialog.Builder(context).setTitle(title).setCancelable(false).setView(tv).setNegativeButton("确定", null).show();
    }

    @Override
    public void logout(Context context, Object customParams) {
        test(context, "logout");
        // Only the confirm button clears the stored login type and calls onLogout on the inherited
        // loginCallback; cancel leaves the session as it is.
        new AlertDialog.Builder(context).setTitle("登出二次确认").setNegativeButton("取消", null).setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        processSharedPreferencesClear();
                        loginCallback.onLogout("登出SDK");
                    }
                }).setCancelable(false).show();
    }

    /**
     * Converts dp to pixels using the display density, truncating; at density 2.0, 20 dp gives 40
     * px.
     */
    private int dipToPx(float dip, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    @Override
    public void exit(final Context context, Object customParams, final ExitCallback exitCallback) {
        test(context, "exit");
        Log.i("fastaccess", "退出SDK");
        // The dialog is shown first and its window content is replaced at the end, because showing
        // an AlertDialog installs its own layout, which would otherwise cover the custom one.
        final AlertDialog ad = new AlertDialog.Builder(context).create();
        ad.show();

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xffeeeeee);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView title = new TextView(context);
        title.setText("退出逻辑");
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params0.setMargins(0, dipToPx(20, context), 0, 0);
        layout.addView(title, params0);

        TextView ts = new TextView(context);
        ts.setText("请选择要模拟的退出行为");
        ts.setTextColor(0xff3f3f3f);
        ts.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params1.setMargins(0, dipToPx(20, context), 0, 0);
        layout.addView(ts, params1);

        Button btn0 = new Button(context);
        btn0.setText("模拟渠道无自己的退出界面");
        btn0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Simulates a channel with no exit screen: closes the dialog and hands exit to the game
        // through onCustomExit.
        btn0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.cancel();
                exitCallback.onCustomExit("自定义退出代码");
            }
        });
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params2.setMargins(dipToPx(10, context), dipToPx(20, context), dipToPx(10, context), 0);
        layout.addView(btn0, params2);

        Button btn1 = new Button(context);
        btn1.setText("模拟渠道有自己的退出界面");
        btn1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Simulates a channel with its own exit screen: a second confirmation leads to
        // onExitSuccess, while cancelling it leaves the exit dialog open.
        btn1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context).setTitle("渠道二次确认").setNegativeButton("取消", null).setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ad.cancel();
                                exitCallback.onExitSuccess("渠道退出成功");
                            }
                        }).setCancelable(false).show();
            }
        });
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params3.setMargins(dipToPx(10, context), dipToPx(10, context), dipToPx(10, context), 0);
        layout.addView(btn1, params3);

        // The explanatory text sits in a ScrollView so long text stays reachable on small screens.
        ScrollView sv = new ScrollView(context);
        sv.setBackgroundColor(0xffeeeeee);
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params4.setMargins(dipToPx(15, context), dipToPx(15, context), dipToPx(15, context), dipToPx(15, context));
        layout.addView(sv, params4);

        TextView info = new TextView(context);
        info.setText("关于退出界面：\n\n" +
                "1.部分渠道要求，玩家触发退出逻辑时，必须弹出渠道的退出界面，玩家由渠道的退出界面退出游戏\n\n" +
                "2.其他渠道没有自己的退出界面，这些渠道要求，当玩家触发退出逻辑时，必须弹出游戏的退出界面，玩家由游戏的退出界面退出\n\n" +
                "3.所以在接入时，退出接口的两种回调都要由游戏实现；此界面只会在母包中出现，在最终打出的渠道包中，我方SDK会根据不同渠道调用退出接口对应的回调，弹出渠道或者游戏的退出界面");
        LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        sv.addView(info, params5);

        ViewGroup.LayoutParams params6 = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ad.getWindow().setContentView(layout, params6);
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, android.content.Intent data) {
        try {
            super.onActivityResult(context, requestCode, resultCode, data);
            test(context, "onActivityResult");
            Log.d("fastaccess", "requestCode=" + requestCode + ",resultCode=" + resultCode);
            // isLogining is cleared for every login result code, so a cancelled login can be
            // retried.
            if (requestCode == ACTIVITY_LOGIN) {
                isLogining = false;
                if (resultCode == Activity.RESULT_OK) {
                    String doGet = data.getStringExtra("value");
                    Log.d("fastaccess", "doGet=" + doGet);
                    // The reply is parsed twice: first as a raw ReturnValue to test success, then
                    // its "value" field is read as a UserLoginResponse.
                    ReturnValue<UserLoginResponse> returnValue = JSON.parseObject(doGet, ReturnValue.class);
                    if (returnValue.isSuccess()) {
                        Editor edit = sp.edit();
                        // Records login type 1 and the passport extra and drops the password key;
                        // commit writes synchronously before the callback runs.
                        edit.putInt(SP_LOGIN_TYPE, 1);
                        edit.putString(SP_LOGIN_UN_KEY, data.getStringExtra("passport"));
                        edit.remove(SP_LOGIN_PWD_KEY);
                        edit.commit();
                        userLoginResponse = JSON.parseObject(doGet).getObject("value", UserLoginResponse.class);
                        loginCallback.onLoginSuccess(userLoginResponse, null);
                    } else {
                        processSharedPreferencesClear();
                        Toast.makeText(context, returnValue.getDesc(), Toast.LENGTH_LONG).show();
                        loginCallback.onLoginFailed(returnValue, null);
                    }
                } else {
                    // Any result code other than RESULT_OK, such as a back press, reports a
                    // failure with null arguments.
                    loginCallback.onLoginFailed(null, null);
                }
            } else  if (requestCode == ACTIVITY_SPLASH) {
                // Init success is reported for the splash request whatever its result code.
                initCallback.onInitSuccess("");
            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage(), e);
            if (requestCode == ACTIVITY_LOGIN) {
                loginCallback.onLoginFailed(null, null);
            }
        }
    }

    /**
     * Removes only the login type; the stored user name stays.
     */
    private void processSharedPreferencesClear() {
        Editor edit = sp.edit();
        edit.remove(SP_LOGIN_TYPE);
        edit.commit();
    }

    @Override
    public void switchAccount(Context context) {
        // Switching accounts goes through the same logout confirmation dialog.
        logout(context, null);
    }

    public SharedPreferences getSharedPreferences() {
        return this.sp;
    }

    /**
     * The eleven hook names that are tracked; getNotInvokedMethods subtracts the recorded ones
     * from this list.
     */
    private static List<String> allLifeCycle = new ArrayList<String>();

    static {
        allLifeCycle.add("onCreate");
        allLifeCycle.add("onStart");
        allLifeCycle.add("onResume");
        allLifeCycle.add("onStop");
        allLifeCycle.add("onDestroy");
        allLifeCycle.add("onRestart");
        allLifeCycle.add("onPause");
        allLifeCycle.add("onNewIntent");
        allLifeCycle.add("onConfigurationChanged");
        allLifeCycle.add("onSaveInstanceState");
        allLifeCycle.add("onBackPressed");
    }

    /**
     * A missing key parses from "", and either an exception or a null result gives an empty list,
     * so callers never get null.
     */
    private List<String> getCheckedLifeCycleSet() {
        List<String> result;
        try {
            String string = sp.getString(checkedLifeCycle, "");
            result = JSON.parseArray(string, String.class);
        } catch (Exception e) {
            result = new ArrayList<String>();
        }
        if (result == null) {
            result = new ArrayList<String>();
        }
        return result;
    }

    /**
     * Adds the name only if it is absent and rewrites the whole array; apply writes it
     * asynchronously.
     */
    private void saveCheckedLifeCycleSet(String method) {
        List<String> set = getCheckedLifeCycleSet();
        if (!set.contains(method)) {
            set.add(method);
        }
        Editor edit = sp.edit();
        edit.putString(checkedLifeCycle, JSON.toJSONString(set));
        edit.apply();
    }

    /**
     * Set difference: the tracked names minus those recorded so far.
     */
    public Set<String> getNotInvokedMethods() {
        Set<String> result = new HashSet<String>(allLifeCycle);
        result.removeAll(getCheckedLifeCycleSet());
        return result;
    }

    /**
     * With no explicit name, the hook name is read from the call stack.
     */
    private void checkLifeCycle(Context context) {
        checkLifeCycle(context, null);
    }

    /**
     * Used by hooks that have no Context argument; the current context is looked up instead.
     */
    private void checkLifeCycle(String name) {
        checkLifeCycle(null, name);
    }

    private void checkLifeCycle(Context context, String name) {
        try {
            if (context == null) {
                context = getCurrentContext();
            }
            // An empty name takes the method name from a fixed stack depth, which depends on the
            // exact chain of calls from the hook down to here; adding or removing a wrapper call
            // shifts which frame is read.
            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            String methodName;
            if (Strings.isNullOrEmpty(name)) {
                // 取调用本类生命周期方法的外部方法名
                methodName = elements[4].getMethodName();
            } else {
                methodName = name;
            }
            boolean invoked;
            // A name is saved only if some frame with that method name belongs to the context's
            // class. MainActivity.onResume calling onResume(this) records "onResume", but a call
            // from a helper method records nothing. Errors are only logged.
            for (StackTraceElement element : elements) {
                boolean sameClass = (null != context && context.getClass().getName().equals(element.getClassName()));
                boolean sameMethod = methodName.equals(element.getMethodName());
                invoked = sameMethod && sameClass;
                if (invoked) {
                    saveCheckedLifeCycleSet(methodName);
                }
            }
        } catch (Exception e) {
            LogUtil.e("checkLifeCycle error:" + e.getMessage());
        }
    }

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        // onCreate opens the preferences before tracking, since checkLifeCycle writes to them; the
        // other hooks rely on sp being set already.
        initSp(context);
        checkLifeCycle(context);
        test(context, "onCreate");
    }

    @Override
    public void onStart(Context context) {
        super.onStart(context);
        checkLifeCycle(context);
        test(context, "onStart");
    }

    @Override
    public void onRestart(Context context) {
        super.onRestart(context);
        checkLifeCycle(context);
        test(context, "onRestart");
    }

    @Override
    public void onResume(Context context) {
        super.onResume(context);
        checkLifeCycle(context);
        test(context, "onResume");
    }

    @Override
    public void onPause(Context context) {
        super.onPause(context);
        checkLifeCycle(context);
        test(context, "onPause");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The name is passed explicitly, and test() gets the current context because this hook
        // receives only an Intent.
        checkLifeCycle("onNewIntent");
        test(getCurrentContext(), "onNewIntent");
    }

    @Override
    public void onConfigurationChanged(Context context, Configuration newConfig) {
        super.onConfigurationChanged(context, newConfig);
        checkLifeCycle(context);
        test(context, "onConfigurationChanged");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // As with onNewIntent, the name is given explicitly and the context is looked up.
        checkLifeCycle("onSaveInstanceState");
        test(getCurrentContext(), "onSaveInstanceState");
    }

    @Override
    public void onStop(Context context) {
        super.onStop(context);
        checkLifeCycle(context);
        test(context, "onStop");
    }

    @Override
    public void onDestroy(Context context) {
        super.onDestroy(context);
        checkLifeCycle(context);
        test(context, "onDestroy");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // onBackPressed is recorded but, unlike the other hooks, not reported through test().
        checkLifeCycle("onBackPressed");
    }
}
