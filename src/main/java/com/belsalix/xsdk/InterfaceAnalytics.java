/*
 * An analytics plugin that AgentManger files under its plugin name. Calls that are not declared
 * here reach the plugin by reflection once isSupportFunction names them.
 */
package com.belsalix.xsdk;

import java.util.Hashtable;

public interface InterfaceAnalytics {
    String getPluginName();

    String getPluginVersion();

    String getSDKVersion();

    void configDeveloperInfo(Hashtable<String, String> devInfo);

    void setDebugMode(boolean debug);

    void logEvent(String eventId);

    void logEvent(String eventId, Hashtable<String, String> param);

    void logEvent(String eventId, Hashtable<String, String> param, int counter);

    void logError(String errorId, String errorMessage);

    void startSession(String sessionId);

    void stopSession();

    void logTimedEventBegin(String eventId);

    void logTimedEventEnd(String eventId);

    void setSessionContinueMillis(int second);

    Object getEventIdList();

    void setCaptureUncaughtException(boolean capture);

    void login(String userId);

    void setDefaultProperties(Hashtable<String, String> properties);

    boolean isSupportFunction(String func);
}
