/*
 * Stand-in for Google Maps Android API v2, which needs the Google Play services app on a device and
 * cannot run here. Its map view lists the markers as tappable labels under a line that names the
 * area the camera shows.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /** The stand-in needs no Google Play services, so there is nothing to initialise. */
    public static void initialize(Context context) {
    }
}
