/*
 * Connects the plugin framework to Firebase Cloud Messaging and to local notifications. The
 * constructor calls configDeveloperInfo, which requests the FCM registration token asynchronously
 * and caches it in mToken once the request succeeds. Scheduling and cancelling local pushes is
 * delegated to the singleton PushWrapper in the localpush package. Results go back to the
 * framework's own PushWrapper through onPushResult.
 */
package com.belsalix.xsdk.firebase;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.belsalix.xsdk.InterfacePush;
import com.belsalix.xsdk.PluginHelper;
import com.belsalix.xsdk.PluginWrapper;
import com.belsalix.xsdk.firebase.localpush.PushWrapper;

import java.util.Hashtable;

public class PushAdapter implements InterfacePush {
    protected static String LOG_TAG = "firebase.PushAdapter";
    private static final String PLUGIN_NAME = "firebase";
    private static final String PLUGIN_VERSION = "0.1.0";
    private static final String SDK_VERSION = "31.5.0";
    /**
     * Null until the token request succeeds, and null again after deleteToken; a failed request
     * leaves it null.
     */
    private String mToken;
    private Context mContext = null;


    public PushAdapter(Context context) {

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
    public void startActivity(Activity activity) {

    }

    @Override
    public void setDebugMode(boolean b) {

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
        // The result arrives later on a listener callback, so getToken called right after
        // construction can still return null.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            logW("Fetching FCM registration token failed" + task.getException());
                            return;
                        }
                        mToken = task.getResult();
                    }
                });
    }

    @Override
    public boolean isSupportFunction(String func) {
        // Returns false for any name.
        return false;
    }

    @Override
    public String getToken() {
        return this.mToken;
    }

    /**
     * Clears only the cached value; no request is made to FCM, so the registration itself is
     * unchanged.
     */
    @Override
    public void deleteToken() {
        this.mToken = null;
    }

    @Override
    public void setLocalPush(Hashtable hashtable) {
        // Passes the stored context, this adapter and the raw map to the localpush PushWrapper
        // singleton, which decides which keys of the map it reads.
        PushWrapper.getInstance().setAlarmTimer(this.mContext, this, hashtable);
    }

    @Override
    public void deleteLocalPush(Hashtable hashtable) {
        PushWrapper.getInstance().cancelAlarmTimer(this.mContext, hashtable);
    }

    public String getPlatform() {
        return "";
    }

    public String getPushMsg() {
        return null;
    }

    /**
     * Uses the fully qualified com.belsalix.xsdk.PushWrapper because the imported PushWrapper is the
     * separate localpush class.
     */
    public void onPushResult(int i, String s) {
        com.belsalix.xsdk.PushWrapper.onActionResult(this, i, s);
    }

    public void setPushMsg(String s) {
    }
}
