/*
 * Appends each callback's name and arguments to told and drops the data object.
 */
package com.shjuhe.sdk.manager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the aggregation host's channel manager: keeps what the plug-in tells it.
 */
public class ChannelSdkManager {
    private static final ChannelSdkManager instance = new ChannelSdkManager();
    public final List<String> told = new ArrayList<>();

    public static ChannelSdkManager getInstance() {
        return instance;
    }

    public void onChannelInit(boolean success) {
        told.add("onChannelInit(" + success + ")");
    }

    public void onChannelLogined(int code, String msg, JSONObject data) {
        told.add("onChannelLogined(" + code + ", " + msg + ")");
    }

    public void onChannelPay(int code, String msg, JSONObject data) {
        told.add("onChannelPay(" + code + ", " + msg + ")");
    }
}
