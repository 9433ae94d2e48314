/*
 * Base class for every SDK test under Robolectric. Before each test it clears the SDK's static
 * state by reflection, grants READ_PHONE_STATE, and starts a new PlatformServer on PORT, which is
 * stopped after the test. The helpers build on waitFor, which idles the main looper and polls a
 * condition every 10 ms for up to 20 seconds, so both main-looper posts and work on the SDK's own
 * threads get to run. startGame, playSplash, openLoginScreen and logIn walk the player's path in
 * order: game created, splash finished and its result returned, init reported, login screen opened
 * and submitted. The view helpers find widgets in a view tree by type or by shown text.
 */
package com.belrevex.open.fastaccess.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrevex.example.GameActivity;
import com.belrevex.open.fastaccess.channel.impl.fastaccess.FASTACCESSSplashActivity;
import com.belrevex.open.fastaccess.channel.util.LoginControlUtil;
import com.belrevex.open.fastaccess.splash.Splash;
import com.belrevex.sdk.activity.FastAccessLoginActivity;
import com.belrevex.standin.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The host's side of the tests: the stand-in server on its fixed port, the SDK's per-process
 * statics reset before each test, READ_PHONE_STATE granted, and the player's moves.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected static final int PORT = 18080;
    protected PlatformServer server;

    @Before
    public void startServer() throws Exception {
        // Runs before the server starts, so no init, login or channel from an earlier test carries
        // over.
        resetStatics();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        server = new PlatformServer(PORT);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** One channel and one init per process: a new test starts from none. */
    protected static void resetStatics() throws Exception {
        // Each name must match a static field in the SDK class; a renamed field makes
        // getDeclaredField throw and fails every test's setup.
        setStatic(FastSdk.class, "channelInterface", null);
        setStatic(AbstractChannelInterfaceImpl.class, "singleton", null);
        setStatic(AbstractChannelInterfaceImpl.class, "buildPackageInfo", null);
        setStatic(AbstractChannelInterfaceImpl.class, "userLoginResponse", null);
        setStatic(AbstractChannelInterfaceImpl.class, "initConfigResponse", null);
        setStatic(AbstractChannelInterfaceImpl.class, "parms", null);
        setStatic(ChannelInterfaceProxy.class, "glRunner", null);
        setStatic(AccessHttpService.class, "isInit", false);
        // A new empty map rather than null, so header reads in the next init find a map.
        setStatic(AccessHttpService.class, "headers", new java.util.HashMap<String, String>());
        Field loginTimes = LoginControlUtil.class.getDeclaredField("loginTimes");
        loginTimes.setAccessible(true);
        ((List<?>) loginTimes.get(null)).clear();
    }

    /**
     * Works on private static fields. A static final field would make set throw.
     */
    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper (and lets the SDK's threads work) until the condition holds. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        // A 20-second deadline. The condition is checked after each idle, so one that already
        // holds returns without sleeping.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    // fail throws an AssertionError, which is not an Exception, so it passes the
                    // catch below unwrapped.
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // Exceptions from the condition or from the sleep fail the test as an AssertionError
            // that carries the cause.
            throw new AssertionError(e);
        }
    }

    protected static void waitForHeard(final GameActivity game, final String prefix) {
        waitFor(prefix, new Callable<Boolean>() {
            public Boolean call() {
                return lastHeard(game).startsWith(prefix);
            }
        });
    }

    protected static String lastHeard(GameActivity game) {
        // An empty list gives "", so startsWith checks keep waiting instead of throwing.
        return game.heard.isEmpty() ? "" : game.heard.get(game.heard.size() - 1);
    }

    /** The next activity the host started, once it has started one of the given class. */
    protected static Intent waitForStarted(final Activity host, final Class<? extends Activity> type) {
        waitFor("start of " + type.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                // Only the head of the started queue is checked. If a start of another class sits
                // there first, this waits until the timeout.
                Intent next = shadowOf(host).peekNextStartedActivity();
                return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName());
            }
        });
        // Consumes the matching intent, so the next wait sees the following start.
        return shadowOf(host).getNextStartedActivity();
    }

    /** The game, started as a player starts it: init, the splash played to its end. */
    protected GameActivity startGame() {
        // Building the game starts init, which starts the splash that playSplash waits for.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        playSplash(game);
        waitForHeard(game, "onInitSuccess");
        return game;
    }

    protected static void playSplash(Activity host) {
        Intent intent = waitForStarted(host, FASTACCESSSplashActivity.class);
        FASTACCESSSplashActivity splash = Robolectric.buildActivity(FASTACCESSSplashActivity.class, intent).setup().get();
        // Advances the looper by SHOW_MILLIS so the splash's timed finish runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Splash.SHOW_MILLIS));
        assertEquals(true, splash.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
        // The host learns the splash ended only through this hand-off, done with the intent that
        // started it.
        shadowOf(host).receiveResult(intent, shadowOf(splash).getResultCode(), null);
    }

    /** Opens the test login screen through FastSdk.login and returns it. */
    protected static FastAccessLoginActivity openLoginScreen(GameActivity game) {
        FastSdk.login(game, null);
        Intent intent = waitForStarted(game, FastAccessLoginActivity.class);
        return Robolectric.buildActivity(FastAccessLoginActivity.class, intent).setup().get();
    }

    /** Types the account and password, presses "模拟登录" and hands the screen's result back to the game. */
    protected static void logIn(GameActivity game, final FastAccessLoginActivity screen, String passport, String password) {
        // Relies on tree order: the first EditText is the account and the second is the password.
        List<EditText> fields = views(screen.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText(passport);
        fields.get(1).setText(password);
        click(screen.getWindow().getDecorView(), "模拟登录");
        waitFor("the login screen to finish", new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        // Passes the screen's result intent along as well, since it carries the login answer.
        shadowOf(game).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Presses the screen's "注册" and registers the account in its dialog. */
    protected static void register(FastAccessLoginActivity screen, String account) {
        click(screen.getWindow().getDecorView(), "注册");
        // Assumes the dialog opened by the click is the latest one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        views(decor(dialog), EditText.class).get(0).setText(account);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    /** A registered player, logged in through the test login screen. */
    protected void logIn(GameActivity game, String passport) {
        server.accounts.put(passport, "abcdef");
        // Uids are 20000 plus the map's size. In an empty map the first player gets 20000; after a
        // test has put player_2, the next player gets 20001.
        server.uids.put(passport, 20000L + server.uids.size());
        logIn(game, openLoginScreen(game), passport, "abcdef");
        waitForHeard(game, "onLoginSuccess");
    }

    protected static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new java.util.ArrayList<T>();
        collect(root, type, found);
        return found;
    }

    /**
     * Depth-first and root included, so results follow on-screen tree order.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    protected static TextView withText(View root, String text) {
        for (TextView view : views(root, TextView.class)) {
            // Matches on containment, not equality, and Buttons and EditTexts count as TextViews.
            // The first match in tree order wins.
            if (view.getText().toString().contains(text)) {
                return view;
            }
        }
        // null when no view shows the text; click turns that into an assertion failure.
        return null;
    }

    protected static void click(View root, String text) {
        TextView view = withText(root, text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
    }

    /** The latest dialog, once it shows the text. */
    protected static Dialog waitForDialogShowing(final String text) {
        waitFor("a dialog showing " + text, new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Only the latest dialog is inspected; older dialogs never match.
                return dialog != null && withText(decor(dialog), text) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Presses a dialog's button; its listener runs on the main looper. */
    protected static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling after the click runs whatever the button's listener posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static View decor(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }
}
