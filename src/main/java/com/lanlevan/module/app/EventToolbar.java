/*
 * A Toolbar subclass whose three constructors only forward to Toolbar's, adding no behavior, so it
 * can be inflated from XML or built in code.
 */
package com.lanlevan.module.app;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

public class EventToolbar extends Toolbar {


    public EventToolbar(Context context) {
        super(context);
    }

    public EventToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EventToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
