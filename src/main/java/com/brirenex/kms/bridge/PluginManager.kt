/*
 * Routes calls that arrive as JSON text, or with no arguments, to a fixed set of feature plugins
 * kept in one shared table keyed by names such as "ads", "kms-auth" and "kms-iap", and passes
 * Activity lifecycle events on to every registered plugin. setActivity must run first: it stores
 * the Activity that later calls use for UI-thread work and starts the SDK loading. InitManager
 * then fills the table once and initialises each plugin on the main thread. Most entry points
 * parse their argument with JSONObject, copy the needed fields into a Hashtable or HashMap, cast
 * the looked-up plugin to its concrete type and call it. Failures are mostly caught and logged,
 * and getters fall back to an empty string, "false" or "-1".
 */
package com.brirenex.kms.bridge

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.belsalix.xsdk.AgentManger
import com.belsalix.xsdk.PluginWrapper
import com.belsalix.xsdk.thinkingdata.DefaultProperties
import com.brirenex.kms.bridge.common.abs.PluginAbstract
import com.brirenex.kms.bridge.common.inf.ActivityInterface
import com.brirenex.kms.bridge.plugins.AdsPlugin
import com.brirenex.kms.bridge.plugins.AnalyticsPlugin
import com.brirenex.kms.bridge.plugins.AppManagerPlugin
import com.brirenex.kms.bridge.plugins.KMSAuthPlugin
import com.brirenex.kms.bridge.plugins.KMSIAPPlugin
import com.brirenex.kms.bridge.plugins.PayState
import com.brirenex.kms.bridge.plugins.PushPlugin
import com.brirenex.kms.bridge.plugins.RemotePlugin
import com.brirenex.kms.bridge.plugins.ServicePlugin
import com.brirenex.kms.bridge.plugins.ToolPlugin
import com.brirenex.kms.bridge.plugins.XsdkPlugin
import com.brirenex.kms.core.CoreWrapper
import org.json.JSONArray
import org.json.JSONObject
import java.util.HashMap
import java.util.Hashtable

class PluginManager : ActivityInterface{

	companion object {
		/**
		 * Set only by setActivity. Any method that reads it before that call throws
		 * UninitializedPropertyAccessException, so setActivity must come before InitManager and
		 * before the ad and bind calls that post to the UI thread.
		 */
		private lateinit var _activity: Activity
		private var _instance: PluginManager? = null
		/**
		 * Shared plugin table. Each constructor run replaces it with an empty Hashtable, and only
		 * InitManager fills it. A lookup of a name that is not registered yields null, and the
		 * `as` casts in the callers then throw.
		 */
		private var _plugins: Hashtable<String, PluginAbstract>? = null
		/**
		 * Set on the first InitManager call and not reset anywhere here, including by the
		 * constructor.
		 */
		private var isInited: Boolean = false
		/**
		 * Creates the instance on first use; the constructor itself also stores into _instance.
		 */
		fun getInstance(): PluginManager {
			if (_instance == null) {
				_instance = PluginManager()
			}
			return _instance!!
		}
	}

	/**
	 * Each construction, including a direct PluginManager() call, makes the new object the shared
	 * instance and starts it with an empty plugin table.
	 */
	init{
		_plugins = Hashtable<String, PluginAbstract>()
		_instance = this
	}

	//添加所有模块
	fun loadAllPlugins(){
		// Core modules are initialised first so that getKmsConfig can be read. A DownloadChannel
		// value, when present, becomes the channel_name default property before PluginWrapper.init
		// and the agent's loadAllPlugins run. Without DownloadChannel the default properties are
		// set from an empty table.
		_activity.runOnUiThread {
			CoreWrapper.initAllModules(_activity)
			val kmsConfig = CoreWrapper.getKmsConfig();
			val properties = Hashtable<String, Any?>()
			if(kmsConfig.containsKey("DownloadChannel")){
				properties["channel_name"] = kmsConfig["DownloadChannel"]
			}
			DefaultProperties.setDefaultProperties(properties);
			PluginWrapper.init(_activity)
			AgentManger.getInstance().loadAllPlugins()
		}
	}

	/**
	 * Storing the Activity also posts loadAllPlugins, so this is the call that starts SDK loading.
	 */
	fun setActivity(activity: Activity){
		_activity = activity;
		loadAllPlugins()
	}

