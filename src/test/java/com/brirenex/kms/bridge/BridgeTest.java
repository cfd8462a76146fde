/*
 * Starts the bridge as a host Activity does (setActivity, then InitManager) and collects what
 * comes back: the JavaScript callbacks the Cocos2d-x stand-in prints, and the log lines the
 * Firebase and AIHelp stand-ins write.
 */
package com.brirenex.kms.bridge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.belsalix.xsdk.AgentManger;
import com.belsalix.xsdk.PluginWrapper;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Statics would otherwise carry over between tests, so start resets the singletons itself and each
 * test begins with a new PluginManager.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BridgeTest {
    protected ActivityController<Activity> controller;
    protected Activity activity;
    protected PluginManager manager;
    /**
     * Collects everything printed to System.out during a test; js() reads the scripts back from
     * it.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream systemOut;

    @Before
    public void start() throws Exception {
        // Clearing the init flag and the instances makes InitManager below run its setup again,
        // instead of keeping the previous test's manager and agent.
        reset(PluginManager.class, "isInited", false);
        reset(PluginManager.class, "_instance", null);
        reset(AgentManger.class, "mInstance", null);
        // These static collections in PluginWrapper are emptied so that listeners and callbacks
        // left by earlier tests receive nothing from this one.
        for (String name : new String[] {"sListeners", "sCallbacks"}) {
            Field field = PluginWrapper.class.getDeclaredField(name);
            field.setAccessible(true);
            ((Collection<?>) field.get(null)).clear();
        }
        systemOut = System.out;
        // Autoflush and UTF-8 make each printed script readable from out as soon as it is written.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        // setup() takes the Activity through create, start and resume, so the Activity is resumed
        // when the bridge receives it.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        manager = PluginManager.Companion.getInstance();
        manager.setActivity(activity);
        manager.InitManager();
        // Runs what initialization posted to the main looper, so each test starts with those
        // results in place.
        idle();
    }

    @After
    public void restoreOut() {
        // Puts the real output back so later classes print normally.
        System.setOut(systemOut);
    }

    private static void reset(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // The fields are static, so the target object is null.
        field.set(null, value);
    }

    protected static void idle() {
        // Runs only tasks that are already due; delayed ones wait for advance.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void advance(long millis) {
        // Moves the main looper's clock forward by the given time and runs each delayed task that
        // falls due, such as the one-second net-speed ticks or the ad close timers.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until the condition holds, for results that come from other threads. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 10 seconds and idles the looper on each pass, so results
        // posted back from other threads get to run. Past the limit the test fails with "timed
        // out".
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
        }
    }

    /** The JavaScript the bridge sent, one script per entry, in order. */
    protected List<String> js() {
        List<String> scripts = new ArrayList<>();
        // The whole captured output is re-read on each call, so the list holds every script sent
        // since the test started.
        for (String line : out.toString().split("\n")) {
            if (line.startsWith("[JS] ")) {
                scripts.add(line.substring(5));
            }
        }
        return scripts;
    }

    /** The JSON of the last call to kms.plugins.<callback>, for example "login.loginCallBack". */
    protected JSONObject last(String callback) throws JSONException {
        String script = null;
        for (String sent : js()) {
            // The "('" suffix stops a name from matching a longer callback that starts with it,
            // and the loop keeps the last match.
            if (sent.startsWith("kms.plugins." + callback + "('")) {
                script = sent;
            }
        }
        if (script == null) {
            throw new AssertionError("no " + callback + " in " + js());
        }
        // The offset is 12 for "kms.plugins." plus 2 for "('", and the trailing "')" is cut off,
        // so kms.plugins.pay.payCallBack('{"state":1}') leaves {"state":1}. Escaped quotes and
        // backslashes are then undone before parsing.
        return new JSONObject(script.substring(callback.length() + 14, script.length() - 2)
                .replace("\\'", "'").replace("\\\\", "\\"));
    }

    /** The messages logged under the tag, in order. */
    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // ShadowLog keeps the Log calls made under each tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
