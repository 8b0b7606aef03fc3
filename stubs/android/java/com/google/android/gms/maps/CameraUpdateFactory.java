/*
 * Stand-in for Google Maps Android API v2, which needs the Google Play services app on a device and
 * cannot run here. Its map view lists the markers as tappable labels under a line that names the
 * area the camera shows.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /** The padding is in screen pixels, which the stand-in's list of labels does not have. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds);
    }
}
