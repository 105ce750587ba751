package com.dl7.player.media;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Stand-in for the IjkPlayer video view (a player and renderer, not rebuilt here). It decodes nothing:
 * it keeps the title and the source it is told to play, counts the position from the seek point plus
 * the time played, and reports rendering once per source, after start returns, as a player does when
 * the first frame shows. Its top bar holds the back button and the title; the company logo sits in the
 * bottom corner. Tests read what it plays through the getters.
 */
public class IjkPlayerView extends FrameLayout {
    private final TextView back;
    private final TextView title;
    private final ImageView logo;
    private String source;
    private int quality;
    private boolean canFast = true;
    private boolean playing;
    private boolean rendered;
    private boolean playOnResume;
    private boolean fullScreen;
    private long position;
    private long startedAt;
    private IMediaPlayer.OnInfoListener infoListener;
    private IMediaPlayer.OnCompletionListener completionListener;
    private BackListener backListener;

    public IjkPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        back = new TextView(context);
        back.setText("返回");
        back.setTextColor(Color.WHITE);
        back.setPadding(20, 20, 20, 20);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                backListener.back();
            }
        });
        addView(back);
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setPadding(120, 20, 20, 20);
        addView(title);
        logo = new ImageView(context);
        addView(logo, new LayoutParams(120, 60, Gravity.END | Gravity.BOTTOM));
    }

    public IjkPlayerView init() {
        return this;
    }

    public IjkPlayerView isLive(boolean live) {
        return this;
    }

    public IjkPlayerView isLocalVideo(boolean local) {
        return this;
    }

    public IjkPlayerView setMediaQuality(int quality) {
        this.quality = quality;
        return this;
    }

    public IjkPlayerView setTitle(String text) {
        title.setText(text);
        return this;
    }

    /** Five quality slots; the chosen quality's slot plays, else the first slot given. */
    public IjkPlayerView setVideoSource(String... slots) {
        source = slots[quality];
        for (int i = 0; source == null && i < slots.length; i++) {
            source = slots[i];
        }
        return this;
    }

    public IjkPlayerView setVideoPath(String path) {
        source = path;
        return this;
    }

    public void start() {
        position = getCurPosition();
        startedAt = SystemClock.uptimeMillis();
        playing = true;
        if (infoListener != null && !rendered) {
            rendered = true;
            post(new Runnable() {
                @Override
                public void run() {
                    infoListener.onInfo(null, IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
                }
            });
        }
    }

    public void reset() {
        playing = false;
        rendered = false;
        position = 0;
        source = null;
    }

    public void seekTo(int ms) {
        position = ms;
        startedAt = SystemClock.uptimeMillis();
    }

    public int getCurPosition() {
        return (int) (position + (playing ? SystemClock.uptimeMillis() - startedAt : 0));
    }

    public void setCanFast(boolean canFast) {
        this.canFast = canFast;
    }

    public boolean getCanFast() {
        return canFast;
    }

    public void _setControlBarVisible(boolean visible) {
    }

    public void onResume() {
        if (playOnResume) {
            playOnResume = false;
            start();
        }
    }

    public void onPause() {
        playOnResume = playing;
        position = getCurPosition();
        playing = false;
    }

    public void onDestroy() {
        onPause();
        source = null;
    }

    /** Landscape plays full screen. */
    public void configurationChanged(Configuration newConfig) {
        fullScreen = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean handleVolumeKey(int keyCode) {
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
            return false;
        }
        AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, keyCode == KeyEvent.KEYCODE_VOLUME_UP
                ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        return true;
    }

    /** Back leaves full screen; false when there is nothing to close. */
    public boolean onBackPressed() {
        if (!fullScreen) {
            return false;
        }
        fullScreen = false;
        ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return true;
    }

    /** The end of the stream, which a real player reaches by itself. */
    public void playToEnd() {
        playing = false;
        completionListener.onCompletion(null);
    }

    public ImageView getLogo() {
        return logo;
    }

    public String getTitle() {
        return title.getText().toString();
    }

    public String getSource() {
        return source;
    }

    public boolean isPlaying() {
        return playing;
    }

    public View getBackButton() {
        return back;
    }

    public void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public interface BackListener {
        void back();
    }
}
