/*
 * Callback through which a menu reports the index of its chosen item.
 */
package com.lanlevan.f4plus.ui.account.project.widget;

public interface OnMenuSelectedListener {
    void onMenuSelected(int index);
}
