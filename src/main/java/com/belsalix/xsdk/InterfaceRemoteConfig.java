/*
 * The remote-config plugin that AgentManger hands out; values are read by key.
 */
package com.belsalix.xsdk;

import java.util.Hashtable;

public interface InterfaceRemoteConfig {
    void configDeveloperInfo(Hashtable<String, String> devInfo);

    boolean getBoolean(String key);

    String getString(String key);

    Double getDouble(String key);

    long getLong(String key);

    void setDefaults(int defaultsId);

    String getPluginName();

    String getPluginVersion();

    String getSDKVersion();

    boolean isSupportFunction(String name);

    void setDebugMode(boolean debug);
}
