package com.brirenex.kms.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belsalix.xsdk.AgentManger;

import org.junit.Test;

public class StartTest extends BridgeTest {
    @Test
    public void startLoadsEveryPluginNamedInTheMetaData() {
        AgentManger agent = AgentManger.getInstance();
        assertEquals("[firebase]", agent.getAnalyticsPlugins().keySet().toString());
        assertEquals("[localads]", agent.getAdsPlugins().keySet().toString());
        assertEquals("[localreview]", agent.getUserPlugins().keySet().toString());
        assertTrue(agent.getPushPlugin() != null && agent.getCrashPlugin() != null
                && agent.getRemoteConfigPlugin() != null && agent.getServicePlugin() != null);
    }
}
