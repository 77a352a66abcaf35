/*
 * Positions a panorama hotspot as an overlay view on the player and connects it to click and VR
 * gaze events. The constructor fixes sizes, lets subclasses build their views, picks an event
 * handler from the hotspot's eventtype string and then registers click and VR listeners. Render
 * and RenderVR post a runnable to the handler. The runnable turns the hotspot's ath/atv angles
 * into a window point and hands it to RenderwinXY, which applies visibility, offset and a grow-in
 * animation. Subclasses supply the state and mask-progress callbacks and may replace the clickable
 * view.
 */
package com.lanlevan.android_panoplayer.hotspotutil.view;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanlevan.android_panoplayer.PanoPlayerImpl;
import com.lanlevan.android_panoplayer.core.DLog;
import com.lanlevan.android_panoplayer.core.IPlayerPlayListener;
import com.lanlevan.android_panoplayer.data.panoramas.Hotspot;
import com.lanlevan.android_panoplayer.hotspotutil.event.AbsEventType;
import com.lanlevan.android_panoplayer.hotspotutil.event.Impl.ImageTextEventTargImpl;
import com.lanlevan.android_panoplayer.hotspotutil.event.Impl.ImgEventTargImpl;
import com.lanlevan.android_panoplayer.hotspotutil.event.Impl.LinkEventTargImpl;
import com.lanlevan.android_panoplayer.hotspotutil.event.Impl.Mp3EventTargImpl;
import com.lanlevan.android_panoplayer.hotspotutil.event.Impl.PopupEventTargImpl;
import com.lanlevan.android_panoplayer.hotspotutil.event.Impl.TextEventTargImpl;
import com.lanlevan.android_panoplayer.hotspotutil.event.Impl.UrlEventTargImpl;
import com.lanlevan.android_panoplayer.hotspotutil.event.VrEventObject;
import com.player.panoplayer.enitity.PanoNodeView;
import com.player.panoplayer.enitity.PanoResourceType;
import com.player.panoplayer.enitity.PanoViewMode;

/**
 * Base class for hotspot overlays; subclasses set sw and sh, the box size used to centre the view
 * on the projected point.
 */
public abstract class AbsHotspotView extends RelativeLayout {
    private static final String TAG = "AbsHotspotView";
    protected Context mcontext;
    public static final int MAX_VALUES = Integer.MAX_VALUE;
    /**
     * Number of frames the "img" grow-in animation in RenderwinXY counts through.
     */
    private static final int RENDER_TOTAL_COUNT = 30;
    public static final int TIIMER_COUNT = 1500;

    protected PanoPlayerImpl mpanoplayer;
    protected PanoNodeView viewmodel_tmp;//缓存之前的模式
    /**
     * Starts as Stop; subclasses receive changes through onStateChange.
     */
    protected UIState state;
    public Hotspot hotspot;
    /**
     * Stays null when eventtype matches none of the cases in initHotData, so every use is
     * null-checked.
     */
    protected AbsEventType eventType;
    public String basePath;


    /*公共属性*/

    public int ProgressBarSize_DEF;//半径
    public int ProgressBarTextSize_DEF;//字体大小
    protected int ProgressBarRoundWidth_DEF;//圈宽度


    public int sw;
    public int sh;
    /**
     * Width used in place of sw for centring when eventtype is "text".
     */
    public int changSW = 0;

    boolean gyro;
    PointF pointF;
    int mode = 0;

    /**
     * The three init calls run in this order so that initEvent can see the views from initViews
     * and the eventType from initHotData. Because they run inside the base constructor, subclass
     * overrides run before the subclass's own field initializers.
     */
    public AbsHotspotView(PanoPlayerImpl panoplayer,
                          Hotspot hotspot, String basePath) {
        super(panoplayer.getContext());
        this.mcontext = panoplayer.getContext();
        this.mpanoplayer = panoplayer;
        this.hotspot = hotspot;
        this.basePath = basePath;
        state = UIState.Stop;

        ProgressBarSize_DEF = (int) dpToPx(30);//半径
        ProgressBarTextSize_DEF = sp2px(10);//字体大小
        ProgressBarRoundWidth_DEF = (int) dpToPx(2);//圈宽度
        initViews();
        initHotData();
        initEvent();
    }

    public AbsHotspotView(PanoPlayerImpl panoplayer,
                          Hotspot hotspot) {
        this(panoplayer, hotspot, null);
    }

