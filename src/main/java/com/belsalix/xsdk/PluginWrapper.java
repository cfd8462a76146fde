/*
 * Holds the host Activity for the xsdk plugins, runs work on the main thread, passes every
 * Activity event to the registered PluginListeners and every plugin result to the registered
 * XsdkActionCallbacks. init must run before the plugins are loaded.
 */
package com.belsalix.xsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.brirenex.kms.auth.module.XsdkActionCallback;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PluginWrapper {
    private static final String LOG_TAG = "PluginWrapper";
    private static Activity sActivity;
    private static Hashtable<String, String> sDeveloperInfo = new Hashtable<>();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static final List<PluginListener> sListeners = new CopyOnWriteArrayList<>();
    private static final List<XsdkActionCallback> sCallbacks = new CopyOnWriteArrayList<>();

    /**
     * Keeps the Activity and reads the application's meta-data once for getDeveloperInfo.
     */
    public static void init(Activity activity) {
        sActivity = activity;
        sDeveloperInfo = new Hashtable<>();
        try {
            Bundle metaData = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                for (String key : metaData.keySet()) {
                    sDeveloperInfo.put(key, String.valueOf(metaData.get(key)));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            PluginHelper.logE(LOG_TAG, "init", e);
        }
    }

    public static Context getContext() {
        return sActivity;
    }

    /**
     * Always posts, so the work runs after the caller's current main-thread task.
     */
    public static void runOnMainThread(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    public static void addListener(PluginListener listener) {
        sListeners.add(listener);
    }

    public static void addCallback(XsdkActionCallback callback) {
        sCallbacks.add(callback);
    }

    /**
     * The application's meta-data as text, for example AIHelpAppKey; empty before init.
     */
    public static Hashtable<String, String> getDeveloperInfo() {
        return new Hashtable<>(sDeveloperInfo);
    }

    public static void onActionResult(Object plugin, int code, String msg) {
        for (XsdkActionCallback callback : sCallbacks) {
            callback.onActionResult(plugin, code, msg);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (PluginListener listener : sListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onNewIntent(Intent intent) {
        for (PluginListener listener : sListeners) {
            listener.onNewIntent(intent);
        }
    }

    public static void onResume() {
        for (PluginListener listener : sListeners) {
            listener.onResume();
        }
    }

    public static void onPause() {
        for (PluginListener listener : sListeners) {
            listener.onPause();
        }
    }

    public static void onStop() {
        for (PluginListener listener : sListeners) {
            listener.onStop();
        }
    }

    public static void onRestart() {
        for (PluginListener listener : sListeners) {
            listener.onRestart();
        }
    }

    public static void onDestroy() {
        for (PluginListener listener : sListeners) {
            listener.onDestroy();
        }
    }
}
