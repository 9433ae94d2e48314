/*
 * The host activity used by the driver and the tests. In onCreate it calls FastSdk.init, onCreate
 * and applicationInit in that order, passing this activity as context and as each listener. Every
 * lifecycle override calls super first and then the matching FastSdk hook, except onBackPressed,
 * which tells FastSdk first. Each callback appends one "callback(argument)" line to heard through
 * hear. onLoginSuccess also keeps the user for later steps.
 */
package com.belrevex.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.belrevex.open.fastaccess.channel.ExitCallback;
import com.belrevex.open.fastaccess.channel.FastSdk;
import com.belrevex.open.fastaccess.channel.InitCallback;
import com.belrevex.open.fastaccess.channel.LoginCallback;
import com.belrevex.open.fastaccess.channel.PayCallback;
import com.belrevex.open.fastaccess.channel.ReturnValue;
import com.belrevex.open.fastaccess.channel.ServerPayCallback;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The example game: the host's part of the SDK. It starts the SDK in onCreate, forwards its
 * lifecycle and results to FastSdk, and prints what each callback hears.
 */
public class GameActivity extends Activity implements InitCallback, LoginCallback, PayCallback, ExitCallback, ServerPayCallback {

    /** What the game heard, in order: "callback(argument)". */
    public final List<String> heard = new CopyOnWriteArrayList<String>();
    /**
     * volatile makes the user set by onLoginSuccess visible to any other thread that reads it,
     * such as a waiting test.
     */
    public volatile UserLoginResponse user;

    /**
     * heard is a CopyOnWriteArrayList, so tests may read it while callbacks append to it; the
     * print mirrors each entry in the log.
     */
    private void hear(String what) {
        heard.add(what);
        System.out.println("game heard: " + what);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must come before onCreate and applicationInit here; applicationInit receives this
        // activity for all four of its arguments.
        FastSdk.init(this);
        FastSdk.onCreate(this);
        FastSdk.applicationInit(this, this, this, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FastSdk.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        FastSdk.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FastSdk.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FastSdk.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FastSdk.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FastSdk.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the intent is forwarded. ExitAndPushTest uses this path to report an opened
        // notification.
        FastSdk.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FastSdk.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FastSdk.onConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FastSdk.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // FastSdk hears the back press before super, which may finish the activity.
        FastSdk.onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onInitSuccess(String message) {
        hear("onInitSuccess(" + message + ")");
    }

    @Override
    public void onInitFail(String message) {
        hear("onInitFail(" + message + ")");
    }

    @Override
    public void onLoginSuccess(UserLoginResponse userLoginResponse, Object customParams) {
        user = userLoginResponse;
        hear("onLoginSuccess(uid=" + userLoginResponse.getUid() + ",accessToken=" + userLoginResponse.getAccessToken() + ")");
    }

    @Override
    public void onLoginFailed(ReturnValue<?> returnValue, Object customParams) {
        // returnValue may be null, so the description is guarded and then prints as "null".
        hear("onLoginFailed(" + (returnValue == null ? null : returnValue.getDesc()) + ")");
    }

    @Override
    public void onLogout(Object customParams) {
        hear("onLogout(" + customParams + ")");
    }

    /**
     * onSuccess and onFail here come from PayCallback; their "pay" prefix tells them apart from
     * other entries in heard.
     */
    @Override
    public void onSuccess(String message) {
        hear("pay onSuccess(" + message + ")");
    }

    @Override
    public void onFail(String message) {
        hear("pay onFail(" + message + ")");
    }

    @Override
    public void onExitSuccess(String message) {
        hear("onExitSuccess(" + message + ")");
    }

    @Override
    public void onCustomExit(String message) {
        hear("onCustomExit(" + message + ")");
    }

    /**
     * ServerPayCallback's entry point, reached once FastSdk.setServerPayCallback has registered
     * this game.
     */
    @Override
    public void callback(String paidOrder) {
        hear("server pay callback(" + paidOrder + ")");
    }
}
