/*
 * Results of the app-manager services: update check, notice, net speed and download.
 */
package com.brirenex.kms.appmanager;

import java.util.HashMap;
import java.util.Map;

public interface AppManagerCallback {
    void onNoticeConfirmCallback();

    void onNoticeInfoCallBack(HashMap<String, Object> noticeInfo);

    void onCheckUpdate(HashMap<String, String> updateInfo);

    void onNetSpeedCallback(int code, String speed);

    void onDownloaderCallback(int code, Map<String, Object> info);
}
