/*
 * Runnable walkthrough printing what the host is told at each step: init, login with the typed
 * account, then role upload and payment only if login produced a token, and finally logout.
 */
package com.privevia;

import com.privevia.sdk.PriveViaPlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * The example: the host's part under Robolectric, run by the README's example command.
 * The backend already knows the account player1 / secret1; -Daccount and -Dpassword choose what is typed.
 */
@RunWith(RobolectricTestRunner.class)
public class PriveViaExample {

    @Test
    public void run() throws Exception {
        Host host = new Host(Host.APPID);
        PriveViaPlugin plugin = host.plugin;
        host.backend.register("player1", "secret1");

        System.out.println("init: host told " + host.init());
        String account = System.getProperty("account", "player1");
        System.out.println("login as " + account + ": host told " + host.login(account, System.getProperty("password", "secret1")));
        System.out.println("login data: " + plugin.getLoginData());

        // A wrong password leaves no token, so the role and pay steps are skipped.
        if (plugin.getLoginData().has("token")) {
            Map<String, Object> role = new HashMap<>();
            role.put("role_name", "Aria");
            role.put("level", 12);
            role.put("server_id", "s3");
            plugin.uploadRole(role);
            String uid = plugin.getLoginData().getString("uid");
            // Role upload tells the host nothing, so the wait is on the backend's stored roles.
            Host.waitUntil(() -> host.backend.roles.containsKey(uid));
            System.out.println("backend holds role: " + host.backend.roles.get(uid));

            JSONObject order = new JSONObject().put("order", "A-1").put("server_id", "s3")
                    .put("amount", "6.00").put("role_id", "r1").put("extend", "gems");
            // Whether pay succeeds depends on the backend marking the order paid, as
            // payIsUnpaidUntilMarkedPaid shows.
            System.out.println("pay " + order + ": host told " + host.told(() -> plugin.pay(order)));
        }
        System.out.println("logout: host told " + host.told(plugin::logout));
        host.backend.stop();
    }
}
