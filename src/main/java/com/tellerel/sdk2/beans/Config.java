/*
 * Envelope for the app config; its fields are set only by Gson, and SdkApiTest pairs a tiaoshi of
 * 0 with silenced logs.
 */
package com.tellerel.sdk2.beans;

public class Config extends BaseBean<Config.Data> {

    public static class Data {
        private int tiaoshi;
        private String android_build;

        public int getTiaoshi() {
            return tiaoshi;
        }

        public String getAndroid_build() {
            return android_build;
        }
    }
}
