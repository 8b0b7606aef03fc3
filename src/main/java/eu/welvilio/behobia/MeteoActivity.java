/*
 * Shows a five-day weather forecast from OpenWeatherMap, plus buttons that open forecast pages in
 * the browser. onCreate wires the buttons, shows the progress bar and starts a MeteoAPI task. Its
 * background step downloads the forecast JSON and one icon per day into mImages. onPostExecute
 * then parses the same JSON on the UI thread to fill day-numbered views. The content and link
 * layouts become visible only at the end of a fully successful pass; any failure shows an error
 * dialog instead, and the progress bar is hidden in both cases.
 */
package eu.welvilio.behobia;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import eu.welvilio.library.net.NetworkUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MeteoActivity extends SherlockActivity {
	private static final boolean DEBUG = false;
	private static final String TAG = "MeteoActivity";
	
	private LinearLayout mMeteoContentLayout;
	private LinearLayout mMeteoLinksLayout;
	private ScrollView mContentLayout; 
	
	private Button mButtonEuskalmet;
	private Button mButtonElTiempo;
	private Button mButtonAemet;
	private Button mButtonTiempo;
	private Button mButtonYr;
	private Button mButtonMeteofrance;
	private ProgressBar mProgress;
	
	/**
	 * Icons in forecast-list order: doInBackground fills the list and onPostExecute reads it, so
	 * index dow-1 there must match entry i here.
	 */
	private ArrayList<Bitmap> mImages;
	/**
	 * Kept so onDestroy can cancel the running task.
	 */
	private MeteoAPI mTask;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set the menu layout
		setContentView(R.layout.meteo);
		
		// Setting layout properties
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		mImages = new ArrayList<Bitmap>();
		
		mContentLayout = (ScrollView) findViewById(R.id.MeteoMainContentLayout);
		// The scroll bar stays off until onPostExecute has filled the forecast and turns it on.
		mContentLayout.setVerticalScrollBarEnabled(false);
		
		// Setting first buttons
		mButtonEuskalmet = (Button) findViewById(R.id.meteoButtonEuskalmet);
		// Each button opens its page with a plain ACTION_VIEW intent, and the system picks the app
		// that handles it.
		mButtonEuskalmet.setText("Euskalmet.net");
		mButtonEuskalmet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent mainIntent = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse("http://www.euskalmet.euskadi.net/s07-5853x/eu/meteorologia/meteodat/zona_1.apl?e=8&z=1&dd=0&nombre=Irun"));
				startActivity(mainIntent);
			}
		});
		mButtonElTiempo = (Button) findViewById(R.id.meteoButtonElTiempo);
		mButtonElTiempo.setText("ElTiempo.es");
		mButtonElTiempo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent mainIntent = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse("http://www.eltiempo.es/behobia.html"));
				startActivity(mainIntent);
			}
		});
		mButtonAemet = (Button) findViewById(R.id.meteoButtonAemet);
		mButtonAemet.setText("Aemet.es");
		mButtonAemet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent mainIntent = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse("http://www.aemet.es/es/movil/municipios/irun-id20045"));
				startActivity(mainIntent);
			}
		});
		mButtonTiempo = (Button) findViewById(R.id.meteoButtonTiempo);
		mButtonTiempo.setText("Tiempo.com");
		mButtonTiempo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent mainIntent = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse("http://www.tiempo.com/irun.htm"));
				startActivity(mainIntent);
			}
		});
		mButtonYr = (Button) findViewById(R.id.meteoButtonYr);
		mButtonYr.setText("Yr.no");
		mButtonYr.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent mainIntent = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse("http://www.yr.no/place/Spain/Basque_Country/Behobia/"));
				startActivity(mainIntent);
			}
		});
		mButtonMeteofrance = (Button) findViewById(R.id.meteoButtonMeteofrance);
		mButtonMeteofrance.setText("Meteofrance.fr");
		mButtonMeteofrance.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent mainIntent = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse("http://www.meteo-france.mobi/"));
				startActivity(mainIntent);
			}
		});
		
		mMeteoContentLayout = (LinearLayout) findViewById(R.id.MeteoContentLayout);
		mMeteoLinksLayout = (LinearLayout) findViewById(R.id.meteoLinksLayout);
		
		// Load data from openweathermap
		mProgress = (ProgressBar) findViewById(R.id.meteoLoading);
		mProgress.setVisibility(View.VISIBLE);
		mTask = new MeteoAPI();
		// The argument is ignored; doInBackground builds its own URL.
		mTask.execute("");
	}

	/** A screen closed before the forecast arrives shows nothing of it. */
	@Override
	protected void onDestroy() {
		mTask.cancel(true);
		super.onDestroy();
	}
	
	private class MeteoAPI extends AsyncTask<String, Integer, String> {
		/**
		 * Runs off the UI thread. It returns the raw JSON on success, or the marker string fail on
		 * any exception. That marker is not valid JSON, so the parse in onPostExecute throws and
		 * the error dialog is shown.
		 */
		protected String doInBackground(String... urls) {
			String sRet;
			
			try {
				// Connect to the API
				String input = "data/2.5/forecast/daily?lat=43.342406&lon=-1.760686&units=metric" +
							"&lang=sp&cnt=5&APPID=YOUR_OPENWEATHERMAP_APPID";
				
				String response = NetworkUtils.getRequestStringForUrl(getApplicationContext(), "http://api.openweathermap.org/" + input);

				// Process the json
				JSONObject jsonObj = new JSONObject(response);
				JSONArray forecasts = jsonObj.getJSONArray("list");

				// In this loop we get information and the icon for each day
				Bitmap ico;
				// Each list entry's icon is fetched in turn on this thread. A failed icon download
				// adds null instead of aborting, because loadBitmap catches IOException itself.
				for(int i = 0; i < forecasts.length(); i++){
					JSONObject dayForecast = forecasts.getJSONObject(i);
					JSONArray weatherTmp = dayForecast.getJSONArray("weather");
					// Only the first weather entry of each day supplies the icon.
					JSONObject weather = weatherTmp.getJSONObject(0);
					
					// Get bitmap for the icon
					String iconName = weather.getString("icon");
					ico = loadBitmap("http://openweathermap.org/img/w/" + iconName + ".png");
					
					// Put bitmap to an ArrayList
					mImages.add(ico);
				}
				
				// The whole response string is returned, so onPostExecute parses it a second time.
				sRet = response;
			} catch (Exception e) {
				sRet = "fail";
			}
			
			return sRet;
		}		
		
		protected void onProgressUpdate(Integer... progress) {
		}

		@SuppressLint("NewApi")
		protected void onPostExecute(String result) {
			try {
				// Process the json
				JSONObject mainResp = new JSONObject(result);
				JSONArray forecasts = mainResp.getJSONArray("list");
				
				// Iterate each day and populate view
				int dow = 1;
				for(int i = 0; i < forecasts.length(); i++){
					JSONObject dayForecast = forecasts.getJSONObject(i);
					
					String date = dayForecast.getString("dt");
					
					// Set Date DOW
					// Get DOW
					GregorianCalendar gc = new GregorianCalendar();
					// dt is in seconds since the epoch, so it is scaled to milliseconds.
					// DAY_OF_WEEK then gives 1 for Sunday through 7 for Saturday, which selects
					// string MeteoDow1 to MeteoDow7.
					gc.setTimeInMillis(Long.parseLong(date) * 1000);
					
					// Set DOW
					TextView egunaTitle = (TextView) findViewById(getResources().getIdentifier("eu.welvilio.behobia:id/MeteoContentDay" + dow + "Weekday", null, null));
					// setText with an int treats it as a string resource id.
					egunaTitle.setText(getResources().getIdentifier("eu.welvilio.behobia:string/MeteoDow" + gc.get(GregorianCalendar.DAY_OF_WEEK), null, null));
					
					// Set Weather Icon
					ImageView icoView = (ImageView) findViewById(getResources().getIdentifier("eu.welvilio.behobia:id/MeteoContentDay" + dow + "Icon", null, null));
					icoView.setImageBitmap(mImages.get(dow-1));
					
					// Set MIN and MAX temp
					JSONObject temps = dayForecast.getJSONObject("temp");
					
					// Set Temp Min
					TextView tempMin = (TextView) findViewById(getResources().getIdentifier("eu.welvilio.behobia:id/MeteoContentDay" + dow + "TempMin", null, null));
					String tempHelper = temps.getString("min");
					// Drops the dot and the digits after it, so 12.73 becomes 12 and -3.5 becomes
					// -3: values are truncated toward zero, not rounded.
					tempHelper = tempHelper.replaceAll("[.][0-9]+", "");
					tempMin.setText(tempHelper + "\u00b0C");

					// Set Temp Max
					TextView tempMax = (TextView) findViewById(getResources().getIdentifier("eu.welvilio.behobia:id/MeteoContentDay" + dow + "TempMax", null, null));
					tempHelper = temps.getString("max");
					tempHelper = tempHelper.replaceAll("[.][0-9]+", "");
					tempMax.setText(tempHelper + "\u00b0C");

					// Set Wind Direction (deg)
					ImageView windIconView = (ImageView) findViewById(getResources().getIdentifier("eu.welvilio.behobia:id/MeteoContentDay" + dow + "WindIcon", null, null));
					// org.json's getString turns a numeric value into its text, which is parsed
					// back into a float here.
					float deg = Float.parseFloat(dayForecast.getString("deg"));
					
					Log.w(TAG, "deg is: " + deg);
					
					// Eight 45-degree sectors, each closed at its upper end: 22.5 maps to arrown,
					// 30 to arrowne, and any value above 292.5 up to 337.5 reaches the final else
					// and arrownw.
					if(deg > 337.5 || deg <= 22.5) {
						windIconView.setImageResource(getResources().getIdentifier("eu.welvilio.behobia:drawable/arrown", null, null));
					} else if(deg > 22.5 && deg <= 67.5){
						windIconView.setImageResource(getResources().getIdentifier("eu.welvilio.behobia:drawable/arrowne", null, null));
					} else if(deg > 67.5 && deg <= 112.5){
						windIconView.setImageResource(getResources().getIdentifier("eu.welvilio.behobia:drawable/arrowe", null, null));
					} else if(deg > 112.5 && deg <= 157.5){
						windIconView.setImageResource(getResources().getIdentifier("eu.welvilio.behobia:drawable/arrowse", null, null));
					} else if(deg > 157.5 && deg <= 202.5){
						windIconView.setImageResource(getResources().getIdentifier("eu.welvilio.behobia:drawable/arrows", null, null));
					} else if(deg > 202.5 && deg <= 247.5){
						windIconView.setImageResource(getResources().getIdentifier("eu.welvilio.behobia:drawable/arrowsw", null, null));
					} else if(deg > 247.5 && deg <= 292.5){
						windIconView.setImageResource(getResources().getIdentifier("eu.welvilio.behobia:drawable/arroww", null, null));
					} else {
						windIconView.setImageResource(getResources().getIdentifier("eu.welvilio.behobia:drawable/arrownw", null, null));
					}
					// ImageView.setImageAlpha exists from API 16, so older versions use setAlpha;
					// both take 0 to 255, so 125 is just under half opacity.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						windIconView.setAlpha(125);
					} else {
						windIconView.setImageAlpha(125);
					}
					
					// Set wind speed
					TextView windSpeed = (TextView) findViewById(getResources().getIdentifier("eu.welvilio.behobia:id/MeteoContentDay" + dow + "WindSpeed", null, null));
					// Speed is truncated the same way, so 4.6 is shown as 4 m/s.
					windSpeed.setText(dayForecast.getString("speed").replaceAll("[.][0-9]+", "") + " m/s");
					dow++;
				}
				
				// *** EOF Populate view ***
				
				mMeteoContentLayout.setVisibility(View.VISIBLE);
				// Reached only when every day was filled without an exception. After a mid-loop
				// failure the views filled so far keep their values.
				mMeteoLinksLayout.setVisibility(View.VISIBLE);
				mContentLayout.setVerticalScrollBarEnabled(true);
			} catch (Exception e) {
				// Built with MeteoActivity.this because a dialog needs an activity context.
				AlertDialog.Builder dlgAlert = new AlertDialog.Builder(MeteoActivity.this);
				dlgAlert.setMessage(R.string.SrvErrorMsg);
				dlgAlert.setTitle(R.string.SrvErrorTitle);
				dlgAlert.setPositiveButton(getString(R.string.SrvErrorButton), null);
				dlgAlert.setCancelable(true);
				dlgAlert.create().show();
	
				dlgAlert.setPositiveButton(getString(R.string.SrvErrorButton),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
				});
			}
			
			// Outside the try, so the spinner is hidden after both success and failure.
			mProgress.setVisibility(View.GONE);
		}
		
		/**
		 * Reads the whole URL into memory and decodes it. It returns null when reading fails or
		 * when BitmapFactory cannot decode the bytes.
		 */
		private Bitmap loadBitmap(String url) {
			Bitmap bitmap = null;
			final int IO_BUFFER_SIZE = 4 * 1024;
			InputStream in = null;
			BufferedOutputStream out = null;
			
			try {
				in = new BufferedInputStream(new URL(url).openStream(), IO_BUFFER_SIZE);
				
				ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
				out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
				IOUtils.copy(in, out);
				// Flushing moves the bytes still held in the 4 KB buffer into dataStream; without
				// it, toByteArray could miss up to the last 4096 bytes.
				out.flush();
				
				byte[] data = dataStream.toByteArray();
				BitmapFactory.Options options = new BitmapFactory.Options();
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			} catch (IOException e) {
				bitmap = null;
			} finally {
				// closeQuietly ignores null streams and close errors, so this works even when
				// openStream threw before in was assigned.
				IOUtils.closeQuietly(in);
				IOUtils.closeQuietly(out);
			}
			
			return bitmap;
		}
	}
}
