/*
 * Base plugin whose lifecycle hooks have empty bodies. Its nativeCallback runs
 * kms.plugins.<funName>.<callbackName>('<json>') on the GL thread through the Cocos bridge. For
 * example, ("login", "loginCallBack", "{\"state\":0}") runs
 * kms.plugins.login.loginCallBack('{"state":0}').
 */
package com.brirenex.kms.bridge.plugins

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.brirenex.kms.bridge.common.abs.PluginAbstract
import org.cocos2dx.lib.Cocos2dxHelper
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge

open class PluginBaseJava:PluginAbstract(){
    /**
     * The call is queued on the GL thread rather than run inline. Backslashes are escaped before
     * quotes so that the added escapes are not doubled.
     */
    fun nativeCallback(funName: String, callbackName:String?, jsonString: String) {
        try {
            Cocos2dxHelper.runOnGLThread {
                // escape so the payload stays inside the single-quoted JS string literal
                val escaped = jsonString.replace("\\", "\\\\").replace("'", "\\'")
                val function = "kms.plugins." +funName + "." +callbackName+ "('" + escaped + "')"
                Cocos2dxJavascriptJavaBridge.evalString(function)
            }
        } catch (e: Exception) {
            Log.e(funName, "" + e)
        }
    }

    override fun InitPlugin(activity: Activity) {
    }

    override fun onDestroy() {}
    override fun onStop() {}
    override fun onPause() {}
    override fun onResume() {}
    override fun onActivityResult(requestCode: Int?, resultCode: Int?, data: Intent?) {}
    override fun onNewIntent(intent: Intent) {}
    override fun onRestart() {}
}
