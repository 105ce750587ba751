/*
 * Plays a course video, optionally preceded by a company clip, shows its title, details and tabbed
 * content, and records how far the viewer has watched. initData reads the id, is_cache and type
 * from constructParam, registers a PhoneReceiver for call states, and looks up the company clip
 * and logo. initView binds the views and player listeners. doBusiness then prepares the progress
 * subscriber before requesting unit data, which onConstructUnitData parses to fill labels, start
 * playback and build the tab pager once. Playback state is shared through the player's Boolean tag
 * (true while company_video plays), the open field ("local" for the cached copy, empty for
 * streaming), vid and dirPath. groupClick and childClick switch to another lesson and reuse the
 * same paths.
 */
package cn.net.hz.study.units.user_course_vod.page;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.net.hz.study.R;
import cn.net.hz.study.SkbApp;
import cn.net.hz.study.model.UserCourseVideoLabelBean;
import cn.net.hz.study.model.UserCourseVodDetailBean;
import cn.net.hz.study.pdu.utils.Style;
import cn.net.hz.study.ui.adapter.UserCourseVodPagerAdapter;
import cn.net.hz.study.ui.base.BaseActivity;
import cn.net.hz.study.ui.fragment.ShoppingGuideWebviewFragment;
import cn.net.hz.study.ui.fragment.UserCourseVodListDetailFragment;
import cn.net.hz.study.ui.receiver.PhoneReceiver;
import cn.net.hz.study.units.download_my.util.CacheVideoUtil;
import cn.net.hz.study.units.user_course_vod.util.VideoPlayerUtil;
import cn.net.hz.study.utils.CommonUtil;
import cn.net.hz.study.utils.JsonUtil;
import cn.net.hz.study.utils.LogUtil;
import cn.net.liantigou.pdu.Pdu;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.dl7.player.media.IjkPlayerView;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class UserCourseVodActivity extends BaseActivity implements UserCourseVodListDetailFragment.PlayBtnListener, PhoneReceiver.PausePhoneListener {
    private static final String TAG = "111";
    @BindView(R.id.activity_user_course_vod)
    LinearLayout activityUserCourseVod;
    /**
     * Filled from data.area_info.btn_cache.cmd_click in onConstructUnitData and run when the cache
     * row is tapped; the param gets options.constructParam.no replaced with c_no first.
     */
    private String cacheCmdType;
    private String cacheParam;
    @BindView(R.id.tv_cache)
    TextView tvCache;
    @BindView(R.id.ll_cache)
    LinearLayout llCache;
    @BindView(R.id.iv_cache)
    ImageView ivCache;
    @BindView(R.id.tv_name)
    TextView tvTitle;
    @BindView(R.id.player_view)
    IjkPlayerView mPlayerView;
    @BindView(R.id.stl_label)
    TabLayout stlLabel;
    @BindView(R.id.vp_content)
    ViewPager vpContent;
    private String downIcon;
    @BindView(R.id.tv_desc)
    TextView tvDesc;
    @BindView(R.id.tv_cache_label)
    TextView tvCacheLabel;
    /**
     * Comes from the server's sd_url; when non-empty it is passed as the second source next to
     * videoUrl, otherwise that slot is null. The "" default keeps the isEmpty checks valid before
     * any response.
     */
    private String brul = "";
    /**
     * Resume position in seconds, turned into milliseconds for seekTo. It is set from stored
     * progress in initProgressTask, then overwritten by look_time on a successful server response.
     */
    private int lookTime = 0;
    private String videoUrl, videoTitle = "";
    /**
     * Created once in initData. The progress JSON kept there has the shape
     * {"action":"submit_look_time","datas":{<vid>:{"type":...,"times":...}}}, so several vids can
     * be stored side by side.
     */
    private String curSubmitProgressPath;
    private String vid = "";
    private String videoType = "";
    /**
     * Writes progress for the current vid; initProgressTask replaces it, and it is attached to a
     * new interval on each render start of a course video.
     */
    private Subscriber subscriber;
    private String localPath;
    private String timeLabel;
    private String numLabel;
    private String text4;
    private String noTitle;
    private String encrypt;
    private ShoppingGuideWebviewFragment handoutsWebviewFragment;
    /**
     * Folder of the cached video that startLoaclVideo last played; it is deleted before switching
     * lessons and on destroy.
     */
    private String dirPath;
    private VideoPlayerUtil vp;
    @BindView(R.id.ll_no_item)
    LinearLayout llView;
    /**
     * null until read lazily from constructParam in the offline path; "local" selects the cached
     * copy and "" selects streaming.
     */
    private String open;
    private String is_cache;
    private String c_no;
    String company_video;
    PhoneReceiver receiver;
    private String btnCmdType;
    private String btnParam;
    /**
     * Parsed once in initData and read again later for the open value.
     */
    JSONObject constructParamJsonObj;
    private UserCourseVodPagerAdapter adapter;
    String company_logo;
    /**
     * Tab descriptors: the server's label entries in order, then the list entry if present. Filled
     * only when the adapter is first built, so the tabs stay fixed for the activity's lifetime.
     */
    private List<UserCourseVideoLabelBean> labelBeanList = new ArrayList<>();

    @Override
    public void initData(Bundle bundle) {
        // unit.constructParam must hold JSON with id, type and optionally is_cache and open;
        // groupClick later rewrites its id.
        constructParamJsonObj = JsonUtil.toJSONObject(unit.constructParam);
        vid = constructParamJsonObj.getString("id");
        is_cache = constructParamJsonObj.getString("is_cache");
        videoType = constructParamJsonObj.getString("type");
        vp = new VideoPlayerUtil();
        curSubmitProgressPath = Pdu.dp.newSubmitQueue("all");
        receiver = new PhoneReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        // Paired with unregisterReceiver in onDestroy; the listener set below turns call state
        // into isCallState calls.
        registerReceiver(receiver, intentFilter);
        receiver.setPausePhoneListener(this);
        //获取右下角角标封面
        JSONObject videoCompany = Pdu.dp.getJsonObject("p.company");
        Log.e("mohao","videoCompany = "+videoCompany.toString());
        // The user's company key selects an entry in p.company. If there is no entry,
        // company_video stays null and onConstructUnitData plays the course video directly with no
        // clip.
        String self = Pdu.dp.get("p.user.profile.company");
        JSONObject selfVideo = videoCompany.getJSONObject(self);
        if (selfVideo!=null){
            company_video = selfVideo.getString("video");
            company_logo = selfVideo.getString("company_logo");
        }
    }


    @Override
    public int bindLayout() {
        return R.layout.activity_user_course_vod;
    }

    @Override
    public void initView(Bundle savedInstanceState, View view) {
        ButterKnife.bind(this, view);
        tvTitle.setTextColor(Style.black1);
        tvCache.setTextColor(Style.themeA1);
        stlLabel.setBackgroundColor(Style.white1);
        stlLabel.setTabMode(TabLayout.MODE_SCROLLABLE);
        tvCacheLabel.setTextColor(Style.themeA1);
        tvDesc.setTextColor(Style.gray2);
        stlLabel.setTabTextColors(Style.gray1, Style.gray1);
        stlLabel.setSelectedTabIndicatorColor(Style.themeA1);
        // 设置播放异常监听
        mPlayerView.setTag(false);
        mPlayerView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int status, int extra) {
                LogUtil.e(" vod   status=" + status);
                LogUtil.e(" vod   extra=" + extra);
                switch (status) {
                    case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        // Progress is recorded only after the course video's frames render, so
                        // nothing is saved while a source is still loading or the ad plays.
                        if (!(boolean) mPlayerView.getTag()) {
                            interval().subscribe(subscriber);
                        }
                        // The logo overlay is reloaded on every render start, but only when the
                        // company entry supplied one.
                        if (!TextUtils.isEmpty(company_logo)){
                            Glide.with(getApplicationContext()).load(company_logo).into(mPlayerView.getLogo());
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        mPlayerView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                LogUtil.e(" vod   i=" + what);
                LogUtil.e(" vod   i1=" + extra);
                return false;
            }
        });

        // 按返回键监听
        mPlayerView.setBackListener(new IjkPlayerView.BackListener() {
            @Override
            public void back() {
                Pdu.cmd.run(UserCourseVodActivity.this, btnCmdType, btnParam);
            }
        });
        // Configures the player for on-demand playback before any source is set in
        // onConstructUnitData.
        mPlayerView.init().isLive(false).setMediaQuality(1);

        llCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped row carries the server's c_no into the cache command, so the value
                // from the latest response is used.
                cacheParam = Pdu.dp.updateNode(cacheParam, "options.constructParam.no", c_no);
                Pdu.cmd.run(UserCourseVodActivity.this, cacheCmdType, cacheParam);
            }
        });
        llView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty view shown after a failed response acts as a retry that requests the
                // unit data again.
                constructUnitData();
            }
        });

        mPlayerView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                // A true tag means the company clip just ended. The clip's reset disabled fast
                // seeking, so the course video now starts with it enabled, and only streaming
                // resumes at lookTime (lookTime 95 seeks to 95000 ms). Cached playback starts from
                // the beginning.
                if ((boolean) mPlayerView.getTag()) {
                    mPlayerView.setTag(false);
                    mPlayerView.reset();
                    mPlayerView.setCanFast(true);
                    // Both null and "" mean stream; any other open value goes to the cached copy.
                    if (TextUtils.isEmpty(open)) {
                        if (!TextUtils.isEmpty(brul)) {
                            mPlayerView.setTitle(videoTitle).setVideoSource(null, brul, videoUrl, null, null).start();

                        } else {
                            mPlayerView.setTitle(videoTitle).setVideoSource(null, null, videoUrl, null, null).start();

                        }
                        mPlayerView._setControlBarVisible(false);
                        mPlayerView.seekTo(lookTime * 1000);
                    } else {
                        startLoaclVideo();
                    }
                } else if (adapter != null) {
                    // A course video has finished, so the list fragment moves on from the current
                    // vid. Offline there is no list yet, and playback just ends.
                    adapter.getListDetailFragment().playNext(vid);
                }
            }
        });
    }

    @Override
    public void doBusiness() {
        // The progress subscriber is built before the data request so that it exists when the
        // first render start subscribes it. The request does not wait for playback.
        initProgressTask();
        constructUnitData();
    }

    @Override
    public void onConstructUnitData(String curUnitData, boolean isServer, String serverResData) {
        Log.e("mohao", "curUnitData= " + curUnitData);
        Log.e("mohao", "serverResData= " + serverResData);
        JSONObject pbUnitDataJsonObj = JsonUtil.toJSONObject(curUnitData);
        // text1 and text2 are templates whose "-" is later replaced by the server's times and
        // number. For example, "- min" with times "45" becomes "45 min", and the desc reads "45
        // min | " plus the number label.
        numLabel = JsonUtil.getJsonData(pbUnitDataJsonObj, "data.area_info" + ".text2");
        timeLabel = JsonUtil.getJsonData(pbUnitDataJsonObj, "data.area_info" + ".text1");
        noTitle = JsonUtil.getJsonData(pbUnitDataJsonObj, "data.area_info" + ".text3");
        text4 = JsonUtil.getJsonData(pbUnitDataJsonObj, "data.area_info" + ".text4");

        String info = "data.area_info.btn_cache" + ".";
        cacheCmdType = JsonUtil.getJsonData(pbUnitDataJsonObj, info + "cmd_click" + ".cmdType");
        cacheParam = JsonUtil.getJsonData(pbUnitDataJsonObj, info + "cmd_click" + ".param");
        // back_btn's command is used both by the player's back control and by onBackPressed, so
        // until a response arrives those run with null values.
        String backBtnData = JsonUtil.getJsonData(pbUnitDataJsonObj, "data.back_btn");
        String vod = JsonUtil.getJsonData(pbUnitDataJsonObj, "data.area_list");
        JSONObject backBtnDataJsonObj = JsonUtil.toJSONObject(backBtnData);
        btnCmdType = JsonUtil.getJsonData(backBtnDataJsonObj, "cmd_click.cmdType");
        btnParam = JsonUtil.getJsonData(backBtnDataJsonObj, "cmd_click.param");
        if (isServer) {
            /** 刷新网络数据 */
            if (vpContent.getVisibility() == View.GONE) {
                vpContent.setVisibility(View.VISIBLE);
                stlLabel.setVisibility(View.VISIBLE);
                llView.setVisibility(View.GONE);
            }

            JSONObject serverObj = JsonUtil.toJSONObject(serverResData);
            if (serverObj != null) {
                JSONObject rtJsonObj = serverObj.getJSONObject("rt");
                boolean s = rtJsonObj.getBooleanValue("s");
                // When rt.s is false nothing on screen changes, yet passivecmd below still runs.
                if (s) {
                    JSONObject d = rtJsonObj.getJSONObject("d");
                    JSONObject data = d.getJSONObject("data");
                    JSONObject video = data.getJSONObject("video");
                    // The cache row appears only when the video's download flag is exactly "1".
                    // Its icon and label come from btn_cache in the unit data, not from the
                    // server.
                    if (video.getString("download").equals("1")) {
                        downIcon = JsonUtil.getJsonData(pbUnitDataJsonObj, info + "icon");
                        downIcon = SkbApp.style.iconStr(downIcon);
                        CommonUtil.bindImgWithColor(downIcon, Style.themeA1, ivCache);
                        String DownLabel = JsonUtil.getJsonData(pbUnitDataJsonObj, info + "label");
                        tvCache.setText(DownLabel);
                        llCache.setVisibility(View.VISIBLE);
                    } else {
                        llCache.setVisibility(View.GONE);
                    }

                    String time = video.getString("times");
                    String number = video.getString("number");
                    timeLabel = timeLabel.replace("-", time);
                    numLabel = numLabel.replace("-", number);
                    tvDesc.setText(timeLabel + " | " + numLabel);

                    lookTime = video.getIntValue("look_time");
                    c_no = video.getString("c_no");
                    videoTitle = video.getString("name");
                    tvTitle.setText(videoTitle);
                    videoUrl = video.getString("url");
                    brul = video.getString("sd_url");

                    // The clip starts only when canFast is true. While it plays canFast is false,
                    // so a second response leaves it running. After it completes canFast is true
                    // again, so the next successful response (for example after groupClick) plays
                    // the clip before the new video. No seek happens here; it happens when the
                    // clip completes.
                    if (!TextUtils.isEmpty(company_video)) {
                        if (mPlayerView.getCanFast()) {
                            mPlayerView.reset();
                            mPlayerView.setCanFast(false);
                            Log.e("ok", "播放广告1");
                            mPlayerView.setTitle("广告").setVideoSource(null, null, company_video, null, null).start();
                            mPlayerView.setTag(true);
                            mPlayerView._setControlBarVisible(false);
                        }
                    } else {
                        // When open is "local" the current source is kept and only the seek below
                        // is applied.
                        if ((open == null) || (open.equals(""))) {
                            mPlayerView.reset();
                            mPlayerView.setCanFast(true);
                            mPlayerView.setTag(false);
                            if (!TextUtils.isEmpty(brul)) {
                                mPlayerView.setTitle(videoTitle).setVideoSource(null, brul, videoUrl, null, null).start();
                            } else {
                                mPlayerView.setTitle(videoTitle).setVideoSource(null, null, videoUrl, null, null).start();
                            }
                            mPlayerView._setControlBarVisible(false);
                        }
                        mPlayerView.seekTo(lookTime * 1000);
                    }

                    // The pager is created only on the first successful response; later responses
                    // just notify the existing adapter with the same labelBeanList.
                    if (adapter == null) {
                        JSONArray labelJsonArr = data.getJSONArray("label");
                        for (int i = 0; i < labelJsonArr.size(); i++) {
                            JSONObject labelJsonObj = labelJsonArr.getJSONObject(i);
                            UserCourseVideoLabelBean bean = new UserCourseVideoLabelBean();
                            bean.data = labelJsonObj.getJSONObject("data").toJSONString();
                            bean.wv = labelJsonObj.getJSONObject("wv").toJSONString();
                            bean.name = labelJsonObj.getString("name");
                            bean.type = labelJsonObj.getString("type");
                            labelBeanList.add(bean);
                        }
                        /** 缓存列表描述信息*/
                        JSONObject listJsonObj = data.getJSONObject("list");
                        // The list entry is appended after the label tabs, so it is always the
                        // last tab when present.
                        if (listJsonObj != null) {
                            UserCourseVideoLabelBean bean = new UserCourseVideoLabelBean();
                            bean.data = listJsonObj.getJSONArray("data").toJSONString();
                            bean.name = listJsonObj.getString("name");
                            bean.type = listJsonObj.getString("type");
                            labelBeanList.add(bean);
                        }
                        // A single tab needs no tab strip, so the strip is hidden unless two or
                        // more entries exist.
                        if (labelBeanList.size() > 1) {
                            stlLabel.setVisibility(View.VISIBLE);
                        } else {
                            stlLabel.setVisibility(View.GONE);
                        }
                        adapter = new UserCourseVodPagerAdapter(getSupportFragmentManager(), labelBeanList, vod, vid);
                        vpContent.setAdapter(adapter);
                        stlLabel.setupWithViewPager(vpContent);
                        //获取到tabLayout的ViewTree后进行当前actionbar的设置
                        stlLabel.post(new Runnable() {
                            @Override
                            public void run() {
                                // post defers the call until the tab views are laid out.
                                CommonUtil.reflex(stlLabel);
                            }
                        });
                        // Both fragments are kept from the adapter: the handouts fragment receives
                        // URLs in groupClick and childClick, and the list fragment reports taps
                        // back to this activity through PlayBtnListener.
                        handoutsWebviewFragment = adapter.getHandoutsWebviewFragment();
                        UserCourseVodListDetailFragment listDetailFragment = adapter.getListDetailFragment();
                        if (listDetailFragment != null) {
                            listDetailFragment.setPlayBtnListener(this);
                        }
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                // 量访问网络错误或者服务器解析数据出错时
                JSONObject vodJsonObj = JsonUtil.toJSONObject(vod);
                String noitem = JsonUtil.getJsonData(vodJsonObj, "noitem");
                View emptyView = CommonUtil.getEmptyView(noitem);
                llView.removeAllViews();
                llView.addView(emptyView);
                llCache.setVisibility(View.GONE);
                // videoTitle starts as "", so the fallback title shows only if no video has been
                // loaded yet. The labels keep their "-" placeholders because nothing replaced
                // them.
                if (videoTitle.equals("")) {
                    tvTitle.setText(noTitle);
                }
                tvDesc.setText(timeLabel + " | " + numLabel);
                vpContent.setVisibility(View.GONE);
                stlLabel.setVisibility(View.GONE);
                llView.setVisibility(View.VISIBLE);
            }
            // Runs after both the success and the failure branches, but not in the non-server path
            // below.
            passivecmd();
        } else {
            // The same clip logic runs without server data, except that the control bar is left as
            // it is.
            if (!TextUtils.isEmpty(company_video)) {
                if (mPlayerView.getCanFast()) {
                    mPlayerView.reset();
                    Log.e("ok", "播放广告2");
                    mPlayerView.setCanFast(false);
                    mPlayerView.setTitle("广告").setVideoSource(null, null, company_video, null, null).start();
                    mPlayerView.setTag(true);
                }

            } else {
                /** 没有网络时将视频转为本地播放*/
                if (open == null) {
                    open = constructParamJsonObj.getString("open");
                }
                if (open != null && open.equals("local")) {
                    startLoaclVideo();
                }
            }
        }
    }

    /**
     * Plays the copy cached for vid. The stored m3u8 text is handed to vp.creatM3U8File with
     * dirPath and the fixed file name, and the resulting local path is played. If nothing is
     * cached, open is cleared to "" so the completion handler streams instead; the player is left
     * reset without a source.
     */
    private void startLoaclVideo() {
        mPlayerView.reset();
        mPlayerView.setCanFast(true);
        JSONObject json = CacheVideoUtil.getInstance().getVideoById(vid);
        if (json != null) {
            videoTitle = json.getString("title");
            String m3u8 = json.getString("m3u8");
            dirPath = json.getString("dirPath");
            localPath = dirPath + "/v.f220.m3u8";
            vp.creatM3U8File(m3u8, dirPath, localPath);
            tvTitle.setText(videoTitle);
            tvCacheLabel.setText(text4);
            mPlayerView.reset();
            // The local source starts at the beginning; lookTime is not applied here.
            mPlayerView.setTitle(videoTitle).isLocalVideo(true).setVideoSource(null, localPath, null, null, null).start();
            mPlayerView._setControlBarVisible(false);
        } else {
            open = "";
        }
    }

    @Override
    public void reload(String options) {
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.e("ok", "video  onResume");
        mPlayerView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("ok", "video  onPause");
        mPlayerView.onPause();
    }


    @Override
    protected void onDestroy() {
        // Stops the five-second writer before the player is destroyed so that no tick reads the
        // position afterwards.
        if (subscriber != null && !subscriber.isUnsubscribed()) {
            subscriber.unsubscribe();
        }
        super.onDestroy();
        mPlayerView.onDestroy();
        // The cached lesson's folder is deleted when the screen closes, so a later cached play
        // must pass through startLoaclVideo again.
        if (dirPath != null) {
            vp.deleteFile(dirPath);
        }
        unregisterReceiver(receiver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mPlayerView.configurationChanged(newConfig);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys go to the player first; other keys use the default handling.
        return mPlayerView.handleVolumeKey(keyCode) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The player consumes back first; only when it declines does the back_btn command run.
        if (!mPlayerView.onBackPressed()) {
            Pdu.cmd.run(this, btnCmdType, btnParam);
        }
    }

    @Override
    public void groupClick(UserCourseVodDetailBean group, String text) {
        //判断是否有本地缓存的文件
        // 将上一个删除
        if (dirPath != null) {
            vp.deleteFile(dirPath);
        }
        List<UserCourseVodDetailBean.LabelBean> label = group.label;
        if (label != null) {
            // For every tab whose type matches one of the group's labels, only "handouts" acts:
            // its URL is loaded into the handouts fragment. Other types are ignored.
            for (int i = 0; i < labelBeanList.size(); i++) {
                String type = labelBeanList.get(i).type;
                for (int j = 0; j < label.size(); j++) {
                    UserCourseVodDetailBean.LabelBean labelBean = label.get(j);
                    if (type.equals(labelBean.type)) {
                        switch (type) {
                            case "handouts":
                                handoutsWebviewFragment.setUrlAndLoad(labelBean.data.url);
                                break;
                        }
                    }

                }
            }
        }

        UserCourseVodDetailBean.VideoBean video = group.video;
        lookTime = video.look_time;
        videoTitle = video.name;
        videoUrl = video.url;
        vid = group.id;
        // Rebuilds the progress writer for the new vid. It is skipped while the company clip
        // plays, so the old subscriber is kept in that case.
        initProgressTask();
        if (!text.equals("")) {
            // A non-empty text marks the lesson as cached. Playback is not started here; it waits
            // for the refreshed response.
            open = "local";
        } else {
            open = "";
        }
        //刷新当前界面的网络数据
        unit.constructParam = Pdu.dp.updateNode(unit.constructParam, "id", vid);
        constructUnitData();
    }

    /**
     * Streams videoUrl through setVideoPath, so sd_url is not used. It resumes at lookTime, for
     * example 30 seconds becomes seekTo(30000).
     */
    private void refreshVideoPlayerData() {
        mPlayerView.reset();
        mPlayerView.setTitle(videoTitle).setVideoPath(videoUrl).start();
        mPlayerView.seekTo(lookTime * 1000);
    }

    /**
     * Same switch as groupClick, but playback starts at once without refetching data: a non-empty
     * text plays the cached copy, otherwise the stream.
     */
    @Override
    public void childClick(UserCourseVodDetailBean.ChildBean child, String text) {
        //判断是否有本地缓存的文件
        // 将上一个删除
        if (dirPath != null) {
            vp.deleteFile(dirPath);
        }
        List<UserCourseVodDetailBean.ChildBean.LabelBean> label = child.label;
        if (label != null) {
            for (int i = 0; i < labelBeanList.size(); i++) {
                String type = labelBeanList.get(i).type;
                for (int j = 0; j < label.size(); j++) {
                    UserCourseVodDetailBean.ChildBean.LabelBean labelBean = label.get(j);
                    if (type.equals(labelBean.type)) {
                        switch (type) {
                            case "handouts":
                                handoutsWebviewFragment.setUrlAndLoad(labelBean.data.url);
                                break;
                        }
                    }

                }
            }
        }


        UserCourseVodDetailBean.ChildBean.VideoBean video = child.video;
        lookTime = video.look_time;
        videoTitle = video.name;
        videoUrl = video.url;
        vid = child.id;
        initProgressTask();
        if (!text.equals("")) {
            startLoaclVideo();
        } else {
            refreshVideoPlayerData();
        }
    }

    private void initProgressTask() {
        // While the company clip plays (tag true) nothing is rebuilt, so progress is never
        // attributed to the clip.
        if (!(boolean) mPlayerView.getTag()) {
            if (subscriber != null) {
                // Only one writer may stay active; the old one is unsubscribed so its interval
                // stops before a new subscriber is created.
                subscriber.unsubscribe();
            }
            String jsonData = Pdu.dp.get(curSubmitProgressPath);
            if (!TextUtils.isEmpty(jsonData)) {
                // Stored progress for this vid, if any, becomes the resume point; the earlier
                // value stays when the vid has no entry.
                JSONObject datas = JsonUtil.toJSONObject(jsonData).getJSONObject("datas");
                JSONObject vidJsonObj = datas.getJSONObject(vid);
                if (vidJsonObj != null) {
                    lookTime = vidJsonObj.getIntValue("times");
                }
            }
            subscriber = new Subscriber<Long>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(Long aLong) {
                    // Each tick reads the current JSON afresh. If none exists, the whole structure
                    // is created; otherwise only this vid's entry under datas is replaced. For
                    // example, a position of 125400 ms stores times 125.
                    String jsonData = Pdu.dp.get(curSubmitProgressPath);
                    if (TextUtils.isEmpty(jsonData)) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("action", "submit_look_time");
                        Map<String, Object> datasMap = new HashMap<>();
                        Map<String, Object> vidMap = new HashMap<>();
                        vidMap.put("type", videoType);
                        vidMap.put("times", mPlayerView.getCurPosition() / 1000);
                        datasMap.put(vid, new JSONObject(vidMap));
                        map.put("datas", new JSONObject(datasMap));
                        Pdu.dp.set(curSubmitProgressPath, new JSONObject(map));
                    } else {
                        JSONObject jsonObject = JsonUtil.toJSONObject(jsonData);
                        JSONObject datas = jsonObject.getJSONObject("datas");
                        Map<String, Object> vidMap = new HashMap<>();
                        vidMap.put("type", videoType);
                        vidMap.put("times", mPlayerView.getCurPosition() / 1000);
                        datas.put(vid, new JSONObject(vidMap));
                        Pdu.dp.set(curSubmitProgressPath, jsonObject);
                    }
                }
            };
        }
    }

    /**
     * 每5秒触发一次，用于记录学习观看进度
     */
    private Observable<Long> interval() {
        // Emits 0, 1, 2 … with the first value after five seconds, and observeOn moves each onNext
        // onto the io scheduler.
        return Observable.interval(5, TimeUnit.SECONDS).observeOn(Schedulers.io());
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.black1));
    }

    @Override
    public void isCallState(boolean isCall) {
        // Playback is paused during a call. After the call it resumes only if this activity is on
        // top, so a backgrounded screen does not start playing.
        if (isCall) {
            mPlayerView.onPause();
        } else {
            if (isForeground(this)) {
                mPlayerView.start();
            }
        }
    }

    /**
     * 判断当前页面是否在前台
     */
    public static boolean isForeground(Context context) {
        // Returns true only when the top activity of the first task returned by getRunningTasks(1)
        // has exactly this class name; an empty or null list gives false.
        String className = "cn.net.hz.study.units.user_course_vod.page.UserCourseVodActivity";
        if (TextUtils.isEmpty(className)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            Log.e("ok", "curname = " + cpn.getClassName());
            if (className.equals(cpn.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
