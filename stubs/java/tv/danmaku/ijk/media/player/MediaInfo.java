package tv.danmaku.ijk.media.player;

/**
 * Stand-in for ijkplayer's media info (not served): the parsed meta of the prepared source.
 */
public class MediaInfo {
    public IjkMediaMeta mMeta;
}
