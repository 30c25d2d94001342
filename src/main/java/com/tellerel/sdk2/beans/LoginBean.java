/*
 * Login answer carrying uid and token; KyzhManager stores the token in SdkGlobals on success.
 */
package com.tellerel.sdk2.beans;

public class LoginBean extends BaseBean<LoginBean.Data> {

    public static class Data {
        private String uid;
        private String token;

        public String getUid() {
            return uid;
        }

        public String getToken() {
            return token;
        }
    }
}
