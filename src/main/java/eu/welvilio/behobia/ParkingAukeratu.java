/*
 * Lets the user pick a parking on a map and moves on to the schedule for the station nearest to
 * it. onCreate starts a background task that fetches the parking list as JSON. Its onPostExecute
 * draws one marker per parking, records marker-to-JSON pairs in mParkingak and frames the camera
 * on all of them. Tapping a parking marker makes it currentMarker and draws its station, kept in
 * mParkingsStations, while tapping bare map clears the choice. The save button, or a tap on the
 * station marker, sends the chosen station_id with the motxila, dortsala and runner extras to
 * ScheduleResult, and result code 11 from there closes this screen.
 */
package eu.welvilio.behobia;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import eu.welvilio.library.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkingAukeratu extends AbstractMapActivity implements GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener {

	private final static String TAG = "ParkingAukeratu";
	private final static boolean DEBUG = false;
	
	private GoogleMap mMap;
	/**
	 * Default only; onCreate sets it to a tenth of the screen height, or of the width on older
	 * platforms, before the parkings load and framing can run.
	 */
	private int MAP_VIEW_PADDING = 20;
	/**
	 * Positions of every parking marker drawn so far; onPostExecute fills it and uses it to frame
	 * the camera.
	 */
	private ArrayList<LatLng> kokapenak;
	/**
	 * The keys are exactly the parking markers, which is how onMarkerClick tells a parking tap
	 * from a station tap. Each value is the parking's JSON object, holding its names, coordinates
	 * and station_id.
	 */
	private HashMap<Marker, JSONObject> mParkingak;
	/**
	 * Maps a parking marker to the station marker drawn for it, so the station can be removed when
	 * the selection changes or is cleared.
	 */
	private HashMap<Marker, Marker> mParkingsStations;
	private String mResponse, mDortsala, motxilaFlag, mRunner;
	/**
	 * Selected parking marker, or null when nothing is selected; the save button and station taps
	 * read its station_id through mParkingak.
	 */
	private Marker currentMarker = null;
	private ProgressBar mProgress;
	private MenuItem mSaveOffer;
	private Toast mToast;
	/**
	 * Kept so that onDestroy can cancel the load.
	 */
	private AsyncTask<String, Integer, String> mTask;
	
	/** Called when the activity is first created. */
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

        Display display = getWindowManager().getDefaultDisplay(); 
        Point size = new Point();
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR2){
        	display.getSize(size);
            MAP_VIEW_PADDING= size.y / 10; 	
        } else {
        	MAP_VIEW_PADDING = display.getWidth() / 10;
        }
		
        // Initialized before any marker is created, because BitmapDescriptorFactory icons need the
        // maps library ready.
        MapsInitializer.initialize(this);
		
		setContentView(R.layout.parking_aukeratu);
		
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		motxilaFlag = (String) getIntent().getSerializableExtra("motxila");
		mDortsala = (String) getIntent().getSerializableExtra("dortsala");
		mRunner = (String) getIntent().getSerializableExtra("runner");
		
		kokapenak = new ArrayList<LatLng>();

		mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();
		
		UiSettings set = mMap.getUiSettings();
        set.setZoomControlsEnabled(false);
		
        // Markerretan eta mapan klikak entzuteko
        mMap.setOnMarkerClickListener(this);
        mMap.setOnMapClickListener(this);
        
        mProgress = (ProgressBar) findViewById(R.id.ParkingAukeratuProgress);
        // One Toast instance is created here and reused with new text on every parking tap.
        mToast = Toast.makeText(getApplicationContext(), "",Toast.LENGTH_LONG);
        
		// Parking guztiak kargatu
        mParkingak = new HashMap<Marker,JSONObject>();
        mParkingsStations = new HashMap<Marker,Marker>();
		mProgress.setVisibility(View.VISIBLE);
    	// The spinner stays visible until onPostExecute hides it. The empty argument is ignored,
    	// because doInBackground builds its own path.
    	mTask = new ParkingsAPI().execute("");
                
	}

	/** A screen closed before the parkings arrive shows nothing of them. */
	@Override
	protected void onDestroy() {
		mTask.cancel(true);
		super.onDestroy();
	}

	/** Action Bar initialization **/
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.map, menu);

		// The save item is enabled unconditionally; whether a parking was chosen is checked only
		// when the item is pressed.
		mSaveOffer = menu.findItem(R.id.MapaAukeratuSaveButton); mSaveOffer.setEnabled(true);
        
		return true;
    }	

	/** Handle action bar button selection **/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        
            case (R.id.MapaAukeratuSaveButton):
            	try {
            		// Without a selection, a dialog asks the user to pick a parking instead of
            		// starting the next screen.
            		if (currentMarker != null){
            			Intent it = new Intent(ParkingAukeratu.this, ScheduleResult.class);
            			it.putExtra("motxila",motxilaFlag);
            			// Datu asko gordetzen dira mParkingak estruktura honetan
            			it.putExtra("station_id", mParkingak.get(currentMarker).getString("station_id"));
            			it.putExtra("dortsala", mDortsala);
            			it.putExtra("runner", mRunner);
            			startActivityForResult(it, 0);
            		} else {
            			AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
    					dlgAlert.setMessage(R.string.MapaAukeratuParkingFaltaEginMsg);
    					dlgAlert.setTitle(R.string.MapaAukeratuParkingFaltaEginTitle);
    					dlgAlert.setPositiveButton(getString(R.string.MapaAukeratuParkingFaltaEginButton), null);
    					dlgAlert.setCancelable(true);
    					dlgAlert.create().show();	
    					dlgAlert.setPositiveButton(getString(R.string.MapaAukeratuParkingFaltaEginButton),
    					        new DialogInterface.OnClickListener() {
    					            public void onClick(DialogInterface dialog, int which) {  
    					                //dismiss the dialog  
    					            }
    					});
            		}
            		
                }catch(JSONException e){
                
					AlertDialog.Builder dlgAlert;
					dlgAlert  = new AlertDialog.Builder(this);
					dlgAlert.setMessage(R.string.SrvErrorMsg);
					dlgAlert.setTitle(R.string.SrvErrorTitle);
					dlgAlert.setPositiveButton(getString(R.string.SrvErrorButton), null);
					dlgAlert.setCancelable(true);
					dlgAlert.create().show();	
					dlgAlert.setPositiveButton(getString(R.string.SrvErrorButton),
					        new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int which) {  
					                //dismiss the dialog  
					            }
					});
               
                }
                break;
        }
        // Every item, including ones this switch does not handle, is reported as consumed.
        return true;
    }
    
	/** Handle activity's results: result code 11 is passed back and the activity closes */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	// Only code 11 is acted on. Because MotxilaAukeratu handles it the same way, the code
    	// carries on back through the earlier screens.
    	switch(resultCode) {
    		
    		case 11:
    			setResult(11);
    			finish();
    			break;
    	}
    	
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
	/**
	 * Uses the same framing as MotxilaInfo: the min and max start at Integer extremes, outside any
	 * valid coordinate, so the first parking replaces them. For parkings at (43.30, -1.98) and
	 * (43.32, -1.96), the box runs from NW (43.32, -1.98) to SE (43.30, -1.96). Its only caller
	 * checks first that the list is not empty.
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
		
		LatLngBounds parcoursLimits = LatLngBounds.builder().include(SE).include(NW).build(); 
		
		CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(parcoursLimits,MAP_VIEW_PADDING);
		mMap.animateCamera(cu);
		
	}

	/** Metodo honek begiratzen du aukeratutako markerra lehena ala bigarrena den
	 *  Bigarrena bada ScheduleResult activity-ra doa, lehena
	 *  bada bere geltoki gertuena margotzen du mapan.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Stays true, so the tap is consumed and the map skips its default camera move and info
		// window. It turns false only when the parking JSON lacks a field, which lets the default
		// behaviour run.
		boolean returnFlag = true;
		try{
			// Lehena bada, bere geltoki gertuena margotu
			if(mParkingak.containsKey(marker)){
				
				// Beste bat egona bada mapan, hori deusezten du
				if (currentMarker!=null){
					// Removes the station drawn for the previous selection before drawing the new
					// one, so at most one station marker is on the map at a time.
					Marker existingStationMarker = mParkingsStations.get(currentMarker);
					existingStationMarker.remove();
				}
				
				// Dagokion geltokia lortu
				JSONObject incomingParking = mParkingak.get(marker);
				LatLng nearStationLatLng = new LatLng ( Double.valueOf(incomingParking.getString("station_latitude")), 
						Double.valueOf(incomingParking.getString("station_longitude")));
				// Mapan margotu
				Marker marka = mMap.addMarker(new MarkerOptions()
					.position(nearStationLatLng)
					.title(getResources().getString(R.string.MapaAukeratuGeltokiAurrizkia) + ": " + incomingParking.getString("station_name"))
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.tren)));
				// Shows the station name right away; since the tap is consumed, the parking's own
				// name appears only in the toast below.
				marka.showInfoWindow();
				
				mParkingsStations.put(marker, marka);
				currentMarker = marker;
				
				mToast.setText(getResources().getString(R.string.MapaAukeratuParkingAurrizkia) + ": " + incomingParking.getString("parking_name"));
				mToast.show();
				
			} else {
				// A marker missing from mParkingak is a station marker, and a station marker is on
				// the map only while a parking is selected, so currentMarker is the parking whose
				// station_id is sent.
				Intent it = new Intent(ParkingAukeratu.this, ScheduleResult.class);
				it.putExtra("motxila",motxilaFlag);
    			// Datu asko gordetzen dira mParkingak estruktura honetan
    			it.putExtra("station_id", mParkingak.get(currentMarker).getString("station_id"));
    			it.putExtra("dortsala", mDortsala);
    			it.putExtra("runner", mRunner);
    			startActivityForResult(it, 0);
			}
		}catch (JSONException e){
			returnFlag = false;
		} 
		return returnFlag;
	}

	/** Mapan klik egitean aukeratutako parkingaren geltokia kendu eta aukeraketa deusezten du */
	@Override
	public void onMapClick(LatLng arg0) {
		
		// Clearing goes through currentMarker, since only the selected parking has a station
		// marker still on the map.
		if (currentMarker!=null){
			Marker existingStationMarker = mParkingsStations.get(currentMarker);
			existingStationMarker.remove();
		}
		
		currentMarker = null;
		
	}
	
	/**
	 * Fetches the parking list off the main thread, then builds the markers on the main thread
	 * once the list arrives.
	 */
	private class ParkingsAPI extends AsyncTask <String, Integer, String>{
    	
    	@Override
    	protected String doInBackground(String... urls) {
    		
    		try {
    	        
    			String path = "welvilio/parkings/list_parkings.json";
    			
    			return NetworkUtils.getRequestStringForUrl(getApplicationContext(), "http://ws.race.example/" + path); 
    			
    		} catch (Exception e) {
    			// Any failure returns an empty string. onPostExecute cannot parse that as a JSON
    			// array, so it shows the server error dialog.
    			return "";
    		}
    	}
		@Override
		protected void onProgressUpdate(Integer... progress) {
    		
    	}
    	
		@Override
    	protected void onPostExecute(String data){
			mResponse = data;
        	try{
        		// Expects a JSON array of objects with parking_name, parking_latitude and
        		// parking_longitude, plus the station fields that onMarkerClick reads.
        		JSONArray jParkings = new JSONArray (data);
        			
                for (int i=0; i < jParkings.length(); i++){
                	JSONObject parking = jParkings.getJSONObject(i);
					LatLng kokapena = new LatLng ( Double.valueOf(parking.getString("parking_latitude")), 
												   Double.valueOf(parking.getString("parking_longitude")));
					kokapenak.add(kokapena);
			
					// Parking guztiak margotu
					Marker marker = mMap.addMarker(new MarkerOptions()
						.position(kokapena)
						.title(parking.getString("parking_name"))
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.parking)));
					// Stores the whole JSON object against its marker, so a later tap can read the
					// nearest station without another request.
					mParkingak.put(marker, parking);
                }
                
                View mapView = getSupportFragmentManager().findFragmentById(R.id.mapView).getView(); 
                // Framing waits for a layout pass, because newLatLngBounds with padding needs the
                // map view's size. An empty list leaves the camera where it is.
                if(!kokapenak.isEmpty() && mapView.getViewTreeObserver().isAlive()) { 
           			// Mapa tamaina zeharo hartu bezain laster bistaratzeko
           			mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
           				@SuppressLint("NewApi") 
           				@Override 
           				public void onGlobalLayout() { 
           					// Only the first pass frames, so later ones keep the user's pan and zoom.
           					mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
           					setMapZoomAndCenterForTrack(kokapenak);
           				} 
           			}); 
           		} 

       			
			} catch (Exception e) {
				
				// Any parsing failure, including an empty response, shows the server error dialog.
				// Markers added before the bad entry stay on the map, but the camera is not
				// framed.
				AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(ParkingAukeratu.this);
				dlgAlert.setMessage(R.string.SrvErrorMsg);
				dlgAlert.setTitle(R.string.SrvErrorTitle);
				dlgAlert.setPositiveButton(getString(R.string.SrvErrorButton), null);
				dlgAlert.setCancelable(true);
				dlgAlert.create().show();	
				dlgAlert.setPositiveButton(getString(R.string.SrvErrorButton),
				        new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) {  
				                //dismiss the dialog  
				            }
				});
				
			}
        	// Runs after success and failure alike: the spinner is hidden and the instruction
        	// dialog appears, on failure on top of the error dialog.
        	mProgress.setVisibility(View.GONE);
			AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(ParkingAukeratu.this);
			dlgAlert.setMessage(R.string.MapaAukeratuParkingZerEginMsg);
			dlgAlert.setTitle(R.string.MapaAukeratuParkingZerEginTitle);
			dlgAlert.setPositiveButton(getString(R.string.MapaAukeratuParkingZerEginButton), null);
			dlgAlert.setCancelable(true);
			dlgAlert.create().show();	
			dlgAlert.setPositiveButton(getString(R.string.MapaAukeratuParkingZerEginButton),
			        new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {  
			                //dismiss the dialog  
			            }
			});
    		
    	}
    	
    }
	
}
