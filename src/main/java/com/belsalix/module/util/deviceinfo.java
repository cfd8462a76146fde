/*
 * Device facts read from android.os.Build.
 */
package com.belsalix.module.util;

import android.os.Build;

public class deviceinfo {
    public static String getDeviceName() {
        return Build.DEVICE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
