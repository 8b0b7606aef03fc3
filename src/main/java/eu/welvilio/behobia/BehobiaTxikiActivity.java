/*
 * Shows a hybrid Google map with a MINIESTADIOA marker and two PARKING_ILUNBE markers, and records
 * each position in kokapenak. A progress spinner shows until the first layout pass of the map
 * view. At that point a listener unregisters itself, hides the spinner and animates the camera to
 * the box enclosing all recorded positions, padded by a tenth of the screen size. A button opens
 * the URL in the BehobiaTxikiMoreInfoUrl string resource in a browser.
 */
package eu.welvilio.behobia;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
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

public class BehobiaTxikiActivity extends AbstractMapActivity 
{
	private static final String TAG = "BehobiaTxikiActivity";
	private static final boolean DEBUG = BuildConfig.DEBUG;
	
	private GoogleMap mMap;
	private Button moreInfoButton;
	private ProgressBar mProgress;
	/**
	 * Every marker's position, in the order added; read once by the layout listener to fit the
	 * camera.
	 */
	private ArrayList<LatLng> kokapenak;
	/**
	 * Starting padding in pixels; onCreate replaces it with a tenth of a screen dimension before
	 * it is used.
	 */
	private int MAP_VIEW_PADDING = 20;
	// Parkingen eta miniestadioaren kokapenak
	private double PARKING_ILUNBE1_LAT = 43.2974514;
	private double PARKING_ILUNBE1_LNG = -1.9700706;
	private double PARKING_ILUNBE2_LAT = 43.2965249;
	private double PARKING_ILUNBE2_LNG = -1.9727858;
	private double MINIESTADIOA_LAT = 43.2998729;
	private double MINIESTADIOA_LNG = -1.9717735;
			
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
        setContentView(R.layout.behobia_txiki);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // getSize needs HONEYCOMB_MR2 or later, so older devices fall back to the width. Example:
        // a height of 800 pixels yields a padding of 80.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) 
        {
        	// Aukera hau HoneyComb 3.2.x bertsiotik aurrera besterik ez dago
        	display.getSize(size);
        	MAP_VIEW_PADDING = size.y/10;
        }
        else
        {
        	MAP_VIEW_PADDING = display.getWidth()/10;
        }
        
        moreInfoButton = (Button)findViewById(R.id.moreInfoButton);
        moreInfoButton.setText(getString(R.string.BehobiaGazteMoreInfo));
        moreInfoButton.setOnClickListener(new View.OnClickListener() 
        {                    
          public void onClick(View v) 
          {
        	// The link comes from the BehobiaTxikiMoreInfoUrl resource and is read on each tap.
        	String url = getString(R.string.BehobiaTxikiMoreInfoUrl);
        	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        	startActivity(browserIntent);        	
          }
        });        
                
        // Must run before the icons below are created with BitmapDescriptorFactory.
        MapsInitializer.initialize(this); // Needed for google maps
        
        // The cast requires the mapView fragment in R.layout.behobia_txiki to be a
        // SupportMapFragment.
        mMap = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();
        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        
        // UI
        UiSettings uisettings = mMap.getUiSettings();
        uisettings.setZoomControlsEnabled(false);
                
        mProgress = (ProgressBar)findViewById(R.id.BehobiaTxikiProgress);
        mProgress.setVisibility(View.VISIBLE);
        
        this.kokapenak = new ArrayList<LatLng>();
              
        // Every marker's LatLng is also appended to kokapenak, which keeps it inside the camera
        // fit.
        LatLng kokapena = new LatLng(MINIESTADIOA_LAT,MINIESTADIOA_LNG);        
        mMap.addMarker(new MarkerOptions().position(kokapena).title(getString(R.string.BehobiaTxikiMiniestadioa)).icon(BitmapDescriptorFactory.fromResource(R.drawable.pinbehobiatxiki)));
        this.kokapenak.add(kokapena);
                                
        kokapena = new LatLng(PARKING_ILUNBE1_LAT,PARKING_ILUNBE1_LNG);
        mMap.addMarker(new MarkerOptions().position(kokapena).title(getString(R.string.BehobiaTxikiParkinga1)).icon(BitmapDescriptorFactory.fromResource(R.drawable.parking)));
        this.kokapenak.add(kokapena);
        
        kokapena = new LatLng(PARKING_ILUNBE2_LAT,PARKING_ILUNBE2_LNG);
        mMap.addMarker(new MarkerOptions().position(kokapena).title(getString(R.string.BehobiaTxikiParkinga2)).icon(BitmapDescriptorFactory.fromResource(R.drawable.parking)));
        this.kokapenak.add(kokapena);
                
        // Erakutsi markatzaileak mapan
        View mapView = getSupportFragmentManager().findFragmentById(R.id.mapView).getView();
        // When the observer is dead, nothing is registered: the spinner keeps showing and the
        // camera keeps its default position.
        if (mapView.getViewTreeObserver().isAlive()) 
        {
        	mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
        	{
        	     @SuppressLint("NewApi")
				 @Override
        	     public void onGlobalLayout() 
        	     {
        	    	 // Only the first pass fits, so later ones keep the user's pan and zoom.
        	    	 mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        	    	 mProgress.setVisibility(View.GONE);
        	    	 // Bounds with padding can be applied only after the map has been measured,
        	    	 // which is why this runs in the layout callback and not in onCreate.
        	    	 setMapZoomAndCenterForTrack(kokapenak);
        	     }
        	});        	 
        }        
	}
	
	/**
	 * Finds the minimum and maximum latitude and longitude over the points and fits the camera to
	 * that rectangle. Here the latitudes run from 43.2965249 to 43.2998729 and the longitudes from
	 * -1.9727858 to -1.9700706.
	 */
	private void setMapZoomAndCenterForTrack(ArrayList<LatLng> gpsLocations)
	{
		LatLng northwest;
		LatLng southeast;
		
		// The integer limits, widened to double, sit outside any real coordinate, so the first
		// point overwrites every bound.
		double minlat = Integer.MAX_VALUE;
		double minlong = Integer.MAX_VALUE;
		double maxlat = Integer.MIN_VALUE;
		double maxlong = Integer.MIN_VALUE;
		for(LatLng location : gpsLocations)
		{
			double lat = location.latitude;
			double lng = location.longitude;
			
			maxlat = Math.max(lat, maxlat);
			maxlong = Math.max(lng, maxlong);
			minlat = Math.min(lat, minlat);
			minlong = Math.min(lng, minlong);
		}
		// The northwest corner pairs the largest latitude with the smallest longitude:
		// (43.2998729, -1.9727858). The southeast corner is (43.2965249, -1.9700706).
		northwest = new LatLng(maxlat,minlong);
		southeast = new LatLng(minlat,maxlong);
	
		LatLngBounds bounds = LatLngBounds.builder()
		         .include(southeast)
		         .include(northwest)
		         .build();		
			
		CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds,MAP_VIEW_PADDING);
		
		// The camera animates to the fitted view instead of jumping there.
		mMap.animateCamera(cu);
	}
}
