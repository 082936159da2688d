/*
 * Holds pivot settings for PivotConfig: disabled by default, pivot at zero, and both axes relative
 * to the view itself at 0.5. Only enabled and pivotX are public, so the other values always keep
 * their defaults.
 */
package io.ralnetro.android.internal;

import android.view.animation.Animation;

public final class PivotConfigBuilder {

    public boolean enabled = false;

    public float pivotX = 0;

    private float pivotY = 0;

    private int pivotXType = Animation.RELATIVE_TO_SELF, pivotYType = Animation.RELATIVE_TO_SELF;

    private float pivotXValue = 0.5f, pivotYValue = 0.5f;

    public final PivotConfig build() {
        return new PivotConfig(enabled, pivotX, pivotY, pivotXType, pivotXValue, pivotYType, pivotYValue);
    }

}
