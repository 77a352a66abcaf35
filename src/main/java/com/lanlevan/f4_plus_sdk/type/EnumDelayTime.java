package com.lanlevan.f4_plus_sdk.type;

public enum EnumDelayTime {

	DELAY_CLOSE(0),
	/**
	 * The codes are 0, 3 and 10, so the value and the position differ.
	 */
	DELAY_1S(3),
	DELAY_3S(10);

	public int value;

	private EnumDelayTime(int value) {
		this.value = value;
	}

	/**
	 * Unknown values fall back to DELAY_CLOSE.
	 */
	public static EnumDelayTime valueOf(int value) {
		for (EnumDelayTime e : EnumDelayTime.values()) {
			if (e.value == value) {
				return e;
			}
		}

		return DELAY_CLOSE;
	}

	/**
	 * @param v delay time value from the camera
	 * @return list position of the value, 0 if not found
	 */
	public static int indexOfValue(int v) {
		EnumDelayTime[] ls = values();
		for(int i = 0; i < ls.length; ++i) {
			if(ls[i].value == v) {
				return i;
			}
		}

		return 0;
	}

	/**
	 * @return list position of this delay time
	 */
	public int index() {
		return indexOfValue(value);
	}
}
