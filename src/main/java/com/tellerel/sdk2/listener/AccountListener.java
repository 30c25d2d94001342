/*
 * Callback for account login: success gets the token and uid, error a message.
 */
package com.tellerel.sdk2.listener;

public interface AccountListener {
    void success(String token, String uid);

    void error(String msg);
}
