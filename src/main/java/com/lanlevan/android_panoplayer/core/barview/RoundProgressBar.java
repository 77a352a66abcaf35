/*
 * Paints a progress ring from values set through setters. Each setter calls postInvalidate, so the
 * next onDraw reads the new colour, sizes and progress and paints the track, arc and label with
 * one shared Paint.
 */
package com.lanlevan.android_panoplayer.core.barview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Round progress ring (the VR gaze countdown): a ring in the circle colour, the progress swept over
 * it in white from the top, and the percentage in the middle.
 */
public class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int cricleColor = Color.DKGRAY;
    private int textSize = 30;
    private int roundWidth = 5;
    private int max = 100;
    private int progress;

    public RoundProgressBar(Context context) {
        super(context);
    }

    public void setCricleColor(int cricleColor) {
        this.cricleColor = cricleColor;
        postInvalidate();
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        postInvalidate();
    }

    public void setRoundWidth(int roundWidth) {
        this.roundWidth = roundWidth;
        postInvalidate();
    }

    public synchronized void setMax(int max) {
        this.max = max;
        postInvalidate();
    }

    public synchronized void setProgress(int progress) {
        // Clamped into 0..max: -5 stores 0, and 150 with max 100 stores 100.
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the shorter side serves as both centre coordinates, so a 100 by 80 view centres at
        // (40, 40); the radius drops half the stroke so the stroke's outer edge stays inside the
        // view.
        float centre = Math.min(getWidth(), getHeight()) / 2f;
        float radius = centre - roundWidth / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(cricleColor);
        canvas.drawCircle(centre, centre, radius, paint);

        paint.setColor(Color.WHITE);
        oval.set(centre - radius, centre - radius, centre + radius, centre + radius);
        // Sweeps clockwise from twelve o'clock; 25 of 100 sweeps 90 degrees, and a max of 0 or
        // less draws no arc.
        canvas.drawArc(oval, -90, max > 0 ? 360f * progress / max : 0, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        // Truncates, so 1 of 3 gives 33%.
        String percent = (max > 0 ? 100 * progress / max : 0) + "%";
        canvas.drawText(percent, centre - paint.measureText(percent) / 2, centre + textSize / 2f, paint);
    }
}
