/*
 * Image button that wraps its image in a shadow drawable and sizes itself as a square plus the
 * shadow's padding. setImageDrawable builds the shadow wrapper and hands it to the superclass.
 * updatePadding then asks the wrapper for its padding and stores it in mShadowPadding, which
 * onMeasure later adds around the square. Background tint and tint mode are only recorded in
 * fields and are not passed to the superclass.
 */
package com.lanlevan.f4plus.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.design.widget.ShadowDrawableWrapper;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.View;

public class ElevationImageView  extends AppCompatImageButton{

    /**
     * setImageDrawable builds this wrapper. getPadding and updatePadding read it, so they need
     * setImageDrawable to have run first.
     */
    ShadowDrawableWrapper mShadowDrawable;
    float mElevation;
    /**
     * 按压状态下的阴影偏移值
     */
    float mPressedTranslationZ;
    /**
     * This inset is added on every side inside the shadow padding. Each onMeasure recomputes it as
     * half the gap between the drawable's size and mMaxImageSize.
     */
    int mImagePadding;
    Rect mTmpRect;
    /**
     * 整个View的padding值
     */
    Rect mShadowPadding = new Rect();
    private int mMaxImageSize;
    private PorterDuff.Mode mBackgroundTintMode;
    private ColorStateList mBackgroundTint;
    public ElevationImageView(Context context) {
        super(context);
    }

    public ElevationImageView(Context context, AttributeSet attr){
        super(context,attr);
    }


    /**
     * 记录 backgroundTintMode
     */
    @Override
    public void setBackgroundTintMode(@Nullable PorterDuff.Mode tintMode) {
        if (mBackgroundTintMode != tintMode) {
            mBackgroundTintMode = tintMode;
        }
    }

    /**
     * 记录 backgroundTint
     */
    @Override
    public void setBackgroundTintList(@Nullable ColorStateList tint) {
        if (mBackgroundTint != tint) {
            mBackgroundTint = tint;
        }
    }

    /**
     * 用阴影包装当前图片drawable
     */
    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        // On API level 21 exactly, the view's platform elevation is set as well: full elevation
        // plus a matching Z lift when focused or pressed, and none when disabled.
        if (android.os.Build.VERSION.SDK_INT == 21) {
            if (isEnabled()) {
                setElevation(mElevation);
                if (isFocused() || isPressed()) {
                    setTranslationZ(mElevation);
                } else {
                    setTranslationZ(0f);
                }
            } else {
                setElevation(0f);
                setTranslationZ(0f);
            }
        }

        Context context = getContext();
        Drawable mShadowContent = getDrawable();
        // The shadow's corner radius is half the larger intrinsic side of the drawable currently
        // on the view, for example 24 for a 48 by 40 image.
        float radius = getRadius();
        mShadowDrawable = new ShadowDrawableWrapper(context, mShadowContent, radius,mElevation,
                mElevation + mPressedTranslationZ);
        mShadowDrawable.setAddPaddingForCorners(false);
        super.setImageDrawable(mShadowDrawable);
        mShadowDrawable.setShadowSize(mElevation, mElevation + mPressedTranslationZ);
        updatePadding();
    }

    final void updatePadding() {
        if (mTmpRect == null) {
            mTmpRect = new Rect();
        }
        Rect rect = mTmpRect;
        getPadding(rect);
        setShadowPadding(rect.left, rect.top, rect.right, rect.bottom);
    }

    void getPadding(Rect rect) {
        mShadowDrawable.getPadding(rect);
    }

    /**
     * 重新测量尺寸
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a 48 by 40 drawable gives a preferred size of 48. Under AT_MOST 40 wide and
        // UNSPECIFIED high, the sides resolve to 40 and 48 and the smaller 40 is kept. Shadow
        // padding of 4 on each side then yields 48 by 48.
        final int preferredSize = getSizeDimension();
        mImagePadding = (preferredSize - mMaxImageSize) / 2;
        final int widthSize =
                resolveAdjustedSize(preferredSize, widthMeasureSpec);
        final int heightSize =
                resolveAdjustedSize(preferredSize, heightMeasureSpec);
        int min = Math.min(widthSize, heightSize);

        setMeasuredDimension(mShadowPadding.left + min + mShadowPadding.right,
                min + mShadowPadding.top + mShadowPadding.bottom);
    }

    /**
     * Fits the preferred size into the parent's spec. The size stays unchanged when the spec is
     * unspecified, is capped by the spec size under AT_MOST, and is replaced by the spec size
     * under EXACTLY.
     */
    private static int resolveAdjustedSize(int desiredSize, int measureSpec) {
        int result = desiredSize;
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case View.MeasureSpec.UNSPECIFIED:
                result = desiredSize;
                break;
            case View.MeasureSpec.AT_MOST:
                result = Math.min(desiredSize, specSize);
                break;
            case View.MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    public void setShadowPadding(int left, int top, int right, int bottom) {
        if (mShadowPadding == null) {
            mShadowPadding = new Rect();
        }

        mShadowPadding.set(left, top, right, bottom);
        // The shadow padding is stored unchanged for onMeasure, while the real view padding adds
        // mImagePadding on every side so the image sits inside both.
        setPadding(left+mImagePadding,top+mImagePadding,right+mImagePadding,bottom+mImagePadding);
    }

    public float getRadius() {
        return getSizeDimension() / 2f;
    }

    int getSizeDimension() {
        return getSizeDimension(-1);
    }

    private int getSizeDimension(int size) {
        Drawable drawable = getDrawable();
        size = Math.max(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return size;
    }
}
