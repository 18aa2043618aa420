package com.dalsaria.standard.live.animation;

import android.animation.Animator;

/**
 * An animator listener that only wants start and end; a cancelled animation also ends.
 */
public abstract class LiveAnimationListener implements Animator.AnimatorListener {

    protected abstract void animationStart();

    protected abstract void animationEnd();

    @Override
    public void onAnimationStart(Animator animation) {
        animationStart();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        animationEnd();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
