/*
 * Serves as the launcher menu: each tile in the main layout starts its own screen, and one tile
 * opens a separate companion app or, when it is not installed, its store page. It also owns the
 * display language. A stored flag decides whether onCreate shows the language picker or applies
 * the saved language itself. Both paths set the default Locale and the resource configuration and
 * then call updateTexts, which must come after the locale change so the menu labels are reloaded
 * in the new language.
 */
package eu.welvilio.behobia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import eu.welvilio.behobia.content.Language;

import java.util.Locale;

public class MainActivity extends SherlockActivity {
	private static final boolean DEBUG = false;
	private static final String TAG = "MainActivity";

	/**
	 * Default shared preferences. onCreate reads them and the language picker's listener writes
	 * them; both use the keys languageIsSet and language.
	 */
	private SharedPreferences mSettings;
	private AlertDialog mAlertDialog;
	
	private RelativeLayout mGidaLayout;
	private LinearLayout mLayoutMeteo;
	private LinearLayout mLayoutProfila;
	private LinearLayout mLayoutLive;
	private LinearLayout mLayoutKokapena;
	private LinearLayout mLayoutSailkapena;
	private RelativeLayout mBehobiaTxikiLayout;
	private RelativeLayout mGazteLayout;
	private RelativeLayout mFeriaLayout;
	
	/**
	 * Menu labels whose text updateTexts resets after every language change; the tile layouts
	 * above only carry click listeners.
	 */
	private TextView mTextAurretik;
	private TextView mTextGida;
	private TextView mTextBehobiaTxiki;
	private TextView mTextBehobiaGazte;
	private TextView mTextAzoka;
	private TextView mTextKarreran;
	private TextView mTextOndoren;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set the menu layout
		setContentView(R.layout.main_menu);
		
