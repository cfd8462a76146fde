/*
 * The crash-report plugin that AgentManger hands out as its crash plugin.
 */
package com.belsalix.xsdk;

import java.util.Hashtable;

public interface InterfaceCrash {
    void setDebugMode(boolean debug);

    void setUserIdentifier(String userId);

    void setCustomKey(Hashtable<String, String> keys);

    void reportException(Exception exception);

    String getSDKVersion();

    String getPluginName();

    String getPluginVersion();

    void configDeveloperInfo(Hashtable<String, String> devInfo);

    boolean isFunctionSupported(String func);
}
