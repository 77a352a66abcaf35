/*
 * Holds a preview's type string and URL, and can copy itself.
 */
package com.player.panoplayer.enitity;

public class PanoNodePreview implements Cloneable {
	public String type;
	public String url;

	/**
	 * Both fields are strings, so the copy made by super.clone already matches them field by
	 * field.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		PanoNodePreview nodePreview = (PanoNodePreview)super.clone();
		nodePreview.url = url;
		nodePreview.type = type;
		return nodePreview;
	}
}
