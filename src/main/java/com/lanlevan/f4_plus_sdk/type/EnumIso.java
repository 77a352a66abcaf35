/*
 * Maps ISO codes 6 to 12 to ISO 100 through 6400, doubling with each step.
 */
package com.lanlevan.f4_plus_sdk.type;

public enum EnumIso {

	ISO_100(6),
	ISO_200(7),
	ISO_400(8),
	ISO_800(9),
	ISO_1600(10),
	ISO_3200(11),
	ISO_6400(12);

	public int value;

	private EnumIso(int value) {
		this.value = value;
	}

	/**
	 * Codes below 6 or above 12 decode as ISO_100.
	 */
	public static EnumIso valueOf(int value) {
		for (EnumIso e : EnumIso.values()) {
			if (e.value == value) {
				return e;
			}
		}
		return ISO_100;
	}
}
