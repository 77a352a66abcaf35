/*
 * Shares a link or a single image to a social platform through the Umeng share SDK, as the share
 * back end used for every platform except Twitter. The caller sets the share content on the base
 * class and then calls doShare(), which builds either an image or a web-link media object and
 * starts a ShareAction. The SDK reports back through umShareListener, which writes the outcome
 * into the same shared content object and hands it to the base class's finish or fail path.
 * Results from other activities must be forwarded through onActivityResult so the SDK can finish
 * its flow.
 */
package com.lanlevan.dtshare.core.umeng;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.lanlevan.dtshare.core.AbsShareBase;
import com.lanlevan.dtshare.core.DTShareCallback;
import com.lanlevan.dtshare.core.DTShareContent;
import com.lanlevan.dtshare.core.DTShareResult;
import com.lanlevan.dtshare.core.ShareMedia;
import com.lanlevan.module.libs.LogUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;

/**
 * 友盟 分享
 */
public class UmengShare extends AbsShareBase {
	
	private final static String TAG = "UmengShare";
	/**
	 * Static, so every instance shares it; each constructor replaces it with the API bound to its
	 * own activity.
	 */
	private static UMShareAPI umShareAPI = null;
	private int share_media; //分享的媒体
	
	public UmengShare(DTShareCallback callBack, @NonNull Activity activity) {
		super(callBack, activity);
		umShareAPI = UMShareAPI.get(activity);
	}
	
 
 
    @Override
    public UmengShare doShare() {
    	// Reads the content set earlier with setShareContent, so that call must come before
    	// doShare (DTShareAPI chains them in that order).
    	shareContent(getShareContent());
		return this;
	}
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	LogUtil.i(TAG, "onActivityResult()--->arg0:"+requestCode+"\t arg1:"+data);
    	// Without this forwarding, the SDK never completes shares that return through another
    	// activity, and the listener callbacks are not reached.
    	umShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    //内部进行分享    
    private void shareContent(DTShareContent shareContent) {
    	int share_media = shareContent.getShare_media(); 
		String targetUrl = shareContent.getShareTargetUrl();
		String shareTitle = shareContent.getShareTitle();
		Bitmap shareBitmap = shareContent.getShareBitmap();
		String shareDesc = shareContent.getShareDescription();
		String imageUrl = shareContent.getShareImageUrl();   //网络地址或本地文件
 
		UMWeb shareMedia = null;
		UMImage thumb = null ;
		UMImage image = null ;
		
		// A bitmap takes precedence over imageUrl. In that case thumb stays null. If neither a
		// bitmap nor a non-empty URL is given, image stays null too.
		if(shareBitmap != null){  //先处理Bitmap
			image = new UMImage(getActivity(), shareBitmap); 
		}else if(!TextUtils.isEmpty(imageUrl)){ //照片分享  
			// An http or https URL is passed to the SDK as a remote image. Any other string is
			// treated as a local file path, for example "/sdcard/a.jpg".
			if (URLUtil.isNetworkUrl(imageUrl)) {// 处理网络图
				image = new UMImage(getActivity(), imageUrl);
				thumb = new UMImage(getActivity(), imageUrl);
			} else { // 本地图片
				image = new UMImage(getActivity(),  new File(imageUrl)); 
				thumb = new UMImage(getActivity(),   new File(imageUrl)); 
			}
		}
		
 
		// A photo-only share sends the image itself. Otherwise the image becomes the thumbnail of
		// a web page built from the target URL, title and description.
		if(shareContent.onlySharePhoto()){
			LogUtil.i(TAG,"执行纯图分享 !!! ");
			if(image != null){
				image.setThumb(thumb); //设置缩略图   
			}
		}else{
			LogUtil.i(TAG,"执行链接分享 !!! ");
			shareMedia = new UMWeb(targetUrl);
			shareMedia.setTitle(shareTitle);
			shareMedia.setDescription(shareDesc);
			shareMedia.setThumb(image); 
		}
		
		LogUtil.i(TAG, "ImageUrl:" + shareContent.getShareImageUrl());
	  
	 
		if (ShareMedia.umengShareSupport(share_media)) {
			// The integer media code is used directly as an index into the SDK's platform enum, so
			// codes must follow that enum's order; umengShareSupport is checked first.
			SHARE_MEDIA platform = SHARE_MEDIA.values()[share_media]; 
			// shareMedia is non-null only on the link branch, so a photo-only share falls through
			// to sending the image.
			if(shareMedia != null){
				new ShareAction(getActivity()).setPlatform(platform)
					.withMedia(shareMedia)
					.setCallback(umShareListener)
					.share();
			}else{
				new ShareAction(getActivity()).setPlatform(platform)
				.withMedia(image)
				.setCallback(umShareListener)
				.share();
			}
			
		} else{ 
			LogUtil.e(TAG, "mShareMedia :  " + share_media + " not support  to share !!!");
		}
	}
    
    private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {
			LogUtil.i(TAG, "share--->onStart()");
		}
		@Override
		public void onResult(SHARE_MEDIA platform) {
			LogUtil.i(TAG, "share--->onResult()"); 
	    	// Each outcome is written into the same content object the share started with before
	    	// it is passed to the base class, so callers can read the result from it.
	    	DTShareContent shareContent = getShareContent();
	    	shareContent.setShareResult(DTShareResult.SUCCESS);
	    	shareFinished(shareContent);
		}
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			LogUtil.e(TAG, "share--->onError()");
			if(t != null) LogUtil.e(TAG, "share--->onError : " + t.getMessage());
	    	DTShareContent shareContent = getShareContent();
	    	shareContent.setShareResult(DTShareResult.FAIL);
	    	shareFailed(DTShareCallback.Error.ERROR_OTHERS, shareContent);
		}
		@Override
		public void onCancel(SHARE_MEDIA platform) {
			LogUtil.i(TAG, "share--->onCancel()");
	    	DTShareContent shareContent = getShareContent();
	    	shareContent.setShareResult(DTShareResult.CANCEL);
	    	// A user cancel goes through the failure path, with CANCEL as the error and the result
	    	// set to CANCEL.
	    	shareFailed(DTShareCallback.Error.CANCEL, shareContent);
		}
	};

 
 
}