	fun InitManager(){
		try {
			// A repeat call returns here, so the plugins are built and initialised at most once.
			if(isInited){
				return;
			}
			isInited = true;
			_plugins!!["ads"] = AdsPlugin()
			_plugins!!["analytics"] = AnalyticsPlugin()
			_plugins!!["remote"] = RemotePlugin()
			_plugins!!["appManager"] = AppManagerPlugin()
			_plugins!!["tool"] = ToolPlugin()
			_plugins!!["push"] = PushPlugin()
			_plugins!!["service"] = ServicePlugin()
			_plugins!!["kms-auth"] = KMSAuthPlugin()
			_plugins!!["kms-iap"] = KMSIAPPlugin()
			_plugins!!["xsdk"] = XsdkPlugin()
			// Initialisation is posted to the main thread and hands each plugin the stored
			// Activity. Hashtable iteration order is unspecified, so plugins are not initialised
			// in the order they are registered above.
			PluginWrapper.runOnMainThread{
				for (pa in _plugins!!.values) {
					pa.InitPlugin(_activity)
				}
			}
		} catch (e: Exception) {
			Log.d("InitManager", e.toString());
		}
	}

	//检查游戏APP更新
	fun checkUpdate() {
		// Each app-manager wrapper looks the plugin up by name on every call. Before InitManager
		// there is no entry, and the exception from the cast reaches the caller, because these
		// wrappers have no try.
		val appPlugin = _plugins!!["appManager"] as  AppManagerPlugin
		appPlugin.checkUpdate()
	}

	fun doCheckVersionManifest(){
		val appPlugin = _plugins!!["appManager"] as  AppManagerPlugin
		appPlugin.doCheckVersionManifest()
	}

	fun closeNoticeView(){
		val appPlugin = _plugins!!["appManager"] as  AppManagerPlugin
		appPlugin.closeNoticeView()
	}

	//弹出提示面板
	fun doShowNoticeView() {
		val appPlugin = _plugins!!["appManager"] as  AppManagerPlugin
		appPlugin.doShowNoticeView()
	}

	//下载并启动安装apk
	fun downloadWithInstall(params: String) {
		try {
			// downloadUrl and fileName are both required. If either is missing, getString throws,
			// the download is skipped and only an error is logged.
			val jsonObj: JSONObject = JSONObject(params)
			val downloadUrl = jsonObj.getString("downloadUrl")
			val fileName = jsonObj.getString("fileName")

			val appPlugin = _plugins!!["appManager"] as  AppManagerPlugin
			appPlugin.downloadWithInstall(downloadUrl, fileName)
		} catch (e: Exception) {
			Log.e("downloadWithInstall", e.toString());
		}
	}

	//停止监控网络速度
	fun stopWatchNetSpeed(){
		val appPlugin = _plugins!!["appManager"] as  AppManagerPlugin
		appPlugin.stopWatchNetSpeed()
	}

	//开始监控网络速度
	fun startWatchNetSpeed() {
		val appPlugin = _plugins!!["appManager"] as  AppManagerPlugin
		appPlugin.startWatchNetSpeed()
	}

	//获取PushToken
	fun getPushToken(): String {
		try {
			// Returns an empty string instead of failing when the push plugin is missing or its
			// call throws.
			return (_plugins!!["push"] as  PushPlugin).getPushToken()
		} catch (e: Exception) {
			Log.d("GetPushToken", e.toString());
		}
		return ""
	}

	//设置本地推送
	fun setLocalPush(params: String) {
		try {
			// Every top-level key is copied unchanged, so numbers stay numbers and nested objects
			// stay JSONObject instances. An empty object passes an empty table.
			val jsonObj: JSONObject = JSONObject(params)
			val properties = Hashtable<String, Any>()
			var itr: Iterator<String> = jsonObj.keys()
			while (itr.hasNext()) {
				val  key = itr.next()
				val  value = jsonObj.get(key)
				properties[key] = value
			}
			(_plugins!!["push"] as  PushPlugin).setLocalPush(properties)
		} catch (e: Exception) {
			Log.e("setLocalPush", e.toString());
		}
	}

	//取消本地推送
	fun cancelLocalPush(params: String) {
		try {
			// Copies the fields the same way as setLocalPush; the whole object is passed on.
			val jsonObj: JSONObject = JSONObject(params)
			val properties = Hashtable<String, Any>()
			var itr: Iterator<String> = jsonObj.keys()
			while (itr.hasNext()) {
				val  key = itr.next()
				val  value = jsonObj.get(key)
				properties[key] = value
			}

			(_plugins!!["push"] as  PushPlugin).cancelLocalPush(properties)
		} catch (e: Exception) {
			Log.e("cancelLocalPush", e.toString());
		}
	}

