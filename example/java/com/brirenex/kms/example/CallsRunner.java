/*
 * Starts HostActivity under Robolectric and plays the calls file named by -Dcalls: each line is a
 * PluginManager method with its JSON argument, or a bare name, as the game's JavaScript calls
 * them; "wait <ms>" lets that much time pass. Prints each return value, and after each call the
 * JavaScript callbacks (printed by the Cocos2d-x stand-in as [JS] lines), the stand-in SDKs' log
 * lines, started activities, scheduled alarms and shown dialogs.
 */
package com.brirenex.kms.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.brirenex.kms.bridge.PluginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CallsRunner {
    private ActivityController<HostActivity> controller;
    private int logsShown;
    private Dialog dialogShown;
    private int alarmsShown;

    @Test
    public void play() throws Exception {
        controller = Robolectric.buildActivity(HostActivity.class).setup();
        PluginManager manager = PluginManager.Companion.getInstance();
        settle(500);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] call = line.split(" ", 2);
            if (call[0].equals("wait")) {
                settle(Long.parseLong(call[1]));
                continue;
            }
            Method method = find(call[0]);
            Object[] args = method.getParameterCount() == 0 ? new Object[0]
                    : new Object[] {call.length > 1 ? call[1] : ""};
            Object result = method.invoke(manager, args);
            if (method.getReturnType() != void.class) {
                System.out.println("< " + result);
            }
            settle(200);
        }
        controller.pause().stop().destroy();
        settle(0);
    }

    private static Method find(String name) {
        for (Method method : PluginManager.class.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() <= 1) {
                return method;
            }
        }
        throw new IllegalArgumentException("no PluginManager." + name);
    }

    /** Lets the given real time pass for the worker threads and the same time on the main looper. */
    private void settle(long millis) throws InterruptedException {
        for (long waited = 0; ; waited += 100) {
            shadowOf(Looper.getMainLooper()).idle();
            if (waited >= millis) {
                break;
            }
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        report();
    }

    private void report() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsShown < logs.size(); logsShown++) {
            ShadowLog.LogItem item = logs.get(logsShown);
            if (item.tag.startsWith("Firebase") || item.tag.startsWith("AIHelp") || item.tag.equals("AuthService")) {
                System.out.println("  [" + item.tag + "] " + item.msg);
            }
        }
        for (Intent started; (started = shadowOf(controller.get()).getNextStartedActivity()) != null; ) {
            System.out.println("  [started] " + started);
        }
        AlarmManager alarmManager = controller.get().getSystemService(AlarmManager.class);
        int alarms = shadowOf(alarmManager).getScheduledAlarms().size();
        if (alarms != alarmsShown) {
            alarmsShown = alarms;
            System.out.println("  [alarms] " + alarms + " scheduled");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != dialogShown && dialog.isShowing()) {
            dialogShown = dialog;
            System.out.println("  [dialog] " + (dialog instanceof AlertDialog
                    ? shadowOf((AlertDialog) dialog).getTitle() : dialog.getClass().getSimpleName()));
        }
    }
}
