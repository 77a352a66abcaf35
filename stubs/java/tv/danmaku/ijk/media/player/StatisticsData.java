package tv.danmaku.ijk.media.player;

/**
 * Stand-in for the statistics the customised ijkplayer reports (not served): the stream's GOP.
 */
public class StatisticsData {
    public int gop;
}
