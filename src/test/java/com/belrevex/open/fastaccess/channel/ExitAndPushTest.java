/*
 * Checks two flows on a started game: both branches of the test channel's exit dialog, and a local
 * notification from scheduling through alarm, display and opening to clearing. Assertions read the
 * game's last heard callback and Robolectric's shadow alarm and notification managers.
 */
package com.belrevex.open.fastaccess.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.belrevex.example.GameActivity;
import com.belrevex.open.fastaccess.channel.push.PushCallbackInterface;
import com.belrevex.open.fastaccess.channel.push.PushInterface;
import com.belrevex.open.fastaccess.channel.push.model.LocalMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExitAndPushTest extends SdkTestBase {

    @Test
    public void theExitDialogsButtonsEndInCustomExitOrExitSuccess() {
        GameActivity game = startGame();

        // The first exit takes the branch for a channel without its own exit screen. That branch
        // must report onCustomExit and close its dialog, before a second exit opens a fresh
        // dialog.
        FastSdk.exit(game, null, game);
        Dialog exitDialog = ShadowDialog.getLatestDialog();
        click(decor(exitDialog), "模拟渠道无自己的退出界面");
        assertEquals("onCustomExit(自定义退出代码)", lastHeard(game));
        assertFalse(exitDialog.isShowing());

        FastSdk.exit(game, null, game);
        click(decor(ShadowDialog.getLatestDialog()), "模拟渠道有自己的退出界面");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The second branch only reports onExitSuccess after its confirmation's positive button.
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        assertEquals("onExitSuccess(渠道退出成功)", lastHeard(game));
    }

    @Test
    public void aLocalNotificationIsScheduledShownOpenedAndCleared() throws Exception {
        GameActivity game = startGame();
        final List<Long> opened = new CopyOnWriteArrayList<Long>();
        PushInterface push = FastSdk.getPushInterface(game);
        push.setPushCallback(new PushCallbackInterface() {
            public void onNotificationOpened(long notificationId) {
                opened.add(notificationId);
            }
        });
        LocalMessage message = new LocalMessage();
        message.setTitle("Energy full");
        message.setContent("Come back and play");
        // Scheduled one minute ahead; the alarm's trigger time must equal exactly this value.
        message.setTime(System.currentTimeMillis() + 60000);

        long id = push.addLocalNotification(game, message);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(message.getTime(), alarm.getTriggerAtMs());
        // Firing the alarm by hand and then idling the main looper lets the posted work show the
        // notification before it is read.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE));
        // The id returned by addLocalNotification is also the notification's id once cast to int.
        Notification shown = notifications.getNotification((int) id);
        assertEquals("Energy full", shown.extras.getString(Notification.EXTRA_TITLE));

        // Feeding the content intent through FastSdk.onNewIntent must reach the push callback
        // once, with the same id.
        FastSdk.onNewIntent(shadowOf(shown.contentIntent).getSavedIntent());
        assertEquals("[" + id + "]", opened.toString());

        // A second message leaves a pending alarm beside the shown notification, so clearing must
        // remove both.
        push.addLocalNotification(game, message);
        push.clearLocalNotifications(game);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, notifications.size());
    }
}
