/*
 * Keeps the application context and one Style object in static fields, both set when the process
 * starts, in onCreate.
 */
package cn.net.hz.study;

import android.app.Application;
import android.content.Context;

import cn.net.hz.study.pdu.utils.Style;

public class SkbApp extends Application {
    public static Style style;
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        style = new Style();
    }
}
