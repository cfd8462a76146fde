/*
 * Checks what the analytics calls of PluginManager forward to FirebaseAnalytics, read back as log
 * lines. Each test compares the whole list, so a call that must send nothing is proven by its
 * absence.
 */
package com.brirenex.kms.bridge;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

public class AnalyticsTest extends BridgeTest {
    /** What the calls sent, without the channel that start sets. */
    private static List<String> firebase() {
        return logs("FirebaseAnalytics").stream()
                .filter(message -> !message.contains("channel_name")).collect(Collectors.toList());
    }

    @Test
    public void logEventSendsTheEventWithItsTypedAttributes() {
        manager.logEvent("{\"eventName\":\"level_up\",\"eventAttribute\":{\"level\":5,\"at\":1700000000000,\"track_update\":1}}");
        manager.logEvent("{\"eventName\":\"\",\"eventAttribute\":{\"level\":6}}");
        manager.logEvent("{\"pluginName\":\"adjust\",\"eventName\":\"level_up\"}");
        manager.logEvent("{\"pluginName\":\"firebase\",\"eventName\":\"tap\"}");
        // Only two of the four calls reach Firebase: the empty eventName and the adjust-only call
        // send nothing. track_update is dropped from the attributes while level and at stay.
        assertEquals("[logEvent level_up Bundle[{at=1700000000000, level=5}], logEvent tap Bundle[{}]]", firebase().toString());
    }

    @Test
    public void purchaseLogEventSendsEachValueAsText() {
        manager.purchaseLogEvent("{\"pluginName\":\"Adjust\",\"eventName\":\"purchase\"}");
        manager.purchaseLogEvent("{\"pluginName\":\"firebase\",\"eventName\":\"purchase\",\"eventData\":{\"price\":0.99}}");
        // The call for Adjust sends nothing to Firebase; only the firebase call with eventData
        // logs a purchase event.
        assertEquals("[logEvent purchase Bundle[{price=0.99}]]", firebase().toString());
    }

    @Test
    public void superAndDynamicPropertiesBecomeUserPropertiesAndDefaultParameters() {
        manager.setSuperProperties("{\"eventData\":{\"vip\":3}}");
        manager.setDynamicProperties("{\"pluginName\":\"firebase\",\"eventData\":{\"stage\":\"b\"}}");
        // Each property set is sent twice, first as a user property and then as default event
        // parameters, in that order.
        assertEquals("[setUserProperty vip=3, setDefaultEventParameters Bundle[{vip=3}], "
                + "setUserProperty stage=b, setDefaultEventParameters Bundle[{stage=b}]]", firebase().toString());
    }

    @Test
    public void setUserPropertiesSetsEachEntry() {
        manager.setUserProperties("{\"eventName\":\"user_add\",\"eventData\":{\"coins\":10}}");
        assertEquals("[setUserProperty coins=10]", firebase().toString());
    }

    @Test
    public void setUserIdNeedsAUserId() {
        // Without a userId nothing is sent.
        manager.setUserId("{}");
        manager.setUserId("{\"userId\":\"u1\"}");
        assertEquals("[setUserId u1]", firebase().toString());
    }

    @Test
    public void analyticsPluginNamesListsTheLoadedPlugins() {
        // The empty argument is accepted; the count is 1 because only firebase is loaded.
        assertEquals("{\"count\":1,\"pluginNames\":[\"firebase\"]}", manager.getAnalyticsPluginNames(""));
    }
}
