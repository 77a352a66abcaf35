/*
 * Draws map markers over an image and lets the user tap, long-press, drag or rotate them. Markers
 * are stored in map coordinates, which are signed offsets from the view center scaled by the map
 * height. Every draw and hit test converts them to view pixels with webPointToViewPoint, and a
 * finished drag converts back with viewPointToWebPoint. onTouchEvent runs a per-gesture state
 * machine: ACTION_DOWN picks the marker and arms a delayed long-press check, ACTION_MOVE drags or
 * rotates it, and ACTION_UP/CANCEL commits a drag and resets. Results go out through
 * OnMapPointEventListener, including selections from the CircleMenu popup that showPintMenu opens
 * next to a marker.
 */
package com.lanlevan.f4plus.ui.account.project.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.ui.account.project.mode.Panoramic;
import com.lanlevan.module.libs.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图标记View
 */

public class MarkImageView extends AppCompatImageView implements OnMenuSelectedListener, OnMenuStatusChangeListener {

    /**
     * Pixels of travel on either axis from the press that turn a gesture into a drag; 21 px
     * counts, 20 does not.
     */
    private static final int TOUCH_SLOP = 20;


    /**
     * The photo pair is chosen by whether a point has a photo, and the rotate pair by whether
     * rotation is enabled. The unTaken image's intrinsic size also sets the marker size for hit
     * tests, drag clamping and makePoint.
     */
    Drawable drawablePhotoTaken;
    Drawable drawablePhotoUnTaken;
    Drawable drawableRotate;
    Drawable drawableRotateDisable;
    OnMapPointEventListener onMapPointEventListener;
    /**
     * Markers in map coordinates, converted to view pixels on every draw and hit test; addPoint
     * stores clones, update and finished drags store the given instance.
     */
    ArrayList<Panoramic> pointArray;
    Paint paintPoint;
    Rect rectDraw;

    /**
     * Marker under the current gesture; null makes moves and ups do nothing, and it is cleared by
     * resetValue or when a long press is reported.
     */
    Panoramic checkedPoint;
    /**
     * Map size stamped on points made by makePoint; while 0, addPoint takes it from the first
     * point added.
     */
    int mapHeight;
    int mapWidth;

    /**
     * Rotation mode: a press grabs the first point and moves turn it, replacing tap, drag and
     * long-press handling.
     */
    boolean showDrawableRotate = false;
    /**
     * When false in rotation mode, moves leave the orientation alone and every point uses the
     * disabled image.
     */
    boolean rotateEnable = true;
    /**
     * Orientation of the last marker drawn in rotation mode, read by getRotateValue.
     */
    float rotate;

    /**
     * Clamped drag position in view pixels and the angle from rotation; onDraw applies them to the
     * checked marker and ACTION_UP commits the position.
     */
    int pointMovedX, pointMovedY, orientation;

    /**
     * Start of the long-press timer, set by resetValue and restarted whenever longClickCheck
     * succeeds.
     */
    long clickDownTime = 0L;

    /**
     * Ensures a gesture reports at most one long press, and none once it has become a drag.
     */
    boolean longEventTrigger = false;
    /**
     * Set when a move passes TOUCH_SLOP; blocks long-press reports and tells ACTION_UP to commit a
     * new position.
     */
    boolean movedEventTrigger = false;

    PopupWindow popupWindow;
    int popWidth, popHeight;

    /**
     * Press position, not updated on move, so motionEventMoved measures total travel from the
     * press.
     */
    int mLastMotionX, mLastMotionY;

    double radians180;

    /**
     * View size from onSizeChanged, used to clamp drags and to build the marker rectangle in
     * showPintMenu.
     */
    int width, height;

    //检测是否触发了长按事件
    Runnable longClickCheckRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.i("longClickCheckRunnable", "长按事件检测");
            // Posted on each ACTION_DOWN with the system long-press timeout; a drag or an earlier
            // long press in the gesture turns it into a no-op.
            if (longEventTrigger || movedEventTrigger) return;//已经触发过就不再触发了
            longEventTrigger = true;//记录已经触发过长按事件

