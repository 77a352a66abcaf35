package com.lanlevan.f4plus.ui.account.project.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Lays tag chips left to right and wraps to a new line when the next one would pass the right
 * border. The borders are the space around all the chips; hor is the gap between chips on a line
 * and ver the gap between lines. Scrolls vertically when the lines are taller than the list.
 */
public class TagLayoutManager extends RecyclerView.LayoutManager {

    private int borderLeft, borderTop, borderRight, borderBottom, borderHor, borderVer;
    private int scrollOffset = 0;
    private int contentHeight = 0;

    private TagLayoutManager() {
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int itemCount = getItemCount();
        if (itemCount == 0) {
            contentHeight = 0;
            scrollOffset = 0;
            return;
        }
        int right = getWidth() - getPaddingRight() - borderRight;
        int lineLeft = getPaddingLeft() + borderLeft;
        int x = lineLeft;
        int y = getPaddingTop() + borderTop;
        int lineHeight = 0;
        for (int i = 0; i < itemCount; i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int w = getDecoratedMeasuredWidth(view);
            int h = getDecoratedMeasuredHeight(view);
            if (x > lineLeft && x + w > right) {
                x = lineLeft;
                y += lineHeight + borderVer;
                lineHeight = 0;
            }
            layoutDecorated(view, x, y - scrollOffset, x + w, y + h - scrollOffset);
            x += w + borderHor;
            lineHeight = Math.max(lineHeight, h);
        }
        contentHeight = y + lineHeight + borderBottom + getPaddingBottom();
        scrollOffset = Math.max(0, Math.min(scrollOffset, contentHeight - getHeight()));
    }

    /**
     * Keeps the borders when the list wraps its content: the list measures only the span of the
     * chips (plus its padding).
     */
    @Override
    public void setMeasuredDimension(Rect childrenBounds, int widthSpec, int heightSpec) {
        childrenBounds.left -= borderLeft;
        childrenBounds.top -= borderTop;
        childrenBounds.right += borderRight;
        childrenBounds.bottom += borderBottom;
        super.setMeasuredDimension(childrenBounds, widthSpec, heightSpec);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int maxOffset = Math.max(0, contentHeight - getHeight());
        int consumed = Math.max(-scrollOffset, Math.min(dy, maxOffset - scrollOffset));
        scrollOffset += consumed;
        offsetChildrenVertical(-consumed);
        return consumed;
    }

    public static class Builder {
        private final TagLayoutManager layoutManager = new TagLayoutManager();

        public Builder setBorderLeft(int borderLeft) {
            layoutManager.borderLeft = borderLeft;
            return this;
        }

        public Builder setBorderTop(int borderTop) {
            layoutManager.borderTop = borderTop;
            return this;
        }

        public Builder setBorderRight(int borderRight) {
            layoutManager.borderRight = borderRight;
            return this;
        }

        public Builder setBorderBottom(int borderBottom) {
            layoutManager.borderBottom = borderBottom;
            return this;
        }

        public Builder setBorderHor(int borderHor) {
            layoutManager.borderHor = borderHor;
            return this;
        }

        public Builder setBorderVer(int borderVer) {
            layoutManager.borderVer = borderVer;
            return this;
        }

        public TagLayoutManager create() {
            return layoutManager;
        }
    }
}
