/*
 * Drives the example game through one session: start, register and log in, role data, server list
 * and selection, a paid order, and exit. Each step prints a header and then waits on the game's
 * heard callbacks or on the server's records before going on. The order matters because later
 * steps read earlier results. For example, the pay step reads game.user, and only onLoginSuccess
 * sets it.
 */
package com.belrevex.example;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.belrevex.open.fastaccess.channel.FastSdk;
import com.belrevex.open.fastaccess.channel.GetServerListCallback;
import com.belrevex.open.fastaccess.channel.SdkTestBase;
import com.belrevex.open.fastaccess.channel.SelectServerCallback;
import com.belrevex.open.fastaccess.channel.ServerInfo;
import com.belrevex.open.fastaccess.channel.ServerInfos;
import com.belrevex.sdk.activity.FastAccessLoginActivity;
import com.belrevex.sdk.activity.FastAccessNotifyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the example game as a player would, on the stand-in server, and prints each step and what
 * the game heard. Run by the README's start command; the default test run leaves it out.
 */
public class ExampleDriver extends SdkTestBase {

    /**
     * The blank line and the "== " header set each step apart in the printed log.
     */
    private static void step(String what) {
        System.out.println();
        System.out.println("== " + what);
    }

    @Test
    public void play() {
        System.out.println("stand-in platform server on " + server.getBaseUrl());
        step("start: FastSdk.init, FastSdk.onCreate, applicationInit, the test channel's splash");
        final GameActivity game = startGame();

        step("register \"hero_1\" on the test login screen, then log in");
        final FastAccessLoginActivity screen = openLoginScreen(game);
        register(screen, "hero_1");
        final List<EditText> fields = views(screen.getWindow().getDecorView(), EditText.class);
        // The first text field showing hero_1 is the condition the driver waits on before it logs
        // in.
        waitFor("the registration", () -> fields.get(0).getText().toString().equals("hero_1"));
        logIn(game, screen, "hero_1", "abcdef");
        waitForHeard(game, "onLoginSuccess");
        System.out.println("server's uid for hero_1: " + server.uids.get("hero_1"));

        step("role data: FastSdk.setUserExtData");
        Map<String, String> role = new HashMap<String, String>();
        role.put("ACTION", "3");
        role.put("ROLE_ID", "r-100");
        role.put("ROLE_NAME", "Hero");
        role.put("ROLE_LEVEL", "1");
        role.put("ZONE_ID", "1");
        FastSdk.setUserExtData(game, role);
        // Waits for a dialog containing the role name. The print below reads the first request
        // recorded for /login/saveGameInfo.hl.
        Dialog shown = waitForDialogShowing("ROLE_NAME=Hero");
        System.out.println("the test channel's dialog shows: " + withText(decor(shown), "ROLE_NAME=Hero").getText().toString().replace("\n", " "));
        System.out.println("saved on the server: " + server.requests("/login/saveGameInfo.hl").get(0).params);
        shown.dismiss();

        step("server list and selection");
        // done[0] marks the server list answer and done[1] the selection. Both the success and the
        // fail callbacks set their flag, so each wait ends either way.
        final boolean[] done = new boolean[2];
        FastSdk.getServerList(game, "1.0", new GetServerListCallback() {
            public void onSuccess(ServerInfos serverInfos) {
                for (ServerInfo info : serverInfos.getServerList()) {
                    System.out.println("game heard: server " + info.getServerId() + " " + info.getServerName());
                }
                done[0] = true;
            }

            public void onFail(String code, String desc) {
                System.out.println("game heard: getServerList onFail(" + code + ", " + desc + ")");
                done[0] = true;
            }
        });
        waitFor("the server list", () -> done[0]);
        FastSdk.selectServer(game, "1", new SelectServerCallback() {
            public void onSuccess() {
                System.out.println("game heard: selectServer onSuccess()");
                done[1] = true;
            }

            public void onFail(String code, String desc) {
                System.out.println("game heard: selectServer onFail(" + code + ", " + desc + ")");
                done[1] = true;
            }
        });
        waitFor("the selection", () -> done[1]);

        step("pay 6 for \"60 gems\" with a ServerPayCallback: the test pay screen's success button");
        // Registering the game as ServerPayCallback means a paid order also reaches its
        // callback(paidOrder).
        FastSdk.setServerPayCallback(game);
        // Counts the entries heard before paying; the wait below needs exactly two more callbacks
        // after the pay.
        final int heardBefore = game.heard.size();
        FastSdk.pay(game, "60 gems", 6, "chest-7");
        Intent pay = waitForStarted(game, FastAccessNotifyActivity.class);
        // Robolectric records a started activity instead of launching it. The driver therefore
        // builds the pay screen from the captured intent, which carries the order in its "data"
        // extra.
        FastAccessNotifyActivity payScreen = Robolectric.buildActivity(FastAccessNotifyActivity.class, pay).setup().get();
        // The button is clicked only once the server reports a notify connection for the logged-in
        // uid.
        waitFor("the pay-notify connection", () -> server.isNotifyConnected(game.user.getUid()));
        click(payScreen.getWindow().getDecorView(), "模拟支付成功");
        waitFor("the paid order", () -> game.heard.size() == heardBefore + 2);
        // The order id from the intent's "data" extra is the key into the server's orders.
        System.out.println("paid order " + pay.getStringExtra("data") + ": " + server.orders.get(pay.getStringExtra("data")).getCallBackInfo());

        step("exit: the test channel's exit dialog, the channel's own exit confirmed");
        FastSdk.exit(game, null, game);
        // This exit dialog button opens a confirmation AlertDialog, and its positive button
        // confirms the channel's own exit.
        click(decor(ShadowDialog.getLatestDialog()), "模拟渠道有自己的退出界面");
        press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);

        step("done; the server stops");
    }
}
