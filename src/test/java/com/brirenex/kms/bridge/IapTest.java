/*
 * Checks that the payment calls of PluginManager answer their kms.plugins pay callbacks with
 * failures or empty results here, and that each call still answers when its input is bad or
 * incomplete.
 */
package com.brirenex.kms.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class IapTest extends BridgeTest {
    @Test
    public void doPayIsNeverPaidHere() throws Exception {
        manager.doPay("{\"productId\":\"gem_100\",\"price\":0.99}");
        idle();
        JSONObject result = last("pay.payCallBack");
        assertEquals(1, result.getInt("state"));
        // The message carries the request's fields back, so productId appears in it.
        assertTrue(result.getString("msg").startsWith("billing unavailable, not paid: {"));
        assertTrue(result.getString("msg").contains("productId=gem_100"));
    }

    @Test
    public void doPayWithBadJsonStillAnswers() throws Exception {
        // Malformed JSON still gets an answer at once, with no idle needed, and the message holds
        // the exception's text.
        manager.doPay("{bad");
        JSONObject result = last("pay.payCallBack");
        assertEquals(1, result.getInt("state"));
        assertTrue(result.getString("msg").startsWith("org.json.JSONException"));
    }

    @Test
    public void getSubScriptionAndGetSkuInfoFindNothing() throws Exception {
        manager.getSubScription("{\"count\":3,\"test\":true}");
        idle();
        // data is an empty JSON array held as a string.
        assertEquals("{\"state\":0,\"data\":\"[]\"}", last("pay.subscriptionCallBack").toString());
        manager.getSkuInfo("{\"skuList\":\"gem_100,gem_500\",\"channel\":\"googleplay\"}");
        idle();
        assertEquals("{\"state\":1,\"msg\":\"no products gem_100,gem_500 on googleplay\"}",
                last("pay.skuInfoCallBack").toString());
    }

    @Test
    public void getOrderStateByOrderIdIsUnknownWithoutAnOrder() {
        assertEquals("-1", manager.getOrderStateByOrderId("{}"));
        // "-1" comes back with or without an orderId.
        assertEquals("-1", manager.getOrderStateByOrderId("{\"orderId\":\"o1\",\"channel\":\"googleplay\"}"));
    }

    @Test
    public void replaceOrderNeedsAChannel() throws Exception {
        manager.replaceOrder("{\"orderId\":\"o1\"}");
        manager.replaceOrder("{\"channel\":\"googleplay\",\"orderId\":\"o2\"}");
        idle();
        // The full list shows that the call without a channel sent nothing; only o2 got an answer.
        assertEquals("[kms.plugins.pay.replaceOrderCallBack('{\"state\":1,\"msg\":\"no order o2 on googleplay\"}')]",
                js().toString());
    }
}
