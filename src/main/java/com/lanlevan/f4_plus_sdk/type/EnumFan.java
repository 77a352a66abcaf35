/*
 * Maps fan codes 1 and 0 to on and off.
 */
package com.lanlevan.f4_plus_sdk.type;

public enum EnumFan {

	FAN_ON(1),
	FAN_OFF(0);

	public int value;

	private EnumFan(int value) {
		this.value = value;
	}

	public static EnumFan valueOf(int v) {
		for (EnumFan f : EnumFan.values()) {
			if (f.value == v) {
				return f;
			}
		}

		// Unknown codes decode as FAN_ON.
		return FAN_ON;
	}
}
