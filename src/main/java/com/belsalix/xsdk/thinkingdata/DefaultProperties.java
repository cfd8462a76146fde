/*
 * The properties every analytics plugin starts with, such as channel_name; AgentManger hands
 * them to each analytics plugin it loads.
 */
package com.belsalix.xsdk.thinkingdata;

import java.util.Hashtable;

public class DefaultProperties {
    private static Hashtable<String, Object> sProperties = new Hashtable<>();

    public static void setDefaultProperties(Hashtable<String, Object> properties) {
        sProperties = properties;
    }

    public static Hashtable<String, Object> getDefaultProperties() {
        return sProperties;
    }
}
