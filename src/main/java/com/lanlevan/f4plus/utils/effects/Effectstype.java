package com.lanlevan.f4plus.utils.effects;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * The entrance animations a DTDialog can be shown with; each gives a new animator.
 */
public enum Effectstype {
    Fadein {
        @Override
        public BaseEffects getAnimator() {
            return new BaseEffects() {
                @Override
                protected void setupAnimation(AnimatorSet animatorSet, View view) {
                    animatorSet.play(ObjectAnimator.ofFloat(view, "alpha", 0, 1));
                }
            };
        }
    };

    public abstract BaseEffects getAnimator();
}
