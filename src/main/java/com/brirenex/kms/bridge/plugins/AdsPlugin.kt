/*
 * Bridges ad requests and ad SDK results for an Android host. preloadAds and showAds record ad
 * ids, instance ids and scenes per ad type (1 splash, 2 banner, 3 interstitial, 7 reward video),
 * then forward the request to one registered InterfaceAds plugin or to all of them. Results come
 * back through the listener that InitPlugin registers with PluginWrapper. analyticsAdsInfo turns
 * each result code into an analytics event built from those recorded values, and reports the code
 * to the native side as showCallBack or loadCallBack. Reward video show and close codes also drive
 * a seconds counter whose total is sent as a user property.
 */
package com.brirenex.kms.bridge.plugins

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.belsalix.xsdk.AgentManger
import com.belsalix.xsdk.InterfaceAds
import com.belsalix.xsdk.PluginWrapper
import com.brirenex.kms.auth.module.XsdkActionCallback
import com.brirenex.kms.bridge.PluginManager
import java.util.Hashtable
import org.json.JSONObject

/**
 * All per-ad state lives in fields shared by the request methods and the result listener.
 * adsMethod is empty until InitPlugin runs, and every native callback reads its method name from
 * it.
 */
@Suppress("PrivatePropertyName", "ProtectedInFinal", "RedundantOverride")
class AdsPlugin : PluginBaseJava() {
    /**
     * Ad unit id per ad type name ("banner", "splash", "interstitial", "rewardVideo").
     * Interstitial and reward video ids are set by preloadAds; banner and splash ids are set by
     * showAds.
     */
    private val adsId = Hashtable<String, String>()
    /**
     * Placement scene per ad type name. It is only written when the request carries a scene, so an
     * earlier value stays in place when a later request omits it.
     */
    private val adsScene = Hashtable<String, String>()
    /**
     * Instance id per ad type name. A request without the instance key stores the text "null",
     * because toString on a missing (null) entry yields that text.
     */
    private val adsInstanceId = Hashtable<String, String>()
    /**
     * Set by reward video code 35 and cleared by 34. It is read when code 32 reports whether the
     * video was fully displayed.
     */
    private var isfullshow = false

    /**
     * Maps "show" and "preload" to the native callback names that InitPlugin fills in.
     */
    private val adsMethod = Hashtable<String, String>()

    private val TAG: String = "AdsPlugin"

    private var mActivity: Activity? = null
    /**
     * True from reward video show (30) to close (32). The timer thread ends once it sees this
     * false.
     */
    private var isShowAds: Boolean = false
    /**
     * Whether seconds are currently being counted. onStop clears it and onRestart sets it again,
     * but only while an ad is showing.
     */
    private var isTimer: Boolean = false
    /**
     * Whole seconds of reward video display. It is reset both at show and at close.
     */
    private var showTime = 0

    /**
     * Starts a background thread that wakes every second and adds one to showTime while isTimer is
     * true. The thread ends at the first wake after isShowAds turns false. Example: the ad is
     * shown, the app is stopped after 4 s, then restarted, and the ad is closed 3 s later. The
     * count is about 7, because stopped time is skipped and each tick needs a full second.
     */
    fun startTimer() {
        val t = object : Thread() {
            override fun run() {
                var loop = true
                while (loop) {
                    sleep(1000)
                    // The flag is checked after sleeping, so the thread can outlive the close by
                    // up to one second, but it adds nothing in that time.
                    if (!isShowAds) {
                        loop = false
                    } else {
                        if (isTimer) {
                            showTime++
                        }
                    }
                }
            }
        }
        t.start()
    }

