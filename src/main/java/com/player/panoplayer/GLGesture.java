/*
 * Converts touches on the panorama view into pending camera changes and hands them to the player
 * when it calls onGestureRequestData. onTouch stores single-finger drags as yaw/pitch steps (or
 * x/y offset steps in flat mode) and two-finger pinches as field-of-view or scale steps. On
 * release it derives a fling value from the last drag and its timing, then reports clicks and long
 * clicks. onGestureRequestData adds each pending value into the PlatformGestureData and zeroes it,
 * so each is applied once; in spherical mode with the gyro on it also mixes in Euler angles from
 * SensorHelper. Both sides share these fields without locking.
 */
package com.player.panoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.player.panoplayer.enitity.PlatformGestureData;
import com.player.panoplayer.utils.SensorHelper;

public class GLGesture implements View.OnTouchListener, IGestureListener {
    PanoPlayer mpanoPlayer;
    /**
     * Set from the last sensor pitch and yaw when gyro-off mode first sees a nonzero sensor pitch.
     * Read when the gyro is switched back on, and zeroed whenever a pending pitch or yaw step is
     * applied in gyro-off mode.
     */
    float gyrpitchadd;
    float gyryawadd;
    /**
     * System tap and long-press timeouts in milliseconds; on release, a shorter press can count as
     * a click and a press at least this long as a long click.
     */
    private static final int CLICK_INTERVAL = ViewConfiguration.getTapTimeout(), LONGCLICK_INTERVAL = ViewConfiguration.getLongPressTimeout();
    private long downTime;     //按下时的系统时间
    private int downRawX,downRawY;
    ClickPanoViewListener mClickListener;
    LongClickPanoViewListener mLongClickListener;
    /**
     * Gap between the live sensor pitch and gyrpitchadd, recomputed on each call during the pitch
     * easing.
     */
    float gyrpitchdeta;
    /**
     * Number of calls spent easing pitch toward the sensor value; counts up to GRYOANIMATIONNUM
     * and then holds.
     */
    float animationnum;
    protected final int TOUCHMODE_INIT = 0;
    protected final int TOUCHMODE_MOVE = 1;
    protected final int TOUCHMODE_SCALE = 2;
    /**
     * Number of calls after the gyro is enabled during which the saved angles are reported instead
     * of live sensor data.
     */
    protected final int GRYOLOADNUM = 10;
    /**
     * Number of calls over which the reported pitch moves from gyrpitchadd to the live sensor
     * pitch.
     */
    protected final int GRYOANIMATIONNUM = 30;
    /**
     * Stays INIT until the first move event of a gesture, then becomes MOVE for one finger or
     * SCALE for several; init() returns it to INIT whenever the finger count changes or the touch
     * ends.
     */
    protected int touchMode = TOUCHMODE_INIT;
    private float lastX, lastY,lastDist;
    /**
     * Per-step yaw and pitch set by a spherical-mode drag; consumed and zeroed by
     * onGestureRequestData.
     */
    public float speedyaw, speedpitch;
    public boolean isFirstStart = false;
    /**
     * Fling values computed on release; passed once as yawAdd/pitchAdd, then zeroed.
     */
    public float pitchand = 0f, yawand = 0f;
    public float xyScaleadd = 1f, xOffsetadd = 0f, yOffsetadd = 0f;
    /**
     * Copied from the player on every onGestureRequestData call; onTouch uses the last copy to
     * choose between rotating and panning.
     */
    public boolean isflat = false;
    /**
     * Pending flat-mode scale and x/y offset steps; zeroed when consumed and on release.
     */
    public float speedxyScale = 0f, speedxOffset = 0f, speedyOffset = 0f;
    /**
     * Pending spherical field-of-view step from a pinch; zeroed when consumed and on release.
     */
    public float speedfov = 0f;
    public float fovyadd = 0f;
    private float curtime = 0;
    private boolean zoomEnable = true;
    private boolean gyroEnable = false;
    /**
     * When false, one-finger drags are ignored once touchMode reaches MOVE; pinches and clicks
     * still work.
     */
    private boolean gestureEnable = true;
    /**
     * When false, gyro mode leaves touch steps and fling values pending instead of applying them.
     */
    private boolean gyroModeShouldMove = true;
    Context context;
    /**
     * Last Euler angles read from SensorHelper: index 0 rotates the drag direction and is reported
     * as roll, index 1 is pitch and index 2 is yaw.
     */
    protected float gyroEulers[];
    /**
     * Last drag step rotated by gyroEulers[0]; an axis is zeroed when its step moved under 5 px,
     * and both feed the fling on release.
     */
    float detax = 0, detay = 0;
    /**
     * True once a drag step has been taken; tells the release to compute a fling.
     */
    boolean ismove = false;
    /**
     * True from the first pinch step until release; reported to the player as isFovScale.
     */
    boolean isFovScale = false;
    /**
     * Counts calls in the first-start phase; reset when the gyro is disabled.
     */
    int loadnum = 0;
    long lasTouchTime;

