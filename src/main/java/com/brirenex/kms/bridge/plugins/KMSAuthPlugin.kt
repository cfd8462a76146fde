/*
 * Connects an account SDK's login, binding, unbinding and logout flows to the script layer. Each
 * do* method gets the AuthService singleton and passes it the stored activity and the single
 * callback object built in InitPlugin. That callback routes results to the on* methods, which
 * build a JSONObject carrying a "state" ordinal and hand its text to the inherited nativeCallback
 * under "login" or "bind". InitPlugin must run before any do* call. The isLogin flag changes only
 * inside the callback.
 */
package com.brirenex.kms.bridge.plugins

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.brirenex.kms.auth.AuthActionCallback
import com.brirenex.kms.auth.AuthService
import org.json.JSONObject

class KMSAuthPlugin : PluginBaseJava() {
    /**
     * Set only in InitPlugin; because it is lateinit, any do* call made before InitPlugin throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mActivity: Activity
    private var TAG = "KMSAuthPlugin"
    private var authCallback: AuthActionCallback? = null
    /**
     * Becomes true only on a successful login, and false on a failed login or a successful logout.
     * A failed logout leaves it unchanged.
     */
    private var isLogin = false

    override fun InitPlugin(activity: Activity) {

        mActivity = activity
        // Only the login, binding, unbinding and logout callbacks reach the script layer. The
        // user-data, multiple-login and real-name callbacks have empty bodies.
        authCallback = object : AuthActionCallback {
            override fun onGetUserDataFailed(p0: HashMap<*, *>?) {
            }

            override fun onGetUserDataSuccessed(p0: HashMap<*, *>?) {
            }

            override fun onDeleteUserDataFailed(p0: HashMap<*, *>?) {
            }

            override fun onDeleteUserDataSuccessed(p0: HashMap<*, *>?) {
            }

            override fun onUploadUserDataFailed(p0: HashMap<*, *>?) {
            }

            override fun onUploadUserDataSuccessed(p0: HashMap<*, *>?) {
            }

            override fun onLoginSuccessed(userInfo: HashMap<*, *>?) {
                // The flag is set after forwarding. onLoginSuccess catches its own exceptions, so
                // isLogin still becomes true even if building or sending the payload fails.
                onLoginSuccess(userInfo)
                isLogin = true
            }

            override fun onLoginFailed(code: Int, msg: String?) {
                onLoginFail(code, msg)
                isLogin = false
            }

            override fun onMultipleLoginSuccessed(p0: HashMap<*, *>?) {
            }

            override fun onMultipleLoginFailed(p0: Int, p1: String?) {
            }

            override fun onBindingSuccessed(info: HashMap<*, *>?) {
                onBindingSuccess(info)
            }

            override fun onBindingFailed(info: HashMap<*, *>?) {
                onBindingFail(info)
            }

            override fun onUnbindingSuccessed(info: HashMap<*, *>?) {
                onUnbindingSuccess(info)
            }

            override fun onUnbindingFailed(info: HashMap<*, *>?) {
                onUnbindingFail(info)
            }

            override fun onLogoutSuccessed() {
                onLogoutSuccess()
                isLogin = false
            }

            override fun onLogoutFailed(msg: String?) {
                onLogoutFail(msg)
            }

            override fun onGetBindInfoCallback(p0: HashMap<*, *>?) {
                TODO("Not yet implemented")
            }

            override fun onHeaderInfos(p0: HashMap<*, *>?) {
                TODO("Not yet implemented")
            }

            override fun onRealNameChecked(p0: Boolean, p1: HashMap<*, *>?) {
            }

        }

    }

    fun doLogin(isAuto: Boolean) {
        val authService = AuthService.getInstance()
        // The login result never comes back as a return value; it arrives later through
        // authCallback. isAuto is passed to the SDK unchanged.
        authService.doLogin(mActivity, authCallback, isAuto)
    }

    fun doThirdLogin(channel: String) {
        val authService = AuthService.getInstance()
        authService.doThirdQuickLogin(mActivity, channel, authCallback)
    }

    fun doQuickLogin() {
        val authService = AuthService.getInstance()
        authService.doQuickLogin(mActivity, authCallback)
    }

    fun doBind() {
        val authService = AuthService.getInstance()
        authService.doLoginBinding(mActivity, authCallback)
    }

    fun doUnbind() {
        val authService = AuthService.getInstance()
        authService.doLoginUnBinding(mActivity, authCallback)
    }

    fun doQuickBind(channel: String) {
        val authService = AuthService.getInstance()
        // The channel is passed through as given, unlike in doQuickUnbind.
        authService.doQiuckLinkAccount(mActivity, channel, authCallback)
    }

