/*
 * Gathers device and app utilities for the bridge: store and mail launching, vibration, web
 * scenes, and review prompts sent by reflection to user SDK plugins. Most methods use mActivity,
 * which InitPlugin sets and which must be set first. Each method also catches its own failures.
 * Package-level reads such as channel, SPM and the mail subject use the private packageName getter
 * and the activity's PackageManager. Results that go back across the bridge are plain strings or
 * JSON text, with "" or "{}" returned when a lookup fails.
 */
package com.brirenex.kms.bridge.plugins

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Vibrator
import android.util.Log

import com.belsalix.module.util.deviceinfo
import com.belsalix.xsdk.AgentManger
import com.belsalix.xsdk.InterfaceUser
import com.brirenex.kms.auth.AuthService
import com.brirenex.kms.core.CoreWrapper
import com.brirenex.kms.web.WebService

import java.lang.reflect.InvocationTargetException
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

class ToolPlugin : PluginBaseJava() {
    /**
     * Set only in InitPlugin; reading it earlier throws, and the packageName getter turns that
     * into "".
     */
    lateinit var mActivity: Activity

    // 调用xsdk插件的函数
    fun gotoReview(xsdkName: String) {
        val allSdks = AgentManger.getInstance().userPlugins
        // An empty name sends the review request to every registered user plugin. Any other name
        // reaches only that entry, and a name not in the map does nothing.
        if (xsdkName == "") {
            val it: Iterator<*> = allSdks.entries.iterator()
            while (it.hasNext()) {
                val pair = it.next() as Map.Entry<*, *>
                val value = pair.value as InterfaceUser
                gotoReview(value)
            }
        } else {
            val sdk = allSdks[xsdkName]
            if (sdk != null)
                gotoReview(sdk)
        }
    }

    /**
     * Runs only if the plugin reports support. getDeclaredMethod finds a no-argument gotoReview
     * declared on the plugin's own runtime class, not one it inherits, and reflection errors are
     * printed and swallowed.
     */
    private fun gotoReview(sdk: InterfaceUser) {

        if (sdk.isSupportFunction("gotoReview")) {
            try {
                val cls: Class<*> = sdk.javaClass
                val method = cls.getDeclaredMethod("gotoReview")
                method.invoke(sdk)
            } catch (e: NoSuchMethodException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            }
        }
    }

    // 上报到崩溃插件
    fun reportException(exception: Exception) {
        val crashPlugin = AgentManger.getInstance().crashPlugin
        // The crash plugin may be absent, in which case the exception is dropped.
        crashPlugin?.reportException(exception)
    }