    private static final String TAG = GLGesture.class.getSimpleName();
    private static Handler handler = new Handler(Looper.getMainLooper());
    public GLGesture(Context context, PanoPlayer mpanoPlayer) {
        this.context = context;
        gyroEulers = new float[3];
        isFirstStart = false;
        isFovScale = false;
        loadnum = 0;
        this.mpanoPlayer = mpanoPlayer;
        // Registering here links this object to the player; without it the touch steps would never
        // be consumed.
        this.mpanoPlayer.setGestureListener(this);
        if (gyroEnable) {
            isFirstStart = true;
            SensorHelper.start(this.context);
        }
    }

    public boolean getGestureEnable() {
        return this.gestureEnable;
    }

    public void setGestureEnable(boolean gestureEnable) {
        this.gestureEnable = gestureEnable;
    }

    public boolean getZoomEnable() {
        return zoomEnable;
    }

    public void setZoomEnable(boolean zoomEnable) {
        this.zoomEnable = zoomEnable;
    }

    public boolean getGyroEnable() {
        return gyroEnable;
    }

    public void setGyroEnable(boolean gyroEnable) {
        this.gyroEnable = gyroEnable;
        // Enabling marks a first start, so the next GRYOLOADNUM requests report the saved angles;
        // disabling stops the sensor and clears loadnum, so the next enable repeats that phase.
        if (this.gyroEnable) {
            isFirstStart = true;
            SensorHelper.start(context);
        } else {
            SensorHelper.stop();
            loadnum = 0;
        }
    }

    public boolean getGyroModeShouldMove() {
        return this.gyroModeShouldMove;
    }

