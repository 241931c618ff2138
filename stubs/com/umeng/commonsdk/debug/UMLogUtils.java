package com.umeng.commonsdk.debug;

import android.util.Log;

/**
 * Stand-in for the analytics SDK's UMLogUtils: makeUrl logs the url and gives it back.
 */
public class UMLogUtils {

    public static String makeUrl(String url) {
        Log.i("UMLogUtils", "url " + url);
        return url;
    }
}
