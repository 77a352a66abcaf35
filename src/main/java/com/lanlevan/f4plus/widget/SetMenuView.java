/*
 * Settings row that inflates a title, an optional value, a forward arrow and an ivNew image into a
 * horizontal LinearLayout, and sets them up from XML attributes. Defaults come from the
 * set_menu_view style. The update methods change the texts at runtime and make the changed text
 * visible.
 */
package com.lanlevan.f4plus.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlevan.f4plus.R;

public class SetMenuView extends LinearLayout {
    private TextView tvTitle;
    private TextView tvValue;
    private ImageView menuGo;
    private ImageView ivNew;

    public SetMenuView(Context context) {
        this(context, null);
    }

    public SetMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SetMenuView(Context context, AttributeSet attrs,int defstyle) {
        super(context, attrs, defstyle);
        setOrientation(LinearLayout.HORIZONTAL);
        // Attributes are resolved against the styleable array, with set_menu_view as the fallback
        // style. The array must be recycled once read, which the end of this constructor does.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SetMenuView, defstyle, R.style.set_menu_view);

        LayoutInflater.from(context).inflate(R.layout.set_menu_item,this,true);
        tvTitle = (TextView)findViewById(R.id.tv_title);
        tvValue = (TextView)findViewById(R.id.tv_value);
        menuGo = (ImageView)findViewById(R.id.menu_go);
        ivNew = (ImageView)findViewById(R.id.iv_new);
        // Attributes are read by their position within the SetMenuView styleable array, so these
        // indexes must match its declared order. By default only the title is shown.
        boolean isShowTitle = typedArray.getBoolean(21, true);
        boolean isShowValue = typedArray.getBoolean(20, false);
        boolean isShowMenuGo = typedArray.getBoolean(22, false);

        String title = typedArray.getString(14);
        String value = typedArray.getString(15);

        ColorStateList titleTextColor = typedArray.getColorStateList(18);
        int valueTextColor = typedArray.getColor(19, Color.parseColor("#888888"));
        // The fallback sizes are raw pixel counts, not dp, and the calls below apply them as
        // pixels.
        int titleTextSize = typedArray.getDimensionPixelSize(16, 16);
        int valueTextSize = typedArray.getDimensionPixelSize(17, 14);

        tvTitle.setText(title);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        tvTitle.setTextColor(titleTextColor);
        tvTitle.setVisibility(isShowTitle?VISIBLE:GONE);

        tvValue.setText(value);
        tvValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize);
        tvValue.setTextColor(valueTextColor);
        tvValue.setVisibility(isShowValue?VISIBLE:GONE);

        menuGo.setVisibility(isShowMenuGo?VISIBLE:GONE);

        typedArray.recycle();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The children are enabled and disabled together with the row, so their state-based colors
        // and drawables follow it.
        super.setEnabled(enabled);
        menuGo.setEnabled(enabled);
        tvValue.setEnabled(enabled);
        tvTitle.setEnabled(enabled);
    }

    /**
     * The resource overloads resolve the string and delegate to the String versions, so they also
     * make the text visible.
     */
    public void updateValue(int valueResID){
        updateValue(getResources().getString(valueResID));
    }

    public void updateValue(String value){
        tvValue.setVisibility(VISIBLE);
        tvValue.setText(value);
    }

    public void updateTitle(int titleResId){
        updateTitle(getResources().getString(titleResId));
    }

    public void updateTitle(String title){
        tvTitle.setVisibility(VISIBLE);
        tvTitle.setText(title);
    }

    /**
     * ivNew has no XML attribute here, so its visibility changes only through this method.
     */
    public void toggleNewVisibility(boolean isVisibility) {
        ivNew.setVisibility(isVisibility?VISIBLE:GONE);
    }

    public void toggleMenuGoVisibility(boolean isVisibility) {
        menuGo.setVisibility(isVisibility?VISIBLE:GONE);
    }

    /**
     * Only the value text is affected; the title keeps its own setting.
     */
    public void setTextIsSelectable(boolean isSelectable) {
        tvValue.setTextIsSelectable(isSelectable);
    }
}
