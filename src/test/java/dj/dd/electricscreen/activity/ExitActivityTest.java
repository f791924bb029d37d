/*
 * Robolectric tests of the exit screen. Each test serves the app list and an icon from an
 * in-process HTTP server on a free loopback port, points AppConfig.appListServerUrl at it, and
 * clears the process-wide AppData lists first. The tests cover loading the grid, reusing it
 * without a second request, opening links, failing or malformed responses, the offline case, the
 * privacy-policy page, and the back-button flow between MainActivity and ExitActivity. A loader
 * thread delivers results through the main looper, so waitFor alternates short sleeps with running
 * that looper.
 */
package dj.dd.electricscreen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dj.dd.electricscreen.R;
import dj.dd.electricscreen.api.AppData;
import dj.dd.electricscreen.config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {

    private static final String APP = "{\"application_name\":\"App %1$d\",\"application_link\":\"market://details?id=app%1$d\",\"icon_link\":\"%2$s/icon.png\"}";

    private HttpServer server;
    private String base;
    /**
     * Counts list requests, so a test can tell whether a later ExitActivity reused AppData or
     * asked the server again.
     */
    private final AtomicInteger listRequests = new AtomicInteger();
    /**
     * status and body are read on the server's thread while tests change them between activities,
     * hence volatile.
     */
    private volatile int status = 200;
    private volatile String body;

    @Before
    public void setUp() throws IOException {
        // AppData's lists are static and outlive each test, so they are emptied here; otherwise a
        // list from an earlier test would be reused and no request made.
        AppData.iconLinks.clear();
        AppData.appNames.clear();
        AppData.appLinks.clear();
        // Port 0 lets the system pick a free port, which base then reads back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://localhost:" + server.getAddress().getPort();
        // The list path ends with AppData.appId, so the server answers only the request that
        // carries this app's id.
        server.createContext("/app_link/dolbi_exit1/" + AppData.appId, exchange -> {
            listRequests.incrementAndGet();
            answer(exchange, status, body.getBytes("UTF-8"));
        });
        server.createContext("/icon.png", exchange -> answer(exchange, 200, icon()));
        server.start();
        // Only appListServerUrl is redirected; privacyPolicyUrl keeps the value it got when
        // AppConfig was first loaded.
        AppConfig.appListServerUrl = base;
        // All three apps share one icon link, so the adapter makes a single icon download for the
        // whole grid.
        body = "{\"data\":[" + String.format(APP, 1, base) + "," + String.format(APP, 2, base) + "," + String.format(APP, 3, base) + "]}";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /**
     * An 8×8 PNG that BitmapFactory can decode, so the icon fetch yields a non-null bitmap.
     */
    private static byte[] icon() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /** Runs the UI thread until the loader thread's result lands; fails when time is up first. */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of 10 ms, about 3 seconds; each round runs the tasks the loader posted
        // to the main looper.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static GridView grid(Activity exit) {
        return (GridView) exit.findViewById(R.id.backActivityAppGrid);
    }

    @Test
    public void showsTheAppGridKeepsItForTheNextVisitAndOpensLinks() throws InterruptedException {
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        final GridView grid = grid(exit);
        // The adapter is set only once the list has arrived and been parsed.
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(List.of("App 1", "App 2", "App 3"), AppData.appNames);
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("App 2", ((TextView) cell.findViewById(R.id.appName)).getText().toString());
        // Each getView with a null convertView inflates a new cell; the first call starts the
        // shared icon fetch, and later calls find the decoded bitmap.
        waitFor(() -> ((ImageView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.appIcon)).getDrawable() != null);

        // Position 1 is the second app, so the started ACTION_VIEW intent carries app2's link.
        grid.performItemClick(cell, 1, 1);
        Intent view = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=app2", view.getDataString());
        // With activity checking on, an intent no installed activity can handle makes
        // startActivity fail, and the test expects a toast instead.
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
        grid.performItemClick(cell, 1, 1);
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());

        // A second visit finds the grid filled at once, and the request count stays at 1, so the
        // list came from AppData.
        ExitActivity again = Robolectric.buildActivity(ExitActivity.class).setup().get();
        assertEquals(3, grid(again).getAdapter().getCount());
        assertEquals(1, listRequests.get());
    }

    @Test
    public void serverErrorOrMissingKeyShowsNoGridAndOfflineHidesIt() throws InterruptedException {
        status = 500;
        GridView grid = grid(Robolectric.buildActivity(ExitActivity.class).setup().get());
        waitFor(() -> listRequests.get() == 1);
        // The extra wait gives a late result time to land before the test checks that no adapter
        // was set.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(grid.getAdapter());
        assertTrue(AppData.appNames.isEmpty());

        // The second app lacks its icon link: the first is dropped too, no grid is shown.
        status = 200;
        // The second entry lacks icon_link; the test expects the whole list to be rejected, with
        // nothing kept in AppData.
        body = "{\"data\":[" + String.format(APP, 1, base) + ",{\"application_name\":\"App 2\",\"application_link\":\"x\"}]}";
        grid = grid(Robolectric.buildActivity(ExitActivity.class).setup().get());
        waitFor(() -> listRequests.get() == 2);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppData.appNames.isEmpty());
        assertNull(grid.getAdapter());

        // No active network: the test expects the grid hidden, and the privacy link to show a
        // toast without starting any activity.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ExitActivity offline = Robolectric.buildActivity(ExitActivity.class).setup().get();
        assertEquals(View.INVISIBLE, grid(offline).getVisibility());
        offline.findViewById(R.id.privacy_policy).performClick();
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(offline).getNextStartedActivity());
    }

    @Test
    public void privacyPolicyOpensTheWebPage() {
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        exit.findViewById(R.id.privacy_policy).performClick();
        Intent intent = shadowOf(exit).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        // The intent the click produced is fed into a new WebActivity, whose WebView is the first
        // child of the content frame.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(AppConfig.privacyPolicyUrl, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void backAsksNoKeepsTheMainScreenYesClosesTheApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        // Item 1 of the back dialog is the exit choice, which starts ExitActivity for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent toExit = shadowOf(main).getNextStartedActivityForResult().intent;

        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, toExit).setup().get();
        exit.onBackPressed();
        // No finishes the exit screen with RESULT_CANCELED, which leaves MainActivity running once
        // the result is delivered.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
        assertTrue(exit.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(exit).getResultCode());
        shadowOf(main).receiveResult(toExit, shadowOf(exit).getResultCode(), null);
        assertFalse(main.isFinishing());

        exit = Robolectric.buildActivity(ExitActivity.class, toExit).setup().get();
        exit.onBackPressed();
        SecurityManager before = System.getSecurityManager();
        // System.exit is turned into a SecurityException carrying the status, so the test sees
        // exit 0 instead of losing the JVM; the empty checkPermission lets every other check pass,
        // including restoring the old manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
            fail("the process was not ended");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(exit.isFinishing());
        // The result Yes left behind is delivered to MainActivity, which the test expects to
        // finish too.
        shadowOf(main).receiveResult(toExit, shadowOf(exit).getResultCode(), null);
        assertTrue(main.isFinishing());
    }
}
