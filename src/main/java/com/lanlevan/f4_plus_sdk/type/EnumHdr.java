/*
 * Maps HDR codes 0 to 2 to off, on and auto.
 */
package com.lanlevan.f4_plus_sdk.type;

public enum EnumHdr {
	HDR_OFF(0),
	HDR_ON(1),
	HDR_AUTO(2);

	public int value;

	private EnumHdr(int value) {
		this.value = value;
	}

	public static EnumHdr valueOf(int value) {
		for (EnumHdr s : EnumHdr.values()) {
			if (s.value == value) {
				return s;
			}
		}
		// Unknown codes decode as HDR_OFF.
		return HDR_OFF;
	}
}
