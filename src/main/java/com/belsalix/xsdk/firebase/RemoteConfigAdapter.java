/*
 * Wraps Firebase Remote Config behind the plugin's InterfaceRemoteConfig contract. The constructor
 * calls configDeveloperInfo, which takes the shared FirebaseRemoteConfig instance, sets a one-hour
 * minimum fetch interval, and starts a background fetch followed by activation. The typed getters
 * and setDefaults all go through that same instance, so each read returns whatever values are
 * active at the moment of the call.
 */
package com.belsalix.xsdk.firebase;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.belsalix.xsdk.InterfaceRemoteConfig;
import com.belsalix.xsdk.PluginHelper;
import com.belsalix.xsdk.PluginWrapper;

import java.util.Hashtable;

public class RemoteConfigAdapter implements InterfaceRemoteConfig {
    protected static String LOG_TAG = "firebase.RemoteConfigAdapter";

    private String mToken;
    private Context mContext = null;
    private static final String PLUGIN_NAME = "firebase";
    private static final String PLUGIN_VERSION = "0.1.0";
    private static final String SDK_VERSION = "31.5.0";

    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    protected static void logE(String msg, Exception e) {
        PluginHelper.logE(LOG_TAG, msg, e);
    }

    protected static void logD(String msg) {
        PluginHelper.logD(LOG_TAG, msg);
    }

    protected static void logI(String msg) {
        PluginHelper.logI(LOG_TAG, msg);
    }

    /**
     * Unlike the other three helpers, which route through PluginHelper, this one writes straight
     * to android Log under LOG_TAG.
     */
    protected static void logW(String msg) {
        Log.w(LOG_TAG, msg);
    }

    /**
     * Setup runs inside the constructor, so mFirebaseRemoteConfig is assigned before any getter
     * can be called; the fetched values arrive later.
     */
    public RemoteConfigAdapter(Context context) {
        mContext = context;
        configDeveloperInfo(PluginWrapper.getDeveloperInfo());
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        // This call is not awaited. The fetch below passes its own interval of 0, which applies to
        // that one call in place of the 3600-second setting.
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.fetch(0)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // activate runs once the fetch completes, whatever the fetch outcome. Both
                        // log lines report the activate task, and its Boolean result tells whether
                        // fetched values were activated.
                        mFirebaseRemoteConfig.activate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                            @Override
                            public void onComplete(Task<Boolean> task) {
                                if (task.isSuccessful()) {
                                    boolean updated = task.getResult().booleanValue();
                                    RemoteConfigAdapter.logD("Config params updated: " + updated);
                                } else {
                                    RemoteConfigAdapter.logD("Fetch failed");
                                }
                            }
                        });
                    }
                });
    }

    /**
     * The getters read the active values. Until activation finishes they return what setDefaults
     * supplied, or the library's static default for the type.
     */
    @Override
    public boolean getBoolean(String key) {
        return mFirebaseRemoteConfig.getBoolean(key);
    }

    @Override
    public String getString(String key) {
        return mFirebaseRemoteConfig.getString(key);
    }

    @Override
    public Double getDouble(String key) {
        // The library returns a primitive double, which is boxed into the Double return type.
        return mFirebaseRemoteConfig.getDouble(key);
    }

    @Override
    public long getLong(String key) {
        return mFirebaseRemoteConfig.getLong(key);
    }

    @Override
    public void setDefaults(int defaultsId) {
        mFirebaseRemoteConfig.setDefaultsAsync(defaultsId);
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
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public boolean isSupportFunction(String name) {
        return false;
    }

    @Override
    public void setDebugMode(boolean isDebug) {

    }
}
