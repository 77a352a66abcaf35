/*
 * Animates a GLPlayerView's view parameters through the Universal Tween Engine. The constructor
 * registers accessor c for GLPlayerView, so each Tween.to call here passes a tween type number and
 * the target values that accessor receives. Every tween starts in the shared manager, and the
 * engine advances tweens only when that manager's update method is called. Each method that takes
 * a timer turns seconds into milliseconds and stores the result in the shared duration field,
 * while SetfisheyeAnimation and the ViewMode overload of SetAnimation reuse whatever duration is
 * already stored. When a tween finishes, glPlayerView receives the callback.
 */
package com.player.panoplayer;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquation;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Quart;

import com.player.b.c;
import com.player.b.n;

public class GradAnimation {

    /**
     * Every tween animates this view, and it also receives each completion callback; the guarded
     * methods start nothing while its model is null.
     */
    public GLPlayerView glPlayerView;

    /**
     * Tween length on the same scale as DEF_DURATION; each timed method overwrites it, and the two
     * methods without a timer read it as it stands.
     */
    protected float duration = DEF_DURATION;
    public TweenManager manager = new TweenManager();
    public static final float DEF_DURATION = 2000;

    public GradAnimation(GLPlayerView view) {
        // registerAccessor is static, so this maps GLPlayerView to c for the whole tween engine,
        // and each new GradAnimation registers it again.
        Tween.registerAccessor(GLPlayerView.class, new c());
        this.glPlayerView = view;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    /**
     * 场景切换动画
     *
     * @param fov
     * @param atv
     * @param ath
     * @param ox
     * @param oy
     * @param timer     时间单位:秒
     * @param equation  方式
     */
    public void SetAnimation(final float fov, float atv, final float ath, final float ox, final float oy, int timer, TweenEquation equation) {

        // Returns before duration is touched, so a skipped call leaves the previous length in
        // place.
        if (glPlayerView.model == null)
            return;

        // Seconds become milliseconds: a timer of 3 gives 3000.
        duration = timer * 1000;

        // Type 6 takes five values; fov, atv and ath go to the accessor unconverted here, unlike
        // in the ViewMode overload.
        Tween tween = Tween.to(glPlayerView, 6, duration).target(fov, atv, ath, ox, oy).ease(equation).start(manager);
        // 动画播放完毕之后，相应的回调函数
        if (tween != null) {
            tween.setCallback(glPlayerView);
            // 8 is the tween engine's COMPLETE trigger, so glPlayerView is called once when the
            // tween ends, not at its start or on each step.
            tween.setCallbackTriggers(8);
        }
    }

    /**
     * 视角变化动画
     *
     * @param fov
     * @param timer     秒
     */
    public void SetfovAnimation(final float fov, float timer, TweenEquation equation) {
        // timer is a float here, so 0.5 seconds gives 500.
        duration = timer * 1000;
        Tween tween = Tween.to(glPlayerView, 1, duration).target(fov).ease(equation).start(manager);
        // 动画播放完毕之后，相应的回调函数
        if (tween != null) {
            tween.setCallback(glPlayerView);
            tween.setCallbackTriggers(8);
        }
    }

    /**
     * 视角变化动画
     *
     * @param ath
     * @param atv
     * @param timer     秒
     */
    public void Setyaw_pitchAnimation(float ath, final float atv, float timer, TweenEquation equation) {
        duration = timer * 1000;
        // Two values in this order, ath then atv, with no model check.
        Tween tween = Tween.to(glPlayerView, 5, duration).target(ath, atv).ease(equation).start(manager);
        // 动画播放完毕之后，相应的回调函数
        if (tween != null) {
            tween.setCallback(glPlayerView);
            tween.setCallbackTriggers(8);
        }
    }

    /**
     * Uses the stored duration and fixed Quart.INOUT easing, and converts the angles before
     * tweening.
     */
    public void SetAnimation(ViewMode mode, float fov, float atv, final float ath, final float ox, final float oy) {

        if (glPlayerView.model == null)
            return;

        // Java % keeps the sign of its left side, so n.a's result is folded into (-2π, 2π): 7.0
        // becomes about 0.717 and -7.0 about -0.717.
        float cur_ath_pos = (float) (n.a(ath) % (2 * Math.PI));
        // atv is taken in degrees: 90 becomes about 1.571 radians.
        Tween tween = Tween.to(glPlayerView, 6, duration).target(fov, (float) Math.toRadians(atv), cur_ath_pos, ox, oy).ease(Quart.INOUT).start(manager);
        if (tween != null) {
            tween.setCallback(glPlayerView);
            tween.setCallbackTriggers(8);
        }
    }

    /**
     * @param scale
     * @param timer    秒
     * @param equation
     */
    public void SetscaleAnimation(final float scale, float timer, TweenEquation equation) {
        duration = timer * 1000;
        Tween tween = Tween.to(glPlayerView, 10, duration).target(scale).ease(equation).start(manager);
        // 动画播放完毕之后，相应的回调函数
        if (tween != null) {
            tween.setCallback(glPlayerView);
            tween.setCallbackTriggers(8);
        }
    }

    public void SetscaleinitAnimation(final float scale, final float timer, TweenEquation equation) {
        if (glPlayerView.model == null)
            return;

        duration = timer * 1000;
        // Uses type 11 rather than SetscaleAnimation's type 10, and of the two only this one
        // checks the model first.
        Tween tween = Tween.to(glPlayerView, 11, duration).target(scale).ease(equation).start(manager);
        if (tween != null) {
            tween.setCallback(glPlayerView);
            tween.setCallbackTriggers(8);
        }
    }

    /**
     * 鱼眼场景切换
     *
     * @param fov
     * @param atv
     * @param ath
     * @param ox
     */
    public void SetfisheyeAnimation(final float fov, float atv, final float ath, final float ox) {
        // Same folding as the ViewMode overload, but with four values, no oy and no model check.
        float cur_ath_pos = (float) (n.a(ath) % (2 * Math.PI));
        Tween tween = Tween.to(glPlayerView, 4, duration).target(fov, (float) Math.toRadians(atv), cur_ath_pos, ox).ease(Quart.INOUT).start(manager);
        if (tween != null) {
            tween.setCallback(glPlayerView);
            tween.setCallbackTriggers(8);
        }
    }

    public void SetxyAnimation(float Xoffset, final float Yoffset, float timer, TweenEquation equation) {
        if (glPlayerView.model == null)
            return;

        duration = timer * 1000;
        // Type 7 moves both offsets in one tween; types 12 and 13 below move one offset each.
        Tween tween = Tween.to(glPlayerView, 7, duration).target(Xoffset, Yoffset).ease(equation).start(manager);
        if (tween != null) {
            tween.setCallback(glPlayerView);
            tween.setCallbackTriggers(8);
        }
    }


    public void SetXoffsetAnimation(float Xoffset, float timer, TweenEquation equation) {
        if (glPlayerView.model == null)
            return;

        duration = timer * 1000;
        Tween tween = Tween.to(glPlayerView, 12, duration).target(Xoffset).ease(equation).start(manager);
        if (tween != null) {
            tween.setCallback(glPlayerView);
            tween.setCallbackTriggers(8);
        }
    }


    public void SetYoffsetAnimation(float Yoffset, float timer, TweenEquation equation) {
        if (glPlayerView.model == null)
            return;

        duration = timer * 1000;
        Tween tween = Tween.to(glPlayerView, 13, duration).target(Yoffset).ease(equation).start(manager);
        if (tween != null) {
            tween.setCallback(glPlayerView);
            tween.setCallbackTriggers(8);
        }
    }

}
