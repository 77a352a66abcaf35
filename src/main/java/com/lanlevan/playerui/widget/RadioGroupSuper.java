/*
 * Gives a LinearLayout radio-group behaviour across any depth of nested layouts. watch searches
 * each added child's subtree and hooks every RadioButton to one shared listener. A button becoming
 * checked, or a call to check, goes to setCheckedId, which records the id, walks the whole subtree
 * to set each button checked exactly when its id matches, and then tells the group's listener.
 */
package com.lanlevan.playerui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose buttons may sit inside nested layouts: one button of the whole subtree is
 * checked at a time, and the listener hears of each change.
 */
public class RadioGroupSuper extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(RadioGroupSuper radioGroupSuper, int checkedId);
    }

    private OnCheckedChangeListener onCheckedChangeListener;
    private int checkedId = View.NO_ID;
    /**
     * True while setCheckedId is setting buttons, so the checks it makes itself are not taken as
     * new taps and do not re-enter it.
     */
    private boolean protectFromCheckedChange;

    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked && !protectFromCheckedChange) {
                setCheckedId(buttonView.getId());
            }
        }
    };

    public RadioGroupSuper(Context context) {
        super(context);
    }

    public RadioGroupSuper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        watch(child);
    }

    private void watch(View view) {
        if (view instanceof RadioButton) {
            ((RadioButton) view).setOnCheckedChangeListener(childListener);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                watch(group.getChildAt(i));
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }


    /** Checks the button with this id (View.NO_ID or -1 clears the choice). */
    public void check(int id) {
        // Checking the id that is already checked does nothing, and the listener is not called.
        if (id != checkedId) {
            setCheckedId(id);
        }
    }

    private void setCheckedId(int id) {
        checkedId = id;
        protectFromCheckedChange = true;
        setChecked(this, id);
        protectFromCheckedChange = false;
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, id);
        }
    }

    private void setChecked(View view, int id) {
        if (view instanceof RadioButton) {
            ((RadioButton) view).setChecked(view.getId() == id);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setChecked(group.getChildAt(i), id);
            }
        }
    }
}
