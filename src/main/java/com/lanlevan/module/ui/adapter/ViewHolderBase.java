package com.lanlevan.module.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * Item holder of the module's adapters: finds the item's views by id once and keeps them.
 */
public class ViewHolderBase extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolderBase(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    public <T extends View> T findViewById(int id) {
        return getView(id);
    }

    public View getConvertView() {
        return itemView;
    }
}
