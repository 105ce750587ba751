package cn.net.hz.study.utils;

import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.hz.study.R;
import cn.net.hz.study.SkbApp;

public class CommonUtil {

    /** Runs r on the UI thread: at once when called there, else posted to it. */
    public static void runOnUIThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    public static void removewSelfFromParent(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** A view that shows text where a list has no items. */
    public static View getEmptyView(String text) {
        TextView view = (TextView) View.inflate(SkbApp.context, R.layout.view_empty, null);
        view.setText(text);
        return view;
    }

    /** Makes each tab's indicator as wide as its text. */
    public static void reflex(TabLayout tabLayout) {
        tabLayout.setTabIndicatorFullWidth(false);
    }

    /** Shows the drawable named icon, tinted with color. */
    public static void bindImgWithColor(String icon, int color, ImageView imageView) {
        imageView.setImageResource(imageView.getResources().getIdentifier(icon, "drawable", imageView.getContext().getPackageName()));
        imageView.setColorFilter(color);
    }
}
