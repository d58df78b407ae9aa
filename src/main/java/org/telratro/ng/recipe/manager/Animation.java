/*
 * Plays animation resources one after another on a view. The first animate call loads the ids
 * given to loadAnimations into cached animations, which are reused until invalidate; the listener
 * hears start once with the first animation and end once with the last.
 */
package org.telratro.ng.recipe.manager;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import org.telratro.ng.recipe.event.AnimationListener;

public class Animation {

    private int[]                         animationSequence;
    private android.view.animation.Animation[] animations;
    private Context                       context;

    public Animation(Context context) {
        this.context = context;
    }

    /**
     * A null array is ignored, and new ids do not replace animations already cached by animate
     * until invalidate is called.
     */
    public void loadAnimations(int... animations) {
        if (animations != null) {
            this.animationSequence = animations;
        }
    }

    public void invalidate() {
        animationSequence = null;
        animations = null;
    }

    public void animate(final View view, final AnimationListener listener) {
        // Loading happens only once; an empty or unset sequence leaves animations null, so nothing
        // plays and the listener is not called.
        if (animationSequence != null && animationSequence.length > 0 && animations == null) {
            animations = new android.view.animation.Animation[animationSequence.length];
            for (int i = 0; i < animations.length; i++) {
                animations[i] = AnimationUtils.loadAnimation(context, animationSequence[i]);
            }
        }
        if (animations != null) {
            if (listener != null) {
                listener.onAnimationStart(animations.length > 0 ? animations[0] : null);
            }
            runAnimationInSequence(view, 0, listener);
        }
    }

    // Starts the animation at the given index and chains the next one when it ends.
    private void runAnimationInSequence(final View view, final int index, final AnimationListener listener) {
        if (index < animations.length) {
            // Each run replaces the step's listener, so cached animations can be replayed; for
            // three ids, indices 0, 1 and 2 play, then index 3 reports the end.
            animations[index].setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationEnd(android.view.animation.Animation animation) {
                    runAnimationInSequence(view, index + 1, listener);
                }
            });
            view.startAnimation(animations[index]);
        } else {
            if (listener != null)
            {
                listener.onAnimationEnd(animations.length > 0 ? animations[animations.length - 1] : null);
            }
        }
    }
}
