/*
 * Robolectric tests of the information screens: forecast, course profile, area maps, results and
 * the four marker maps. The Server rule gives each test a fresh local server, so screens that load
 * over HTTP get their data from it. The helpers compare images by the resource they were created
 * from and check that buttons fire view intents. Tests that stop the server start it again at the
 * end, so the rule's after() still has a server to stop.
 */
package eu.welvilio.behobia;

import static eu.welvilio.behobia.Host.dialogMessage;
import static eu.welvilio.behobia.Host.map;
import static eu.welvilio.behobia.Host.start;
import static eu.welvilio.behobia.Host.string;
import static eu.welvilio.behobia.Host.text;
import static eu.welvilio.behobia.Host.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.polites.android.GestureImageView;

import eu.welvilio.library.net.NetworkUtils;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    @Rule
    public final Host.Server server = new Host.Server();

    /**
     * getCreatedFromResId gives the drawable resource the image was inflated from, so images
     * compare as resource ids.
     */
    private static int imageOf(View screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The click must start a view intent with exactly this data string.
     */
    private static void assertOpens(Activity screen, View button, String url) {
        button.performClick();
        Intent it = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, it.getAction());
        assertEquals(url, it.getDataString());
    }

    private static int drawable(String name) {
        // Looks a drawable up by name, returning 0 when none exists. This lets names built at run
        // time, such as "profila_km" plus a kilometre, be compared through imageOf.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "drawable", "eu.welvilio.behobia");
    }

    @Test
    public void meteoShowsFiveDaysAndItsSiteButtons() throws Exception {
        MeteoActivity meteo = start(MeteoActivity.class);
        // The load has ended once meteoLoading is gone; the content and the links must then both
        // be visible.
        waitUntil(() -> meteo.findViewById(R.id.meteoLoading).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, meteo.findViewById(R.id.MeteoContentLayout).getVisibility());
        assertEquals(View.VISIBLE, meteo.findViewById(R.id.meteoLinksLayout).getVisibility());

        // Expected values come from the same forecast document the screen received, fetched
        // through the same proxy, so the test checks the mapping and does not depend on fixed
        // numbers.
        JSONArray days = new JSONObject(NetworkUtils.getRequestStringForUrl(meteo,
                "http://api.openweathermap.org/data/2.5/forecast/daily?cnt=5")).getJSONArray("list");
        Map<Integer, String> arrows = new HashMap<>(); // the directions in the stand-in's data
        // Each wind degree present in the data maps to its arrow drawable name; both 20 and 340
        // give the north arrow.
        arrows.put(20, "arrown"); arrows.put(340, "arrown"); arrows.put(90, "arrowe"); arrows.put(135, "arrowse");
        arrows.put(200, "arrows"); arrows.put(225, "arrowsw"); arrows.put(315, "arrownw");
        for (int d = 1; d <= 5; d++) {
            JSONObject day = days.getJSONObject(d - 1);
            // Every view of day d has an id that starts with this name, so it is looked up with
            // getIdentifier once the suffix is added.
            String id = "eu.welvilio.behobia:id/MeteoContentDay" + d;
            View row = meteo.findViewById(meteo.getResources().getIdentifier(id + "Weekday", null, null));
            // getValue counts Monday 1 to Sunday 7; modulo 7 plus 1 turns that into Sunday 1 to
            // Saturday 7. A Sunday therefore reads MeteoDow1 and a Monday MeteoDow2. Day 1 is
            // today in UTC.
            int weekday = LocalDate.now(ZoneOffset.UTC).plusDays(d - 1).getDayOfWeek().getValue() % 7 + 1;
            assertEquals(string(meteo.getResources().getIdentifier(
                    "eu.welvilio.behobia:string/MeteoDow" + weekday, null, null)), ((TextView) row).getText().toString());
            // Temperatures and speed are expected as the integer part of the JSON text, so they
            // are cut and not rounded: "12.7" must show as "12°C".
            assertEquals(day.getJSONObject("temp").getString("min").split("\\.")[0] + "\u00b0C",
                    text(meteo, meteo.getResources().getIdentifier(id + "TempMin", null, null)));
            assertEquals(day.getJSONObject("temp").getString("max").split("\\.")[0] + "\u00b0C",
                    text(meteo, meteo.getResources().getIdentifier(id + "TempMax", null, null)));
            assertEquals(day.getString("speed").split("\\.")[0] + " m/s",
                    text(meteo, meteo.getResources().getIdentifier(id + "WindSpeed", null, null)));
            assertEquals(drawable(arrows.get(day.getInt("deg"))),
                    imageOf(meteo.getWindow().getDecorView(), meteo.getResources().getIdentifier(id + "WindIcon", null, null)));
            assertNotNull(((ImageView) meteo.findViewById(
                    meteo.getResources().getIdentifier(id + "Icon", null, null))).getDrawable());
        }

        // sites and hosts are parallel; each button must start an intent whose host contains the
        // matching fragment.
        int[] sites = { R.id.meteoButtonEuskalmet, R.id.meteoButtonElTiempo, R.id.meteoButtonAemet,
                R.id.meteoButtonTiempo, R.id.meteoButtonYr, R.id.meteoButtonMeteofrance };
        String[] hosts = { "euskalmet", "eltiempo", "aemet", "tiempo.com", "yr.no", "meteo-france" };
        for (int i = 0; i < sites.length; i++) {
            meteo.findViewById(sites[i]).performClick();
            assertTrue(shadowOf(meteo).getNextStartedActivity().getData().getHost().contains(hosts[i]));
        }
    }

    @Test
    public void meteoFailureShowsTheServerErrorAndKeepsTheForecastHidden() throws Exception {
        // The server is stopped first, so both loads below fail.
        Host.stopServer();
        // This screen is destroyed before its failing load ends, so no dialog may appear over it.
        Host.leaveBeforeTheLoadEnds(MeteoActivity.class);
        assertNull(ShadowDialog.getLatestDialog()); // none over a closed screen
        // A second screen that stays open must show the server error and keep the forecast hidden
        // once loading is gone.
        MeteoActivity meteo = start(MeteoActivity.class);
        waitUntil(() -> meteo.findViewById(R.id.meteoLoading).getVisibility() == View.GONE);
        assertEquals(string(R.string.SrvErrorMsg), dialogMessage());
        assertEquals(View.GONE, meteo.findViewById(R.id.MeteoContentLayout).getVisibility());
        // Restarted so that the rule's after() has a server to stop.
        Host.startServer();
    }

    @Test
    public void profileHasTwentyOnePagesWithTheirTipsAndVideoButtons() {
        ActivityController<ProfilaActivity> screen = Robolectric.buildActivity(ProfilaActivity.class).setup();
        ProfilaActivity profila = screen.get();
        ViewPager pager = (ViewPager) profila.findViewById(R.id.profilaPager);
        // 21 pages, one per kilometre mark from 0 to 20.
        assertEquals(21, pager.getAdapter().getCount());
        int[] pages = { 0, 5, 10, 15, 20 };
        // tips matches pages index by index. A 0 means that page has no tip, and its tip layout
        // must be gone.
        int[] tips = { 0, R.drawable.agua, R.drawable.aguamasisotonico, R.drawable.aguamasisotonicomassolido, 0 };
        for (int i = 0; i < pages.length; i++) {
            pager.setCurrentItem(pages[i], false);
            // Idling lets the pager create the fragment for the page just selected before its view
            // is read.
            shadowOf(Looper.getMainLooper()).idle();
            View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pages[i]).getView();
            assertEquals(pages[i] + ". km", ((TextView) page.findViewById(R.id.profilaKmmark)).getText().toString());
            assertTrue(((TextView) page.findViewById(R.id.profilaKmContent)).getText().length() > 0);
            assertEquals(drawable("profila_km" + pages[i]), imageOf(page, R.id.profilaImage));
            if (tips[i] == 0) {
                assertEquals(View.GONE, page.findViewById(R.id.profilaTipLayout).getVisibility());
            } else {
                assertEquals(tips[i], imageOf(page, R.id.profilaTipImage));
                assertTrue(((TextView) page.findViewById(R.id.profilaTipText)).getText().length() > 0);
            }
        }
        assertOpens(profila, profila.findViewById(R.id.BitarteanUraButton), string(R.string.BitarteanVideoUra));
        assertOpens(profila, profila.findViewById(R.id.BitarteanRekorridoaButton),
                string(R.string.BitarteanVideoIbilbidea));

        // recreate rebuilds the activity as a rotation would; the loop above left the pager on
        // page 20.
        ProfilaActivity rotated = screen.recreate().get(); // the restored page keeps its kilometre
        // FragmentPagerAdapter tags its fragments "android:switcher:" plus the pager id and the
        // position, so this finds the restored fragment for position 20.
        View page = rotated.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.profilaPager + ":20").getView();
        assertEquals("20. km", ((TextView) page.findViewById(R.id.profilaKmmark)).getText().toString());
    }

    @Test
    public void areaMapsShowTheirImagesInAGestureView() {
        Activity finish = start(LekuenMapaActivity.class);
        assertTrue(finish.findViewById(R.id.image) instanceof GestureImageView);
        assertEquals(R.drawable.mapameta, imageOf(finish.getWindow().getDecorView(), R.id.image));
        Activity start = start(LekuenMapaIrteeraActivity.class);
        assertEquals(R.drawable.mapasalida, imageOf(start.getWindow().getDecorView(), R.id.image));
    }

    @Test
    public void resultsOpenTheOfficialPageAndRunlocOrItsStorePage() {
        // Before installRunloc, the runloc row opens the store page.
        DenborakActivity results = start(DenborakActivity.class);
        assertOpens(results, results.findViewById(R.id.SailkapenDialogWebLayout),
                "http://clasificacion.behobia-sansebastian.com/");
        assertOpens(results, results.findViewById(R.id.SailkapenDialogRunlocLayout),
                "https://play.google.com/store/apps/details?id=eu.welvilio.runloc");
        // After installRunloc, the same row starts the installed package.
        Host.installRunloc();
        results.findViewById(R.id.SailkapenDialogRunlocLayout).performClick();
        assertEquals("eu.welvilio.runloc", shadowOf(results).getNextStartedActivity().getComponent().getPackageName());
    }

    /** Markers with their titles, the camera fitted to all of them once laid out, the progress hidden. */
    private static void assertMap(AbstractMapActivity screen, int progress, String camera, int... titles) {
        // Idling first runs the layout pass that frames the camera, so the camera line below is
        // already final.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup map = map(screen);
        // As the expected strings show, the camera line gives the south-west corner, then the
        // north-east corner, each as "lat, lng" with five decimals.
        assertEquals(camera, ((TextView) map.getChildAt(0)).getText().toString());
        // One child per marker plus the camera line, so any extra or missing marker fails here
        // before the titles are compared.
        assertEquals(titles.length + 1, map.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(string(titles[i]), ((TextView) map.getChildAt(i + 1)).getText().toString());
        }
        // A 0 marks a screen with no progress bar to check, as for MotxilaInfo below.
        if (progress != 0) {
            assertEquals(View.GONE, screen.findViewById(progress).getVisibility());
        }
    }

    private static void assertMoreInfo(Activity screen, int url) {
        Button more = (Button) screen.findViewById(R.id.moreInfoButton);
        // All three screens label the button with the BehobiaGazteMoreInfo text, while each one
        // opens its own URL string.
        assertEquals(string(R.string.BehobiaGazteMoreInfo), more.getText().toString());
        assertOpens(screen, more, string(url));
    }

    @Test
    public void mapScreensShowTheirMarkersAndFitTheCamera() {
        BehobiaTxikiActivity txiki = start(BehobiaTxikiActivity.class);
        assertMap(txiki, R.id.BehobiaTxikiProgress, "43.29652, -1.97279 - 43.29987, -1.97007",
                R.string.BehobiaTxikiMiniestadioa, R.string.BehobiaTxikiParkinga1, R.string.BehobiaTxikiParkinga2);
        assertMoreInfo(txiki, R.string.BehobiaTxikiMoreInfoUrl);

        BehobiaGazteActivity gazte = start(BehobiaGazteActivity.class);
        assertMap(gazte, R.id.BehobiaGazteProgress, "43.31945, -1.98385 - 43.32206, -1.93485",
                R.string.BehobiaGazteIrteera, R.string.BehobiaGazteHelmuga, R.string.BehobiaGazteRenfeHerrera,
                R.string.BehobiaGazteEuskotrenHerrera);
        assertMoreInfo(gazte, R.string.BehobiaGazteMoreInfoUrl);

        KorrikalariFeriaActivity feria = start(KorrikalariFeriaActivity.class);
        assertMap(feria, R.id.AzokaProgress, "43.29652, -1.97279 - 43.29881, -1.97007",
                R.string.KorrikalariFeriaBelodromoa, R.string.KorrikalariFeriaParkinga1,
                R.string.KorrikalariFeriaParkinga2);
        assertMoreInfo(feria, R.string.KorrikalariFeriaMoreInfoUrl);

        // MotxilaInfo has two markers and no progress bar; its fixed texts are checked against
        // their string resources.
        MotxilaInfo bag = start(MotxilaInfo.class);
        assertMap(bag, 0, "43.32116, -1.98222 - 43.32135, -1.97383",
                R.string.MotxilaInfoPinZuhaizti, R.string.MotxilaInfoPinGipuzkoa);
        assertEquals(string(R.string.MotxilaInfoMainTitle), text(bag, R.id.motxilaMainTitle));
        assertEquals(string(R.string.MotxilaInfoContentFeria), text(bag, R.id.motxilaContentFeria));
        assertEquals(string(R.string.MotxilaInfoContentLasterketaEgunean),
                text(bag, R.id.motxilaContentLasterketaEgunean));
    }
}
