/*
 * Where service plugins report their results: each one goes to every registered
 * XsdkActionCallback.
 */
package com.belsalix.xsdk;

public class ServiceWrapper {
    public static void onActionResult(Object plugin, int code, String msg) {
        PluginWrapper.onActionResult(plugin, code, msg);
    }
}
