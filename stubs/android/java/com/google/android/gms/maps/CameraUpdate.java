/*
 * Stand-in for Google Maps Android API v2, which needs the Google Play services app on a device and
 * cannot run here. Its map view lists the markers as tappable labels under a line that names the
 * area the camera shows.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLngBounds mBounds;

    CameraUpdate(LatLngBounds bounds) {
        mBounds = bounds;
    }

    LatLngBounds getBounds() {
        return mBounds;
    }
}
