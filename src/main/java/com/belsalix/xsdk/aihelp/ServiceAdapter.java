/*
 * Bridges the plugin framework to the AIHelp customer-support SDK. The constructor reads the
 * developer settings and posts work to the main thread. That work registers a lifecycle listener
 * and initialises AIHelp, adding the mainland China region and zh-CN language when the
 * ChinaMainland flag is true. It also asks AIHelp to report back through actionResult with code 0
 * once initialised. start opens the support screen for a stored or supplied entrance id, and
 * setUserInfo sends the user's identity, custom data and push tokens to AIHelp. Every result
 * reaches the framework through ServiceWrapper.onActionResult, tagged with this instance.
 */
package com.belsalix.xsdk.aihelp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.belsalix.xsdk.InterfaceService;
import com.belsalix.xsdk.PluginHelper;
import com.belsalix.xsdk.PluginListener;
import com.belsalix.xsdk.PluginWrapper;
import com.belsalix.xsdk.ServiceWrapper;

import java.lang.reflect.Method;
import java.util.Hashtable;

import net.aihelp.config.ApiConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.PublishCountryOrRegion;
import net.aihelp.config.enums.PushPlatform;
import net.aihelp.init.AIHelpSupport;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceAdapter implements InterfaceService {
    private static final String LOG_TAG = "aihelp.ServiceAdapter";
    private static final String PLUGIN_NAME = "aihelp";
    private static final String PLUGIN_VERSION = "0.1.0";

    private Activity mActivity;

    private boolean isChinaMainland = false; // use AIHelp for china server

    private boolean mInited = false;
    private String mAppKey = "";
    private String mAppDomain = "";
    private String mAppId = "";

    private String mUserId = "";
    private String mEntranceId = "";
    private boolean isOpenNotification = false;

    /**
     * Set to this object in the constructor; actionResult passes it so results are attributed to
     * this plugin instance.
     */
    private ServiceAdapter mInstance = null;

    /**
     * The context is cast to Activity, so any other kind of Context throws ClassCastException
     * here; AIHelp is later initialised with this activity.
     */
    public ServiceAdapter(Context context) {
        mActivity = (Activity) context;
        mInstance = this;
        configDeveloperInfo(PluginWrapper.getDeveloperInfo());
    }

    /**
     * Fields are assigned inside the posted runnable, so they hold their new values only after it
     * runs on the main thread, not when this method returns. A missing AIHelpAppKey,
     * AIHelpAppDomain or AIHelpAppID leaves the matching field null, because Hashtable.get returns
     * null for absent keys.
     */
    public void configDeveloperInfo(final Hashtable<String, String> devInfo) {
        logD("configDeveloperInfo invoked " + devInfo.toString());
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Each run registers another listener, so calling configDeveloperInfo twice leaves
                // two listeners logging every lifecycle event.
                setPluginListener();

                mAppKey = devInfo.get("AIHelpAppKey");
                mAppDomain = devInfo.get("AIHelpAppDomain");
                mAppId = devInfo.get("AIHelpAppID");
                // Without this key the entrance id stays empty, and start reports code 7 until an
                // entranceId is supplied.
                if (devInfo.containsKey("AIHelpEntranceID")) {
                    mEntranceId = devInfo.get("AIHelpEntranceID");
                }
                if (devInfo.containsKey("ChinaMainland")) {
                    // Boolean.valueOf is true only for the text true, ignoring case; any other
                    // text, such as 1 or yes, gives false.
                    isChinaMainland = Boolean.valueOf(devInfo.get("ChinaMainland"));
                }

                // Initialize the AIHelp SDK
                if (isChinaMainland) {
                    AIHelpSupport.additionalSupportFor(PublishCountryOrRegion.CN);
                    AIHelpSupport.init(mActivity, mAppKey, mAppDomain, mAppId, "zh-CN");
                } else {
                    AIHelpSupport.init(mActivity, mAppKey, mAppDomain, mAppId);
                }

                // use this callback to get the initialized status
                AIHelpSupport.setOnAIHelpInitializedCallback(new OnAIHelpInitializedCallback() {
                    @Override
                    public void onAIHelpInitialized() {
                        actionResult(0, "init Success");
                    }
                });
            }
        });
    }

    /**
     * Only resume, pause, stop and destroy are logged; the remaining callbacks do nothing.
     */
    private void setPluginListener() {
        logD("setPluginListener");
        PluginListener listener = new PluginListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {

            }

            @Override
            public void onNewIntent(Intent intent) {

            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] strings, int[] ints) {

            }

            @Override
            public void onRestart() {

            }

            @Override
            public void onResume() {
                logD("onResume");
            }

            @Override
            public void onPause() {
                logD("onPause");
            }

            @Override
            public void onStop() {
                logD("onStop");
            }

            @Override
            public void onDestroy() {
                logD("onDestroy");
            }
        };

        PluginWrapper.addListener(listener);
    }


    /**
     * Uses the entrance id taken from developer info or from an earlier start(data) call; an empty
     * id reports code 7 and shows nothing.
     */
    public void start() {
        if(mEntranceId.equals("")){
            actionResult(7, "No EntranceId");
            return;
        }
        AIHelpSupport.show(new ApiConfig.Builder()
                .setEntranceId(mEntranceId)
                .build());
    }

    /**
     * A supplied entranceId replaces the stored one and persists, so later calls to start() reuse
     * it. The welcome message is set only when welcomeMsg is present; otherwise the screen opens
     * without one.
     */
    public void start(Hashtable<String, String> data) {
        if (data.containsKey("entranceId")) {
            mEntranceId = data.get("entranceId");
        }
        if(mEntranceId.equals("")){
            actionResult(7, "No EntranceId");
            return;
        }
        if (data.containsKey("welcomeMsg")) {
            AIHelpSupport.show(new ApiConfig.Builder()
                    .setEntranceId(mEntranceId)
                    .setWelcomeMessage(data.get("welcomeMsg"))
                    .build());
        }
        else {
            AIHelpSupport.show(new ApiConfig.Builder()
                    .setEntranceId(mEntranceId)
                    .build());
        }
    }

    @Override
    public void exit() {
    }

    /**
     * Builds a JSON custom-data object from the given fields plus Build.MODEL and sends it to
     * AIHelp with a user id and name, then registers each supplied push token. The user name joins
     * userAccount and userId with '#'. A missing key appears as the text null, so a map holding
     * only userId 42 gives null#42.
     */
    public void setUserInfo(Hashtable<String, String> data) {
        mUserId = data.get("userId");
        JSONObject customDataJson = new JSONObject();
        try {
            // With Android's org.json, putting a null value removes the key, so any field absent
            // from data is left out of the JSON rather than stored as null.
            customDataJson.put("用户昵称", data.get("userAccount"));
            customDataJson.put("用户Id", data.get("userId"));
            customDataJson.put("设备型号", Build.MODEL);
            customDataJson.put("应用名称", data.get("gameName"));
            customDataJson.put("应用Id", data.get("appId"));
            customDataJson.put("应用版本", data.get("gameVersion"));
            customDataJson.put("历史ID列表", data.get("userAccounts"));
            customDataJson.put("渠道", data.get("channel"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // fall back to a random 7-digit id when none was given
        if (mUserId == null || mUserId.equals("")) {
            // Math.random() lies in [0, 1), so the result spans 1000000 to 9999999; for example
            // 0.5 gives 4500000 + 1000000 = 5500000. mUserId is reassigned from data at the start
            // of every call, so a later call without userId draws a new number.
            mUserId = "" + (int) (Math.random() * 9000000 + 1000000);
        }

        if (this.isOpenNotification) {
            AIHelpSupport.updateUserInfo(new UserConfig.Builder()
                    .setUserId(mUserId)
                    .setUserName(data.get("userAccount") + "#" + data.get("userId"))
                    .setCustomData(customDataJson.toString())
                    .build());
        } else {
            AIHelpSupport.updateUserInfo(new UserConfig.Builder()
                    .setUserId(mUserId)
                    .setUserName(data.get("userAccount") + "#" + data.get("userId"))
                    .setCustomData(customDataJson.toString())
                    .build());
        }

        // Each token key that is present triggers its own registration, in the order Firebase,
        // JPush, APNs, Huawei, Getui, so several tokens can be sent in one call.
        if (data.containsKey("firebasePushToken")) {
            AIHelpSupport.setPushTokenAndPlatform(data.get("firebasePushToken"), PushPlatform.FIREBASE);
        }
        if (data.containsKey("jiguangPushToken")) {
            AIHelpSupport.setPushTokenAndPlatform(data.get("jiguangPushToken"), PushPlatform.JPUSH);
        }
        if (data.containsKey("apnsPushToken")) {
            AIHelpSupport.setPushTokenAndPlatform(data.get("apnsPushToken"), PushPlatform.APNS);
        }
        if (data.containsKey("huaweiPushToken")) {
            AIHelpSupport.setPushTokenAndPlatform(data.get("huaweiPushToken"), PushPlatform.HUAWEI);
        }
        if (data.containsKey("getuiPushToken")) {
            AIHelpSupport.setPushTokenAndPlatform(data.get("getuiPushToken"), PushPlatform.GETUI);
        }
    }

    public void setDebugMode(boolean b) {

    }

    public void openReceiver(boolean b) {
    }

    /**
     * Enabling stores the flag and at once sends a user config with the id that setUserInfo last
     * used; disabling only clears the flag.
     */
    public void openNotification(boolean b) {
        this.isOpenNotification = b;
        if (b) {
            AIHelpSupport.updateUserInfo(new UserConfig.Builder()
                    .setUserId(mUserId)
                    .build());
        }
    }

    public String getSDKVersion() {
        return AIHelpSupport.getSDKVersion();
    }

    public int getUnreadMsg() {
        return 0;
    }


    /**
     * Logs the result, then hands the code and message to ServiceWrapper along with this instance.
     * The codes sent in this class are 0 for initialised and 7 for a missing entrance id.
     */
    public void actionResult(int code, String msg) {
        logD("actionResult" + " code=" + code + " msg=" + msg);
        ServiceWrapper.onActionResult(mInstance, code, msg);
    }

    protected void logE(String msg, Exception e) {
        if (e == null) {
            PluginHelper.logE(LOG_TAG, msg);
        } else {
            PluginHelper.logE(LOG_TAG, msg, e);
        }
    }

    /**
     * An exception from the debug log call is caught and passed to logE, so it does not reach the
     * caller unless logE itself throws.
     */
    protected void logD(String msg) {
        try {
            PluginHelper.logD(LOG_TAG, msg);
        } catch (Exception e) {
            logE("logD error", e);
        }
    }

    /**
     * Matches by name against every public method, including those inherited from Object.
     * Overloads therefore count once, names such as toString also return true, and parameter types
     * are not checked.
     */
    @Override
    public boolean isSupportFunction(String func) {
        boolean isSupport = false;
        Method[] methods = ServiceAdapter.class.getMethods();
        for (Method method : methods) {
            if (method.getName().equals(func)) {
                isSupport = true;
                break;
            }
        }
        return isSupport;
    }

    @Override
    public String getPluginName() {
        return PLUGIN_NAME;
    }

    @Override
    public String getPluginVersion() {
        return PLUGIN_VERSION;
    }
}
