/*
 * Exposes Firebase Crashlytics to the plugin framework by forwarding the user id, custom keys and
 * caught exceptions to the FirebaseCrashlytics instance, which is fetched afresh on each call.
 * configDeveloperInfo does nothing, and isFunctionSupported returns false for any name.
 */
package com.belsalix.xsdk.firebase;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.belsalix.xsdk.InterfaceCrash;
import com.belsalix.xsdk.PluginHelper;
import com.belsalix.xsdk.PluginWrapper;

import java.util.Hashtable;
import java.util.Map;

public class CrashAdapter implements InterfaceCrash {
    protected static String LOG_TAG = "firebase.CrashAdapter";
    private static final String PLUGIN_NAME = "firebase";
    private static final String PLUGIN_VERSION = "0.1.0";
    private static final String SDK_VERSION = "31.5.0";
    private Context mContext = null;


    public CrashAdapter(Context context) {
        this.mContext = context;
        // load config params here
        configDeveloperInfo(PluginWrapper.getDeveloperInfo());
    }

    protected static void logE(String msg, Exception e) {
        PluginHelper.logE(LOG_TAG, msg, e);
    }

    protected static void logD(String msg) {
        PluginHelper.logD(LOG_TAG, msg);
    }

    protected static void logI(String msg) {
        PluginHelper.logI(LOG_TAG, msg);
    }

    protected static void logW(String msg) {
        Log.w(LOG_TAG, msg);
    }

    @Override
    public void setDebugMode(boolean b) {

    }

    @Override
    public void setUserIdentifier(String s) {
        FirebaseCrashlytics.getInstance().setUserId(s);
    }

    /**
     * Each entry is applied in turn as a string custom key.
     */
    @Override
    public void setCustomKey(Hashtable<String, String> hashtable) {
        FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
        for (Map.Entry<String, String> entry : hashtable.entrySet()) {
            firebaseCrashlytics.setCustomKey(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Values of any type are stored as text via String.valueOf, so Boolean true is recorded as the
     * string true rather than as a boolean key.
     */
    public void setCustomKeys(Hashtable<String, Object> hashtable) {
        FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
        for (Map.Entry<String, Object> entry : hashtable.entrySet()) {
            firebaseCrashlytics.setCustomKey(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    /**
     * Records the exception as a non-fatal report; it is not rethrown.
     */
    @Override
    public void reportException(Exception exception) {
        FirebaseCrashlytics.getInstance().recordException(exception);
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public String getPluginName() {
        return PLUGIN_NAME;
    }

    @Override
    public String getPluginVersion() {
        return PLUGIN_VERSION;
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> devInfo) {

    }

    /**
     * Returns false for every name, unlike the reflection-based checks in the analytics and AIHelp
     * adapters.
     */
    @Override
    public boolean isFunctionSupported(String func) {
        return false;
    }
}
