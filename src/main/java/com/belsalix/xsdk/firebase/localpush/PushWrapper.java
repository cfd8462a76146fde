/*
 * Schedules and cancels local notification alarms through AlarmManager and reports outcomes to a
 * PushAdapter. setAlarmTimer must run first in a process: it stores the calling Activity and the
 * adapter on the shared instance, builds a broadcast intent for PushBroadcastReceiver, and keeps
 * the resulting PendingIntent in pushMap under its alarm id. cancelAlarmTimer finds the
 * PendingIntent in that map, and startActivity relies on the stored Activity and adapter to reopen
 * that Activity's class and report back.
 */
package com.belsalix.xsdk.firebase.localpush;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.belsalix.xsdk.firebase.PushAdapter;
import com.belsalix.xsdk.firebase.R;

import java.util.Hashtable;

public class PushWrapper {
    PushAdapter pushAdapter;
    static PushWrapper mInstance;
    public Activity activity;
    AlarmManager alarmManager;
    /**
     * Maps each alarm id (a boxed Integer) to its PendingIntent. The map lives in memory only, so
     * only alarms set through this instance in the current process can be cancelled.
     */
    Hashtable pushMap = new Hashtable();
    /**
     * Creates the shared instance on first call; every caller then gets that same object.
     */
    public static PushWrapper getInstance() {
        if (mInstance == null) {
            mInstance = new PushWrapper();
        }
        return mInstance;
    }

    public void setAlarmTimer(Context context, PushAdapter pushAdapter, Hashtable data) {
        try {
            // context must be an Activity. Any other type throws ClassCastException, which the
            // catch below absorbs, and nothing is scheduled.
            activity = (Activity)context;
            this.pushAdapter = pushAdapter;

            Intent alarmIntent = new Intent(context, PushBroadcastReceiver.class);
        
            long alarmTime = 0;
            // A missing alarmId is reported to the adapter with code 3 and nothing is scheduled.
            if (data.get("alarmId") == null) {
                this.pushAdapter.onPushResult(3, "alarmId is null");
                return;
            }
        
            // time is used as an RTC_WAKEUP trigger, that is, wall-clock milliseconds since the
            // epoch. When time is absent the trigger stays 0.
            if (data.get("time") != null) {
                alarmTime = Long.parseLong(data.get("time").toString());
            }

            int alarmId = Integer.parseInt(data.get("alarmId").toString());
        
            String channelId = activity.getString(R.string.default_notification_channel_id);
        
            alarmIntent.setAction("OPEN_NOTIFICATION");
            alarmIntent.putExtra("alarmId",alarmId);
            alarmIntent.putExtra("channelId",channelId);
            // title and text are required. A missing one throws NullPointerException into the
            // catch, so no alarm is set and the adapter gets no result.
            alarmIntent.putExtra("title",data.get("title").toString());
            alarmIntent.putExtra("text",data.get("text").toString());
            alarmIntent.putExtra("icon",data.get("icon") == null ? null : Long.valueOf(data.get("icon").toString()));
        
            // alarmId serves as the request code. Each id therefore gets its own PendingIntent,
            // and the same id with the same action and receiver resolves to the matching existing
            // one, whose extras are replaced by this title and text.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, alarmIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // A later alarm with the same id replaces the earlier map entry.
            pushMap.put(alarmId,pendingIntent);


            AlarmManager manager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);

            // setExactAndAllowWhileIdle can fire during Doze. Older releases fall back to
            // setAlarmClock, then setExact, then set, which is exact before KitKat.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            }
            else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                manager.setAlarmClock(new AlarmManager.AlarmClockInfo(alarmTime, pendingIntent), pendingIntent);
            }
            else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                manager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            }
            else
            {
                manager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } 
    }

    public void onResult(int code, String msg) {
        pushAdapter.onPushResult(code, msg);
    }

    /**
     * Reports code 4 with the id through the singleton, then starts a fresh instance of the stored
     * Activity class. FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity.
     * activity and pushAdapter both come from setAlarmTimer, so calling this before it throws
     * NullPointerException.
     */
    public void startActivity(Context context, int alarmId) {
        getInstance().onResult(4, "alarmId : " + alarmId);
        Intent it = new Intent(context, activity.getClass());
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }

    /**
     * Returns silently when the id is missing or was never scheduled through pushMap.
     */
    public void cancelAlarmTimer(Context context, Hashtable data) {
        if (data.get("alarmId") == null) {
            return;
        }
        int alarmId = Integer.parseInt(data.get("alarmId").toString());
        if (pushMap.get(alarmId) == null) {
            return;
        }
        alarmManager = (AlarmManager) context
        .getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = (PendingIntent)pushMap.get(alarmId);
        alarmManager.cancel(pendingIntent);
    }
}