    /**
     * Does nothing when no event handler was created for this hotspot's type.
     */
    public void setPlayerPlayListener(IPlayerPlayListener playerPlayListener) {
        if (eventType != null)
            eventType.setPlayerPlayListener(playerPlayListener);
    }

    public Hotspot getHotspot() {
        return hotspot;
    }

    private void initEvent() {
        View view = getHotClickedView();
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickHotView();
                }
            });
        }
        // An empty eventtype skips VR registration, but click listening is still set up above.
        if (!hotspot.eventtype.equals("")) {//增加VR事件热点监听
            float yaw;
            float pitch;
            // Non-cube panoramas get an extra 90 degrees. For example, ath 10 gives (10+540)%360 =
            // 190 degrees, while a cube gives (10+450)%360 = 100 degrees. Pitch is measured down
            // from the top, so atv 0 becomes 90 degrees (pi/2).
            if (mpanoplayer.getCurrentPanoData().nodeImage.panoResourceType != PanoResourceType.CUBE) {
                yaw = (float) Math.toRadians((hotspot.ath + 90.0f + 90.0f + 360.0f) % 360);
                pitch = (float) Math.toRadians((90.0f - hotspot.atv));
            } else {
                yaw = (float) Math.toRadians((hotspot.ath + 90.0f + 360.0f) % 360);
                pitch = (float) Math.toRadians((90.0f - hotspot.atv));
            }

            // The VR object holds this view plus the angles in radians, so the player's VR event
            // manager can call back to this hotspot.
            VrEventObject vrEventObject = new VrEventObject(this);
            vrEventObject.yaw = yaw;
            vrEventObject.pitch = pitch;
            mpanoplayer.getVrEventObjectManager().addVrEvent(vrEventObject);
        }
    }

    protected void initViews() {
    }

    protected void initHotData() {

        // A switch on a String throws NullPointerException if eventtype is null. Unknown types
        // fall through to default and leave eventType null.
        switch (hotspot.eventtype) {
            case "link":// 跳转link
                eventType = new LinkEventTargImpl();
                break;
            case "img":// 热点直接是一张图片
                eventType = new ImgEventTargImpl();
                break;
            case "mp3":// 热点是一个mp3
                eventType = new Mp3EventTargImpl();
                break;
            case "text":// 热点是文字 (三种类型)
                eventType = new TextEventTargImpl();
                break;
            case "imgtext":// 热点是文字 顺带一张图
                eventType = new ImageTextEventTargImpl();
                break;
            case "popup" :// PopUp
                eventType = new PopupEventTargImpl();
                break;
            case "url" :// URL
                eventType = new UrlEventTargImpl();
                break;
            default:
                break;
        }

        // The handler gets the player, hotspot and this view before it parses eventarg, so parsing
        // can use them.
        if (eventType != null) {
            eventType.setPanoPlayerData(this.mpanoplayer, this.hotspot, this);
            eventType.parseEventTargJson(hotspot.eventarg);
        }
    }

    public enum UIState {
        Stop,//	停止
        Start,//	开始
        Pause,//	暂停
        Resume // 重新开始
    }

    public abstract void onStateChange(UIState state);

    public abstract void SetMaskProcess(int progress);

    /**
     * 热点点击View
     */
    protected View getHotClickedView() {
        return this;
    }

    /**
     * 点击热点，通知监听并更新热点管理
     */
    public void clickHotView() {
        DLog.i(TAG, "dispatchHotpotEvent()");
        // The listener is told before the hotspot manager updates, and only if the player has one.
        if (mpanoplayer.getHotpotListener() != null) {
            mpanoplayer.getHotpotListener().PanoPlayOnTapBeforeHotPot(this.hotspot);
        }
        mpanoplayer.getHotspotManager().setZeroNumber(this.hotspot.name);
        mpanoplayer.getHotspotManager().setTextWidthWithMode();
    }


    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the view. Posting moves all positioning onto that thread.
     */
    protected Handler handler = new Handler();

    /**
     * Added to both the height passed for projection and the resulting y in RenderVR.
     */
    public float yoffset = 0.0f;//垂直偏移值（双目模式）

    /**
     * 常规渲染
     */
    public void Render() {
        handler.post(RenderRunnable);
    }

    Runnable RenderRunnable = new Runnable() {

        @Override
        public void run() {
            if (mpanoplayer == null)
                return;
            PointF xy;
            // Uses the same 90-degree extra turn for non-cube panoramas as initEvent. atv is
            // negated here, unlike in the VR non-cube branch.
            if (mpanoplayer.getCurrentPanoData().nodeImage.panoResourceType != PanoResourceType.CUBE) {
                xy = mpanoplayer.calWinPointByDeg(hotspot.ath + 180.0f + 90.0f, -hotspot.atv, sw, sh);
            } else {
                xy = mpanoplayer.calWinPointByDeg(hotspot.ath + 180.0f, -hotspot.atv, sw, sh);
            }
            RenderwinXY(xy);
        }
    };

    int maskW = 0;
    int maskH = 0;

    /**
     * VR渲染
     */
    public void RenderVR() {
        handler.post(RenderVRRunnable);
    }

    Runnable RenderVRRunnable = new Runnable() {

        @Override
        public void run() {
            if (mpanoplayer == null)
                return;
            PointF xy;
            if (mpanoplayer.getCurrentPanoData().nodeImage.panoResourceType != PanoResourceType.CUBE) {
                // Projects into the left eye's area. sh is enlarged by yoffset, and the returned y
                // is shifted by yoffset as well.
                xy = mpanoplayer.calWinPointByDegLeft(hotspot.ath + 90.0f, hotspot.atv,
                        sw, sh + (int) yoffset);
            } else {
                xy = mpanoplayer.calWinPointByDegLeft(hotspot.ath + 180.0f, -hotspot.atv,
                        sw, sh + (int) yoffset);
            }
            xy.y = xy.y + yoffset;
            RenderwinXY(xy);
        }
    };


    /**
     * Counts grow-in frames; nothing here resets it, so the animation plays once per view.
     */
    public int renderCount = 0;

    /**
     * Checks in priority order: copyhidden hides the view, then isvrtiles hides it completely
     * outside the two VR modes, then an unprojectable point hides it; otherwise the view is
     * centred on xy.
     */
    private void RenderwinXY(PointF xy) {
        PanoViewMode viewmode = mpanoplayer.getCurrentPanoViewMode();
        if (hotspot.copyhidden) {//copyhidden==true热点隐藏
            setVisibility(View.INVISIBLE);
        } else if (hotspot.isvrtiles &&
                (viewmode != PanoViewMode.VR_HORIZONTAL && viewmode != PanoViewMode.VR_VERTICAL)) {//isvrtiles==true热点单目隐藏
            setVisibility(View.GONE);
        } else {
            // Both coordinates equal to Integer.MIN_VALUE is the case treated as no usable
            // position.
            if (xy.x == -2147483648 && xy.y == -2147483648) {
                setVisibility(View.INVISIBLE);
            } else {
                // Integer division happens before the float conversion, so an odd sw of 101 gives
                // 50, not 50.5.
                float width = sw / 2;
                if (hotspot.eventtype.equals("text")) {
                    width = changSW / 2;
                }
                // Only hidden "img" hotspots grow in. At frame 1, pro = 1/30 and the view is sw/30
                // by sh/30, placed so it stays centred on xy.
                if (hotspot.hidden && hotspot.eventtype.equals("img") && renderCount <= 30) {//逐帧放大显示
                    ++renderCount;
                    float pro = renderCount * 1.0f / RENDER_TOTAL_COUNT;
                    setLayoutParams(new RelativeLayout.LayoutParams((int) (sw * pro), (int) (sh * pro)));
                    this.setY(xy.y - ((sh / 2) * pro));
                    this.setX(xy.x - (width * pro));
                    setVisibility(View.VISIBLE);
                } else {
                    // After the animation, or for other types, only the position changes and the
                    // existing layout size is kept.
                    this.setY(xy.y - (sh / 2));
                    this.setX(xy.x - width);
                    setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 销毁
     */
    public void release() {
        // Only the event handler is released; posted runnables are not removed from the handler
        // here.
        if (eventType != null)
            eventType.release();
    }

    /**
     * dp转换px
     */
    protected float dpToPx(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    /**
     * sp转换px
     */
    protected int sp2px(float sp) {
        final float fontScale = getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before the int cast rounds to nearest: 10 sp at scaledDensity 2.75 gives 27.5
        // + 0.5 = 28.
        return (int) (sp * fontScale + 0.5f);
    }

}
