package io.ralnetro.android;

/**
 * Stand-in for the ad service's entry point. The ad service itself is not rebuilt: this keeps the
 * listener that the app registers, to which the service would report its placement events.
 */
public final class RalneTro {

    static RalneTroListener listener;

    public static void setListener(RalneTroListener listener) {
        RalneTro.listener = listener;
    }

}
