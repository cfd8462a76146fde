/*
 * An ad plugin that AgentManger files under its plugin name. Results go back through
 * PluginWrapper.onActionResult with the codes AdsPlugin handles.
 */
package com.belsalix.xsdk;

import java.util.Hashtable;

public interface InterfaceAds {
    String getPluginName();

    void preloadAds(int adsType, Hashtable<String, String> adsInfo);

    void showAds(int adsType, Hashtable<String, String> adsInfo);
}
