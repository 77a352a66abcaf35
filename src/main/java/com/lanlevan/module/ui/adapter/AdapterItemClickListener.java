/*
 * Callback that AdapterBase calls when a bound row's item view is tapped.
 */
package com.lanlevan.module.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface AdapterItemClickListener {
    void onItemClickListener(int position, RecyclerView.ViewHolder viewHolder, View view);
}
