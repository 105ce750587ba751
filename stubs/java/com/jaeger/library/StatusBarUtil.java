package com.jaeger.library;

import android.app.Activity;
import android.view.WindowManager;

/** Stand-in for StatusBarUtil (not served): colours the window's status bar. */
public class StatusBarUtil {

    public static void setColor(Activity activity, int color) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }
}
