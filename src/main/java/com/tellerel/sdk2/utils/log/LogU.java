/*
 * Tagged wrapper over android.util.Log whose level is one static shared by every instance; any
 * level above 0 logs, and 0 or below silences both methods.
 */
package com.tellerel.sdk2.utils.log;

import android.util.Log;

public class LogU {
    private static int logLevel = 1;
    private final String tag;

    private LogU(String tag) {
        this.tag = tag;
    }

    public static LogU getInstance(String tag) {
        return new LogU(tag);
    }

    /**
     * 0 关闭日志
     */
    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public void e(String msg) {
        if (logLevel > 0) Log.e(tag, msg);
    }

    public void v(String msg) {
        if (logLevel > 0) Log.v(tag, String.valueOf(msg));
    }
}
