/*
 * Receives each result an xsdk plugin reports through PluginWrapper: the plugin, a result code
 * and a message.
 */
package com.brirenex.kms.auth.module;

public abstract class XsdkActionCallback {
    public abstract void onActionResult(Object plugin, int code, String msg);
}
