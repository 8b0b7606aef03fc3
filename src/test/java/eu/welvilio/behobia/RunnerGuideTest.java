/*
 * Robolectric tests of the runner chain: search form, result list, transport and bag choices, the
 * parking or station map, and the schedule. Each screen is started directly with the extras its
 * predecessor would send, and the intents it starts are read back through next, so each hand-over
 * is checked on its own. RUNNER is passed as the "runner" extra and compared whole, which proves
 * it is forwarded unchanged. Failure cases stop the server and start it again before they end.
 */
package eu.welvilio.behobia;

import static eu.welvilio.behobia.Host.dialogMessage;
import static eu.welvilio.behobia.Host.map;
import static eu.welvilio.behobia.Host.start;
import static eu.welvilio.behobia.Host.string;
import static eu.welvilio.behobia.Host.text;
import static eu.welvilio.behobia.Host.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RunnerGuideTest {
    /**
     * A runner record with the field names the schedule screen reads. Its localidad "IRUN" is
     * upper case, so a replace can blank the town without touching localidad_tienda.
     */
    private static final String RUNNER = "{\"nombre\":\"Miren\",\"apellido1\":\"Etxeberria\",\"apellido2\":\"Agirre\","
            + "\"localidad\":\"IRUN\",\"dorsal\":\"312\",\"nombre_tienda\":\"Kirol Gunea\","
            + "\"descripcion_tienda\":\"Dortsal banaketa\",\"localidad_tienda\":\"Irun\"}";

    @Rule
    public final Host.Server server = new Host.Server();

    private static Intent next(Activity screen) {
        // Null when the screen has started nothing since the last call, which the assertNull
        // checks rely on.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String label(ViewGroup map, int marker) {
        // Child 0 of the map view is the camera line, so marker n is child n + 1.
        return ((TextView) map.getChildAt(marker + 1)).getText().toString();
    }

    /** The camera is fitted to the markers once; where the user then moves it, a later layout pass leaves it. */
    private static void assertTheUsersCameraStays(FragmentActivity screen, String fitted) {
        ViewGroup map = map(screen);
        assertEquals(fitted, ((TextView) map.getChildAt(0)).getText().toString());
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap()
                .animateCamera(CameraUpdateFactory.newLatLngBounds(LatLngBounds.builder().include(new LatLng(43, -2)).build(), 0));
        // A single-point bounds at 43, -2 with zero padding acts as the user's own camera move.
        // Another layout pass would frame the markers again if the screen's listener were still
        // registered, so the camera must stay on that point.
        map.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals("43.00000, -2.00000 - 43.00000, -2.00000", ((TextView) map.getChildAt(0)).getText().toString());
    }

    private static void assertSchedule(Intent it, String stationId, String motxila) {
        // The schedule intent must carry the station id, the bag flag, bib "312" and the unchanged
        // runner JSON.
        assertEquals(ScheduleResult.class.getName(), it.getComponent().getClassName());
        assertEquals(stationId, it.getStringExtra("station_id"));
        assertEquals(motxila, it.getStringExtra("motxila"));
        assertEquals("312", it.getStringExtra("dortsala"));
        assertEquals(RUNNER, it.getStringExtra("runner"));
    }

    private static ScheduleResult schedule(String stationId, String dortsala, String motxila) throws Exception {
        ScheduleResult s = start(ScheduleResult.class, "station_id", stationId, "motxila", motxila,
                "dortsala", dortsala, "runner", RUNNER);
        // The schedule's load has ended once its progress bar is gone.
        waitUntil(() -> s.findViewById(R.id.ScheduleResultProgressBar).getVisibility() == View.GONE);
        return s;
    }

    @Test
    public void identifyRunnerListsTheMatchesAndARowOpensTheTransportChoice() throws Exception {
        // The padded first name must go out trimmed, and the empty second surname as an empty
        // string.
        IdentifyRunner form = start(IdentifyRunner.class);
        ((EditText) form.findViewById(R.id.IdentifyIzena)).setText(" Jon ");
        ((EditText) form.findViewById(R.id.IdentifyAbizena1)).setText("etxeberria");
        form.findViewById(R.id.IdentifyRunnerButton).performClick();
        Intent search = next(form);
        assertEquals("Jon", search.getStringExtra("izena"));
        assertEquals("", search.getStringExtra("abizena2"));

        IdentifyRunnerResult result = start(IdentifyRunnerResult.class, "izena", "Jon", "abizena1", "etxeberria",
                "abizena2", "");
        ViewGroup list = (ViewGroup) result.findViewById(R.id.RunnersListLayout);
        waitUntil(() -> list.getChildCount() > 1);
        // The progress bar comes first, then a row, a separator and a row for the two matches.
        assertEquals(4, list.getChildCount()); // progress bar, row, separator, row
        View row = list.getChildAt(1);
        assertEquals("Jon, Etxeberria Lopez", ((TextView) row.findViewById(R.id.SingleRunnerName)).getText().toString());
        assertEquals("Donostia", ((TextView) row.findViewById(R.id.SingleRunnerTown)).getText().toString());
        // The row shows the bib and a colour drawable chosen for it.
        assertEquals("1520", ((TextView) row.findViewById(R.id.dorsalNumber)).getText().toString());
        assertEquals(R.drawable.morado,
                shadowOf(((ImageView) row.findViewById(R.id.dorsalColor)).getDrawable()).getCreatedFromResId());

        // A row with a bib starts GarraioaAukeratu with that bib and the row's runner JSON.
        row.performClick();
        Intent transport = next(result);
        assertEquals(GarraioaAukeratu.class.getName(), transport.getComponent().getClassName());
        assertEquals("1520", transport.getStringExtra("dortsala"));
        assertTrue(transport.getStringExtra("runner").contains("\"apellido2\":\"Lopez\""));

        // The second row's bib is "0", read as no bib yet, so the click only shows a toast and
        // starts no screen.
        list.getChildAt(3).performClick(); // bib "0": no bib yet
        assertEquals(string(R.string.IdentifityRunnerMissingDortsal), ShadowToast.getTextOfLatestToast());
        assertNull(next(result));

        IdentifyRunnerResult noTown = start(IdentifyRunnerResult.class, "izena", "Pierre", "abizena1", "Dubois",
                "abizena2", "");
        ViewGroup one = (ViewGroup) noTown.findViewById(R.id.RunnersListLayout);
        waitUntil(() -> one.getChildCount() > 1);
        // A runner without a town gets an empty town text.
        assertEquals("", ((TextView) one.getChildAt(1).findViewById(R.id.SingleRunnerTown)).getText().toString());
    }

    @Test
    public void searchErrorsShowTheirDialogs() throws Exception {
        IdentifyRunner form = start(IdentifyRunner.class);
        ((EditText) form.findViewById(R.id.IdentifyIzena)).setText("Jon");
        // With only the first name filled in, the search stops at the missing-data dialog and
        // starts nothing.
        form.findViewById(R.id.IdentifyRunnerButton).performClick();
        assertEquals(string(R.string.IdentifityRunnerMissingDataMsg), dialogMessage());
        assertNull(next(form));

        // A search with no matches ends in the no-results dialog.
        IdentifyRunnerResult none = start(IdentifyRunnerResult.class, "izena", "Nor", "abizena1", "Ez", "abizena2", "");
        waitUntil(() -> none.findViewById(R.id.RunnerssProgressBar).getVisibility() == View.GONE);
        assertEquals(string(R.string.IdentifityRunnerNoResultsMsg), dialogMessage());

        // With the server down, the load ends in the server error dialog.
        Host.stopServer();
        IdentifyRunnerResult failed = start(IdentifyRunnerResult.class, "izena", "Jon", "abizena1", "Etxeberria",
                "abizena2", "Lopez");
        waitUntil(() -> failed.findViewById(R.id.RunnerssProgressBar).getVisibility() == View.GONE);
        assertEquals(string(R.string.SrvErrorMsg), dialogMessage());
        Host.startServer();
    }

    @Test
    public void transportAndBagChoicesHandTheRunnerOn() {
        GarraioaAukeratu transport = start(GarraioaAukeratu.class, "runner", RUNNER, "dortsala", "312");
        // The train and car buttons differ only in the "garraioa" value, "trena" or "kotxea"; both
        // pass the runner on.
        transport.findViewById(R.id.trainButton).performClick();
        Intent bag = next(transport);
        assertEquals(MotxilaAukeratu.class.getName(), bag.getComponent().getClassName());
        assertEquals("trena", bag.getStringExtra("garraioa"));
        assertEquals(RUNNER, bag.getStringExtra("runner"));
        transport.findViewById(R.id.carButton).performClick();
        assertEquals("kotxea", next(transport).getStringExtra("garraioa"));

        MotxilaAukeratu byTrain = start(MotxilaAukeratu.class, "garraioa", "trena", "runner", RUNNER, "dortsala", "312");
        // By train, yes to the bag leads to TrenaAukeratu with motxila "1".
        byTrain.findViewById(R.id.yesButton).performClick();
        Intent train = next(byTrain);
        assertEquals(TrenaAukeratu.class.getName(), train.getComponent().getClassName());
        assertEquals("1", train.getStringExtra("motxila"));
        assertEquals("312", train.getStringExtra("dortsala"));
        byTrain.findViewById(R.id.moreInfoButton).performClick();
        assertEquals(MotxilaInfo.class.getName(), next(byTrain).getComponent().getClassName());

        MotxilaAukeratu byCar = start(MotxilaAukeratu.class, "garraioa", "kotxea", "runner", RUNNER, "dortsala", "312");
        // By car, no to the bag leads to ParkingAukeratu with motxila "0".
        byCar.findViewById(R.id.noButton).performClick();
        Intent car = next(byCar);
        assertEquals(ParkingAukeratu.class.getName(), car.getComponent().getClassName());
        assertEquals("0", car.getStringExtra("motxila"));
        assertEquals(RUNNER, car.getStringExtra("runner"));
    }

    @Test
    public void byCarAParkingShowsItsStationAndLeadsToTheSchedule() throws Exception {
        ParkingAukeratu parking = start(ParkingAukeratu.class, "motxila", "0", "dortsala", "312", "runner", RUNNER);
        waitUntil(() -> parking.findViewById(R.id.ParkingAukeratuProgress).getVisibility() == View.GONE);
        // Once loaded, the parking screen first shows its what-to-do dialog.
        assertEquals(string(R.string.MapaAukeratuParkingZerEginMsg), dialogMessage());
        ViewGroup map = map(parking);
        // The camera line plus four parking markers.
        assertEquals(5, map.getChildCount());
        assertEquals("Anoeta", label(map, 0));
        assertTheUsersCameraStays(parking, "43.30130, -1.97900 - 43.32620, -1.89600");

        // Saving before any parking is chosen shows the missing-choice dialog and starts nothing.
        shadowOf(parking).clickMenuItem(R.id.MapaAukeratuSaveButton);
        assertEquals(string(R.string.MapaAukeratuParkingFaltaEginMsg), dialogMessage());
        assertNull(next(parking));

        // Tapping the first parking shows its toast and adds its station marker as child 5.
        map.getChildAt(1).performClick();
        assertEquals("Parkinga: Anoeta", ShadowToast.getTextOfLatestToast());
        assertEquals("Geltokia: Donostia", label(map, 4));
        // The count is still 6 after this second tap, because the earlier station marker is
        // replaced and not joined by a new one.
        map.getChildAt(2).performClick(); // another parking takes the first one's station away
        assertEquals(6, map.getChildCount());
        assertEquals("Geltokia: Pasaia", label(map, 4));

        // Saving and tapping the station marker both lead to the schedule for station "2".
        shadowOf(parking).clickMenuItem(R.id.MapaAukeratuSaveButton);
        assertSchedule(next(parking), "2", "0");
        map.getChildAt(5).performClick();
        assertSchedule(next(parking), "2", "0");

        // Back to the camera line plus the four parkings.
        map.performClick(); // the map elsewhere clears the choice
        assertEquals(5, map.getChildCount());
    }

    @Test
    public void byTrainAStationLeadsToTheSchedule() throws Exception {
        TrenaAukeratu train = start(TrenaAukeratu.class, "motxila", "1", "dortsala", "312", "runner", RUNNER);
        waitUntil(() -> train.findViewById(R.id.ParkingAukeratuProgress).getVisibility() == View.GONE);
        ViewGroup map = map(train);
        // The camera line plus five station markers.
        assertEquals(6, map.getChildCount());
        assertEquals("Geltokia: Zumaia", label(map, 4));
        assertTheUsersCameraStays(train, "43.29600, -2.25600 - 43.32450, -1.89900");
        // Child 5 is the fifth station, whose id in the data is "5".
        map.getChildAt(5).performClick();
        assertSchedule(next(train), "5", "1");

        // With the server down, a new train screen ends its load in the server error dialog.
        Host.stopServer();
        TrenaAukeratu failed = start(TrenaAukeratu.class, "motxila", "1", "dortsala", "312", "runner", RUNNER);
        waitUntil(() -> failed.findViewById(R.id.ParkingAukeratuProgress).getVisibility() == View.GONE);
        assertEquals(string(R.string.SrvErrorMsg), dialogMessage());
        Host.startServer();
    }

    @Test
    public void scheduleShowsTheRunnerTheTrainsAndTheStartTimes() throws Exception {
        // Station 1, bib 312 and a bag: two trains, the start time and the bag time are all shown.
        ScheduleResult s = schedule("1", "312", "1");
        assertEquals(View.VISIBLE, s.findViewById(R.id.ScheduleResultContent).getVisibility());
        assertEquals("Miren, Etxeberria Agirre", text(s, R.id.SingleRunnerName));
        assertEquals("Irun", text(s, R.id.SingleRunnerTown));
        // The pickup line joins shop name, description and town under the heading from resources.
        assertEquals("Dortsala non jaso:\nKirol Gunea, Dortsal banaketa, Irun", text(s, R.id.DortsalJasoText));
        assertEquals("09:05", text(s, R.id.ScheduleResultTimeOrigin1));
        assertEquals("09:30", text(s, R.id.ScheduleResultTimeDestination1));
        // The transfer text is empty when the first train needs no change.
        assertEquals("", text(s, R.id.ScheduleResultTimeTransbordoa1));
        assertEquals("08:35", text(s, R.id.ScheduleResultTimeOrigin2));
        assertEquals("10:30", text(s, R.id.ScheduleResultStartTimeTime));
        assertEquals("10:00", text(s, R.id.ScheduleResultMotxilaTimeTime));
        assertEquals(R.drawable.renfe_cercanias,
                shadowOf(((ImageView) s.findViewById(R.id.ScheduleHelmugaLogo)).getDrawable()).getCreatedFromResId());

        // The ticket offer opens the ticket screen that matches the operator of the trip.
        s.findViewById(R.id.TrainTicketOfferLayout).performClick();
        assertEquals(RenfeTicketActivity.class.getName(), next(s).getComponent().getClassName());
        // Each full-timetable button must open a link ending in ".pdf".
        int[] timetables = { R.id.ScheduleResultFullTimetableButtonRenfe,
                R.id.ScheduleResultFullTimetableButtonEuskotrenIda, R.id.ScheduleResultFullTimetableButtonEuskotrenVuelta };
        for (int id : timetables) {
            s.findViewById(id).performClick();
            assertTrue(next(s).getDataString().endsWith(".pdf"));
        }
        // Both the start time and the bag time rows open the start-area map.
        for (int id : new int[] { R.id.ScheduleResultStartTime, R.id.ScheduleResultMotxilaTime }) {
            s.findViewById(id).performClick();
            assertEquals(LekuenMapaIrteeraActivity.class.getName(), next(s).getComponent().getClassName());
        }

        // Only the runner's town is blanked; the pickup line still shows localidad_tienda.
        ScheduleResult noTown = start(ScheduleResult.class, "station_id", "1", "motxila", "0", "dortsala", "312",
                "runner", RUNNER.replace("IRUN", ""));
        assertEquals("", text(noTown, R.id.SingleRunnerTown));
        assertEquals("Dortsala non jaso:\nKirol Gunea, Dortsal banaketa, Irun", text(noTown, R.id.DortsalJasoText));
    }

    @Test
    public void oneTrainWithAChangeByEuskotrenWithoutABag() throws Exception {
        // Station 5, bib 5120, no bag: one train with a change, no second row, no bag time, and
        // the other operator's logo and ticket screen.
        ScheduleResult s = schedule("5", "5120", "0");
        assertEquals(string(R.string.ScheduleResultTransbordoa), text(s, R.id.ScheduleResultTimeTransbordoa1));
        assertEquals(View.GONE, s.findViewById(R.id.ScheduleResultLayout2).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.ScheduleResultMotxilaTime).getVisibility());
        assertEquals(R.drawable.euskotren,
                shadowOf(((ImageView) s.findViewById(R.id.ScheduleIrteeraLogo)).getDrawable()).getCreatedFromResId());
        s.findViewById(R.id.TrainTicketOfferLayout).performClick();
        assertEquals(EuskotrenTicketActivity.class.getName(), next(s).getComponent().getClassName());
    }

    @Test
    public void noTrainInTimeOrAFailedLoadShowItsDialog() throws Exception {
        // The same station with bib 312 has no train in time, and the message differs with and
        // without a bag.
        schedule("5", "312", "0");
        assertEquals(string(R.string.ScheduleResultEzPosibleMsg), dialogMessage());
        schedule("5", "312", "1");
        assertEquals(string(R.string.ScheduleResultEzPosibleMsgMotxilakin), dialogMessage());
        // After a failed load the schedule content stays visible under the server error dialog.
        Host.stopServer();
        ScheduleResult failed = schedule("1", "312", "0");
        assertEquals(string(R.string.SrvErrorMsg), dialogMessage());
        assertEquals(View.VISIBLE, failed.findViewById(R.id.ScheduleResultContent).getVisibility());
        Host.startServer();
    }

    @Test
    public void aScreenLeftBeforeItsLoadEndsShowsNoDialog() throws Exception {
        // All four screens below get the same runner and bag extras, and each is destroyed before
        // its failing load ends, so no dialog may follow for any of them.
        Host.stopServer();
        for (Class<? extends Activity> screen : java.util.Arrays.asList(IdentifyRunnerResult.class,
                ParkingAukeratu.class, TrenaAukeratu.class, ScheduleResult.class)) {
            Host.leaveBeforeTheLoadEnds(screen, "runner", RUNNER, "motxila", "0");
        }
        assertNull(ShadowDialog.getLatestDialog());
        Host.startServer();
    }

    @Test
    public void anotherOneClosesTheWholeChain() throws Exception {
        ScheduleResult s = schedule("1", "312", "0");
        // The menu item sets result code 11 on the schedule screen and finishes it.
        shadowOf(s).clickMenuItem(R.id.ScheduleResultBesteBatItem);
        assertEquals(11, shadowOf(s).getResultCode());
        assertTrue(s.isFinishing());

        IdentifyRunner form = start(IdentifyRunner.class);
        // Each earlier screen receives code 11 directly through onActivityResult, and must then
        // set 11 itself and finish, which passes the code down the whole chain.
        form.onActivityResult(0, 11, null);
        IdentifyRunnerResult list = start(IdentifyRunnerResult.class, "izena", "Miren", "abizena1", "Etxeberria",
                "abizena2", "");
        list.onActivityResult(0, 11, null);
        GarraioaAukeratu transport = start(GarraioaAukeratu.class);
        transport.onActivityResult(0, 11, null);
        MotxilaAukeratu bag = start(MotxilaAukeratu.class, "garraioa", "trena");
        bag.onActivityResult(0, 11, null);
        ParkingAukeratu parking = start(ParkingAukeratu.class, "motxila", "0");
        parking.onActivityResult(0, 11, null);
        TrenaAukeratu train = start(TrenaAukeratu.class, "motxila", "0");
        train.onActivityResult(0, 11, null);
        for (Activity screen : new Activity[] { form, list, transport, bag, parking, train }) {
            assertEquals(11, shadowOf(screen).getResultCode());
            // The simple name serves as the failure message, so it shows which screen did not
            // finish.
            assertTrue(screen.getClass().getSimpleName(), screen.isFinishing());
        }
    }
}
