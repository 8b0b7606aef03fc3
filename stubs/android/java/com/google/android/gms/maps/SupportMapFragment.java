/*
 * Stand-in for Google Maps Android API v2, which needs the Google Play services app on a device and
 * cannot run here. Its map view lists the markers as tappable labels under a line that names the
 * area the camera shows.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SupportMapFragment extends Fragment {
    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = new LinearLayout(inflater.getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        mMap = new GoogleMap(view);
        return view;
    }

    /** The map of this fragment's view, or null before the view exists. */
    public GoogleMap getMap() {
        return mMap;
    }
}
