/*
 * Callback for posts: success gets the response data, error the message.
 */
package com.tellerel.sdk2.listener;

public interface PayListener {
    void success(String data);

    void error(String data);
}
