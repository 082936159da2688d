/*
 * Specializes AnimationBuilder for an AnimationSet created with a shared interpolator. The
 * superclass constructor applies the 400 ms default to the set itself, and addAnimation chains
 * child animations into it.
 */
package io.ralnetro.android.internal;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;

public final class AnimationSetBuilder extends AnimationBuilder {

    private final AnimationSet animationSet;

    @Override
    public final Animation getAnimation() {
        return animationSet;
    }

    public AnimationSetBuilder() {
        super(new AnimationSet(true));
        this.animationSet = (AnimationSet) this.animation;
    }

    public final AnimationSetBuilder addAnimation(Animation animation) {
        animationSet.addAnimation(animation);
        return this;
    }

}
