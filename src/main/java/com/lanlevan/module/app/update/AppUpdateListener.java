/*
 * Base callback for app download events. It forwards progress, success and failure to an optional
 * NotifyProgressManager, and logs instead when none is set. Subclasses override these hooks;
 * onDownLoadAppStart does nothing by default. On a failure that was not an automatic download, it
 * also shows a toast.
 */
package com.lanlevan.module.app.update;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.lanlevan.module.R;
import com.lanlevan.module.app.DTBaseApplication;
import com.lanlevan.module.libs.LogUtil;

import java.io.File;

public abstract class AppUpdateListener {

	private static final String TAG = AppUpdateListener.class.getSimpleName();
	protected static final int ERRORCODE_NETERROR = -1;
	protected static final int ERRORCODE_OTHERSERROR = -100;
	/**
	 * Set through setNotifityProgressManager and may stay null; every callback checks for null
	 * before using it.
	 */
	protected NotifyProgressManager notifityProgressManager;

	public void setNotifityProgressManager(NotifyProgressManager notifityProgressManager) {
		this.notifityProgressManager = notifityProgressManager;
	}

	public void onDownLoadAppStart() {

	}

	public void onDownLoadAppProgressChanged(int value) {
		if (notifityProgressManager != null) {
			notifityProgressManager.setProgress(value);
		} else {
			LogUtil.i(TAG, "notifityProgressManager is  null...");
		}
	}

	/**
	 * The downloaded file is not used here; only the success state is forwarded.
	 */
	public void onDownLoadAppSucccess(File appFile) {
		if (notifityProgressManager != null) {
			notifityProgressManager.downLoadSuccess();
		} else {
			LogUtil.i(TAG, "notifityProgressManager is  null...");
		}
	}

	public void onDownLoadAppError(int errorCode, String des, boolean isAutoDownLoad) {
		if (notifityProgressManager != null) {
			notifityProgressManager.downLoadFailure(des);
		} else {
			LogUtil.i(TAG, "notifityProgressManager is  null...");
		}
		if(!isAutoDownLoad) {
		    String netError = getContext().getResources().getString(R.string.public_error_network);
		    String otherError = getContext().getResources().getString(R.string.public_app_file_update_failed);
		    // Only -1 selects the network message; any other code, including -100, shows the
		    // generic update-failure text.
		    String toastText = (errorCode == ERRORCODE_NETERROR) ? netError : otherError;
            // Prepares a Looper on the calling thread so that a Toast can be created off the main
            // thread. Looper.prepare throws if the thread already has a Looper. loop() then keeps
            // the thread processing messages and does not return until that Looper quits.
            Looper.prepare();
            Toast.makeText(getContext(), toastText, Toast.LENGTH_SHORT).show();
            Looper.loop();
        }
	}

	public void installAppError(String msg) {
        LogUtil.i(TAG, "installAppError:" + msg);
    }

	private Context getContext() {
    	return DTBaseApplication.getAppContext();
    }
}
