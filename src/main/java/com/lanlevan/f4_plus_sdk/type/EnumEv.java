/*
 * Maps exposure value codes 0 to 12 to constants, with 6 as the midpoint EV_0.
 */
package com.lanlevan.f4_plus_sdk.type;

public enum EnumEv {

	EV_F6(0),
	EV_F5(1),
	EV_F4(2),
	EV_F3(3),
	EV_F2(4),
	EV_F1(5),
	EV_0(6),
	EV_Z1(7),
	EV_Z2(8),
	EV_Z3(9),
	EV_Z4(10),
	EV_Z5(11),
	EV_Z6(12);

	public int value;

	private EnumEv(int value) {
		this.value = value;
	}

	public static EnumEv valueOf(int value) {
		for (EnumEv e : EnumEv.values()) {
			if (e.value == value) {
				return e;
			}
		}
		// Unknown codes fall back to EV_0, value 6.
		return EV_0;
	}
}
