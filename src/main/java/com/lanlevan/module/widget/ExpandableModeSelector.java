/*
 * Keeps mode icons and their keys in two parallel lists, one index per mode, and shows them in one
 * horizontal row. Each tap goes to onItemClicked with the index fixed when the icon was added.
 * That method flips between the closed state, where only the selected icon shows, and the open
 * state, where all show, and updateItems applies the visibility after every change.
 */
package com.lanlevan.module.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of mode icons that shows only the selected one until it is tapped; then it opens to show
 * every mode, and tapping one selects it, closes the row and tells the listener the mode's key.
 */
public class ExpandableModeSelector extends LinearLayout {

    public interface OnItemClickListener {
        void onClick(String key);
    }

    private final List<ImageView> items = new ArrayList<>();
    private final List<String> keys = new ArrayList<>();
    /**
     * -1 means none, so until addMainItem is called a closed row shows no icon at all.
     */
    private int selected = -1;
    private boolean expanded;
    private OnItemClickListener onItemClickListener;

    public ExpandableModeSelector(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public ExpandableModeSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addItem(@DrawableRes int iconId, String key) {
        ImageView item = new ImageView(getContext());
        item.setImageResource(iconId);
        // Taken before the add, so it equals the new icon's position in both lists.
        final int index = items.size();
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(index);
            }
        });
        items.add(item);
        keys.add(key);
        addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        updateItems();
    }

    /**
     * Adds the mode that is selected at first.
     */
    public void addMainItem(@DrawableRes int iconId, String key) {
        addItem(iconId, key);
        // Calling it again moves the selection to the newer main item.
        selected = items.size() - 1;
        updateItems();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private void onItemClicked(int index) {
        // While the row is closed only the selected icon can be tapped; the tap just opens the row
        // and the listener hears nothing.
        if (!expanded) {
            expanded = true;
            updateItems();
            return;
        }
        selected = index;
        expanded = false;
        updateItems();
        if (onItemClickListener != null) {
            onItemClickListener.onClick(keys.get(index));
        }
    }

    private void updateItems() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setVisibility(expanded || i == selected ? VISIBLE : GONE);
        }
    }
}
