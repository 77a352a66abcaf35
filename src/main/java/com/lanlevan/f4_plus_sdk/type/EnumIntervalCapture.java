/*
 * Maps interval codes, each equal to the seconds it names, to constants.
 */
package com.lanlevan.f4_plus_sdk.type;

public enum EnumIntervalCapture {

	INTERVAL_OFF(0),    // 关闭
	INTERVAL_5S(5),    // 5秒
	INTERVAL_10S(10),    // 10秒
	INTERVAL_20S(20),    // 20秒
	INTERVAL_30S(30);    // 30秒

	public int value;

	private EnumIntervalCapture(int value) {
		this.value = value;
	}

	/**
	 * Only exact values match; 15 decodes as INTERVAL_OFF, not the nearest step.
	 */
	public static EnumIntervalCapture valueOf(int v) {
		for (EnumIntervalCapture s : EnumIntervalCapture.values()) {
			if (s.value == v) {
				return s;
			}
		}
		return INTERVAL_OFF;
	}
}
