package com.lanlevan.module.ui.common;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView inside a SwipeRefreshLayout: pulling down refreshes only while the page is scrolled
 * to its top and refreshing is enabled, so scrolling the page up does not start a refresh.
 */
public class WebViewWithInSwipe extends WebView {
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean swipeRefreshEnable = true;

    public WebViewWithInSwipe(Context context) {
        super(context);
    }

    public WebViewWithInSwipe(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeRefreshEnable(boolean swipeRefreshEnable) {
        this.swipeRefreshEnable = swipeRefreshEnable;
        updateSwipeRefresh();
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
        updateSwipeRefresh();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateSwipeRefresh();
    }

    private void updateSwipeRefresh() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(swipeRefreshEnable && getScrollY() == 0);
        }
    }
}
