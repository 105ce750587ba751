package tv.danmaku.ijk.media.player;

/** Stand-in for ijkplayer's media player interface (not served): the listeners the page sets. */
public interface IMediaPlayer {
    int MEDIA_INFO_VIDEO_RENDERING_START = 3;

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }
}
