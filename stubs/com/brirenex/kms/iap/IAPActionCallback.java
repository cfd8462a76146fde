/*
 * Stand-in for the KMS billing SDK: the results it reports back.
 */
package com.brirenex.kms.iap;

import java.util.List;

public interface IAPActionCallback {
    void onPaySuccessed();
    void onPayFailed(int code, String msg);
    void onGetSKUSuccessed(boolean isSuccess, String info);
    void onGetSubscriptioResult(boolean isSuccess, List<Object> info);
    void onReplaceOrderSuccessed();
    void onReplaceOrderFailed(int code, String msg);
}
