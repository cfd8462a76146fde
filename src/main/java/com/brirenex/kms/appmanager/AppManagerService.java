/*
 * Reads the version manifest, JSON fetched over HTTP from the VersionManifestUrl in the KMS
 * configuration, and chooses its entry for this app: the first of "entries" whose "condition"
 * is missing or holds for the app's version (appversion), for example
 * {"condition":"'appversion' < '1.1.0'","update":{...},"notice":{"title":...,"content":...}}.
 * checkUpdate reports the chosen entry's "update" object, doCheckVersionManifest its "notice"
 * object; with no entry, or when the fetch fails, the report is empty. doShowNoticeView shows
 * the last notice in a dialog whose confirm reports onNoticeConfirmCallback.
 */
package com.brirenex.kms.appmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brirenex.kms.appmanager.remote.config.RemoteConfigService;
import com.brirenex.kms.core.CoreWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Iterator;

public class AppManagerService {
    private static final String LOG_TAG = "AppManagerService";
    private static final String MANIFEST_URL_KEY = "VersionManifestUrl";
    private static AppManagerService mInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AppManagerCallback mCallback;
    private HashMap<String, Object> mNotice = new HashMap<>();
    private AlertDialog mDialog;

    private interface EntryHandler {
        void onEntry(JSONObject entry);
    }

    public static AppManagerService getInstance() {
        if (mInstance == null) {
            mInstance = new AppManagerService();
        }
        return mInstance;
    }

    public void checkUpdate(final AppManagerCallback callback) {
        mCallback = callback;
        loadEntry(entry -> {
            HashMap<String, String> update = new HashMap<>();
            for (HashMap.Entry<String, Object> field : toMap(entry.optJSONObject("update")).entrySet()) {
                update.put(field.getKey(), String.valueOf(field.getValue()));
            }
            callback.onCheckUpdate(update);
        });
    }

    public void doCheckVersionManifest(final AppManagerCallback callback) {
        mCallback = callback;
        loadEntry(entry -> {
            mNotice = toMap(entry.optJSONObject("notice"));
            callback.onNoticeInfoCallBack(mNotice);
        });
    }

    public void doShowNoticeView() {
        tryCloseAppManagerView();
        Activity activity = CoreWrapper.getActivity();
        mDialog = new AlertDialog.Builder(activity)
                .setTitle(String.valueOf(mNotice.getOrDefault("title", "")))
                .setMessage(String.valueOf(mNotice.getOrDefault("content", "")))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    mDialog = null;
                    if (mCallback != null) {
                        mCallback.onNoticeConfirmCallback();
                    }
                })
                .show();
    }

    public void tryCloseAppManagerView() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Fetches and chooses on a thread of its own, then hands the entry, or an empty one, to the
     * handler on the main thread.
     */
    private void loadEntry(final EntryHandler handler) {
        final Activity activity = CoreWrapper.getActivity();
        final Object url = CoreWrapper.getKmsConfig().get(MANIFEST_URL_KEY);
        new Thread(() -> {
            JSONObject chosen = new JSONObject();
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                Downloader.fetch(String.valueOf(url), body);
                HashMap<String, Object> properties = new HashMap<>();
                properties.put("appversion", activity.getPackageManager()
                        .getPackageInfo(activity.getPackageName(), 0).versionName);
                chosen = chooseEntry(new JSONObject(body.toString("UTF-8")), properties);
            } catch (Exception e) {
                Log.e(LOG_TAG, "version manifest " + url, e);
            }
            final JSONObject entry = chosen;
            mHandler.post(() -> handler.onEntry(entry));
        }).start();
    }

    private static JSONObject chooseEntry(JSONObject manifest, HashMap<String, Object> properties) {
        JSONArray entries = manifest.optJSONArray("entries");
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            String condition = entry.optString("condition", "");
            if (condition.isEmpty() || RemoteConfigService.getInstance().checkCondition(condition, properties)) {
                return entry;
            }
        }
        return new JSONObject();
    }

    private static HashMap<String, Object> toMap(JSONObject json) {
        HashMap<String, Object> map = new HashMap<>();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.opt(key));
            }
        }
        return map;
    }
}
