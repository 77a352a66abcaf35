/*
 * Loads groups of image URLs through the shared Universal Image Loader instance, decoding each
 * into a bitmap of at most 4096x2048 with no view attached, and forwards results to a
 * QueueImageLoadingListener. init must configure that shared loader before start is called. Groups
 * wait in a FIFO list and start pops only the head group, issuing one request per URL with this
 * object as callback. Each finished request, whether completed, failed or cancelled, pops the next
 * group, so a group of three URLs can pull up to three further groups.
 */
package com.lanlevan.android_panoplayer.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.LinkedList;

public class PLImageLoaderQueue implements ImageLoadingListener {


	/**
	 * Target decode size and memory cache limit in pixels, width twice the height; every request
	 * in this class asks for this size.
	 */
	private static final int IMAGE_WIDTH_MAX = 4096;
	private static final int IMAGE_HEIGHT_MAX = 2048;
	/**
	 * Pending groups in FIFO order: add appends at the tail and startload pops the head.
	 */
	private LinkedList<QueueUrl> imageloaderqueue = null;
	/**
	 * May be null; each forwarding callback checks for null before calling it.
	 */
	private QueueImageLoadingListener mQueueImageLoadingListener;


	public PLImageLoaderQueue(QueueImageLoadingListener l) {
		imageloaderqueue = new LinkedList<PLImageLoaderQueue.QueueUrl>();
		mQueueImageLoadingListener = l;
	}

	/**
	 * Must run once with a Context before start, because every load goes through the singleton
	 * configured here.
	 */
	public static void init(Context context) {
		ImageLoader.getInstance().init(getConfig(context));
	}

	/**
	 * The config uses the custom decoder, caps memory cache entries at the max size, lowers worker
	 * priority to NORM_PRIORITY-2, keeps one size per URI in memory, names disk cache files by MD5
	 * of the URI, and runs tasks first in, first out.
	 */
	private static ImageLoaderConfiguration getConfig(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.imageDecoder(new PLImageDecoder(true))
		.memoryCacheExtraOptions(IMAGE_WIDTH_MAX, IMAGE_HEIGHT_MAX)
		.defaultDisplayImageOptions(getImageOption())
		.threadPriority(Thread.NORM_PRIORITY-2)
		.denyCacheImageMultipleSizesInMemory()
		.diskCacheFileNameGenerator(new Md5FileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.FIFO)
		.build();
		return config;
	}

	/**
	 * Images are scaled to the exact target, kept out of the memory cache and cached on disk; a
	 * new options object is built on each call.
	 */
	private static DisplayImageOptions getImageOption() {
		return new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.EXACTLY)
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.build();
	}

	/**
	 * One queue entry; all URLs in url are requested together when the entry is popped.
	 */
	private class QueueUrl{
		String queuename;
		String[] url;
	}
	/**
	 * 将图片加入到队列中
	 * @param url
	 * @return
	 */
	public PLImageLoaderQueue addqueue(String url){
		QueueUrl ur =new QueueUrl();
		// A single URL is wrapped in a one-element array so both add methods feed startload the
		// same shape.
		String[] arr = new String[]{url};
		ur.url = arr;
		imageloaderqueue.add(ur);
		return this;
	}
	
	public PLImageLoaderQueue addqueuearr(String[] url){
		QueueUrl ur =new QueueUrl();
		// The caller's array is stored without copying, so changes made to it before the entry is
		// popped change what gets loaded.
		ur.url = url;
		imageloaderqueue.add(ur);
		return this;
	}
	/**
	 * Only the head group is started here; later groups are pulled by the loading callbacks.
	 */
	public PLImageLoaderQueue start(){
		startload();
		return this;
	}
	
	private void startload(){
		// An empty queue ends the chain, so callbacks arriving after the last group do nothing;
		// the check also keeps pop from throwing on an empty list.
		if (imageloaderqueue.size()==0) {
			return;
		}
		QueueUrl qr = imageloaderqueue.pop();
		if (qr!=null) {
			String[] arrurl = qr.url;
			if (arrurl!=null) {
				for (int i = 0; i < arrurl.length; i++) {
					String url = arrurl[i];
					// A new aware per URL; because getId returns the instance hash, two requests
					// for the same URI do not share an id.
					PLNonViewAware aware = new PLNonViewAware(url, new ImageSize(IMAGE_WIDTH_MAX, IMAGE_HEIGHT_MAX), ViewScaleType.CROP);
					ImageLoader.getInstance().displayImage(url, aware, getImageOption(), this);
				}
			}
		}
	}
	
	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		Log.e("ImageLoader Cancell", "ImageLoader Cancell"+" imageUri: "+imageUri);
		startload();
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		DLog.w("ImageLoader onLoadingComplete", "ImageLoader"+" imageUri: "+imageUri +"\n size:"+loadedImage.getWidth());
		if (mQueueImageLoadingListener != null) {
			mQueueImageLoadingListener.onLoadingComplete(imageUri, view, loadedImage);
		}
		startload();
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		String message = "FailReason type: "+failReason.getType()+",FailReason cause:"+failReason.getCause();
		DLog.e("ImageLoader Failed",message);
		if (mQueueImageLoadingListener != null) {
			mQueueImageLoadingListener.onLoadingError(imageUri, view, failReason);
		}
		startload();
	}

	@Override
	public void onLoadingStarted(String arg0, View arg1) {
	}
}
