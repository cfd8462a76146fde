/*
 * Stand-in for the AIHelp customer-support SDK: there is no support server here. init keeps the
 * app's keys and counts as initialised once all three are given; show opens a plain dialog naming
 * the entrance; user info and push tokens are written to the log under the tag AIHelpSupport.
 */
package net.aihelp.init;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import net.aihelp.config.ApiConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.PublishCountryOrRegion;
import net.aihelp.config.enums.PushPlatform;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;

public class AIHelpSupport {
    public static final String TAG = "AIHelpSupport";
    private static Activity activity;
    private static boolean initialized;

    public static void init(Activity context, String appKey, String domain, String appId) {
        init(context, appKey, domain, appId, "");
    }

    public static void init(Activity context, String appKey, String domain, String appId, String lang) {
        activity = context;
        initialized = !isEmpty(appKey) && !isEmpty(domain) && !isEmpty(appId);
        Log.i(TAG, "init " + appId + "@" + domain + " " + lang + " initialized=" + initialized);
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static void additionalSupportFor(PublishCountryOrRegion region) {
        Log.i(TAG, "additionalSupportFor " + region);
    }

    public static void setOnAIHelpInitializedCallback(OnAIHelpInitializedCallback callback) {
        if (initialized) {
            callback.onAIHelpInitialized();
        }
    }

    public static void show(ApiConfig config) {
        Log.i(TAG, "show " + config.entranceId);
        new AlertDialog.Builder(activity)
                .setTitle(config.entranceId)
                .setMessage(config.welcomeMessage)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void updateUserInfo(UserConfig config) {
        Log.i(TAG, "updateUserInfo " + config);
    }

    public static void setPushTokenAndPlatform(String token, PushPlatform platform) {
        Log.i(TAG, "setPushTokenAndPlatform " + platform + " " + token);
    }

    public static String getSDKVersion() {
        return "stand-in";
    }
}
