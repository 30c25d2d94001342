/*
 * Adapts the Kyzh SDK to the PluginProtocol interface. Each protocol call is forwarded to
 * KyzhManager or KyzhLib, and each Kyzh callback becomes a numeric result on ChannelSdkManager or
 * ChannelListenerContainer. initActivity must run first: it stores the Activity and shows the
 * pact, and only after the pact succeeds does it run Kyzh init, whose outcome sets isInit. login
 * checks isInit before calling the Kyzh login, and a successful login stores uid and token for
 * getLoginData. Payment and role data are copied from the game's JSON object or map into Kyzh
 * beans.
 */
package com.privevia.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.tellerel.sdk2.beans.PayBean;
import com.tellerel.sdk2.beans.RoleBean;
import com.tellerel.sdk2.init.KyzhLib;
import com.tellerel.sdk2.init.KyzhManager;
import com.tellerel.sdk2.init.KyzhSdk;
import com.tellerel.sdk2.listener.AccountListener;
import com.tellerel.sdk2.listener.GuestLoginListener;
import com.tellerel.sdk2.listener.InitListener;
import com.tellerel.sdk2.listener.LogoutListener;
import com.tellerel.sdk2.listener.PayListener;
import com.shjuhe.sdk.callback.ExitListener;
import com.shjuhe.sdk.config.Configurationer;
import com.shjuhe.sdk.manager.ChannelSdkManager;
import com.shjuhe.sdk.plugin.PluginProtocol;
import com.shjuhe.sdk.wrapper.ChannelListenerContainer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PriveViaPlugin implements PluginProtocol {


    /**
     * Static, so the last Activity passed to initActivity is shared by every instance and is the
     * one the nested init callback hands to onKyzhInit.
     */
    public static Activity activity;

    /**
     * Written only by the Kyzh init callback: it stays false until that callback reports success
     * and goes back to false on error.
     */
    private boolean isInit;
    /**
     * Written together with mToken by a successful login callback and read by getLoginData; both
     * are null before any login.
     */
    private String mUid;
    private String mToken;

    @Override
    public void initApplication(Context context) {
        // The context is cast, so callers must pass an Application or a ClassCastException is
        // thrown.
        KyzhSdk.init((Application) context);
    }

    @Override
    public void splashAction(Context context) {
        //闪屏
    }

    @Override
    public void initActivity(Context context) {
        initActivity(context, null);
    }

    @Override
    public void initActivity(Context context, Bundle bundle) {
        // Throws ClassCastException unless context is an Activity.
        activity = (Activity) context;
        // Kyzh init starts only from the pact success callback, so if the pact step reports error,
        // isInit stays false and login reports failure.
        KyzhManager.getInstance().onKyzhShowPact(new InitListener() {
            @Override
            public void success() {
                try {
                    // Reads the app id and login_key from the channel config; a JSONException
                    // there is rethrown unchecked from inside the callback rather than reported as
                    // an init error.
                    KyzhManager.getInstance().onKyzhInit(activity, Configurationer.getChannelConf().getAppid(), Configurationer.getChannelConf().getValue("login_key").toString(), new InitListener() {
                        @Override
                        public void success() {
                            // Set before onChannelInit, so any login call made from within that
                            // notification already finds the flag true.
                            isInit = true;
                            ChannelSdkManager.getInstance().onChannelInit(true);
                        }

                        @Override
                        public void error() {
                            ChannelSdkManager.getInstance().onChannelInit(false);
                            isInit = false;
                            showLog("sdk init failed");
                        }
                    });
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void error() {

            }
        });

        //切换账号
        KyzhManager.getInstance().setChangeAccountListener(new LogoutListener() {
            @Override
            public void success() {
                // Reports result 7 with no payload and the error path reports 8; the logoff and
                // logout callbacks use the same pair.
                ChannelListenerContainer.getInstance().onResult(7, null, null);
            }

            @Override
            public void error(String s) {
                ChannelListenerContainer.getInstance().onResult(8, null, null);
            }
        });

        //注销账号
        KyzhLib.LogoffAccount(new GuestLoginListener() {
            @Override
            public void success() {
                ChannelListenerContainer.getInstance().onResult(7, null, null);
            }

            @Override
            public void error(String s) {
                ChannelListenerContainer.getInstance().onResult(8, null, null);
            }
        });



    }

    @Override
    public void login(Context context) {
        // The one-argument login delegates with 0, and the two-argument login uses neither that
        // number nor the context.
        if (isInit) {
            // 如果初始化成功后调用登录方法
            login(context, 0);
        } else {
            // 如果初始化失败后调用登录方法，就补偿一个登录失败的消息
            ChannelSdkManager.getInstance().onChannelLogined(2, "login failed", null);
        }
    }

    @Override
    public void login(Context context, int i) {
        // The channel receives only code 1 on success or 2 on error, with no extra data; uid and
        // token reach callers through getLoginData instead.
        KyzhManager.getInstance().onKyzhLogin(new AccountListener() {
            @Override
            public void success(String token, String uid) {
                // Saved here so getLoginData can later return them.
                mUid = uid;
                mToken = token;
                ChannelSdkManager.getInstance().onChannelLogined(1, "login success", null);
            }

            @Override
            public void error(String msg) {
                showLog(String.format("login failed = %s", msg));
                ChannelSdkManager.getInstance().onChannelLogined(2, "login failed", null);
            }
        });
    }

    @Override
    public boolean isLogined() {
        return true;
    }

    @Override
    public void logout() {
        KyzhManager.getInstance().onKyzhLogout(new LogoutListener() {
            @Override
            public void success() {
                ChannelListenerContainer.getInstance().onResult(7, null, null);
            }

            @Override
            public void error(String s) {
                ChannelListenerContainer.getInstance().onResult(8, null, null);
            }
        });
    }

    @Override
    public void accountSwitch(Context context) {
    }

    @Override
    public void pay(JSONObject info) throws JSONException {
        // Each getString throws JSONException if its key is missing, and that exception leaves pay
        // before any Kyzh call is made; amount is passed on as the given string.
        PayBean payBean = new PayBean()
                .setCpOrderId(info.getString("order"))//订单号
                .setServerId(info.getString("server_id"))//服务器id
                // 支付金额
                .setAmount(info.getString("amount"))
                // 角色id
                .setCharid(info.getString("role_id"))
                .setExtinfo(info.getString("extend"));

        // Kyzh supplies a data string on both paths, but it is not passed on; the channel gets
        // only code 1 or 2.
        KyzhManager.getInstance().onKyzhPay(payBean, new PayListener() {
            @Override
            public void success(String data) {
                ChannelSdkManager.getInstance().onChannelPay(1, "pay success", null);
            }

            @Override
            public void error(String data) {
                ChannelSdkManager.getInstance().onChannelPay(2, "pay failed", null);
            }
        });
    }

    /**
     * 上报角色数据
     */
    @Override
    public void uploadRole(Map map) {
        // A key that is missing, empty or mapped to null becomes the string 0 through safelyGet,
        // so every RoleBean field gets a value.
        RoleBean sdkRole = new RoleBean()
                .setRoleName(safelyGet(map, "role_name", "0"))
                .setCharId(safelyGet(map, "role_id", "0"))
                .setLevel(safelyGet(map, "level", "0"))
                .setPower(safelyGet(map, "power", "0"))
                .setServerId(safelyGet(map, "server_id", "0"))
                .setServerName(safelyGet(map, "server_name", "0"));

        // Both callbacks are empty, so the outcome of the role upload is not reported.
        KyzhManager.getInstance().onKyzhUpRole(sdkRole, new GuestLoginListener() {
            @Override
            public void success() {

            }

            @Override
            public void error(String s) {

            }
        });
    }

    /**
     * String.valueOf turns a null value into the text null, so the check below catches both absent
     * keys and stored nulls; for example level mapped to 12 yields 12, while level missing yields
     * the default. A null map throws inside the try and also yields the default.
     */
    private String safelyGet(Map info, final String field, String defaultValue) {
        try {
            String string = String.valueOf(info.get(field));
            return (string.equals("") || string.equals("null")) ? defaultValue : string;
        } catch (Exception ignored) {
        }
        return defaultValue;
    }

    @Override
    public void onDestory(Context context) {

    }

    @Override
    public void onExit(ExitListener exitListener) {

    }

    /**
     * 渠道登录时特殊参数，按照渠道要求上传。
     */
    @Override
    public HashMap<String, Object> getLoginExt() {
        // A JSONException from the config lookup is printed, and the map is returned without the
        // version entry.
        HashMap<String, Object> extMap = new HashMap<>();
        try {
            Object version = Configurationer.getChannelConf().getValue("channel_sdk_version");
            extMap.put("channel_sdk_version", version.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extMap;
    }

    /**
     * 渠道支付时特殊参数，按照渠道要求上传。
     */
    @Override
    public HashMap<String, Object> getPayExt() {
        HashMap<String, Object> extMap = new HashMap<>();
        try {
            // Same lookup as getLoginExt, so both maps carry the same version value.
            Object version = Configurationer.getChannelConf().getValue("channel_sdk_version");
            extMap.put("channel_sdk_version", version.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extMap;
    }

    @Override
    public JSONObject getLoginData() {
        JSONObject obj = new JSONObject();
        try {
            // Both values are null until a login succeeds; org.json's put with a null value
            // removes the key, so before login this returns an empty object.
            obj.put("uid", mUid);
            obj.put("token", mToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public JSONObject getPayData() {
        return null;
    }

    @Override
    public void loginDataCallback(JSONObject jsonObject) {

    }

    @Override
    public HashMap<String, Object> getLoginResult() {
        return null;
    }

    @Override
    public HashMap<String, Object> geyPayResult() {
        return null;
    }

    @Override
    public void passPayInfo(Map map) {
    }

    @Override
    public void ownLogined(JSONObject jsonObject) {
    }

    private void showLog(String msg) {
        // Logs at error level under a fixed tag; used for the init and login failure messages.
        Log.e("sdkiiiii", msg);
    }

}
