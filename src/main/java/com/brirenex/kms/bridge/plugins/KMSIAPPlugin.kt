/*
 * Connects an in-app purchase SDK to the script layer. The pay, subscription and replace-order
 * requests are posted to the UI thread with the IAPActionCallback built in InitPlugin. Each
 * callback result becomes a JSON object with a "state" ordinal, sent through nativeCallback under
 * the "pay" plugin object with its own callback name. Until InitPlugin runs, mActivity is null, so
 * the posted requests are skipped silently and no callback fires. getOrderInfoByOrderId is the
 * only synchronous call.
 */
package com.brirenex.kms.bridge.plugins

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.brirenex.kms.iap.IAPActionCallback
import com.brirenex.kms.iap.IAPService
import org.json.JSONObject
import java.util.Hashtable

 class KMSIAPPlugin : PluginBaseJava() {
     private var iapCallback: IAPActionCallback? = null
     private var TAG = "KMSIAPPlugin"
     private var mActivity: Activity? = null
     private var payMethod = Hashtable<String, String>()


     override fun InitPlugin(activity: Activity) {
         mActivity = activity

         iapCallback = object : IAPActionCallback {
             override fun onPaySuccessed() {

                 try {
                     val reuObj = JSONObject()
                     // Success payloads carry the callback name as msg, for example {"state": 0,
                     // "msg": "payCallBack"}.
                     reuObj.put("state", PayState.Success.ordinal)
                     reuObj.put("msg", "payCallBack")

                     callback("payCallBack", reuObj.toString())
                 } catch (e: Exception) {
                     Log.e(TAG, "" + e)
                 }
             }

             override fun onPayFailed(code: Int, msg: String?) {
                 try {
                     val reuObj = JSONObject()
                     // Only state 1 and the SDK's msg are sent; a null msg leaves the key out.
                     reuObj.put("state", PayState.Fail.ordinal)
                     reuObj.put("msg", msg)

                     callback("payCallBack", reuObj.toString())
                 } catch (e: Exception) {
                     Log.e(TAG, "" + e)
                 }
             }

             override fun onGetSKUSuccessed(isSuccess: Boolean, info: String?) {
                 try {
                     val reuObj = JSONObject()

                     // Both outcomes use skuInfoCallBack. The SDK text goes under "data" on
                     // success and under "msg" on failure, so the script must check state before
                     // choosing the key.
                     if(isSuccess) {
                         reuObj.put("state", SkuInfoState.Success.ordinal)
                         reuObj.put("data", info)
                     }
                     else{
                         reuObj.put("state", SkuInfoState.Fail.ordinal)
                         reuObj.put("msg", info)
                     }

                     callback("skuInfoCallBack", reuObj.toString())
                 } catch (e: Exception) {
                     Log.e(TAG, "" + e)
                 }
             }

             override fun onGetSubscriptioResult(isSuccess: Boolean, info: List<Any?>?) {
                 try {
                     val reuObj = JSONObject()

                     if(isSuccess) {
                         // State comes from Subscription's ordinals, with the SDK list under
                         // "data" on success or "msg" on failure, sent to subscriptionCallBack.
                         reuObj.put("state", Subscription.Success.ordinal)
                         reuObj.put("data", info)
                     }
                     else{
                         reuObj.put("state", Subscription.Fail.ordinal)
                         reuObj.put("msg", info)
                     }

                     callback("subscriptionCallBack", reuObj.toString())
                 } catch (e: Exception) {
                     Log.e(TAG, "" + e)
                 }
             }

             override fun onReplaceOrderSuccessed() {
                 try {
                     val reuObj = JSONObject()
                     // Replace-order results reuse PayState ordinals but go to
                     // replaceOrderCallBack, so the script tells them apart by callback name.
                     reuObj.put("state", PayState.Success.ordinal)
                     reuObj.put("msg", "replaceOrderCallBack")

                     callback("replaceOrderCallBack", reuObj.toString())
                 } catch (e: Exception) {
                     Log.e(TAG, "" + e)
                 }
             }

             override fun onReplaceOrderFailed(code: Int, msg: String?) {
                 try {
                     val reuObj = JSONObject()
                     reuObj.put("state", PayState.Fail.ordinal)
                     reuObj.put("msg", msg)
                     callback("replaceOrderCallBack", reuObj.toString())
                 } catch (e: Exception) {
                     Log.e(TAG, "" + e)
                 }
             }

         }
     }

     fun doPay(payInfo: HashMap<String, Any>) {
         // The posted lambda reads mActivity when it runs on the UI thread. The outcome arrives
         // later through onPaySuccessed or onPayFailed.
         mActivity?.runOnUiThread {
             IAPService.getInstance().doPay(mActivity, iapCallback, payInfo)
         }
     }

     fun getSkuInfo(rechargeIds: String, channel: String) {
         mActivity?.runOnUiThread {
             // Unlike the other requests, no callback object is passed here.
             IAPService.getInstance().getSkuInfo(rechargeIds, channel)
         }
     }

     fun getSubScription(userInfo: HashMap<String, String>) {
         mActivity?.runOnUiThread {
             IAPService.getInstance().getSubscriptionInfo(iapCallback, userInfo)
         }
     }

     /**
      * Runs on the caller's thread and returns the SDK's map directly instead of answering through
      * a callback.
      */
     fun getOrderInfoByOrderId(channel: String, orderId: String): HashMap<String, String> {
         return IAPService.getInstance().getOrderInfoByOrderId(channel,orderId)
     }

     fun replaceOrder(channel: String, orderId: String) {
         mActivity?.runOnUiThread {
             IAPService.getInstance().replaceOrder(channel, orderId, iapCallback)
         }
     }
     /**
      * Every purchase result is sent to the "pay" plugin object. Kotlin's toString on a null
      * String gives the text "null".
      */
     fun callback(callbackName:String,jsonObject :String?){
         super.nativeCallback("pay",callbackName,jsonObject.toString());
     }

     /**
      * The lifecycle hooks have empty bodies.
      */
     override fun onDestroy() {}
     override fun onStop() {}
     override fun onPause() {}
     override fun onResume() {}
     override fun onActivityResult(requestCode: Int?, resultCode: Int?, data: Intent?) {}
     override fun onNewIntent(intent: Intent) {}
     override fun onRestart() {}

}
