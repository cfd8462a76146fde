/*
 * Robolectric tests of bridge startup: plugins loaded from the app metadata, lifecycle calls
 * reaching the service plugin in order, escaping of callback text into a JavaScript call, and
 * empty results with no script call on malformed input.
 */
package com.brirenex.kms.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.belsalix.xsdk.AgentManger;
import com.brirenex.kms.bridge.plugins.NativeCallback;

import org.json.JSONException;
import org.junit.Test;

import java.util.stream.Collectors;

public class StartTest extends BridgeTest {
    @Test
    public void startLoadsEveryPluginNamedInTheMetaData() {
        AgentManger agent = AgentManger.getInstance();
        // The printed key set pins the exact plugins loaded, so any extra one fails.
        assertEquals("[firebase]", agent.getAnalyticsPlugins().keySet().toString());
        assertEquals("[localads]", agent.getAdsPlugins().keySet().toString());
        assertEquals("[localreview]", agent.getUserPlugins().keySet().toString());
        assertTrue(agent.getPushPlugin() != null && agent.getCrashPlugin() != null
                && agent.getRemoteConfigPlugin() != null && agent.getServicePlugin() != null);
        assertTrue(logs("FirebaseAnalytics").contains("setUserProperty channel_name=official"));
    }

    @Test
    public void lifecycleEventsReachTheSdkPlugins() {
        manager.onPause();
        manager.onResume();
        manager.onStop();
        // Filtering on the "on" prefix ignores the tag's other messages but keeps the call order.
        assertEquals("[onPause, onResume, onStop]", logs("aihelp.ServiceAdapter").stream()
                .filter(message -> message.startsWith("on")).collect(Collectors.toList()).toString());
    }

    @Test
    public void callbacksKeepTheirTextInsideTheScriptString() {
        new NativeCallback().nativeCallback("mail", "{\"msg\":\"it's 100% C:\\\\temp\"}");
        // The payload's two backslashes become four and the quote becomes \', with % untouched, so
        // the text stays inside the single-quoted script argument.
        assertEquals("[kms.plugins.mail.nativeCallBack('{\"msg\":\"it\\'s 100% C:\\\\\\\\temp\"}')]", js().toString());
    }

    @Test
    public void badJsonFallsBackWithoutACallback() {
        assertEquals("", manager.getRemoteString("not json"));
        manager.logEvent("not json");
        manager.downloadWithInstall("{\"downloadUrl\":\"http://127.0.0.1:8000/game.apk\"}");
        manager.doVibrator("{\"milliseconds\":[200]}");
        manager.doQuickUnbind("not json");
        manager.doQuickBind("not json");
        idle();
        assertEquals("[]", js().toString());
        // Unlike the calls above, this one lets a JSONException reach the caller.
        assertThrows(JSONException.class, () -> manager.getOrderStateByOrderId("{\"orderId\":\"o1\"}"));
    }
}
