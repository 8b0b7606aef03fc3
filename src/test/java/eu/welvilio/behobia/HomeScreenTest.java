/*
 * Robolectric tests of the home screen. With a language stored, the screen shows localized texts
 * and each tile starts its screen; without one, a language dialog comes first. Preferences are
 * written before Host.start so that MainActivity finds them when it is created.
 */
package eu.welvilio.behobia;

import static eu.welvilio.behobia.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private static SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void homeShowsItsTextsAndEachTileStartsItsScreen() {
        // Both keys are needed: languageIsSet skips the first-start dialog, as the null dialog
        // check shows, and "eu" selects the Basque texts.
        settings().edit().putBoolean("languageIsSet", true).putString("language", "eu").commit();
        MainActivity home = Host.start(MainActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Korrikalariaren gida", text(home, R.id.MenuGidaText));
        assertEquals("Lasterketa aurretik", text(home, R.id.MenuTextAurretik));
        assertEquals("Lasterketa ondoren", text(home, R.id.MenuTextOndoren));

        // tiles and screens are parallel arrays. Clicking tiles[i] must start screens[i], compared
        // by the class name of the next started intent.
        int[] tiles = { R.id.MenuGidaLayout, R.id.MenuMeteoLayout, R.id.MenuProfilaLayout, R.id.MenuKokapenaLayout,
                R.id.MenuSailkapenaLayout, R.id.MenuTxikiLayout, R.id.MenuGazteLayout, R.id.MenuAzokaLayout };
        Class<?>[] screens = { IdentifyRunner.class, MeteoActivity.class, ProfilaActivity.class,
                LekuenMapaActivity.class, DenborakActivity.class, BehobiaTxikiActivity.class,
                BehobiaGazteActivity.class, KorrikalariFeriaActivity.class };
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void liveOpensRunlocWhenInstalledElseItsStorePage() {
        // No preference is written here, and the runloc package is not yet installed, so the first
        // click falls back to a view intent for its store page.
        MainActivity home = Host.start(MainActivity.class);
        home.findViewById(R.id.MenuLiveLayout).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=eu.welvilio.runloc", store.getDataString());

        // Once installRunloc has run, the same click starts an intent for that package instead.
        Host.installRunloc();
        home.findViewById(R.id.MenuLiveLayout).performClick();
        assertEquals("eu.welvilio.runloc", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void firstStartAsksTheLanguageAndTheChoiceChangesTheTexts() {
        MainActivity home = Host.start(MainActivity.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        // No languageIsSet is stored, so the picker shows all five languages and cannot be
        // dismissed without a choice.
        assertEquals(5, items.getCount());
        assertEquals("Euskara", items.getItemAtPosition(0));
        assertEquals("English", items.getItemAtPosition(4));
        assertFalse(shadowOf(dialog).isCancelable());

        // Index 2 is the third entry, "Castellano", which stores "es"; the open screen changes its
        // texts without a restart.
        shadowOf(dialog).clickOnItem(2);
        assertEquals("es", settings().getString("language", null));
        assertEquals("Guía del corredor", text(home, R.id.MenuGidaText));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void storedLanguageIsAppliedAtTheNextStart() {
        // An upper-case "FR" still yields the French texts at the next start.
        settings().edit().putBoolean("languageIsSet", true).putString("language", "FR").commit();
        MainActivity home = Host.start(MainActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Guide du coureur", text(home, R.id.MenuGidaText));
        assertEquals("Pendant la course", text(home, R.id.MenuTextKarreran));
    }
}
