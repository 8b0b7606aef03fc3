/*
 * Stand-in for Google Maps Android API v2, which needs the Google Play services app on a device and
 * cannot run here. Its map view lists the markers as tappable labels under a line that names the
 * area the camera shows.
 */
package com.google.android.gms.maps.model;

import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

public final class Marker {
    private final TextView mLabel;

    public Marker(TextView label) {
        mLabel = label;
    }

    /** Takes the marker's label off the map. */
    public void remove() {
        ViewGroup map = (ViewGroup) mLabel.getParent();
        if (map != null) {
            map.removeView(mLabel);
        }
    }

    /** The open info window is shown as a bold label. */
    public void showInfoWindow() {
        mLabel.setTypeface(Typeface.DEFAULT_BOLD);
    }
}
