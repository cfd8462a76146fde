/*
 * Receives the alarms PushWrapper sets. OPEN_NOTIFICATION posts a notification built from the
 * intent's extras (channelId, title, text, icon, alarmId); tapping it sends CLICK_NOTIFICATION
 * back here, which reopens the game through PushWrapper.startActivity.
 */
package com.belsalix.xsdk.firebase.localpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class PushBroadcastReceiver extends BroadcastReceiver {
    private static final String OPEN_NOTIFICATION = "OPEN_NOTIFICATION";
    private static final String CLICK_NOTIFICATION = "CLICK_NOTIFICATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        int alarmId = intent.getIntExtra("alarmId", 0);
        if (CLICK_NOTIFICATION.equals(intent.getAction())) {
            PushWrapper.getInstance().startActivity(context, alarmId);
            return;
        }
        if (!OPEN_NOTIFICATION.equals(intent.getAction())) {
            return;
        }
        String channelId = intent.getStringExtra("channelId");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                    new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        // icon is an optional resource id; without it the system's info icon is shown.
        Long icon = (Long) intent.getSerializableExtra("icon");
        Intent click = new Intent(context, PushBroadcastReceiver.class)
                .setAction(CLICK_NOTIFICATION)
                .putExtra("alarmId", alarmId);
        builder.setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("text"))
                .setSmallIcon(icon != null ? icon.intValue() : android.R.drawable.ic_dialog_info)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, alarmId, click,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(alarmId, builder.build());
    }
}