    /**
     * 广告预加载处理
     */
    fun preloadAds(xsdkName: String, adsType: Int, hashtable: Hashtable<String, String>) {
        // Banner (2) and splash (1) are not preloaded: they are reported as failures and return
        // before any plugin is called. Trace for type 2: analyticsAdsInfo(15) logs kms_preload_ad
        // with kms_is_success false and error id 15, then sends state 15 to loadCallBack.
        when (adsType) {
            2 -> {
                analyticsAdsInfo(15, "Please show the banner directly")
                return
            }

            1 -> {
                analyticsAdsInfo(59, "Please show the splash directly")
                return
            }

            3 -> {
                // Without an interstitial id nothing is preloaded. Code 24 is logged as a failed
                // preload and sent to loadCallBack.
                if (!hashtable.containsKey("interstitialId")) {
                    analyticsAdsInfo(24, "interstitialId is null")
                    return
                }
                // Each preload replaces any earlier id for the type, so later events report the
                // last preloaded unit.
                adsId.put("interstitial", hashtable["interstitialId"].toString())
                adsInstanceId.put("interstitial", hashtable["interstitialInstanceId"].toString())
            }
            7 -> {
                // Code 37 is handled there like a failed reward video preload: it is logged with
                // kms_is_success false and sent to loadCallBack.
                if (!hashtable.containsKey("rewardVideoId")) {
                    analyticsAdsInfo(37, "rewardVideoId is null")
                    return
                }
                adsId.put("rewardVideo", hashtable["rewardVideoId"].toString())
                adsInstanceId.put("rewardVideo", hashtable["rewardVideoInstanceId"].toString())
            }
        }
        // Other adsType values record nothing and are passed straight to the plugins.
        val plugins: Hashtable<String, InterfaceAds> = AgentManger.getInstance().adsPlugins
        // An empty xsdkName sends the request to every plugin in AgentManger's table. Any other
        // name reaches only that plugin, and a name not in the table does nothing.
        if (xsdkName == "") {
            for ((key, value) in plugins) {
                value.preloadAds(adsType, hashtable)
            }
        } else {
            plugins[xsdkName]?.preloadAds(adsType, hashtable)
        }
    }

    /**
     * 广告展示处理
     */
    fun showAds(xsdkName: String, adsType: Int, hashtable: Hashtable<String, String>) {
        // Banner and splash must carry their id here, because preloadAds never stores them.
        // Interstitial and reward video only pick up an optional scene, since their ids were
        // recorded by preloadAds. A missing banner or splash id is reported as code 15 or 59:
        // analyticsAdsInfo logs it as a failed preload, sends it to loadCallBack, and nothing is
        // shown.
        when (adsType) {
            2 -> {
                if (!hashtable.containsKey("bannerId")) {
                    analyticsAdsInfo(15, "bannerId is null")
                    return
                }
                adsId.put("banner", hashtable["bannerId"].toString())
                adsInstanceId.put("banner", hashtable["bannerInstanceId"].toString())
                if (hashtable.containsKey("bannerScene"))
                    adsScene.put("banner", hashtable["bannerScene"].toString())
            }
            1 -> {
                if (!hashtable.containsKey("splashId")) {
                    analyticsAdsInfo(59, "splashId is null")
                    return
                }
                adsId.put("splash", hashtable["splashId"].toString())
                adsInstanceId.put("splash", hashtable["splashInstanceId"].toString())
                if (hashtable.containsKey("splashScene"))
                    adsScene.put("splash", hashtable["splashScene"].toString())
            }
            3 -> {
                if (hashtable.containsKey("interstitialScene"))
                    adsScene.put("interstitial", hashtable["interstitialScene"].toString())
            }
            7 -> {
                if (hashtable.containsKey("rewardVideoScene"))
                    adsScene.put("rewardVideo", hashtable["rewardVideoScene"].toString())
            }
        }
        val plugins: Hashtable<String, InterfaceAds> = AgentManger.getInstance().adsPlugins
        // Same routing as in preloadAds: an empty name means every registered plugin.
        if (xsdkName == "") {
            for ((key, value) in plugins) {
                value.showAds(adsType, hashtable)
            }
        } else {
            plugins[xsdkName]?.showAds(adsType, hashtable)
        }
    }

    override fun onDestroy() {
    }

    override fun onResume() {
    }

    override fun onPause() {
    }

    /**
     * Counting pauses only when an ad is showing, and onRestart resumes it under the same
     * condition. The stopped interval is therefore left out of total_ad_time.
     */
    override fun onStop() {
        if (isShowAds) {
            isTimer = false
        }
    }

    override fun onRestart() {
        if (isShowAds) {
            isTimer = true
        }
    }

    override fun onActivityResult(requestCode: Int?, resultCode: Int?, data: Intent?) {
    }

    override fun onNewIntent(intent: Intent) {
    }

