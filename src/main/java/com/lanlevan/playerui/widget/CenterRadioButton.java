/*
 * RadioButton that, when it has no text, draws its button drawable centred horizontally and placed
 * vertically by the vertical gravity. With the square attribute it measures to a square whose side
 * is the larger of the two computed sides. The drawable it draws and measures is tracked through
 * the setButtonDrawable and setCompoundDrawables overrides.
 */
package com.lanlevan.playerui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import com.lanlevan.playerui.R;

public class CenterRadioButton extends AppCompatRadioButton {


    public CenterRadioButton(Context context) {
        this(context, null);
    }

    public CenterRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CenterRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // The square attribute defaults to false, and the TypedArray is recycled as soon as the
        // value is read.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CenterRadioButton);
        square = typedArray.getBoolean(R.styleable.CenterRadioButton_square, false);
        typedArray.recycle();
    }

    /**
     * Holds the last drawable given to setButtonDrawable, or the first non-null argument of
     * setCompoundDrawables in left, top, right, bottom order; it stays null until one is set.
     */
    Drawable mButtonDrawable;

    boolean square;

    @Override
    public void setButtonDrawable(Drawable drawable) {
        super.setButtonDrawable(drawable);
        this.mButtonDrawable = drawable;
    }


    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // A call with all four drawables null keeps the previous mButtonDrawable.
        super.setCompoundDrawables(left, top, right, bottom);
        if (left != null) {
            mButtonDrawable = left;
        } else if (top != null) {
            mButtonDrawable = top;
        } else if (right != null) {
            mButtonDrawable = right;
        } else if (bottom != null) {
            mButtonDrawable = bottom;
        }

    }

    /**
     * EXACTLY and UNSPECIFIED specs return the spec size as is. AT_MOST returns the drawable's
     * intrinsic width plus horizontal padding without clamping it to the limit; for example, a 48
     * px drawable with 8 px padding on each side gives 64.
     */
    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode != MeasureSpec.AT_MOST) {
            return specSize;
        } else {
            return mButtonDrawable.getIntrinsicWidth() + this.getPaddingLeft() + this.getPaddingRight();
        }
    }

    /**
     * Same rule as measureWidth, using intrinsic height and vertical padding.
     */
    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode != MeasureSpec.AT_MOST) {
            return specSize;
        } else {
            return mButtonDrawable.getIntrinsicHeight() + this.getPaddingBottom() + this.getPaddingTop();
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The drawable check is needed because both measure helpers read its intrinsic size in the
        // AT_MOST case.
        if (square && mButtonDrawable != null) {
            //根据button 的长宽，选择其中的较大值。
            int measureWidth = measureWidth(widthMeasureSpec);
            int measureHeight = measureHeight(heightMeasureSpec);
            // For example, width 64 and height 80 give an 80 by 80 view.
            int size = Math.max(measureHeight, measureWidth);
            setMeasuredDimension(size, size);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With empty text, super.onDraw is skipped, so the standard button and text drawing are
        // replaced by the centred drawable alone.
        if (TextUtils.isEmpty(getText())) {
            Drawable drawable = mButtonDrawable;
            if (drawable != null) {
                int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
                final int height = drawable.getIntrinsicHeight();
                final int width = drawable.getIntrinsicWidth();
                int top = 0;
                // Any vertical gravity other than centre or bottom keeps top at 0. For example, a
                // 100 px view with a 40 px drawable gives 30 when centred and 60 at the bottom.
                switch (verticalGravity) {
                    case Gravity.CENTER_VERTICAL:
                        top = (getHeight() - height) / 2;
                        break;
                    case Gravity.BOTTOM:
                        top = getHeight() - height;
                        break;
                }
                // Horizontal gravity is ignored; a 120 px wide view with a 40 px drawable gives a
                // left edge of 40.
                int left = (getWidth() - width) / 2;
                drawable.setBounds(left, top, left + width, top + height);
                drawable.draw(canvas);
            }
        } else {
            super.onDraw(canvas);
        }
    }
}
