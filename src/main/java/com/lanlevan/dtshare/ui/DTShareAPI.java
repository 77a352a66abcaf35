/*
 * Single entry point for login and sharing: it picks a concrete login or share handler by media
 * code and keeps it until the handler reports that it has finished. One static instance is shared
 * by all callers. It holds the current activity only through a static weak reference, which get()
 * re-points whenever a different or collected activity is seen. The hosting activity must forward
 * onActivityResult here so the pending login or share handler can receive platform results. Both
 * login and share check network availability first and report offline status through the caller's
 * callback.
 */
package com.lanlevan.dtshare.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.lanlevan.dtshare.core.AbsLogInBase;
import com.lanlevan.dtshare.core.AbsShareBase;
import com.lanlevan.dtshare.core.AppInstall;
import com.lanlevan.dtshare.core.BitmapScale;
import com.lanlevan.dtshare.core.DTLoginCallback;
import com.lanlevan.dtshare.core.DTShareCallback;
import com.lanlevan.dtshare.core.DTShareContent;
import com.lanlevan.dtshare.core.ILoginFinishCallback;
import com.lanlevan.dtshare.core.IShareFinishCallback;
import com.lanlevan.dtshare.core.detu.DetuLogin;
import com.lanlevan.dtshare.core.twitter.TwitterLogin;
import com.lanlevan.dtshare.core.twitter.TwitterShare;
import com.lanlevan.dtshare.core.umeng.FacebookLogin;
import com.lanlevan.dtshare.core.umeng.UmengLogin;
import com.lanlevan.dtshare.core.umeng.UmengShare;
import com.lanlevan.module.libs.DTUtils;
import com.lanlevan.module.libs.LogUtil;
import com.lanlevan.module.net.user.NetIdentity;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 分享/登录入口
 */
public class DTShareAPI  implements ILoginFinishCallback,IShareFinishCallback {
	private final static String TAG = "DTShareAPI";
	/**
	 * Weak, so the singleton does not keep a finished activity alive; getActivity() can therefore
	 * return null.
	 */
	private static WeakReference<Activity> activityWeakReference = null;
	private static DTShareAPI instanceApi= null;
	private AbsLogInBase logInBase;
	private AbsShareBase shareBase;
 
	//load 和 share 公用一个实例
	public static DTShareAPI get(Activity activity){
		// The first call creates the instance. Later calls keep it but rebind to the passed
		// activity if the stored one was collected or differs.
		if(instanceApi == null){
			instanceApi = new DTShareAPI(activity);
		}else if(getActivity() == null || getActivity().getWindow() !=  activity.getWindow() 
					|| getActivity() != activity){
			setContext(activity);   
		} 
		return instanceApi;
	}
 
    /**
     * Only the most recent login and share handlers are held; each is nulled by its finish
     * callback, after which results are only logged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	if(logInBase != null){
			LogUtil.i(TAG,"onActivityResult() "+"---> logInBase.onActivityResult  "); 
    		logInBase.onActivityResult(requestCode, resultCode, data);
    	}else{
			LogUtil.i(TAG,"onActivityResult() "+" is logInBase null !!!"); 
    	}/*if-else*/
    	
