package com.lanlevan.module.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The title bar inside the base toolbar: holds the back, title and right menu items.
 */
public class TitleBarContainer extends RelativeLayout {

    public TitleBarContainer(Context context) {
        super(context);
    }

    public TitleBarContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
