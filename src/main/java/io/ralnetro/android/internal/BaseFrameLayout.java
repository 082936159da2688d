package io.ralnetro.android.internal;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The SDK's base for its frame layouts.
 */
public class BaseFrameLayout extends FrameLayout {

    public BaseFrameLayout(Context context) {
        super(context);
    }

}
