package com.lanlevan.f4plus.utils.effects;

import android.animation.AnimatorSet;
import android.view.View;

/**
 * An entrance animation of a dialog's view: subclasses put their animators in the set, start()
 * plays them over the duration.
 */
public abstract class BaseEffects {
    private long mDuration = 700;
    private final AnimatorSet mAnimatorSet = new AnimatorSet();

    protected abstract void setupAnimation(AnimatorSet animatorSet, View view);

    public void start(View view) {
        setupAnimation(mAnimatorSet, view);
        mAnimatorSet.setDuration(mDuration);
        mAnimatorSet.start();
    }

    public void setDuration(long duration) {
        this.mDuration = duration;
    }
}
