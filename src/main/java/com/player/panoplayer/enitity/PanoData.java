/*
 * Groups the image, view and preview nodes that describe one panorama.
 */
package com.player.panoplayer.enitity;

public class PanoData implements Cloneable {
	public PanoNodeImage nodeImage;
	public PanoNodeView nodeView;
	public PanoNodePreview nodePreview;

	/**
	 * Deep copies the node by cloning each of the three child nodes in turn, so each of them must
	 * be set before calling.
	 */
	@Override
	public Object clone() {
		PanoData panoData = null;
		try {
			panoData = (PanoData)super.clone();
			panoData.nodeImage = (PanoNodeImage)nodeImage.clone();
			panoData.nodeView = (PanoNodeView)nodeView.clone();
			panoData.nodePreview = (PanoNodePreview)nodePreview.clone();
		}catch (Exception exception) {
			// do nothing;
		}
		return panoData;
	}
}
