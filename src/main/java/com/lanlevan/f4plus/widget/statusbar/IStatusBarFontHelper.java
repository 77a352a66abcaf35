/*
 * Declares how to switch an activity's status bar icons between light and dark.
 */
package com.lanlevan.f4plus.widget.statusbar;

import android.app.Activity;

public interface IStatusBarFontHelper {
	/**
	 * 修改状态栏字体图标的明暗模式
	 *
	 * @return 是否设置成功
	 */
	public boolean setStatusBarLightMode(Activity activity, boolean dark);
}
