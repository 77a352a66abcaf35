/*
 * Loads a sphere panorama split over several images, given as pipe-separated urls in the image
 * url. Each part is queued for loading, and each loaded bitmap is passed to the model with its
 * slot index, 0 to 4. The first image also sets the panorama size and aspect scale. The image in
 * slot 4 triggers the final model setup and the loaded notice. All model work is queued on
 * panoplayer.events.
 */
package com.player.panoplayer.plugin;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.player.b.f;
import com.player.c.e;
import com.player.data.panoramas.PanoramaData;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.Plugin;
import com.player.util.PLImageLoaderQueue;
import com.player.util.QueueImageLoadingListener;

public class Sphere4Plugin extends Plugin implements QueueImageLoadingListener {
	e model;
	public Sphere4Plugin(PanoPlayer panoplayer) {
		super(panoplayer);
	}
	private int RENDER_NUMBER=5;
	@Override
	public void SetPanoData(PanoramaData panodata) {
		super.SetPanoData(panodata);
		PLImageLoaderQueue loaderq=new PLImageLoaderQueue(this);
		String url = panoramaData.image.url; 
		Sphereurl = new String[RENDER_NUMBER];
		// Without a "|" nothing is queued and no load callback follows. For example,
		// "a.jpg|b.jpg|c.jpg|d.jpg|e.jpg" fills slots 0 to 4 in that order.
		if (!TextUtils.isEmpty(url) && url.contains("|")) {
			String[] files = url.split("\\|");
			RENDER_NUMBER=files.length;
			for (int i = 0; i < RENDER_NUMBER; i++) {
				Sphereurl[i] = files[i];
				loaderq.addqueue(Sphereurl[i]);
			}
			loaderq.start();
		}
	}
	
	String[] Sphereurl;
	@Override
	public void onLoadingComplete(final String imageUri, View arg1,
			final Bitmap loadedImage) {
		Log.e("spheref4", "imageUri loaded" + imageUri);
		f e = new f() {
			@Override
			public void run() {
				if (imageUri != null && !imageUri.isEmpty()) {
					if (imageUri.equals(Sphereurl[0])) {
						
						panoramaData.image.width = loadedImage.getWidth();
						panoramaData.image.height = loadedImage.getHeight();

						// The aspect is taken from slot 0 only; for example, 4096x2048 gives a
						// scale of 2.0.
						float scale = 1.f * panoramaData.image.width
								/ panoramaData.image.height;

						model.d(scale);

						model.a(loadedImage,0);
					
					} else if (imageUri.equals(Sphereurl[1])) {
						model.a(loadedImage,1);
					} else if (imageUri.equals(Sphereurl[2])) {
						model.a(loadedImage,2);
					} else if (imageUri.equals(Sphereurl[3])) {
						model.a(loadedImage,3);
					} else if (imageUri.equals(Sphereurl[4])) {
						model.a(loadedImage,4);
					}
					// Finishing depends on when slot 4 arrives, not on all slots being loaded. Any
					// slot that completes after slot 4 is applied after the loaded notice.
					if (!imageUri.isEmpty() && imageUri.equals(Sphereurl[4])) {
						model.a(panoramaData.image);
						model.a(context);
					}
					if (!imageUri.isEmpty() && imageUri.equals(Sphereurl[4])) {
						panoplayer.notifyPanoOnLoaded();
					}
				}
			}
		};
		panoplayer.events.add(e);
	}
	@Override
	public void onLoadingError(final String url, View arg1, FailReason arg2) {
		// A failure is reported as an error only when its url equals the whole image url; other
		// failures are ignored.
		if(!url.isEmpty()&&url.equals(panoramaData.image.url)){
			panoplayer.notifyPanoPlayOnError(PanoPlayer.PanoPlayerErrorCode.PANO_IMAGE_LOAD_ERROR);
		}
	}
}
