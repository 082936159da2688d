/*
 * Connects the SDK's placement events to native code. The static initializer loads the ralnetro
 * library, records the outcome in loaded, and builds a listener that forwards ready, none, show
 * and close events to native methods. initStaticLibrary registers that listener with RalneTro only
 * after nativeInit returns, so native code is initialized before any event reaches it.
 */
package io.ralnetro.android.jni;

import io.ralnetro.android.RalneTro;
import io.ralnetro.android.RalneTroListener;
import io.ralnetro.android.internal.SdkLog;

/**
 * JNI support for the SDK.
 *
 */

@SuppressWarnings("unused")
public final class RalneTroJniSupport {

    /**
     * Logs whether the shared library of the SDK was loaded.
     */
    public static void loadSharedLibrary() {

        // The load itself happens in the static initializer, which runs on first use of the class,
        // so this only reports the stored result.
        if (loaded) {

            SdkLog.info("Loaded the shared library of the SDK.");

        } else {

            SdkLog.error("Failed to load the shared library of the SDK.");
        }
    }

    /**
     * Initializes the static library of the SDK.
     */
    public static void initStaticLibrary() {

        try {

            nativeInit();

            SdkLog.info("Initialized the static library of the SDK.");

            activate();

        } catch (UnsatisfiedLinkError e) {

            // A missing library or native symbol lands here and leaves the listener unregistered,
            // so no events are forwarded.
            SdkLog.error("Failed to initialize the static library of the SDK.");
        }
    }

    /**
     * Activates the support.
     */
    private static void activate() {

        RalneTro.setListener(listener);

        SdkLog.info("JNI support has been activated.");
    }

    /**
     * The flag of whether the shared library of the SDK is loaded successfully.
     */
    private static boolean loaded;

    /**
     * The listener on events of the SDK.
     */
    private static final RalneTroListener listener;

    static {

        try {

            // On Android the name maps to libralnetro.so in the app's native library directory.
            System.loadLibrary("ralnetro");

            loaded = true;

        } catch (UnsatisfiedLinkError e) {

            // After a failed load, calling any native method throws UnsatisfiedLinkError, which
            // initStaticLibrary catches for nativeInit.
            loaded = false;
        }

        // forwards placement events to the native side
        listener = new RalneTroListener() {

            @Override
            public void onPlacementContentReady(String placementId) {

                RalneTroJniSupport.onPlacementContentReady(placementId);
            }

            @Override
            public void onPlacementContentNone(String placementId) {

                RalneTroJniSupport.onPlacementContentNone(placementId);
            }

            @Override
            public void onPlacementContentShow(String placementId) {

                RalneTroJniSupport.onPlacementContentShow(placementId);
            }

            @Override
            public void onPlacementContentClose(String placementId) {

                RalneTroJniSupport.onPlacementContentClose(placementId);
            }
        };
    }

    /**
     * The private constructor means only static members are used.
     */
    private RalneTroJniSupport() {}

    static native void onPlacementContentClick(String placementId, int requestType, String[] requestValues);

    static native void onPlacementContentClose(String placementId);

    static native void onPlacementContentDismiss(String placementId, int requestType, String[] requestValues);

    static native void onPlacementContentNone(String placementId);

    static native void onPlacementContentReady(String placementId);

    static native void onPlacementContentShow(String placementId);
    static native void nativeInit();
}
