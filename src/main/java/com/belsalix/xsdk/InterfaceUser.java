/*
 * A user plugin that AgentManger files under its plugin name; its gotoReview is reached by
 * reflection once isSupportFunction names it.
 */
package com.belsalix.xsdk;

public interface InterfaceUser {
    String getPluginName();

    boolean isSupportFunction(String func);
}
