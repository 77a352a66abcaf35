/*
 * Loads a cube panorama from an image url template whose "%s" marks the face. Six face urls are
 * derived from it and queued after the preview image, and each loaded bitmap is handed to the
 * model created in EnablePlugin. Each load result is queued on panoplayer.events. Once seven
 * results have arrived, the player is told the panorama is loaded.
 */
package com.player.panoplayer.plugin;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.player.b.f;
import com.player.c.a;
import com.player.data.panoramas.PanoramaData;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.Plugin;
import com.player.util.DLog;
import com.player.util.PLImageLoaderQueue;
import com.player.util.QueueImageLoadingListener;

public class CubePlugin extends Plugin implements QueueImageLoadingListener {
	public CubePlugin(PanoPlayer panoplayer) {
		super(panoplayer);
	}

	private static final String TAG = CubePlugin.class.getSimpleName();
	a model;
	@Override
	public void EnablePlugin() {
		super.EnablePlugin();
		// A fresh model is installed on every enable, and the callbacks queued after SetPanoData
		// write into whichever model is current.
		model = new a();
		panoplayer.setMode(model);
	}

	@Override
	public void DisablePlugin() {
		super.DisablePlugin();
	}

	String fronturl;
	String backurl;
	String lefturl;
	String righturl;
	String upurl;
	String downurl;
	String previewpath;
	@Override
	public void SetPanoData(PanoramaData panodata) {
		super.SetPanoData(panodata);
		// Resetting the counter means a new panorama again needs seven completions before the
		// loaded notice is sent.
		loaded = 0;
		String url = panoramaData.image.url;
		previewpath = panoramaData.preview.url;
		// Every "%s" is replaced, so the template "pano_%s.jpg" yields "pano_f.jpg" for the front
		// face and "pano_d.jpg" for the bottom.
		fronturl = url.replaceAll("%s", "f");
		backurl = url.replaceAll("%s", "b");
		lefturl = url.replaceAll("%s", "l");
		righturl = url.replaceAll("%s", "r");
		upurl = url.replaceAll("%s", "u");
		downurl = url.replaceAll("%s", "d");
		PLImageLoaderQueue loaderq=new PLImageLoaderQueue(this);
		
		loaderq.addqueue(previewpath);
		loaderq.addqueue(fronturl);
		loaderq.addqueue(backurl);
		loaderq.addqueue(lefturl);
		loaderq.addqueue(righturl);
		loaderq.addqueue(upurl);
		loaderq.addqueue(downurl);
		loaderq.start();
	}

	int loaded = 0;

	@Override
	public void onLoadingComplete(final String imageUri, View arg1, final Bitmap loadedImage) {
		DLog.d(TAG, "imageUri loaded" + imageUri + "\n loaded index:" + loaded);
		f e = new f() {
			@Override
			public void run() {
				if (imageUri != null && !imageUri.isEmpty()) {
					// Urls are matched by exact string. The preview and the front face also call
					// model.a(context), while the other faces only store their bitmap.
					if (imageUri.equals(previewpath)) {
						model.a(loadedImage);
						model.a(context);
					} else if (imageUri.equals(fronturl)) {
						model.b(loadedImage);
						model.a(context);
					} else if (imageUri.equals(backurl)) {
						model.c(loadedImage);
					} else if (imageUri.equals(lefturl)) {
						model.d(loadedImage);
					} else if (imageUri.equals(righturl)) {
						model.e(loadedImage);
					} else if (imageUri.equals(upurl)) {
						model.f(loadedImage);
					} else if (imageUri.equals(downurl)) {
						model.g(loadedImage);
					}
					// The counter grows for any non-empty uri, even one that matches none of the
					// seven urls.
					loaded++;
					// preview plus six cube faces
					if (loaded == 7) {
						panoplayer.notifyPanoOnLoaded();
					}
				}
			}
		};
		panoplayer.events.add(e);

	}

	/**
	 * Failures are not counted, so after a failed face loaded stays below seven and no loaded
	 * notice is sent.
	 */
	@Override
	public void onLoadingError(String arg0, View arg1, FailReason arg2) {

	}

}
