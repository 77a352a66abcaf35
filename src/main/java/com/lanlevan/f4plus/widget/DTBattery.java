/*
 * Draws a battery gauge: a frame image scaled to the view's size, with a fill bar whose length
 * follows the level set through setBattery. Each draw decodes the frame, picks the size, draws the
 * frame, then draws the bar. The bar is red at 20 or below and white above.
 */
package com.lanlevan.f4plus.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import timber.log.Timber;
import com.lanlevan.f4plus.R;

public class DTBattery extends View {

    /**
     * Level in percent as read by onDraw; it starts at 0, which draws a bar of zero length.
     */
    private int battery = 0;
    private int mWidth;
    private int mHeight;
    
    
    public DTBattery(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
    }

    public DTBattery(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DTBattery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DTBattery(Context context) {
        super(context);
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Bitmap frameBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.battery_frame);
        // Only explicit positive sizes are used; MATCH_PARENT and WRAP_CONTENT are negative
        // constants, so those layouts fall back to the frame image's own pixel size.
        if(this.getLayoutParams().width>0 && this.getLayoutParams().height>0) {
            mWidth = this.getLayoutParams().width;
            mHeight = this.getLayoutParams().height;
        }
        else {
            mWidth = frameBitmap.getWidth();
            mHeight = frameBitmap.getHeight();
        }

        Timber.i("mWidth :" + mWidth + ",mHeight:" + mHeight);

        Paint framePaint = new Paint();
        framePaint.setColor(Color.WHITE);
        framePaint.setAntiAlias(true);//去掉文本锯齿
        framePaint.setStyle(Paint.Style.FILL);//填充
        framePaint.setTypeface(Typeface.MONOSPACE);//字体

        canvas.drawBitmap(frameBitmap, new Rect(0,0,frameBitmap.getWidth(), frameBitmap.getHeight()),
                new Rect(0, 0, mWidth, mHeight), framePaint);


        Paint powerPaint = new Paint();
        if(battery <= 20) {
            powerPaint.setColor(Color.RED);
        }else {
            powerPaint.setColor(Color.WHITE);
        }

        powerPaint.setAntiAlias(true);//去掉文本锯齿
        powerPaint.setStyle(Paint.Style.FILL);//填充
        powerPaint.setTypeface(Typeface.MONOSPACE);//字体

        // Height is recomputed from the width to keep the frame image's aspect ratio; a 200x100
        // image at width 150 gives 200... height 100 * 150 / 200 = 75.
        mHeight = (frameBitmap.getHeight() * mWidth) /frameBitmap.getWidth();
        float start = mWidth * 0.12f;
        // As the level goes from 0 to 100, the bar runs from 12% of the width to 83% of it. At
        // width 100 and level 50: 12 + (83 - 12) * 0.5 = 47.5.
        float end =  start + (mWidth * 0.83f - start) * battery/100f ;

        // Vertically the bar spans 20% to 80% of the recomputed height, which is 15 to 60 for a
        // height of 75.
        canvas.drawRect(mWidth * 0.12f, mHeight*0.2f, end, mHeight*0.8f, powerPaint);
    }

    public void setBattery(int battery){
        this.battery = battery;

        // invalidate schedules onDraw, so the new level and its color show on the next frame.
        invalidate();
    }
}
