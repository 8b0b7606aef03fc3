/*
 * Shows a hybrid Google map with four fixed markers: the GAZTE_IRTEERA and GAZTE_HELMUGA points
 * and the two HERRERA points. Each marker's position is also stored in kokapenak. A progress
 * spinner stays visible until the map view's first layout pass. Then a one-shot layout listener
 * hides it and animates the camera so every stored position fits inside a padding of one tenth of
 * the screen size. A button opens the URL held in the BehobiaGazteMoreInfoUrl string resource in
 * the browser.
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

public class BehobiaGazteActivity extends AbstractMapActivity 
{
	private static final String TAG = "BehobiaGazteActivity";
	private static final boolean DEBUG = BuildConfig.DEBUG;
	
	private GoogleMap mMap;
	private Button moreInfoButton;
	private ProgressBar mProgress;
	/**
	 * Holds every marker position added in onCreate, in insertion order. Only the layout listener
	 * reads it, to fit the camera, so a marker added without an entry here can end up off-screen.
	 */
	private ArrayList<LatLng> kokapenak;
	/**
	 * Pixel padding passed to the bounds camera update. onCreate overwrites the default of 20
	 * before the listener can read it.
	 */
	private int MAP_VIEW_PADDING = 20;
	// Gazte irteera eta helmuga kokapenak
	private double GAZTE_IRTEERA_LAT = 43.320671;
	private double GAZTE_IRTEERA_LNG = -1.934851;
	private double GAZTE_HELMUGA_LAT = 43.322064;
	private double GAZTE_HELMUGA_LNG = -1.983853;
	// Herreretako kokapenak
	private double HERRERA_1_LAT = 43.3194489;
	private double HERRERA_1_LNG = -1.9371179;
	private double HERRERA_2_LAT = 43.3198681;
	private double HERRERA_2_LNG = -1.9384025;
	
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
        setContentView(R.layout.behobia_gazte);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // Display.getSize exists only from HONEYCOMB_MR2 on, so older devices use the display
        // width instead of the height. Example: a 1280-pixel-tall screen gives 1280/10 = 128
        // pixels of padding.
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
        	// The URL is read from resources at click time, not captured in onCreate.
        	String url = getString(R.string.BehobiaGazteMoreInfoUrl);
        	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        	startActivity(browserIntent);        	
          }
        });        
                
        // Runs before the BitmapDescriptorFactory.fromResource calls below, which need the maps
        // library initialised.
        MapsInitializer.initialize(this); // Needed for google maps
        
        // Assumes R.layout.behobia_gazte holds a SupportMapFragment with id mapView; any other
        // fragment type fails this cast.
        mMap = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();
        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        
        // UI
        UiSettings uisettings = mMap.getUiSettings();
        uisettings.setZoomControlsEnabled(false);
                
        mProgress = (ProgressBar)findViewById(R.id.BehobiaGazteProgress);
        mProgress.setVisibility(View.VISIBLE);
        
        this.kokapenak = new ArrayList<LatLng>();
              
        // Each marker follows the same pattern: build the LatLng, add a titled marker with its
        // icon, then append the same LatLng to kokapenak so the fitted view covers it.
        LatLng kokapena = new LatLng(GAZTE_IRTEERA_LAT,GAZTE_IRTEERA_LNG);        
        mMap.addMarker(new MarkerOptions().position(kokapena).title(getString(R.string.BehobiaGazteIrteera)).icon(BitmapDescriptorFactory.fromResource(R.drawable.salida)));
        this.kokapenak.add(kokapena);
                                
        kokapena = new LatLng(GAZTE_HELMUGA_LAT,GAZTE_HELMUGA_LNG);
        mMap.addMarker(new MarkerOptions().position(kokapena).title(getString(R.string.BehobiaGazteHelmuga)).icon(BitmapDescriptorFactory.fromResource(R.drawable.meta)));
        this.kokapenak.add(kokapena);
        
        kokapena = new LatLng(HERRERA_1_LAT,HERRERA_1_LNG);
        mMap.addMarker(new MarkerOptions().position(kokapena).title(getString(R.string.BehobiaGazteRenfeHerrera)).icon(BitmapDescriptorFactory.fromResource(R.drawable.tren)));
        this.kokapenak.add(kokapena);
        
        kokapena = new LatLng(HERRERA_2_LAT,HERRERA_2_LNG);
        mMap.addMarker(new MarkerOptions().position(kokapena).title(getString(R.string.BehobiaGazteEuskotrenHerrera)).icon(BitmapDescriptorFactory.fromResource(R.drawable.tren)));
        this.kokapenak.add(kokapena);
        
        // Erakutsi markatzaileak mapan
        View mapView = getSupportFragmentManager().findFragmentById(R.id.mapView).getView();
        // If the observer is no longer alive, no listener is registered, so the spinner stays
        // visible and the camera is never fitted.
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
        	    	 // The fit must wait for layout, because newLatLngBounds with padding needs
        	    	 // the map view to have a size. Called directly in onCreate, the map would
        	    	 // have no dimensions yet.
        	    	 setMapZoomAndCenterForTrack(kokapenak);
        	     }
        	});        	 
        }        
	}
	
	/**
	 * Builds the smallest latitude/longitude box that contains every point, then animates the
	 * camera to it. With the four points above, latitudes span 43.3194489 to 43.322064 and
	 * longitudes span -1.983853 to -1.934851.
	 */
	private void setMapZoomAndCenterForTrack(ArrayList<LatLng> gpsLocations)
	{
		LatLng northwest;
		LatLng southeast;
		
		// The sentinels lie far outside the valid ±90/±180 degree range, so the first location
		// replaces all four.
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
		// Traced with this activity's points: northwest = (43.322064, -1.983853) and southeast =
		// (43.3194489, -1.934851).
		northwest = new LatLng(maxlat,minlong);
		southeast = new LatLng(minlat,maxlong);
	
		LatLngBounds bounds = LatLngBounds.builder()
		         .include(southeast)
		         .include(northwest)
		         .build();		
			
		// MAP_VIEW_PADDING is applied in pixels on each side of the box.
		CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds,MAP_VIEW_PADDING);
		
		mMap.animateCamera(cu);
	}
}