	//记录用户信息
	fun setUserInfo(params: String) {
		try {
			// Only the data field is used, and its values are flattened to strings:
			// {"data":{"level":5}} gives level -> "5". On Android, getString also returns a nested
			// object as JSON text, so data may be sent as an object or as a string holding JSON.
			// Without data, an empty table is still sent.
			val jsonObj: JSONObject = JSONObject(params)
			val properties = Hashtable<String, String>()
			if (jsonObj.has("data") == true) {
				val jsonStr = jsonObj.getString("data")
				val jsonData =  JSONObject(jsonStr)
				val itr: Iterator<String> = jsonData.keys()
				while (itr.hasNext()) {
					val  key = itr.next()
					val  value = jsonData.get(key).toString()
					properties[key] = value
				}
			}
			(_plugins!!["service"] as  ServicePlugin).setUserInfo("",  properties)
		} catch (e: Exception) {
			Log.d("SetUserInfo", e.toString());
		}
	}

	//启动服务
	fun startService(params: String) {

		try {
			// Unlike setUserInfo, an empty params string is accepted here and opens the service
			// with an empty table.
			var jsonObj : JSONObject = JSONObject()
			if(!TextUtils.isEmpty(params)){
				jsonObj = JSONObject(params)
			}
			val properties = Hashtable<String, String>()

			if (jsonObj.has("data") == true) {
				val jsonStr = jsonObj.getString("data")
				val jsonData =  JSONObject(jsonStr)
				val itr: Iterator<String> = jsonData.keys()
				while (itr.hasNext()) {
					val  key = itr.next()
					val  value = jsonData.get(key).toString()
					properties[key] = value
				}
			}
			(_plugins!!["service"] as  ServicePlugin).openService("",  properties)

		} catch (e: Exception) {
			Log.d("StartService", e.toString());
		}
	}

	//加载广告视频
	fun loadVideo(params: String) {
		// The work is posted to the UI thread, so this returns before the ad is requested, and
		// parse errors are logged from there.
		_activity.runOnUiThread(java.lang.Runnable {
			try {
				// adsType and adsId are required. The instance id is the last 17 characters of
				// adsId with slashes removed, followed by the current millisecond time. For
				// example, a tail of "12345/67890123456" at time 1000 gives
				// "12345678901234561000". An id shorter than 17 characters makes substring throw,
				// and the catch only logs it.
				val jsonObj: JSONObject = JSONObject(params)
				val adsType = jsonObj.getInt("adsType")
				val adsId = jsonObj.getString("adsId")
				// ad position code passed to AdsPlugin: 3 interstitial, 7 rewarded video, 0 otherwise
				var adsPosition = 0
				val properties = Hashtable<String, String>()
				val time = System.currentTimeMillis();
				val instanceId = adsId.substring(adsId.length - 17).replace("/", "",true) + time
				// Only types 1 and 2 are mapped. Any other type still calls preloadAds, with
				// position 0 and an empty table.
				when (adsType) {
					1 -> {
						adsPosition = 3
						properties["interstitialId"] =  adsId
						properties["interstitialInstanceId"] =  instanceId
					}
					2 -> {
						adsPosition = 7
						properties["rewardVideoId"] = adsId
						properties["rewardVideoInstanceId"] =  instanceId
					}
				}
				(_plugins!!["ads"] as  AdsPlugin).preloadAds("",  adsPosition, properties)
			} catch (e: Exception) {
				Log.d("LoadVideo", e.toString());
			}
		})
	}

	//显示广告视频
	fun showVideo(params: String) {
		_activity.runOnUiThread(java.lang.Runnable {
			try {
				// All six fields are required, even when the chosen type does not use width,
				// height or position.
				val jsonObj: JSONObject = JSONObject(params)
				val adsType = jsonObj.getInt("adsType")
				val adsId = jsonObj.getString("adsId")
				val position = jsonObj.getInt("position")
				val width = jsonObj.getInt("width")
				val height = jsonObj.getInt("height")
				val currentScene = jsonObj.getString("currentScene")
				// ad position code passed to AdsPlugin: 2 banner, 3 interstitial, 7 rewarded video, 1 splash, 0 otherwise
				var adsPosition = 0
				val properties = Hashtable<String, String>()
				val time = System.currentTimeMillis();
				val instanceId = adsId.substring(adsId.length - 17).replace("/", "",true) + time
				// Only banner and splash carry the instance id; interstitial and rewarded video
				// send just the id and the scene.
				when (adsType) {
					0 -> {
						adsPosition = 2
						properties["bannerId"] = adsId
						// The caller's position becomes a flag: 0 maps to "1", and any other value
						// maps to "0".
						properties["bannerposition"] = if (position == 0) "1" else "0"
						properties["bannerWidth"] = width.toString()
						properties["bannerHeight"] = height.toString()
						properties["bannerInstanceId"] = instanceId
						properties["bannerScene"] = currentScene
					}
					1 -> {
						adsPosition = 3
						properties["interstitialId"] = adsId
						properties["interstitialScene"] = currentScene
					}
					2 -> {
						adsPosition = 7
						properties["rewardVideoId"] = adsId
						properties["rewardVideoScene"] = currentScene
					}
					3 -> {
						properties["splashId"] = adsId
						properties["splashInstanceId"] = instanceId
						properties["splashScene"] = currentScene
						adsPosition = 1
					}
				}
				(_plugins!!["ads"] as  AdsPlugin).showAds("",  adsPosition, properties)
			} catch (e: Exception) {
				Log.d("ShowVideo", e.toString());
			}
		})
	}

