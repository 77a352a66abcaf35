/*
 * A ViewPager whose swipe paging can be switched off, either through the slideable XML attribute
 * or at run time with setEnableSwap.
 */
package com.lanlevan.module.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lanlevan.module.R;

public class DTViewPager extends ViewPager {

    private boolean enableSwap = true;

    public DTViewPager(Context context) {
        super(context);
    }

    public DTViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        // slideable defaults to true, and the TypedArray is recycled once the value has been read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DTViewPager);
        enableSwap = typedArray.getBoolean(R.styleable.DTViewPager_slideable, true);
        typedArray.recycle();
    }

    public boolean isEnableSwap() {
        return enableSwap;
    }

    public void setEnableSwap(boolean enableSwap) {
        this.enableSwap = enableSwap;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When swiping is off, both touch methods return false, so the pager ignores drags and
        // never steals touches from its pages.
        return enableSwap ? super.onTouchEvent(ev) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return enableSwap ? super.onInterceptTouchEvent(ev) : false;
    }
}
