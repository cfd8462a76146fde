/*
 * Forwards analytics calls (events, purchases, shared and user properties, user id) to the
 * analytics plugins in the map from AgentManger.getInstance().analyticsPlugins. Each public method
 * takes a plugin name: an empty name sends the call to every entry, and any other name looks up
 * one entry and does nothing if no entry has that key. Plain events and login are called on the
 * interface directly. Other calls go through reflection, only after isSupportFunction reports the
 * method, with parameters passed either as the Hashtable or as a JSON string. Reflection errors
 * are printed and not rethrown, so callers get no failure signal.
 */
package com.brirenex.kms.bridge.plugins

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.belsalix.xsdk.AgentManger
import com.belsalix.xsdk.InterfaceAnalytics
import com.brirenex.kms.bridge.common.abs.PluginAbstract
import java.lang.reflect.InvocationTargetException
import java.util.Hashtable
import org.json.JSONObject

/**
 * 插件
 */
class AnalyticsPlugin : PluginAbstract() {
    private lateinit var mActivity: Activity

    override fun InitPlugin(activity: Activity) {

    }

    /**
     * 字典是空就调用logEvent:eventName;
     * 字典不是空就调用logEvent:eventName param:;
     * adjust不支持参数.敲定adjust不调带参数的
     * @param pluginName 指定插件
     * @param eventId  事件名（如“level_up”）
     * @param hashtable 参数
     */
    fun logEvent(pluginName: String, eventId: String, hashtable: Hashtable<String, Any>) {
        Log.d("logEvent", "reportLogEvent: ")
        val analyticsPlugins = AgentManger.getInstance().analyticsPlugins
        // An empty name sends the event to every entry. Parameters are dropped for keys "adjust"
        // and "Adjust" and whenever the table is empty. Example: with keys "adjust" and "foo" and
        // a non-empty table, "foo" goes through reportLogEvent and "adjust" gets only the event
        // id.
        if (pluginName == "") {
            for ((key, value) in analyticsPlugins) {
                //排除adjust插件 且 传入的hashtable不为空上报事件带参数
                if (key != "adjust" && key != "Adjust" && !hashtable.isEmpty()) {
                    reportLogEvent(value, eventId, hashtable)
                } else {
                    //走字典为空的上报方式
                    reportLogEventOnlyEventId(value, eventId)
                }
            }
        } else {
            // Both casings are looked up under the lowercase key "adjust", and parameters are
            // never sent to it, even when the table is not empty.
            if (pluginName == "adjust" || pluginName == "Adjust") {
                analyticsPlugins["adjust"]?.let { reportLogEventOnlyEventId(it, eventId) }
            } else {
                // A name with no matching key makes both branches do nothing.
                if (hashtable.isEmpty()) {
                    analyticsPlugins[pluginName]?.let { reportLogEventOnlyEventId(it, eventId) }
                } else {
                    analyticsPlugins[pluginName]?.let { reportLogEvent(it, eventId, hashtable) }
                }
            }
        }

    }

    override fun onStop() {

    }

    override fun onNewIntent(intent: Intent) {

    }

    override fun onResume() {

    }

    override fun onDestroy() {

    }

    override fun onPause() {

    }

    override fun onRestart() {

    }

    override fun onActivityResult(requestCode: Int?, resultCode: Int?, data: Intent?) {

    }

    //hashtable是空调用logEvent:eventName;
    private fun reportLogEventOnlyEventId(
        iAnalytics: InterfaceAnalytics,
        eventId: String
    ) {
        iAnalytics.logEvent(eventId)
    }

