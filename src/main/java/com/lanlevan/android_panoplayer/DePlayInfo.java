/*
 * Holds the library version string and a global switch for log output.
 */
package com.lanlevan.android_panoplayer;

public class DePlayInfo {
	public static final String VERSION = "2.2.2";
	// 日志是否输出
	public static boolean LogEnable = true;
}
