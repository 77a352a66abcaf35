/*
 * Holds the shared pieces of an upload queue: a lazily built qiniu UploadManager, the application
 * context and a set of UploadStateChangedListener objects. Subclasses supply the Configuration
 * through initConfiguration() and implement the queue operations. They call the protected notify
 * methods to pass each event to every registered listener. getUploadManager() must run before
 * getContext(), because the context is only captured there.
 */
package com.lanlevan.f4plus.ui.account.project.upload.core;

import android.content.Context;

import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.utils.ContextGetter;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

abstract class UploadQueue<T> {

    @SuppressWarnings("unused")
    private static final String TAG = "UploadQueue";

    /**
     * A HashSet, so adding an equal listener twice keeps one entry; removeListener compares by
     * identity.
     */
    private Set<UploadStateChangedListener> listenerSet = new HashSet<>();

    private UploadManager qiniuUploadManager;

    private SoftReference<Context> context;

    /**
     * Only stored and returned here; defaults to 5.
     */
    private int maxUpload = 5;

    /**
     * Double-checked creation: the first caller builds the manager from initConfiguration() while
     * holding a lock on UploadManager.class, and later callers get the cached one.
     */
    protected UploadManager getUploadManager() {
        if (qiniuUploadManager == null) {
            synchronized (UploadManager.class) {

                if (qiniuUploadManager == null) {
                    // Held softly, so getContext() can return null once the reference is cleared.
                    context = new SoftReference<>(ContextGetter.applicationContext());
                    Collections.singletonList(listenerSet);

                    Configuration configuration = initConfiguration();
                    qiniuUploadManager = new UploadManager(configuration);
                }

            }
        }
        return qiniuUploadManager;
    }

    public abstract Configuration initConfiguration();

    public abstract Long upload(T file, int priority, boolean extraUpdate);

    public abstract void upload(List<T> list);

    public abstract void delete(long id);

    public abstract void pause(long id);

    public abstract void retry(long id);

    public abstract long getUploadId(T video);

    public abstract boolean isUploaded(T video);

    public abstract boolean canAddUploadQueue();

    public abstract List<T> getUploadList();

    public int getMaxUpload() {
        return maxUpload;
    }

    public UploadQueue setMaxUpload(int maxUpload) {
        this.maxUpload = maxUpload;
        return this;
    }

    /**
     * Empties the listener set; no queue entries are touched.
     */
    public void clearUploadList() {
        listenerSet.clear();
    }

    public UploadQueue addListener(UploadStateChangedListener listener) {
        listenerSet.add(listener);
        return this;
    }

    public UploadQueue removeListener(UploadStateChangedListener listener) {
        if (listener == null || listenerSet.isEmpty()) {
            return this;
        }

        // Scans for the exact instance and stops at the first match.
        Iterator<UploadStateChangedListener> iterator = listenerSet.iterator();
        while (iterator.hasNext()) {
            UploadStateChangedListener uploadStateChangedListener = iterator.next();
            if (uploadStateChangedListener == listener) {
                iterator.remove();
                break;
            }
        }

        return this;
    }

    protected UploadQueue notifyOnUploadListChanged() {
        // Listeners run on the caller's thread in the set's unspecified order; adding or removing
        // a listener from inside a callback can throw ConcurrentModificationException.
        for (UploadStateChangedListener uploadStateChangedListener : listenerSet) {
            uploadStateChangedListener.onUploadListChanged();
        }

        return this;
    }

    protected UploadQueue notifyOnFailure(T video, int errCode) {
        for (UploadStateChangedListener uploadStateChangedListener : listenerSet) {
            uploadStateChangedListener.onUploadFailure(video, errCode);
        }

        return this;
    }

    protected UploadQueue notifyOnOnSuccess(T video) {
        for (UploadStateChangedListener uploadStateChangedListener : listenerSet) {
            uploadStateChangedListener.onUploadSuccess(video);
        }

        return this;
    }

    protected UploadQueue notifyOnProgress(T video) {
        for (UploadStateChangedListener uploadStateChangedListener : listenerSet) {
            uploadStateChangedListener.onUploadProgress(video);
        }

        return this;
    }

    /**
     * Throws NullPointerException if getUploadManager() has not run yet, because context is still
     * null.
     */
    protected Context getContext(){
        return this.context.get();
    }
}
