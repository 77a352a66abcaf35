/*
 * Container view that holds no children: getChildCount reports 0, getChildAt returns null, and
 * adds and removes do nothing.
 */
package com.player.panoplayer.view;

public class ViewGroup extends View
{

    public ViewGroup(Context context)
    {
        super(context);
    }

    public int getChildCount()
    {
        return 0;
    }

    public View getChildAt(int index)
    {
        return null;
    }

    public void removeAllViews()
    {

    }

    public void removeView(View view)
    {

    }

    public void addView(View view, LayoutParams layoutParams)
    {
        // The two-argument form delegates with index 0.
        addView(view, 0, layoutParams);
    }

    public void addView(View view, int index, LayoutParams layoutParams)
    {

    }

}