    /**
     * logEvent:eventName param:;
     * 参数转成JSON字符串,
     * 通过反射调用插件的logEventWithJsonString
     */
    private fun reportLogEvent(
        iAnalytics: InterfaceAnalytics,
        eventId: String, hashtable: Hashtable<String, Any>
    ) {
        Log.d("reportLogEvent", "reportLogEvent: ")
        // If the plugin does not report support, the event is dropped entirely; it does not fall
        // back to the event-id-only call.
        if (iAnalytics.isSupportFunction("logEventWithJsonString")) {
            Log.d("isSupportFunction", "isSupportFunction: ")
            try {
                // Hashtable iteration order is not defined, so the key order inside the JSON
                // string can vary between calls.
                val jsonObject = JSONObject()
                for ((key, value) in hashtable) {
                    jsonObject.put(key, value)
                }
                // getDeclaredMethod only sees methods declared on the plugin's concrete class. A
                // matching method inherited from a superclass raises NoSuchMethodException, which
                // is printed below.
                val method = iAnalytics.javaClass.getDeclaredMethod(
                    "logEventWithJsonString",
                    String::class.java,
                    String::class.java
                )
                // Exceptions thrown inside the plugin method arrive wrapped in
                // InvocationTargetException, which is caught below.
                method.invoke(iAnalytics, eventId, jsonObject.toString())

            } catch (e: NoSuchMethodException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 购买打点
     * 通过反射调用插件的"purchaseLogEvent:hashtable"
     * */
    fun purchaseLogEvent(
        xsdkName: String,
        eventId: String,
        hashtable: Hashtable<String, Any>
    ) {
        // Only the exact name "Adjust" is remapped to "adjust". Any other name, including other
        // casings, is used as the key unchanged.
        val analyticsPlugins = AgentManger.getInstance().analyticsPlugins
        if (xsdkName == "") {
            for ((key, value) in analyticsPlugins) {
                // Unlike logEvent, no plugin is excluded here and the raw Hashtable is passed
                // without JSON conversion.
                reportPurchaseEvent(value, eventId, hashtable)
            }
        } else {
            analyticsPlugins[if ((xsdkName == "Adjust")) "adjust" else xsdkName]?.let {
                reportPurchaseEvent(
                    it,
                    eventId,
                    hashtable
                )
            }
        }
    }

    private fun reportPurchaseEvent(
        iAnalytics: InterfaceAnalytics,
        eventId: String, hashtable: Hashtable<String, Any>
    ) {
        // The method must have the signature (String, Hashtable) on the concrete class. Any
        // Exception from lookup or call is only printed.
        if (iAnalytics.isSupportFunction("purchaseLogEvent")) {
            try {
                val declaredMethod = iAnalytics.javaClass.getDeclaredMethod(
                    "purchaseLogEvent",
                    String::class.java,
                    Hashtable::class.java
                )
                declaredMethod.invoke(iAnalytics, eventId, hashtable)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * setSuperProperties :;
     *
     */
    fun setSuperProperties(
        xsdkName: String,
        hashtable: Hashtable<String, Any>
    ) {
        // Same routing as setDynamicProperties; both end in setSharedProperties, so the two public
        // methods behave identically.
        val analyticsPlugins = AgentManger.getInstance().analyticsPlugins
        if (xsdkName == "") {
            for ((key, value) in analyticsPlugins) {
                setSharedProperties(value, hashtable)
            }
        } else {
            analyticsPlugins[if ((xsdkName == "Adjust")) "adjust" else xsdkName]?.let {
                setSharedProperties(
                    it, hashtable
                )
            }
        }
    }

    /**
     * 默认支持SuperProperties 和 DynamicProperties
     * 通过调用这两个个接口,更新平台指定的公共属性
     * 接口路径一致，setSharedPropertiesWithJsonString
     */
    private fun setSharedProperties(
        iAnalytics: InterfaceAnalytics,
        hashtable: Hashtable<String, Any>
    ) {
        // The whole table is serialized into one JSON string, and that string is the method's only
        // argument.
        if (iAnalytics.isSupportFunction("setSharedPropertiesWithJsonString")) {
            try {
                val jsonObject = JSONObject()
                for ((key, value) in hashtable) {
                    jsonObject.put(key, value)
                }
                val method = iAnalytics.javaClass.getDeclaredMethod(
                    "setSharedPropertiesWithJsonString",
                    String::class.java
                )
                method.invoke(iAnalytics, jsonObject.toString())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 功能和SuperProperties一样
     * 参数和hashtable一样
     */
    fun setDynamicProperties(
        xsdkName: String,
        hashtable: Hashtable<String, Any>
    ) {
        // Same as setSuperProperties: both call setSharedProperties with the same arguments.
        val analyticsPlugins = AgentManger.getInstance().analyticsPlugins
        if (xsdkName == "") {
            for ((key, value) in analyticsPlugins) {
                setSharedProperties(value, hashtable)
            }
        } else {
            analyticsPlugins[if ((xsdkName == "Adjust")) "adjust" else xsdkName]?.let {
                setSharedProperties(it, hashtable)
            }
        }
    }

    /**
     * 通过反射调用插件的setUserProperties:hashtable;
     * (该方法没在抽象接口中)
     */
    fun setUserProperties(
        xsdkName: String,
        eventId: String,
        hashtable: Hashtable<String, Any>
    ) {
        val analyticsPlugins = AgentManger.getInstance().analyticsPlugins
        if (xsdkName == "") {
            for ((key, value) in analyticsPlugins) {
                setUserProperties(value, eventId, hashtable)
            }
        } else {
            analyticsPlugins[if ((xsdkName == "Adjust")) "adjust" else xsdkName]?.let {
                setUserProperties(
                    it, eventId, hashtable
                )
            }
        }
    }

    /**
     * A private overload chosen by its InterfaceAnalytics parameter, so the public method's loop
     * calls this one rather than recursing.
     */
    private fun setUserProperties(
        iAnalytics: InterfaceAnalytics,
        eventId: String, hashtable: Hashtable<String, Any>
    ) {
        if (iAnalytics.isSupportFunction("setUserProperties")) {
            try {
                val declaredMethod = iAnalytics.javaClass.getDeclaredMethod(
                    "setUserProperties",
                    String::class.java,
                    Hashtable::class.java
                )
                declaredMethod.invoke(iAnalytics, eventId, hashtable)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * caller没有指定xsdk时，就遍历插件数组调用所有插件的对应方法：Login=userid
     */
    fun setUserId(xsdkName: String, userId: String) {
        // Unlike the other calls, login is invoked directly on the interface without an
        // isSupportFunction check.
        val analyticsPlugins = AgentManger.getInstance().analyticsPlugins
        if (xsdkName == "") {
            for ((key, value) in analyticsPlugins) {
                value.login(userId)
            }
        } else {
            analyticsPlugins[if ((xsdkName == "Adjust")) "adjust" else xsdkName]?.login(
                userId
            )
        }
    }
}
