/*
 * Creates the xsdk plugins named in the application's meta-data XsdkPlugins (a comma-separated
 * class list), each with its (Context) constructor, and files each one by the interfaces it
 * implements: analytics, ads and user plugins by plugin name, the others as the single push,
 * crash, remote-config or service plugin. Analytics plugins get the DefaultProperties.
 */
package com.belsalix.xsdk;

import com.belsalix.xsdk.thinkingdata.DefaultProperties;

import android.content.Context;

import java.util.Hashtable;
import java.util.Map;

public class AgentManger {
    private static final String LOG_TAG = "AgentManger";
    private static final String PLUGIN_LIST_KEY = "XsdkPlugins";
    private static AgentManger mInstance;

    private final Hashtable<String, InterfaceAnalytics> analyticsPlugins = new Hashtable<>();
    private final Hashtable<String, InterfaceAds> adsPlugins = new Hashtable<>();
    private final Hashtable<String, InterfaceUser> userPlugins = new Hashtable<>();
    private InterfacePush pushPlugin;
    private InterfaceCrash crashPlugin;
    private InterfaceRemoteConfig remoteConfigPlugin;
    private InterfaceService servicePlugin;

    public static AgentManger getInstance() {
        if (mInstance == null) {
            mInstance = new AgentManger();
        }
        return mInstance;
    }

    public void loadAllPlugins() {
        String list = PluginWrapper.getDeveloperInfo().get(PLUGIN_LIST_KEY);
        if (list == null) {
            PluginHelper.logE(LOG_TAG, "no " + PLUGIN_LIST_KEY + " in the meta-data");
            return;
        }
        for (String className : list.split(",")) {
            try {
                Object plugin = Class.forName(className.trim())
                        .getConstructor(Context.class)
                        .newInstance(PluginWrapper.getContext());
                addPlugin(plugin);
            } catch (Exception e) {
                PluginHelper.logE(LOG_TAG, "cannot load " + className, e);
            }
        }
    }

    private void addPlugin(Object plugin) {
        if (plugin instanceof InterfaceAnalytics) {
            InterfaceAnalytics analytics = (InterfaceAnalytics) plugin;
            Hashtable<String, String> properties = new Hashtable<>();
            for (Map.Entry<String, Object> entry : DefaultProperties.getDefaultProperties().entrySet()) {
                properties.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
            analytics.setDefaultProperties(properties);
            analyticsPlugins.put(analytics.getPluginName(), analytics);
        }
        if (plugin instanceof InterfaceAds) {
            adsPlugins.put(((InterfaceAds) plugin).getPluginName(), (InterfaceAds) plugin);
        }
        if (plugin instanceof InterfaceUser) {
            userPlugins.put(((InterfaceUser) plugin).getPluginName(), (InterfaceUser) plugin);
        }
        if (plugin instanceof InterfacePush) {
            pushPlugin = (InterfacePush) plugin;
        }
        if (plugin instanceof InterfaceCrash) {
            crashPlugin = (InterfaceCrash) plugin;
        }
        if (plugin instanceof InterfaceRemoteConfig) {
            remoteConfigPlugin = (InterfaceRemoteConfig) plugin;
        }
        if (plugin instanceof InterfaceService) {
            servicePlugin = (InterfaceService) plugin;
        }
    }

    public Hashtable<String, InterfaceAnalytics> getAnalyticsPlugins() {
        return analyticsPlugins;
    }

    public Hashtable<String, InterfaceAds> getAdsPlugins() {
        return adsPlugins;
    }

    public Hashtable<String, InterfaceUser> getUserPlugins() {
        return userPlugins;
    }

    public InterfacePush getPushPlugin() {
        return pushPlugin;
    }

    public InterfaceCrash getCrashPlugin() {
        return crashPlugin;
    }

    public InterfaceRemoteConfig getRemoteConfigPlugin() {
        return remoteConfigPlugin;
    }

    public InterfaceService getServicePlugin() {
        return servicePlugin;
    }
}