    	if(shareBase != null){
			LogUtil.i(TAG,"onActivityResult() "+"---> shareBase.onActivityResult "); 
    		shareBase.onActivityResult(requestCode, resultCode, data);
    	}else{
			LogUtil.i(TAG,"onActivityResult()  shareBase"+"  is null"); 
    	}/*if-else*/
	}
	
	//登出
	public void logout(){
		NetIdentity.logout();
		// The session is cleared even when no activity is available; the ordered broadcast
		// announcing the state change is then skipped.
		if(getActivity() != null){
			Intent intent = new Intent();
			intent.setAction("com.lanlevan.login.stateChange");
			getActivity().sendOrderedBroadcast(intent, null);
		}
	}
	
	/*
	 * 都途账号登录 
	 */
	public void loginDeTu(String loginName, String loginPassword,DTLoginCallback mLoginCallback) {
		this.loginDeTuWithLabel(null, loginName, loginPassword, mLoginCallback);
	}
	
	/*
	 * 都途账号登录  含有标签log
	 */
	public void loginDeTuWithLabel(String logLabel,String loginName, String loginPassword,DTLoginCallback mLoginCallback) { 
		// login(true) is called before the finish callback is attached, so this instance hears
		// about completion only after the handler has been started.
		logInBase = new DetuLogin(mLoginCallback, getActivity()).setLoginInfo(loginName, loginPassword)
				.setLoginLabel(logLabel).login(true);
		logInBase.setLoginFinishCallback(this);
	}
	
	/*
	 *  third 账号登录  
	 */
	public void login(int share_media, DTLoginCallback mLoginCallback) {
		this.loginWithLabel(null, share_media, mLoginCallback);
	}
	
	/*
	 *  third 账号登录  含有标签log
	 */
	public void loginWithLabel(String logLabel,int share_media, DTLoginCallback mLoginCallback) {
		try { 
			// Throws DTOfflineException when offline, which skips handler creation and jumps to
			// the catch block.
			DTUtils.checkNetworkAvailable(getActivity());
			// Code 15 goes to TwitterLogin and code 13 to FacebookLogin. Every other code goes to
			// UmengLogin with that code as its media.
			if(share_media == 15){ //单独支持Twitter
				logInBase = new TwitterLogin(mLoginCallback, getActivity()).setLoginLabel(logLabel).login(true);
			}else if(share_media == 13){ //Facebook
				logInBase = new FacebookLogin(mLoginCallback, getActivity()).setLoginLabel(logLabel).login(true);
			 }else {			 
				logInBase = new UmengLogin(mLoginCallback, getActivity()).setShareMedia(share_media).setLoginLabel(logLabel).login(true);
			}/*if-else*/
			logInBase.setLoginFinishCallback(this);
		} catch (DTUtils.DTOfflineException e) {
			LogUtil.e(TAG, e.getMessage());
			if(mLoginCallback != null){
				mLoginCallback.loginFailed(DTLoginCallback.Error.ERROR_NETWORK_OFFLINE, "网络异常");
			}else{
				//TODO 提醒用户 网络异常
				Log.e(TAG, share_media + " \t app isInstall");
			}
		}/*try-catch*/
	} 
	
	/*
	 *	video/image 分享（截图）
	 */
	public void doShareView(View view, Activity activity,
			int shareMedia, DTShareCallback mShareCallback, 
			String dir,String fileName) {
		
		// Captures the view's current rendering through the drawing cache, saves it to
		// dir/fileName and shares the saved file as a photo.
		view.setDrawingCacheEnabled(true);
		view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		Bitmap mBitmap = view.getDrawingCache();
		if (mBitmap != null && !mBitmap.isRecycled()
				&& mBitmap.getWidth() > 0) {
			// The share content carries only the saved file's path, so the bitmap is no longer
			// needed once it is written and is recycled below.
			File file = BitmapScale.saveBitmap(mBitmap,dir,fileName);
			if (file != null) {
				// Both URL and title are null, so the share is built from the image path alone.
				DTShareContent shareContent = new DTShareContent(shareMedia,null,null,
						file.getAbsolutePath(), "");
				get(activity).doShare(shareContent,mShareCallback);
			}else {
				mShareCallback.shareFailed(DTShareCallback.Error.ERROR_OTHERS, null);
			}
		} else {
			mShareCallback.shareFailed(DTShareCallback.Error.ERROR_OTHERS, null);
		}
		
		//recyle 
		view.setDrawingCacheEnabled(false);
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
	}
	
	/*
	 * 分享
	 */
	public void doShare(DTShareContent shareContent,DTShareCallback mShareCallback) {
		try {
			int mShareMedia = shareContent.getShare_media();	 
			// The install check comes before the network check, so a missing app is reported as
			// UNINSTALL even when offline.
			if (!AppInstall.isInstall(getActivity(), mShareMedia)) {
				if (mShareCallback != null) {
					mShareCallback.shareFailed(DTShareCallback.Error.UNINSTALL, shareContent);
				}/* if null */
				Log.w(TAG, mShareMedia + "未安装...");
				return;
			}
			DTUtils.checkNetworkAvailable(getActivity());
			 
			// Code 15 is shared through TwitterShare; all other codes go to UmengShare, which
			// checks support itself.
			if(mShareMedia == 15){ //twitter
				shareBase = new TwitterShare(mShareCallback, getActivity())
						.setShareContent(shareContent).doShare();
			}else{
				shareBase = new UmengShare(mShareCallback, getActivity())
				.setShareContent(shareContent).doShare();	
			}/*if-else*/
			// Starting a new share replaces any handler still pending, so only the latest one
			// receives forwarded activity results.
			shareBase.setShareFinishCallback(this);
			Log.w(TAG,"正在分享中,分享完后会自动执行下一个分享...");
		} catch (DTUtils.DTOfflineException e) {
			LogUtil.e(TAG, e.getMessage());
			if (mShareCallback != null) {
				mShareCallback.shareFailed(DTShareCallback.Error.ERROR_NETWORK_OFFLINE, 
						shareContent);
			}else{
				Log.e(TAG, "mCurShareCallBack is null...");
			}/*if-else*/
		}/*try-catch*/
	}
	
 
	private DTShareAPI(Activity context) {
		setContext(context);
	}
 
	private static void setContext(Activity context) {
		activityWeakReference = new WeakReference<Activity>(context);
	}
	 
	private static Activity getActivity() {
		return activityWeakReference.get();
	}

	@Override
	public void loginFinishCallBack() {
		// Called by the handler when it is done; dropping the reference stops later activity
		// results from reaching it.
		logInBase = null;
	}

	@Override
	public void shareFinishCallBack() {
		shareBase = null;
	}




}
