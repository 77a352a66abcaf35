package com.lanlevan.f4plus.ui.settings;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

/**
 * The settings screens' choice list: one row per text, the selected row checked. The screens move
 * the check themselves (setSelectedIndex) once a choice has taken effect.
 */
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {
    private String[] items;
    private int selectedIndex;
    private OnItemClickListener onItemClickListener;

    public RecyclerAdapter(String[] items, int selected) {
        this.items = items;
        this.selectedIndex = selected;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvItem.setText(items[position]);
        holder.tvItem.setChecked(position == selectedIndex);
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    /**
     * 点击监听事件接口.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, long id);
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {
        public CheckedTextView tvItem;

        public ViewHolder(final View itemView) {
            super(itemView);
            tvItem = (CheckedTextView) itemView.findViewById(android.R.id.text1);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(itemView, getAdapterPosition(), getItemId());
                    }
                }
            });
        }
    }
}
