package io.ralnetro.android;

/** Stand-in for the ad service's listener: the placement events it reports. */
public interface RalneTroListener {

    void onPlacementContentReady(String placementId);

    void onPlacementContentNone(String placementId);

    void onPlacementContentShow(String placementId);

    void onPlacementContentClose(String placementId);

}
