package com.lanlevan.playerui.widget.seek;

/**
 * Gives the text the seek bar's indicator shows for a progress.
 */
public interface SeekBarInterface {
    String progressChangeCallBack(IndicatorSeekBar seekBar, int progress, int max);
}
