/*
 * Singleton front end of the SDK. It tracks the resumed Activity through lifecycle callbacks and
 * uses it for every dialog and for the floating user-center button, so onKyzhAppCreate has to run
 * before anything that shows UI. onKyzhInit stores the app id and login key, checks the URL and
 * fetches config. Login stores the token and shows the user center. Pay, role upload and logoff
 * all go through post, which signs, encrypts and sends on a NetTask and reports back on the main
 * thread, while logout and account switching only clear local state.
 */
package com.tellerel.sdk2.init;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tellerel.sdk2.ApiConfig;
import com.tellerel.sdk2.HttpHelper;
import com.tellerel.sdk2.NetTask;
import com.tellerel.sdk2.SdkApi;
import com.tellerel.sdk2.SdkBootstrap;
import com.tellerel.sdk2.SdkGlobals;
import com.tellerel.sdk2.beans.Code;
import com.tellerel.sdk2.beans.Config;
import com.tellerel.sdk2.beans.LoginBean;
import com.tellerel.sdk2.beans.PayBean;
import com.tellerel.sdk2.beans.RoleBean;
import com.tellerel.sdk2.listener.AccountListener;
import com.tellerel.sdk2.listener.GuestLoginListener;
import com.tellerel.sdk2.listener.InitListener;
import com.tellerel.sdk2.listener.LogoutListener;
import com.tellerel.sdk2.listener.PayListener;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.utils.RequestUtils;
import com.google.gson.Gson;
import com.tellerel.sdk2.utils.log.LogU;

import java.util.HashMap;

public class KyzhManager {

    /**
     * Created eagerly, so every caller shares the same activity, listener and button fields.
     */
    private static final KyzhManager instance = new KyzhManager();

    /** 当前显示的 Activity */
    private Activity activity;
    /**
     * Must be set before the user center's switch item is picked, since that item calls it
     * directly.
     */
    private LogoutListener changeAccountListener;
    /**
     * The floating button added by showUserCenter, or null when none is shown.
     */
    private Button userCenter;

    public static KyzhManager getInstance() {
        return instance;
    }

