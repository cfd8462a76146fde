/*
 * Checks the remote-config, push and support calls of PluginManager: values read from a temp file,
 * the stored push token, a local push followed from scheduling through display and tap to cancel,
 * and the user data written to the support log. The test environment does not fire alarms, so the
 * test hands their saved intents to PushBroadcastReceiver itself.
 */
package com.brirenex.kms.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.belsalix.xsdk.AgentManger;
import com.belsalix.xsdk.aihelp.ServiceAdapter;
import com.belsalix.xsdk.firebase.localpush.PushBroadcastReceiver;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class ServiceTest extends BridgeTest {
    private static File remoteValues;

    @BeforeClass
    public static void serveRemoteValues() throws Exception {
        // The values are written once for the class and the remoteconfig.file property is pointed
        // at them; getRemoteString below is expected to return them.
        remoteValues = File.createTempFile("remote", ".json");
        Files.write(remoteValues.toPath(), "{\"welcome\":\"hello\",\"max_level\":30}".getBytes(StandardCharsets.UTF_8));
        System.setProperty("remoteconfig.file", remoteValues.getPath());
    }

    @AfterClass
    public static void stopServing() {
        // Clearing the property and deleting the file keep these values out of later test classes.
        System.clearProperty("remoteconfig.file");
        remoteValues.delete();
    }

    @Test
    public void getRemoteStringReadsTheFetchedValues() {
        assertEquals("hello", manager.getRemoteString("{\"key\":\"welcome\"}"));
        // A number comes back as its text, and a missing key comes back as an empty string.
        assertEquals("30", manager.getRemoteString("{\"key\":\"max_level\"}"));
        assertEquals("", manager.getRemoteString("{\"key\":\"missing\"}"));
    }

    @Test
    public void getPushTokenReturnsTheRegistrationToken() {
        String token = activity.getSharedPreferences("firebase_messaging", 0).getString("token", null);
        // Setup alone puts a token in place, saved under firebase_messaging.
        assertTrue(token.length() > 0);
        assertEquals(token, manager.getPushToken());
    }

    @Test
    public void aLocalPushIsScheduledShownOpenedAndCancelled() {
        long time = System.currentTimeMillis() + 60000;
        // The second call with the same alarmId 7 replaces this one: the notification below
        // carries the second title, and a single cancel leaves no alarm.
        manager.setLocalPush("{\"alarmId\":7,\"time\":" + time + ",\"title\":\"Old\",\"text\":\"Old\"}");
        manager.setLocalPush("{\"alarmId\":7,\"time\":" + time + ",\"title\":\"Energy\",\"text\":\"Full again\",\"icon\":"
                + android.R.drawable.star_on + "}");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm is set for exactly the given milliseconds.
        assertEquals(time, alarm.getTriggerAtMs());

        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // The receiver shows the notification under id 7, the alarmId, with the given icon
        // resource.
        new PushBroadcastReceiver().onReceive(activity, fired);
        Notification shown = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(7);
        assertEquals("Energy", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Full again", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(android.R.drawable.star_on, shown.getSmallIcon().getResId());

        // A tap is replayed by handing the notification's intent to the same receiver, which then
        // starts the host Activity's class.
        new PushBroadcastReceiver().onReceive(activity, shadowOf(shown.contentIntent).getSavedIntent());
        assertEquals(activity.getClass().getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        manager.cancelLocalPush("{\"alarmId\":7}");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void setUserInfoSendsTheUserToSupport() {
        manager.setUserInfo("{\"data\":{\"userId\":42,\"userAccount\":\"ann\",\"firebasePushToken\":\"tok\"}}");
        // userName joins the account and the id with #, and the custom data holds the account, the
        // id as text and android.os.Build.MODEL.
        assertTrue(logs("AIHelpSupport").contains("updateUserInfo userId=42 userName=ann#42 customData="
                + "{\"用户昵称\":\"ann\",\"用户Id\":\"42\",\"设备型号\":\"" + android.os.Build.MODEL + "\"}"));
        assertTrue(logs("AIHelpSupport").contains("setPushTokenAndPlatform FIREBASE tok"));
        ((ServiceAdapter) AgentManger.getInstance().getServicePlugin()).openNotification(true);
        List<String> sent = logs("AIHelpSupport");
        // openNotification(true) above sends the stored user info again, so the newest support log
        // starts with the same userId.
        assertTrue(sent.get(sent.size() - 1).startsWith("updateUserInfo userId=42 "));
    }

    @Test
    public void startServiceOpensTheSupportEntrance() {
        manager.startService("");
        // An empty argument opens entry E001 and shows a dialog.
        assertTrue(logs("AIHelpSupport").contains("show E001"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