	//购买事件打点
	fun purchaseLogEvent(params: String) {
		// The analytics plugin is looked up outside the try, so a missing entry throws to the
		// caller. pluginName and eventName default to empty strings, and eventData values keep
		// their JSON types.
		var jsonObj : JSONObject = JSONObject()
		val properties = Hashtable<String, Any>()
		val plugin = _plugins!!["analytics"] as  AnalyticsPlugin
		try {
			jsonObj = JSONObject(params)
			val pluginName: String = if ((jsonObj.has("pluginName") == true)) jsonObj.getString("pluginName") else ""
			val eventName: String = if ((jsonObj.has("eventName") == true)) jsonObj.getString("eventName") else ""
			if ((jsonObj.has("eventData") == true)) {
				val jsonStr = jsonObj.getString("eventData")
				val jsonData =  JSONObject(jsonStr)
				val itr: Iterator<String> = jsonData.keys()
				while (itr.hasNext()) {
					val  key = itr.next()
					val  value = jsonData.get(key)
					properties[key] = value
				}
			}
			plugin.purchaseLogEvent(pluginName,  eventName, properties)
		} catch (e: Exception) {
			Log.d("PurchaseLogEvent", e.toString());
		}
	}

	//事件打点
	fun logEvent(params: String) {
		// Unlike purchaseLogEvent, an event with no name is dropped after its attributes are
		// parsed, and no call reaches the plugin.
		Log.d("logEvent", params);
		val properties = Hashtable<String, Any>()
		val plugin = _plugins!!["analytics"] as  AnalyticsPlugin
		try {

			val jsonObj: JSONObject = JSONObject(params)
			var eventName =  if ((jsonObj.has("eventName") == true)) jsonObj.getString("eventName") else ""
			val pluginName =  if ((jsonObj.has("pluginName") == true)) jsonObj.getString("pluginName") else ""
			if ((jsonObj.has("eventAttribute") == true)) {
				val jsonStr = jsonObj.getString("eventAttribute")
				val jsonData =  JSONObject(jsonStr)
				val itr: Iterator<String> = jsonData.keys()
				while (itr.hasNext()) {
					val  key = itr.next()
					val  value = jsonData.get(key)
					properties[key] = value
				}
			}
			if(eventName == ""){
				return
			}

			plugin.logEvent(pluginName,  eventName, properties)
		} catch (e: Exception) {
			Log.d("LogEvent", e.toString());
		}
	}

	//添加统计属性
	fun setSuperProperties(params: String) {
		Log.d("setSuperProperties", params);
		try {
			// pluginName defaults to an empty string and properties stay empty without eventData,
			// so the plugin is called whenever parsing succeeds.
			val plugin = _plugins!!["analytics"] as  AnalyticsPlugin
			val jsonObj: JSONObject = JSONObject(params)
			var pluginName = ""
			var jsonData : JSONObject  = JSONObject()
			val properties = Hashtable<String, Any>()
			if ((jsonObj.has("pluginName") === true)) {
				pluginName = jsonObj.getString("pluginName")
			}
			if ((jsonObj.has("eventData") === true)) {
				val jsonStr = jsonObj.getString("eventData")
				jsonData =  JSONObject(jsonStr)
				val itr: Iterator<String> = jsonData.keys()
				while (itr.hasNext()) {
					val  key = itr.next()
					val  value = jsonData.get(key)
					properties[key] = value
				}
			}
			plugin.setSuperProperties(pluginName,  properties)
		} catch (e: Exception) {
			Log.d("setSuperProperties", e.toString());
		}
	}