    public void setGyroModeShouldMove(boolean gyroModeShouldMove) {
        this.gyroModeShouldMove = gyroModeShouldMove;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A change in finger count resets touch state, so a drag never treats a stale pinch
        // distance as a position and the reverse; a single finger outside MOVE mode also records
        // its start position.
        int pointCount = event.getPointerCount();// 触摸的点的个数
        if (pointCount == 1) {
            if (touchMode != TOUCHMODE_MOVE) {
                init();
                lastX = event.getX();
                lastY = event.getY();
            }
        } else if (pointCount > 1) {
            if (touchMode != TOUCHMODE_SCALE) {
                init();
            }
        }
        // getAction() is compared unmasked, so secondary-finger down and up events match no case
        // and only reach the finger-count check above.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();	// 记录按下时的系统时间
                downRawX = (int)event.getRawX();		// 记录按下时的位置，当Action_UP时，进行比较
                downRawY = (int)event.getRawY();
                break;
            // A cancel is handled exactly like a release, including click detection.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // 如果时间短，移动距离小，认为是点击事件
                int upRawX = (int)event.getRawX();
                int upRawY = (int)event.getRawY();
                long upTime = System.currentTimeMillis();
                if (ismove) {
                    // downTime is refreshed at every drag step, so this is the time since the last
                    // step, not since the press; zero becomes 10 ms to keep the speed finite.
                    float moveTime = (float) (upTime - downTime);
                    if (moveTime == 0)
                        moveTime = 10f;
                    // Fling strength is log10 of the scaled step times log10 of the scaled speed.
                    // Both must be positive, which needs |detax| over 1/15 px and a speed over
                    // about 0.67 px/ms. Example: detax 20 px in 10 ms gives log10(300)*log10(3) ≈
                    // 2.48*0.48 ≈ 1.18 for yawand.
                    float v1 = (float) Math.log10(Math.abs(detax) * 15f);
                    float v2 = (float) Math.log10(Math.abs(detay) * 15f);
                    float v3 = (float) Math.log10(Math.abs(detax / moveTime * 1.5f));
                    float v4 = (float) Math.log10(Math.abs(detay / moveTime * 1.5f));

                    // log10(0) is negative infinity; zeroing these makes a still axis fail the
                    // positive tests below.
                    if (detax == 0) {
                        v1 = 0;
                        v3 = 0;
                    }
                    if (detay == 0) {
                        v2 = 0;
                        v4 = 0;
                    }
                    // Each axis flings only when both of its logs are positive; the sign follows
                    // the drag direction, and pitch is halved.
                    if (v1 > 0 && v2 > 0 && v3 > 0 && v4 > 0) {
                        if (detax >= 0) {
                            yawand = v1 * v3;
                        } else {
                            yawand = -v1 * v3;
                        }
                        if (detay >= 0) {
                            pitchand = v2 * 0.5f * v4;
                        } else {
                            pitchand = -v2 * 0.5f * v4;
                        }
                    } else if (v1 > 0 && v3 > 0) {
                        if (detax >= 0) {
                            yawand = v1 * v3;
                        } else {
                            yawand = -v1 * v3;
                        }
                    } else if (v2 > 0 && v4 > 0) {
                        if (detay >= 0) {
                            pitchand = v2 * 0.5f * v4;
                        } else {
                            pitchand = -v2 * 0.5f * v4;
                        }
                    }
                    Log.e(TAG, "onTouch: pitchand=" + pitchand + ",yawand=" + yawand);
                    ismove = false;
                    xOffsetadd = 0; yOffsetadd = 0;
                    ismove = false;
                }
                // Pending steps are cleared on release, so only the fling values carry motion
                // beyond it.
                speedyaw = 0;
                speedfov = 0;
                speedpitch = 0;
                speedxyScale = 0;
                speedxOffset = 0;speedyOffset = 0;
                isFovScale = false;
                 // Click: under the tap timeout and under 50 px of raw screen movement on each
                 // axis. Long click: at least the long-press timeout and under 10 px; it is
                 // decided here at release, not while the finger is held. After a drag, both times
                 // count from the last drag step.
                 if(upTime - downTime < CLICK_INTERVAL && Math.abs(upRawX - downRawX) < 50 && Math.abs(upRawY - downRawY) < 50){
                    if (mClickListener != null) {
                        mClickListener.onClickPanoView(event);
                    }
                }else if(upTime - downTime >= LONGCLICK_INTERVAL && Math.abs(upRawX - downRawX) < 10 && Math.abs(upRawY - downRawY) < 10){
                    if (mLongClickListener != null) {
                        mLongClickListener.onLongClickPanoView(event);
                    }
                }
                init();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pointCount == 1) {
                    // The first move event only enters MOVE mode and records the position; no
                    // rotation comes from it.
                    if (touchMode == TOUCHMODE_INIT) {
                        touchMode = TOUCHMODE_MOVE;
                        lastX = event.getX();
                        lastY = event.getY();
                    } else {
                        if (!gestureEnable)
                            return true;
                        // Refreshing downTime makes the release timing measure from this step.
                        downTime = System.currentTimeMillis();
                        float x = event.getX();
                        float y = event.getY();
                        float dx = x - lastX;
                        float dy = y - lastY;
                        float cosValue, sinValue;
                        // The step is rotated by the angle in gyroEulers[0], so drag directions
                        // follow device roll; when that angle is zero, detax equals dx and detay
                        // equals dy.
                        double jiao=gyroEulers[0];
                        sinValue=(float)Math.sin(jiao);
                        cosValue=(float)Math.cos(jiao);
                        detax = ((dx * cosValue) + (dy * sinValue));
                        detay = ((-dx * sinValue) + (dy * cosValue));
                        ismove = true;
                        if (!isflat) {
                            // Steps of 5 px or less (|dx|+|dy|) keep the old reference point, so
                            // small moves add up until they pass the threshold. Example: a 100 px
                            // horizontal step at zero angle gives speedyaw 0.2.
                            if (Math.abs(dx) + Math.abs(dy) > 5) {
                                lastX = x;
                                lastY = y;
                                speedpitch = detay / 500;
                                speedyaw = detax / 500;
                            }
                        } else {
                            if (Math.abs(dx) + Math.abs(dy) > 5) {
                                lastX = x;
                                lastY = y;
                                // Flat mode uses a larger divisor: a 150 px step gives an offset
                                // step of 0.1.
                                speedxOffset = detax / 1500;
                                speedyOffset = detay / 1500;
                                Log.e(TAG, "onTouch: xOffset=" + ",detax * 0.001f=" + (detax / 1500));
                            }
                        }
                        // An axis that moved under 5 px in this step gives no fling.
                        if (Math.abs(dx) < 5f)
                            detax = 0;
                        if (Math.abs(dy) < 5f)
                            detay = 0;
                    }
                } else {
                    if (touchMode == TOUCHMODE_INIT) {
                        touchMode = TOUCHMODE_SCALE;
                        // The first two-finger move only records the reference distance.
                        lastDist = calDist(event);// 计算两指之间的距离当做参考距离
                    } else {
                        if (zoomEnable){
                            isFovScale = true;
                            float dist = calDist(event);
                            // deta is positive when the fingers close. In spherical mode,
                            // spreading them by 20 px gives speedfov -2; in flat mode, the same
                            // spread gives speedxyScale +0.08.
                            float deta = lastDist - dist;
                            lastDist = dist;
                            if(!isflat){//非平面模式，缩放视场角
                                speedfov = deta * 0.1f;
                            }else {//平面模式，缩放画面
                                speedxyScale = (-deta * 0.004f);
                            }
                        }
                    }
                }
        }
        // Always consuming the event keeps the rest of the gesture coming to this listener.
        return true;
    }

    private void init() {
        lastDist = 0;
        lastX = 0;
        lastY = 0;
        touchMode = TOUCHMODE_INIT;
    }

    private float calDist(MotionEvent event) {
        // Distance between the first two pointers; called only when at least two are down.
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public void setOnClickPanoViewListener(ClickPanoViewListener clickPanoViewListener){
        this.mClickListener = clickPanoViewListener;
    }

    public void setOnLongClickPanoViewListener(LongClickPanoViewListener longClickPanoViewListener) {
        this.mLongClickListener = longClickPanoViewListener;
    }

    @Override
    public void onGestureRequestData(PlatformGestureData gestureData, boolean isflat) {
        this.isflat = isflat;
        gestureData.gestureData.isFovScale = isFovScale;
        if (isflat == false) {
            // Spherical mode always resets offsets and scale to neutral.
            gestureData.gestureData.xOffset = 0;
            gestureData.gestureData.yOffset = 0;
            gestureData.gestureData.scale = 1f;

            if (gyroEnable) {
                gestureData.gestureData.isGestureAction = true;
                // Live sensor angles replace the array on each call.
                gyroEulers = SensorHelper.getEuler();
                if (isFirstStart) {
                    // First start: on the first call only, the saved gyro yaw and pitch are
                    // subtracted from the view angles. For GRYOLOADNUM (10) calls the saved angles
                    // are reported as gyro angles, and the call after that just ends the phase.
                    if (loadnum < GRYOLOADNUM) {
                        if (loadnum == 0)
                        {
                            gestureData.gestureData.pitch -= gyrpitchadd;
                            gestureData.gestureData.yaw -= gyryawadd;
                        }
                        loadnum++;
                        gestureData.gyroEulerPitch = gyrpitchadd;
                        gestureData.gyroEulerYaw = gyryawadd;
                    } else {
                        isFirstStart = false;
                    }
                } else {
                    // Yaw and roll follow the sensor directly; pitch eases from gyrpitchadd to the
                    // live pitch over GRYOANIMATIONNUM calls. Example: saved 0.3, sensor 0.6, call
                    // 15 of 30 gives 0.3 + 0.3*15/30 = 0.45.
                    gestureData.gyroEulerYaw = gyroEulers[2];
                    gestureData.gyroEulerRoll = gyroEulers[0];
                    if (animationnum < GRYOANIMATIONNUM) {
                        animationnum++;
                        gyrpitchdeta = gyroEulers[1] - gyrpitchadd;
                        gestureData.gyroEulerPitch = gyrpitchadd + gyrpitchdeta * animationnum * 1f / GRYOANIMATIONNUM;
                    } else {
                        gestureData.gyroEulerPitch = gyroEulers[1];
                    }
                }

                if (gyroModeShouldMove) {
                    if (speedyaw != 0) {
                        gestureData.gestureData.yaw += speedyaw;
                        speedyaw = 0;
                    }
                    if (speedpitch != 0) {
                        gestureData.gestureData.pitch += speedpitch;
                        speedpitch = 0;
                    }

                    // Each nonzero fling value is handed over once and zeroed; a zero value leaves
                    // the outgoing field untouched.
                    if (yawand != 0 && pitchand != 0) {
                        gestureData.yawAdd = yawand;
                        gestureData.pitchAdd = pitchand;
                        yawand = 0;
                        pitchand = 0;
                    } else if (yawand != 0) {
                        gestureData.yawAdd = yawand;
                        yawand = 0;

                    } else if (pitchand != 0) {
                        gestureData.pitchAdd = pitchand;
                        pitchand = 0;
                    }
                }
            } else//gyro mode off
            {

                // With the gyro off, the player is told a gesture is active only while a rotation
                // or zoom step is pending.
                if (speedyaw == 0 && speedpitch == 0 && speedfov == 0) {
                    gestureData.gestureData.isGestureAction = false;
                } else {
                    gestureData.gestureData.isGestureAction = true;
                }

                // The first gyro-off call that still holds a nonzero sensor pitch folds the last
                // sensor yaw and pitch into the view angles, zeroes the array and reports zero
                // gyro angles; later calls skip this block.
                if (gyroEulers[1] != 0)
                {
                    gyrpitchadd = gyroEulers[1];
                    gyryawadd = gyroEulers[2];
                    gestureData.gestureData.yaw += gyroEulers[2];
                    gestureData.gestureData.pitch += gyroEulers[1];
                    gyroEulers[0] = 0;
                    gyroEulers[1] = 0;
                    gyroEulers[2] = 0;
                    gestureData.gyroEulerYaw = gyroEulers[2];
                    gestureData.gyroEulerPitch = gyroEulers[1];
                    gestureData.gyroEulerRoll = gyroEulers[0];
                    // This tiny step makes the block below add 0.0001 to pitch and zero
                    // gyrpitchadd in this same call.
                    speedpitch = 0.0001f;
                }
                // Applying a manual step clears the matching saved gyro angle.
                if (speedyaw != 0) {
                    gyryawadd = 0;
                    gestureData.gestureData.yaw += speedyaw;
                    speedyaw = 0;
                }
                if (speedpitch != 0) {
                    gyrpitchadd = 0;
                    gestureData.gestureData.pitch += speedpitch;
                    speedpitch = 0;
                }


                if (yawand != 0 && pitchand != 0) {
                    gestureData.yawAdd = yawand;
                    gestureData.pitchAdd = pitchand;
                    yawand = 0;
                    pitchand = 0;
                } else if (yawand != 0) {
                    gestureData.yawAdd = yawand;
                    yawand = 0;

                } else if (pitchand != 0) {
                    gestureData.pitchAdd = pitchand;
                    pitchand = 0;
                }
            }
            // Field-of-view steps apply in spherical mode whether or not the gyro is on.
            if (speedfov != 0) {
                gestureData.gestureData.fov += speedfov;
                speedfov = 0;
            }
            // Java % keeps the sign, so yaw stays within (-2π, 2π); for example, -7 becomes about
            // -0.717.
            gestureData.gestureData.yaw = (float) (gestureData.gestureData.yaw % (2 * Math.PI));
        } else {
            // In flat mode, gyro angles are zeroed and a gesture is always reported as active.
            gestureData.gyroEulerYaw = 0;
            gestureData.gyroEulerRoll = 0;
            gestureData.gyroEulerPitch = 0;
            gestureData.gestureData.isGestureAction = true;
            if (speedxyScale != 0) {
                gestureData.gestureData.scale += speedxyScale;
                speedxyScale = 0;
            }
            if (speedxOffset != 0) {
                gestureData.gestureData.xOffset += speedxOffset;
                speedxOffset = 0;
            }
            if (speedyOffset != 0) {
                // Offset y is subtracted, so a downward drag lowers yOffset.
                gestureData.gestureData.yOffset -= speedyOffset;
                speedyOffset = 0;
            }
            // Flat flings are reported as the current offset plus a scaled fling (yaw ×0.6, pitch
            // ×-0.5) rather than as bare amounts; for example, xOffset 0.2 and yawand 1.0 give
            // yawAdd 0.8.
            if (yawand != 0 && pitchand != 0) {
                gestureData.yawAdd = gestureData.gestureData.xOffset + yawand * 0.6f;
                gestureData.pitchAdd = gestureData.gestureData.yOffset - pitchand * 0.5f;
                yawand = 0;
                pitchand = 0;
            } else if (yawand != 0) {
                gestureData.yawAdd = gestureData.gestureData.xOffset + yawand * 0.6f;
                yawand = 0;
            } else if (pitchand != 0) {
                gestureData.pitchAdd = gestureData.gestureData.yOffset - pitchand * 0.5f;
                pitchand = 0;
            }
        }

    }

    /**
     * Receives the release event of a short, nearly still press.
     */
    public interface ClickPanoViewListener {
        void onClickPanoView(MotionEvent event);
    }

    /**
     * Receives the release event of a long, nearly still press.
     */
    public interface LongClickPanoViewListener {
        void onLongClickPanoView(MotionEvent event);
    }
}
