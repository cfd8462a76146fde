/*
 * The push plugin that AgentManger hands out: its token and the local notifications it schedules.
 */
package com.belsalix.xsdk;

import android.app.Activity;

import java.util.Hashtable;

public interface InterfacePush {
    void startActivity(Activity activity);

    void setDebugMode(boolean debug);

    String getSDKVersion();

    String getPluginName();

    String getPluginVersion();

    void configDeveloperInfo(Hashtable<String, String> devInfo);

    boolean isSupportFunction(String func);

    String getToken();

    void deleteToken();

    void setLocalPush(Hashtable hashtable);

    void deleteLocalPush(Hashtable hashtable);
}
