/*
 * Passes each host Activity lifecycle event and activity result on to the static PluginWrapper,
 * which drives the external SDK plugins. Unlike the other bridge plugins it extends
 * PluginAbstract. Its setup and InitCallBack do nothing.
 */
package com.brirenex.kms.bridge.plugins

import android.app.Activity
import android.content.Intent

import com.belsalix.xsdk.PluginWrapper
import com.brirenex.kms.bridge.common.abs.PluginAbstract

class XsdkPlugin: PluginAbstract() {
    override fun InitPlugin(activity: Activity) {

    }

    fun InitCallBack() {
    }

    // 管理Activity生命周期
    override fun onActivityResult(requestCode: Int?, resultCode: Int?, data: Intent?) {
        // PluginWrapper takes non-null codes, so a result with either code missing is dropped
        // rather than forwarded.
        if (resultCode != null && requestCode != null)
            PluginWrapper.onActivityResult(requestCode, resultCode, data)
    }

    override fun onNewIntent(intent: Intent) {
        PluginWrapper.onNewIntent(intent)
    }

    override fun onResume() {
        PluginWrapper.onResume()
    }

    override fun onDestroy() {
        PluginWrapper.onDestroy()
    }

    override fun onPause() {
        PluginWrapper.onPause()
    }

    override fun onStop() {
        PluginWrapper.onStop()
    }

    override fun onRestart() {
        PluginWrapper.onRestart()
    }

}
