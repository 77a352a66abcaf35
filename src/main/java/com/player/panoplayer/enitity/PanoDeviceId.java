/*
 * Maps integer device codes to named device kinds, with -1 reserved for an unknown device.
 */
package com.player.panoplayer.enitity;

public enum PanoDeviceId {
	PanoDeviceId_UNKNOW(-1),
	PanoDeviceId_2_1(0),
	PanoDeviceId_SPHERE_800(1),
	PanoDeviceId_SPHERE_S(11),
	PanoDeviceId_482(101),
	PanoDeviceId_SPHERE_360(360),
	PanoDeviceId_TWO_SPHERE(2000), 
	PanoDeviceId_SPHERE_DETU_TWINS(2002),
	PanoDeviceId_SPHERE_THETAS(2003),
	PanoDeviceId_SPHERE_INSTA_360(2004),
	PanoDeviceId_SPHERE_Real3D(2005),
	PanoDeviceId_SPHERE_DETU_F4(4001),
	PanoDeviceId_SPHERE_DETU_M1(4003),
	;

	/**
	 * This is the integer code passed in and out; it is not the ordinal. For example,
	 * PanoDeviceId_482 has ordinal 4 but code 101.
	 */
	public int deviceId;
	private PanoDeviceId(int id){
		this.deviceId = id;
	}

	/**
	 * Looks up a constant by its integer code, not by ordinal, and returns PanoDeviceId_UNKNOW for
	 * any code without a case. For example, values(360) gives PanoDeviceId_SPHERE_360, and
	 * values(7) gives PanoDeviceId_UNKNOW.
	 */
	public static PanoDeviceId values(int id){
		PanoDeviceId retType;
		switch (id) {
			case -1:{
				retType = PanoDeviceId_UNKNOW;
				break;
			}
			case 0:{
				retType = PanoDeviceId_2_1;
				break;
			}
			case 1:{
				retType = PanoDeviceId_SPHERE_800;
				break;
			}
			case 2002:{
				retType = PanoDeviceId_SPHERE_DETU_TWINS;
				break;
			}
			case 2003: {
				retType = PanoDeviceId_SPHERE_THETAS;
				break;
			}
			case 2004: {
				retType = PanoDeviceId_SPHERE_INSTA_360;
				break;
			}
			case 2005: {
				retType = PanoDeviceId_SPHERE_Real3D;
				break;
			}

			case 4001: {
				retType = PanoDeviceId_SPHERE_DETU_F4;
				break;
			}

			case 4003: {
				retType = PanoDeviceId_SPHERE_DETU_M1;
				break;
			}

			case 101:{
				retType = PanoDeviceId_482;
				break;
			}
			case 11:{
				retType = PanoDeviceId_SPHERE_S;
				break;
			}
			case 360: {
				retType = PanoDeviceId_SPHERE_360;
				break;
			}
			// Any code not listed above ends up here instead of throwing.
			default:{
				retType = PanoDeviceId_UNKNOW;
				break;
			}
		}
		return retType;
	}
}
