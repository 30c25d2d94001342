/*
 * Declares the plug-in lifecycle, login, payment, role and result methods, with no default bodies.
 */
package com.shjuhe.sdk.plugin;

import android.content.Context;
import android.os.Bundle;

import com.shjuhe.sdk.callback.ExitListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the aggregation host's plug-in protocol: the methods a channel plug-in implements.
 */
public interface PluginProtocol {
    void initApplication(Context context);

    void splashAction(Context context);

    void initActivity(Context context);

    void initActivity(Context context, Bundle bundle);

    void login(Context context);

    void login(Context context, int type);

    boolean isLogined();

    void logout();

    void accountSwitch(Context context);

    void pay(JSONObject info) throws JSONException;

    void uploadRole(Map map);

    void onDestory(Context context);

    void onExit(ExitListener exitListener);

    HashMap<String, Object> getLoginExt();

    HashMap<String, Object> getPayExt();

    JSONObject getLoginData();

    JSONObject getPayData();

    void loginDataCallback(JSONObject jsonObject);

    HashMap<String, Object> getLoginResult();

    HashMap<String, Object> geyPayResult();

    void passPayInfo(Map map);

    void ownLogined(JSONObject jsonObject);
}
