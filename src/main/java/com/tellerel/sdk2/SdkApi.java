/*
 * Wraps each server call in a NetTask with a listener: onTaskInBackground assembles parameters
 * from SdkGlobals and the method's arguments and posts them through HttpHelper to a path under
 * ApiConfig.baseUrl, and onTaskResult parses its obj with Gson and calls the RequestListener.
 * fetchCode and validateToken send plain parameters. The login and password methods add a time and
 * a sign from RequestUtils, serialize the map to JSON, encrypt it with RequestUtils.aesEcb and
 * send only that text under the key value. Where a method checks the reply, code 1 means success
 * and other codes go to error with the server's message; loginByPhone also accepts 100, and
 * validateToken checks no code.
 */
package com.tellerel.sdk2;

import com.tellerel.sdk2.beans.Code;
import com.tellerel.sdk2.beans.LoginBean;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.utils.RequestUtils;
import com.tellerel.sdk2.utils.ThirdSdk;
import com.google.gson.Gson;
import com.tellerel.sdk2.utils.log.LogU;

import java.util.HashMap;

public class SdkApi {

    /**
     * Sends only member_id, unencrypted, to the code path; on code 1 the listener gets the data
     * string held in Code.
     */
    public static void fetchCode(final RequestListener<String> listener) {
        NetTask task = new NetTask();
        task.setTaskListener(new NetTask.TaskListener() {

            @Override
            public void onTaskCancelled(int type) {
            }

            @Override
            public void onTaskPrepare(int type, Object obj) {
                LogU.getInstance("NET").e("onTaskPrepare: " + obj);
            }


            @Override
            public void onTaskProgress(int type, Object... obj) {
                LogU.getInstance("NET").e("onTaskProgress: " + obj);
            }

            @Override
            public Object onTaskInBackground(int type, Object what) {
                // Starts empty, so a failed request returns an empty reply rather than null; Gson
                // parses empty text to null, the getCode call then throws, and the catch below
                // reports a parse error.
                String msg = "";
                try {
                    HashMap<String, Object> params = new HashMap<>();
                    // member_id is read from SdkGlobals when the task body runs, so it has to be
                    // set before then.
                    params.put("member_id", SdkGlobals.memberId);
                    msg = HttpHelper.request(ApiConfig.baseUrl + ApiConfig.codePath, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return msg;
            }

            @Override
            public void onTaskResult(int type, Object obj) {
                LogU.getInstance("NET").e("onTaskResult: " + obj);

                try {
                    Gson gson = new Gson();
                    // A null obj makes toString throw, which lands in the same catch as a
                    // malformed reply.
                    Code code = gson.fromJson(obj.toString(), Code.class);
                    // Only code 1 counts as success; any other code passes the server's message to
                    // error.
                    if (code.getCode() == 1) {
                        listener.onSuccess(code.getData());
                    } else {
                        listener.error(code.getMessage());
                    }
                } catch (Exception ex) {
                    // Parse failures and missing fields share this single error path, with the
                    // exception message after a fixed prefix.
                    listener.error("解析异常: " + ex.getMessage());
                    LogU.getInstance("NET").e("解析异常: " + ex.getMessage());
                }
            }
        });
        // execute is called only after the listener is set, so every callback finds it in place.
        task.execute();
    }

    /**
     * Same task pattern, but the parameters are signed and encrypted before sending, and a
     * successful reply yields LoginBean data.
     */
    public static void loginByUid(final String uid, final RequestListener<LoginBean.Data> listener) {
        NetTask task = new NetTask();
        task.setTaskListener(new NetTask.TaskListener() {
            @Override
            public void onTaskCancelled(int type) {
            }

            @Override
            public void onTaskPrepare(int type, Object obj) {
                LogU.getInstance("NET").e("onTaskPrepare: " + obj);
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
                    params.put("uid", uid);
                    // time comes from RequestUtils.getTime, but the sign below is computed over
                    // uid and appId only, not over time or member_id.
                    params.put("time", RequestUtils.getTime());
                    params.put("appid", SdkGlobals.appId);
                    params.put("member_id", SdkGlobals.memberId);
                    params.put("sign", RequestUtils.getHttpSign(uid, SdkGlobals.appId));

                    // The whole parameter map, sign included, becomes one JSON text that aesEcb
                    // encrypts; the request body then holds only that text under value.
                    String json = new Gson().toJson(params);
                    String aesJSON = RequestUtils.aesEcb(json);

                    HashMap<String, Object> p = new HashMap<>();
                    p.put("value", aesJSON);

                    msg = HttpHelper.request(ApiConfig.baseUrl + ApiConfig.uidLoginPath, p);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return msg;
            }

            @Override
            public void onTaskResult(int type, Object obj) {
                LogU.getInstance("NET").e("onTaskResult: " + obj);

                try {
                    Gson gson = new Gson();
                    // Only the Data part of the parsed LoginBean reaches the listener on success;
                    // on failure it receives the bean's message.
                    LoginBean beans = gson.fromJson(obj.toString(), LoginBean.class);
                    if (beans.getCode() == 1) {
                        listener.onSuccess(beans.getData());
                    } else {
                        listener.error(beans.getMessage());
                    }
                } catch (Exception ex) {
                    listener.error("解析异常: " + ex.getMessage());
                    LogU.getInstance("NET").e("解析异常: " + ex.getMessage());
                }
            }
        });
        task.execute();
    }

    /**
     * Same flow as loginByUid, with user_name and passwd in the map and a sign over user name,
     * password and app id.
     */
    public static void loginByAccount(final String userName, final String password, final RequestListener<LoginBean.Data> listener) {
        NetTask task = new NetTask();
        task.setTaskListener(new NetTask.TaskListener() {
            @Override
            public void onTaskCancelled(int type) {
            }

            @Override
            public void onTaskPrepare(int type, Object obj) {
                LogU.getInstance("NET").e("onTaskPrepare: " + obj);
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

                    // The time is read once into a local and placed in the map; it is not part of
                    // the sign arguments.
                    String time = RequestUtils.getTime();
                    params.put("user_name", userName);
                    params.put("passwd", password);
                    params.put("time", time);
                    params.put("appid", SdkGlobals.appId);
                    params.put("member_id", SdkGlobals.memberId);
                    params.put("sign", RequestUtils.getHttpSign(userName, password, SdkGlobals.appId));

                    // 加密
                    String json = new Gson().toJson(params);
                    String aesJSON = RequestUtils.aesEcb(json);

                    HashMap<String, Object> p = new HashMap<>();
                    p.put("value", aesJSON);
                    msg = HttpHelper.request(ApiConfig.baseUrl + ApiConfig.accountLoginPath, p);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return msg;
            }

            @Override
            public void onTaskResult(int type, Object obj) {
                LogU.getInstance("NET").e("onTaskResult: " + obj);

                try {
                    Gson gson = new Gson();
                    LoginBean beans = gson.fromJson(obj.toString(), LoginBean.class);
                    if (beans.getCode() == 1) {
                        listener.onSuccess(beans.getData());
                    } else {
                        listener.error(beans.getMessage());
                    }
                } catch (Exception ex) {
                    listener.error("解析异常: " + ex.getMessage());
                    LogU.getInstance("NET").e("解析异常: " + ex.getMessage());
                }
            }
        });
        task.execute();
    }

    /**
     * Sends phone, code and sessionid with the shared fields, and unlike the two other logins its
     * success handling accepts more than one code.
     */
    public static void loginByPhone(final String phone, final String phoneCode, final String sessionid, final RequestListener<LoginBean.Data> listener) {
        NetTask task = new NetTask();
        task.setTaskListener(new NetTask.TaskListener() {
            @Override
            public void onTaskCancelled(int type) {
            }

            @Override
            public void onTaskPrepare(int type, Object obj) {
                LogU.getInstance("NET").e("onTaskPrepare: " + obj);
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

                    String time = RequestUtils.getTime();

                    params.put("phone", phone);
                    params.put("code", phoneCode);
                    params.put("sessionid", sessionid);
                    params.put("member_id", SdkGlobals.memberId);
                    params.put("time", time);
                    params.put("appid", SdkGlobals.appId);
                    // The sign arguments run phone, sessionid, code, app id, member id, which is
                    // not the order of the map entries above.
                    params.put("sign", RequestUtils.getHttpSign(phone, sessionid, phoneCode, SdkGlobals.appId, SdkGlobals.memberId));

                    String json = new Gson().toJson(params);
                    String aesJSON = RequestUtils.aesEcb(json);

                    HashMap<String, Object> p = new HashMap<>();
                    p.put("value", aesJSON);

                    msg = HttpHelper.request(ApiConfig.baseUrl + ApiConfig.phoneLoginPath, p);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return msg;
            }

            @Override
            public void onTaskResult(int type, Object obj) {
                LogU.getInstance("NET").e("onTaskResult: " + obj);
                try {
                    Gson gson = new Gson();
                    LoginBean beans = gson.fromJson(obj.toString(), LoginBean.class);
                    // Code 1 calls ThirdSdk.JuLiangRegister with the tag sdkPhone before reporting
                    // success; code 100 reports success with the same data but skips that call;
                    // anything else is an error.
                    if (beans.getCode() == 1) {
                        ThirdSdk.JuLiangRegister("sdkPhone");
                        listener.onSuccess(beans.getData());
                    } else if (beans.getCode() == 100) {
                        listener.onSuccess(beans.getData());
                    } else {
                        listener.error(beans.getMessage());
                    }
                } catch (Exception ex) {
                    listener.error("解析异常: " + ex.getMessage());
                    LogU.getInstance("NET").e("解析异常: " + ex.getMessage());
                }
            }
        });
        task.execute();
    }

    /**
     * Sends the stored SdkGlobals.token with member_id, without sign or encryption.
     */
    public static void validateToken(final RequestListener<Code> listener) {
        NetTask task = new NetTask();
        task.setTaskListener(new NetTask.TaskListener() {
            @Override
            public void onTaskCancelled(int type) {
            }

            @Override
            public void onTaskPrepare(int type, Object obj) {
                LogU.getInstance("NET").e("onTaskPrepare: " + obj);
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
                    params.put("token", SdkGlobals.token);
                    params.put("member_id", SdkGlobals.memberId);
                    // The token is read from SdkGlobals when the task body runs, so it must be
                    // stored before this call is made.
                    msg = HttpHelper.request(ApiConfig.baseUrl + ApiConfig.tokenPath, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return msg;
            }

            @Override
            public void onTaskResult(int type, Object obj) {
                LogU.getInstance("NET").e("onTaskResult: " + obj);

                try {
                    Gson gson = new Gson();
                    Code code = gson.fromJson(obj.toString(), Code.class);
                    // Unlike the other calls, the whole Code is passed to onSuccess whatever its
                    // code value, so the caller has to check getCode itself.
                    listener.onSuccess(code);
                } catch (Exception ex) {
                    listener.error("解析异常aaa: " + ex.getMessage());
                    LogU.getInstance("NET").e("解析异常10: " + ex.getMessage());
                }
            }
        });
        task.execute();
    }

    /**
     * Uses the same encrypted flow as the logins and reports LoginBean data on code 1.
     */
    public static void changePassword(final String userName, final String password, final RequestListener<LoginBean.Data> listener) {
        NetTask task = new NetTask();
        task.setTaskListener(new NetTask.TaskListener() {
            @Override
            public void onTaskCancelled(int type) {
            }

            @Override
            public void onTaskPrepare(int type, Object obj) {
                LogU.getInstance("NET").e("onTaskPrepare: " + obj);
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
                    String time = RequestUtils.getTime();
                    // The single password argument fills both repasswd and passwd.
                    params.put("repasswd", password);
                    params.put("user_name", userName);
                    params.put("passwd", password);
                    params.put("time", time);
                    params.put("appid", SdkGlobals.appId);
                    params.put("member_id", SdkGlobals.memberId);
                    // That password also goes into the sign twice, after the user name and before
                    // app id and member id.
                    params.put("sign", RequestUtils.getHttpSign(userName, password, password, SdkGlobals.appId, SdkGlobals.memberId));

                    String json = new Gson().toJson(params);
                    String aesJSON = RequestUtils.aesEcb(json);

                    HashMap<String, Object> p = new HashMap<>();
                    p.put("value", aesJSON);

                    msg = HttpHelper.request(ApiConfig.baseUrl + ApiConfig.changePasswordPath, p);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return msg;
            }

            @Override
            public void onTaskResult(int type, Object obj) {
                LogU.getInstance("NET").e("onTaskResult: " + obj);
                try {
                    Gson gson = new Gson();
                    // A successful reply is parsed as a LoginBean, so the listener receives the
                    // same Data type as the login calls.
                    LoginBean beans = gson.fromJson(obj.toString(), LoginBean.class);
                    if (beans.getCode() == 1) {
                        listener.onSuccess(beans.getData());
                    } else {
                        listener.error(beans.getMessage());
                    }
                } catch (Exception ex) {
                    listener.error("解析异常: " + ex.getMessage());
                    LogU.getInstance("NET").e("解析异常: " + ex.getMessage());
                }
            }
        });
        task.execute();
    }

}
