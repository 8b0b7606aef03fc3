/*
 * Shows a hybrid Google map with three markers and a button that opens a URL from string resources
 * in the browser. One marker uses the pinferia icon and two use the parking icon. onCreate places
 * the markers and collects their positions in kokapenak, then waits for the map view's first
 * layout. At that point setMapZoomAndCenterForTrack fits the camera to the box around those
 * positions, padded by a tenth of the screen. The markers and the list must be filled before that
 * layout callback runs.
 */
package eu.welvilio.behobia;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Iterator;

public class KorrikalariFeriaActivity extends AbstractMapActivity {

	private static final boolean DEBUG = false;
	@SuppressWarnings("unused")
	private static final String TAG = KorrikalariFeriaActivity.class.getSimpleName();
	private GoogleMap mMap;
	private ProgressBar mProgress;
	private Button moreInfoButton;
	/**
	 * Positions of every marker placed; the camera fit reads them once.
	 */
	private ArrayList<LatLng> kokapenak;
	/**
	 * The starting value is always replaced in onCreate, on either branch.
	 */
	private int MAP_VIEW_PADDING = 20;
	private double PARKING_ILUNBE1_LAT = 43.2974514;
	private double PARKING_ILUNBE1_LNG = -1.9700706;
	private double PARKING_ILUNBE2_LAT = 43.2965249;
	private double PARKING_ILUNBE2_LNG = -1.9727858;
	private double BELODROMOA_LAT = 43.2988132;
	private double BELODROMOA_LNG = -1.9722557;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.korrikalari_feria);

		getSupportActionBar().setDisplayShowTitleEnabled(false);

		Display display = getWindowManager().getDefaultDisplay();

		Point size = new Point();

		// From API 13 the padding is a tenth of the screen height, e.g. 1280 px tall gives 128 px;
		// older devices use a tenth of the width instead.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(size);
			MAP_VIEW_PADDING = size.y / 10;
		}
		else {
			MAP_VIEW_PADDING = display.getWidth() / 10;
		}

		moreInfoButton = (Button) this.findViewById(R.id.moreInfoButton);
		moreInfoButton.setText(getString(R.string.BehobiaGazteMoreInfo));
		moreInfoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent browserIntent = new Intent(
						Intent.ACTION_VIEW, Uri.parse(
								getString(R.string.KorrikalariFeriaMoreInfoUrl)));
				startActivity(browserIntent);
			}
		});

		// Gets to GoogleMap from the MapView and does initialization stuff
		MapsInitializer.initialize(this);

		// getMap returns the map at once, so markers can be added in this same onCreate.
		mMap = ((SupportMapFragment)
				getSupportFragmentManager().findFragmentById
				(R.id.mapView))
				.getMap();
		mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		UiSettings set = mMap.getUiSettings();
		set.setZoomControlsEnabled(false);

		mProgress = (ProgressBar) this.findViewById(R.id.AzokaProgress);
		mProgress.setVisibility(View.VISIBLE);

		kokapenak = new ArrayList<LatLng>();

		// Belodromoa
		LatLng kokapena = new LatLng(BELODROMOA_LAT, BELODROMOA_LNG);
		// BitmapDescriptorFactory needs the MapsInitializer.initialize call above to have run
		// first.
		mMap.addMarker(new MarkerOptions()
				.position(kokapena)
				.title(getString(R.string.KorrikalariFeriaBelodromoa))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.pinferia)));
		kokapenak.add(kokapena);
		// Parkingak
		kokapena = new LatLng(PARKING_ILUNBE1_LAT, PARKING_ILUNBE1_LNG);
		mMap.addMarker(new MarkerOptions()
				.position(kokapena)
				.title(getString(R.string.KorrikalariFeriaParkinga1))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.parking)));
		kokapenak.add(kokapena);
		kokapena = new LatLng(PARKING_ILUNBE2_LAT, PARKING_ILUNBE2_LNG);
		mMap.addMarker(new MarkerOptions()
				.position(kokapena)
				.title(getString(R.string.KorrikalariFeriaParkinga2))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.parking)));
		kokapenak.add(kokapena);

		// Centramos el track cuando el mapview está disponible
		View mapView = getSupportFragmentManager().findFragmentById(
				R.id.mapView).getView();
		// The fit waits for layout because newLatLngBounds needs the map view to have a size; the
		// listener then goes, so later layout passes keep the user's pan and zoom.
		if (mapView.getViewTreeObserver().isAlive()) {
			mapView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@SuppressLint("NewApi")
						@Override
						public void onGlobalLayout() {
							mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							// The spinner stays up until the map view has a size and the camera
							// can be fitted.
							mProgress.setVisibility(View.GONE);
							setMapZoomAndCenterForTrack(kokapenak);
						}
					});
		}
	}

	/**
	 * Finds the extreme latitudes and longitudes and animates the camera to that box. The Integer
	 * extremes are starting values that any real coordinate replaces. For the three positions here
	 * it gives latitude 43.2965249 to 43.2988132 and longitude -1.9727858 to -1.9700706.
	 */
	private void setMapZoomAndCenterForTrack(ArrayList<LatLng> kokapenak) {
		// Recorremos track para obtener máxima latitud y longitud y mínima
		// latitud y longitud
		double maxLat = Integer.MIN_VALUE;
		double maxLong = Integer.MIN_VALUE;
		double minLat = Integer.MAX_VALUE;
		double minLong = Integer.MAX_VALUE;

		Iterator<LatLng> iterator = kokapenak.iterator();
		while (iterator.hasNext()) {
			LatLng punto = iterator.next();
			double lat = punto.latitude;
			double lng = punto.longitude;
			maxLat = Math.max(lat, maxLat);
			maxLong = Math.max(lng, maxLong);
			minLat = Math.min(lat, minLat);
			minLong = Math.min(lng, minLong);
		}

		// The north-west corner pairs the largest latitude with the smallest longitude; south-east
		// is the opposite pair.
		LatLng northwest = new LatLng(maxLat, minLong);

		LatLng southeast = new LatLng(minLat, maxLong);

		LatLngBounds bounds = LatLngBounds.builder()
				.include(southeast)
				.include(northwest)
				.build();

		// Padding is in pixels on each side, taken from the screen-size value worked out in
		// onCreate.
		CameraUpdate cup = CameraUpdateFactory.newLatLngBounds(bounds,
				MAP_VIEW_PADDING);
		mMap.animateCamera(cup);
	}

}
