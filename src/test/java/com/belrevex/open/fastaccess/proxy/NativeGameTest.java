/*
 * Runs the SDK for a game whose callbacks are native, checking that each result reaches the game
 * on GLThread. recorded reads what the game's side left in the system property gamenative.<name>;
 * an empty string means nothing has been recorded yet. The single test follows the order the SDK
 * needs. First come init with a runner, then applicationInit finished by a splash result with
 * request code 2. A cancelled login with request code 1 follows, and last a successful login
 * through the FastAccess login screen.
 */
package com.belrevex.open.fastaccess.proxy;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.EditText;

import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.FastSdk;
import com.belrevex.open.fastaccess.channel.InitCallback;
import com.belrevex.open.fastaccess.channel.SdkTestBase;
import com.belrevex.open.fastaccess.channel.impl.fastaccess.FASTACCESSSplashActivity;
import com.belrevex.sdk.activity.FastAccessLoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A native game: its C side is the stand-in library stubs/native/gamenative.c, loaded as the game
 * loads its own, and its GL thread is a HandlerThread handed to FastSdk.init.
 */
public class NativeGameTest extends SdkTestBase {

    @BeforeClass
    public static void loadTheGamesLibrary() {
        // loadLibrary finds gamenative on java.library.path and links it once for the whole class,
        // before any test runs.
        System.loadLibrary("gamenative");
    }

    private static String recorded(String name) {
        return System.getProperty("gamenative." + name, "");
    }

    @Test
    public void preparedInitAndTheLoginReachTheGameOnItsThread() {
        final List<String> heard = new CopyOnWriteArrayList<String>();
        HandlerThread glThread = new HandlerThread("GLThread");
        glThread.start();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        // The runner wraps a Handler on GLThread, and the assertions below show that the SDK's
        // calls into the game run on that thread.
        FastSdk.init(game, new HandlerThreadRunner(new Handler(glThread.getLooper())));
        waitFor("prepared", () -> !recorded("prepared").isEmpty());
        // The prepared record holds the activity's class name, the channel interface class (the
        // proxy) and the name of the thread it ran on.
        assertEquals(Activity.class.getName() + " com.belrevex.open.fastaccess.channel.ChannelInterfaceProxy @GLThread", recorded("prepared"));

        FastSdk.applicationInit(game, new InitCallback() {
            public void onInitSuccess(String message) {
                heard.add("onInitSuccess@" + Thread.currentThread().getName());
            }

            public void onInitFail(String message) {
                heard.add("onInitFail@" + Thread.currentThread().getName());
            }
        }, new LoginCallBackNativeImpl(), null);
        waitForStarted(game, FASTACCESSSplashActivity.class);
        // Returning request code 2 with RESULT_OK once the splash activity has started is what
        // lets init succeed, heard on GLThread.
        FastSdk.onActivityResult(game, 2, Activity.RESULT_OK, null);
        waitFor("init", () -> !heard.isEmpty());
        assertEquals("[onInitSuccess@GLThread]", heard.toString());

        // Request code 1 with RESULT_CANCELED ends the login as a failure that reaches the native
        // side on GLThread.
        FastSdk.onActivityResult(game, 1, Activity.RESULT_CANCELED, null);
        waitFor("the native login failure", () -> !recorded("onLoginFailed").isEmpty());
        assertEquals(" onLoginFailed @GLThread", recorded("onLoginFailed"));

        // Registering "native" with uid 40001 makes the login's uid known in advance, so it can be
        // checked at the end.
        server.accounts.put("native", "abcdef");
        server.uids.put("native", 40001L);
        FastSdk.login(game, null);
        final FastAccessLoginActivity screen = Robolectric.buildActivity(FastAccessLoginActivity.class,
                waitForStarted(game, FastAccessLoginActivity.class)).setup().get();
        // Only the first EditText is filled before "模拟登录" is clicked. The finished screen's result
        // intent is then handed to onActivityResult with request code 1, as the game's activity
        // would receive it.
        views(screen.getWindow().getDecorView(), EditText.class).get(0).setText("native");
        click(screen.getWindow().getDecorView(), "模拟登录");
        waitFor("the login screen to finish", () -> screen.isFinishing());
        Intent result = org.robolectric.Shadows.shadowOf(screen).getResultIntent();
        FastSdk.onActivityResult(game, 1, Activity.RESULT_OK, result);
        waitFor("the native login", () -> !recorded("onLoginSuccess").isEmpty());

        // The native side receives the uid and the access token held in
        // AbstractChannelInterfaceImpl.userLoginResponse, on GLThread.
        assertEquals("40001 " + AbstractChannelInterfaceImpl.userLoginResponse.getAccessToken() + " @GLThread", recorded("onLoginSuccess"));
        // quit stops GLThread's looper so the thread does not outlive the test.
        glThread.quit();
    }
}
