/*
 * Checks how FastSdk starts up through its static API. Before init it answers with the empty
 * channel: null channel info, zero balance and no account management. After init with an Activity,
 * a ChannelInterfaceProxy serves the configured channel, and a missing meta-data key gives an
 * empty string. The tests also trace how BuildPackageInfo derives the channel class and its URLs
 * from the channel name and id, what init shows when there is no network, and which activities
 * exit finishes.
 */
package com.belrevex.open.fastaccess.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.belrevex.open.fastaccess.channel.impl.fastaccess.FASTACCESSChannelInterfaceImpl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends SdkTestBase {

    @Test
    public void initBuildsTheConfiguredChannelBehindTheProxy() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Before FastSdk.init the channel interface is the shared EMPTY_IMPL instance, and every
        // query here gives its empty answer.
        assertSame(EmptyChannelInterfaceImpl.EMPTY_IMPL, FastSdk.getChannelInterface());
        assertNull(FastSdk.getChannelInfo());
        assertEquals(0, FastSdk.getBalance());
        assertFalse(FastSdk.hasAccountManage());

        // init replaces the empty implementation with a proxy for the channel "fastaccess" with
        // product 1001.
        FastSdk.init(activity);

        assertTrue(FastSdk.getChannelInterface() instanceof ChannelInterfaceProxy);
        assertEquals("fastaccess", FastSdk.getChannelInfo().getChannel());
        assertEquals(Integer.valueOf(1001), FastSdk.getChannelInfo().getProductId());
        // The proxy reports channel info equal to that of the fastaccess implementation's static
        // instance.
        assertEquals(FASTACCESSChannelInterfaceImpl.instance.getChannelInfo(), FastSdk.getChannelInfo());
        assertEquals("v2.6", FastSdk.getSdkVersion());
        assertEquals("from the manifest", FastSdk.getMetaDataConfig(activity, "example_meta"));
        // A key the manifest does not define gives "" rather than null.
        assertEquals("", FastSdk.getMetaDataConfig(activity, "no_such_key"));
    }

    @Test
    public void theConfigNamesTheChannelClassAndItsUrls() {
        // Worked example for channel "360x" with id 5. The class name is the package impl._360x
        // plus the class _360XChannelInterfaceImpl, so the name is prefixed with an underscore and
        // upper-cased in the class name. The login URL is accessOpenApiUrl +
        // "login/loginByChannel.hl?channelId=5&channel=360x". The notify URL is chargeOpenApiUrl +
        // "validate_360x.hl". Both base URLs end in a slash here, and each result keeps a single
        // one.
        BuildPackageInfo info = com.alibaba.fastjson.JSON.parseObject(
                "{\"accessOpenApiUrl\":\"http://a.example/api/\",\"chargeOpenApiUrl\":\"http://c.example/\",\"channelInfo\":{\"id\":5,\"channel\":\"360x\"}}",
                BuildPackageInfo.class);
        assertEquals("com.belrevex.open.fastaccess.channel.impl._360x._360XChannelInterfaceImpl", info.getChannelInterfaceImplClassName());
        assertEquals("http://a.example/api/login/loginByChannel.hl?channelId=5&channel=360x", info.getLoginValidateUrl());
        assertEquals("http://c.example/validate_360x.hl", info.getNotifyUrl());
    }

    @Test
    public void withoutNetworkInitAsksToOpenTheSettings() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info means no connection, and init answers that with an
        // AlertDialog.
        shadowOf(cm).setActiveNetworkInfo(null);

        FastSdk.init(activity);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button is labelled "退出". The positive button starts the settings screen
        // through startActivityForResult.
        assertEquals("退出", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void exitFinishesTheActivitiesKeptSinceOnCreate() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        Activity gone = Robolectric.buildActivity(Activity.class).setup().get();
        // Each onCreate keeps its activity and onDestroy drops it again, so only first and second
        // are still kept when exit runs.
        FastSdk.onCreate(first);
        FastSdk.onCreate(second);
        FastSdk.onCreate(gone);
        FastSdk.onDestroy(gone);

        // exit is called on the channel interface itself rather than through FastSdk.exit, and it
        // finishes every activity still kept.
        FastSdk.getChannelInterface().exit();

        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
        assertFalse(gone.isFinishing());
    }
}
