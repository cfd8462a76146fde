/*
 * Starts the KMS core for the host Activity: keeps the Activity for the modules that show views
 * and reads the KMS configuration (DownloadChannel, VersionManifestUrl, ...) from the
 * application's meta-data.
 */
package com.brirenex.kms.core;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

public class CoreWrapper {
    private static final String LOG_TAG = "CoreWrapper";
    private static Activity sActivity;
    private static final HashMap<String, Object> sKmsConfig = new HashMap<>();

    public static void initAllModules(Activity activity) {
        sActivity = activity;
        sKmsConfig.clear();
        try {
            Bundle metaData = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                for (String key : metaData.keySet()) {
                    sKmsConfig.put(key, metaData.get(key));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, "initAllModules", e);
        }
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static HashMap<String, Object> getKmsConfig() {
        return sKmsConfig;
    }

    /**
     * The default locale as a BCP 47 tag, for example en-US.
     */
    public static String getLanguageTag() {
        return Locale.getDefault().toLanguageTag();
    }
}
