/*
 * Checks the loading pager's states: loading shows first, the error view shows after a failed
 * load, and after the reload button a second load succeeds.
 */
package cn.net.hz.study.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.net.hz.study.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadingPagerTest {
    private int loads;

    @Test
    public void showsLoadingThenErrorThenReloadsToSuccess() throws InterruptedException {
        // The first loadData returns null, which counts as a failure; the second returns data.
        LoadingPager pager = new LoadingPager(RuntimeEnvironment.getApplication()) {
            @Override
            public View createSuccessView() {
                return new TextView(getContext());
            }

            @Override
            protected Object loadData() {
                return ++loads == 1 ? null : "data";
            }
        };
        // Children are read by index, in the order loading, error and success views.
        View loading = pager.getChildAt(0);
        View error = pager.getChildAt(1);
        View success = pager.getChildAt(2);
        assertEquals(View.VISIBLE, loading.getVisibility());
        await(error);
        assertEquals(View.INVISIBLE, loading.getVisibility());
        assertEquals(View.INVISIBLE, success.getVisibility());

        // Clicking reload must show loading and hide the error view at once.
        error.findViewById(R.id.btn_reload).performClick();
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.INVISIBLE, error.getVisibility());
        await(success);
        assertEquals(2, loads);
    }

    private static void await(View view) throws InterruptedException {
        // Up to 200 rounds of 10 ms, running the main looper's queued tasks each round, so a
        // result posted from another thread can show.
        for (int i = 0; i < 200 && view.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, view.getVisibility());
    }
}
