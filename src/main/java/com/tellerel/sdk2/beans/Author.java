/*
 * Two public string fields, url and app_android, with no behavior.
 */
package com.tellerel.sdk2.beans;

public class Author {
    public String url;
    public String app_android;
}
