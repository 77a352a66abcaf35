/*
 * Shows a single wide-angle still image. SetPanoData installs a new model and queues the image URL
 * for loading. When the load completes, handing the bitmap to the model is put off to an event in
 * panoplayer.events, and the player is told the pano has loaded. setShowImage replaces the picture
 * the same way, and does full model setup only on its first call after SetPanoData.
 */
package com.player.panoplayer.plugin;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.player.b.f;
import com.player.c.k;
import com.player.data.panoramas.PanoramaData;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.Plugin;
import com.player.util.PLImageLoaderQueue;
import com.player.util.QueueImageLoadingListener;

/**
 * 广角看图插件
 *
 */
public class WideAngleImgPLugin extends Plugin implements QueueImageLoadingListener {
	k model;

	boolean isinit = false;

	public WideAngleImgPLugin(PanoPlayer panoPlayer) {
		super(panoPlayer);
	}

	@Override
	public void EnablePlugin() {
		super.EnablePlugin();
	}

	@Override
	public void DisablePlugin() {
		super.DisablePlugin();
	}

	@Override
	public void SetPanoData(PanoramaData data) {
		super.SetPanoData(data);
		panoramaData = data;
		// Reset so the next setShowImage does full model setup for the new data.
		isinit = false;
		model = new k();
		panoplayer.setMode(model);
		PLImageLoaderQueue mPanoQueue = new PLImageLoaderQueue(this);
		mPanoQueue.addqueue(panoramaData.image.url);
		mPanoQueue.start();
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		Log.d("", "imageUri loaded" + imageUri);
		final String imageUri2 = imageUri;
		final Bitmap loadedImage2 = loadedImage;
		f event = new f() {

			@Override
			public void run() {
				// Only the URL of the current pano data is accepted, so loads for earlier data are
				// ignored.
				if (imageUri2 != null && !imageUri2.isEmpty() ) {
					if (imageUri2.equals(panoramaData.image.url)) {
						model.a(loadedImage2);
						model.a(panoramaData.image);
						model.a(context);
					}
				}
				
			}
		};
		panoplayer.events.add(event);
		// Called at once when the load completes, not from inside the queued event.
		panoplayer.notifyPanoOnLoaded();
	}

	@Override
	public void onLoadingError(String imageUri, View view, FailReason failReason) {
	}

	@Override
	public void setShowImage(final Bitmap bmp) {
		if (bmp != null && model != null) {
			// 此为渲染线程
			f event = new f() {

				@Override
				public void run() {
					// The first image after SetPanoData also passes the image data and context to
					// the model. Later images only replace the bitmap.
					if (isinit == false) {
						isinit = true;
						model.a(bmp);
						model.a(panoramaData.image);
						model.a(context);
					} else {
						model.a(bmp);
					}
					// The bitmap is recycled after the model has taken it, so callers must not use
					// bmp after passing it here.
					bmp.recycle();
				}
			};
			panoplayer.events.add(event);
		}
	}
}