    fun doQuickUnbind(channel: String) {
        var channelName = channel
        // Only the unlink path renames this channel. For example, doQuickUnbind("googleplay")
        // sends "google", and any other value is sent unchanged.
        if (channelName == "googleplay") {
            channelName = "google"
        }
        val authService = AuthService.getInstance()
        authService.doQiuckUnlinkAccount(mActivity, channelName, authCallback)
    }

    /**
     * Returns the text "true" or "false" rather than a Boolean.
     */
    fun isLogin(): String {
        return isLogin.toString()
    }

    fun doLogout(channel: String) {
        // An empty channel selects the thirdLogout overload that takes no channel. Any other value
        // is passed as the channel to log out of.
        if (channel =="") {
            AuthService.getInstance().thirdLogout(authCallback)
        }else{
            AuthService.getInstance().thirdLogout(channel, authCallback)
        }
    }
 override fun onDestroy() {}

    override fun onStop() {}
    override fun onPause() {}
    override fun onResume() {}

    /**
     * Every result goes out as JSON text. funName picks the script plugin object and callbackName
     * picks the function on it.
     */
    fun callback(funName: String, callbackName: String, jsonString: JSONObject) {
        super.nativeCallback(funName, callbackName, jsonString.toString())
    }

    fun onLoginSuccess(userInfo: HashMap<*, *>?) {
        try {
            // Copies the SDK's map entries into the payload. Any exception while building or
            // sending is logged under TAG, and the script then gets no callback.
            val reuObj = JSONObject(userInfo)
            // The state is added after the copy, so it replaces any "state" key the map carries.
            // LoginState.Success gives 0, so the payload looks like {...userInfo, "state": 0}.
            reuObj.put("state", LoginState.Success.ordinal)

            callback("login", "loginCallBack", reuObj)
        } catch (e: Exception) {
            Log.e(TAG, "" + e)
        }
    }

    fun onLoginFail(code: Int, msg: String?) {
        try {
            // The payload is built from scratch, for example {"code": 3, "msg": "...", "state":
            // 1}. In org.json, putting a null msg leaves the "msg" key out.
            val reuObj = JSONObject()
            reuObj.put("code", code)
            reuObj.put("msg", msg)
            reuObj.put("state", LoginState.Fail.ordinal)
            callback("login", "loginCallBack", reuObj)
        } catch (e: Exception) {
            Log.e(TAG, "" + e)
        }
    }

    fun onLogoutSuccess() {
        try {
            val reuObj = JSONObject()
            reuObj.put("state", LogoutState.Success.ordinal)

            // Logout results go to the "login" plugin object, but to its logoutCallBack function:
            // state 0 on success, 1 on failure.
            callback("login", "logoutCallBack", reuObj)
        } catch (e: Exception) {
            Log.e(TAG, "" + e)
        }
    }

    fun onLogoutFail(msg: String?) {
        try {
            val reuObj = JSONObject()
            reuObj.put("state", LogoutState.Fail.ordinal)
            reuObj.put("msg", msg)
            callback("login", "logoutCallBack", reuObj)
        } catch (e: Exception) {
            Log.e(TAG, "" + e)
        }
    }

    fun onBindingSuccess(info: HashMap<*, *>?) {
        try {
            // Binding results go to "bind"/"bindCallBack": the SDK's info map, plus a state taken
            // from BindState's ordinal.
            val reuObj = JSONObject(info)
            reuObj.put("state", BindState.Success.ordinal)

            callback("bind", "bindCallBack", reuObj)
        } catch (e: Exception) {
            Log.e(TAG, "" + e)
        }
    }

    fun onBindingFail(info: HashMap<*, *>?) {
        try {
            val reuObj = JSONObject(info)
            reuObj.put("state", BindState.Fail.ordinal)

            callback("bind", "bindCallBack", reuObj)
        } catch (e: Exception) {
            Log.e(TAG, "" + e)
        }
    }

    fun onUnbindingSuccess(info: HashMap<*, *>?) {
        try {
            val reuObj = JSONObject(info)
            reuObj.put("state", UnbindState.Success.ordinal)

            // Unbinding shares the "bind" plugin object but uses the separate unbindCallBack
            // function.
            callback("bind", "unbindCallBack", reuObj)
        } catch (e: Exception) {
            Log.e(TAG, "" + e)
        }
    }

    fun onUnbindingFail(info: HashMap<*, *>?) {
        try {
            val reuObj = JSONObject(info)
            reuObj.put("state", UnbindState.Fail.ordinal)

            callback("bind", "unbindCallBack", reuObj)
        } catch (e: Exception) {
            Log.e(TAG, "" + e)
        }
    }

    /**
     * This hook and the lifecycle hooks above have empty bodies; the plugin depends only on the
     * activity stored in InitPlugin.
     */
    override fun onActivityResult(requestCode: Int?, resultCode: Int?, data: Intent?) {
    }

    override fun onNewIntent(intent: Intent) {
    }

    override fun onRestart() {
    }
}
