/*
 * Contract for one row type: its layout, which items it handles, and how it binds them.
 */
package com.lanlevan.module.ui.adapter;

public interface ItemViewDelegate<T> {

    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolderBase holder, T t, int position);

}
