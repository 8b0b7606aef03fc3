/*
 * Shows backpack information: five text views are filled from string resources, and a hybrid map
 * shows two pins at fixed coordinates. Each pin's position is also collected in kokapenak, and
 * after the first layout pass of the map view the camera is animated to the box that holds them
 * all. The padding is a tenth of the screen size. Order matters here: the padding is computed and
 * the maps library initialized before the pins and the framing, and framing waits for layout
 * because bounds-based camera updates need the view's measured size.
 */
package eu.welvilio.behobia;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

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

@SuppressLint("NewApi")
public class MotxilaInfo extends AbstractMapActivity {
	
	private final static String TAG = "MotxilaInfo";
	private final static boolean DEBUG = false;
	
	private TextView mMotxilaContentLasterketaEgunean, mMotxilaTitleLasterketaEgunean, mMotxilaContentFeria, mMotxilaTitleFeria, mMotxilaMainTitle;
	private GoogleMap mMap;
	/**
	 * Starts at 20, but onCreate replaces it with a tenth of the screen height, or of the width on
	 * older platforms, before any framing runs.
	 */
	private int MAP_VIEW_PADDING = 20;
	private double ZUHAIZTI_LAT = 43.3213493;
	private double ZUHAIZTI_LNG = -1.9738310;
	private double GIPUZKOA_LAT = 43.3211642;
	private double GIPUZKOA_LNG = -1.9822178;
	/**
	 * Positions of the pins added in onCreate; the layout listener passes this list to
	 * setMapZoomAndCenterForTrack.
	 */
	private ArrayList<LatLng> kokapenak;
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.motxila_info);
		
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		// Testuak baliabideetatik kargatu
        mMotxilaMainTitle = (TextView) findViewById(R.id.motxilaMainTitle);
        mMotxilaMainTitle.setText(getString(R.string.MotxilaInfoMainTitle));
        
        mMotxilaTitleFeria = (TextView) findViewById(R.id.motxilaTitleFeria);
        mMotxilaTitleFeria.setText(getString(R.string.MotxilaInfoTitleFeria));
        
        mMotxilaContentFeria = (TextView) findViewById(R.id.motxilaContentFeria);
        mMotxilaContentFeria.setText(getString(R.string.MotxilaInfoContentFeria));

        mMotxilaTitleLasterketaEgunean = (TextView) findViewById(R.id.motxilaTitleLasterketaEgunean);
        mMotxilaTitleLasterketaEgunean.setText(getString(R.string.MotxilaInfoTitleLasterketaEgunean));
        
        mMotxilaContentLasterketaEgunean = (TextView) findViewById(R.id.motxilaContentLasterketaEgunean);
        mMotxilaContentLasterketaEgunean.setText(getString(R.string.MotxilaInfoContentLasterketaEgunean));

        Display display = getWindowManager().getDefaultDisplay(); 
        Point size = new Point();
        // Display.getSize needs API 13, so older devices fall back to getWidth and take their
        // padding from the width instead of the height. On an 800-pixel-tall screen the padding is
        // 80 pixels.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR2){
        	display.getSize(size);
            MAP_VIEW_PADDING= size.y / 10; 	
        } else {
        	MAP_VIEW_PADDING = display.getWidth() / 10;
        }
        
        // Runs before any marker is created, because BitmapDescriptorFactory needs the maps
        // library initialized to build the pin icons.
        MapsInitializer.initialize(this);
        
		mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();
		
		mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		UiSettings set = mMap.getUiSettings();
        set.setZoomControlsEnabled(false);
		
		kokapenak = new ArrayList<LatLng>();
		
		LatLng kokapena = new LatLng(ZUHAIZTI_LAT, ZUHAIZTI_LNG);
		
		mMap.addMarker(new MarkerOptions()
			.position(kokapena)
			.title(getString(R.string.MotxilaInfoPinZuhaizti))
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.pinpercha)));

		kokapenak.add(kokapena);	
		
		kokapena = new LatLng(GIPUZKOA_LAT, GIPUZKOA_LNG);
		
		mMap.addMarker(new MarkerOptions()
			.position(kokapena)
			.title(getString(R.string.MotxilaInfoPinGipuzkoa))
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.pinpercha)));

		kokapenak.add(kokapena);	
		
		View mapView = getSupportFragmentManager().findFragmentById(R.id.mapView).getView(); 
		// newLatLngBounds with padding needs the map view to have its size, so framing waits for a
		// layout pass. Only the first pass frames, so later ones keep the user's pan and zoom.
		if(mapView.getViewTreeObserver().isAlive()) { 
			// Mapa tamaina zeharo hartu bezain laster bistaratzeko
	        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
	             @SuppressLint("NewApi") 
	             @Override 
	             public void onGlobalLayout() { 
	            	 mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	            	 setMapZoomAndCenterForTrack(kokapenak);
	             } 
	        }); 
        }
	}
	
	/**
	 * Builds a bounding box from the points and animates the camera to fit it. The min and max
	 * start at Integer extremes, which lie outside every valid latitude and longitude, so the
	 * first point replaces them. With the two pins here, Nmax 43.3213493, Nmin 43.3211642, Emax
	 * -1.9738310 and Emin -1.9822178 give NW (43.3213493, -1.9822178) and SE (43.3211642,
	 * -1.9738310).
	 */
	private void setMapZoomAndCenterForTrack(ArrayList<LatLng> kokapenak){
		
		double Nmax = Integer.MIN_VALUE, Emax = Integer.MIN_VALUE, 
				Nmin = Integer.MAX_VALUE, Emin = Integer.MAX_VALUE;
		

		for (LatLng latLng : kokapenak){

			double N = latLng.latitude;
			double E = latLng.longitude;  
			
			Nmax = Math.max(N, Nmax);
			Emax = Math.max(E, Emax);
			Nmin = Math.min(N, Nmin);
			Emin = Math.min(E, Emin);
			
		}
		
		LatLng NW = new LatLng(Nmax, Emin); 
		LatLng SE = new LatLng(Nmin, Emax);
		
		// Including the two opposite corners yields the same box as including every point, and the
		// padding keeps the pins clear of the map edges.
		LatLngBounds parcoursLimits = LatLngBounds.builder().include(SE).include(NW).build(); 
		
		CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(parcoursLimits,MAP_VIEW_PADDING);
		mMap.animateCamera(cu);
		
	}


}
