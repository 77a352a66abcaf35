/*
 * Adds a fixed-height gap under every item of a RecyclerView except the last and paints that gap
 * in one colour. getItemOffsets reserves the space and onDraw fills the same space for each
 * attached child, and both use the adapter's item count to spot the last item. The Builder
 * collects colour and height before the decoration is built, and after that they cannot change.
 */
package com.lanlevan.module.ui.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a line of one colour and height below each item of a vertical list, except the last.
 * Made with new Builder(context).color(c).size(px).build().
 */
public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int size;

    private HorizontalDividerItemDecoration(Builder builder) {
        paint.setColor(builder.color);
        size = builder.size;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // Only the bottom gets the gap. With 5 items, positions 0 to 3 get size and position 4
        // gets 0; with no adapter the count is 0 and no item gets a gap.
        outRect.set(0, 0, 0, position < count - 1 ? size : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) >= count - 1) {
                continue;
            }
            // Adding the translation keeps the line under a child that an item animation is
            // moving.
            int top = child.getBottom() + Math.round(child.getTranslationY());
            c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size, paint);
        }
    }

    public static class Builder {
        private int color;
        private int size = 1;

        /**
         * The divider starts as a transparent line 1 pixel high.
         */
        public Builder(Context context) {
        }

        public Builder color(@ColorInt int color) {
            this.color = color;
            return this;
        }

        /**
         * @param size the line's height in pixels
         */
        public Builder size(int size) {
            this.size = size;
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
