package com.brirenex.kms.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belsalix.xsdk.AgentManger;
import com.brirenex.kms.bridge.plugins.NativeCallback;

import org.junit.Test;

import java.util.stream.Collectors;

public class StartTest extends BridgeTest {
    @Test
    public void startLoadsEveryPluginNamedInTheMetaData() {
        AgentManger agent = AgentManger.getInstance();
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
        assertEquals("[onPause, onResume, onStop]", logs("aihelp.ServiceAdapter").stream()
                .filter(message -> message.startsWith("on")).collect(Collectors.toList()).toString());
    }

    @Test
    public void callbacksKeepTheirTextInsideTheScriptString() {
        new NativeCallback().nativeCallback("mail", "{\"msg\":\"it's 100% C:\\\\temp\"}");
        assertEquals("[kms.plugins.mail.nativeCallBack('{\"msg\":\"it\\'s 100% C:\\\\\\\\temp\"}')]", js().toString());
    }
}
