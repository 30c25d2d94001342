/*
 * Tests the request layer directly against the backend Host starts, after a full init so base URL,
 * keys and globals are set: phone, uid and account login, token validation, password change, the
 * URL lookup and the config fetch. Each call's answer is captured by Answer and awaited on the
 * main looper.
 */
package com.tellerel.sdk2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privevia.Host;
import com.tellerel.sdk2.beans.Code;
import com.tellerel.sdk2.beans.Config;
import com.tellerel.sdk2.beans.LoginBean;
import com.tellerel.sdk2.listener.RequestListener;
import com.tellerel.sdk2.utils.log.LogU;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SdkApiTest {
    private Host host;

    /** Keeps what a call answers: its data, or "error: " and the message. */
    private static class Answer<T> implements RequestListener<T> {
        /**
         * Null until a callback arrives; later callbacks overwrite it.
         */
        Object value;

        @Override
        public void onSuccess(T data) {
            value = data;
        }

        @Override
        public void error(String msg) {
            value = "error: " + msg;
        }

        Object await() {
            // waitUntil gives up after ten seconds without failing, so this can return null.
            Host.waitUntil(() -> value != null);
            return value;
        }
    }

    @Before
    public void setUp() throws Exception {
        host = new Host(Host.APPID);
        host.init();
    }

    @After
    public void tearDown() {
        // useDefaultUrl is static, so it is restored here after
        // checkUrlLooksUpUrlAndPackageByAuthorAndMember turns it off.
        SdkBootstrap.useDefaultUrl = true;
        host.backend.stop();
    }

    private LoginBean.Data loginByAccount(String name, String password) {
        Answer<LoginBean.Data> answer = new Answer<>();
        SdkApi.loginByAccount(name, password, answer);
        Object value = answer.await();
        // Any error answer is folded into null here.
        return value instanceof LoginBean.Data ? (LoginBean.Data) value : null;
    }

    private Object loginByPhone(String phone, String code, String session) {
        Answer<LoginBean.Data> answer = new Answer<>();
        SdkApi.loginByPhone(phone, code, session, answer);
        return answer.await();
    }

    @Test
    public void phoneLoginNeedsTheSessionCodeAndKnowsAPhoneAgain() {
        Answer<String> session = new Answer<>();
        SdkApi.fetchCode(session);
        String id = (String) session.await();
        // The backend keeps the SMS code under the session id that fetchCode returned.
        String code = host.backend.smsCodes.get(id);

        LoginBean.Data first = (LoginBean.Data) loginByPhone("13800000001", code, id);
        assertEquals(host.backend.accounts.get("13800000001")[0], first.getUid());
        // Logging in with the same phone again reaches the same uid, so the phone is not
        // registered twice.
        LoginBean.Data again = (LoginBean.Data) loginByPhone("13800000001", code, id);
        assertEquals(first.getUid(), again.getUid());
        // The error text comes straight from the backend's message.
        assertEquals("error: wrong code", loginByPhone("13800000001", code + "9", id));
    }

    @Test
    public void uidLoginGivesATokenThatValidates() {
        String uid = host.backend.register("ana", "pw");
        Answer<LoginBean.Data> answer = new Answer<>();
        SdkApi.loginByUid(uid, answer);
        LoginBean.Data data = (LoginBean.Data) answer.await();
        assertEquals(uid, data.getUid());

        // validateToken reads the token from SdkGlobals, so setting it here selects what is
        // validated.
        SdkGlobals.token = data.getToken();
        Answer<Code> valid = new Answer<>();
        SdkApi.validateToken(valid);
        // The whole envelope is answered: code 1 for a known token, 0 for an unknown one.
        assertEquals(1, ((Code) valid.await()).getCode());

        SdkGlobals.token = "unknown";
        Answer<Code> unknown = new Answer<>();
        SdkApi.validateToken(unknown);
        assertEquals(0, ((Code) unknown.await()).getCode());

        // With the backend down the request fails, and the call answers with an error message.
        host.backend.stop();
        Answer<LoginBean.Data> down = new Answer<>();
        SdkApi.loginByUid(uid, down);
        assertTrue(String.valueOf(down.await()).startsWith("error: "));
    }

    @Test
    public void changedPasswordReplacesTheOldOne() {
        host.backend.register("cy", "old");
        Answer<LoginBean.Data> answer = new Answer<>();
        SdkApi.changePassword("cy", "new", answer);
        assertTrue(answer.await() instanceof LoginBean.Data);
        // The old password no longer logs in, so the helper yields null.
        assertEquals(null, loginByAccount("cy", "old"));
        assertEquals(host.backend.accounts.get("cy")[0], loginByAccount("cy", "new").getUid());
    }

    @Test
    public void checkUrlLooksUpUrlAndPackageByAuthorAndMember() {
        host.backend.addAuthor("privevia", "1001", "https://api.other.example/v2", "com.other.game");
        // Turning off the default URL makes checkUrl look up the base URL and package by the
        // author and member id from the manifest.
        SdkBootstrap.useDefaultUrl = false;
        Boolean[] ok = new Boolean[1];
        SdkBootstrap.checkUrl(result -> ok[0] = result);
        Host.waitUntil(() -> ok[0] != null);
        assertTrue(ok[0]);
        assertEquals("https://api.other.example/v2", ApiConfig.baseUrl);
        assertEquals("com.other.game", SdkGlobals.appPackage);
    }

    @Test
    public void fetchConfigSetsLogLevelPackageAndConfigData() {
        // Re-registering the app with tiaoshi 0 and another package changes what fetchConfig
        // returns.
        host.backend.addApp(Host.APPID, Host.LOGIN_KEY, 0, "com.privevia.quiet");
        Answer<Config.Data> answer = new Answer<>();
        SdkBootstrap.fetchConfig(answer);
        Object data = answer.await();
        assertEquals(SdkGlobals.configData, data);
        assertEquals(0, SdkGlobals.configData.getTiaoshi());
        assertEquals("com.privevia.quiet", SdkGlobals.appPackage);
        // A tiaoshi of 0 leaves logging off, so nothing is written under this tag.
        LogU.getInstance("quiet").e("hidden");
        assertTrue(ShadowLog.getLogsForTag("quiet").isEmpty());
    }
}
