/*
 * Maps frequency codes 0 to 2 to auto, 50 Hz and 60 Hz.
 */
package com.lanlevan.f4_plus_sdk.type;

public enum EnumFreq {
	FREQ_AUTO(0),
	FREQ_50HZ(1),
	FREQ_60HZ(2);

	public int value;

	private EnumFreq(int value) {
		this.value = value;
	}

	public static EnumFreq valueOf(int value) {
		for (EnumFreq s : EnumFreq.values()) {
			if (s.value == value) {
				return s;
			}
		}
		// Unknown codes decode as FREQ_AUTO.
		return FREQ_AUTO;
	}
}
