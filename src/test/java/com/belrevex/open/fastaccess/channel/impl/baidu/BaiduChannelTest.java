/*
 * Drives the Baidu channel through init, login, pay, customer service, maintenance, logout and
 * exit. Results are read from the game's heard list, the latest toast, BDGameSDK's recorded state
 * and the requests the platform server received. useBaiduChannel parses a config naming "baidu",
 * hands it to AccessHttpService and builds the channel by reflection, so it has to run before the
 * activity is created. startBaiduGame and loggedIn build on it, so most tests begin from an
 * initialized or logged-in game.
 */
package com.belrevex.open.fastaccess.channel.impl.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.baidu.gamesdk.BDGameSDK;
import com.belrevex.example.GameActivity;
import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.AccessHttpService;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.ChannelInterfaceProxy;
import com.belrevex.open.fastaccess.channel.FastSdk;
import com.belrevex.open.fastaccess.channel.InitCallback;
import com.belrevex.open.fastaccess.channel.OnMaintenanceCallback;
import com.belrevex.open.fastaccess.channel.SdkTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduChannelTest extends SdkTestBase {

    /**
     * The %s is the Baidu appId. extendInfo is a JSON string inside the JSON, hence the doubly
     * escaped quotes. It carries the product key, landscape orientation, exchangeRatio 10 (which
     * reappears as "x10" in a paid order) and the coin name.
     */
    private static final String CONFIG = "{\"accessOpenApiUrl\":\"http://127.0.0.1:18080\",\"chargeOpenApiUrl\":\"http://127.0.0.1:18080\","
            + "\"customServiceApiUrl\":\"http://127.0.0.1:18080/customer-service\",\"productId\":1002,\"version\":\"2.6\","
            + "\"channelInfo\":{\"id\":8,\"channel\":\"baidu\",\"productId\":1002,\"extendInfo\":"
            + "\"{\\\"appId\\\":\\\"%s\\\",\\\"productKey\\\":\\\"bd-key\\\",\\\"landscape\\\":true,\\\"exchangeRatio\\\":\\\"10\\\",\\\"coinName\\\":\\\"元宝\\\"}\"}}";

    /** Builds the Baidu channel the way getCurrentSingleton does for a config naming "baidu". */
    private static void useBaiduChannel(String appId) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BuildPackageInfo info = JSON.parseObject(String.format(CONFIG, appId), BuildPackageInfo.class);
        // AccessHttpService receives the same parsed config before the channel is built from it.
        AccessHttpService.init(context, info, 20000, 12000, 3);
        // getCurrentSingleton is found with getDeclaredMethod and made accessible. invoke gets
        // null as its receiver, which works only because the method is static.
        Method build = AbstractChannelInterfaceImpl.class.getDeclaredMethod("getCurrentSingleton", BuildPackageInfo.class, Context.class);
        build.setAccessible(true);
        build.invoke(null, info, context);
    }

    private GameActivity startBaiduGame() throws Exception {
        useBaiduChannel("3001");
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        waitForHeard(game, "onInitSuccess");
        return game;
    }

    private GameActivity loggedIn() throws Exception {
        GameActivity game = startBaiduGame();
        FastSdk.login(game, null);
        waitForHeard(game, "onLoginSuccess");
        return game;
    }

    @Test
    public void initCompletesWhicheverOfOnCreateAndApplicationInitComesFirst() throws Exception {
        GameActivity game = startBaiduGame();
        assertTrue(FastSdk.getChannelInterface() instanceof ChannelInterfaceProxy);
        // The init message is the initParams the server builds from channel id 8, {"channelId":8}.
        assertEquals("onInitSuccess({\"channelId\":8})", lastHeard(game));

        // The second half resets static state and rebuilds the channel to check the other order:
        // init and applicationInit before any onCreate.
        resetStatics();
        useBaiduChannel("3001");
        final List<String> heard = new CopyOnWriteArrayList<String>();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FastSdk.init(host);
        FastSdk.applicationInit(host, new InitCallback() {
            public void onInitSuccess(String message) {
                heard.add(message);
            }

            public void onInitFail(String message) {
                heard.add(message);
            }
        }, null, null);
        // The proxy's actualImpl field holds the Baidu implementation and is read by reflection,
        // so the test can see when the channel's own init is done.
        Field actualImpl = ChannelInterfaceProxy.class.getDeclaredField("actualImpl");
        actualImpl.setAccessible(true);
        final AbstractChannelInterfaceImpl baidu = (AbstractChannelInterfaceImpl) actualImpl.get(FastSdk.getChannelInterface());
        waitFor("the channel's applicationInit", () -> baidu.isInit());
        // Even after the channel reports isInit, the callback hears nothing until FastSdk.onCreate
        // is called for the host. It then hears the message exactly once.
        assertTrue(heard.isEmpty());
        FastSdk.onCreate(host);
        assertEquals("[{\"channelId\":8}]", heard.toString());
    }

    @Test
    public void aConfigWithoutAppIdNeverInits() throws Exception {
        // With an empty appId the channel shows a toast and never reports init, though
        // getInitConfig is still requested from the server.
        useBaiduChannel("");
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertEquals("百度init appId为空", ShadowToast.getTextOfLatestToast());
        waitFor("the init config", () -> !server.requests("/login/getInitConfig.hl").isEmpty());
        // Running the main looper's pending tasks first means a late init callback would already
        // be in heard when it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.heard.isEmpty());
    }

    @Test
    public void aValidatedSessionLogsInAndOpensCustomerService() throws Exception {
        // The server merges "true" over its default "false" for customerService, which
        // FastSdk.customerService needs before it opens the page.
        server.initConfig.put("customerService", "true");
        GameActivity game = loggedIn();

        // The server keys channel users as channel:channelUid, so "baidu:" plus the Baidu login
        // uid finds the uid it handed out. The sessionId sent is the Baidu access token.
        Long uid = server.uids.get("baidu:" + BDGameSDK.getLoginUid());
        assertEquals(uid, game.user.getUid());
        assertEquals(BDGameSDK.getLoginAccessToken(), server.requests("/login/loginByChannel.hl").get(0).params.get("sessionId"));
        FastSdk.customerService(game);
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page is customServiceApiUrl with the uid and productId 1002 added as query
        // parameters.
        assertEquals(server.getBaseUrl() + "/customer-service?uid=" + uid + "&productId=1002", page.getDataString());
    }

    @Test
    public void aRejectedSessionFailsTheLogin() throws Exception {
        GameActivity game = startBaiduGame();
        // An empty access token makes loginByChannel answer USER_VALIDATE_FAILED with desc
        // "渠道会话验证失败", and the login failure passes that desc on.
        BDGameSDK.setNextLoginAccessToken("");
        FastSdk.login(game, null);
        waitForHeard(game, "onLoginFailed");
        assertEquals("onLoginFailed(渠道会话验证失败)", lastHeard(game));
        assertEquals("baidu渠道验失败，请稍候再试!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void maintenanceGoesToTheCallbackOrTheNoticeDialog() throws Exception {
        GameActivity game = startBaiduGame();
        // While maintenance is set, loginByChannel answers MAINTAINING with this text as its desc.
        server.maintenance = "服务器维护中";
        final List<String> notices = new CopyOnWriteArrayList<String>();
        // With an OnMaintenanceCallback the text goes to it and the login fails. The second login
        // has no callback, so a dialog shows the text instead and the callback list stays at one
        // entry.
        FastSdk.login(game, null, new OnMaintenanceCallback() {
            public void onMaintenance(String message) {
                notices.add(message);
            }
        });
        waitForHeard(game, "onLoginFailed");
        assertEquals("[服务器维护中]", notices.toString());

        FastSdk.login(game, null);
        waitForDialogShowing("服务器维护中");
        assertEquals(1, notices.size());
    }

    @Test
    public void anUnpaidOrderFailsThePay() throws Exception {
        GameActivity game = loggedIn();
        // BDGameSDK.pay answers -31 unless a result was set, and the channel reports a pay failure
        // carrying the SDK's desc "未支付".
        FastSdk.pay(game, "gem", 600, "cb");
        assertEquals("pay onFail(支付失败：未支付)", lastHeard(game));
    }

    @Test
    public void aPaidOrderSucceeds() throws Exception {
        GameActivity game = loggedIn();
        // The result 0 holds for the next pay only. The success message contains the order's
        // toString, where "600" and "x10" follow the amount and the configured exchangeRatio, and
        // cpUid is the Baidu login uid.
        BDGameSDK.setNextPayResult(0);
        FastSdk.pay(game, "gem", 600, "cb");
        assertTrue(lastHeard(game), lastHeard(game).startsWith("pay onSuccess(支付成功:"));
        assertTrue(lastHeard(game), lastHeard(game).contains("600 x10 cpUid=" + BDGameSDK.getLoginUid()));
    }

    @Test
    public void logoutTheSdksListenersExitAndLifecycle() throws Exception {
        GameActivity game = loggedIn();

        // Three onLogout(null) calls are expected: one from this explicit logout, one from the
        // change-account listener and one from the session-invalid listener. Exit then succeeds at
        // once, because gameExit calls its listener directly.
        FastSdk.logout(game, null);
        BDGameSDK.getChangeAccountListener().onResponse(0, "", null);
        BDGameSDK.getSessionInvalidListener().onResponse(0, "", null);
        FastSdk.exit(game, null, game);

        assertEquals("[onLogout(null), onLogout(null), onLogout(null), onExitSuccess()]",
                game.heard.subList(game.heard.size() - 4, game.heard.size()).toString());
        // The session-invalid listener is the one that leaves this toast.
        assertEquals("会话失效，请重新登录", ShadowToast.getTextOfLatestToast());
        List<String> events = BDGameSDK.getEvents();
        // The activity's resume reached both the Baidu analytics and the ad page for this game.
        assertTrue(events.toString(), events.contains("ActivityAnalytics.onResume@" + game));
        assertTrue(events.toString(), events.contains("ActivityAdPage.onResume@" + game));
    }
}
