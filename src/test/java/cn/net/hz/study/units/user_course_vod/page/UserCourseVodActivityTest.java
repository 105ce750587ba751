/*
 * Drives the course video page end to end. Each test builds the activity with a unit name and a
 * constructParam, lets the server reply arrive, then checks the views, the player and the data
 * pool. Setup fixes the schedulers and seeds the data pool; teardown resets the hooks and clears
 * the course.file property. Helpers read texts and visibilities, fetch the tab and list adapters,
 * and build fresh rows whose play buttons the tests press.
 */
package cn.net.hz.study.units.user_course_vod.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.hz.study.R;
import cn.net.hz.study.ui.adapter.UserCourseVodPagerAdapter;
import cn.net.hz.study.ui.fragment.UserCourseVodListDetailFragment;
import cn.net.hz.study.units.user_course_live.adapter.UserCourseVodDetailExpandListAdapter;
import cn.net.liantigou.pdu.Pdu;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dl7.player.media.IjkPlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.schedulers.TestScheduler;

/** The course video page's jobs, run through the page as Android starts it, on stubs/course.json. */
@RunWith(RobolectricTestRunner.class)
public class UserCourseVodActivityTest {
    /**
     * Replaces the computation scheduler, so the progress ticker fires only when a test advances
     * this clock.
     */
    private final TestScheduler ticker = new TestScheduler();
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ActivityController<UserCourseVodActivity> controller;
    private UserCourseVodActivity page;
    private IjkPlayerView player;

    @Before
    public void setUp() {
        // the server reply arrives at once, and the 5 s progress ticker runs on test time
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        RxJavaHooks.setOnComputationScheduler(s -> ticker);
        // Seeds the data pool with a p entry holding an empty company object and an empty submit
        // queue, the state each test starts from.
        Pdu.dp.set("p", JSON.parseObject("{\"company\":{}}"));
        Pdu.dp.set("submit_queue", new JSONObject());
    }

    @After
    public void tearDown() {
        // Clears the hooks and also the course.file property, which some tests set to remove the
        // server data.
        RxJavaHooks.reset();
        System.clearProperty("course.file");
    }

