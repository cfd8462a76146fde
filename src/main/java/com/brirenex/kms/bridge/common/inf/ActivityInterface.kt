/*
 * The Activity lifecycle events that PluginManager receives from its host and passes on to every
 * plugin.
 */
package com.brirenex.kms.bridge.common.inf

import android.content.Intent

interface ActivityInterface {
    fun onDestroy()
    fun onStop()
    fun onPause()
    fun onResume()
    fun onActivityResult(requestCode: Int?, resultCode: Int?, data: Intent?)
    fun onNewIntent(intent: Intent)
    fun onRestart()
}
