/*
 * Generic RecyclerView adapter that keeps its rows in one ArrayList, toggleFileList, and pairs
 * each of its edit methods with the matching notify call so the view stays in step. Inserts skip
 * items the list already holds, compared by equals. Removals and updates look the item's index up
 * first and do nothing when it is absent. View holders are inflated from the layout id a subclass
 * supplies, and each bound row passes taps to an optional AdapterItemClickListener. It also offers
 * Glide image loading with a cached RequestOptions, and string formatting that uses the Context
 * captured when holders are created.
 */
package com.lanlevan.module.ui.adapter;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lanlevan.module.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class AdapterBase<T, VH extends ViewHolderBase> extends RecyclerView.Adapter<VH> {
    /**
     * Sentinel that getIndexInList returns for a missing item; -1 is also what List.indexOf
     * returns for a miss.
     */
    static final int INDEX_NONE = -1;

    AdapterItemClickListener itemClickListener;

    /**
     * Set from the parent view in onCreateViewHolder and null until the first holder is created,
     * so formatString needs at least one holder to exist.
     */
    Context context;

    /**
     * Backing list for every position the adapter reports; the insert methods keep duplicates out
     * by checking contains first.
     */
    ArrayList<T> toggleFileList = new ArrayList<>();

    /**
     * Built on the first placeholder call to loadImage and replaced whenever the other overload
     * receives a different options object.
     */
    RequestOptions options;

    public void setItemClickListener(AdapterItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Appends each element of list that is not already held and counts the additions, so they can
     * be reported as the tail of the list. Duplicates inside list are dropped too, because
     * contains also sees items added earlier in this loop. Example: with 3 items held and 2 new
     * items plus 1 repeat in list, size becomes 5 and itemCount is 2. A null list throws
     * NullPointerException at the loop.
     */
    public void itemInserted(ArrayList<T> list) {
        if (toggleFileList == null)
            toggleFileList = new ArrayList<>();

        int itemCount = 0;
        for (T t : list)
            if (!contains(t)) {
                ++itemCount;
                toggleFileList.add(t);
            }

        // Size minus itemCount is the index of the first appended item, 5 - 2 = 3 in the example;
        // when nothing was added an empty range is reported.
        notifyItemRangeInserted(toggleFileList.size() - itemCount, itemCount);
        notifyItemRangeChanged(0, itemCount);
    }

    /**
     * Returns the live backing list, not a copy, so changes made through it send no notify call to
     * the RecyclerView.
     */
    public ArrayList<T> getAdapterData() {
        return toggleFileList;
    }

    public boolean contains(T file) {
        if (toggleFileList != null) {
            return toggleFileList.contains(file);
        }
        return false;
    }

    /**
     * Appends one item unless it is already held, then rebinds every row so that the position each
     * row's click listener captured is refreshed.
     */
    public void itemInserted(T file) {
        if (toggleFileList == null)
            toggleFileList = new ArrayList<>();
        if (!contains(file)) {
            toggleFileList.add(file);
            // Because duplicates are excluded, indexOf finds the new item at size - 1.
            notifyItemInserted(toggleFileList.indexOf(file));
            notifyItemRangeChanged(0, toggleFileList.size());
        }
    }

    /**
     * Inserts at position and shifts later items down. Position must lie in 0..getItemCount()-1,
     * so this overload cannot append at the end and does nothing on an empty list.
     */
    public void itemInserted(int position, T file) {
        if (toggleFileList == null)
            toggleFileList = new ArrayList<>();
        if (!contains(file) && position >= 0 && position < getItemCount()) {
            toggleFileList.add(position, file);
            notifyItemInserted(toggleFileList.indexOf(file));
            notifyItemRangeChanged(0, toggleFileList.size());
        }
    }

    /**
     * The index is read before removal, because it can no longer be found once the item is gone;
     * the later rows are then rebound because their positions have shifted.
     */
    public void itemRemoved(T toggleFile) {
        int index = getIndexInList(toggleFile);
        if (index != INDEX_NONE) {
            toggleFileList.remove(toggleFile);
            notifyItemRemoved(index);
            notifyItemRangeChanged(0, toggleFileList.size());
        }
    }

    /**
     * For callers that loop over this list with an iterator positioned on toggleFile. Removing
     * through iterator.remove keeps that loop valid, whereas List.remove would make its next step
     * throw ConcurrentModificationException.
     */
    public void itemRemoved(Iterator<T> iterator, T toggleFile) {
        int index = getIndexInList(toggleFile);
        if (index != INDEX_NONE) {
            iterator.remove();
            notifyItemRemoved(index);
            notifyItemRangeChanged(0, toggleFileList.size());
        }
    }

    /**
     * Stores this instance in the slot of the equal element, so a newer object that equals the old
     * one replaces it, and then rebinds only that row.
     */
    public void itemUpdate(T toggleFile) {
        int index = getIndexInList(toggleFile);
        if (index != INDEX_NONE) {
            toggleFileList.set(index, toggleFile);
            notifyItemChanged(index);
        }
    }

    /**
     * Swaps two positions only when both lie in 0..size-1; any other pair is ignored.
     */
    public void itemSwap(int fromPos, int toPos) {
        if (fromPos >= 0 && fromPos < toggleFileList.size() && toPos >= 0 && toPos < toggleFileList.size()) {
            Collections.swap(toggleFileList, fromPos, toPos);
            notifyItemMoved(fromPos, toPos);
        }
    }

    /**
     * Returns the first index of an equal item, or INDEX_NONE when the list is null or holds no
     * equal item.
     */
    public int getIndexInList(T toggleFile) {
        if (toggleFileList != null && toggleFileList.contains(toggleFile)) {
            return toggleFileList.indexOf(toggleFile);
        }
        return INDEX_NONE;
    }

    /**
     * Empties the list in place and asks for a full rebind.
     */
    public void clearItems() {
        if (toggleFileList != null) {
            toggleFileList.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0..size-1.
     */
    public T getItemAt(int position) {
        return toggleFileList.get(position);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        // Inflated with a null root, so the layout params of the item layout's root are not
        // resolved against the RecyclerView.
        View view = View.inflate(context, getItemLayoutId(), null);
        VH vh = (VH) new ViewHolderBase(view);

        return vh;
    }

    /**
     * Runs on each row tap and can be overridden. The default passes the position and holder to
     * the listener when one is set, and always passes holder.itemView as the view.
     */
    public void clickView(int position, VH holder, View view) {
        if (itemClickListener != null)
            itemClickListener.onItemClickListener(position, holder, holder.itemView);
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        // A new listener is set on every bind and captures the position given at that time, which
        // is why the insert and remove methods rebind the rows whose positions changed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickView(position, holder, holder.itemView);
            }
        });
    }

    /**
     * The superclass sends payload binds to the two-argument onBindViewHolder, so a partial update
     * rebinds the whole row.
     */
    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        return toggleFileList.size();
    }

    /**
     * Layout resource that onCreateViewHolder inflates for every row.
     */
    @LayoutRes
    public abstract int getItemLayoutId();

    /**
     * The cached options are built only when none exist, so a later call with a different
     * placeholder reuses the first one; the call then goes to the other overload with those
     * options.
     */
    public AdapterBase loadImage(@Nullable Object model,
                                 @DrawableRes int placeholder, ImageView view) {

        if (options == null) {
            options = new RequestOptions()
                    .centerCrop()
                    .placeholder(placeholder)
                    .error(R.mipmap.public_detu_logo_empty_2)
                    .priority(Priority.HIGH)
                    .diskCacheStrategy(DiskCacheStrategy.NONE);
        }

        return loadImage(model, options, view);
    }

    public AdapterBase loadImage(@Nullable Object model, RequestOptions options, ImageView view) {

        // A null options object, or the very object already cached, loads the model without
        // applying options in this call. A different object is cached and set as the default
        // request options of the RequestManager for view.
        if (options == null || (options != null && options == this.options)) {
            Glide.with(view)
                    .load(model)
                    .into(view);
        } else {
            this.options = options;
            Glide.with(view)
                    .applyDefaultRequestOptions(options)
                    .load(model)
                    .into(view);
        }

        // Returns this so calls can be chained.
        return this;
    }

    /**
     * A null or empty value is formatted as an empty string.
     */
    public String formatString(@StringRes int strId, String value) {
        return String.format(context.getString(strId), TextUtils.isEmpty(value) ? "" : value);
    }

}
