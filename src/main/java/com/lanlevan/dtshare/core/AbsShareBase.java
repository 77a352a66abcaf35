/*
 * Holds the caller's callback, the activity and the content for a subclass's share. The content is
 * set with setShareContent before doShare, so the subclass can read it with getShareContent. Both
 * calls return this for chaining, and a null caller callback is allowed.
 */
package com.lanlevan.dtshare.core;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

/**
 * A share flow of one platform. Subclasses report through shareFinished / shareFailed, which pass
 * the outcome to the caller's DTShareCallback and then tell the finish callback.
 */
public abstract class AbsShareBase {

    private final DTShareCallback shareCallback;
    private final Activity activity;
    private DTShareContent shareContent;
    /**
     * Optional; when absent, ending a share reaches only the caller's callback.
     */
    private IShareFinishCallback shareFinishCallback;

    public AbsShareBase(DTShareCallback shareCallback, @NonNull Activity activity) {
        this.shareCallback = shareCallback;
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public DTShareContent getShareContent() {
        return shareContent;
    }

    public AbsShareBase setShareContent(DTShareContent shareContent) {
        this.shareContent = shareContent;
        return this;
    }

    public abstract AbsShareBase doShare();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public void setShareFinishCallback(IShareFinishCallback shareFinishCallback) {
        this.shareFinishCallback = shareFinishCallback;
    }

    public void shareFinished(DTShareContent content) {
        if (shareCallback != null) {
            shareCallback.shareFinished(content);
        }
        finished();
    }

    /**
     * Cancel and uninstall also come through here, as Error kinds, so every unsuccessful end uses
     * this path.
     */
    public void shareFailed(DTShareCallback.Error error, DTShareContent content) {
        if (shareCallback != null) {
            shareCallback.shareFailed(error, content);
        }
        finished();
    }

    /**
     * Runs after the caller's callback, so the caller sees the outcome before the finish callback
     * fires.
     */
    private void finished() {
        if (shareFinishCallback != null) {
            shareFinishCallback.shareFinishCallBack();
        }
    }
}