    //打开指定应用市场
    fun openMarket(channel: String) {
        // Google channel names and the empty string go to the Play store path and stop there.
        when (channel) {
            "google", "googleplay", "" -> {
                openGoogleMarket()
                return
            }
        }

        //其他市场都按下面的方式来，按渠道名选出市场包名
        try {
            var marketPackage = ""
            // Maps a channel to a store package. For example, "vivo" gives "com.bbk.appstore"; a
            // channel not listed leaves marketPackage empty.
            when (channel) {
                "huawei" -> marketPackage = "com.huawei.appmarket"
                "xiaomi" -> marketPackage = "com.xiaomi.market"
                "oppo" -> marketPackage = "com.oppo.market"
                "vivo" -> marketPackage = "com.bbk.appstore"
                "meizu" -> marketPackage = "com.meizu.mstore"
            }
            val localUri = Uri.parse("market://details?id=" + packageName)
            val localIntent = Intent("android.intent.action.VIEW", localUri)
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val pm = mActivity.packageManager
            //所有支持Intent的Activity集合
            val marketLists = pm.queryIntentActivities(localIntent, 0)
            if (marketLists.size > 0) {

                //遍历Activity集合,筛选出对应应用市场的主Activity
                for (info in marketLists) {
                    val pkgName = info.activityInfo.packageName //获取应用的包名
                    val lowerpkgName = pkgName.lowercase(Locale.getDefault())
                    if (lowerpkgName == marketPackage) { //如果当前的包名匹配目标市场包名,则是当前应用市场
                        val marketIntent = Intent("android.intent.action.VIEW", localUri)
                        marketIntent.component = ComponentName(pkgName, info.activityInfo.name)
                        mActivity.startActivity(marketIntent)
                        return
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //打开Google市场
    fun openGoogleMarket() {
        val appPackageName: String = packageName
        try {
            // Tries the market: scheme first. If no activity handles it, ActivityNotFoundException
            // triggers the Play web page fallback for the same package.
            mActivity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
        } catch (anfe: ActivityNotFoundException) {
            mActivity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
        }
    }

    // 打开邮件
    fun openMail(email: String) {
        try {
            val pm = mActivity.packageManager
            val pi =
                    pm.getPackageInfo(
                            packageName,
                            0
                    )
            // The app's versionName is used as both the mail subject and the chooser title; any
            // failure, such as an unknown package, is only logged.
            val mailSubject = pi.versionName
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.data = Uri.parse("mailto:$email")
            intent.putExtra(Intent.EXTRA_SUBJECT, mailSubject)
            mActivity.startActivity(
                    Intent.createChooser(
                            intent,
                            mailSubject
                    )
            )
        } catch (e: Exception) {
            Log.d("openMail", e.toString())
        }
    }

    /**
     * Returns "" instead of throwing if mActivity is not yet set or the call fails.
     */
    private val packageName: String
        private get() {
            try {
                return mActivity.packageName
            } catch (e: Exception) {
                Log.d("getPackageName", e.toString())
            }
            return ""
        }

    // 获取插件名字
    fun getAnalyticsPluginNames(): String {
        val json = JSONObject()
        try {
            // Builds text such as {"count":2,"pluginNames":["a","b"]} from the analytics plugin
            // map's keys. If something fails partway, the JSON built so far is returned, at least
            // "{}".
            val plugins = AgentManger.getInstance().analyticsPlugins
            val size = plugins.size
            val names = JSONArray()
            val it: Iterator<*> = plugins.entries.iterator()
            while (it.hasNext()) {
                val pair = it.next() as Map.Entry<*, *>
                val key = pair.key as String
                names.put(key)
            }
            json.put("count", size)
            json.put("pluginNames", names)
        } catch (e: Exception) {
            Log.d("getAnalyticsPluginNames", e.toString())
        }
        return json.toString()
    }

    // 获取deviceId
    fun getDeviceId(): String {
        // Falls back to "" when AuthService has no device id.
        var deviceId: String? = ""
        if (AuthService.getInstance().deviceId !== null) {
            deviceId = AuthService.getInstance().deviceId
        }
        return deviceId?: ""
    }

    fun setSpm(spm: String) {
        AuthService.getInstance().setSpm(spm)
    }

    // 获取spm
    fun getSpm(): String {
        var spm = ""
        try {
            // Reads the SPM value from the application's meta-data. Any failure, including a
            // missing package, meta-data bundle or SPM entry, leaves "".
            val appInfo =
                    mActivity.packageManager
                            .getApplicationInfo(
                                    packageName,
                                    PackageManager.GET_META_DATA
                            )
            spm = appInfo.metaData["SPM"]?.toString() ?: ""
        } catch (e: Exception) {
        }
        return spm
    }

    fun getLanguage(): String {
        // Returns the CoreWrapper language tag as given.
        return CoreWrapper.getLanguageTag()
    }

    /**
     * Returns JSON text with deviceName and deviceModel taken from the deviceinfo helper.
     */
    fun getDeviceInfos(): String {
        val deviceName = deviceinfo.getDeviceName()
        val deviceModel = deviceinfo.getDeviceModel()
        val infos: JSONObject = JSONObject()
        try {
            infos.put("deviceName", deviceName)
            infos.put("deviceModel", deviceModel)

        } catch (e: Exception) {
            Log.d("getDeviceInfo", e.toString())
        }
        return infos.toString()
    }

    // 获取channel
    fun getChannel(): String {
        var channel = ""
        try {
            // Reads APP_CHANNEL from the application's meta-data; a missing entry or any exception
            // leaves the result as "".
            val appInfo =
                    mActivity.packageManager
                            .getApplicationInfo(
                                    packageName,
                                    PackageManager.GET_META_DATA
                            )
            channel = appInfo.metaData.getString("APP_CHANNEL") ?: ""
        } catch (e: Exception) {
        }
        return channel
    }

    fun showWebScene(url: String) {
        // The web scene is shown on the UI thread, so this may be called from any thread.
        mActivity.runOnUiThread(Runnable {
            WebService.getInstance().showWebScene(mActivity,url)
        })
    }

    //震动器
    fun vibrator(milliseconds: Long){
        try {
            // Vibrates once for the given duration, only on devices that have a vibrator; errors
            // are swallowed.
            val vibrator = mActivity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            if (vibrator.hasVibrator()) {
                vibrator.vibrate(milliseconds)
            }
        }catch (e: Exception){

        }

    }

    /**
     * Plays a timing pattern. By the Android Vibrator contract, repeat is the index to loop from,
     * or -1 to play once.
     */
    fun vibrator(milliseconds: LongArray, repeat: Int){
        try {
            val vibrator = mActivity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            if (vibrator.hasVibrator()) {
                vibrator.vibrate(milliseconds, repeat)
            }
        }catch (e: Exception){

        }

    }

    override fun InitPlugin(activity: Activity) {
        // The activity must be stored before getSpm, which needs it to reach the PackageManager. A
        // non-empty SPM from the meta-data is then passed to AuthService.
        this.mActivity = activity
        val spm = getSpm()
        if(spm!=""){
            setSpm(spm)
        }
    }

    // 管理Activity生命周期
    override fun onActivityResult(requestCode: Int?, resultCode: Int?, data: Intent?) {

    }

    override fun onNewIntent(intent: Intent) {}
    override fun onResume() {}
    override fun onDestroy() {}
    override fun onPause() {}
    override fun onStop() {}
    override fun onRestart() {}
}
