/*
 * Test harness that drives the plugin the way a host app would under Robolectric. The constructor
 * points HttpHelper at a freshly started backend, registers the app, sets the channel config and
 * builds an Activity. init and login then act on the latest dialog, and told idles the main looper
 * until the host's callback list grows and returns the newest entry.
 */
package com.privevia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.privevia.sdk.PriveViaPlugin;
import com.shjuhe.sdk.config.Configurationer;
import com.shjuhe.sdk.manager.ChannelSdkManager;
import com.tellerel.sdk2.HttpHelper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

import backend.StubBackend;

/** The aggregation host's part under Robolectric, with the backend stand-in. */
public class Host {
    public static final String APPID = "10086";
    /**
     * Its UTF-8 bytes become the AES key, so it has to be 16, 24 or 32 bytes.
     */
    public static final String LOGIN_KEY = "k7Qz2mWx9LpT4vNb";

    public final StubBackend backend = new StubBackend();
    /**
     * Shared through a singleton, so each Host clears it before use.
     */
    public final List<String> told = ChannelSdkManager.getInstance().told;
    public final PriveViaPlugin plugin = new PriveViaPlugin();
    public final Activity activity;

    public Host(String appid) throws Exception {
        // Set before any request so every SDK URL is rewritten to the started backend.
        System.setProperty(HttpHelper.HOST_PROPERTY, backend.start());
        backend.addApp(APPID, LOGIN_KEY, 1, "com.privevia.game");
        told.clear();
        // An appid the backend does not know makes init fail, which unknownAppidFailsInit relies
        // on.
        Configurationer.setChannelConf(new JSONObject().put("appid", appid)
                .put("login_key", LOGIN_KEY).put("channel_sdk_version", "2.3.0"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin.initApplication(activity.getApplication());
    }

    public String init() throws Exception {
        return told(() -> {
            plugin.initActivity(activity);
            click(AlertDialog.BUTTON_POSITIVE);
        });
    }

    public String login(String account, String password) throws Exception {
        return told(() -> {
            plugin.login(activity);
            // Children 0 and 1 are the account and password fields, in the order onKyzhLogin adds
            // them.
            ViewGroup form = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
            ((EditText) form.getChildAt(0)).setText(account);
            ((EditText) form.getChildAt(1)).setText(password);
            click(AlertDialog.BUTTON_POSITIVE);
        });
    }

    /** Runs the action and gives the next thing the host is told. */
    public String told(Action action) throws Exception {
        int size = told.size();
        action.run();
        waitUntil(() -> told.size() > size);
        // If nothing arrives within ten seconds this returns the previous last entry, or throws
        // when the list is empty.
        return told.get(told.size() - 1);
    }

    public interface Action {
        void run() throws Exception;
    }

    public static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done, or for ten seconds at most. */
    public static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Idling lets NetTask results posted to the main looper run; the loop ends without
            // failing on timeout.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }
}
