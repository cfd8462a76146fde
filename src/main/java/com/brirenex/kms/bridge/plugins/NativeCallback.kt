/*
 * Runs kms.plugins.<funName>.nativeCallBack('<json>') through the Cocos JavaScript bridge on the
 * GL thread. Backslashes are escaped before quotes, so the backslash added in front of each quote
 * is not doubled; for example, it's becomes it\'s.
 */
package com.brirenex.kms.bridge.plugins

import android.util.Log
import org.cocos2dx.lib.Cocos2dxHelper
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge

class NativeCallback {
    fun nativeCallback(funName: String, jsonString: String) {
        try {
            Cocos2dxHelper.runOnGLThread {
                // escape so the payload stays inside the single-quoted JS string literal
                val escaped = jsonString.replace("\\", "\\\\").replace("'", "\\'")
                val function = "kms.plugins." + funName + ".nativeCallBack('" + escaped + "')"
                Cocos2dxJavascriptJavaBridge.evalString(function)
            }
        } catch (e: Exception) {
            Log.e(funName, "" + e)
        }

    }
}
