/*
 * Declares the abstract plugin base that adds an InitPlugin(Activity) requirement on top of
 * ActivityInterface.
 */
package com.brirenex.kms.bridge.common.abs

import android.app.Activity
import com.brirenex.kms.bridge.common.inf.ActivityInterface

abstract class PluginAbstract : ActivityInterface {

    /**
     * 初始化 Plugin
     */
    abstract fun InitPlugin(activity: Activity)
}
