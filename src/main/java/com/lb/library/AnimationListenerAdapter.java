package com.lb.library;

import android.view.animation.Animation;

/**
 * An AnimationListener whose methods do nothing, for overriding only the ones needed.
 */
public class AnimationListenerAdapter implements Animation.AnimationListener {

    /**
     * Not abstract, so an anonymous subclass may override any one callback alone.
     */
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
