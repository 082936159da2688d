package io.ralnetro.android.internal;

/**
 * Where an animation turns or scales about, as PivotConfigBuilder builds it: each axis has a
 * type (as Animation's RELATIVE_TO_SELF and the like) and a value.
 */
public final class PivotConfig {

    public final boolean enabled;

    public final float pivotX;

    public final float pivotY;

    public final int pivotXType;

    public final float pivotXValue;

    public final int pivotYType;

    public final float pivotYValue;

    public PivotConfig(boolean enabled, float pivotX, float pivotY, int pivotXType, float pivotXValue,
            int pivotYType, float pivotYValue) {
        this.enabled = enabled;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.pivotXType = pivotXType;
        this.pivotXValue = pivotXValue;
        this.pivotYType = pivotYType;
        this.pivotYValue = pivotYValue;
    }

}
