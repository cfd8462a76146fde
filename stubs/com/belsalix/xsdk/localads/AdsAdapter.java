/*
 * Stand-in for an ad network plugin: there is no ad network here, so each ad "shows" for
 * SHOW_MILLIS without drawing anything. It reports the result codes AdsPlugin handles through
 * PluginWrapper.onActionResult on the main thread: preload 25 (interstitial) or 36 (reward
 * video); show 10 (banner), 50 then 56 (splash), 20 then 23 (interstitial), 30 then 35 and 32
 * (reward video). An interstitial or reward video that was not preloaded fails with 22 or 34,
 * and each preload serves one show.
 */
package com.belsalix.xsdk.localads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belsalix.xsdk.InterfaceAds;
import com.belsalix.xsdk.PluginWrapper;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class AdsAdapter implements InterfaceAds {
    public static final long SHOW_MILLIS = 3000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<Integer> preloaded = new HashSet<>();

    public AdsAdapter(Context context) {
    }

    @Override
    public String getPluginName() {
        return "localads";
    }

    private void report(long delayMillis, final int code, final String msg) {
        handler.postDelayed(() -> PluginWrapper.onActionResult(this, code, msg), delayMillis);
    }

    @Override
    public void preloadAds(int adsType, Hashtable<String, String> adsInfo) {
        if (adsType == 3) {
            preloaded.add(3);
            report(0, 25, "interstitial loaded " + adsInfo.get("interstitialId"));
        } else if (adsType == 7) {
            preloaded.add(7);
            report(0, 36, "rewardVideo loaded " + adsInfo.get("rewardVideoId"));
        }
    }

    @Override
    public void showAds(int adsType, Hashtable<String, String> adsInfo) {
        switch (adsType) {
            case 2:
                report(0, 10, "banner shown " + adsInfo.get("bannerId"));
                break;
            case 1:
                report(0, 50, "splash shown " + adsInfo.get("splashId"));
                report(SHOW_MILLIS, 56, "splash closed");
                break;
            case 3:
                if (!preloaded.remove(3)) {
                    report(0, 22, "interstitial not loaded");
                    break;
                }
                report(0, 20, "interstitial shown " + adsInfo.get("interstitialId"));
                report(SHOW_MILLIS, 23, "interstitial closed");
                break;
            case 7:
                if (!preloaded.remove(7)) {
                    report(0, 34, "rewardVideo not loaded");
                    break;
                }
                report(0, 30, "rewardVideo shown " + adsInfo.get("rewardVideoId"));
                report(SHOW_MILLIS, 35, "rewardVideo fully displayed");
                report(SHOW_MILLIS, 32, "rewardVideo closed");
                break;
        }
    }
}
