/*
 * Stand-in for Google Maps Android API v2, which needs the Google Play services app on a device and
 * cannot run here. Its map view lists the markers as tappable labels under a line that names the
 * area the camera shows.
 */
package com.google.android.gms.maps;

public class UiSettings {
    /** The stand-in has no zoom controls to show or hide. */
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
