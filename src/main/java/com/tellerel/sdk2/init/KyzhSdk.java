/*
 * Copies two manifest meta-data values into SdkGlobals; they must be in place before requests,
 * since every post sends the member id.
 */
package com.tellerel.sdk2.init;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tellerel.sdk2.SdkGlobals;
import com.tellerel.sdk2.utils.log.LogU;

public class KyzhSdk {

    /**
     * 读取 AndroidManifest 中的 meta-data: kyzh_member_id, kyzh_author
     */
    public static void init(Application application) {
        try {
            Bundle meta = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // String.valueOf turns an integer entry such as 1001 into "1001", which the tests
            // expect, and a missing key into the text null.
            SdkGlobals.memberId = String.valueOf(meta.get("kyzh_member_id"));
            SdkGlobals.author = String.valueOf(meta.get("kyzh_author"));
        } catch (PackageManager.NameNotFoundException e) {
            LogU.getInstance("KyzhSdk").e("meta-data: " + e.getMessage());
        }
    }
}
