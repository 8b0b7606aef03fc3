/*
 * Stand-in for Google Maps Android API v2, which needs the Google Play services app on a device and
 * cannot run here. Its map view lists the markers as tappable labels under a line that names the
 * area the camera shows.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private final LinearLayout mView;
    private final TextView mCameraArea;
    private final UiSettings mUiSettings = new UiSettings();
    private LatLng mCameraTarget = new LatLng(0, 0);
    private OnMarkerClickListener mMarkerClickListener;
    private OnMapClickListener mMapClickListener;

    GoogleMap(LinearLayout view) {
        mView = view;
        mCameraArea = new TextView(view.getContext());
        view.addView(mCameraArea);
        // A tap on the map outside every label reaches the map listener with the camera target.
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mMapClickListener != null) {
                    mMapClickListener.onMapClick(mCameraTarget);
                }
            }
        });
    }

    /** The stand-in draws no imagery, so every map type looks the same. */
    public void setMapType(int type) {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        TextView label = new TextView(mView.getContext());
        label.setText(options.getTitle());
        label.setCompoundDrawablesWithIntrinsicBounds(options.getIcon().getResourceId(), 0, 0, 0);
        label.setPadding(8, 8, 8, 8);
        final Marker marker = new Marker(label);
        label.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // As on a real map, an unconsumed tap opens the marker's info window.
                if (mMarkerClickListener == null || !mMarkerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
            }
        });
        mView.addView(label);
        return marker;
    }

    /** Moves the camera at once; the line above the labels names the area it now shows. */
    public void animateCamera(CameraUpdate update) {
        LatLngBounds area = update.getBounds();
        mCameraTarget = new LatLng((area.southwest.latitude + area.northeast.latitude) / 2,
                (area.southwest.longitude + area.northeast.longitude) / 2);
        mCameraArea.setText(String.format(java.util.Locale.ROOT, "%.5f, %.5f - %.5f, %.5f",
                area.southwest.latitude, area.southwest.longitude,
                area.northeast.latitude, area.northeast.longitude));
    }
}
