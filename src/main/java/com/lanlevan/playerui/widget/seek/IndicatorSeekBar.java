/*
 * Draws a text label over the bar while the user presses it. Each redraw asks the SeekBarInterface
 * callback for the text of the current progress and draws it centred on the thumb's position along
 * the track. With no callback, no press or a null text, only the plain bar is drawn.
 */
package com.lanlevan.playerui.widget.seek;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Seek bar that, while it is pressed, shows above its thumb the text the callback gives for the
 * current progress (for example the time the thumb points at).
 */
public class IndicatorSeekBar extends SeekBar {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SeekBarInterface seekBarCallBack;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setSeekBarCallBack(SeekBarInterface seekBarCallBack) {
        this.seekBarCallBack = seekBarCallBack;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (seekBarCallBack == null || !isPressed()) {
            return;
        }
        String text = seekBarCallBack.progressChangeCallBack(this, getProgress(), getMax());
        if (text == null) {
            return;
        }
        int track = getWidth() - getPaddingLeft() - getPaddingRight();
        // This is the track width times progress over max. For example, width 220 with 10 px
        // paddings gives a 200 px track, and progress 25 of 100 gives x = 10 + 50 = 60. A max of 0
        // puts x at the track start instead of dividing by zero.
        float x = getPaddingLeft() + (getMax() > 0 ? track * getProgress() / (float) getMax() : 0);
        canvas.drawText(text, x - textPaint.measureText(text) / 2, -textPaint.ascent(), textPaint);
    }
}
