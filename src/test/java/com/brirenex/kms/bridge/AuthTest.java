/*
 * Checks the login, logout and binding calls of PluginManager through the JSON they send to the
 * kms.plugins login and bind callbacks. Sign-in state carries across calls within a test: later
 * automatic logins reuse the channel of a quick login, and binding needs a signed-in account.
 */
package com.brirenex.kms.bridge;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class AuthTest extends BridgeTest {
    @Test
    public void doLoginSignsInAsGuestAndAutoLoginNeedsAnAccount() throws Exception {
        manager.doLogin("{\"isQuickLogin\":true}");
        // Before any sign-in, an automatic login fails with state 1 and code 1.
        assertEquals("{\"code\":1,\"msg\":\"no signed-in account on this device\",\"state\":1}",
                last("login.loginCallBack").toString());
        // isLoginedIn answers with the text "false" or "true".
        assertEquals("false", manager.isLoginedIn());
        manager.doLogin("{}");
        JSONObject user = last("login.loginCallBack");
        assertEquals(0, user.getInt("state"));
        assertEquals("guest", user.getString("channel"));
        assertEquals("kms.example.spm", user.getString("spm"));
        // The login reports the same device id that getDeviceId returns.
        assertEquals(manager.getDeviceId(""), user.getString("deviceId"));
        assertEquals("true", manager.isLoginedIn());
    }

    @Test
    public void doQuickLoginUsesTheGivenChannel() throws Exception {
        manager.doQuickLogin("{}");
        assertEquals("guest", last("login.loginCallBack").getString("channel"));
        manager.doQuickLogin("{\"channel\":\"facebook\"}");
        assertEquals("facebook", last("login.loginCallBack").getString("channel"));
        // The automatic login now reuses facebook, the channel of the last quick login.
        manager.doLogin("{\"isQuickLogin\":true}");
        assertEquals("facebook", last("login.loginCallBack").getString("channel"));
    }

    @Test
    public void doLoginOutSignsOutOfTheCurrentChannelOnly() throws Exception {
        manager.doQuickLogin("{}");
        manager.doLoginOut("{\"channel\":\"facebook\"}");
        // While signed in as guest, a logout that names facebook fails with state 1 and leaves the
        // user signed in. A logout with no channel signs out the current one.
        assertEquals("{\"state\":1,\"msg\":\"not signed in with facebook\"}", last("login.logoutCallBack").toString());
        assertEquals("true", manager.isLoginedIn());
        manager.doLoginOut("{}");
        assertEquals("{\"state\":0}", last("login.logoutCallBack").toString());
        assertEquals("false", manager.isLoginedIn());
    }

    @Test
    public void doBindAndDoUnbindLinkTheAccount() throws Exception {
        manager.doBind("{}");
        assertEquals("not signed in", last("bind.bindCallBack").getString("msg"));
        manager.doQuickLogin("{}");
        manager.doBind("{}");
        assertEquals(0, last("bind.bindCallBack").getInt("state"));
        // A second bind of the same account fails with state 1.
        manager.doBind("{}");
        assertEquals(1, last("bind.bindCallBack").getInt("state"));
        manager.doUnbind("{}");
        assertEquals(0, last("bind.unbindCallBack").getInt("state"));
        // The unbind reports the channel kms.
        assertEquals("kms", last("bind.unbindCallBack").getString("channel"));
    }

    @Test
    public void doQuickUnbindCallsGooglePlayGoogle() throws Exception {
        manager.doQuickLogin("{}");
        manager.doQuickBind("{\"channel\":\"google\"}");
        // Quick bind and quick unbind answer on the main looper, so each is followed by idle.
        idle();
        assertEquals(0, last("bind.bindCallBack").getInt("state"));
        manager.doQuickUnbind("{\"channel\":\"googleplay\"}");
        idle();
        JSONObject unbound = last("bind.unbindCallBack");
        assertEquals(0, unbound.getInt("state"));
        // The unbind was asked for googleplay but reports google, the channel bound above.
        assertEquals("google", unbound.getString("channel"));
    }
}
