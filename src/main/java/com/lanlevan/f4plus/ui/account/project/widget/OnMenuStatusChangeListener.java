/*
 * Declares two no-argument callbacks an implementer receives when a menu opens or closes.
 */
package com.lanlevan.f4plus.ui.account.project.widget;

public interface OnMenuStatusChangeListener {
    void onMenuOpened();
    void onMenuClosed();
}
