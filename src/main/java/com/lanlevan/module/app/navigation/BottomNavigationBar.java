package com.lanlevan.module.app.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A bar at the bottom of the base screen holding a row of menu views; hidden until a screen shows it.
 */
public class BottomNavigationBar extends LinearLayout {

    public BottomNavigationBar(Context context) {
        super(context);
    }

    public BottomNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
