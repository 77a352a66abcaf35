/*
 * Callback for the loader queue that receives successful and failed loads; cancellations are never
 * passed to it.
 */
package com.lanlevan.android_panoplayer.core;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**错误参考  {@link com.nostra13.universalimageloader.core.listener.ImageLoadingListener}
 * 队列的图片加载监听器
 */
public interface QueueImageLoadingListener {
	
	/**
	 * Called when a URL fails, before the queue pulls its next group.
	 */
	void onLoadingError(String imageUri, View view, FailReason failReason);

	/**
	 * Called with the decoded bitmap for each URL that loads.
	 */
	void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);
}
