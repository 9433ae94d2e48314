/*
 * Exercises FastSdk.pay through FastAccessNotifyActivity, whose buttons simulate a successful or a
 * failed payment. It also covers refusals before init, for calls too close together, and when the
 * server's init config closes payment, plus pay with a pay id, which saves callback info on the
 * server. openPayScreen builds the screen from the intent that pay started, so the screen sees the
 * same extras.
 */
package com.belrevex.open.fastaccess.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belrevex.example.GameActivity;
import com.belrevex.open.fastaccess.channel.impl.fastaccess.FASTACCESSSplashActivity;
import com.belrevex.sdk.activity.FastAccessNotifyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends SdkTestBase {

    private FastAccessNotifyActivity openPayScreen(GameActivity game) {
        // Consumes the started intent, so a later waitForStarted sees only newer starts.
        Intent intent = waitForStarted(game, FastAccessNotifyActivity.class);
        return Robolectric.buildActivity(FastAccessNotifyActivity.class, intent).setup().get();
    }

    @Test
    public void aSimulatedPaymentReachesThePayCallbackAndTheServerPayCallback() {
        GameActivity game = startGame();
        logIn(game, "payer");
        final Long uid = game.user.getUid();
        FastSdk.setServerPayCallback(game);

        FastSdk.pay(game, "60 gems", 6, "order-cb");
        FastAccessNotifyActivity screen = openPayScreen(game);
        assertEquals("60 gems", screen.getIntent().getStringExtra("itemName"));
        assertEquals(6, screen.getIntent().getIntExtra("amount", 0));
        String orderId = screen.getIntent().getStringExtra("data");
        // Pipe-joined fields: the uid first, 7 (the channelId from init) second, the game's
        // "order-cb" last, and the nulls and empty fields exactly as shown.
        assertEquals(uid + "|7|null|null|null|null|||order-cb", server.orders.get(orderId).getCallBackInfo());
        // The success click comes only after the server holds a notify connection for this uid.
        waitFor("the pay-notify connection", () -> server.isNotifyConnected(uid));
        click(screen.getWindow().getDecorView(), "模拟支付成功");

        // Four entries: init success, login success, the pay callback and the server pay callback.
        waitFor("both callbacks", () -> game.heard.size() == 4);
        assertTrue(game.heard.contains("pay onSuccess(" + orderId + ")"));
        String paid = game.heard.stream().filter(h -> h.startsWith("server pay callback")).findFirst().get();
        assertTrue(paid, paid.contains("\"orderId\":\"" + orderId + "\"") && paid.contains("\"amount\":6"));
        assertTrue(server.paidOrders.contains(orderId));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aSimulatedFailureFailsThePay() {
        GameActivity game = startGame();
        // No login here; the failure is asserted right after the click without waiting.
        FastSdk.pay(game, "60 gems", 6, "order-cb");
        FastAccessNotifyActivity screen = openPayScreen(game);

        click(screen.getWindow().getDecorView(), "模拟支付失败");

        assertEquals("pay onFail(模拟支付失败)", lastHeard(game));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void payIsRefusedBeforeInitTooSoonAfterAnotherAndWhenClosed() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The splash is started but never played, so init has not completed and pay is refused
        // with both a callback and a toast.
        waitForStarted(game, FASTACCESSSplashActivity.class);
        FastSdk.pay(game, "gem", 1, "a");
        assertEquals("pay onFail(sdk未初始化，不能调用支付)", lastHeard(game));
        assertEquals("sdk未初始化，不能调用支付", ShadowToast.getTextOfLatestToast());

        game = startGame();
        FastSdk.pay(game, "gem", 1, "a");
        // The second call right after the first is refused as too frequent.
        FastSdk.pay(game, "gem", 1, "b");
        assertEquals("pay onFail(操作太频繁，请稍后再试)", lastHeard(game));

        // Each startGame builds a new game that re-inits, so this new config takes effect and pay
        // is then refused with a toast.
        server.initConfig.put("payClose", "true");
        game = startGame();
        FastSdk.pay(game, "gem", 1, "c");
        assertEquals("支付功能已关闭", ShadowToast.getTextOfLatestToast());
        // Across the whole test, exactly one request reaches /validate_belrevex.hl.
        assertEquals(1, server.requests("/validate_belrevex.hl").size());
    }

    @Test
    public void payWithAPayIdSavesItsCallbackInfo() {
        GameActivity game = startGame();
        // The overload with a user id and pay id. With no login, the saved info starts with 0, and
        // "u-9" is the third field.
        FastSdk.pay(game, "u-9", "gem", 1, "PAY-1", "extra");
        waitFor("the saved info", () -> server.callbackInfos.containsKey("PAY-1"));
        assertEquals("0|7|u-9|null|null|null|||extra", server.callbackInfos.get("PAY-1"));

        // When saving the callback info fails, the pay fails with the SDK's timeout text.
        server.failingPaths.add("/saveCallbackInfo.hl");
        FastSdk.pay(game, "u-9", "gem", 1, "PAY-2", "extra");
        waitForHeard(game, "pay onFail");
        assertEquals("pay onFail(请求超时，请稍后再试！)", lastHeard(game));
    }
}
