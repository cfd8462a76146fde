/*
 * Forwards push-token lookup and local notification scheduling or cancelling to the pushPlugin of
 * the AgentManger singleton. It keeps no state, and its InitPlugin and lifecycle hooks have empty
 * bodies, so it can be used without setup.
 */
package com.brirenex.kms.bridge.plugins

import android.app.Activity
import android.content.Intent
import com.belsalix.xsdk.AgentManger
import java.util.Hashtable

class PushPlugin : PluginBaseJava() {
    fun getPushToken() : String{
        return AgentManger.getInstance().pushPlugin.getToken()
    }

    fun setLocalPush(param: Hashtable<String, Any>) {
        // When pushPlugin is null, scheduling is skipped silently.
        AgentManger.getInstance().pushPlugin?.let {
            it.setLocalPush(param)
        }
    }

    fun cancelLocalPush(param: Hashtable<String, Any>) {
        // Cancelling maps to the SDK's deleteLocalPush with the same parameter table; it is
        // skipped silently when pushPlugin is null.
        AgentManger.getInstance().pushPlugin?.let {
            it.deleteLocalPush(param)
        }
    }

    override fun InitPlugin(activity: Activity) {}
    override fun onDestroy() {}
    override fun onStop() {}
    override fun onPause() {}
    override fun onResume() {}
    override fun onActivityResult(requestCode: Int?, resultCode: Int?, data: Intent?) {}
    override fun onNewIntent(intent: Intent) {}
    override fun onRestart() {}
}
