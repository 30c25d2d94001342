package com.tellerel.sdk2.utils;

import com.tellerel.sdk2.utils.log.LogU;

/**
 * Stand-in for the ad-attribution SDK that receives register events: it only logs the event.
 */
public class ThirdSdk {
    public static void JuLiangRegister(String method) {
        LogU.getInstance("ThirdSdk").e("register: " + method);
    }
}