	//添加动态属性
	fun setDynamicProperties(params: String) {
		try {
			// Parses the same way as setSuperProperties and forwards the result to
			// setDynamicProperties.
			val plugin = _plugins!!["analytics"] as  AnalyticsPlugin
			val jsonObj: JSONObject = JSONObject(params)
			var pluginName = ""
			var jsonData : JSONObject  = JSONObject()
			val properties = Hashtable<String, Any>()
			if (jsonObj.has("pluginName") == true) {
				pluginName = jsonObj.getString("pluginName")
			}
			if ((jsonObj.has("eventData") == true)) {
				val jsonStr = jsonObj.getString("eventData")
				jsonData =  JSONObject(jsonStr)
				val itr: Iterator<String> = jsonData.keys()
				while (itr.hasNext()) {
					val  key = itr.next()
					val  value = jsonData.get(key)
					properties[key] = value
				}
			}

			plugin.setDynamicProperties(pluginName,  properties)
		} catch (e: Exception) {
			Log.d("setDynamicProperties", e.toString());
		}
	}

	//添加用户属性
	fun setUserProperties(params: String) {
		try {
			// Reads eventName as well as pluginName, both defaulting to empty strings. eventData
			// is copied with its JSON types.
			val plugin = _plugins!!["analytics"] as  AnalyticsPlugin
			val jsonObj: JSONObject = JSONObject(params)
			var jsonData : JSONObject  = JSONObject()
			val properties = Hashtable<String, Any>()
			val pluginName = if (jsonObj.has("pluginName") === true) jsonObj.getString("pluginName") else ""
			val eventName = if (jsonObj.has("eventName") === true) jsonObj.getString("eventName") else ""
			if ((jsonObj.has("eventData") === true)) {
				val jsonStr = jsonObj.getString("eventData")
				jsonData =  JSONObject(jsonStr)
				val itr: Iterator<String> = jsonData.keys()
				while (itr.hasNext()) {
					val  key = itr.next()
					val  value = jsonData.get(key)
					properties[key] = value
				}
			}
			plugin.setUserProperties(pluginName,  eventName, properties)
		} catch (e: Exception) {
			Log.d("setUserProperties", e.toString());
		}
	}

	//跳转到评价界面
	fun gotoReview(params: String) {
		try {
			val jsonObj: JSONObject = JSONObject(params)
			val channel: String = if ((jsonObj.has("channel") === true)) jsonObj.getString("channel") else ""
			(_plugins!!["tool"] as  ToolPlugin).gotoReview("")
		} catch (e: Exception) {
			Log.d("gotoReview", e.toString());
		}
	}

	//异常上报
	fun reportException(params: String) {
		try {

			// The info text, empty if absent, becomes the message of a new Exception so that the
			// tool plugin receives an exception object. That object's stack trace points here, not
			// to the caller's code.
			val jsonObj: JSONObject = JSONObject(params)
			val info: String = if ((jsonObj.has("info") === true)) jsonObj.getString("info") else ""
			val exception = Exception(info)
			(_plugins!!["tool"] as  ToolPlugin).reportException(exception)
		} catch (e: Exception) {
			Log.d("reportException", e.toString());
		}
	}

	//跳转到应用市场
	fun openMarket(params: String) {
		try {
			val jsonObj: JSONObject = JSONObject(params)
			val channel: String = if ((jsonObj.has("channel") === true)) jsonObj.getString("channel") else ""
			(_plugins!!["tool"] as  ToolPlugin).openMarket(channel)
		} catch (e: Exception) {
			Log.d("openMarket", e.toString());
		}
	}

	//打开系统发邮件
	fun openMail(params: String) {
		try {
			val jsonObj: JSONObject = JSONObject(params)
			// A missing mailAdress still makes the call, passing an empty string.
			val mailAdress: String = if ((jsonObj.has("mailAdress") === true)) jsonObj.getString("mailAdress") else ""
			(_plugins!!["tool"] as  ToolPlugin).openMail(mailAdress)
		} catch (e: Exception) {
			Log.d("openMail", e.toString());
		}
	}

	//设置spm
	fun setSpm(params: String) {
		try {
			val jsonObj: JSONObject = JSONObject(params)
			// A missing spm is still forwarded, as an empty string.
			val spm: String = if ((jsonObj.has("spm") === true)) jsonObj.getString("spm") else ""
			(_plugins!!["tool"] as  ToolPlugin).setSpm(spm)
		} catch (e: Exception) {
			Log.d("setSpm", e.toString());
		}
	}

