/*
 * A view-less target for the image loader whose id is the instance's own hash code, so each
 * instance counts as a separate target.
 */
package com.lanlevan.android_panoplayer.core;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;

/**
 * 和View无关的ImageAware，id取自身hashCode
 */
public class PLNonViewAware extends NonViewAware {

	public PLNonViewAware(ImageSize imageSize, ViewScaleType viewScaleType) {
		super(imageSize, viewScaleType);
	}

	public PLNonViewAware(String imageUri, ImageSize imageSize, ViewScaleType viewScaleType) {
		super(imageUri, imageSize, viewScaleType);
	}

	/**
	 * Identity-based id, so the id differs between instances even when they carry the same URI.
	 */
	@Override
	public int getId() {
		return hashCode();
	}
}
