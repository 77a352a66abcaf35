package com.lanlevan.f4plus.ui.account.project.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Round menu shown over a map point: its sub-items lie on a quarter circle around the point, which
 * sits at the view's bottom-left corner (mode 2, items to the upper right) or bottom-right corner
 * (mode 1, items to the upper left). A tap on an item reports its index (in the order added) and
 * closes the menu; a tap anywhere else closes it.
 */
public class CircleMenu extends View {

    /**
     * The centre is the bottom-right corner; used when the point is too near the right edge.
     */
    public static final int MODE_RIGHT = 1;
    /**
     * The centre is the bottom-left corner.
     */
    public static final int MODE_LEFT = 2;

    private final List<Integer> menuColors = new ArrayList<>();
    private final List<Drawable> menuIcons = new ArrayList<>();
    private final Paint paint;
    private final int itemRadius;
    private final int ringRadius;
    private int modeShow = MODE_LEFT;
    private boolean opened = false;
    private OnMenuSelectedListener onMenuSelectedListener;
    private OnMenuStatusChangeListener onMenuStatusChangeListener;

    public CircleMenu(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        itemRadius = (int) (20 * density);
        ringRadius = (int) (60 * density);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Adds one item: a circle filled with the colour (-1 is white) holding the icon.
     */
    public CircleMenu addSubMenu(int menuColor, int menuIconRes) {
        menuColors.add(menuColor);
        menuIcons.add(getResources().getDrawable(menuIconRes));
        invalidate();
        return this;
    }

    public void setModeShow(int modeShow) {
        this.modeShow = modeShow;
        invalidate();
    }

    public void setOnMenuSelectedListener(OnMenuSelectedListener listener) {
        this.onMenuSelectedListener = listener;
    }

    public void setOnMenuStatusChangeListener(OnMenuStatusChangeListener listener) {
        this.onMenuStatusChangeListener = listener;
    }

    public void openMenu() {
        opened = true;
        invalidate();
        if (onMenuStatusChangeListener != null) {
            onMenuStatusChangeListener.onMenuOpened();
        }
    }

    private void closeMenu() {
        opened = false;
        invalidate();
        if (onMenuStatusChangeListener != null) {
            onMenuStatusChangeListener.onMenuClosed();
        }
    }

    /**
     * The size is fixed by the ring and item radii whatever the parent offers, so callers can
     * measure it with an empty spec to place the popup.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = ringRadius + itemRadius;
        setMeasuredDimension(size, size);
    }

    /**
     * Item centres, spread evenly over the quarter circle: with two items at 30 and 60 degrees
     * from the vertical.
     */
    private float[] itemCenter(int index) {
        int count = menuIcons.size();
        double angle = Math.toRadians(90.0 * (index + 1) / (count + 1));
        float dx = (float) (ringRadius * Math.sin(angle));
        float dy = (float) (ringRadius * Math.cos(angle));
        float centerX = modeShow == MODE_RIGHT ? getWidth() - dx : dx;
        float centerY = getHeight() - dy;
        return new float[]{centerX, centerY};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!opened) return;
        int iconHalf = itemRadius * 3 / 5;
        for (int i = 0; i < menuIcons.size(); i++) {
            float[] center = itemCenter(i);
            paint.setColor(menuColors.get(i));
            canvas.drawCircle(center[0], center[1], itemRadius, paint);
            Drawable icon = menuIcons.get(i);
            if (icon != null) {
                icon.setBounds((int) center[0] - iconHalf, (int) center[1] - iconHalf,
                        (int) center[0] + iconHalf, (int) center[1] + iconHalf);
                icon.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!opened) return false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int selected = -1;
            for (int i = 0; i < menuIcons.size(); i++) {
                float[] center = itemCenter(i);
                float dx = event.getX() - center[0];
                float dy = event.getY() - center[1];
                if (dx * dx + dy * dy <= itemRadius * itemRadius) {
                    selected = i;
                    break;
                }
            }
            if (selected >= 0 && onMenuSelectedListener != null) {
                onMenuSelectedListener.onMenuSelected(selected);
            }
            closeMenu();
        }
        return true;
    }
}
