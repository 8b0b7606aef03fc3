/*
 * Shows the train stations read from the server as map markers and opens the schedule screen for
 * the one the user taps. onCreate reads the extras to forward, gets the map and starts
 * StationsAPI. Its background step fetches the JSON text, and onPostExecute, on the main thread,
 * adds one marker per station into mGeltokiak, then frames the camera once the map view has a
 * size. onMarkerClick turns a marker back into its station id through that map. onActivityResult
 * closes this screen when the schedule chain returns code 11.
 */
package eu.welvilio.behobia;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import eu.welvilio.library.net.NetworkUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Train sibling of ParkingAukeratu: shows the stations loaded from the server as markers, and a
 * tap on one opens ScheduleResult for that station.
 */
public class TrenaAukeratu extends AbstractMapActivity implements GoogleMap.OnMarkerClickListener {

	private final static String TAG = "TrenaAukeratu";

	private GoogleMap mMap;
	private int MAP_VIEW_PADDING = 20;
	/**
	 * Maps each station marker to its station id.
	 */
	private HashMap<Marker, String> mGeltokiak;
	private String mDortsala, motxilaFlag, mRunner;
	private ProgressBar mProgress;
	private AsyncTask<String, Integer, String> mTask;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// A tenth of the display height, so a screen 1920 px tall leaves 192 px of padding around
		// the framed stations.
		MAP_VIEW_PADDING = size.y / 10;

		// Runs before any marker is built, because BitmapDescriptorFactory needs the maps library
		// initialized.
		MapsInitializer.initialize(this);

		setContentView(R.layout.parking_aukeratu);

		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// "motxila", "dortsala" and "runner" are forwarded unchanged to ScheduleResult.
		motxilaFlag = getIntent().getStringExtra("motxila");
		mDortsala = getIntent().getStringExtra("dortsala");
		mRunner = getIntent().getStringExtra("runner");

		mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();
		mMap.getUiSettings().setZoomControlsEnabled(false);
		mMap.setOnMarkerClickListener(this);

		mProgress = (ProgressBar) findViewById(R.id.ParkingAukeratuProgress);
		mGeltokiak = new HashMap<Marker, String>();
		mProgress.setVisibility(View.VISIBLE);
		// The progress bar stays up until onPostExecute hides it, on success and on failure alike.
		mTask = new StationsAPI().execute("");
	}

	/** A screen closed before the stations arrive shows nothing of them. */
	@Override
	protected void onDestroy() {
		mTask.cancel(true);
		super.onDestroy();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		Intent it = new Intent(TrenaAukeratu.this, ScheduleResult.class);
		it.putExtra("motxila", motxilaFlag);
		it.putExtra("station_id", mGeltokiak.get(marker));
		it.putExtra("dortsala", mDortsala);
		it.putExtra("runner", mRunner);
		startActivityForResult(it, 0);
		// Returning true consumes the tap, so the map neither opens the marker's info window nor
		// moves the camera to it.
		return true;
	}

	/** Result code 11 is passed back and the activity closes, like every screen of the chain */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 11) {
			setResult(11);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class StationsAPI extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... urls) {
			try {
				return NetworkUtils.getRequestStringForUrl(getApplicationContext(),
						"http://ws.race-events.example/welvilio/trainlines/list_stations.json");
			} catch (Exception e) {
				// An empty string fails to parse, so the server-error dialog is shown.
				return "";
			}
		}

		@Override
		protected void onPostExecute(String data) {
			try {
				JSONArray jStations = new JSONArray(data);
				final LatLngBounds.Builder bounds = LatLngBounds.builder();
				for (int i = 0; i < jStations.length(); i++) {
					JSONObject station = jStations.getJSONObject(i);
					// Coordinates arrive as strings and go through Double.valueOf. A malformed
					// value, or a missing field, throws into the catch below and leaves the
					// markers added so far on the map.
					LatLng kokapena = new LatLng(Double.valueOf(station.getString("station_latitude")),
							Double.valueOf(station.getString("station_longitude")));
					bounds.include(kokapena);
					Marker marka = mMap.addMarker(new MarkerOptions()
							.position(kokapena)
							.title(getString(R.string.MapaAukeratuGeltokiAurrizkia) + ": " + station.getString("station_name"))
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.tren)));
					// The key is the Marker object returned here, so onMarkerClick finds an id
					// only for markers made in this loop.
					mGeltokiak.put(marka, station.getString("station_id"));
				}

				// The length check below also skips framing for an empty list, where
				// bounds.build() would throw because no point was included.
				View mapView = getSupportFragmentManager().findFragmentById(R.id.mapView).getView();
				// newLatLngBounds with padding needs the map view's size, so framing waits for a
				// layout pass.
				if (jStations.length() > 0 && mapView.getViewTreeObserver().isAlive()) {
					mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@SuppressLint("NewApi")
						@Override
						public void onGlobalLayout() {
							// Only the first pass frames, so later ones keep the user's pan and zoom.
							mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), MAP_VIEW_PADDING));
						}
					});
				}
			} catch (Exception e) {
				AlertDialog.Builder dlgAlert = new AlertDialog.Builder(TrenaAukeratu.this);
				dlgAlert.setMessage(R.string.SrvErrorMsg);
				dlgAlert.setTitle(R.string.SrvErrorTitle);
				dlgAlert.setPositiveButton(getString(R.string.SrvErrorButton), null);
				dlgAlert.setCancelable(true);
				dlgAlert.create().show();
			}
			// Reached after either branch, so loading always ends with the bar hidden.
			mProgress.setVisibility(View.GONE);
		}
	}
}
