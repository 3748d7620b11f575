/*
 * Holds public approve and reject codes, and a package-private check that compares the build type
 * with a fixed release-production name.
 */
package com.ut.eld.api;

import android.text.TextUtils;

import com.ut.eld.BuildConfig;

public class Const {
    private static final String TAG = "Const";
    public static final int APPROVE = 0;
    public static final int REJECT = 1;

    private static final String RELEASE_PROD_TYPE = "release_prod_url";

    static boolean isProduction() {
        return TextUtils.equals(BuildConfig.BUILD_TYPE, RELEASE_PROD_TYPE);
    }
}