    private void launch(String vid, String open) {
        // For vid 1011 and open "" this gives {"id":"1011","is_cache":"0","type":"vod","open":""};
        // open local asks for a cached copy first.
        String param = "{\"id\":\"" + vid + "\",\"is_cache\":\"0\",\"type\":\"vod\",\"open\":\"" + open + "\"}";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserCourseVodActivity.class)
                .putExtra("unit", "user_course_vod").putExtra("constructParam", param);
        // setup runs the activity through create, start and resume; with the IO scheduler
        // immediate, the server reply is handled during that call.
        controller = Robolectric.buildActivity(UserCourseVodActivity.class, intent).setup();
        page = controller.get();
        player = page.findViewById(R.id.player_view);
        // 100 ms of main-looper time lets work posted during startup run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return page.findViewById(id).getVisibility();
    }

    private UserCourseVodPagerAdapter pages() {
        return (UserCourseVodPagerAdapter) ((android.support.v4.view.ViewPager) page.findViewById(R.id.vp_content)).getAdapter();
    }

    private UserCourseVodDetailExpandListAdapter rows() {
        return (UserCourseVodDetailExpandListAdapter) ((ExpandableListView) page.findViewById(R.id.elv_vod)).getExpandableListAdapter();
    }

    private View row(int group, int child) {
        ExpandableListView list = page.findViewById(R.id.elv_vod);
        // A null convertView makes the adapter inflate a new row each time, so the row reflects
        // the current data.
        return child < 0 ? rows().getGroupView(group, false, null, list) : rows().getChildView(group, child, false, null, list);
    }

    private void play(int group, int child) {
        // The click calls the listener; idling the looper then lets any posted follow-up work
        // finish.
        row(group, child).findViewById(R.id.btn_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensVideoPageFromServerData() {
        // Vid 1011 is the first child of the first chapter; it should start at the 30 s mark with
        // its sd url.
        launch("1011", "");
        assertEquals("课程介绍", text(R.id.tv_name));
        assertEquals("时长 12:30 | 共4节", text(R.id.tv_desc));
        assertEquals(View.VISIBLE, visibility(R.id.ll_cache));
        assertEquals("缓存", text(R.id.tv_cache));
        ImageView icon = page.findViewById(R.id.iv_cache);
        // The cache icon is the ic_download drawable bound with a tint, hence the colour filter
        // check.
        assertEquals(R.drawable.ic_download, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertNotNull(icon.getColorFilter());
        TabLayout tabs = page.findViewById(R.id.stl_label);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // Tab titles come from the label names, in the server's order.
        assertEquals(2, tabs.getTabCount());
        assertEquals("讲义", tabs.getTabAt(0).getText());
        assertEquals("目录", tabs.getTabAt(1).getText());
        assertEquals("课程介绍", player.getTitle());
        assertEquals("http://course.invalid/1011_sd.m3u8", player.getSource());
        assertEquals(30, player.getCurPosition() / 1000);
        assertTrue(player.isPlaying());

        // download "0" hides the cache button; without sd_url the url plays
        launch("1012", "");
        assertEquals(View.GONE, visibility(R.id.ll_cache));
        assertEquals("http://course.invalid/1012.m3u8", player.getSource());
    }

    @Test
    public void noServerDataShowsEmptyViewAndTapAsksAgain() {
        // Points the course data at a file that doesn't exist, so the first request gets no data.
        System.setProperty("course.file", "missing.json");
        launch("1011", "");
        assertEquals(View.VISIBLE, visibility(R.id.ll_no_item));
        // With no data the page keeps its default title and hides the tabs and the pager while the
        // empty view shows.
        assertEquals("暂无课程内容", ((TextView) ((ViewGroup) page.findViewById(R.id.ll_no_item)).getChildAt(0)).getText());
        assertEquals("课程视频", text(R.id.tv_name));
        assertEquals(View.GONE, visibility(R.id.stl_label));
        assertEquals(View.GONE, visibility(R.id.vp_content));

        System.clearProperty("course.file");
        // Tapping the empty view requests again; with the property cleared, the reply now fills
        // the page.
        page.findViewById(R.id.ll_no_item).performClick();
        assertEquals("课程介绍", text(R.id.tv_name));
        assertEquals(View.VISIBLE, visibility(R.id.vp_content));
        assertEquals(View.GONE, visibility(R.id.ll_no_item));
    }

    @Test
    public void listTabMarksPlayingItemAndExpandsItsChapter() {
        launch("1012", "");
        ExpandableListView list = page.findViewById(R.id.elv_vod);
        // Playing 1012, the second child of chapter one, marks that child; its chapter is expanded
        // while the second chapter is not.
        assertTrue(rows().getChild(0, 1).btnPlayIsUsed);
        assertFalse(rows().getChild(0, 0).btnPlayIsUsed);
        assertTrue(list.isGroupExpanded(0));
        assertFalse(list.isGroupExpanded(1));

        // A list fragment made with empty data and a vod param carrying a noitem text shows the
        // no_item view with that text.
        UserCourseVodListDetailFragment empty = UserCourseVodListDetailFragment.newInstance("", "{\"noitem\":\"暂无课程内容\"}", "1012");
        // commitNow attaches the fragment synchronously, so its view exists for the checks.
        page.getSupportFragmentManager().beginTransaction().add(empty, "empty").commitNow();
        ViewGroup noItem = empty.getView().findViewById(R.id.no_item);
        assertEquals(View.VISIBLE, noItem.getVisibility());
        assertEquals("暂无课程内容", ((TextView) noItem.getChildAt(0)).getText());
    }

    @Test
    public void playFromListSwitchesVideoAndHandouts() {
        launch("1011", "");
        // Chapter two's first child: the marks move to it, the handouts load its page, and it
        // resumes at 75 s.
        play(1, 0);
        assertTrue(rows().getChild(1, 0).btnPlayIsUsed);
        assertFalse(rows().getChild(0, 0).btnPlayIsUsed);
        WebView handouts = (WebView) pages().getHandoutsWebviewFragment().getView();
        assertEquals("http://course.invalid/1021.html", shadowOf(handouts).getLastLoadedUrl());
        assertEquals("基本概念", player.getTitle());
        assertEquals("http://course.invalid/1021.m3u8", player.getSource());
        assertEquals(75, player.getCurPosition() / 1000);
    }

    @Test
    public void completedVideoPlaysNextInListOrder() {
        launch("1011", "");
        // playToEnd completes the current video, and the page then plays the next one in list
        // order.
        player.playToEnd();
        assertEquals("http://course.invalid/1012.m3u8", player.getSource());
        assertTrue(rows().getChild(0, 1).btnPlayIsUsed);
        // last child of a chapter: the next chapter's first child
        player.playToEnd();
        assertEquals("基本概念", player.getTitle());
        // last child before a playable group: that group, reloaded from the server
        player.playToEnd();
        assertEquals("课程总结", player.getTitle());
        // The playable group takes over the mark from the child that played before it.
        assertTrue(rows().getGroup(2).btnPlayIsUsed);
        assertFalse(rows().getChild(1, 0).btnPlayIsUsed);
        // nothing follows the last item
        player.playToEnd();
        // The player stops with group 2's source still set.
        assertFalse(player.isPlaying());
        assertEquals("http://course.invalid/103.m3u8", player.getSource());
    }

    @Test
    public void progressIsSavedEveryFiveSecondsAndResumed() {
        launch("1011", "");
        // Seven seconds of playback from the 30 s mark; the next 5 s tick then saves 30 + 7 = 37
        // s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        ticker.advanceTimeBy(5, TimeUnit.SECONDS);
        // The queue's first entry carries the action submit_look_time and per-video datas keyed by
        // vid.
        JSONObject queue = queue();
        assertEquals("submit_look_time", queue.getString("action"));
        assertEquals(37, queue.getJSONObject("datas").getJSONObject("1011").getIntValue("times"));
        assertEquals("vod", queue.getJSONObject("datas").getJSONObject("1011").getString("type"));

        play(1, 0);
        ticker.advanceTimeBy(5, TimeUnit.SECONDS);
        // After chapter two's first child plays, the next tick adds its entry beside 1011, giving
        // two.
        assertEquals(2, queue().getJSONObject("datas").size());
        play(0, 0);
        // Back on 1011, playback resumes from the saved 37 s rather than the server's 30.
        assertEquals(37, player.getCurPosition() / 1000);
    }

    private static JSONObject queue() {
        return (JSONObject) Pdu.dp.getJsonObject("submit_queue.all").values().iterator().next();
    }

    @Test
    public void cachedVideoPlaysFromGeneratedPlaylist() throws Exception {
        // A fully cached record for 1012 in the shape CacheVideoUtil reads: title, playlist text,
        // folder path, folder name and state 2.
        File dir = tmp.newFolder("f1012");
        File video = new File(dir, "0.ts");
        assertTrue(video.createNewFile());
        JSONObject record = new JSONObject();
        record.put("title", "学习方法(已缓存)");
        record.put("m3u8", "#EXTM3U\n0.ts\n");
        record.put("dirPath", dir.getPath());
        record.put("folder", "f1012");
        record.put("state", 2);
        Pdu.dp.set("p.cache_video.1012", record);
        // Where the page is expected to write the playlist, in the cached folder beside the
        // segment.
        File playlist = new File(dir, "v.f220.m3u8");

        // offline: the cached copy plays to its end without a list to move on in
        System.setProperty("course.file", "missing.json");
        launch("1012", "local");
        assertEquals(playlist.getPath(), player.getSource());
        assertEquals("学习方法(已缓存)", player.getTitle());
        // The playlist file holds exactly the record's m3u8 text.
        assertEquals("#EXTM3U\n0.ts\n", new String(Files.readAllBytes(playlist.toPath()), "UTF-8"));
        assertEquals("正在播放本地缓存", text(R.id.tv_cache_label));
        player.playToEnd();
        assertFalse(player.isPlaying());
        controller.pause().stop().destroy();
        // Destroying the page deletes the written playlist but keeps the cached segment.
        assertFalse(playlist.exists());
        assertTrue(video.exists());

        // no cached record: online; a cached row is marked and plays local
        System.clearProperty("course.file");
        launch("1011", "local");
        assertEquals("http://course.invalid/1011_sd.m3u8", player.getSource());
        // Row 0,1 is 1012, whose folder f1012 has state 2, so it shows the cached label.
        assertEquals("已缓存", ((TextView) row(0, 1).findViewById(R.id.tv_cache)).getText());
        // Playing it switches to the local playlist; playing row 0,0 afterwards deletes that
        // playlist again.
        play(0, 1);
        assertEquals(playlist.getPath(), player.getSource());
        play(0, 0);
        assertFalse(playlist.exists());
    }

    @Test
    public void companyAdPlaysFirstThenCourseVideo() {
        // Gives the user a company with an ad video and a logo; the ad must play before the
        // course.
        Pdu.dp.set("p.user.profile.company", "c1");
        Pdu.dp.set("p.company.c1", JSON.parseObject("{\"video\":\"http://ad.invalid/ad.mp4\","
                + "\"company_logo\":\"android.resource://cn.net.hz.study/drawable/ic_download\"}"));
        launch("1011", "");
        assertEquals("广告", player.getTitle());
        assertEquals("http://ad.invalid/ad.mp4", player.getSource());
        // Seeking is off during the ad, and a tick during the ad queues no progress.
        assertFalse(player.getCanFast());
        assertNotNull(player.getLogo().getTag());
        ticker.advanceTimeBy(5, TimeUnit.SECONDS);
        assertNull(Pdu.dp.get("submit_queue.all"));

        player.playToEnd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("课程介绍", player.getTitle());
        assertEquals("http://course.invalid/1011_sd.m3u8", player.getSource());
        // The course resumes at 30 s, and since no main-looper time has passed, the next save
        // reports 30.
        assertEquals(30, player.getCurPosition() / 1000);
        assertTrue(player.getCanFast());
        ticker.advanceTimeBy(5, TimeUnit.SECONDS);
        assertEquals(30, queue().getJSONObject("datas").getJSONObject("1011").getIntValue("times"));
    }

    @Test
    public void cacheButtonOpensCacheUnitWithVideoNumber() {
        launch("1011", "");
        // The cache button starts the download_my unit with the video number, C followed by the
        // vid.
        page.findViewById(R.id.ll_cache).performClick();
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals("download_my", started.getStringExtra("unit"));
        assertEquals("C1011", JSON.parseObject(started.getStringExtra("constructParam")).getString("no"));
    }

    @Test
    public void backButtonAndBackKeyRunBackCommand() {
        launch("1011", "");
        // The player's back button and the back key both finish the page.
        player.getBackButton().performClick();
        assertTrue(page.isFinishing());

        launch("1011", "");
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void phoneCallPausesAndIdleResumesInFront() {
        launch("1011", "");
        // Sets the running task list so the page is on top; the idle state resumes playback only
        // in that case.
        ActivityManager am = (ActivityManager) page.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(page, UserCourseVodActivity.class);
        shadowOf(am).setTasks(Collections.singletonList(top));
        call(TelephonyManager.EXTRA_STATE_RINGING);
        assertFalse(player.isPlaying());
        call(TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(player.isPlaying());

        // With another activity on top, a call still pauses playback, but idle does not resume it.
        top.topActivity = new ComponentName(page, "other.Page");
        call(TelephonyManager.EXTRA_STATE_OFFHOOK);
        call(TelephonyManager.EXTRA_STATE_IDLE);
        assertFalse(player.isPlaying());
    }

    private void call(String state) {
        // Sends the phone-state broadcast that the page's receiver listens for, then runs the
        // posted work.
        page.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playerFollowsPageLifecycle() {
        launch("1011", "");
        // The status bar colour matches black1, and the page consumes the volume-up key.
        assertEquals(page.getResources().getColor(R.color.black1), page.getWindow().getStatusBarColor());
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        Configuration land = new Configuration(page.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // In landscape, back does not finish the page.
        controller.configurationChange(land);
        page.onBackPressed();
        assertFalse(page.isFinishing());

        // Pause and resume stop and restart the player.
        controller.pause();
        assertFalse(player.isPlaying());
        controller.resume();
        assertTrue(player.isPlaying());
        controller.pause().stop().destroy();
        assertFalse(player.isPlaying());
        // Destroy unregisters every receiver and stops the progress saves: a later tick leaves the
        // submit queue as it was.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
        String saved = Pdu.dp.get("submit_queue");
        ticker.advanceTimeBy(5, TimeUnit.SECONDS);
        assertEquals(saved, Pdu.dp.get("submit_queue"));
    }
}
