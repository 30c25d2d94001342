/*
 * Response envelope with getters only, so Gson fills its private fields directly when a response
 * is parsed.
 */
package com.tellerel.sdk2.beans;

/**
 * 接口返回: code, message, data
 */
public class BaseBean<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
