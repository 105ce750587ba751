/*
 * Sends error messages to the Android log under one fixed tag.
 */
package cn.net.hz.study.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "study";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
