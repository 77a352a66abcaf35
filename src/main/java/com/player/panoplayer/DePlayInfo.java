/*
 * Holds the library version string and a global logging switch.
 */
package com.player.panoplayer;

public class DePlayInfo {
	/**
	 * 版本号
	 */
	public static final String VERSION = "2.2.2";

	/**
	 * 是否开启日志，默认开启.<br>
	 * 建议开发者发布应用时置为false
	 */
	public static boolean LogEnable = true;

}
