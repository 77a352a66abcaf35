package tv.danmaku.ijk.media.player;

/**
 * Stand-in for the customised ijkplayer's codec choice hook (not served): asked before a hardware
 * codec is used; false keeps the software decoder.
 */
public interface OnCodecSelectListener {
    boolean onCodecSelect(String selected, int mediaType, int profile, String mimeType);
}
