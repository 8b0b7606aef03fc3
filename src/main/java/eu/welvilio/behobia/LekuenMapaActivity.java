/*
 * Shows the mapameta drawable in a GestureImageView under an action bar with its title hidden, and
 * does nothing else.
 */
package eu.welvilio.behobia;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.polites.android.GestureImageView;

public class LekuenMapaActivity extends SherlockActivity {

	@SuppressWarnings("unused")
	private static final boolean DEBUG = false;
	@SuppressWarnings("unused")
	private static final String TAG = LekuenMapaActivity.class
			.getSimpleName();
	private GestureImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Uses the same lekuen_mapa layout as LekuenMapaIrteeraActivity; only the drawable put
		// into R.id.image differs.
		setContentView(R.layout.lekuen_mapa);

		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// Get the ImageView.
		imageView = (GestureImageView) findViewById(R.id.image);

		// Set the Drawable displayed
		imageView
				.setImageDrawable(getResources().getDrawable(R.drawable.mapameta));
	}

}
