/*
 * Lists the view modes with explicit codes 1 to 9, which PanoNodeView.getViewModeValue reports
 * instead of ordinals.
 */
package com.player.panoplayer.enitity;

public enum PanoViewMode {
	DEF(1),
	FISHEYE(2),
	VR_HORIZONTAL(3),
	VR_VERTICAL(4),
	ORIGINAL(5),
	FLAT(6),
	LITTLEPLANET(7),
	SPHERE(8),
	SPACE3D(9);

	public int mViewMode;
	private PanoViewMode(int viewMode) {
		mViewMode = viewMode;
	}
}