            LogUtil.i("longClickCheckRunnable", "触发了长按事件");
            // The listener gets a clone and checkedPoint is cleared, so later moves and the
            // ACTION_UP ignore this marker.
            if (onMapPointEventListener != null && checkedPoint != null) {
                Panoramic panoramic = checkedPoint.clone();
                checkedPoint = null;
                onMapPointEventListener.onLongClickListener(panoramic);
            }
        }
    };
    /**
     * Milliseconds used only by longClickCheck; the posted runnable uses ViewConfiguration's
     * timeout.
     */
    int longPressTimeout = 500;


    public MarkImageView(Context context) {
        this(context, null);
    }

    public MarkImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        paintPoint = new Paint();
        paintPoint.setAntiAlias(true);
        drawablePhotoTaken = getResources().getDrawable(R.drawable.project_map_menu_added);
        drawablePhotoUnTaken = getResources().getDrawable(R.drawable.project_map_menu_unadded);
        drawableRotate = getResources().getDrawable(R.mipmap.project_map_ic_rotate);
        drawableRotateDisable = getResources().getDrawable(R.mipmap.project_map_ic_rotate_disable);

        rectDraw = new Rect();
        pointArray = new ArrayList<>();

        radians180 = Math.toRadians(180);


    }

    public void setMapHeight(int height) {
        this.mapHeight = height;
    }

    public void setMapWidth(int width) {
        this.mapWidth = width;
    }

    public void setShowDrawableRotate(boolean showDrawableRotate) {
        this.showDrawableRotate = showDrawableRotate;
    }

    /**
     * Redraws at once so the checked marker switches between the rotate and disabled images.
     */
    public void setRotateEnable(boolean rotateEnable) {
        this.rotateEnable = rotateEnable;

        invalidate();
    }

    /**
     * Stays 0 until a point has been drawn in rotation mode.
     */
    public float getRotateValue() {
        return rotate;
    }

    public void setOnMapPointEventListener(OnMapPointEventListener listener) {
        this.onMapPointEventListener = listener;
    }


    /**
     * removePoint
     */
    public void removePoint(Panoramic panoramic) {
        // Matches through indexOf, so Panoramic.equals decides; only the first match is removed,
        // and null or absent points are ignored.
        if (pointArray == null || panoramic == null) return;
        int index = pointArray.indexOf(panoramic);
        if (index < 0) return;

        pointArray.remove(index);
        invalidate();
    }

    public void removePoint(int index) {
        if (index < 0 || index >= pointArray.size()) return;
        pointArray.remove(index);
        invalidate();
    }

    /**
     * setPointArray
     */
    public void setPointArray(List<Panoramic> panoramicList) {
        // Appends to the points already held rather than replacing them; a null or empty list
        // changes nothing.
        if (panoramicList == null || panoramicList.size() <= 0) return;

        for (Panoramic panoramic : panoramicList) {
            addPoint(panoramic);
        }
        invalidate();
    }

    /**
     * addPoint
     */
    public void addPoint(Panoramic panoramic) {
        if (pointArray == null) pointArray = new ArrayList<>();

        // The first point added while mapHeight is 0 supplies both map dimensions for later
        // makePoint calls.
        if (mapHeight == 0 && panoramic != null) {
            mapHeight = panoramic.getMapHeight();
            mapWidth = panoramic.getMapWidth();
        }

        if (panoramic != null) {

            // Both branches append a clone, so later changes to the caller's object do not move
            // the marker.
            Drawable drawable = getDrawable();
            if (drawable != null) {
                pointArray.add(panoramic.clone());//这样插入未必是正确的位置
            } else {
                pointArray.add(panoramic.clone());
            }

            invalidate();
        }
    }

    /**
     * update
     */
    public void update(int oldIdx, Panoramic panoramic) {
        if (pointArray == null) return;

        if (oldIdx < 0 || oldIdx >= pointArray.size()) return;

        // Unlike addPoint, stores the given instance as is; an out-of-range index does nothing.
        pointArray.set(oldIdx, panoramic);

        invalidate();
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);

        //当设置图片
        if (pointArray != null && pointArray.size() > 0) {
            // Marker positions are computed from the drawable bounds at draw time, so a new image
            // only needs a redraw when there are points.
            if (drawable != null) {
                invalidate();//调用onDraw重新根据坐标计算位置
            }
        }
    }

    /**
     * setCheckedPoint
     */
    public void setCheckedPoint(Panoramic panoramic) {

        // Checked is set by identity: only the exact instance held in the list is marked and all
        // others are cleared, so passing an equal copy clears every point.
        if (panoramic == null || pointArray == null) return;

        int count = pointArray.size();
        for (int idx = 0; idx < count; idx++) {
            Panoramic point = pointArray.get(idx);
            if (point == panoramic) {
                point.setChecked(true);
            } else {
                point.setChecked(false);
            }
        }

        invalidate();
    }


    /**
     * makePoint
     */
    public Panoramic makePoint(int moveX, int moveY) {

        Panoramic panoramic = null;
        Drawable drawable;
        Rect drawableRect;
        int height;
        int width;
        int pointHalfWidth;
        int pointHalfHeight;

        Point centerMove;


        // With no image there is nothing to place on, so null is returned.
        drawable = getDrawable();
        if (drawable != null) {
            drawableRect = drawable.getBounds();

            height = drawablePhotoUnTaken.getIntrinsicHeight();
            width = drawablePhotoUnTaken.getIntrinsicWidth();
            pointHalfHeight = height / 2;
            pointHalfWidth = width / 2;

            // The rectangle is symmetric about the touch, so its center is the touch itself: a
            // press at (300, 600) gives centerMove (300, 600).
            Rect rectDraw = new Rect(
                    moveX - pointHalfWidth,
                    moveY - pointHalfHeight,
                    moveX + pointHalfWidth,
                    moveY + pointHalfHeight);

            centerMove = new Point(rectDraw.centerX(), rectDraw.centerY());

            Panoramic v = new Panoramic();
            v.setPoint(centerMove);
            v.setMapWidth(mapWidth);
            v.setMapHeight(mapHeight);
            v.setScale(1.0f);


            Panoramic n = v.clone();

            //先测试下面两个转换方法的准确性
            LogUtil.i(this, "makePoint===> %s", centerMove.toString());

            // The map-coordinate point is returned; converting it back to view pixels only feeds
            // the log.
            Panoramic web = viewPointToWebPoint(n.clone());
            LogUtil.i(this, "webPoint===> %s", web.getPoint().toString());

            Panoramic view = webPointToViewPoint(web.clone());
            LogUtil.i(this, "viewPoint===> %s", view.getPoint().toString());

            return web;
        }

        return panoramic;
    }

    /**
     * viewPointToWebPoint
     */
    public Panoramic viewPointToWebPoint(Panoramic panoramic) {

        Panoramic newPanoramic = panoramic.clone();

        Point toPoint;
        int mapHeight;

        //第1步：求出绝对坐标差异
        //第2步：求出比例系数，图片高度与地图高度的比值
        //第3步：计算对应的比值下的（第1步）坐标差异
        //第4步：方向判定+赋值

        toPoint = newPanoramic.getPoint();

        int pointX = toPoint.x;
        int pointY = toPoint.y;

        int centerX = getMeasuredWidth() / 2;
        int centerY = getMeasuredHeight() / 2;

        //求出v坐标中的两点之间的距离
        Point distance = getPointDistance(new Point(pointX, pointY), new Point(centerX, centerY));

        // getPointDistance gives absolute gaps; the branches below attach the signs.
        int distX = distance.x;
        int distY = distance.y;

        //第四象限
        if (pointX < centerX) {
            // Sign rule: left of center gives positive x, above center positive y, and the center
            // line takes the other branch. With a 1000x800 view, (300, 600) has gaps (200, 200)
            // and becomes (200, -200).
            if (pointY < centerY) {
                toPoint.x = distX;
                toPoint.y = distY;

            }
            //第三象限
            else {
                toPoint.x = distX;
                toPoint.y = -distY;
            }
        }
        //第一象限
        else {
            if (pointY < centerY) {
                toPoint.x = -distX;
                toPoint.y = distY;
            }
            //第二象限
            else {
                toPoint.x = -distX;
                toPoint.y = -distY;
            }
        }

        // Offsets scale by mapHeight over the measured height: mapHeight 1600 with height 800
        // turns (200, -200) into (400, -400). A mapHeight of 0 or less keeps view pixels.
        mapHeight = newPanoramic.getMapHeight();
        if (mapHeight > 0) {//当地图图片存在的时候
            float scaleFromHeight = mapHeight * 1.0f / getMeasuredHeight();//比例系数

            toPoint.x = (int) (toPoint.x * scaleFromHeight);
            toPoint.y = (int) (toPoint.y * scaleFromHeight);
        }

        return newPanoramic;
    }

    /**
     * webPointToViewPoint
     */
    public Panoramic webPointToViewPoint(Panoramic panoramic) {

        int pointX;
        int pointY;

        // Inverse of viewPointToWebPoint, written into the Point taken from the argument and
        // returned in that same argument.
        Point point = panoramic.getPoint();
        Drawable drawable = getDrawable();
        // With no image the point is set back unchanged, still in map coordinates.
        if (drawable != null) {

            Rect drawableRect = drawable.getBounds();

            // Scale is drawable bounds height over mapHeight: bounds 800 and mapHeight 1600 turn
            // (400, -400) into (200, -200). A mapHeight of 0 or less keeps scale 1.
            float scaleFromHeight = 1.0f;
            int mapHeight = panoramic.getMapHeight();
            if (mapHeight > 0) {
                scaleFromHeight = drawableRect.height() * 1.0f / mapHeight;
            }

            //与图片的大小进行比例过滤
            pointX = (int) (point.x * scaleFromHeight);
            pointY = (int) (point.y * scaleFromHeight);

            int centerX = getMeasuredWidth() / 2;
            int centerY = getMeasuredHeight() / 2;

            // Positive x lies left of center and positive y above it, so with center (500, 400)
            // the offset (200, -200) becomes (300, 600); zero offsets land on the center.
            int absX = Math.abs(pointX);
            int absY = Math.abs(pointY);

            //第四象限
            if (pointX > 0) {
                if (pointY > 0) {
                    point.x = centerX - absX;
                    point.y = centerY - absY;

                }
                //第三象限
                else {
                    point.x = centerX - absX;
                    point.y = centerY + absY;
                }
            }
            //第一象限
            else {
                if (pointY > 0) {
                    point.x = centerX + absX;
                    point.y = centerY - absY;
                }
                //第二象限
                else {
                    point.x = centerX + absX;
                    point.y = centerY + absY;
                }
            }
        }

        panoramic.setPoint(point);
        return panoramic;
    }

    /**
     * getPointDistance: 获取两个点之间的最大X轴和Y轴距离（绝对值）
     */
    public Point getPointDistance(Point point1, Point point2) {
        // Per-axis absolute differences, not a straight-line distance: (300, 600) and (500, 400)
        // give (200, 200) in either argument order.
        Point point = new Point();

        int maxX;
        int minX;
        int x;
        if (point1.x > point2.x) {
            maxX = point1.x;
            minX = point2.x;
        } else {
            maxX = point2.x;
            minX = point1.x;
        }

        int maxY;
        int minY;
        int y;
        if (point1.y > point2.y) {
            maxY = point1.y;
            minY = point2.y;
        } else {
            maxY = point2.y;
            minY = point1.y;
        }
        //求出距离
        x = maxX - minX;
        y = maxY - minY;
        point.x = x;
        point.y = y;

        LogUtil.i(this, "%s <---> %s 两点之间的距离 X = %d , Y = %d",
                point1.toString(),
                point2.toString(),
                x,
                y);

        return point;
    }

    /**
     * showPintMenu
     */
    public void showPintMenu(Panoramic panoramic, CircleMenu circleMenu) {

        // One popup is created on first use and reused; only its content view changes.
        if (popupWindow == null) {
            popupWindow = new PopupWindow();
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        //初始化主菜单
        CircleMenu menuMain = circleMenu;

        circleMenu.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        // Selection and close come back here, so the popup is dismissed before the listener hears
        // of a selection.
        circleMenu.setOnMenuSelectedListener(this);
        circleMenu.setOnMenuStatusChangeListener(this);

        //测量宽高
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.AT_MOST);
        // Measured before showing so popWidth and popHeight are known for placement.
        menuMain.measure(widthSpec, heightSpec);

        //展开主菜单
        circleMenu.openMenu();

        popHeight = circleMenu.getMeasuredHeight();
        popWidth = circleMenu.getMeasuredWidth();

        int[] windowLocaltion = new int[2];
        // showAtLocation with TOP|LEFT takes window coordinates, so the view's window offset is
        // added to view coordinates below.
        getLocationInWindow(windowLocaltion);
        int windowPointX = windowLocaltion[0];
        int windowPointY = windowLocaltion[1];

        //求屏幕坐标
        Point point = webPointToViewPoint(panoramic.clone()).getPoint();
        // The rectangle is centered on the marker's view position, so its centers below equal that
        // position.
        Rect rectViewPoint = new Rect(
                point.x - width / 2,
                point.y - height / 2,
                point.x + width / 2,
                point.y + height / 2);

        Rect rectWindowPoint = new Rect();

        rectWindowPoint.left = rectViewPoint.left + windowPointX;
        rectWindowPoint.top = rectViewPoint.top + windowPointY;
        rectWindowPoint.right = rectWindowPoint.left + rectViewPoint.width();
        rectWindowPoint.bottom = rectWindowPoint.top + rectViewPoint.height();

        int windowCenterX = rectWindowPoint.centerX();
        int windowCenterY = rectWindowPoint.centerY();

        int viewCenterX = rectViewPoint.centerX();
        int viewCenterY = rectViewPoint.centerY();


        //判断菜单依靠哪个坐标轴
        int basisX = viewCenterX + popWidth;
        int basisY = popHeight / 2;

        // If the menu fits between the marker and the right edge, mode 2 opens at the marker's x
        // raised by popHeight. Otherwise mode 1 is moved left and up by popHeight: width 1080,
        // marker x 900 and popWidth 300 give 1200, so mode 1.
        if (basisX <= getWidth()) {//左侧
            windowCenterY = windowCenterY - popHeight;

            circleMenu.setModeShow(2);

            popupWindow.setContentView(circleMenu);
            popupWindow.showAtLocation(this, Gravity.TOP | Gravity.LEFT, windowCenterX, windowCenterY);

        } else {//右侧
            windowCenterX = windowCenterX - popHeight;
            windowCenterY = windowCenterY - popHeight;

            circleMenu.setModeShow(1);

            popupWindow.setContentView(circleMenu);
            popupWindow.showAtLocation(this, Gravity.TOP | Gravity.LEFT, windowCenterX, windowCenterY);
        }
    }


    /**
     * onSizeChanged
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Kept apart from the measured size, which the coordinate conversions read.
        height = h;
        width = w;
    }

    void resetValue() {
        // Runs at both ends of a gesture and cancels a pending long-press runnable so it cannot
        // fire into the next one.
        LogUtil.i(this, "重置数据");
        checkedPoint = null;
        pointMovedX = 0;
        pointMovedY = 0;
        orientation = 0;
        movedEventTrigger = false;
        longEventTrigger = false;
        clickDownTime = System.currentTimeMillis();

        removeCallbacks(longClickCheckRunnable);

    }

    private boolean motionEventMoved(MotionEvent event) {
        // Compares with the press position, not the previous move, so slow drags still pass
        // TOUCH_SLOP.
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (Math.abs(mLastMotionX - x) > TOUCH_SLOP
                || Math.abs(mLastMotionY - y) > TOUCH_SLOP) {
            return true;
        }

        return false;
    }

    /**
     * 检查长按事件
     *
     * @return 是否显示长按事件
     */
    private boolean longClickCheck() {
        // True once more than longPressTimeout ms have passed since the press or the last true
        // result, and only while no long press or drag was reported; a true result restarts the
        // timer.
        boolean r = System.currentTimeMillis() - clickDownTime > longPressTimeout;
        if (r) clickDownTime = System.currentTimeMillis();
        return r && !longEventTrigger && !movedEventTrigger;
    }

    /**
     * onTouchEvent
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Always returns true so the view receives every event of the gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {

                dismissPop();

                // Old state is cleared before the long-press runnable is posted, since resetValue
                // would cancel it.
                resetValue();

                //检测长按事件
                postDelayed(longClickCheckRunnable, ViewConfiguration.getLongPressTimeout());

                int moveX = (int) (event.getX());
                int moveY = (int) (event.getY());

                mLastMotionX = moveX;
                mLastMotionY = moveY;

                // Rotation mode skips the hit test: the first point is grabbed wherever the finger
                // lands, and no click callback is sent.
                if (showDrawableRotate) {

                    if (pointArray != null && pointArray.size() > 0) {
                        checkedPoint = pointArray.get(0).clone();
                    }

                } else {
                    // This is the stored instance, so ACTION_UP can find it again in the list.
                    checkedPoint = clickPointCheck(moveX, moveY);
                    if (checkedPoint == null) {//点击空白区域

                        if (popupWindow != null && popupWindow.isShowing()) {
                            dismissPop();
                        } else {
                            LogUtil.i(this, "点击了空白区域 (%d , %d)...", moveX, moveY);

                            if (onMapPointEventListener != null) {
                                // Coordinates are view pixels, not map coordinates.
                                onMapPointEventListener.onClickEmptyListener(moveX, moveY);
                            }
                        }


                        //重绘视图
                        invalidate();

                    } else {
                        LogUtil.i(this, "有按钮被选中了...");

                        if (checkedPoint.getPoint().x == 0 && checkedPoint.getPoint().y == 0) {
                            LogUtil.i(this, "按钮置空了 !!!");
                        }

                        // The listener receives the stored point itself, still in map coordinates.
                        if (onMapPointEventListener != null) {
                            onMapPointEventListener.onClickPointListener(checkedPoint);
                        }
                    }
                }
            }
            break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {

                if (checkedPoint != null) {//点击事件是否干掉了

                    // Only a drag changes data; a tap or long press leaves the list alone.
                    if (movedEventTrigger) {
                        Panoramic view = webPointToViewPoint(checkedPoint);
                        // The position is replaced with the last clamped drag position before
                        // converting back to map coordinates.
                        view.getPoint().x = pointMovedX;
                        view.getPoint().y = pointMovedY;

                        Panoramic web = viewPointToWebPoint(
                                view.clone());//将视图坐标转换成真实坐标

                        // If no entry equals checkedPoint the list is unchanged, but the listener
                        // still gets the new position.
                        int position = pointArray.indexOf(checkedPoint);
                        if (position >= 0) {
                            pointArray.set(position, web);
                        }

                        if (onMapPointEventListener != null) {
                            onMapPointEventListener.onPointMoveFinish(web);
                        }
                    }
                }

                resetValue();
            }
            break;

            case MotionEvent.ACTION_MOVE:
                LogUtil.i(this, "ACTION_MOVE");
                // Ignored when nothing was grabbed or after a long press cleared checkedPoint.
                if (checkedPoint != null) {

                    int moveX = (int) event.getX();
                    int moveY = (int) event.getY();


                    if (showDrawableRotate)//重新计算点的角度
                    {
                        if (rotateEnable) {
                            // Angle around the checked point's stored coordinates; onDraw applies
                            // it to that marker.
                            orientation = calPointRotation(moveX, moveY, checkedPoint);

                            invalidate();
                        }

                    } else {

                        // Once past TOUCH_SLOP, each later move keeps dragging, since the test is
                        // against the press position.
                        if (motionEventMoved(event) && !longEventTrigger) {//当没有触发长按事件的时候

                            movedEventTrigger = true;

                            LogUtil.i(this, "moveX = %s ,moveY = %s  \n  width = %s ,height = %s", moveX, moveY, width, height);

                            // Padding is the side margin left when the image bounds are narrower
                            // than the view, so the marker stays over a centered image.
                            int padding = 0;
                            Drawable drawable = getDrawable();
                            if (drawable != null) {
                                Rect rectMap = drawable.getBounds();
                                padding = (width - rectMap.width()) / 2;
                            }
                            LogUtil.i(this, "padding = %s", padding);

                            // Example: view width 1080, image width 800 and a 60-wide marker give
                            // padding 140, so x stays between 170 and 910.
                            int pointWidthHalf = drawablePhotoUnTaken.getIntrinsicWidth() / 2;
                            int pointHeightHalf = drawablePhotoUnTaken.getIntrinsicHeight() / 2;

                            //限定Point 显示的位置
                            if (moveX <= pointWidthHalf + padding) moveX = pointWidthHalf + padding;
                            if (moveX > width - (pointWidthHalf + padding))
                                moveX = width - pointWidthHalf - padding;//调整拖动按钮的


                            // A y of 0 or less snaps to half the marker height, and a y past
                            // height minus half the marker height snaps to that limit; no padding
                            // applies vertically.
                            if (moveY <= 0) moveY = pointHeightHalf;
                            if (moveY >= height - pointHeightHalf) moveY = height - pointHeightHalf;

                            pointMovedX = moveX;
                            pointMovedY = moveY;

                            invalidate();
                        } else {//longClickTest: 代表检测长按事件

                            // Moves within the slop can still raise the long press here if the
                            // runnable has not already done so.
                            if (longClickCheck()) {

                                longEventTrigger = true;

                                LogUtil.i(this, "触发了长按事件");
                                if (onMapPointEventListener != null) {
                                    // As in the runnable, a clone goes out and checkedPoint is
                                    // cleared so the rest of the gesture is ignored.
                                    Panoramic panoramic = checkedPoint.clone();
                                    checkedPoint = null;
                                    onMapPointEventListener.onLongClickListener(panoramic);
                                }
                            }
                        }
                    }
                }
                break;
        }

        return true;
    }

    /**
     * onDraw
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //绘制点
        if (pointArray != null && !pointArray.isEmpty()) {
            // Points are placed relative to the image, so nothing is drawn until one is set.
            Drawable drawable = getDrawable();
            if (drawable != null) {
                int pointCount = pointArray.size();
                for (int idx = 0; idx < pointCount; idx++) {
                    Panoramic finder = pointArray.get(idx);
                    Panoramic point = finder.clone();
                    point = webPointToViewPoint(point);//将真实坐标转换成视图坐标

                    // The checked marker is drawn at the live drag position and angle; matching
                    // uses Panoramic.equals.
                    if (checkedPoint != null && finder.equals(checkedPoint)) {
                        point.getPoint().x = pointMovedX;
                        point.getPoint().y = pointMovedY;
                        point.setOrientation(orientation);
                    }

                    //绘制图片标记
                    if (showDrawableRotate) {
                        // The checked flag comes from setCheckedPoint; only a checked point with
                        // rotation enabled gets the active image.
                        if (point.isChecked() && rotateEnable) {
                            drawRotationMarkPoint(canvas, point);
                        } else {
                            drawDisableRotationDrawable(canvas, point);
                        }
                    } else {
                        drawMarkPoint(canvas, point);
                    }
                }
            }
        }


    }


    /**
     * drawMarkPoint
     */
    private void drawMarkPoint(Canvas canvas, Panoramic panoramic) {
        // Sized by the unTaken image's intrinsic size and centered on the view-pixel point.
        if (panoramic != null && panoramic.getPoint() != null) {

            Point point = panoramic.getPoint();
            int height = drawablePhotoUnTaken.getIntrinsicHeight();
            int width = drawablePhotoUnTaken.getIntrinsicWidth();


            rectDraw.set(point.x - width / 2,
                    point.y - height / 2,
                    point.x + width / 2,
                    point.y + height / 2);


            // unTaken for points without a photo, taken otherwise.
            if (panoramic.photoEmpty()) {//没有图片就显示

                if (drawablePhotoUnTaken != null) {
                    drawablePhotoUnTaken.setBounds(rectDraw);
                    drawablePhotoUnTaken.draw(canvas);
                }

            } else {

                if (drawablePhotoTaken != null) {
                    drawablePhotoTaken.setBounds(rectDraw);
                    drawablePhotoTaken.draw(canvas);
                }
            }

            LogUtil.i(this, "drawable() : %s", rectDraw.toString());
        }
    }

    /**
     * drawRotationMarkPoint
     */
    private void drawRotationMarkPoint(Canvas canvas, Panoramic panoramic) {
        if (panoramic != null && panoramic.getPoint() != null) {

            LogUtil.i(this, "drawRotationMarkPoint()");

            Point point = panoramic.getPoint();
            int height = drawableRotate.getIntrinsicHeight();
            int width = drawableRotate.getIntrinsicWidth();


            rectDraw.set(point.x - width / 2,
                    point.y - height / 2,
                    point.x + width / 2,
                    point.y + height / 2);


            drawableRotate.setBounds(rectDraw);

            // Stored in rotate for getRotateValue.
            rotate = panoramic.getOrientation();

            // Turns the canvas clockwise, in degrees, about the marker center before drawing.
            canvas.rotate(rotate, rectDraw.centerX(), rectDraw.centerY());
            drawableRotate.draw(canvas);
        }
    }

    /**
     * drawDisableRotationDrawable
     */
    private void drawDisableRotationDrawable(Canvas canvas, Panoramic panoramic) {
        if (panoramic != null && panoramic.getPoint() != null) {

            Point point = panoramic.getPoint();
            int height = drawableRotateDisable.getIntrinsicHeight();
            int width = drawableRotateDisable.getIntrinsicWidth();


            rectDraw.set(point.x - width / 2,
                    point.y - height / 2,
                    point.x + width / 2,
                    point.y + height / 2);


            drawableRotateDisable.setBounds(rectDraw);

            rotate = panoramic.getOrientation();
            canvas.rotate(rotate, rectDraw.centerX(), rectDraw.centerY());

            drawableRotateDisable.draw(canvas);
        }
    }

    /**
     * calPointRotation
     */
    private int calPointRotation(float moveX, float moveY, Panoramic panoramic) {
        int rotation = 0;

        Point point = panoramic.getPoint();
        int centerX = point.x;
        int centerY = point.y;

        rotation = getRotationBetweenLines(centerX, centerY, moveX, moveY);

        return rotation;
    }

    /**
     * getRotationBetweenLines
     */
    private int getRotationBetweenLines(float centerX, float centerY, float moveX, float moveY) {
        // 180 is only an initial value; every branch below assigns.
        double rotation = 180;

        //两条直线的斜率
        double slopeBase = (double) (centerY - centerY) / (2 * centerX - centerX);
        // The base line's numerator is always 0, so for nonzero centerX its slope is 0 and
        // tmpDegree is the angle between the finger line and the horizontal.
        double slopeMove = (double) (moveY - centerY) / (moveX - centerX);

        double tmpDegree = Math.atan(Math.abs(slopeBase - slopeMove) / (1 + slopeBase * slopeMove)) / Math.PI * 180;

        // Degrees clockwise from straight up: center (100, 100) with a finger at (200, 0) gives 90
        // - 45 = 45, and at (0, 200) gives 270 - 45 = 225.
        if (moveX > centerX && moveY < centerY) {
            rotation = 90 - tmpDegree;
        } else if (moveX > centerX && moveY > centerY) {
            rotation = 90 + tmpDegree;
        } else if (moveX < centerX && moveY > centerY) {
            rotation = 270 - tmpDegree;
        } else if (moveX < centerX && moveY < centerY) {
            rotation = 270 + tmpDegree;
        } else if (moveX == centerX && moveY < centerY) {
            rotation = 0;
        } else if (moveX == centerX && moveY > centerY) {
            rotation = 180;
        } else {
            // A finger level with the center on either side, or exactly on it, gives 0.
            rotation = 0;
        }

        return (int) rotation;
    }


    /**
     * clickPointCheck: 点击位置检测
     */
    private Panoramic clickPointCheck(int clickOffsetX, int clickOffsetY) {
        // Returns the stored instance of the first point in list order whose marker rectangle
        // contains the touch, or null.
        Panoramic finder = null;

        if (pointArray == null) return finder;

        int pointCount = pointArray.size();
        int height = drawablePhotoUnTaken.getIntrinsicHeight();
        int width = drawablePhotoUnTaken.getIntrinsicWidth();
        Rect pointRect;
        Rect roundRect;

        for (int idx = 0; idx < pointCount; idx++) {
            Panoramic panoramic = pointArray.get(idx);
            // Cloned so the stored map coordinates are untouched.
            Point point = webPointToViewPoint(panoramic.clone()).getPoint();
            pointRect = new Rect(
                    point.x - width / 2,
                    point.y - height / 2,
                    point.x + width / 2,
                    point.y + height / 2);

            roundRect = new Rect(
                    clickOffsetX - width / 2,
                    clickOffsetY - height / 2,
                    clickOffsetX + width / 2,
                    clickOffsetY + height / 2);

            // With overlapping markers the one earlier in the list wins.
            if (pointRect.contains(clickOffsetX, clickOffsetY)) {
                finder = panoramic;
                break;
            } else if (pointRect.contains(roundRect.centerX(), roundRect.centerY())) {
                finder = panoramic;
                break;
            } else if (roundRect.contains(pointRect)) {
                finder = panoramic;
                break;
            }
        }

        return finder;
    }

    /**
     * dismissPop
     */
    private void dismissPop() {
        // Does nothing when no menu has been shown yet.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * onMenuSelected
     */
    @Override
    public void onMenuSelected(int index) {

        // The popup closes before the index reaches the listener.
        dismissPop();

        if (onMapPointEventListener != null)
            onMapPointEventListener.onMenuSelected(index);
    }


    /**
     * Nothing to do on open; only close and selection dismiss the popup.
     */
    @Override
    public void onMenuOpened() {

    }

    @Override
    public void onMenuClosed() {
        dismissPop();
    }


    //地图上点的事件回调
    public interface OnMapPointEventListener {
        //当点移动的时候
        void onPointMoveFinish(Panoramic panoramic);

        //当点击了一个空点
        void onClickEmptyListener(int x, int y);

        //当长按到一个点
        void onLongClickListener(Panoramic panoramic);

        //当点击到一个点
        void onClickPointListener(Panoramic panoramic);

        //当选取的菜单
        void onMenuSelected(int index);
    }
}
