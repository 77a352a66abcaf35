/*
 * Acts as a popup by adding itself, a full-window RelativeLayout, to an Activity's decor view
 * rather than opening a separate window. The constructor sizes the content by orientation, makes
 * taps on the overlay or the content dismiss it, and dims the backdrop. showAtLocation attaches
 * and clears the overlay, sets margins for the content above baseView and centred on the anchor,
 * then schedules the pointer alignment. dismiss removes the overlay, and isShowing tests whether
 * it is still a child of the decor view; with a non-Activity context nothing is attached.
 */
package com.lanlevan.playerui.widget.popopwindow;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class DTPopupWindow extends RelativeLayout {


    public RelativeLayout.LayoutParams lpContentViewLayoutParams;
    public View baseView;
    /**
     * the ViewGroup that be added to
     */
    public ViewGroup vgDecorView;
    public Context mContext;
    public int mHeight;
    public int mWidth;
    public View mContentView;
    public View viewAnchor;

    public DTPopupWindow(View contentView, int heightDp, int widthDp) {
        super(contentView.getContext());
        this.mContentView = contentView;
        this.mContext = contentView.getContext();
        // For example, heightDp 200 and widthDp 400 give 400 wide by 200 tall in landscape, and
        // 200 wide by 400 tall in portrait.
        if (isLandscape()) {
            mWidth = widthDp;
            mHeight = heightDp;
        } else {
            mHeight = widthDp;
            mWidth = heightDp;
        }
        // Any existing params on the content must be RelativeLayout params for this cast. That
        // same object is then changed, so the size and later margins also apply to the content
        // view's own params.
        lpContentViewLayoutParams = (LayoutParams) contentView.getLayoutParams();
        if (lpContentViewLayoutParams == null) {

            lpContentViewLayoutParams = new LayoutParams(
                    mWidth, mHeight);
        }
        lpContentViewLayoutParams.width = mWidth;
        lpContentViewLayoutParams.height = mHeight;
        // Taps on the dimmed area and on the content both dismiss. The content listener replaces
        // any click listener the content already had.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        contentView.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
        // 0x99 alpha is 153/255, about 60% black.
        setBackgroundColor(Color.parseColor(COLOR_BACKGROUND));
    }

    private static final String COLOR_BACKGROUND = "#99000000";

    public void showAtLocation(View viewAnchor, View baseView, int gravity) {
        this.viewAnchor = viewAnchor;
        this.baseView = baseView;
        initPopupWindow();
        if (mContentView != null) {
            Point lefttoppoint = getLeftAndTopPoint(viewAnchor);
            if (indexOfChild(mContentView) == -1) {
                // The anchor is measured unconstrained to get its natural width for the centring
                // below.
                viewAnchor.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int widthSource = viewAnchor.getMeasuredWidth();

                measureView(mContentView);

                int contentViewWidth = mContentView.getMeasuredWidth();
                int contentViewheight = mContentView.getMeasuredHeight();
                // Centres the content on the anchor; the gravity argument is then added as a raw
                // pixel offset. For example, anchor x 500, anchor width 100 and content width 300
                // give 500 - 150 + 50 = 400.
                int leftMarign = (lefttoppoint.x - contentViewWidth / 2 + widthSource / 2);
                lpContentViewLayoutParams.leftMargin = leftMarign + gravity;
                measureView(baseView);
                int baseHeight = baseView.getMeasuredHeight();
                // Puts the content's bottom edge baseView's height above the window bottom; for
                // example, 1920 - 400 - 150 = 1370.
                int topMarign = getWindowSize().y - contentViewheight - baseHeight;
                lpContentViewLayoutParams.topMargin = topMarign;
                addView(mContentView, lpContentViewLayoutParams);
            }
        }
        // Runs whether or not the content was added on this call.
        pointTriangleAtAnchor();

    }

    private View shapeTriangleView;

    /**
     * The pointer inside the content view; once laid out it is moved under the anchor's centre.
     */
    public void setShapeTriangleView(View shapeTriangleView) {
        this.shapeTriangleView = shapeTriangleView;
    }

    private void pointTriangleAtAnchor() {
        if (shapeTriangleView == null || viewAnchor == null) {
            return;
        }
        // Posting waits until layout, so screen positions are valid. The shift is the anchor
        // centre minus the pointer centre, added to the current translation because screen
        // location already includes it. For example, anchor centre 450 and pointer centre 430 add
        // 20.
        post(new Runnable() {
            @Override
            public void run() {
                int[] anchor = new int[2];
                int[] triangle = new int[2];
                viewAnchor.getLocationOnScreen(anchor);
                shapeTriangleView.getLocationOnScreen(triangle);
                shapeTriangleView.setTranslationX(shapeTriangleView.getTranslationX()
                        + anchor[0] + viewAnchor.getWidth() / 2 - triangle[0] - shapeTriangleView.getWidth() / 2);
            }
        });
    }

    /**
     * 初始化PopupWindow 使之与decorView 保持一致
     */
    protected void initPopupWindow() {
        // The indexOfChild check prevents adding the overlay twice; removeAllViews empties it so
        // each show rebuilds its children.
        if (mContext instanceof android.app.Activity) {
            vgDecorView = (ViewGroup) ((Activity) mContext).getWindow().getDecorView();
            FrameLayout.LayoutParams lpMatchParent = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (vgDecorView.indexOfChild(this) == -1) {
                vgDecorView.addView(this, lpMatchParent);
            }
            removeAllViews();
        }
    }

    /**
     * 判断本窗口是否已经添加  到decorview
     *
     * @return
     */
    public boolean isShowing() {
        // True only while the overlay is a direct child of the Activity's decor view.
        return mContext instanceof Activity &&
                ((ViewGroup) ((Activity) mContext).getWindow().getDecorView()).indexOfChild(this) != -1;
    }

    /**
     * 弹窗消失
     */
    public void dismiss() {
        // Calling this when the overlay is not attached, or from a non-Activity context, does
        // nothing.
        if (mContext instanceof Activity) {
            ViewGroup vgdecor = (ViewGroup) ((Activity) mContext).getWindow().getDecorView();
            if (vgdecor.indexOfChild(this) != -1) {
                vgdecor.removeView(this);
            }
        }
    }

    /**
     * 获取某个view左上角点坐标
     *
     * @param view
     * @return
     */
    public Point getLeftAndTopPoint(View view) {
        Point p = new Point();
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        p.x = xy[0];
        p.y = xy[1];
        return p;
    }

    protected void measureView(View child) {
        ViewGroup.LayoutParams LayoutParams = child.getLayoutParams();
        if (LayoutParams == null) {
            LayoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // 避免出现width 或者height为负值的场景
        int childWidth = ViewGroup.getChildMeasureSpec(0, 0, LayoutParams.width);
        int childHeight = LayoutParams.height > 0 ?
                MeasureSpec.makeMeasureSpec(LayoutParams.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(childWidth, childHeight);
    }

    /**
     * 获取窗口的宽高
     *
     * @return
     */
    public Point getWindowSize() {
        // Stays (0, 0) when the context is not an Activity, which turns the margin arithmetic
        // above into offsets from the origin.
        Point point = new Point();
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            activity.getWindowManager().getDefaultDisplay().getSize(point);
        }
        return point;
    }

    public boolean isLandscape() {
        final Resources resources = getContext().getResources();
        final Configuration configuration = resources.getConfiguration();
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
