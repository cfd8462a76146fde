/*
 * Looks up a remote-config string by key through the remote-config plugin on the AgentManger
 * singleton and returns it. Setup and every Activity lifecycle hook here do nothing.
 */
package com.brirenex.kms.bridge.plugins

import android.app.Activity
import android.content.Intent

import com.belsalix.xsdk.AgentManger

class RemotePlugin: PluginBaseJava() {
    fun getString(remoteKey: String): String {
        return AgentManger.getInstance()
                .remoteConfigPlugin
                .getString(remoteKey)
    }

    override fun InitPlugin(activity: Activity) {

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
