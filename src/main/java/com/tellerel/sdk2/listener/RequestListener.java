/*
 * Generic callback for SdkApi and SdkBootstrap calls: typed data or an error message.
 */
package com.tellerel.sdk2.listener;

public interface RequestListener<T> {
    void onSuccess(T data);

    void error(String msg);
}
