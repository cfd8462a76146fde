/*
 * Forwards analytics calls from the plugin framework to Firebase Analytics. The constructor
 * creates the event id list, registers this object as a lifecycle listener whose callbacks are all
 * empty, and calls configDeveloperInfo. That call obtains the FirebaseAnalytics instance used by
 * every logging and property method. Event parameters arrive as Hashtables or a JSON string and
 * are copied into a Bundle before logEvent is called. Property maps are applied both as user
 * properties and as default event parameters.
 */
package com.belsalix.xsdk.firebase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.belsalix.xsdk.InterfaceAnalytics;
import com.belsalix.xsdk.PluginHelper;
import com.belsalix.xsdk.PluginListener;
import com.belsalix.xsdk.PluginWrapper;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AnalyticsAdapter implements InterfaceAnalytics, PluginListener {
    protected static String LOG_TAG = "firebase.AnalyticsAdapter";
    private static final String PLUGIN_NAME = "firebase";
    private static final String PLUGIN_VERSION = "0.1.0";
    private static final String SDK_VERSION = "31.5.0";
    private Context mContext = null;
    /**
     * Created once in the constructor and returned unchanged by getEventIdList.
     */
    private GoogleAnalyticsEventId eventList;
    /**
     * Null until configDeveloperInfo runs; the constructor calls it, so every method that uses
     * this field relies on construction having finished.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    public AnalyticsAdapter(Context context) {
        eventList = new GoogleAnalyticsEventId();
        this.mContext = context;
        // Registers this object for lifecycle callbacks; every callback below is empty.
        PluginWrapper.addListener(this);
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
    public void onStop() {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onPause() {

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

    /**
     * devInfo is ignored; the method only obtains the FirebaseAnalytics instance for the stored
     * context.
     */
    @Override
    public void configDeveloperInfo(Hashtable<String, String> devInfo) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
    }


    @Override
    public void setDebugMode(boolean b) {

    }

    /**
     * Sends the event with an empty parameter Bundle.
     */
    @Override
    public void logEvent(String eventId) {
        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent(eventId, bundle);
    }

    /**
     * Each entry becomes a string parameter under the same key, so a value of 5 is sent as the
     * text 5 rather than as a number.
     */
    @Override
    @Deprecated
    public void logEvent(String eventId, Hashtable<String, String> param) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : param.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        mFirebaseAnalytics.logEvent(eventId, bundle);
    }

    /**
     * Builds and sends the same Bundle as the two-argument form; the counter argument does not
     * change what is sent.
     */
    @Override
    @Deprecated
    public void logEvent(String eventId, Hashtable<String, String> param, int counter) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : param.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        mFirebaseAnalytics.logEvent(eventId, bundle);
    }

    @Override
    public void logError(String errorId, String errorMessage) {

    }

    public void logEventWithLabel(JSONObject param) {

    }

    /**
     * Parses jsonData and copies each top-level value into the Bundle according to its runtime
     * type. String, Integer, Long, Float, Double and Boolean keep their type, and the key
     * track_update is skipped. Values of other types, such as nested objects, arrays or JSON null,
     * are left out. For {"level":5,"name":"a","track_update":1} the Bundle gets level as int 5 and
     * name as a.
     */
    public void logEventWithJsonString(String eventId, String jsonData) {
        Bundle bundle = new Bundle();
        try {
            JSONObject jo = new JSONObject(jsonData);
            Iterator<String> it = jo.keys();
            while (it.hasNext()) {
                String _key = it.next();
                if (_key.equals("track_update")) continue;
                Object _value = jo.get(_key);
                if (_value instanceof String) {
                    bundle.putString(_key, String.valueOf(_value));
                }
                if (_value instanceof Integer) {
                    bundle.putInt(_key, Integer.parseInt(String.valueOf(_value)));
                }
                if (_value instanceof Long) {
                    bundle.putLong(_key, Long.parseLong(String.valueOf(_value)));
                }
                if (_value instanceof Float) {
                    bundle.putFloat(_key, Float.parseFloat(String.valueOf(_value)));
                }
                if (_value instanceof Double) {
                    bundle.putDouble(_key, Double.parseDouble(String.valueOf(_value)));
                }
                if (_value instanceof Boolean) {
                    bundle.putBoolean(_key, Boolean.parseBoolean(String.valueOf(_value)));
                }
            }
        } catch (Exception e) {
            // A parse or read failure is only logged. The event is still sent with whatever
            // entries were added before the failure, so malformed JSON sends an empty Bundle.
            Log.d(PLUGIN_NAME, e.toString());
        }
        mFirebaseAnalytics.logEvent(eventId, bundle);
    }

    /**
     * Returns false whatever the adapter's state.
     */
    public boolean isValid() {
        return false;
    }

    @Override
    public void startSession(String sessionId) {

    }

    @Override
    public void stopSession() {

    }

    @Override
    public void logTimedEventBegin(String eventId) {

    }

    @Override
    public void logTimedEventEnd(String eventId) {

    }

    @Override
    public void setSessionContinueMillis(int second) {

    }

    @Override
    public GoogleAnalyticsEventId getEventIdList() {
        return eventList;
    }

    @Override
    public void setCaptureUncaughtException(boolean b) {

    }

    @Override
    public void login(String s) {
        // Sets the Firebase Analytics user id to the given string.
        mFirebaseAnalytics.setUserId(s);
    }

    public void setUserInfo(Hashtable<String, String> hashtable) {

    }

    /**
     * Each value is converted with String.valueOf, so Integer 3 becomes the text 3. It is applied
     * twice: as a user property, and as a parameter in the Bundle passed to
     * setDefaultEventParameters after the loop.
     */
    public void setSuperProperties(Hashtable<String, Object> hashtable) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : hashtable.entrySet()) {
            mFirebaseAnalytics.setUserProperty(entry.getKey(), String.valueOf(entry.getValue()));
            bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
        }
        mFirebaseAnalytics.setDefaultEventParameters(bundle);
    }

    /**
     * Parses the JSON object and applies its top-level entries as setSuperProperties does; text
     * that does not parse is only logged.
     */
    public void setSharedPropertiesWithJsonString(String s) {
        Hashtable<String, Object> hashtable = new Hashtable<>();
        try {
            JSONObject jo = new JSONObject(s);
            Iterator<String> it = jo.keys();
            while (it.hasNext()) {
                String key = it.next();
                hashtable.put(key, jo.get(key));
            }
        } catch (Exception e) {
            Log.d(PLUGIN_NAME, e.toString());
            return;
        }
        setSuperProperties(hashtable);
    }

    @Override
    @Deprecated
    public void setDefaultProperties(Hashtable<String, String> hashtable) {
        // Works like setSuperProperties, except the values are already strings.
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : hashtable.entrySet()) {
            mFirebaseAnalytics.setUserProperty(entry.getKey(), entry.getValue());
            bundle.putString(entry.getKey(), entry.getValue());
        }
        mFirebaseAnalytics.setDefaultEventParameters(bundle);
    }

    public void setDynamicSuperProperties(Hashtable<String, Object> hashtable) {

    }

    /**
     * Matches by name against this class's public methods, inherited ones included. Only existence
     * is checked, so an empty method such as logout still returns true.
     */
    @Override
    public boolean isSupportFunction(String func) {
        boolean isSupport = false;
        Method[] methods = AnalyticsAdapter.class.getMethods();
        for (Method method : methods) {
            if (method.getName().equals(func)) {
                isSupport = true;
                break;
            }
        }
        return isSupport;
    }

    public void logout() {

    }

    /**
     * All values are turned into strings with String.valueOf before sending. The three-argument
     * overload below sends the same event with the same Bundle.
     */
    public void reportLogEvent(String s, Hashtable<String, Object> hashtable) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : hashtable.entrySet()) {
            bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
        }
        mFirebaseAnalytics.logEvent(s, bundle);
    }

    public void reportLogEvent(String s, Hashtable<String, Object> hashtable, int i) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : hashtable.entrySet()) {
            bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
        }
        mFirebaseAnalytics.logEvent(s, bundle);
    }

    /**
     * Sends the purchase as the event s, each value as text, as reportLogEvent does. The values
     * may be of any type, so the table is passed on as one of Objects.
     */
    @SuppressWarnings("unchecked")
    public void purchaseLogEvent(String s, Hashtable<String, String> hashtable) {
        reportLogEvent(s, (Hashtable<String, Object>) (Hashtable<String, ?>) hashtable);
    }

    public void purchaseLogEvent(Hashtable<String, String> hashtable) {

    }

    public void reportPurchaseEvent(String s, Hashtable<String, Object> hashtable) {

    }

    public void reportPurchaseEvent(Hashtable<String, Object> hashtable) {

    }

    public void sendAdRevenue(String s, Hashtable<String, Object> hashtable) {

    }

    public void sendAdRevenue(Hashtable<String, Object> hashtable) {

    }

    /**
     * Firebase keeps one value per user property, so whatever the action s (user_add, for
     * example), each entry is set as text.
     */
    public void setUserProperties(String s, Hashtable<String, Object> hashtable) {
        for (Map.Entry<String, Object> entry : hashtable.entrySet()) {
            mFirebaseAnalytics.setUserProperty(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    public void setSharedProperties(String s, Hashtable<String, String> hashtable) {

    }

    public void logEventWithDuration(JSONObject param) {

    }

    public void logTimedEventWithLabelBegin(JSONObject param) {

    }

    public void logTimedEventWithLabelEnd(JSONObject param) {

    }

    public void logEventWithDurationLabel(JSONObject param) {

    }

    public void logEventWithDurationParams(JSONObject param) {

    }

    public void logTimedKVEventBegin(JSONObject param) {

    }

    public void logTimedKVEventEnd(JSONObject param) {

    }

}
