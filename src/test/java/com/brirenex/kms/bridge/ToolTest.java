/*
 * Robolectric tests of the bridge's tool calls, each given a JSON string and checked through what
 * Android recorded: started activities, the latest dialog, the vibrator shadow, or stub log lines.
 * Some edit the package metadata that the channel and SPM getters read.
 */
package com.brirenex.kms.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ToolTest extends BridgeTest {
    private static final String STORE_PAGE = "market://details?id=com.brirenex.kms.bridge";

    /**
     * Each call takes the next started intent from the activity's shadow, so it returns null once
     * all started intents are consumed.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void gotoReviewOpensTheStorePageThroughTheReviewPlugin() {
        manager.gotoReview("{\"channel\":\"googleplay\"}");
        assertEquals(STORE_PAGE, started().getDataString());
    }

    @Test
    public void openMarketChoosesTheStoreOfTheChannel() {
        manager.openMarket("{\"channel\":\"googleplay\"}");
        assertEquals(STORE_PAGE, started().getDataString());

        // Makes the Huawei store resolve a market view intent for this page; afterwards xiaomi
        // still starts nothing and huawei targets that package.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.huawei.appmarket";
        store.activityInfo.name = "com.huawei.appmarket.MainActivity";
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, store);
        manager.openMarket("{\"channel\":\"xiaomi\"}");
        assertNull(started());
        manager.openMarket("{\"channel\":\"huawei\"}");
        assertEquals("com.huawei.appmarket", started().getComponent().getPackageName());
    }

    @Test
    public void openMailWritesToTheAddressWithTheVersionAsSubject() {
        manager.openMail("{\"mailAdress\":\"help@example.com\"}");
        // The started intent wraps the mail intent in EXTRA_INTENT, the way a chooser carries its
        // target.
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:help@example.com", mail.getDataString());
        assertEquals("1.0.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void reportExceptionRecordsTheInfo() {
        manager.reportException("{\"info\":\"boom\"}");
        assertEquals("[recordException java.lang.Exception: boom]", logs("FirebaseCrashlytics").toString());
    }

    @Test
    public void spmIsHandedToSignInAndReadFromTheMetaData() {
        // This log line is present before setSpm is called, so the metadata SPM was already handed
        // to sign-in at startup.
        assertTrue(logs("AuthService").contains("setSpm kms.example.spm"));
        manager.setSpm("{\"spm\":\"a.b\"}");
        assertTrue(logs("AuthService").contains("setSpm a.b"));
        // getSpm still returns the metadata value after setSpm("a.b"), so it reads metadata, not
        // the last value set.
        assertEquals("kms.example.spm", manager.getSpm());
        // Edits the installed package's live metadata; the getters below then return empty
        // strings, so they read metadata on each call.
        Bundle metaData = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        metaData.remove("SPM");
        metaData.remove("APP_CHANNEL");
        assertEquals("", manager.getSpm());
        assertEquals("", manager.getChannel());
    }

    @Test
    public void deviceAndAppFacts() {
        assertEquals("en-US", manager.getLanguage());
        assertEquals("googleplay", manager.getChannel());
        // Compared as an exact string, so the key order deviceName then deviceModel matters.
        assertEquals("{\"deviceName\":\"" + Build.DEVICE + "\",\"deviceModel\":\"" + Build.MODEL + "\"}",
                manager.getDeviceInfos());
        String deviceId = manager.getDeviceId("");
        assertFalse(deviceId.isEmpty());
        // A second call must return the same id, not a fresh one.
        assertEquals(deviceId, manager.getDeviceId(""));
    }

    @Test
    public void showWebSceneShowsThePage() {
        manager.showWebScene("{}");
        manager.showWebScene("{\"url\":\"http://127.0.0.1:8000/notice.html\"}");
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("http://127.0.0.1:8000/notice.html", shadowOf(findWebView(dialog)).getLastLoadedUrl());
    }

    private static WebView findWebView(Dialog dialog) {
        android.view.ViewGroup content = dialog.findViewById(android.R.id.content);
        // Assumes the WebView is the first child of the dialog's content view; another layout
        // would fail the cast.
        return (WebView) content.getChildAt(0);
    }

    @Test
    public void doVibratorPlaysAOneShotOrAPattern() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        manager.doVibrator("{\"milliseconds\":200}");
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        // A pattern array uses repeat as the index where repetition restarts, as in Android's
        // Vibrator.
        manager.doVibrator("{\"milliseconds\":[0,200,100,200],\"repeat\":1}");
        assertArrayEquals(new long[] {0, 200, 100, 200}, shadowOf(vibrator).getPattern());
        assertEquals(1, shadowOf(vibrator).getRepeat());
    }
}
