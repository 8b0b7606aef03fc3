package eu.welvilio.behobia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import eu.welvilio.stubs.StandInServer;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** What the tests share: the stand-in server as the app's proxy, starting screens, waiting. */
final class Host {
    /**
     * Static and replaced on each startServer, so stopServer stops the server started last.
     */
    private static StandInServer server;

    private Host() {
    }

    static void startServer() throws Exception {
        // Port 0 is passed in and the port actually used is read back through getPort for the
        // proxy setting.
        server = new StandInServer(Paths.get("stubs/host/data"), 0);
        // HttpURLConnection reads http.proxyHost and http.proxyPort for http URLs, so NetworkUtils
        // requests reach this server whatever host they name. The properties stay set after
        // stopServer, so requests then fail instead of going out.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    /** The server goes away, so every request of the app fails. */
    static void stopServer() {
        server.stop();
    }

    /** The stand-in server, up for each test. */
    static final class Server extends ExternalResource {
        @Override
        protected void before() throws Exception {
            startServer();
        }

        @Override
        protected void after() {
            stopServer();
        }
    }

    /** Starts the screen with String extras given as name, value pairs. */
    static <T extends Activity> T start(Class<T> screen, String... extras) {
        // setup() takes the screen through create, start and resume, so a load begun in onCreate
        // is already running when this returns.
        return Robolectric.buildActivity(screen, intent(screen, extras)).setup().get();
    }

    private static Intent intent(Class<?> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Extras are read as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the last name.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    /** Starts the screen and leaves it before its background load runs; then the load runs to its end. */
    static void leaveBeforeTheLoadEnds(Class<? extends Activity> screen, String... extras) {
        PausedExecutorService background = new PausedExecutorService();
        // Background work of every AsyncTask now goes to the paused executor, so nothing runs
        // until runAll.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // destroy() reaches the screen's onDestroy, which cancels its task, before the task has
        // run at all.
        Robolectric.buildActivity(screen, intent(screen, extras)).setup().pause().stop().destroy();
        // The background step now runs. The task was cancelled, so its result comes back through
        // onCancelled rather than onPostExecute.
        background.runAll();
        // Restores the default executor so later screens in the same test load as usual.
        ShadowPausedAsyncTask.reset();
        // Runs whatever the finished task posted to the main thread, so a dialog, if any, exists
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as the app's background work ends. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms, about ten seconds. Each round idles the main looper so that
        // the result posted by a finished task can be delivered.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * The stand-in map's view (support-v4 r7 wraps a fragment's view in a frame): a line for the
     * camera, then one label per marker.
     */
    static ViewGroup map(FragmentActivity screen) {
        View frame = screen.getSupportFragmentManager().findFragmentById(R.id.mapView).getView();
        // Child 0 of the wrapping frame is the map view itself.
        return (ViewGroup) ((ViewGroup) frame).getChildAt(0);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The message of the dialog shown last. */
    static String dialogMessage() {
        // getLatestDialog is null when no dialog was shown, and this line then throws
        // NullPointerException.
        return shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Makes the runloc app installed, with a launcher entry. */
    static void installRunloc() {
        PackageInfo runloc = new PackageInfo();
        runloc.packageName = "eu.welvilio.runloc";
        // Installing the package alone does not make it launchable; the resolve info below answers
        // a main/launcher query limited to that package with its Main activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(runloc);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "eu.welvilio.runloc";
        launcher.activityInfo.name = "eu.welvilio.runloc.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("eu.welvilio.runloc"),
                launcher);
    }
}
