/*
 * Shows the train connection for a chosen station together with the runner's bib card. onCreate
 * reads four intent extras (station_id, motxila, dortsala, runner) and fills the runner card from
 * the runner JSON. It then starts ScheduleTrainAPI, which builds a request URL from those same
 * fields and fetches it in the background. onPostExecute fills the content from the first schedule
 * entry, then hides the progress bar and reveals the content. The task reads the activity's
 * fields, so onCreate must assign them before calling execute. The menu item returns result code
 * 11 to the caller.
 */
package eu.welvilio.behobia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import eu.welvilio.library.net.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleResult extends SherlockActivity {
    private static final String TAG = "ScheduleResult";

	private static final boolean DEBUG = false;

	private ProgressBar mProgress;

	private TextView mOriginHour1;
	private TextView mDestHour1;
	private TextView mOriginHour2;
	private TextView mDestHour2;
	
	private TextView mTransbordoa1;
	private TextView mTransbordoa2;
	
	private TextView mDortsalaNonJaso;

	private Button mRenfeButton;
	private Button mEuskotrenButtonIda;
	private Button mEuskotrenButtonVuelta;

	private ImageView mOriginStationLogo;
	private ImageView mDestStationLogo;

	private TextView mOriginStationName;
	private TextView mDestStationName;

	private LinearLayout mLastSeparator;
	private LinearLayout mSecondSchedule;

	private String station_id;
	
	private String mDortsala;

	private LinearLayout mMainLinear;

	private LinearLayout mLekuenMapa;

	private TextView mStartTimeTime;

	private LinearLayout mTicketOffer;

	/**
	 * Holds the motxila extra; "0" means no pack, and any other value adds the pack start time and
	 * changes the no-route message.
	 */
	private String motxilaFlag;

	private LinearLayout mMotxilaTime;

	private TextView mMotxilaTimeTime;

	private LinearLayout mLekuenMapaMotxila;

	private LinearLayout mMotxilaSeparator;

	private String mRunner;
	
	private LinearLayout mRunnerDetailLayout;
	private View mRunnerDetailElement;
	private JSONObject mJsonRunner;
	private ScheduleTrainAPI mTask;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.schedule_result);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mMainLinear = (LinearLayout) findViewById(R.id.ScheduleResultContent);
		// Kept invisible while the schedule loads; only onPostExecute makes it visible again.
		mMainLinear.setVisibility(View.INVISIBLE);
		
		mLastSeparator = (LinearLayout) findViewById(R.id.ScheduleResultLastSeparator);
		mSecondSchedule = (LinearLayout) findViewById(R.id.ScheduleResultLayout2);
		mProgress = (ProgressBar) findViewById(R.id.ScheduleResultProgressBar);

		mOriginStationLogo = (ImageView) findViewById(R.id.ScheduleIrteeraLogo);
		mDestStationLogo = (ImageView) findViewById(R.id.ScheduleHelmugaLogo);

		mOriginStationName = (TextView) findViewById(R.id.ScheduleStationIrteeraName);
		mDestStationName = (TextView) findViewById(R.id.ScheduleStationHelmugaName);

		mOriginHour1 = (TextView) findViewById(R.id.ScheduleResultTimeOrigin1);
		mTransbordoa1 = (TextView) findViewById(R.id.ScheduleResultTimeTransbordoa1);
		mDestHour1 = (TextView) findViewById(R.id.ScheduleResultTimeDestination1);
		mOriginHour2 = (TextView) findViewById(R.id.ScheduleResultTimeOrigin2);
		mTransbordoa2 = (TextView) findViewById(R.id.ScheduleResultTimeTransbordoa2);
		mDestHour2 = (TextView) findViewById(R.id.ScheduleResultTimeDestination2);

		mMotxilaTime = (LinearLayout) findViewById(R.id.ScheduleResultMotxilaTime);
		mMotxilaSeparator = (LinearLayout) findViewById(R.id.ScheduleResultLastSeparator3);

		mStartTimeTime = (TextView) findViewById(R.id.ScheduleResultStartTimeTime);
		mMotxilaTimeTime = (TextView) findViewById(R.id.ScheduleResultMotxilaTimeTime);

		mTicketOffer = (LinearLayout) findViewById(R.id.TrainTicketOfferLayout);

		
		// The plain start time row and the pack start time row both open the same start-area map.
		mLekuenMapa = (LinearLayout) findViewById(R.id.ScheduleResultStartTime);
		mLekuenMapa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(ScheduleResult.this, LekuenMapaIrteeraActivity.class);
				startActivity(it);
			}
		});

		mLekuenMapaMotxila = (LinearLayout) findViewById(R.id.ScheduleResultMotxilaTime);
		mLekuenMapaMotxila.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(ScheduleResult.this, LekuenMapaIrteeraActivity.class);
				startActivity(it);
			}
		});

		// full timetable buttons open the published PDFs
		mRenfeButton = (Button) findViewById(R.id.ScheduleResultFullTimetableButtonRenfe);
		mRenfeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent myIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(
							"http://ws.race-events.example/welvilio/files/RENFE-HORARIOS BEHOBIA 2014.pdf"
								));
				startActivity(myIntent);
			}
		});

		mEuskotrenButtonIda = (Button) findViewById(R.id.ScheduleResultFullTimetableButtonEuskotrenIda);
		mEuskotrenButtonIda.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent myIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(
							"http://ws.race-events.example/welvilio/files/EUSKOTREN_BSS_2014 Zumaia-Donostia-Hendaia.pdf"));
				startActivity(myIntent);
			}
		});

		mEuskotrenButtonVuelta = (Button) findViewById(R.id.ScheduleResultFullTimetableButtonEuskotrenVuelta);
		mEuskotrenButtonVuelta.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent myIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(
							"http://ws.race-events.example/welvilio/files/EUSKOTREN_BSS_2014 Hendaia-Donostia-Zumaia.pdf"));
				startActivity(myIntent);
			}
		});

		mDortsalaNonJaso = (TextView) findViewById(R.id.DortsalJasoText);

		// These four extras are read as Serializable and cast to String. Together they form the
		// request path and pick the motxila branches in onPostExecute.
		station_id = (String) getIntent().getSerializableExtra("station_id");
		motxilaFlag = (String) getIntent().getSerializableExtra("motxila");
		
		mDortsala = (String) getIntent().getSerializableExtra("dortsala");
		mRunner = (String) getIntent().getSerializableExtra("runner");
		
		mRunnerDetailLayout = (LinearLayout) findViewById(R.id.ScheduleRunnerData);
		// Inflated with no parent and added at the end of onCreate whether or not the runner JSON
		// parses, so the card is always present.
		mRunnerDetailElement = inflater.inflate(R.layout.schedule_result_info, null);
		mJsonRunner = null;
		// Any JSONException, such as a missing key, stops filling at that point; views already set
		// keep their text, and the rest keep their layout defaults.
		try
		{
			mJsonRunner = new JSONObject(mRunner);
			
			if (mJsonRunner != null)
			{
				TextView runnerName = (TextView) mRunnerDetailElement.findViewById(R.id.SingleRunnerName);
				// For example, nombre "Ane", apellido1 "Etxeberria" and apellido2 "Goñi" give
				// "Ane, Etxeberria Goñi".
				runnerName.setText (
						mJsonRunner.getString("nombre") + ", " +
						mJsonRunner.getString("apellido1") + " " +
						mJsonRunner.getString("apellido2")
					);
				
				TextView runnerTown = (TextView) mRunnerDetailElement.findViewById(R.id.SingleRunnerTown);
				// Capitalises only the first letter of the town, so "IRUN" becomes "Irun". An
				// empty localidad leaves the town blank.
				if (mJsonRunner.getString("localidad").length() > 0)
					runnerTown.setText (
							mJsonRunner.getString("localidad").substring(0, 1).toUpperCase() +
							mJsonRunner.getString("localidad").substring(1).toLowerCase()
						);
				
				TextView runnerDorsal = (TextView) mRunnerDetailElement.findViewById(R.id.dorsalNumber);
				runnerDorsal.setText (
						mJsonRunner.getString("dorsal")
					);
				
				ImageView runnerColor= (ImageView) mRunnerDetailElement.findViewById(R.id.dorsalColor);
				// The bib number picks the bib colour icon; see getColorForDorsal for the ranges.
				runnerColor.setImageResource(getColorForDorsal(mJsonRunner));
				
				
				// Tells where to collect the bib: the label, a colon and a line break, then shop
				// name, description and town joined by commas.
				String mezua = getString(R.string.ScheduleResultDortsalaJaso) + ":\n" + 
						mJsonRunner.getString("nombre_tienda") + ", " + mJsonRunner.getString("descripcion_tienda") + ", " + mJsonRunner.getString("localidad_tienda");
						mDortsalaNonJaso.setText(mezua);
			}
		}
		catch (JSONException e)
		{
			
		}
		mRunnerDetailLayout.addView(mRunnerDetailElement);

		// fetch the schedule for the selected station
		mProgress.setVisibility(View.VISIBLE);

		// The argument passed to execute is not read; doInBackground builds its URL from
		// station_id, mDortsala and motxilaFlag.
		mTask = new ScheduleTrainAPI();
		mTask.execute("");
	}

	/** A screen closed before the schedule arrives shows nothing of it. */
	@Override
	protected void onDestroy() {
		// cancel(true) interrupts the background work. A cancelled AsyncTask does not run
		// onPostExecute, so no dialog is built on a destroyed activity.
		mTask.cancel(true);
		super.onDestroy();
	}

	/**
	 * Maps the bib number to a colour by inclusive ranges: 1–500 yellow, 501–2000 purple,
	 * 2001–4000 green, 4001–9500 red, 9501–18000 blue, 18001–23000 orange. For example, 1234 gives
	 * morado. Zero, negative numbers and anything above 23000 give blanco. Throws JSONException
	 * when dorsal is not a number, which onCreate catches.
	 */
	private int getColorForDorsal(JSONObject runner) throws JSONException {
		int dorsal = runner.getInt("dorsal");
		return
			(dorsal >= 1 && dorsal <= 500) ? R.drawable.amarillo : (
			(dorsal >= 501 && dorsal <= 2000) ? R.drawable.morado : (
			(dorsal >= 2001 && dorsal <= 4000) ? R.drawable.verde : (
			(dorsal >= 4001 && dorsal <= 9500) ? R.drawable.rojo : (
			(dorsal >= 9501 && dorsal <= 18000) ? R.drawable.azul : (
			(dorsal >= 18001 && dorsal <= 23000) ? R.drawable.naranja :
			R.drawable.blanco)))));
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.schedule, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.ScheduleResultBesteBatItem:
			// Result code 11 tells the calling activity that the user wants another search; the
			// caller decides what to do with it.
			setResult(11);
			finish();
			break;

		default:
			break;
		}
		// Returns true for every item, so any selection counts as handled, even one with no case
		// here.
		return true;
	}

	/**
	 * Fetches the schedule as a string off the main thread and turns it into view updates on the
	 * main thread in onPostExecute.
	 */
	private class ScheduleTrainAPI extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... urls) {
			String response = null;

			try {
				// For example, station "5", bib "1234" and motxila "0" give
				// welvilio/trainlines/schedule_from_station/5/1234/0.json.
				String parametroak = "welvilio/trainlines/schedule_from_station/"+station_id+"/"+mDortsala+"/"+motxilaFlag+".json";
				String fullUrl = "http://ws.race-events.example/" + parametroak;
				response = NetworkUtils.getRequestStringForUrl(getApplicationContext(),
						fullUrl);

			} catch (Exception e) {
				// "ERROR" is not a JSON array, so onPostExecute's parse throws and the server
				// error dialog is shown.
				response = "ERROR";
			}

			return response;
		}

		protected void onProgressUpdate(Integer... progress) {
		}

		protected void onPostExecute(String result) {
			try {
				// The response is expected to be a JSON array of schedule objects; anything else
				// goes to the catch at the end.
				JSONArray schedule = new JSONArray(result);

				// An empty array means no connection was found. The progress bar is hidden, and
				// the return skips the final lines, so the content stays invisible behind the
				// dialog.
				if (schedule.length() == 0) {
					mProgress.setVisibility(View.GONE);

					// With no pack the plain no-route message is shown; with a pack the message
					// variant for runners carrying a pack is shown.
					if (motxilaFlag.compareTo("0") == 0)
					{
						AlertDialog.Builder dlgAlert = new AlertDialog.Builder(ScheduleResult.this);
						dlgAlert.setMessage(R.string.ScheduleResultEzPosibleMsg);
						dlgAlert.setTitle(R.string.ScheduleResultEzPosibleTitle);
						dlgAlert.setPositiveButton(getString(R.string.ScheduleResultEzPosibleButton), null);
						dlgAlert.setCancelable(true);
						dlgAlert.create().show();

						dlgAlert.setPositiveButton(getString(R.string.ScheduleResultEzPosibleButton), 
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {}
									});
						return;
					}
					else
					{
						AlertDialog.Builder dlgAlert = new AlertDialog.Builder(ScheduleResult.this);
						dlgAlert.setMessage(R.string.ScheduleResultEzPosibleMsgMotxilakin);
						dlgAlert.setTitle(R.string.ScheduleResultEzPosibleTitle);
						dlgAlert.setPositiveButton(getString(R.string.ScheduleResultEzPosibleButton), null);
						dlgAlert.setCancelable(true);
						dlgAlert.create().show();

						dlgAlert.setPositiveButton(getString(R.string.ScheduleResultEzPosibleButton), 
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {}
									});
						return;
					}
				}

				// Only the first schedule object is used; any further entries are ignored.
				JSONObject obj = schedule.getJSONObject(0);
				mOriginStationName.setText(obj.getString("origin_station_name"));
				mDestStationName.setText(obj.getString("destination_station_name"));
				mOriginHour1.setText(obj.getString("horario_salida_1"));
				mDestHour1.setText(obj.getString("horario_llegada_1"));
				// Only the exact string "1" shows the transfer label; any other value clears it.
				if (obj.getString("transbordoa1").compareTo("1") == 0)
				{
					mTransbordoa1.setText(getString(R.string.ScheduleResultTransbordoa));
				}
				else
				{
					mTransbordoa1.setText("");
				}

				// Any company other than exactly "Renfe" gets the Euskotren logo.
				if (obj.getString("origin_station_company").compareTo("Renfe") == 0)
					mOriginStationLogo.setImageResource(R.drawable.renfe_cercanias);
				else
					mOriginStationLogo.setImageResource(R.drawable.euskotren);

				String company = obj.getString("destination_station_company");
				if (company.compareTo("Renfe") == 0)
					mDestStationLogo.setImageResource(R.drawable.renfe_cercanias);
				else
					mDestStationLogo.setImageResource(R.drawable.euskotren);


				// The destination company, not the origin, decides which ticket screen the offer
				// opens.
				if (company.compareTo("Renfe") == 0)
				{
					mTicketOffer.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent it = new Intent(ScheduleResult.this, RenfeTicketActivity.class);
							startActivity(it);
						}
					});
				}
				else
				{
					mTicketOffer.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent it = new Intent(ScheduleResult.this, EuskotrenTicketActivity.class);
							startActivity(it);
						}
					});
				}
				// The start time without a pack is always shown. The pack time is shown only when
				// motxilaFlag is not "0"; otherwise that row and its separator are hidden.
				mStartTimeTime.setText(obj.getString("runner_start_nopack"));
				
				if (motxilaFlag.compareTo("0") != 0)
				{
					mMotxilaTimeTime.setText(obj.getString("runner_start_pack"));
				}
				else
				{
					mMotxilaSeparator.setVisibility(View.GONE);
					mMotxilaTime.setVisibility(View.GONE);
				}
				
				// The second connection is optional: without horario_salida_2 its block and the
				// last separator are hidden. With it, horario_llegada_2 and transbordoa2 must also
				// be present, or the catch below runs.
				if (obj.has("horario_salida_2")) {
					mOriginHour2.setText(obj.getString("horario_salida_2"));
					mDestHour2.setText(obj.getString("horario_llegada_2"));
					if (obj.getString("transbordoa2").compareTo("1") == 0)
					{
						mTransbordoa2.setText(getString(R.string.ScheduleResultTransbordoa));
					}
					else
					{
						mTransbordoa2.setText("");
					}
				} else {
					mSecondSchedule.setVisibility(View.GONE);
					mLastSeparator.setVisibility(View.GONE);
				}
			} catch(Exception e) {
				// Any failure, whether a parse error, a missing key or another exception, shows
				// the server error dialog. Views filled before the failure keep their values, and
				// the content is still revealed below.
				AlertDialog.Builder dlgAlert = new AlertDialog.Builder(ScheduleResult.this);
				dlgAlert.setMessage(R.string.SrvErrorMsg);
				dlgAlert.setTitle(R.string.SrvErrorTitle);
				dlgAlert.setPositiveButton(getString(R.string.SrvErrorButton), null);
				dlgAlert.setCancelable(true);
				dlgAlert.create().show();

				dlgAlert.setPositiveButton(getString(R.string.SrvErrorButton), 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {}
						});
			}
			// Reached after success or after the error dialog, but not after the empty-array
			// return above.
			mProgress.setVisibility(View.GONE);
			mMainLinear.setVisibility(View.VISIBLE);
		}
	}
}