	//获取spm
	fun getSpm(): String {
		try {
			// Returns an empty string if the tool plugin is missing or its call throws. The
			// getters below use the same fallback.
			return (_plugins!!["tool"] as  ToolPlugin).getSpm()
		} catch (e: Exception) {
			Log.d("setSpm", e.toString());
		}
		return ""
	}

	//获取语言
	fun getLanguage(): String {
		try {
			return (_plugins!!["tool"] as  ToolPlugin).getLanguage()
		} catch (e: Exception) {
			Log.d("getLanguage", e.toString());
		}
		return ""
	}

	//获取渠道名字
	fun getChannel(): String {
		try {
			return (_plugins!!["tool"] as  ToolPlugin).getChannel()
		} catch (e: Exception) {
			Log.d("getChannel", e.toString());
		}
		return ""
	}

	//获取设备信息
	fun getDeviceInfos(): String {
		try {
			return (_plugins!!["tool"] as  ToolPlugin).getDeviceInfos()
		} catch (e: Exception) {
			Log.d("getDeviceInfo", e.toString());
		}
		return ""
	}

	//获取统计插件名字
	fun getAnalyticsPluginNames(params: String): String {
		try {
			return (_plugins!!["tool"] as  ToolPlugin).getAnalyticsPluginNames()
		} catch (e: Exception) {
			Log.d("GetAnalyticsPluginNames", e.toString());
		}
		return ""
	}

	//获取设备ID
	fun getDeviceId(params: String): String {
		try {
			return (_plugins!!["tool"] as  ToolPlugin).getDeviceId()
		} catch (e: Exception) {
			Log.d("GetDeviceId", e.toString());
		}
		return ""
	}

	override  fun onPause() {
		// Lifecycle callbacks go to every registered plugin in Hashtable order. Before InitManager
		// the table is empty and they do nothing.
		for (pa in _plugins!!.values) {
			pa.onPause()
		}
	}

	override fun onStop() {
		for (pa in _plugins!!.values) {
			pa.onStop()
		}
	}

	override fun onRestart() {
		for (pa in _plugins!!.values) {
			pa.onRestart()
		}
	}

	override fun onNewIntent(intent: Intent) {
		for (pa in _plugins!!.values) {
			pa.onNewIntent(intent)
		}
	}

	override fun onActivityResult(requestCode: Int?, resultCode: Int?, data: Intent?) {
		for (pa in _plugins!!.values) {
			// The nullable codes and the Intent are passed unchanged to every plugin.
			pa.onActivityResult(requestCode, resultCode, data)
		}
	}

	override fun onResume() {
		for (pa in _plugins!!.values) {
			pa.onResume()
		}
	}

	override fun onDestroy() {
		for (pa in _plugins!!.values) {
			pa.onDestroy()
		}
	}

	fun doLogin(params: String){
		try {
			val kmsAuthPlugin: KMSAuthPlugin = _plugins!!["kms-auth"] as  KMSAuthPlugin
			val jsonObj: JSONObject = JSONObject(params)
			// isQuickLogin defaults to false when absent.
			val isQuickLogin: Boolean = if ((jsonObj.has("isQuickLogin") === true)) jsonObj.getBoolean("isQuickLogin") else false
			kmsAuthPlugin.doLogin(isQuickLogin)
		} catch (e: Exception) {
			Log.d("DoLogin", e.toString());
		}
	}

	fun doQuickLogin(params: String){
		try {
			val kmsAuthPlugin = _plugins!!["kms-auth"] as  KMSAuthPlugin
			val jsonObj = JSONObject(params)
			val channel: String =
				if (jsonObj.has("channel") === true) jsonObj.getString("channel") else ""
			// An empty or missing channel selects quick login. Any other value goes to
			// doThirdLogin; for example, {"channel":"x"} calls doThirdLogin("x").
			if (channel == "") {
				kmsAuthPlugin.doQuickLogin()
			} else {
				kmsAuthPlugin.doThirdLogin(channel)
			}
		} catch (e: Exception) {
			Log.d("DoQuickLogin", e.toString());
		}
	}

	//设置userId
	fun setUserId(params: String){
		try {
			val jsonObj: JSONObject = JSONObject(params)
			// userId is required, and the plugin name is passed as an empty string.
			val userId = jsonObj.getString("userId")
			val plugin = _plugins!!["analytics"] as  AnalyticsPlugin
			plugin.setUserId("",userId);
		} catch (e: Exception) {
			Log.d("SetUserId", e.toString());
		}
	}