		// Setting layout properties
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		// Implementing layout events
		mGidaLayout = (RelativeLayout) findViewById(R.id.MenuGidaLayout);
		mGidaLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent it = new Intent(MainActivity.this, IdentifyRunner.class);
				startActivity(it);
			}
		});
		mLayoutMeteo = (LinearLayout) findViewById(R.id.MenuMeteoLayout);
		mLayoutMeteo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(MainActivity.this, MeteoActivity.class);
				startActivity(it);
			}
		});
		mLayoutProfila = (LinearLayout) findViewById(R.id.MenuProfilaLayout);
		mLayoutProfila.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(MainActivity.this, ProfilaActivity.class);
				startActivity(it);
			}
		});
		mLayoutLive = (LinearLayout) findViewById(R.id.MenuLiveLayout);
		mLayoutLive.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Uses runlocExists to choose the path: an installed companion package is launched
				// directly, otherwise an ACTION_VIEW for its store page lets the user install it.
				if (runlocExists()) {
		            Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage("eu.welvilio.runloc");
		            startActivity(LaunchIntent);
				} else {
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=eu.welvilio.runloc"));
					startActivity(myIntent);
				}
			}
		});
		mLayoutKokapena = (LinearLayout) findViewById(R.id.MenuKokapenaLayout);
		mLayoutKokapena.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(MainActivity.this, LekuenMapaActivity.class);
				startActivity(it);
			}
		});
		mLayoutSailkapena = (LinearLayout) findViewById(R.id.MenuSailkapenaLayout);
		mLayoutSailkapena.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(MainActivity.this, DenborakActivity.class);
				startActivity(it);
			}
		});
		
		mBehobiaTxikiLayout = (RelativeLayout) findViewById(R.id.MenuTxikiLayout);
		mBehobiaTxikiLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(MainActivity.this, BehobiaTxikiActivity.class);
				startActivity(it);
			}
		});
		mGazteLayout = (RelativeLayout) findViewById(R.id.MenuGazteLayout);
		mGazteLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(MainActivity.this, BehobiaGazteActivity.class);
				startActivity(it);
			}
		});
		mFeriaLayout = (RelativeLayout) findViewById(R.id.MenuAzokaLayout);
		mFeriaLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(MainActivity.this, KorrikalariFeriaActivity.class);
				startActivity(it);				
			}
		});
		
		// Setting layout texts
		mTextAurretik = (TextView) findViewById(R.id.MenuTextAurretik);
		mTextGida = (TextView) findViewById(R.id.MenuGidaText);
		mTextBehobiaTxiki = (TextView) findViewById(R.id.MenuTxikiText);
		mTextBehobiaGazte = (TextView) findViewById(R.id.MenuGazteText);
		mTextAzoka = (TextView) findViewById(R.id.MenuAzokaText);
		mTextKarreran = (TextView) findViewById(R.id.MenuTextKarreran);
		mTextOndoren = (TextView) findViewById(R.id.MenuTextOndoren);
		
		// Dealing with preferences
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		// The flag is written when a language is picked, so the picker appears by itself until
		// then. After that, the language can be changed from the action bar menu.
		boolean languageAlreadySet = mSettings.getBoolean("languageIsSet", false);
		// On first run the picker opens and updateTexts below runs with the device's own locale;
		// the picker's listener calls updateTexts again once a language is chosen.
		if (!languageAlreadySet) {
			showLanguageDialog();
		} else {
			// EUSKARA is the fallback: a missing key, or a stored value that matches none of the
			// four comparisons below, leaves this locale in place. A stored value equal to
			// FRANTSESA's iso key in any letter case picks the third branch.
			Locale locale = new Locale(Language.EUSKARA.getIsoKey());
			String langSetting = mSettings.getString("language",
					Language.EUSKARA.getIsoKey());
			if (Language.CASTELLANO.getIsoKey().equalsIgnoreCase(langSetting)) {
				locale = new Locale(Language.CASTELLANO.getIsoKey());
			} else if (Language.FRANTSESA.getIsoKey().equalsIgnoreCase(
					langSetting)) {
				locale = new Locale(Language.FRANTSESA.getIsoKey());
			} else if (Language.KATALUNIERA.getIsoKey().equalsIgnoreCase(
					langSetting)) {
				locale = new Locale(Language.KATALUNIERA.getIsoKey());
			} else if (Language.INGELESA.getIsoKey().equalsIgnoreCase(
					langSetting)) {
				locale = new Locale(Language.INGELESA.getIsoKey());
			}
			// Both the process-wide default Locale and this activity's resource configuration
			// change, so later getString calls resolve for this locale; the picker listener
			// repeats the same three steps.
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getResources().updateConfiguration(config,
					getResources().getDisplayMetrics());
		}

		// Runs on both branches. The labels then match the configuration set above, or the device
		// locale while the picker is still open.
		updateTexts();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.main, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the language item has an action, but true is returned for every item, so each
		// selection counts as handled here.
		switch (item.getItemId()) {
		case R.id.MainActivityHizkuntzaMenuItem:
			showLanguageDialog();
			break;
		}

		return true;
	}

	// Popup language dialog
	private void showLanguageDialog() {
		// The order of this array fixes what the listener's index means: 0 EUSKARA, 1 KATALUNIERA,
		// 2 CASTELLANO, 3 FRANTSESA, 4 INGELESA. If the array is reordered, the switch below must
		// be reordered too.
		final CharSequence[] items = { Language.EUSKARA.getName(),
				Language.KATALUNIERA.getName(), Language.CASTELLANO.getName(),
				Language.FRANTSESA.getName(), Language.INGELESA.getName() };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so back presses and outside touches cannot close it; picking a language
		// is the only way out, and that writes languageIsSet.
		builder.setCancelable(false);
		// -1 preselects no row, and the listener fires as soon as a row is tapped, with no confirm
		// button.
		builder.setSingleChoiceItems(items, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						SharedPreferences.Editor editor = mSettings.edit();
						editor.putBoolean("languageIsSet", true);
						// For an index outside 0..4 only languageIsSet is stored, the language key
						// keeps its old value, and this EUSKARA locale is applied.
						Locale locale = new Locale(Language.EUSKARA.getIsoKey());

						switch (item) {
						case 0:
							editor.putString("language",
									Language.EUSKARA.getIsoKey());
							locale = new Locale(Language.EUSKARA.getIsoKey());
							break;
						case 1:
							editor.putString("language",
									Language.KATALUNIERA.getIsoKey());
							locale = new Locale(Language.KATALUNIERA.getIsoKey());
							break;
						case 2:
							editor.putString("language",
									Language.CASTELLANO.getIsoKey());
							locale = new Locale(Language.CASTELLANO.getIsoKey());
							break;
						case 3:
							editor.putString("language",
									Language.FRANTSESA.getIsoKey());
							locale = new Locale(Language.FRANTSESA.getIsoKey());
							break;
						case 4:
							editor.putString("language",
									Language.INGELESA.getIsoKey());
							locale = new Locale(Language.INGELESA.getIsoKey());
							break;
						}
						// commit writes synchronously, so the choice is saved before the locale
						// switch; onCreate reads it on the next launch.
						editor.commit();

						// Dismissed by hand because tapping a single-choice row does not close the
						// dialog.
						dialog.dismiss();

						Locale.setDefault(locale);
						Configuration config = new Configuration();
						config.locale = locale;
						getResources().updateConfiguration(config,
								getResources().getDisplayMetrics());

						updateTexts();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	// Update data texts after locale changes
	private void updateTexts() {
		// Invalidating the options menu makes onCreateOptionsMenu run again, so menu titles are
		// read again under the new locale.
		supportInvalidateOptionsMenu();
		
		mTextAurretik.setText(getString(R.string.MainActivityAurretik));
		mTextGida.setText(getString(R.string.MainActivityGida));
		mTextBehobiaTxiki.setText(getString(R.string.MainActivityBehobiaTxiki));
		mTextBehobiaGazte.setText(getString(R.string.MainActivityBehobiaGazte));
		mTextAzoka.setText(getString(R.string.MainActivityAzoka));
		mTextKarreran.setText(getString(R.string.MainActivityKarreran));
		mTextOndoren.setText(getString(R.string.MainActivityOndoren));
	}
	
	// Check if the runloc app is installed
	public boolean runlocExists()
	{
	    // getPackageInfo throws NameNotFoundException when the package is not installed, which is
	    // the only case that yields false; the returned info itself is discarded.
	    PackageManager packageManager = this.getPackageManager();
	    try {
	        packageManager.getPackageInfo( "eu.welvilio.runloc", PackageManager.GET_META_DATA);
	        return true;
	    } catch (PackageManager.NameNotFoundException e) {
	        return false;
	    }
	}
}
