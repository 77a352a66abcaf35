/*
 * Abstract fragment lifecycle: subclasses create, build a view under a root group, destroy;
 * getView returns mRootView.
 */
package com.player.panoplayer.view;

public abstract class Fragment
{
    protected View mRootView;

    public abstract void onCreate();

    public View getView()
    {
        return mRootView;
    }

    public void setView()
    {

    }

    public abstract void onDestroy();

    public abstract void onCreateView(ViewGroup root);

}
