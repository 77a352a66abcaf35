/*
 * Single-method callback interface, onRefreshData, for asking a listener to refresh its data.
 */
package com.lanlevan.f4plus.ui.account.project.data;

public interface RefreshCallback {
  void onRefreshData();
}
