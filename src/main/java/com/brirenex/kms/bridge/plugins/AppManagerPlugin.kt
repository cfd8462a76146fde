/*
 * Connects app-management services (update check, notice view, version manifest, network-speed
 * watching, download-and-install) to the native side. Caller-facing methods delegate to the
 * AppManagerService, NetSpeed or Downloader singletons and pass this object as AppManagerCallback.
 * The callback overrides wrap results in a JSONObject and send it through nativeCallback with
 * function name "appManager" and a callback name for each event. InitPlugin must run before
 * startWatchNetSpeed or downloadWithInstall, because both read the lateinit mActivity.
 */
package com.brirenex.kms.bridge.plugins

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.brirenex.kms.appmanager.AppManagerCallback
import com.brirenex.kms.appmanager.AppManagerService
import com.brirenex.kms.appmanager.Downloader
import com.brirenex.kms.appmanager.NetSpeed
import org.json.JSONObject

class AppManagerPlugin :
    PluginBaseJava(),
    AppManagerCallback {

    lateinit var mActivity: Activity

    private var mHandler: (String) -> Unit = {
        val jsonObject = JSONObject()
        jsonObject.put("speed", it)
        callback("appManager", "speedCallBack", jsonObject)
    }

    override fun onNoticeConfirmCallback() {
        callback("appManager", "noticeConfirmCallback", JSONObject())
    }

    override fun onNoticeInfoCallBack(noticeInfo: HashMap<String, Any?>?) {
        try {
            // Errors from building the JSON object from the map are logged instead of propagated,
            // so no callback is sent in that case.
            callback("appManager", "noticeInfoCallBack", JSONObject(noticeInfo))
        } catch (e: Exception) {
            Log.e("appManager:", "$e")
        }
    }

    fun closeNoticeView() {
        AppManagerService.getInstance().tryCloseAppManagerView()
    }

    fun checkUpdate() {
        AppManagerService.getInstance().checkUpdate(this)
    }

    override fun onCheckUpdate(updateInfo: HashMap<String, String>?) {
        try {
            callback("appManager", "checkCallBack", JSONObject(updateInfo))
        } catch (e: Exception) {
            Log.e("appManager:", "$e")
        }
    }

    fun doShowNoticeView() {
        AppManagerService.getInstance().doShowNoticeView()
    }

    fun doCheckVersionManifest() {
        AppManagerService.getInstance().doCheckVersionManifest(this)
    }

    private fun callback(
        funName: String,
        callbackName: String,
        jsonString: JSONObject
    ) {
        // The JSON object reaches the native side only as its string form.
        super.nativeCallback(funName, callbackName, jsonString.toString())
    }

    fun startWatchNetSpeed() {
        // The speed watcher is started on the activity's UI thread, so this method can be called
        // from any thread.
        mActivity.runOnUiThread {
            NetSpeed.getInstance().startWatchNetSpeed(mActivity, this)
        }
    }

    override fun InitPlugin(activity: Activity) {
        mActivity = activity
    }

    fun downloadWithInstall(downloadUrl: String, fileName: String) {
        mActivity.runOnUiThread {
            Downloader.getInstance().downloadWithInstall(mActivity, downloadUrl, fileName, this)
        }
    }

    override fun onNetSpeedCallback(code: Int, speed: String?) {
        // Only code 101010 is forwarded; every other code is ignored.
        if (code == NetSpeed.CODE_SPEED) {
            val jsonObject = JSONObject()
            jsonObject.put("speed", speed)
            callback("appManager", "speedCallBack", jsonObject)
        }
    }

    fun stopWatchNetSpeed() {
        NetSpeed.getInstance().stopWatchNetSpeed()
    }

    override fun onDestroy() {}

    override fun onNewIntent(intent: Intent) {}

    override fun onResume() {}

    override fun onStop() {}

    override fun onDownloaderCallback(code: Int, info: MutableMap<String, Any?>?) {
        // Only code 111010 is forwarded. A null info map produces an empty JSON object.
        if (code == Downloader.CODE_DOWNLOADED) {
            val jsonObject = JSONObject()
            info?.forEach { jsonObject.put(it.key, it.value) }
            callback("appManager", "downloaderCallBack", jsonObject)
        }
    }

    override fun onPause() {}

    override fun onRestart() {}

    override fun onActivityResult(requestCode: Int?, resultCode: Int?, data: Intent?) {}
}
