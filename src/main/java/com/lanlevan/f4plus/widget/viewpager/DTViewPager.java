/*
 * A ViewPager whose finger paging can be switched off, either from the layout attribute or at
 * runtime, by making both its touch and intercept handlers return false.
 */
package com.lanlevan.f4plus.widget.viewpager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lanlevan.f4plus.R;

/**
 * 可禁止滑动的ViewPager
 */

public class DTViewPager extends ViewPager {
    public DTViewPager(Context context) {
        super(context);
    }

    public DTViewPager(Context context, AttributeSet attrs){
        super(context, attrs);

        TypedArray ta= context.obtainStyledAttributes(attrs, R.styleable.DTViewPager);
        // Reads the styleable's first entry and allows swiping when the layout omits it; the array
        // is then recycled.
        enableSwap = ta.getBoolean(0,true);
        ta.recycle();
    }

    private boolean enableSwap = true;

    public boolean isEnableSwap() {
        return enableSwap;
    }

    public void setEnableSwap(boolean enableSwap) {
        this.enableSwap = enableSwap;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return enableSwap?super.onTouchEvent(event):false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, touches are neither intercepted from children nor consumed, so they pass
        // on to child views and parents.
        return enableSwap?super.onInterceptTouchEvent(ev):false;
    }
}
