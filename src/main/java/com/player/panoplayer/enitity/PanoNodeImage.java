/*
 * Describes the source of a panorama: its resource kind, device kind, image URLs, calibration
 * string and a flag. Its getters turn both enums into integers.
 */
package com.player.panoplayer.enitity;

public class PanoNodeImage implements Cloneable {
	public PanoResourceType panoResourceType;
	public PanoDeviceId panoDeviceId;
	public String[] urls;
	public String calibration;
	public boolean isreplay_f4;


	/**
	 * Returns the ordinal, so the order of constants in PanoResourceType sets the value; for
	 * example, VIDEO gives 2.
	 */
	public int getPanoResourceTypeValue(){
		return panoResourceType.ordinal();
	}

	/**
	 * Returns the device's explicit code, not its ordinal.
	 */
	public int getPanoDeviceIdValue(){
		return panoDeviceId.deviceId;
	}

    @Override
    public Object clone() throws CloneNotSupportedException {
		PanoNodeImage nodeImage = (PanoNodeImage)super.clone();
		nodeImage.panoResourceType = panoResourceType;
		nodeImage.panoDeviceId = panoDeviceId;
		nodeImage.calibration = calibration;
		// urls must be non-null here, otherwise reading its length throws NullPointerException.
		int urlCount = urls.length;
		// The copy gets its own array, so replacing entries in one node's array does not affect
		// the other; the strings themselves are shared.
		nodeImage.urls = new String[urlCount];
		for (int urlIndex = 0; urlIndex < urlCount; urlIndex++) {
			nodeImage.urls[urlIndex] = urls[urlIndex];
		}
        return nodeImage;
    }
}
