/*
 * Stand-in for the KMS billing SDK: there is no store here, so nothing is ever paid. A payment
 * fails, no product or order is found, and there are no subscriptions. getSkuInfo is given no
 * callback and answers through the last one the service was handed.
 */
package com.brirenex.kms.iap;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

public class IAPService {
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int ORDER_NOT_FOUND = 8;
    private static IAPService instance;

    private IAPActionCallback lastCallback;

    public static synchronized IAPService getInstance() {
        if (instance == null) {
            instance = new IAPService();
        }
        return instance;
    }

    public void doPay(Activity activity, IAPActionCallback callback, HashMap<String, Object> payInfo) {
        lastCallback = callback;
        callback.onPayFailed(BILLING_UNAVAILABLE, "billing unavailable, not paid: " + payInfo);
    }

    public void getSkuInfo(String rechargeIds, String channel) {
        if (lastCallback != null) {
            lastCallback.onGetSKUSuccessed(false, "no products " + rechargeIds + " on " + channel);
        }
    }

    public void getSubscriptionInfo(IAPActionCallback callback, HashMap<String, String> userInfo) {
        lastCallback = callback;
        callback.onGetSubscriptioResult(true, new ArrayList<Object>());
    }

    public HashMap<String, String> getOrderInfoByOrderId(String channel, String orderId) {
        return new HashMap<>();
    }

    public void replaceOrder(String channel, String orderId, IAPActionCallback callback) {
        lastCallback = callback;
        callback.onReplaceOrderFailed(ORDER_NOT_FOUND, "no order " + orderId + " on " + channel);
    }
}
