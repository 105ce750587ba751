package cn.net.hz.study;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.net.hz.study.units.user_course_vod.page.UserCourseVodActivity;

import com.alibaba.fastjson.JSONObject;
import com.dl7.player.media.IjkPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start (the host's part, not the app's): launches the course video page as Android does, with
 * the unit's constructParam for -Dvid (and -Dopen), lets it load and prints what it shows.
 * mvn -q test -Dtest=Launcher -Dvid=1011 -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws InterruptedException {
        JSONObject param = new JSONObject();
        param.put("id", System.getProperty("vid", "1011"));
        param.put("is_cache", "0");
        param.put("type", "vod");
        param.put("open", System.getProperty("open", ""));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserCourseVodActivity.class)
                .putExtra("unit", "user_course_vod").putExtra("constructParam", param.toJSONString());
        UserCourseVodActivity page = Robolectric.buildActivity(UserCourseVodActivity.class, intent).setup().get();
        // Unlike on a device, where the main thread runs posted work by itself, here the main
        // looper runs it only when idled, so each pass sleeps 50 ms of real time for the
        // background server request and then runs the work that is due, such as the reply handed
        // over through runOnUIThread.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        System.out.println("title: " + text(page, R.id.tv_name));
        System.out.println("desc: " + text(page, R.id.tv_desc));
        System.out.println("cache button: " + (page.findViewById(R.id.ll_cache).getVisibility() == View.VISIBLE
                ? "shown, " + text(page, R.id.tv_cache) : "hidden"));
        TabLayout tabs = page.findViewById(R.id.stl_label);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(i > 0 ? ", " : "").append(tabs.getTabAt(i).getText());
        }
        System.out.println("tabs: " + titles + (tabs.getVisibility() == View.VISIBLE ? "" : " (strip hidden)"));
        ExpandableListView list = page.findViewById(R.id.elv_vod);
        ExpandableListAdapter rows = list == null ? null : list.getExpandableListAdapter();
        for (int g = 0; rows != null && g < rows.getGroupCount(); g++) {
            System.out.println("  " + row(rows.getGroupView(g, false, null, list)));
            for (int c = 0; list.isGroupExpanded(g) && c < rows.getChildrenCount(g); c++) {
                System.out.println("    " + row(rows.getChildView(g, c, false, null, list)));
            }
        }
        if (page.findViewById(R.id.ll_no_item).getVisibility() == View.VISIBLE) {
            System.out.println("empty: " + ((TextView) ((android.view.ViewGroup) page.findViewById(R.id.ll_no_item)).getChildAt(0)).getText());
        }
        IjkPlayerView player = page.findViewById(R.id.player_view);
        System.out.println("player: " + player.getTitle() + " | " + player.getSource() + " | " + player.getCurPosition() / 1000 + " s");
    }

    private static String text(UserCourseVodActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static String row(View row) {
        TextView name = row.findViewById(R.id.tv_name);
        String cache = ((TextView) row.findViewById(R.id.tv_cache)).getText().toString();
        return name.getText() + (name.getCurrentTextColor() == cn.net.hz.study.pdu.utils.Style.themeA1 ? "  [playing]" : "")
                + (cache.isEmpty() ? "" : "  " + cache);
    }
}
