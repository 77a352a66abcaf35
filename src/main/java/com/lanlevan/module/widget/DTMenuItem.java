package com.lanlevan.module.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A title-bar menu item: an icon followed by a label, each shown only while it has content. The
 * icon can be given in the layout with android:src. Setters return the item for chaining.
 */
public class DTMenuItem extends LinearLayout {
    private final ImageView imageView;
    private final TextView labelView;

    public DTMenuItem(Context context) {
        this(context, null);
    }

    public DTMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        labelView = new TextView(context);
        labelView.setGravity(Gravity.CENTER);
        addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src});
        setImageResource(ta.getResourceId(0, 0));
        ta.recycle();
        labelView.setVisibility(GONE);
    }

    /**
     * 0 removes the icon.
     */
    public DTMenuItem setImageResource(@DrawableRes int resId) {
        imageView.setImageResource(resId);
        imageView.setVisibility(resId == 0 ? GONE : VISIBLE);
        return this;
    }

    public DTMenuItem setText(@StringRes int resId) {
        return setText(getContext().getString(resId));
    }

    /**
     * An empty text hides the label.
     */
    public DTMenuItem setText(String text) {
        labelView.setText(text);
        labelView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        return this;
    }

    public DTMenuItem setTextColor(@ColorInt int color) {
        labelView.setTextColor(color);
        return this;
    }

    /**
     * @param size in sp
     */
    public DTMenuItem setTextSize(float size) {
        labelView.setTextSize(size);
        return this;
    }

    /**
     * The label's maximum width in pixels; a longer text is cut.
     */
    public DTMenuItem setMaxWidth(int maxWidth) {
        labelView.setMaxWidth(maxWidth);
        return this;
    }

    public DTMenuItem setMaxLines(int maxLines) {
        labelView.setMaxLines(maxLines);
        return this;
    }

    public TextView getLabelView() {
        return labelView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * True while the label has no text.
     */
    public boolean textEmpty() {
        return TextUtils.isEmpty(labelView.getText());
    }
}