    /**
     * Stores the activity, fills the callback names used by onAdsCallback and registers one result
     * listener with PluginWrapper for all ad results.
     */
    override fun InitPlugin(activity: Activity) {
        mActivity = activity

        adsMethod.put("show","showCallBack")
        adsMethod.put("preload","loadCallBack")

        PluginWrapper.addCallback(object : XsdkActionCallback() {
            override fun onActionResult(pluginObj: Any?, code: Int, msg: String) {
                // Only results from InterfaceAds plugins are handled. Each one is logged and
                // forwarded by analyticsAdsInfo before the timer logic below.
                if (pluginObj is InterfaceAds) {
                    analyticsAdsInfo(code, msg)
                    try {
                        val user_add = JSONObject()
                        // Reward video shown: resets the counter, starts the one-second thread and
                        // sends {"total_ad_num":1} under the user_add action.
                        if (code == 30) {
                            isShowAds = true
                            isTimer = true
                            showTime = 0
                            startTimer()
                            user_add.put("total_ad_num", 1)
                            setUserProperties("user_add", user_add.toString())
                        }
                        // Reward video closed: stops counting and sends the seconds collected, so
                        // a count of 7 becomes {"total_ad_time":7}. showTime is copied before the
                        // reset so the value sent is the final count.
                        if (code == 32) {
                            isShowAds = false
                            isTimer = false
                            val tmp = showTime
                            showTime = 0
                            user_add.put("total_ad_time", tmp)
                            setUserProperties("user_add", user_add.toString())
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, e.toString())
                    }
                }
            }
        })
    }

