/*
 * Checks SDK initialisation against the PlatformServer that SdkTestBase starts before each test. A
 * normal start reports the server's init params. An older reported SDK version is offered an
 * update dialog, and init still completes. A failing or stopped server ends in onInitFail.
 * Outcomes are read as strings that the game or a recorder callback appends, each naming the
 * callback and its message.
 */
package com.belrevex.open.fastaccess.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.belrevex.example.GameActivity;
import com.belrevex.open.fastaccess.channel.impl.fastaccess.FASTACCESSSplashActivity;
import com.belrevex.standin.PlatformServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InitTest extends SdkTestBase {

    @Test
    public void applicationInitEndsInTheConfiguredInitParams() {
        GameActivity game = startGame();

        assertEquals("onInitSuccess({\"channelId\":7})", lastHeard(game));
        assertEquals("{\"channelId\":7}", FastSdk.getChannelInfo().getInitParams());
        assertEquals("bi_7", FastSdk.getChannelInfo().getBiChannel());
        assertEquals("9001", FastSdk.getChannelInfo().getBiGameId());
        // Only applicationInit calls are counted, by their name param, so other calls to the same
        // path do not change the count of one.
        assertEquals(1, server.requests("/test/testInvokeMethod.hl").stream().filter(r -> "applicationInit".equals(r.params.get("name"))).count());
        // The stand-in's init config leaves customer service off: the call only logs.
        FastSdk.customerService(game);
        assertNull(shadowOf(game).getNextStartedActivity());
        // All three feature flags are false under the server's default init config.
        assertFalse(FastSdk.hasCustomerService() || FastSdk.hasCommunity() || FastSdk.hasAccountManage());
    }

    @Test
    public void anOlderSdkGetsTheUpdateDialogAndInitStillCompletes() {
        // A copy-on-write list lets the callback append from an SDK thread while waitFor reads the
        // list on the test thread.
        final List<String> heard = new CopyOnWriteArrayList<String>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Reports a version code one below the server's SDK_VERSION_CODE, which brings up the
        // update dialog. The last assertion shows the value "25" reaching getInitConfig, alongside
        // the fastsdk-26.zip download.
        FastSdk.initWithParms(activity, Collections.singletonMap(FastSdk.CURRENT_VERSION_CODE, "" + (PlatformServer.SDK_VERSION_CODE - 1)));
        // A plain Activity, not GameActivity, so results reach only the recorder.
        FastSdk.applicationInit(activity, recorder(heard), null);
        // The positive button opens the download; init is not abandoned.
        press((AlertDialog) waitForDialogShowing("发现新版本SDK"), AlertDialog.BUTTON_POSITIVE);

        // The splash start is queued before the download intent; waitForStarted consumes the
        // splash intent, so the next started activity is the ACTION_VIEW download.
        waitForStarted(activity, FASTACCESSSplashActivity.class);
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(server.getBaseUrl() + "/sdk/fastsdk-26.zip", download.getDataString());
        // Hands the SDK an OK result for request code 2 directly, and the test waits for the
        // recorder only after this.
        FastSdk.onActivityResult(activity, 2, Activity.RESULT_OK, null);
        waitFor("init", () -> !heard.isEmpty());
        assertEquals("onInitSuccess({\"channelId\":7})", heard.get(0));
        assertEquals("25", server.requests("/login/getInitConfig.hl").get(0).params.get("sdkVersionCode"));
    }

    @Test
    public void aFailingOrSilentServerEndsInOnInitFail() {
        // Makes getInitConfig answer with a failure, whose text follows "ReturnValue Fail:" in the
        // message.
        server.failingPaths.add("/login/getInitConfig.hl");
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        waitForHeard(game, "onInitFail");
        assertTrue(lastHeard(game), lastHeard(game).startsWith("onInitFail(ReturnValue Fail:stand-in told to fail"));

        // With the server stopped, the second init gets no answer, and the SDK's own network-error
        // text is reported instead of a server message.
        server.stop();
        // Re-inits on the same game, so heard grows from one entry to two.
        FastSdk.applicationInit(game, game, game, game);
        waitFor("the second answer", () -> game.heard.size() == 2);
        assertEquals("onInitFail(网络异常，请确认网络连接正常后再试！)", lastHeard(game));
    }

    /**
     * Formats entries as callback(message), the same shape GameActivity uses, so the assertions
     * read alike for both.
     */
    static InitCallback recorder(final List<String> heard) {
        return new InitCallback() {
            public void onInitSuccess(String message) {
                heard.add("onInitSuccess(" + message + ")");
            }

            public void onInitFail(String message) {
                heard.add("onInitFail(" + message + ")");
            }
        };
    }
}
