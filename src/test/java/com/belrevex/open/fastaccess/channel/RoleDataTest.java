/*
 * Covers the role data a game reports with setUserExtData, the server list and server selection,
 * and BI events. Role data is completed in the caller's map, saved to /login/saveGameInfo.hl,
 * shown in a dialog, and followed by heartbeat posts to /tracking/. The server-list calls have
 * both a callback form and a blocking form, and BI data is posted to /tracking/ with the user and
 * role. The shared results list collects every callback outcome as a string, so a test can wait on
 * its size and compare its order.
 */
package com.belrevex.open.fastaccess.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.example.GameActivity;
import com.belrevex.open.fastaccess.channel.bi.SendBICallback;
import com.belrevex.standin.PlatformServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class RoleDataTest extends SdkTestBase {

    /**
     * Copy-on-write, because callbacks may append from SDK threads while waitFor reads the list on
     * the test thread.
     */
    private final List<String> results = new CopyOnWriteArrayList<String>();

    @Test
    public void roleDataIsCompletedSavedShownAndStartsTheHeartbeat() {
        GameActivity game = startGame();
        logIn(game, "roleplayer");
        Map<String, String> role = new HashMap<String, String>();
        role.put("ACTION", "1");
        role.put("ROLE_ID", "r-1");
        role.put("ROLE_NAME", "Hero");
        role.put("ROLE_LEVEL", "12");
        role.put("ZONE_ID", "2");

        // The SDK changes this map in place, which is why ZONE_NAME can be read from it
        // afterwards.
        FastSdk.setUserExtData(game, role);
        waitFor("the saved role", () -> !server.requests("/login/saveGameInfo.hl").isEmpty());

        assertEquals("1区", role.get("ZONE_NAME"));
        Map<String, String> saved = server.requests("/login/saveGameInfo.hl").get(0).params;
        assertEquals("" + game.user.getUid(), saved.get("uid"));
        assertEquals("Hero", saved.get("roleName"));
        // Keys the game left out are sent with defaults: balance "0" and partyName "无帮派".
        assertEquals("0", saved.get("balance"));
        assertEquals("无帮派", saved.get("partyName"));
        // The role data is shown in a dialog as KEY=value text.
        waitForDialogShowing("ROLE_NAME=Hero");
        waitFor("the heartbeat", () -> !server.requests("/tracking/").isEmpty());
        assertEquals("beat", server.requests("/tracking/").get(0).params.get("metric"));
        // The heartbeat's jsonString carries the same UDID that AccessHttpService reports.
        assertEquals(AccessHttpService.getUDID(), JSON.parseObject(server.requests("/tracking/").get(0).params.get("jsonString")).getString("udid"));
    }

    @Test
    public void aNonNumericLevelIsToastedAndStillSentWhileBadJsonIsRefused() {
        GameActivity game = startGame();
        logIn(game, "roleplayer");
        ChannelInterface sdk = FastSdk.getChannelInterface();

        // Malformed JSON is refused with a toast and nothing is saved; the first save seen carries
        // the second call's level.
        sdk.executeMethod("setUserExtData", game, "{not json", null, null);
        waitFor("the refusal", () -> "数据扩展JSON格式错误!".equals(ShadowToast.getTextOfLatestToast()));

        // ACTION "5" and ROLE_LEVEL "abc" each raise a toast, but the data is still saved with the
        // level as given.
        sdk.executeMethod("setUserExtData", game, "{\"ACTION\":\"5\",\"ROLE_ID\":\"r\",\"ROLE_NAME\":\"n\",\"ROLE_LEVEL\":\"abc\"}", null, null);
        waitFor("the saved role", () -> !server.requests("/login/saveGameInfo.hl").isEmpty());
        assertEquals("abc", server.requests("/login/saveGameInfo.hl").get(0).params.get("roleLv"));
        waitFor("the ACTION toast", () -> "ACTION输入错误！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.showedToast("setUserExtData[ROLE_LEVEL]必须为数字,当前值为:abc"));
    }

    private GetServerListCallback listRecorder() {
        return new GetServerListCallback() {
            public void onSuccess(ServerInfos serverInfos) {
                // Records the size of the full list and of the user's own list.
                results.add(serverInfos.getServerList().size() + " servers, mine " + serverInfos.getUserServerList().size());
            }

            public void onFail(String code, String desc) {
                results.add(code + ": " + desc);
            }
        };
    }

    private SelectServerCallback selectRecorder() {
        return new SelectServerCallback() {
            public void onSuccess() {
                results.add("selected");
            }

            public void onFail(String code, String desc) {
                results.add(code);
            }
        };
    }

    @Test
    public void theServerListAndASelectionNeedALoginAndAListedId() {
        GameActivity game = startGame();
        // Before login, the callback fails at once with code "Fail", so results are read without
        // waiting.
        FastSdk.getServerList(game, "1.0", listRecorder());
        assertEquals("Fail: Please Login First!", results.get(0));

        logIn(game, "chooser");
        FastSdk.getServerList(game, "1.0", listRecorder());
        waitFor("the list", () -> results.size() == 2);
        // "9" is not in the list and fails with "serverId not exist"; "2" is selected. The
        // callbacks are recorded in call order.
        FastSdk.selectServer(game, "9", selectRecorder());
        FastSdk.selectServer(game, "2", selectRecorder());
        waitFor("the selection", () -> results.size() == 4);
        assertEquals("[Fail: Please Login First!, 2 servers, mine 0, serverId not exist, selected]", results.toString());

        // The blocking form lists the just-selected server "2" first among the user's servers.
        ServerInfos blocking = FastSdk.getChannelInterface().getServerList(game, "1.0");
        assertEquals("2", blocking.getUserServerList().get(0).getServerId());
        assertEquals("2区", blocking.getUserServerList().get(0).getServerName());
        assertFalse(FastSdk.getChannelInterface().selectServer(game, "9"));
        // "1" is a listed id, so the blocking select succeeds where "9" does not.
        assertTrue(FastSdk.getChannelInterface().selectServer(game, "1"));
    }

    @Test
    public void biDataIsPostedWithTheUserAndRole() {
        GameActivity game = startGame();
        logIn(game, "measured");
        Map<String, String> role = new HashMap<String, String>();
        role.put("ROLE_ID", "r-7");
        role.put("ZONE_ID", "3");
        // Only ROLE_ID and ZONE_ID are set. They reappear in the BI post as roleid and as clientid
        // "3".
        FastSdk.setUserExtData(game, role);

        FastSdk.getBiInterface(game).sendBIData("level_up", "{\"level\":3}", new SendBICallback() {
            public void onResult(String result) {
                results.add(result);
            }
        });
        waitFor("the BI answer", () -> !results.isEmpty());

        // The callback receives the server's response body as is.
        assertEquals("{\"code\":\"SUCCESS\",\"metric\":\"level_up\"}", results.get(0));
        PlatformServer.Request post = server.requests("/tracking/").stream().filter(r -> "level_up".equals(r.params.get("metric"))).findFirst().get();
        assertEquals("POST", post.method);
        // "9001" is the BiGameId that init took from the server.
        assertEquals("9001", post.params.get("gameid"));
        assertEquals("3", post.params.get("clientid"));
        JSONObject data = JSON.parseObject(post.params.get("jsonString"));
        assertEquals(3, data.getIntValue("level"));
        assertEquals(game.user.getUid(), data.getLong("userid"));
        assertEquals("r-7", data.getString("roleid"));

        // With the server stopped, the callback gets the SDK's network-failure text with status 0,
        // spelled as the SDK spells it.
        server.stop();
        FastSdk.getBiInterface(game).sendBIData("level_up", "{}", new SendBICallback() {
            public void onResult(String result) {
                results.add(result);
            }
        });
        waitFor("the failure", () -> results.size() == 2);
        assertEquals("network probleam! status=0", results.get(1));
    }
}
