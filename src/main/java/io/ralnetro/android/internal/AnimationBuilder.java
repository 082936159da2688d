/*
 * Wraps an Animation, gives it a 400 ms default duration, and returns itself from
 * withLongDuration, which sets 600 ms, for chaining.
 */
package io.ralnetro.android.internal;

import android.view.animation.Animation;

public class AnimationBuilder {

    protected final Animation animation;

    public AnimationBuilder(Animation animation) {
        this.animation = animation;
        this.animation.setDuration(400);
    }

    public Animation getAnimation() {
        return animation;
    }

    public final AnimationBuilder withLongDuration() {
        this.animation.setDuration(600);
        return this;
    }

}
