/*
 * Evaluates remote-config conditions with RemoteConfigParser and keeps the percentage outcome the
 * parser stores: 0 not yet drawn, 1 inside, 2 outside.
 */
package com.brirenex.kms.appmanager.remote.config;

import java.util.Map;

public class RemoteConfigService {
    private static RemoteConfigService mInstance;
    private int mPercentageValue = 0;

    public static RemoteConfigService getInstance() {
        if (mInstance == null) {
            mInstance = new RemoteConfigService();
        }
        return mInstance;
    }

    public int getPercentageValue() {
        return mPercentageValue;
    }

    public void setPercentageValue(int value) {
        mPercentageValue = value;
    }

    /**
     * For example "'appversion' < '1.1.0'" with appversion 1.0.0 gives true.
     */
    public boolean checkCondition(String condition, Map<String, Object> properties) {
        RemoteConfigParser parser = new RemoteConfigParser(condition);
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            parser.setProperty(entry.getKey(), entry.getValue());
        }
        return parser.checkCondition();
    }
}
