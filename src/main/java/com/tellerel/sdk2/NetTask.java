/*
 * Runs one job off the main thread: execute calls onTaskPrepare on the caller's thread, starts a
 * new thread for onTaskInBackground, and posts its return value to the main looper for
 * onTaskResult. setTaskListener must come first; type is always 0 and what always null, and
 * execute never calls the cancel or progress hooks.
 */
package com.tellerel.sdk2;

import android.os.Handler;
import android.os.Looper;

/**
 * 后台执行 onTaskInBackground, 结果回到主线程 onTaskResult
 */
public class NetTask {

    public interface TaskListener {
        default void onTaskCancelled(int type) {
        }

        default void onTaskPrepare(int type, Object obj) {
        }

        default void onTaskProgress(int type, Object... obj) {
        }

        Object onTaskInBackground(int type, Object what);

        void onTaskResult(int type, Object obj);
    }

    private TaskListener listener;

    public void setTaskListener(TaskListener listener) {
        this.listener = listener;
    }

    public void execute() {
        final Handler main = new Handler(Looper.getMainLooper());
        listener.onTaskPrepare(0, null);
        new Thread(() -> {
            // An exception thrown here ends the thread, so onTaskResult is never posted.
            final Object result = listener.onTaskInBackground(0, null);
            main.post(() -> listener.onTaskResult(0, result));
        }).start();
    }
}
