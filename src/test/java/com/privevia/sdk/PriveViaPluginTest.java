/*
 * Robolectric tests of the plugin through a fresh Host per test: init, login, logout, the floating
 * user center, pay, role upload and the ext maps, each checked by the callback string the host
 * records and by what the backend stored.
 */
package com.privevia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.privevia.Host;
import com.privevia.SHSdkApplication;
import com.tellerel.sdk2.SdkGlobals;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PriveViaPluginTest {
    private Host host;

    /**
     * Each test gets its own backend and a cleared callback list.
     */
    @Before
    public void setUp() throws Exception {
        host = new Host(Host.APPID);
    }

    /**
     * Stops this test's backend; a test that builds a second Host stops the first itself.
     */
    @After
    public void tearDown() {
        host.backend.stop();
    }

    private String loginAsPlayer() throws Exception {
        assertEquals("onChannelInit(true)", host.init());
        return host.login("player", "secret1");
    }

    /** Opens the user center from its floating button and picks an item. */
    private String userCenter(int item) throws Exception {
        // The floating button is the content frame's last child because addContentView appends it;
        // item 0 is switch account, item 1 cancel account.
        ViewGroup content = host.activity.findViewById(android.R.id.content);
        return host.told(() -> {
            content.getChildAt(content.getChildCount() - 1).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        });
    }

    @Test
    public void appStartsAndInitReachesTheHost() throws Exception {
        // Member id and author come from manifest meta-data read at startup; the package matches
        // what the backend registered for the app.
        assertTrue(RuntimeEnvironment.getApplication() instanceof SHSdkApplication);
        assertEquals("onChannelInit(true)", host.init());
        assertEquals("1001", SdkGlobals.memberId);
        assertEquals("privevia", SdkGlobals.author);
        assertEquals("com.privevia.game", SdkGlobals.appPackage);
    }

    @Test
    public void unknownAppidFailsInit() throws Exception {
        // The first backend is stopped before a second Host starts its own.
        host.backend.stop();
        host = new Host("424242");
        assertEquals("onChannelInit(false)", host.init());
    }

    @Test
    public void refusedPactLeavesInitUndoneAndLoginFails() throws Exception {
        host.plugin.initActivity(host.activity);
        // Refusing the agreement tells the host nothing, but init stays undone, so a later login
        // fails.
        Host.click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(host.told.isEmpty());
        host.plugin.login(host.activity);
        assertEquals("onChannelLogined(2, login failed)", host.told.get(0));
    }

    @Test
    public void loginGivesUidAndTokenAndWrongPasswordOrCancelFails() throws Exception {
        assertEquals("onChannelLogined(1, login success)", loginAsPlayer());
        JSONObject data = host.plugin.getLoginData();
        // The uid is the first element the backend holds for the account, and the token maps back
        // to that account name.
        assertEquals(host.backend.accounts.get("player")[0], data.getString("uid"));
        assertEquals("player", host.backend.tokens.get(data.getString("token")));

        assertEquals("onChannelLogined(2, login failed)", host.login("player", "wrong"));
        // Cancelling the login dialog reports the same failure as a wrong password.
        assertEquals("onChannelLogined(2, login failed)", host.told(() -> {
            host.plugin.login(host.activity);
            Host.click(AlertDialog.BUTTON_NEGATIVE);
        }));
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        loginAsPlayer();
        // Logout needs no request; the token is cleared and the content frame loses the
        // user-center button, leaving it empty.
        assertEquals("onResult(7)", host.told(() -> host.plugin.logout()));
        assertNull(SdkGlobals.token);
        assertEquals(0, ((ViewGroup) host.activity.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void userCenterSwitchesOrCancelsTheAccount() throws Exception {
        loginAsPlayer();
        assertEquals("onResult(7)", userCenter(0));
        assertNull(SdkGlobals.token);

        // A fresh login shows the button again for the cancel-account item, which removes the
        // account on the backend.
        host.login("player", "secret1");
        assertEquals("onResult(7)", userCenter(1));
        assertFalse(host.backend.accounts.containsKey("player"));
    }

    @Test
    public void payIsUnpaidUntilMarkedPaid() throws Exception {
        loginAsPlayer();
        JSONObject order = new JSONObject().put("order", "A-1").put("server_id", "s1")
                .put("amount", "6.00").put("role_id", "r1").put("extend", "x");
        assertEquals("onChannelPay(2, pay failed)", host.told(() -> host.plugin.pay(order)));
        // An unpaid order still reaches the backend, which keeps its amount.
        assertEquals("6.00", host.backend.orders.get("A-1").get("amount").getAsString());

        // Marking A-2 paid in advance turns the same order object, its order id changed in place
        // by put, into a success.
        host.backend.paid.add("A-2");
        assertEquals("onChannelPay(1, pay success)", host.told(() -> host.plugin.pay(order.put("order", "A-2"))));
    }

    @Test
    public void uploadRoleKeepsTheRoleOrItsDefaults() throws Exception {
        loginAsPlayer();
        String uid = host.backend.accounts.get("player")[0];
        Map<String, Object> role = new HashMap<>();
        role.put("role_name", "Aria");
        role.put("level", 12);
        role.put("server_id", "s3");
        host.plugin.uploadRole(role);
        Host.waitUntil(() -> host.backend.roles.containsKey(uid));
        JsonObject kept = host.backend.roles.get(uid);
        // Map keys such as role_name arrive on the backend under the RoleBean field names.
        assertEquals("Aria", kept.get("roleName").getAsString());
        assertEquals("12", kept.get("level").getAsString());
        assertEquals("s3", kept.get("serverId").getAsString());

        host.backend.roles.clear();
        host.plugin.uploadRole(new HashMap<>());
        Host.waitUntil(() -> host.backend.roles.containsKey(uid));
        // An empty map still produces a stored role, with 0 in the name and server name.
        assertEquals("0", host.backend.roles.get(uid).get("roleName").getAsString());
        assertEquals("0", host.backend.roles.get(uid).get("serverName").getAsString());
    }

    @Test
    public void loginAndPayExtCarryTheChannelSdkVersion() {
        // Both ext maps carry the channel_sdk_version from the channel config set in Host.
        assertEquals("2.3.0", host.plugin.getLoginExt().get("channel_sdk_version"));
        assertEquals("2.3.0", host.plugin.getPayExt().get("channel_sdk_version"));
    }
}