    /**
     * The tens digit of the code picks the ad type whose recorded id, instance id and scene fill
     * the attributes: 10–19 banner, 20–29 interstitial, 30–39 reward video, 50–59 splash. Codes
     * outside these ranges log nothing and send no callback. The inner branch then names the
     * event, adds success or error fields and passes the code to the native side. The attributes
     * are stored in the event as a JSON string, not as a nested object.
     */
    private fun analyticsAdsInfo(code: Int, msg: String) {
        try {
            val event = JSONObject()
            val event_attr = JSONObject()
            event.put("pluginName", "")
            when (code) {
                in 10 until 20 -> {
                    // An id not yet recorded is null here, and JSONObject.put with a null value
                    // leaves the key out.
                    event_attr.put("kms_ad_id", adsId["banner"])
                    event_attr.put("kms_ad_scenes", adsScene["banner"])
                    event_attr.put("kms_ad_type", "banner")
                    event_attr.put("kms_ad_instance_id", adsInstanceId["banner"])

                    // Banner codes: 13 preload success, 15 preload failure, 10 shown, 14 closed,
                    // 12 show failure, 11 click. A code in this range with no branch still logs
                    // its attributes without an eventName.
                    when (code) {
                        13 -> {
                            event.put("eventName", "kms_preload_ad")
                            event_attr.put("kms_is_success", true)
                            onAdsCallback(code, msg, adsMethod["preload"])
                        }
                        15 -> {
                            event.put("eventName", "kms_preload_ad")
                            event_attr.put("kms_is_success", false)
                            event_attr.put("kms_error_id", 15)
                            event_attr.put("kms_error_reason", msg)
                            onAdsCallback(code, msg, adsMethod["preload"])
                        }
                        10 -> {
                            event.put("eventName", "kms_show_ad")
                            event_attr.put("kms_is_success", true)
                            onAdsCallback(code, msg, adsMethod["show"])
                        }
                        14 -> {
                            event.put("eventName", "kms_close_ad")
                            event_attr.put("kms_is_fully_display", true)
                            onAdsCallback(code, msg, adsMethod["show"])
                        }
                        12 -> {
                            event.put("eventName", "kms_show_ad")
                            event_attr.put("kms_is_success", false)
                            event_attr.put("kms_error_id", 12)
                            event_attr.put("kms_error_reason", msg)
                            onAdsCallback(code, msg, adsMethod["show"])
                        }
                        11 -> {
                            event.put("eventName", "kms_click_ad")
                            onAdsCallback(code, msg, adsMethod["show"])
                        }
                    }
                    event.put("eventAttribute", event_attr.toString())
                    PluginManager.getInstance().logEvent(event.toString())
                }
                in 20 until 30 -> {
                    event_attr.put("kms_ad_id", adsId["interstitial"])
                    event_attr.put("kms_ad_type", "interstitial")
                    event_attr.put("kms_ad_instance_id", adsInstanceId["interstitial"])
                    // The interstitial scene is only added for show, close and click results, not
                    // for preload results.
                    when (code) {
                        25 -> {
                            event.put("eventName", "kms_preload_ad")
                            event_attr.put("kms_is_success", true)
                            onAdsCallback(code, msg, adsMethod["preload"])
                        }
                        24 -> {
                            event.put("eventName", "kms_preload_ad")
                            event_attr.put("kms_is_success", false)
                            event_attr.put("kms_error_id", 24)
                            event_attr.put("kms_error_reason", msg)
                            onAdsCallback(code, msg, adsMethod["preload"])
                        }
                        20 -> {
                            event_attr.put("kms_ad_scenes", adsScene["interstitial"])
                            event.put("eventName", "kms_show_ad")
                            event_attr.put("kms_is_success", true)
                            onAdsCallback(code, msg, adsMethod["show"])
                        }
                        23 -> {
                            event.put("eventName", "kms_close_ad")
                            event_attr.put("kms_ad_scenes", adsScene["interstitial"])
                            event_attr.put("kms_is_fully_display", true)
                            onAdsCallback(code, msg, adsMethod["show"])
                        }
                        22 -> {
                            event.put("eventName", "kms_show_ad")
                            event_attr.put("kms_is_success", false)
                            event_attr.put("kms_error_id", 22)
                            event_attr.put("kms_error_reason", msg)
                            onAdsCallback(code, msg, adsMethod["show"])
                        }
                        21 -> {
                            event_attr.put("kms_ad_scenes", adsScene["interstitial"])
                            event.put("eventName", "kms_click_ad")
                            onAdsCallback(code, msg, adsMethod["show"])
                        }
                    }
                    event.put("eventAttribute", event_attr.toString())
                    PluginManager.getInstance().logEvent(event.toString())
                }
                in 30 until 40 -> {
                    event_attr.put("kms_ad_id", adsId["rewardVideo"])
                    event_attr.put("kms_ad_type", "rewardVideo")
                    event_attr.put("kms_ad_instance_id", adsInstanceId["rewardVideo"])
                    // Reward video codes: 36 preload success, 30 shown, 35 fully watched, 31
                    // click, 32 closed, 33 preload failure. Code 34 only forwards the code and
                    // clears isfullshow.
                    when (code) {
                        36 -> {
                            event.put("eventName", "kms_preload_ad")
                            event_attr.put("kms_is_success", true)
                            onAdsCallback(code, msg, adsMethod["preload"])
                        }
                        30 -> {
                            event.put("eventName", "kms_show_ad")
                            event_attr.put("kms_ad_scenes", adsScene["rewardVideo"])
                            event_attr.put("kms_is_success", true)
                            onAdsCallback(code, msg, adsMethod["show"])
                        }
                        35 -> {
                            isfullshow = true
                            event.put("eventName", "kms_fully_display_ad")
                            event_attr.put("kms_ad_scenes", adsScene["rewardVideo"])
                            onAdsCallback(code, msg, adsMethod["show"])
                        }
                        34 -> {
                            onAdsCallback(code, msg, adsMethod["show"])
                            isfullshow = false
                        }
                        31 -> {
                            event.put("eventName", "kms_click_ad")
                            event_attr.put("kms_ad_scenes", adsScene["rewardVideo"])
                            onAdsCallback(code, msg, adsMethod["show"])
                        }
                        // The close event takes kms_is_fully_display from isfullshow, so it is
                        // true only if code 35 arrived after the last 34.
                        32 -> {
                            onAdsCallback(code, msg, adsMethod["show"])
                            event.put("eventName", "kms_close_ad")
                            event_attr.put("kms_ad_scenes", adsScene["rewardVideo"])
                            if (isfullshow) {
                                event_attr.put("kms_is_fully_display", true)
                            } else {
                                event_attr.put("kms_is_fully_display", false)
                            }
                        }
                        // This preload failure is sent out as 37, the same state preloadAds uses
                        // for a missing reward video id, so the native side sees one code for
                        // both, and both are logged with error id 37.
                        33, 37 -> {
                            event.put("eventName", "kms_preload_ad")
                            event_attr.put("kms_is_success", false)
                            event_attr.put("kms_error_id", 37)
                            event_attr.put("kms_error_reason", msg)
                            onAdsCallback(37, msg, adsMethod["preload"])
                        }
                    }
                    event.put("eventAttribute", event_attr.toString())
                    PluginManager.getInstance().logEvent(event.toString())
                }
                in 50 until 60 -> {
                    event_attr.put("kms_ad_id", adsId["splash"])
                    event_attr.put("kms_ad_type", "splash")
                    event_attr.put("kms_ad_scenes", adsScene["splash"])
                    event_attr.put("kms_ad_instance_id", adsInstanceId["splash"])
                    // Splash codes: 59 preload failure, 50 shown, 53 show failure, 56 closed after
                    // full display, 52 closed early, 55 no ad, 54 timeout, 51 click.
                    when (code) {
                        59 -> {
                            event.put("eventName", "kms_preload_ad")
                            event_attr.put("kms_is_success", false)
                            event_attr.put("kms_error_id", 59)
                            event_attr.put("kms_error_reason", msg)
                            onAdsCallback(code, msg, adsMethod["preload"])
                        }
                        50 -> {
                            event.put("eventName", "kms_show_ad")
                            event_attr.put("kms_is_success", true)
                            onAdsCallback(code, msg, adsMethod["show"])
                        }
                        53 -> {
                            event.put("eventName", "kms_show_ad")
                            event_attr.put("kms_is_success", false)
                            event_attr.put("kms_error_id", 53)
                            event_attr.put("kms_error_reason", msg)
                            onAdsCallback(code, msg, adsMethod["show"])
                        }
                        56 -> {
                            event.put("eventName", "kms_close_ad")
                            event_attr.put("kms_is_fully_display", true)
                            onAdsCallback(code, msg, adsMethod["show"])
                        }
                        52 -> {
                            event.put("eventName", "kms_close_ad")
                            event_attr.put("kms_is_fully_display", false)
                            onAdsCallback(code, msg, adsMethod["show"])
                        }
                        // Codes 55 and 54 log fixed reasons instead of msg, while the native
                        // callback still receives msg.
                        55 -> {
                            event.put("eventName", "kms_preload_ad")
                            event_attr.put("kms_is_success", false)
                            event_attr.put("kms_error_id", 55)
                            event_attr.put("kms_error_reason", "no ads")
                            onAdsCallback(code, msg, adsMethod["show"])
                        }
                        54 -> {
                            event.put("eventName", "kms_show_ad")
                            event_attr.put("kms_is_success", false)
                            event_attr.put("kms_error_id", 54)
                            event_attr.put("kms_error_reason", "ads timeout")
                            onAdsCallback(code, msg, adsMethod["show"])
                        }
                        51 -> {
                            event.put("eventName", "kms_click_ad")
                            onAdsCallback(code, msg, adsMethod["show"])
                        }
                    }
                    event.put("eventAttribute", event_attr.toString())
                    PluginManager.getInstance().logEvent(event.toString())
                }
            }
        } catch (e: Exception) {
            Log.d("analyticsAdsInfo", e.toString())
        }
    }

    /**
     * Wraps an action and its data as {"pluginName":"","eventName":action,"eventData":eventData},
     * with eventData kept as a string, and hands it to PluginManager.setUserProperties. Errors are
     * only logged.
     */
    private fun setUserProperties(action: String, eventData: String) {
        try {
            val dataJson = JSONObject()
            dataJson.put("pluginName", "")
            dataJson.put("eventName", action)
            dataJson.put("eventData", eventData)
            PluginManager.getInstance().setUserProperties(dataJson.toString())
        } catch (e: Exception) {
            Log.e(TAG, "" + e)
        }
    }

    /**
     * Sends {"state":state,"msg":msg} to nativeCallback with "ads" and the chosen callback name.
     * That name is null if InitPlugin has not filled adsMethod.
     */
    private fun onAdsCallback(state: Int, msg: String, method: String?) {
        try {
            val json = JSONObject()
            json.put("state", state)
            json.put("msg", msg)
            nativeCallback("ads", method, json.toString())
        } catch (e: Exception) {
            Log.e(TAG, "" + e)
        }
    }
}
