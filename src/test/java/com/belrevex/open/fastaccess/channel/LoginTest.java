/*
 * Drives the SDK's login screen, FastAccessLoginActivity, the way a player would: registering,
 * logging in, a wrong password, backing out, refusal before init or when called too often,
 * switching account, and the list of lifecycle calls a game never forwarded. Each flow opens the
 * screen through FastSdk.login and fills its EditTexts in tree order, account first and then
 * password. The screen's result is handed back to the game by hand with receiveResult. Outcomes
 * are read from the game's heard list, toasts, the server's records and the channel's
 * SharedPreferences.
 */
package com.belrevex.open.fastaccess.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.belrevex.example.GameActivity;
import com.belrevex.open.fastaccess.channel.impl.fastaccess.FASTACCESSChannelInterfaceImpl;
import com.belrevex.sdk.activity.FastAccessLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class LoginTest extends SdkTestBase {

    @Test
    public void registerThenLogInGivesTheServersUser() {
        GameActivity game = startGame();
        FastAccessLoginActivity screen = openLoginScreen(game);
        register(screen, "player_1");
        final List<EditText> fields = views(screen.getWindow().getDecorView(), EditText.class);
        // Registration is answered by the server, and only then are the new account and the
        // password "abcdef" filled into the screen, so the test waits for the account field.
        waitFor("the registered account", () -> fields.get(0).getText().toString().equals("player_1"));
        assertEquals("abcdef", fields.get(1).getText().toString());

        logIn(game, screen, "player_1", "abcdef");
        waitForHeard(game, "onLoginSuccess");

        // The uid the server assigned to the registered account; the game's user, the server's
        // token map and the SDK's static login response must all agree with it.
        Long uid = server.uids.get("player_1");
        assertEquals(uid, game.user.getUid());
        assertEquals(uid, server.tokens.get(game.user.getAccessToken()));
        assertEquals(uid, AbstractChannelInterfaceImpl.userLoginResponse.getUid());
        // No password is stored under SP_LOGIN_PWD_KEY. A reopened screen still shows both account
        // and password, so they come from somewhere other than that key.
        assertFalse(FASTACCESSChannelInterfaceImpl.instance.getSharedPreferences().contains(FASTACCESSChannelInterfaceImpl.SP_LOGIN_PWD_KEY));
        List<EditText> again = views(openLoginScreen(game).getWindow().getDecorView(), EditText.class);
        assertEquals("player_1", again.get(0).getText().toString());
        assertEquals("abcdef", again.get(1).getText().toString());
    }

    @Test
    public void registerRefusesABadOrTakenName() {
        GameActivity game = startGame();
        server.accounts.put("taken", "abcdef");
        FastAccessLoginActivity screen = openLoginScreen(game);

        // "_bad" is refused locally with a toast right away. "taken" needs the server's answer,
        // hence the wait.
        register(screen, "_bad");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请输入合法的账号"));
        register(screen, "taken");
        waitFor("the refusal", () -> "账号已存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aWrongPasswordBackingOutOrAnUnreadableAnswerFailsTheLogin() {
        GameActivity game = startGame();
        server.accounts.put("player_2", "abcdef");
        server.uids.put("player_2", 30002L);

        // The server's error text for a wrong password becomes the onLoginFailed message.
        logIn(game, openLoginScreen(game), "player_2", "wrong");
        waitForHeard(game, "onLoginFailed(账号或密码错误)");

        FastAccessLoginActivity screen = openLoginScreen(game);
        // Backing out leaves a result code that the game turns into onLoginFailed(null) once it is
        // handed back.
        screen.onBackPressed();
        shadowOf(game).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), null);
        assertEquals("onLoginFailed(null)", lastHeard(game));

        // The network settings screen's result (request code 0) is no login.
        int heard = game.heard.size();
        FastSdk.onActivityResult(game, 0, Activity.RESULT_CANCELED, null);
        assertEquals(heard, game.heard.size());

        // Request code 1 with RESULT_OK, but with a "value" the SDK cannot read as a login answer,
        // produces exactly one onLoginFailed(null).
        FastSdk.onActivityResult(game, 1, Activity.RESULT_OK, new Intent().putExtra("value", "<html>portal</html>"));
        assertEquals(heard + 1, game.heard.size());
        assertEquals("onLoginFailed(null)", lastHeard(game));
    }

    @Test
    public void loginIsRefusedBeforeInitAndWhenTooFrequent() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Before init, login only toasts; it reports nothing to the game.
        FastSdk.login(game, null);
        assertEquals("sdk未初始化，不能调用登陆", ShadowToast.getTextOfLatestToast());
        playSplash(game);
        waitForHeard(game, "onInitSuccess");
        ShadowToast.reset();

        // Five calls pass without a toast and the sixth is refused. The calls are counted in
        // LoginControlUtil's loginTimes, which resetStatics clears before each test.
        for (int i = 0; i < 5; i++) {
            FastSdk.login(game, null);
        }
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        FastSdk.login(game, null);
        assertEquals("操作太频繁，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchAccountAsksThenLogsOut() {
        GameActivity game = startGame();
        logIn(game, "player_3");
        // A passport login records login type 1 in the channel's preferences.
        assertEquals(1, FASTACCESSChannelInterfaceImpl.instance.getSharedPreferences().getInt(FASTACCESSChannelInterfaceImpl.SP_LOGIN_TYPE, -1));

        FastSdk.getChannelInterface().executeMethod("switch", game, null, null, null);
        // The confirmation dialog appears only after the main looper runs.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);

        assertEquals("onLogout(登出SDK)", lastHeard(game));
        // Confirming logs out and removes the stored login type.
        assertFalse(FASTACCESSChannelInterfaceImpl.instance.getSharedPreferences().contains(FASTACCESSChannelInterfaceImpl.SP_LOGIN_TYPE));
    }

    /** A game that forwards onCreate and onResume, but not onStop. */
    public static class PartialGame extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Init must come before onCreate is forwarded, as in a real game.
            FastSdk.init(this);
            FastSdk.onCreate(this);
        }

        @Override
        protected void onResume() {
            super.onResume();
            FastSdk.onResume(this);
        }
    }

    @Test
    public void theLoginScreenListsTheLifecycleCallsNeverForwarded() {
        // Runs the activity through pause and stop. Only onStop is never forwarded, because
        // PartialGame does not override it.
        Robolectric.buildActivity(PartialGame.class).setup().pause().stop();
        // FastSdk.onStop called from elsewhere than the game's own onStop does not count.
        FastSdk.onStop(FASTACCESSChannelInterfaceImpl.instance.getCurrentContext());

        // Built directly rather than through FastSdk.login; it reads what was recorded about the
        // forwarded lifecycle calls.
        FastAccessLoginActivity screen = Robolectric.buildActivity(FastAccessLoginActivity.class).setup().get();

        // Finds the view whose text contains the heading and takes its whole text as the list of
        // missing calls.
        String list = withText(screen.getWindow().getDecorView(), "未调用Activity生命周期方法").getText().toString();
        assertTrue(list, list.contains("onStop"));
        assertFalse(list, list.contains("onResume"));
        assertFalse(list, list.contains("onCreate"));
    }
}
