package com.shjuhe.sdk.wrapper;

import com.shjuhe.sdk.manager.ChannelSdkManager;

/**
 * Stand-in for the aggregation host's listener container: keeps each result beside the channel manager's.
 */
public class ChannelListenerContainer {
    private static final ChannelListenerContainer instance = new ChannelListenerContainer();

    public static ChannelListenerContainer getInstance() {
        return instance;
    }

    public void onResult(int code, String msg, Object data) {
        ChannelSdkManager.getInstance().told.add("onResult(" + code + ")");
    }
}