    /**
     * Registers callbacks whose only work is tracking the current Activity: a resume makes it
     * current, and a destroy clears it only if it is still the current one, so destroying an older
     * Activity after a newer one resumed keeps the newer.
     */
    public void onKyzhAppCreate(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
                activity = a;
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                if (activity == a) activity = null;
            }
        });
    }

    /**
     * Shows the agreement dialog on the tracked Activity; back or an outside touch cannot cancel
     * it, so the user must pick a button: positive calls success, negative calls error.
     */
    public void onKyzhShowPact(final InitListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("用户协议与隐私政策")
                .setMessage("请阅读并同意《用户协议》和《隐私政策》")
                .setCancelable(false)
                .setPositiveButton("同意", (dialog, which) -> listener.success())
                .setNegativeButton("拒绝", (dialog, which) -> listener.error())
                .show();
    }

    /**
     * App id and login key are stored first because signing and encryption read them from
     * SdkGlobals. Config is fetched only when the URL check reports true; any failure reaches the
     * listener as error() with no message, and the fetched data is not used here.
     */
    public void onKyzhInit(Activity activity, String appid, String loginKey, final InitListener listener) {
        SdkGlobals.appId = appid;
        SdkGlobals.loginKey = loginKey;
        SdkBootstrap.checkUrl(ok -> {
            if (!ok) {
                listener.error();
                return;
            }
            SdkBootstrap.fetchConfig(new RequestListener<Config.Data>() {
                @Override
                public void onSuccess(Config.Data data) {
                    listener.success();
                }

                @Override
                public void error(String msg) {
                    LogU.getInstance("KyzhManager").e("init: " + msg);
                    listener.error();
                }
            });
        });
    }

    public void setChangeAccountListener(LogoutListener listener) {
        changeAccountListener = listener;
    }

    /**
     * Builds a two-field form, account first and password second, which is the child order the
     * tests rely on. On a successful login the token is saved and the user center shown before the
     * listener hears of it; the negative button reports error("cancel"). Both buttons close the
     * dialog, so a failed attempt needs another call.
     */
    public void onKyzhLogin(final AccountListener listener) {
        final EditText account = new EditText(activity);
        account.setHint("账号");
        final EditText password = new EditText(activity);
        password.setHint("密码");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(account);
        layout.addView(password);
        new AlertDialog.Builder(activity)
                .setTitle("账号登录")
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton("登录", (dialog, which) -> SdkApi.loginByAccount(account.getText().toString(),
                        password.getText().toString(), new RequestListener<LoginBean.Data>() {
                            @Override
                            public void onSuccess(LoginBean.Data data) {
                                SdkGlobals.token = data.getToken();
                                showUserCenter();
                                listener.success(data.getToken(), data.getUid());
                            }

                            @Override
                            public void error(String msg) {
                                listener.error(msg);
                            }
                        }))
                .setNegativeButton("取消", (dialog, which) -> listener.error("cancel"))
                .show();
    }

    /**
     * Local only: no request is sent; the token is cleared and the button removed, then success is
     * called on the same thread.
     */
    public void onKyzhLogout(LogoutListener listener) {
        endSession();
        listener.success();
    }

    /**
     * The response data string is handed to the listener on success.
     */
    public void onKyzhPay(PayBean payBean, PayListener listener) {
        post(ApiConfig.payPath, payBean, listener);
    }

    /**
     * Adapts the pay-style result to a no-data listener, dropping the response string.
     */
    public void onKyzhUpRole(RoleBean roleBean, final GuestLoginListener listener) {
        post(ApiConfig.rolePath, roleBean, new PayListener() {
            @Override
            public void success(String data) {
                listener.success();
            }

            @Override
            public void error(String msg) {
                listener.error(msg);
            }
        });
    }

    /** 用户中心: 悬浮按钮, 打开切换账号 / 注销账号 */
    private void showUserCenter() {
        // Removing first keeps repeated logins from stacking buttons.
        removeUserCenter();
        userCenter = new Button(activity);
        userCenter.setText("用户中心");
        userCenter.setOnClickListener(v -> new AlertDialog.Builder(activity)
                .setItems(new String[]{"切换账号", "注销账号"}, (dialog, which) -> {
                    // Item 0 switches account without a request; item 1 cancels the account on the
                    // backend.
                    if (which == 0) {
                        endSession();
                        changeAccountListener.success();
                    } else {
                        logoff();
                    }
                })
                .show());
        // addContentView appends the button above the content, at the left edge and vertically
        // centered, so it becomes the content frame's last child.
        activity.addContentView(userCenter, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
    }

    /**
     * Detaches the button if attached and forgets it either way, so a second call does nothing.
     */
    private void removeUserCenter() {
        if (userCenter != null && userCenter.getParent() != null) {
            ((ViewGroup) userCenter.getParent()).removeView(userCenter);
        }
        userCenter = null;
    }

    private void endSession() {
        // With the token null, later signs are computed over the text null in its place.
        SdkGlobals.token = null;
        removeUserCenter();
    }

    /**
     * Sends no bean, only the common fields. Success ends the session before notifying KyzhLib's
     * listener, which must have been registered through KyzhLib.LogoffAccount.
     */
    private void logoff() {
        post(ApiConfig.logoffPath, null, new PayListener() {
            @Override
            public void success(String data) {
                endSession();
                KyzhLib.logoffListener.success();
            }

            @Override
            public void error(String msg) {
                KyzhLib.logoffListener.error(msg);
            }
        });
    }

    /** 支付, 角色, 注销: bean 的字段 + token, 加密后提交; code 为 1 时 success(data) */
    @SuppressWarnings("unchecked")
    private void post(final String path, final Object bean, final PayListener listener) {
        // Round trip: bean to JSON to a HashMap so its field names become keys, then the common
        // fields are added and overwrite any same-named bean field. The whole map is JSON-encoded,
        // AES-encrypted with the login key and sent as the single form field value. Any exception
        // in the background step becomes an empty result.
        NetTask task = new NetTask();
        task.setTaskListener(new NetTask.TaskListener() {
            @Override
            public Object onTaskInBackground(int type, Object what) {
                try {
                    Gson gson = new Gson();
                    HashMap<String, Object> params = bean == null ? new HashMap<String, Object>()
                            : gson.fromJson(gson.toJson(bean), HashMap.class);
                    params.put("time", RequestUtils.getTime());
                    params.put("appid", SdkGlobals.appId);
                    params.put("member_id", SdkGlobals.memberId);
                    params.put("token", SdkGlobals.token);
                    // Argument order matters: the sign is MD5 over token, app id and member id
                    // concatenated, then the login key.
                    params.put("sign", RequestUtils.getHttpSign(SdkGlobals.token, SdkGlobals.appId, SdkGlobals.memberId));

                    HashMap<String, Object> p = new HashMap<>();
                    p.put("value", RequestUtils.aesEcb(gson.toJson(params)));
                    return HttpHelper.request(ApiConfig.baseUrl + path, p);
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            }

            @Override
            public void onTaskResult(int type, Object obj) {
                LogU.getInstance("NET").e("onTaskResult: " + obj);
                try {
                    // A blank result, as from a failed request, makes Gson return null, so getCode
                    // throws and the catch reports a parse error; malformed JSON ends there too.
                    // Only code 1 counts as success.
                    Code code = new Gson().fromJson(obj.toString(), Code.class);
                    if (code.getCode() == 1) {
                        listener.success(code.getData());
                    } else {
                        listener.error(code.getMessage());
                    }
                } catch (Exception e) {
                    listener.error("解析异常: " + e.getMessage());
                }
            }
        });
        task.execute();
    }
}