	//执行登出
	fun doLoginOut(params: String){
		try {
			val kmsAuthPlugin: KMSAuthPlugin = _plugins!!["kms-auth"] as  KMSAuthPlugin
			// Logs out with an empty channel when none is given.
			var channel = ""
			val jsonObj: JSONObject = JSONObject(params)
			if (jsonObj.has("channel") === true) {
				channel = jsonObj.getString("channel")
			}
			kmsAuthPlugin.doLogout(channel)
		} catch (e: Exception) {
			Log.d("DoLoginOut", e.toString());
		}
	}

	//获取登录状态
	fun isLoginedIn(): String {
		try {
			// Formats the Boolean as "true" or "false". The fallback is also "false", so a failure
			// reads the same as being logged out.
			return String.format("%s", (_plugins!!["kms-auth"] as  KMSAuthPlugin).isLogin())
		} catch (e: Exception) {
			Log.d("IsLoginedIn", e.toString());
		}
		return "false"
	}

	//执行用户绑定
	fun doBind(params: String){
		try {
			(_plugins!!["kms-auth"] as  KMSAuthPlugin).doBind()
		} catch (e: Exception) {
			Log.d("DoBind", e.toString());
		}
	}

	//执行解绑
	fun doUnbind(params: String){
		val plugin = _plugins!!["kms-auth"] as  KMSAuthPlugin
		try {
			plugin.doUnbind()
		} catch (e: Exception) {
			Log.d("DoBind", e.toString());
		}
	}

	//执行账号绑定
	fun doQuickBind(params : String){
		// Parsing and the bind both run on the UI thread after this method returns; channel
		// defaults to an empty string. A failure there, including bad JSON, is only logged.
		_activity.runOnUiThread(Runnable {
			try {
				val jsonObj: JSONObject = JSONObject(params)
				val channel: String = if ((jsonObj.has("channel") === true)) jsonObj.getString("channel") else ""
				val kmsAuthPlugin = _plugins!!["kms-auth"] as  KMSAuthPlugin
				Log.d("doQuickBind","doQuickBind: " + channel);
				kmsAuthPlugin.doQuickBind(channel)
			} catch (e: Exception) {
				Log.d("doQuickBind", e.toString());
			}
		})
	}

	//执行账号解绑
	fun doQuickUnbind(params : String){
		// Runs later on the UI thread. Any failure there, including bad JSON, is caught and not
		// logged.
		_activity.runOnUiThread(Runnable {
			try {
				val jsonObj: JSONObject = JSONObject(params)
				val channel: String = if ((jsonObj.has("channel") === true)) jsonObj.getString("channel") else ""
				(_plugins!!["kms-auth"] as  KMSAuthPlugin).doQuickUnbind(channel)
			} catch (e: Exception) {
			}
		})
	}

	//执行支付
	fun doPay(productInfo: String){
		Log.d("DoPay", productInfo);
		try {
			val plugin = _plugins!!["kms-iap"] as  KMSIAPPlugin
			// Every top-level field of productInfo is copied with its JSON type into a HashMap and
			// passed whole to doPay.
			val jsonObj: JSONObject = JSONObject(productInfo)
			val itr: Iterator<String> = jsonObj.keys()
			val properties = HashMap<String, Any>()
			while (itr.hasNext()) {
				val  key = itr.next()
				val  value = jsonObj.get(key)
				properties[key] = value
			}
			plugin.doPay(properties)
		} catch (e: Exception) {
			// Any failure, including bad JSON or a missing plugin, is reported back through
			// payCallBack. The report carries state PayState.Fail.ordinal and the exception text,
			// so the caller still gets a result. If that report also fails, it is only logged.
			Log.d("DoPay", e.toString());
			try {
				val plugin = _plugins?.get("kms-iap") as KMSIAPPlugin
				val jsonObj= JSONObject()
				jsonObj.put("state", PayState.Fail.ordinal)
				jsonObj.put("msg",  e.toString())
				plugin.callback("payCallBack", jsonObj.toString())
			} catch (e: Exception) {
				Log.e("DoPay", e.toString());
			}
		}
	}

	//获取商品信息
	fun getSkuInfo(params: String){
		val plugin = _plugins!!["kms-iap"] as  KMSIAPPlugin
		try {
			val jsonObj: JSONObject = JSONObject(params)
			// skuList is passed on as text and not parsed here. Both skuList and channel are
			// required.
			val products = jsonObj.getString("skuList")
			val channel = jsonObj.getString("channel")
			plugin.getSkuInfo(products,channel)
		} catch (e: Exception) {
			Log.d("GetSkuInfo", e.toString());
		}
	}

