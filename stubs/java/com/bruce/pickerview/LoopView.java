package com.bruce.pickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for PickView's LoopView (not served; the app used a modified copy whose listener
 * answers a boolean): a wheel of text items with the selected one in the middle between two
 * lines. Dragging scrolls it; on release it rests on the nearest item, a tap rests on the tapped
 * item, and the listener hears the item it rests on.
 */
public class LoopView extends View {

    private static final int VISIBLE_ITEMS = 7;
    private static final int TEXT_COLOR = 0xFFAFAFAF;
    private static final int CENTER_TEXT_COLOR = 0xFF313131;
    private static final int LINE_COLOR = 0xFFC5C5C5;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float itemHeight;
    private final int touchSlop;
    private List<String> items = new ArrayList<>();
    private int selected;
    /** How far the wheel is dragged past the selected item, in pixels; positive shows later items. */
    private float offset;
    private float downY;
    private float lastY;
    private LoopScrollListener listener;

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        itemHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The wheel shows this list as it is when drawn, so a list refilled in place shows the new
     * items.
     */
    public void setDataList(List<String> items) {
        this.items = items;
        invalidate();
    }

    /**
     * Puts the item in the middle without telling the listener.
     */
    public void setInitPosition(int position) {
        selected = position;
        offset = 0;
        invalidate();
    }

    public void setLoopListener(LoopScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (itemHeight * VISIBLE_ITEMS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        paint.setColor(LINE_COLOR);
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
        float baseline = -(paint.ascent() + paint.descent()) / 2;
        for (int i = 0; i < items.size(); i++) {
            float y = centerY + (i - selected) * itemHeight - offset;
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            paint.setColor(Math.abs(y - centerY) < itemHeight / 2 ? CENTER_TEXT_COLOR : TEXT_COLOR);
            canvas.drawText(items.get(i), getWidth() / 2f, y + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += lastY - event.getY();
                lastY = event.getY();
                offset = Math.max(-selected * itemHeight, Math.min((items.size() - 1 - selected) * itemHeight, offset));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getY() - downY) < touchSlop) {
                    offset = event.getY() - getHeight() / 2f;
                }
                settle();
                return true;
            case MotionEvent.ACTION_CANCEL:
                settle();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void settle() {
        if (items.isEmpty()) {
            return;
        }
        selected = Math.max(0, Math.min(items.size() - 1, selected + Math.round(offset / itemHeight)));
        offset = 0;
        invalidate();
        final int item = selected;
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onItemSelect(item);
                }
            });
        }
    }
}
