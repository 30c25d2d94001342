/*
 * Stores the account-cancel callback statically; KyzhManager.logoff reads it, so register it
 * before the user center is used.
 */
package com.tellerel.sdk2.init;

import com.tellerel.sdk2.listener.GuestLoginListener;

public class KyzhLib {
    static GuestLoginListener logoffListener;

    /**
     * 注销账号的回调, 由用户中心触发
     */
    public static void LogoffAccount(GuestLoginListener listener) {
        logoffListener = listener;
    }
}
