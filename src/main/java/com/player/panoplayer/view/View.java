/*
 * Base view holding its Context, a native reference, layout params and a click listener; setters
 * just store the values. The visibility, tag and focus-drawable methods keep nothing:
 * getVisibility returns 0 and getTag returns null.
 */
package com.player.panoplayer.view;

public class View
{
    protected Context mContext;
    protected long mNativeRef;
    protected LayoutParams mLayoutParams;
    protected OnClickListener mOnClickListener;

    public View(Context context)
    {
        mContext = context;
    }

    public void setOnClickListener(OnClickListener onClickListener)
    {
        mOnClickListener = onClickListener;
    }

    public void setLayoutParams(LayoutParams mLayoutParams)
    {
        // Stores the given object itself, so later edits to it show through getLayoutParams.
        this.mLayoutParams = mLayoutParams;
    }

    public LayoutParams getLayoutParams()
    {
        return mLayoutParams;
    }

    public Context getContext()
    {
        return mContext;
    }

    void setFocusStateDrawableUrls(String pressedDrawableUrl, String hoverDrawableUrl)
    {

    }

    void setVisibility(int visibility)
    {

    }

    int getVisibility()
    {
        return 0;
    }

    public String getTag()
    {
        return null;
    }

    public void setTag(String tag)
    {
    }
}
