package com.lanlevan.datamodule.widget.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Pull-to-refresh and load-more around one content view (its first child). Pulling down when the
 * content is at its top moves the content down with the finger; let go past the header height and
 * onRefresh is called, the content staying down until finishRefreshing(). Pulling up when the
 * content is at its end does the same for onLoadMore and finishLoadmore(). With auto load-more a
 * RecyclerView content scrolled to its end calls onLoadMore by itself.
 */
public class TwinklingRefreshLayout extends FrameLayout {
    private static final int HEAD_HEIGHT_DP = 60;

    private final int touchSlop;
    private final float headHeight;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean autoLoadMore = false;
    private boolean refreshing;
    private boolean loadingMore;
    private RefreshListenerAdapter refreshListener;

    private float downY;
    /**
     * How far the content is moved: down while refreshing, up while loading more.
     */
    private float pullOffset;
    /**
     * 1 while the content is pulled down, -1 while pulled up, 0 otherwise.
     */
    private int pullDirection;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headHeight = HEAD_HEIGHT_DP * getResources().getDisplayMetrics().density;
    }

    public void setEnableRefresh(boolean enableRefresh) {
        this.enableRefresh = enableRefresh;
    }

    public void setEnableLoadmore(boolean enableLoadmore) {
        this.enableLoadmore = enableLoadmore;
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    public void setOnRefreshListener(RefreshListenerAdapter refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Shows the refresh and calls onRefresh, once the layout is on screen.
     */
    public void startRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    public void finishRefreshing() {
        refreshing = false;
        setContentOffset(0);
    }

    public void finishLoadmore() {
        loadingMore = false;
        setContentOffset(0);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof RecyclerView) {
            ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (autoLoadMore && enableLoadmore && dy > 0 && !recyclerView.canScrollVertically(1)) {
                        loadMore();
                    }
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                pullDirection = pullDirectionOf(ev.getY() - downY);
                if (pullDirection != 0) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child takes the touch; kept to follow the pull.
                downY = ev.getY();
                pullDirection = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pullDirection == 0) {
                    pullDirection = pullDirectionOf(dy);
                }
                if (pullDirection > 0) {
                    setContentOffset(Math.min(Math.max(dy, 0), headHeight * 2));
                } else if (pullDirection < 0) {
                    setContentOffset(Math.max(Math.min(dy, 0), -headHeight * 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pullDirection > 0 && pullOffset >= headHeight) {
                    refresh();
                } else if (pullDirection < 0 && -pullOffset >= headHeight) {
                    setContentOffset(-headHeight);
                    loadMore();
                } else if (!refreshing && !loadingMore) {
                    setContentOffset(0);
                }
                pullDirection = 0;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private int pullDirectionOf(float dy) {
        if (refreshing || loadingMore) {
            return 0;
        }
        View content = getContent();
        if (dy > touchSlop && enableRefresh && (content == null || !content.canScrollVertically(-1))) {
            return 1;
        }
        if (dy < -touchSlop && enableLoadmore && (content == null || !content.canScrollVertically(1))) {
            return -1;
        }
        return 0;
    }

    private void refresh() {
        if (refreshing || loadingMore) {
            return;
        }
        refreshing = true;
        setContentOffset(headHeight);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void loadMore() {
        if (refreshing || loadingMore) {
            return;
        }
        loadingMore = true;
        if (refreshListener != null) {
            refreshListener.onLoadMore(this);
        }
    }

    private View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private void setContentOffset(float offset) {
        pullOffset = offset;
        View content = getContent();
        if (content != null) {
            content.setTranslationY(offset);
        }
    }
}
