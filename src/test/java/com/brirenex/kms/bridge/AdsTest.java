/*
 * Drives the ads calls of PluginManager and checks two outputs: the state codes sent to the
 * kms.plugins.ads callbacks and the FirebaseAnalytics log lines. Reward videos are loaded before
 * they are shown, and the close callbacks are reached by advancing the main looper. The expected
 * total_ad_time follows the real sleeps, so the tests mix Thread.sleep with advance.
 */
package com.brirenex.kms.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AdsTest extends BridgeTest {
    /**
     * Left without its closing brace so each test can end it with "}" for a load or with SHOW's
     * placement fields for a show. The id holds no colon, so replace(":2", ...) changes only
     * adsType.
     */
    private static final String REWARD = "{\"adsType\":2,\"adsId\":\"ca-app-pub-00001234567890123456\"";
    private static final String SHOW = ",\"position\":0,\"width\":320,\"height\":50,\"currentScene\":\"shop\"}";

    private boolean sent(String script) {
        // Matches anywhere in a script, so a call passes whatever else was sent before or after
        // it.
        return js().contains("kms.plugins.ads." + script);
    }

    @Test
    public void loadVideoPreloadsAndReportsIt() {
        manager.loadVideo(REWARD + "}");
        idle();
        // State 36 reports a loaded reward video, and the message carries the id back.
        assertTrue(sent("loadCallBack('{\"state\":36,\"msg\":\"rewardVideo loaded ca-app-pub-00001234567890123456\"}')"));
        // Only the newest FirebaseAnalytics line is checked, so the preload event must be the last
        // one logged after loading.
        assertTrue(logs("FirebaseAnalytics").get(logs("FirebaseAnalytics").size() - 1)
                .startsWith("logEvent kms_preload_ad Bundle[{"));
    }

    @Test
    public void showVideoCountsTheSecondsTheRewardVideoShows() throws Exception {
        manager.loadVideo(REWARD + "}");
        manager.showVideo(REWARD + SHOW);
        idle();
        assertTrue(sent("showCallBack('{\"state\":30,\"msg\":\"rewardVideo shown ca-app-pub-00001234567890123456\"}')"));
        assertTrue(logs("FirebaseAnalytics").stream().anyMatch(message ->
                message.startsWith("logEvent kms_show_ad ") && message.contains("kms_is_success=true")));
        // The 2500 ms sleep is real time, and total_ad_time=2 below expects whole seconds. advance
        // then moves the looper clock 3000 ms to reach the full-display (35) and close (32)
        // callbacks.
        Thread.sleep(2500);
        advance(3000);
        assertTrue(sent("showCallBack('{\"state\":35,\"msg\":\"rewardVideo fully displayed\"}')"));
        assertTrue(sent("showCallBack('{\"state\":32,\"msg\":\"rewardVideo closed\"}')"));
        assertTrue(logs("FirebaseAnalytics").contains("setUserProperty total_ad_num=1"));
        assertTrue(logs("FirebaseAnalytics").contains("setUserProperty total_ad_time=2"));
    }

    @Test
    public void stoppedTimeIsLeftOutOfTheAdTime() throws Exception {
        manager.loadVideo(REWARD + "}");
        manager.showVideo(REWARD + SHOW);
        idle();
        // 1500 ms pass between onStop and onRestart and 1000 ms after it; the expected total of 1
        // second leaves the stopped time out.
        manager.onStop();
        Thread.sleep(1500);
        manager.onRestart();
        Thread.sleep(1000);
        advance(3000);
        assertTrue(logs("FirebaseAnalytics").contains("setUserProperty total_ad_time=1"));
    }

    @Test
    public void eachAdTypeReportsItsOwnCodes() {
        // Types 1, 0 and 3 are shown without loading first.
        manager.showVideo(REWARD.replace(":2", ":1") + SHOW);
        manager.showVideo(REWARD.replace(":2", ":0") + SHOW);
        manager.showVideo(REWARD.replace(":2", ":3") + SHOW);
        manager.loadVideo(REWARD.replace(":2", ":0") + "}");
        idle();
        // The full list proves only three scripts went out: the interstitial reports 22 because
        // nothing was loaded, the banner 10 and the splash 50. The banner load sends nothing.
        assertEquals("[kms.plugins.ads.showCallBack('{\"state\":22,\"msg\":\"interstitial not loaded\"}'), "
                + "kms.plugins.ads.showCallBack('{\"state\":10,\"msg\":\"banner shown ca-app-pub-00001234567890123456\"}'), "
                + "kms.plugins.ads.showCallBack('{\"state\":50,\"msg\":\"splash shown ca-app-pub-00001234567890123456\"}')]",
                js().toString());
        // The splash closes on the looper clock and reports 56.
        advance(3000);
        assertTrue(sent("showCallBack('{\"state\":56,\"msg\":\"splash closed\"}')"));
    }

    @Test
    public void aRewardVideoShownWithoutPreloadIsNotCounted() {
        manager.showVideo(REWARD + SHOW);
        // This load sends no callback, as the single-entry list below shows.
        manager.loadVideo("{\"adsType\":2,\"adsId\":\"short\"}");
        idle();
        assertEquals("[kms.plugins.ads.showCallBack('{\"state\":34,\"msg\":\"rewardVideo not loaded\"}')]", js().toString());
        // A reward video that failed with 34 adds nothing to total_ad_num or total_ad_time.
        assertTrue(logs("FirebaseAnalytics").stream().noneMatch(message -> message.contains("total_ad")));
    }
}
