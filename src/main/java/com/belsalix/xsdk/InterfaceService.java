/*
 * The customer-service plugin that AgentManger hands out.
 */
package com.belsalix.xsdk;

import java.util.Hashtable;

public interface InterfaceService {
    void start();

    void setUserInfo(Hashtable<String, String> data);

    void exit();

    boolean isSupportFunction(String func);

    String getPluginName();

    String getPluginVersion();
}
