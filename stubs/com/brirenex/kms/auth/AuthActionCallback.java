/*
 * Stand-in for the KMS sign-in SDK: the results it reports back.
 */
package com.brirenex.kms.auth;

import java.util.HashMap;

public interface AuthActionCallback {
    void onGetUserDataFailed(HashMap info);
    void onGetUserDataSuccessed(HashMap info);
    void onDeleteUserDataFailed(HashMap info);
    void onDeleteUserDataSuccessed(HashMap info);
    void onUploadUserDataFailed(HashMap info);
    void onUploadUserDataSuccessed(HashMap info);
    void onLoginSuccessed(HashMap userInfo);
    void onLoginFailed(int code, String msg);
    void onMultipleLoginSuccessed(HashMap userInfo);
    void onMultipleLoginFailed(int code, String msg);
    void onBindingSuccessed(HashMap info);
    void onBindingFailed(HashMap info);
    void onUnbindingSuccessed(HashMap info);
    void onUnbindingFailed(HashMap info);
    void onLogoutSuccessed();
    void onLogoutFailed(String msg);
    void onGetBindInfoCallback(HashMap info);
    void onHeaderInfos(HashMap info);
    void onRealNameChecked(boolean checked, HashMap info);
}
