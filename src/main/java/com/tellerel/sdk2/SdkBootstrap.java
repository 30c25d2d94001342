/*
 * Prepares the endpoint and configuration that the SdkApi calls depend on. checkUrl sets
 * ApiConfig.baseUrl and SdkGlobals.appPackage, either from fixed values when useDefaultUrl is true
 * or from a server reply parsed into Author, and reports true or false through its listener.
 * fetchConfig then requests the config from baseUrl, applies the log level and package name from
 * the reply and stores the data in SdkGlobals.configData, so it depends on checkUrl having set
 * baseUrl first.
 */
package com.tellerel.sdk2;

import android.text.TextUtils;

import com.tellerel.sdk2.beans.Author;
import com.tellerel.sdk2.beans.Config;
import com.tellerel.sdk2.listener.BooleanListener;
import com.tellerel.sdk2.listener.RequestListener;
import com.google.gson.Gson;
import com.tellerel.sdk2.utils.log.LogU;

import java.util.HashMap;

public class SdkBootstrap {

    /**
     * Starts as true, so checkUrl takes the fixed-value branch unless this is cleared before the
     * call; being public and static, any caller can change it.
     */
    public static boolean useDefaultUrl = true;


    public static void checkUrl(final BooleanListener listener) {
        if (useDefaultUrl) {
            ApiConfig.baseUrl = "https://api.gamehub.example";
            SdkGlobals.appPackage = "com.gamehub.app";
            // Reports true directly, before checkUrl returns, without starting a network task.
            listener.result(true);
            return;
        }

        NetTask task = new NetTask();
        task.setTaskListener(new NetTask.TaskListener() {
            @Override
            public void onTaskCancelled(int type) {
                // A cancelled lookup counts as failure, so the listener also hears back on cancel.
                listener.result(false);
            }

            @Override
            public void onTaskPrepare(int type, Object obj) {
                LogU.getInstance("NET").e("onTaskPrepare:" + "getUrl " + obj);
            }

            @Override
            public void onTaskProgress(int type, Object... obj) {
                LogU.getInstance("NET").e("onTaskProgress:" + "getUrl " + obj);
            }

            @Override
            public Object onTaskInBackground(int type, Object obj) {
                String msg = "";
                try {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("author", SdkGlobals.author);
                    params.put("member_id", SdkGlobals.memberId);
                    // Posts author and member_id to a fixed address rather than to
                    // ApiConfig.baseUrl, since this reply is what sets baseUrl below.
                    msg = HttpHelper.request("https://db.backend.example/api/login.php", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return msg;
            }

            @Override
            public void onTaskResult(int type, Object obj) {
                try {
                    Gson gson = new Gson();
                    // No code check here: any reply that parses is accepted, while an empty reply
                    // parses to null, so the field access throws and the catch reports false.
                    Author author = gson.fromJson(obj.toString(), Author.class);
                    SdkGlobals.appPackage = author.app_android;
                    // Both globals are overwritten with whatever the reply holds, null fields
                    // included, before true is reported.
                    ApiConfig.baseUrl = author.url;
                    listener.result(true);
                } catch (Exception e) {
                    listener.result(false);
                }
            }
        });
        task.execute();
    }


    public static void fetchConfig(final RequestListener<Config.Data> listener) {
        NetTask task = new NetTask();
        task.setTaskListener(new NetTask.TaskListener() {

            @Override
            public void onTaskCancelled(int type) {
            }

            @Override
            public void onTaskPrepare(int type, Object obj) {
                LogU.getInstance("NET").e("onTaskPrepare:" + "GetConfig " + obj);
            }

            @Override
            public void onTaskProgress(int type, Object... obj) {
                LogU.getInstance("NET").e("onTaskProgress: " + obj);
            }

            @Override
            public Object onTaskInBackground(int type, Object what) {
                String msg = "";
                try {
                    HashMap<String, Object> params = new HashMap<>();
                    // The request is routed by the ct and ac parameters sent to the base URL
                    // itself rather than by a path.
                    params.put("ct", "sdk2023");
                    params.put("ac", "config");
                    params.put("member_id", SdkGlobals.memberId);
                    params.put("appid", SdkGlobals.appId);
                    msg = HttpHelper.request(ApiConfig.baseUrl, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return msg;
            }

            @Override
            public void onTaskResult(int type, Object obj) {
                LogU.getInstance("NET").e("onTaskResult:" + "GetConfig " + obj);
                try {
                    Gson gson = new Gson();
                    Config beans = gson.fromJson(obj.toString(), Config.class);
                    if (beans.getCode() == 1) {
                        try {
                            // If the getTiaoshi value cannot be read, the log level falls back to
                            // 0 and the reason is logged, without failing the config request.
                            LogU.setLogLevel(beans.getData().getTiaoshi());
                        } catch (Exception e) {
                            LogU.setLogLevel(0);
                            LogU.getInstance("").v(e.getMessage());
                        }
                        // The config's package name replaces the one set by checkUrl only when
                        // non-empty; an empty android_build keeps the earlier value.
                        if (!TextUtils.isEmpty(beans.getData().getAndroid_build())) {
                            SdkGlobals.appPackage = beans.getData().getAndroid_build();
                        }
                        // Stored globally before the listener runs, so code reached from onSuccess
                        // can already read it from SdkGlobals.
                        SdkGlobals.configData = beans.getData();

                        listener.onSuccess(beans.getData());
                    } else {
                        listener.error(beans.getMessage());
                    }
                } catch (Exception e) {
                    // Any parse failure, including an empty reply that parses to null, reaches
                    // error with the exception message appended.
                    listener.error("get config error" + e.getMessage());
                }
            }
        });
        task.execute();
    }


}
