package tv.danmaku.ijk.media.player;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for ijkplayer's media meta (not served): the streams the stand-in player found in the
 * source's header (one video stream when it reported a video size).
 */
public class IjkMediaMeta {
    public static final String IJKM_KEY_WIDTH = "width";
    public static final String IJKM_KEY_HEIGHT = "height";
    public static final String IJKM_KEY_DURATION_US = "duration_us";

    public ArrayList<IjkStreamMeta> mStreams;
    public IjkStreamMeta mVideoStream;
    public long mDurationUS;

    public static IjkMediaMeta parse(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        IjkMediaMeta meta = new IjkMediaMeta();
        meta.mDurationUS = bundle.getLong(IJKM_KEY_DURATION_US);
        meta.mStreams = new ArrayList<>();
        if (bundle.getInt(IJKM_KEY_WIDTH) > 0) {
            IjkStreamMeta video = new IjkStreamMeta();
            video.mWidth = bundle.getInt(IJKM_KEY_WIDTH);
            video.mHeight = bundle.getInt(IJKM_KEY_HEIGHT);
            meta.mStreams.add(video);
            meta.mVideoStream = video;
        }
        return meta;
    }

    public static class IjkStreamMeta {
        public int mWidth;
        public int mHeight;
    }
}
