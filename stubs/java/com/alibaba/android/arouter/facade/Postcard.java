package com.alibaba.android.arouter.facade;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Stand-in for ARouter's Postcard (arouter-api), which comes with the stand-in ARouter launcher
 * (see ARouter for why): a route path, its group and the extras to start the target with.
 */
public final class Postcard extends RouteMeta {
    private final Bundle extras = new Bundle();

    public Postcard(String path, String group) {
        setPath(path);
        setGroup(group);
    }

    public Bundle getExtras() {
        return extras;
    }

    public Postcard withParcelable(String key, Parcelable value) {
        extras.putParcelable(key, value);
        return this;
    }

    /**
     * Starts the activity of this path; returns null, as ARouter does for an activity.
     */
    public Object navigation(Context context) {
        return ARouter.getInstance().navigation(context, this);
    }
}
