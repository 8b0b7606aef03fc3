/*
 * Looks up runners by a first name and one or two surnames passed in the Intent, and lists each
 * match as a row the user can tap. onCreate reads the extras and starts RunnersAPI. Its
 * doInBackground fetches the query result off the UI thread, and onPostExecute parses it as a JSON
 * array and builds the rows. Each row's bib and runner JSON go into two maps keyed by the row
 * view's hash code. Tapping a row with a bib opens GarraioaAukeratu, and result code 11 from it
 * closes this screen too.
 */
package eu.welvilio.behobia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

import eu.welvilio.library.net.NetworkUtils;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdentifyRunnerResult extends SherlockActivity {

	private static final boolean DEBUG = false;
	private static final String TAG = IdentifyRunnerResult.class.getSimpleName();
	private String mIzena;
	private String mAbizena1;
	private String mAbizena2;
	private ProgressBar mProgress;
	private LinearLayout mainLayout;
	private ScrollView mainScrlView;
	/**
	 * Bib text per row, keyed by the row view's hashCode(); the click listener finds a tapped row
	 * by that same key.
	 */
	private HashMap<Integer, String> mDortsalak;
	/**
	 * Runner JSON text per row, under the same keys as mDortsalak; both maps get an entry together
	 * for every row built.
	 */
	private HashMap<Integer, String> mRunners;
	/**
	 * Kept only so onDestroy can cancel the running request.
	 */
	private AsyncTask<String, Integer, String> mTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.identify_runner_result_main);

		getSupportActionBar().setDisplayShowTitleEnabled(false);

		mIzena = this.getIntent().getStringExtra("izena");
		mAbizena1 = this.getIntent().getStringExtra("abizena1");
		mAbizena2 = this.getIntent().getStringExtra("abizena2");

		mProgress = (ProgressBar) this.findViewById(R.id.RunnerssProgressBar);

		mainScrlView = (ScrollView) this.findViewById(R.id.RunnersScrollView);
		mainLayout = (LinearLayout) this.findViewById(R.id.RunnersListLayout);
		mDortsalak = new HashMap<Integer, String>();
		mRunners = new HashMap<Integer, String>();

		mProgress.setVisibility(View.VISIBLE);
		// The argument is ignored; doInBackground builds its URL from the three name fields.
		mTask = new RunnersAPI().execute("");
	}

	/** A screen closed before the runners arrive shows nothing of them. */
	@Override
	protected void onDestroy() {
		mTask.cancel(true);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result code 11 from the launched screen is passed on to this screen's caller before it
		// closes, so a chain of screens unwinds together.
		switch (resultCode) {

		case 11:
			setResult(11);
			finish();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class RunnersAPI extends AsyncTask<String, Integer, String> {

		/**
		 * Maps the bib number to a colour drawable by range, e.g. 750 falls in 501–2000 and gets
		 * morado; 0, negatives and anything above 23000 get blanco.
		 */
		private int getColorForDorsal(JSONObject runner) throws JSONException {
			int dorsal = runner.getInt("dorsal");
			if (dorsal >= 1 && dorsal <= 500) {
				return R.drawable.amarillo;
			}
			else if (dorsal >= 501 && dorsal <= 2000) {
				return R.drawable.morado;
			}
			else if (dorsal >= 2001 && dorsal <= 4000) {
				return R.drawable.verde;
			}
			else if (dorsal >= 4001 && dorsal <= 9500) {
				return R.drawable.rojo;
			}
			else if (dorsal >= 9501 && dorsal <= 18000) {
				return R.drawable.azul;
			}
			else if (dorsal >= 18001 && dorsal <= 23000) {
				return R.drawable.naranja;
			}
			else {
				return R.drawable.blanco;
			}
		}

		@Override
		protected String doInBackground(String... urls) {
			String result;
			String args;
			try {
				args = "query_runner.php?";
				// Each value is URL-encoded as UTF-8, so spaces and accented letters survive in
				// the query string.
				args = args + "nombre="
						+ URLEncoder.encode(mIzena, "UTF-8");
				args = args + "&apellido1="
						+ URLEncoder.encode(mAbizena1, "UTF-8");
				// The second surname is optional: an empty value leaves the apellido2 parameter
				// out of the query entirely.
				if (mAbizena2.compareTo("") != 0) {
					args = args + "&apellido2="
							+ URLEncoder.encode(mAbizena2, "UTF-8");
				}
				String newRequest = "http://ws.runners.example/"
						+ args;
				result = NetworkUtils.getRequestStringForUrl (
						getApplicationContext(), newRequest);

				Log.w(TAG, "result: " + result);

			} catch (Exception e) {
				// Any failure while building or sending the request yields an empty string, which
				// new JSONArray rejects, so onPostExecute shows the server-error dialog.
				result = "";
			}
			return result;
		}

		// This is called each time you call publishProgress()
		protected void onProgressUpdate(Integer... progress) {

		}

		// This is called when doInBackground() is finished
		protected void onPostExecute(String result) {

			try {
				JSONArray jArray = new JSONArray(result);

				// An empty array means no match: the no-results dialog shows and the list stays
				// empty.
				if (jArray.length() == 0) {
					// No results
					// No results AlertDialog
					mProgress.setVisibility(View.GONE);
					AlertDialog.Builder dlgAlert = new AlertDialog.Builder(
							IdentifyRunnerResult.this);
					dlgAlert.setMessage(R.string.IdentifityRunnerNoResultsMsg);
					dlgAlert.setTitle(R.string.IdentifityRunnerNoResultsTitle);
					dlgAlert.setPositiveButton(
							IdentifyRunnerResult.this
									.getString(R.string.IdentifityRunnerNoResultsOK),
							null);
					dlgAlert.setCancelable(true);

					dlgAlert.create().show();

					dlgAlert.setPositiveButton(
							IdentifyRunnerResult.this
									.getString(R.string.IdentifityRunnerNoResultsOK),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								};
							});
				}
				else {
					LayoutInflater inflater = (LayoutInflater) getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject runner = jArray.getJSONObject(i);
						View singleElement = inflater.inflate(
								R.layout.identify_runner_result_element, null);
						// The inflated view is the key, so the click listener, which receives this
						// same view, finds the bib and JSON for its row.
						mDortsalak.put(singleElement.hashCode(),
								runner.getString("dorsal"));
						mRunners.put(singleElement.hashCode(),
								runner.toString());
						singleElement
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										// A bib of "0" marks a runner without a bib, who gets a
										// toast instead of the next screen.
										if (mDortsalak
												.get(arg0.hashCode()).compareTo(
														"0") == 0) {

											// Runner without a bib number
											Toast
													.makeText(
															getApplicationContext(),
															getString(R.string.IdentifityRunnerMissingDortsal),
															Toast.LENGTH_LONG)
													.show();
										}
										else {
											Intent it = new Intent(
													IdentifyRunnerResult.this,
													GarraioaAukeratu.class);
											it.putExtra(
													"dortsala",
													mDortsalak
															.get(arg0
																	.hashCode()));
											it.putExtra("runner", mRunners
													.get(arg0.hashCode()));

											// Only the result code is checked in onActivityResult,
											// so request code 0 is never read.
											startActivityForResult(it, 0);
										}

									}
								});

						TextView name = (TextView) singleElement
								.findViewById(R.id.SingleRunnerName);
						// Shown as "nombre, apellido1 apellido2".
						name.setText(
								runner.getString("nombre") + ", "
										+ runner.getString("apellido1") + " "
										+ runner.getString("apellido2"));
						TextView town = (TextView) singleElement
								.findViewById(R.id.SingleRunnerTown);
						// The town is capitalised, e.g. "IRUN" becomes "Irun"; an empty localidad
						// leaves it blank.
						if (runner.getString("localidad").length() > 0)
							town.setText(runner.getString("localidad").substring(0,
									1).toUpperCase()
									+ runner.getString("localidad").substring(1).toLowerCase());
						TextView dorsal = (TextView) singleElement
								.findViewById(R.id.dorsalNumber);
						dorsal.setText(runner.getString("dorsal"));
						ImageView dorsalImage = (ImageView) singleElement
								.findViewById(R.id.dorsalColor);
						int resourceId = getColorForDorsal(runner);
						dorsalImage.setImageResource(resourceId);

						mainLayout.addView(singleElement);
						// Separators go only between rows, so three runners give three rows and
						// two separators.
						if (i != jArray.length() - 1) {
							View separator = inflater
									.inflate(
											R.layout.identify_runner_result_separator,
											null);

							mainLayout.addView(separator);
						}
					}

					setContentView(mainScrlView);
				}
			} catch (Exception e) {

				// Reached on malformed JSON or a missing key. Rows added before the failure stay
				// in the list.
				AlertDialog.Builder dlgAlert = new AlertDialog.Builder(
						IdentifyRunnerResult.this);
				dlgAlert.setMessage(R.string.SrvErrorMsg);
				dlgAlert.setTitle(R.string.SrvErrorTitle);
				dlgAlert
						.setPositiveButton(
								IdentifyRunnerResult.this
										.getString(R.string.SrvErrorButton),
								null);
				dlgAlert.setCancelable(true);

				dlgAlert.create().show();

				dlgAlert.setPositiveButton(IdentifyRunnerResult.this
						.getString(R.string.SrvErrorButton),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							};
						});
			}
			// Runs on every path, so the spinner is gone whether the list, the no-results dialog
			// or the error dialog shows.
			mProgress.setVisibility(View.GONE);
		}
	}
}
