/*
 * Popup overlay that adds an arrow image at a band computed around the anchor and, for bottom
 * gravity, places its content view under that band near the window's right side. The constructor
 * loads the arrow drawable by name and takes the arrow size from the decoded bitmap bounds.
 * showAtLocation clears and re-attaches the overlay, computes rectAnchor, adds the arrow, then
 * picks a placement from getPopGravity. rectAnchor must be computed before the no-argument
 * addDirectionImageResource runs, because that method reads it.
 */
package com.lanlevan.playerui.widget;

import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanlevan.module.libs.LogUtil;
import com.lanlevan.module.libs.ResUtil;
import com.lanlevan.playerui.widget.popopwindow.DTPopupWindow;

public class PopWindowDirection extends DTPopupWindow {

    public PopWindowDirection(View contentView, LayoutParams contentViewLayoutParams) {
        // The width goes into the superclass parameter named heightDp. Traced through the
        // superclass, portrait keeps the given width and height and landscape swaps them.
        super(contentView, contentViewLayoutParams.width, contentViewLayoutParams.height);
        this.layoutParamsContentView = contentViewLayoutParams;
        // Replaces the superclass's dimmed backdrop with a transparent one.
        setBackgroundColor(getResources().getColor(android.R.color.transparent));
        directionImageView = new ImageView(getContext());
        int res_directionImageView = ResUtil.getDrawableId(getContext(), "player_ui_shape_triangle_white");
        // The drawable is looked up by name; an id that is not positive means it is absent, and
        // construction fails at once.
        if (res_directionImageView <= 0) {
            throw new IllegalStateException("Drawable player_ui_shape_triangle_white res  not  found !!! please add it ");
        }
        addDirectionImageResource(res_directionImageView);
        // A rule value of 0 removes CENTER_IN_PARENT, so the margins set later decide where the
        // content sits.
        lpContentViewLayoutParams.addRule(CENTER_IN_PARENT, 0);
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
    }

    @Override
    public void showAtLocation(View viewAnchor, View baseView, int gravity) {
        this.viewAnchor = viewAnchor;
        // initPopupWindow removes all children, so the arrow and content are re-added on every
        // show.
        initPopupWindow();
        rectAnchor = getAnchorRectInWindow(baseView, viewAnchor);
        addDirectionImageResource();
        if (mContentView != null) {
            // Only BOTTOM uses this class's placement. CENTER, TOP and any other value go to the
            // superclass placement, which runs initPopupWindow again before adding the content.
            switch (getPopGravity()) {
                case Gravity.CENTER:
                    super.showAtLocation(viewAnchor, baseView, gravity);
                    break;
                case Gravity.BOTTOM:
                    addContentViewInViewAnchorBottom();
                    break;
                case Gravity.TOP:
                    super.showAtLocation(viewAnchor, baseView, gravity);
                    break;
                default:
                    super.showAtLocation(viewAnchor, baseView, gravity);
                    break;
            }
        }

    }

    /**
     * The content's right edge sits 30 px in from the window's right edge, shifted by the caller's
     * left margin, with its top at the anchor band's bottom. For example, a 1080 px window, 300 px
     * content and a left margin of 20 give 1080 - 300 - 30 + 20 = 750.
     */
    private void addContentViewInViewAnchorBottom() {
        //底部展示
        if (indexOfChild(mContentView) == -1) {
            measureView(mContentView);//测量出ContentView 的宽高
            int anchorButtom = rectAnchor.bottom;
            int initlocation = (getWindowSize().x - mContentView.getMeasuredWidth()) - 30;
            int rightMargin = 0;
            if (layoutParamsContentView != null) {
                rightMargin = layoutParamsContentView.rightMargin;
                initlocation += layoutParamsContentView.leftMargin;
            }
            lpContentViewLayoutParams.rightMargin = rightMargin;
            lpContentViewLayoutParams.leftMargin = initlocation;
            lpContentViewLayoutParams.topMargin = anchorButtom;
            addView(mContentView, lpContentViewLayoutParams);
        }
    }

    /**
     * 将这个区域计算出来.
     */
    public Rect rectAnchor;

    /**
     * The arrow size defaults to 40 by 40 px until decoded bitmap bounds replace it.
     */
    private int directionImageViewHeight = HEIGHT_DIRECTIONIMAGEVIEW;

