/*
 * Stand-in for the KMS sign-in SDK: there is no account server here, so the account is a guest
 * account made on this device from a device id kept in the application's preferences. Login,
 * binding, unbinding and logout change that account's state and answer through the callback.
 */
package com.brirenex.kms.auth;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class AuthService {
    private static final String TAG = "AuthService";
    private static final String GUEST = "guest";
    private static final String KMS = "kms";
    private static AuthService instance;

    private String spm = "";

    public static synchronized AuthService getInstance() {
        if (instance == null) {
            instance = new AuthService();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return ActivityThread.currentApplication().getSharedPreferences("kms_auth", 0);
    }

    public String getDeviceId() {
        String deviceId = prefs().getString("deviceId", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs().edit().putString("deviceId", deviceId).apply();
        }
        return deviceId;
    }

    public void setSpm(String spm) {
        this.spm = spm;
        Log.i(TAG, "setSpm " + spm);
    }

    private String loginChannel() {
        return prefs().getString("loginChannel", null);
    }

    private Set<String> bound() {
        return new HashSet<>(prefs().getStringSet("bound", new HashSet<String>()));
    }

    private HashMap<String, Object> info(String channel) {
        HashMap<String, Object> info = new HashMap<>();
        info.put("userId", "guest-" + getDeviceId().substring(0, 8));
        info.put("deviceId", getDeviceId());
        info.put("channel", channel);
        info.put("spm", spm);
        return info;
    }

    private void login(String channel, AuthActionCallback callback) {
        if (!channel.equals(GUEST)) {
            Set<String> bound = bound();
            bound.add(channel);
            prefs().edit().putStringSet("bound", bound).apply();
        }
        prefs().edit().putString("loginChannel", channel).apply();
        callback.onLoginSuccessed(info(channel));
    }

    /** An automatic login signs in again only where an account is still signed in on this device. */
    public void doLogin(Activity activity, AuthActionCallback callback, Boolean isAuto) {
        if (isAuto && loginChannel() == null) {
            callback.onLoginFailed(1, "no signed-in account on this device");
            return;
        }
        login(isAuto ? loginChannel() : GUEST, callback);
    }

    public void doQuickLogin(Activity activity, AuthActionCallback callback) {
        login(GUEST, callback);
    }

    public void doThirdQuickLogin(Activity activity, String channel, AuthActionCallback callback) {
        login(channel, callback);
    }

    public void doLoginBinding(Activity activity, AuthActionCallback callback) {
        doQiuckLinkAccount(activity, KMS, callback);
    }

    public void doLoginUnBinding(Activity activity, AuthActionCallback callback) {
        doQiuckUnlinkAccount(activity, KMS, callback);
    }

    public void doQiuckLinkAccount(Activity activity, String channel, AuthActionCallback callback) {
        HashMap<String, Object> info = info(channel);
        Set<String> bound = bound();
        if (loginChannel() == null || !bound.add(channel)) {
            info.put("msg", loginChannel() == null ? "not signed in" : "already bound");
            callback.onBindingFailed(info);
            return;
        }
        prefs().edit().putStringSet("bound", bound).apply();
        callback.onBindingSuccessed(info);
    }

    public void doQiuckUnlinkAccount(Activity activity, String channel, AuthActionCallback callback) {
        HashMap<String, Object> info = info(channel);
        Set<String> bound = bound();
        if (loginChannel() == null || !bound.remove(channel)) {
            info.put("msg", loginChannel() == null ? "not signed in" : "not bound");
            callback.onUnbindingFailed(info);
            return;
        }
        prefs().edit().putStringSet("bound", bound).apply();
        callback.onUnbindingSuccessed(info);
    }

    public void thirdLogout(AuthActionCallback callback) {
        thirdLogout(loginChannel(), callback);
    }

    /** Signs out only of the channel the account is signed in with. */
    public void thirdLogout(String channel, AuthActionCallback callback) {
        if (loginChannel() == null || !loginChannel().equals(channel)) {
            callback.onLogoutFailed("not signed in with " + channel);
            return;
        }
        prefs().edit().remove("loginChannel").apply();
        callback.onLogoutSuccessed();
    }
}
