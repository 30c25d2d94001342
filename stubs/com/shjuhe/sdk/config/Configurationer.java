/*
 * Holds one static channel config, and getChannelConf gives null until setChannelConf is called.
 */
package com.shjuhe.sdk.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the aggregation host's configuration: the channel config the host's part sets.
 */
public class Configurationer {
    private static Configurationer channelConf;
    private final JSONObject conf;

    private Configurationer(JSONObject conf) {
        this.conf = conf;
    }

    public static void setChannelConf(JSONObject conf) {
        channelConf = new Configurationer(conf);
    }

    public static Configurationer getChannelConf() {
        return channelConf;
    }

    public String getAppid() {
        return conf.optString("appid");
    }

    public Object getValue(String key) throws JSONException {
        return conf.get(key);
    }
}