    private static final int HEIGHT_DIRECTIONIMAGEVIEW = 40;

    private static final int PANDING_RIGHT = 30;
    private static final int WIDTH_DIRECTIONIMAGEVIEW = 40;

    private int directionImageViewWidth = WIDTH_DIRECTIONIMAGEVIEW;

    public ImageView directionImageView;//箭头

    /**
     * 添加指向图标的布局参数
     */
    public LayoutParams lpDirectionImageViewPar;

    /**
     * 添加指向图标
     */
    public void addDirectionImageResource() {
        //默认采用 水平居中
        lpDirectionImageViewPar.topMargin = rectAnchor.top;
        // Centres the arrow on the anchor; for example, left 100, right 300 and a 40 px arrow give
        // 300 - 100 - 20 = 180.
        lpDirectionImageViewPar.leftMargin =
                rectAnchor.right - (rectAnchor.right - rectAnchor.left) / 2 - directionImageViewWidth / 2;
        addView(directionImageView, lpDirectionImageViewPar);
    }

    /**
     * 添加依赖于 viewAnchor  正上方的指向图标
     *
     * @param res
     */
    public void addDirectionImageResource(int res) {
        directionImageView.setImageResource(res);
        /**可以获取资源的宽高 单位是 pix px**/
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding only the bounds reads the size without loading pixels; if no positive size
        // comes back, the default size is kept.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), res, options);
        int outHeight = options.outHeight;
        int outWidth = options.outWidth;
        if (outHeight > 0 && outWidth > 0) {
            setDirectionImageViewHeight(outHeight);
            setDirectionImageViewWidth(outWidth);
        }
        // The no-argument addDirectionImageResource relies on these params, so this overload must
        // run first, as the constructor does.
        lpDirectionImageViewPar = new LayoutParams(getDirectionImageViewWidth(), getDirectionImageViewHeight());
    }

    private void setDirectionImageViewWidth(int outWidth) {
        directionImageViewWidth = outWidth;
    }

    private int getDirectionImageViewWidth() {
        return directionImageViewWidth;
    }

    private void setDirectionImageViewHeight(int outHeight) {
        directionImageViewHeight = outHeight;
    }

    private int getDirectionImageViewHeight() {
        return directionImageViewHeight;
    }


    /**
     * Horizontally, the rect spans firstLevel in window coordinates. Vertically, it is a band one
     * arrow tall, centred on rootView's bottom edge. For example, rootView at y 200, 100 px tall,
     * with a 40 px arrow, gives top 280 and bottom 320.
     */
    public Rect getAnchorRectInWindow(View rootView, View firstLevel) {
        Rect rect = new Rect();
        int pv[] = new int[2];
        firstLevel.getLocationInWindow(pv);
        int[] child_pv = new int[2];
        rootView.getLocationInWindow(child_pv);

        Rect rect_firstLevel_child = new Rect();
        firstLevel.getLocalVisibleRect(rect_firstLevel_child);

        rect.top = child_pv[1] + rootView.getHeight() - getDirectionImageViewHeight() / 2;
        rect.bottom = child_pv[1] + rootView.getHeight()
                - getDirectionImageViewHeight() / 2
                + getDirectionImageViewHeight();
        rect.left = pv[0];
        rect.right = pv[0] + firstLevel.getWidth();
        LogUtil.i("View", rect.toShortString());
        return rect;
    }

    /**
     * 设置PopupWindow在哪个位置显示
     *
     * @param gravity
     */
    public void setPopGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * 获取PopupWindow显示的位置
     */
    public int getPopGravity() {
        return this.gravity;
    }


    public boolean touchOutsideCancelAble = true;

    /**
     * BOTTOM by default, which is the only value with its own placement in showAtLocation.
     */
    public int gravity = Gravity.BOTTOM;//默认位置底部

    public boolean coverOthers = true;

    public void setCoverOthers(boolean cover) {
        this.coverOthers = cover;
    }

    public boolean getCoverOthers() {
        return coverOthers;
    }

    /**
     * The caller's params: their size goes to the superclass constructor, and their left and right
     * margins are used for bottom placement.
     */
    RelativeLayout.LayoutParams layoutParamsContentView;


}
