/*
 * Contract for reporting that a data list came back empty or failed to load with a message.
 */
package com.lanlevan.f4plus.ui.account.project.data;

/**
 * emptyError
 */
public interface DataListErrorCallback<T> {

    void onDataListEmpty();

    void onDataLoadError(String errorMsg);

}