	//获取订阅商品信息
	fun getSubScription(params: String){
		val plugin = _plugins!!["kms-iap"] as  KMSIAPPlugin
		try {
			val jsonObj: JSONObject = JSONObject(params)
			val itr: Iterator<String> = jsonObj.keys()
			// Each value is turned into a string with String.valueOf, so {"count":3,"test":true}
			// becomes "3" and "true".
			val properties = HashMap<String, String>()
			while (itr.hasNext()) {
				val  key = itr.next()
				val  value = jsonObj.get(key)
				properties[key] = java.lang.String.valueOf(value)
			}
			plugin.getSubScription(properties)
		} catch (e: Exception) {
			Log.d("GetSubScription", e.toString());
		}
	}

	//通过订单ID获取订单信息
	fun getOrderStateByOrderId(params: String): String {
		val plugin = _plugins!!["kms-iap"] as  KMSIAPPlugin
		val jsonObj: JSONObject = JSONObject(params)
		// Returns the order map's status entry as text. It returns "-1" when no orderId is given
		// or the plugin returns an empty map. channel is required once orderId is present, and
		// parse errors are not caught in this method.
		if ((jsonObj.has("orderId") === true)) {
			val channel = jsonObj.getString("channel")
			val orderId = jsonObj.getString("orderId")
			val properties = plugin.getOrderInfoByOrderId(channel, orderId)
			if (properties.size > 0) {
				return properties["status"].toString()
			}
		}
		return "-1"
	}

	//挂单补单
	fun replaceOrder(params: String){
		val plugin = _plugins!!["kms-iap"] as  KMSIAPPlugin
		try {
			val jsonObj: JSONObject = JSONObject(params)
			// channel is read before orderId is checked, so it is required even though a missing
			// orderId makes the call do nothing.
			val channel: String = jsonObj.getString("channel")
			if ((jsonObj.has("orderId") === true)) {
				val orderId = jsonObj.getString("orderId")
				plugin.replaceOrder(channel, orderId)
			}
		} catch (e: Exception) {
			Log.d("replaceOrder", e.toString());
		}
	}

	//获取远程键值信息
	fun getRemoteString(params: String): String {
		try {
			val jsonObj: JSONObject = JSONObject(params)
			// A missing key is looked up as an empty string.
			val key: String = if ((jsonObj.has("key") === true)) jsonObj.getString("key") else ""
			return (_plugins!!["remote"] as  RemotePlugin).getString(key)
		} catch (e: Exception) {
			Log.d("GetRemoteString", e.toString());
		}
		return ""
	}

	//显示WEB页面
	fun showWebScene(params: String){
		try {
			val plugin = _plugins!!["tool"] as  ToolPlugin
			val jsonObj: JSONObject = JSONObject(params)
			// A missing url returns without a log.
			if (!jsonObj.has("url")) {
				return
			}
			val url = jsonObj.getString("url")
			plugin.showWebScene(url)
		} catch (e: Exception) {
			Log.d("showWebScene", e.toString());
		}
	}

	//开启震动
	fun doVibrator(params: String){
		try {
			val plugin = _plugins!!["tool"] as  ToolPlugin
			val jsonObj: JSONObject = JSONObject(params)
			if (!jsonObj.has("milliseconds")) {
				return
			}
			// With repeat present, milliseconds must be a JSON array:
			// {"milliseconds":[0,200,100,200],"repeat":1} gives longArrayOf(0, 200, 100, 200) with
			// repeat 1. Without repeat, milliseconds must be a single number. A mismatch fails the
			// cast or getLong and is logged.
			if (jsonObj.has("repeat") === true) {
				val repeat: Int = jsonObj.getInt("repeat")
				val milliseconds = jsonObj.get("milliseconds")
				val vp = JSONArrayToLongArray(milliseconds as JSONArray)
				plugin.vibrator(vp, repeat)
			} else {
				plugin.vibrator(jsonObj.getLong("milliseconds"))
			}
		} catch (e: Exception) {
			Log.d("doVibrator", e.toString());
		}
	}

	/**
	 * Converts each element with getLong, so numeric strings are accepted and other values throw.
	 * An empty array gives an empty LongArray.
	 */
	private fun JSONArrayToLongArray(json: JSONArray): LongArray {
		val ls = LongArray(json.length())
		for (i in 0 until json.length()) {
			ls[i] = json.getLong(i)
		}
		return ls
	}
}
