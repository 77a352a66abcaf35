/*
 * Shows a single-image sphere panorama, which can be fed in three ways: by loading urls (the
 * preview, then the full image), by pushing a bitmap or buffer through setShowImage, or by giving
 * an external texture id. Each path queues its model updates on panoplayer.events. The isfirstinit
 * flag is reset by SetPanoData. Because of it, only the first pushed frame sets the image size and
 * runs the full model setup; later frames only replace the picture.
 */
package com.player.panoplayer.plugin;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.player.b.f;
import com.player.b.p;
import com.player.data.panoramas.PanoramaData;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.Plugin;
import com.player.panoplayer.ViewMode;
import com.player.util.DLog;
import com.player.util.PLImageLoaderQueue;
import com.player.util.QueueImageLoadingListener;

public class SpherePlugin extends Plugin implements QueueImageLoadingListener {
	
	boolean isfirstinit = false;

	public SpherePlugin(PanoPlayer panoplayer) {
		super(panoplayer);
	}

	private String getTag() {
		return "SpherePlugin";
	}

	@Override
	public void SetPanoData(PanoramaData panodata) {
		super.SetPanoData(panodata);
		isfirstinit = false;
		
		PLImageLoaderQueue loaderq=new PLImageLoaderQueue(this);
		// Blank urls are skipped. Only the full image's completion is acted on, so a loaded
		// preview is just logged.
		if(panodata.preview.url!=null&&!TextUtils.isEmpty(panodata.preview.url))
			loaderq.addqueue( panodata.preview.url);
		if(panodata.image.url!=null&&!TextUtils.isEmpty(panodata.image.url))
			loaderq.addqueue( panodata.image.url);
		loaderq.start();
		
	}
	
	public void setTextureId(final int textureId, final int width, final int height) {
		
		if (model != null) {
			if (model.Y == null) {
				model.a((Bitmap) null);
			}
			model.Y.setTextureId(textureId);
		}
		f e = new f()
		{
			public void run()
			{
				panoramaData.image.width = width;
				panoramaData.image.height = height;
				model.a(false);
				// With isreplay_f4 the scale is height over width, otherwise width over height;
				// for example, 3840x1920 gives 0.5 or 2.0.
				if (panoramaData.image.isreplay_f4) {
					float scale = 1.0f * height / width;
					model.d(scale);
				} else {
					float scale = 1.0f * width / height;
					model.d(scale);
				}
				model.a(panoramaData.image);
				model.a(context);

				panoplayer.notifyPanoOnLoaded();
			}
		};
		panoplayer.events.add(e);
	}

	public ViewMode getViewMode() {
		return model.I;
	}

	@Override
	public void setShowImage(final Bitmap bmp) {
		Log.d(getTag(), "setShowImage()");
		// Nothing is queued when either the bitmap or the model is missing.
		if (bmp == null || model == null) {
			return;
		}
		f Event = new f() {
			@Override
			public void run() {
				if (!isfirstinit) {
					panoramaData.image.width = bmp.getWidth();
					panoramaData.image.height = bmp.getHeight();
					isfirstinit = true;
					// On the first frame only, the image size and filter are taken from this
					// bitmap before the model is set up.
					panoramaData.image.deviveFilterWithBitmap(bmp);
					model.a(Scale3K);
					model.a(bmp);
					model.a(panoramaData.image);
					model.a(context);
				} else {
					model.a(bmp);
				}
				// The bitmap is recycled inside the queued work, so a caller must not draw with it
				// again once it has been passed here.
				bmp.recycle();
			}
		};
		panoplayer.events.add(Event);
	}
	
	@Override
	public void setShowImage( final p buffer ) {
		Log.d(getTag(), "setShowImage()");
		if (buffer == null || model == null) {
			return;
		}
		f Event = new f() {
			@Override
			public void run() {
				if (!isfirstinit) {
					panoramaData.image.width = buffer.d;
					panoramaData.image.height = buffer.e;
					isfirstinit = true;
					// Unlike the bitmap path, the buffer path sets model.d and skips
					// deviveFilterWithBitmap and model.a(Scale3K). Its size comes from buffer.d
					// and buffer.e.
					model.d	 = true;
					model.a(buffer);
					model.a(panoramaData.image);
					model.a(context);
				} else {
					model.a(buffer);
				}
			}
		};
		panoplayer.events.add(Event);
	}

	@Override
	public void onLoadingComplete(final String imageUri, View arg1, final Bitmap loadedImage) {
		DLog.i( getTag(), "imageUri loaded" + imageUri);
		// The preview's completion ends here, so only the full image reaches the model.
		if (TextUtils.isEmpty(imageUri) ||!imageUri.equals(panoramaData.image.url)) 
			return;
		f e = new f() {
			@Override
			public void run() {
				panoramaData.image.width = loadedImage.getWidth();
				panoramaData.image.height = loadedImage.getHeight();
				
				panoramaData.image.deviveFilterWithBitmap(loadedImage);

				model.a(Scale3K) ;
				
				// The result of this call decides the error below. When it is false, the loaded
				// notice is sent first and then the error.
				boolean	is3KLoaded = model.a(loadedImage,panoramaData.image.isreplay_f4);
				
				model.a(panoramaData.image);
				model.a(context);
				
				if (!imageUri.isEmpty() && imageUri.equals(panoramaData.image.url)) {
					panoplayer.notifyPanoOnLoaded();
				}
				
				if( !is3KLoaded  &&  imageUri.equals(panoramaData.image.url) ) { 
					panoplayer.notifyPanoPlayOnError( PanoPlayer.PanoPlayerErrorCode.PANO_IMAGE_LOAD_ERROR );
				}
			}
		};
		panoplayer.events.add(e);
		
	}

	@Override
	public void onLoadingError(final String uri, View arg1, FailReason arg2) {
		// A failure of the preview url is ignored; only a failure of the full image reports an
		// error.
		if(!uri.isEmpty()&&uri.equals(panoramaData.image.url)){
			panoplayer.notifyPanoPlayOnError(PanoPlayer.PanoPlayerErrorCode.PANO_IMAGE_LOAD_ERROR);
		}
	}
}
