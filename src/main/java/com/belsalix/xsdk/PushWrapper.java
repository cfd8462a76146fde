/*
 * Where push plugins report their results: each one goes to every registered XsdkActionCallback.
 */
package com.belsalix.xsdk;

public class PushWrapper {
    public static void onActionResult(Object plugin, int code, String msg) {
        PluginWrapper.onActionResult(plugin, code, msg);
    }
}
