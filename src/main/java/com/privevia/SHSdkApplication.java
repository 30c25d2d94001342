/*
 * Application subclass that passes itself to KyzhManager after the base onCreate runs, so the SDK
 * starts along with the app process.
 */
package com.privevia;

import android.app.Application;
import android.content.Context;

import com.tellerel.sdk2.init.KyzhManager;

public class SHSdkApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        KyzhManager.getInstance().onKyzhAppCreate(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
