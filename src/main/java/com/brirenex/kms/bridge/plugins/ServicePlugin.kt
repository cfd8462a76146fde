/*
 * Forwards calls to the one service plugin on the AgentManger singleton. setUserInfo passes the
 * given map straight through, and openService starts that plugin. Plugin setup and every lifecycle
 * hook do nothing, so neither method relies on an Activity having been set.
 */
package com.brirenex.kms.bridge.plugins

import android.app.Activity
import android.content.Intent

import com.belsalix.xsdk.AgentManger

import java.util.Hashtable

class ServicePlugin : PluginBaseJava() {
    /*
    * 设置用户信息
    */
    fun setUserInfo(xsdkName:String,userInfo:Hashtable<String, String>){

        AgentManger.getInstance()
                .servicePlugin
                .setUserInfo(userInfo)
    }

    /*
     * 打开客服
     */
    fun openService(xsdkName:String,userInfo:Hashtable<String, String>){

        AgentManger.getInstance()
                .servicePlugin
                .start()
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
