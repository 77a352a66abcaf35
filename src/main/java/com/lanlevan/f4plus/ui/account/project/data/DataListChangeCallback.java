/*
 * Contract through which a list owner reports loaded lists, single-item loads and updates,
 * load-more, refresh and removals of items of type T.
 */
package com.lanlevan.f4plus.ui.account.project.data;

import java.util.ArrayList;

public interface DataListChangeCallback<T> {

    void onDataLoaded(ArrayList<T> data);

    void onDateUpdate(T data);

    void onDataLoaded(T data);

    void onDateLoadMore();

    void onDateRefresh();

    void onDateRemoved(T data);
    
}
