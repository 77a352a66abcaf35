package com.lanlevan.f4plus.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The capture button's progress ring: a ring in the circle colour, the progress (0 to 100) swept
 * over it from the top in the progress colour, and a rounded square in the middle.
 */
public class DTRoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int cricleColor = Color.GRAY;
    private int cricleProgressColor = Color.WHITE;
    private int roundRectColor = Color.WHITE;
    private int progress;

    public DTRoundProgressBar(Context context) {
        super(context);
    }

    public DTRoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCricleColor(int cricleColor) {
        this.cricleColor = cricleColor;
        invalidate();
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.cricleProgressColor = cricleProgressColor;
        invalidate();
    }

    public void setRoundRectColor(int roundRectColor) {
        this.roundRectColor = roundRectColor;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centreX = getWidth() / 2f;
        float centreY = getHeight() / 2f;
        float ringWidth = 4 * getResources().getDisplayMetrics().density;
        float radius = Math.min(centreX, centreY) - ringWidth / 2;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(cricleColor);
        canvas.drawCircle(centreX, centreY, radius, paint);

        paint.setColor(cricleProgressColor);
        rect.set(centreX - radius, centreY - radius, centreX + radius, centreY + radius);
        canvas.drawArc(rect, -90, 360f * progress / 100, false, paint);

        // The square's side is a third of the ring's diameter, its corners rounded by a fifth of it.
        float half = radius / 3;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(roundRectColor);
        rect.set(centreX - half, centreY - half, centreX + half, centreY + half);
        canvas.drawRoundRect(rect, half * 2 / 5, half * 2 / 5, paint);
    }
}
