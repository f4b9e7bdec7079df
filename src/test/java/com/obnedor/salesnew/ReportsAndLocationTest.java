/*
 * Robolectric tests for the report list screen and the engineer location service, each starting
 * with a real Login through StandIn so the screens and the service find a session in the default
 * preferences. The report tests drive DynamicReportListActivity: one clicks a row and follows the
 * started intent into Reports, and the other checks the toast shown when there is no network. The
 * location tests grant location permissions, start UpdateEngineerLocation, push a GPS fix through
 * the shadow LocationManager and then read the server's "trace" records for the engineer code.
 * traces and lastTrace scan those records while holding the server object's monitor.
 */
package com.obnedor.salesnew;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportsAndLocationTest {

    /**
     * The Robolectric application for the current test; every preference, system service and
     * shadow here is reached through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void reportsAreListedAndARowOpensItWithTheSession() throws Exception {
        // The GUID is kept because the expected report URL carries it as its query parameter.
        String guid = StandIn.signIn(app, "ravi", "ravi123");
        DynamicReportListActivity screen = Robolectric.buildActivity(DynamicReportListActivity.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.lvDynamicReportsList);
        // The list fills asynchronously, so this idles the main looper until an adapter with
        // exactly two rows exists; clicking earlier would find no row at position 1.
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // Position 1 is the second row, the one whose title the test expects to be "My location
        // trace".
        shadowOf(list).performItemClick(1);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(Reports.class.getName(), started.getComponent().getClassName());
        assertEquals(StandIn.server().baseUrl() + "/MobileAPI/Reports/LocationTrace.aspx?Guid=" + guid,
                started.getStringExtra("URL"));
        assertEquals("My location trace", started.getStringExtra("Title"));

        // Building Reports from the captured intent hands it the same extras; the shadow WebView
        // only records the URL it was asked to load and fetches nothing.
        ActivityController<Reports> report = Robolectric.buildActivity(Reports.class, started).setup();
        assertEquals(started.getStringExtra("URL"),
                shadowOf((android.webkit.WebView) report.get().findViewById(R.id.wvReport)).getLastLoadedUrl());
    }

    @Test
    public void reportsWithoutNetworkSayToCheckTheConnection() throws Exception {
        StandIn.signIn(app, "ravi", "ravi123");
        // With no active network info the ConnectivityManager reports no connection, and this must
        // be set before the activity is built.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(DynamicReportListActivity.class).setup();
        // Only the latest toast is read, so the connection message must be the last toast shown
        // during setup.
        assertEquals("Please check the internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGpsFixReachesTheServerAsTheEngineersPosition() throws Exception {
        StandIn.signIn(app, "asha", "asha123");
        // Robolectric's shadow application treats permissions as denied until granted, so both are
        // granted before the service starts.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(UpdateEngineerLocation.class).create().startCommand(0, 1);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.9716);
        fix.setLongitude(77.5946);
        // The fix is stamped with the current time so it reads as a fresh position.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);

        // The trace is sent off the test thread, so the test polls the server records, idling the
        // main looper each pass; E002 is the code the test expects the login for asha to return.
        StandIn.waitFor(() -> lastTrace("E002") != null);
        Map<String, String> trace = lastTrace("E002");
        // Coordinates are compared as text, so the service has to send the plain decimal form of
        // each double.
        assertEquals("12.9716", trace.get("Latitude"));
        assertEquals("77.5946", trace.get("Longitude"));
        assertTrue(trace.get("TracedUsing").equals("GPS"));
    }

    @Test
    public void aRestartedTracerSendsOneTracePerFixAndNoneOnceStopped() throws Exception {
        // Both permissions must be granted before the first startCommand, as in the previous test.
        StandIn.signIn(app, "vikram", "vikram123");
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        ServiceController<UpdateEngineerLocation> tracer = Robolectric.buildService(UpdateEngineerLocation.class).create();
        // Two start commands, with ids 1 and 2, model a restarted tracer; a single fix must still
        // produce only one trace.
        tracer.startCommand(0, 1);
        tracer.startCommand(0, 2);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(19.0760);
        fix.setLongitude(72.8777);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        // waitFor returns as soon as one trace exists; the count check at the end is what catches
        // a second trace sent for this fix.
        StandIn.waitFor(() -> traces("E003") == 1);

        // After destroy, a changed fix and two minutes of main-looper time must not yield any new
        // trace.
        tracer.destroy();
        fix.setLatitude(19.2);
        // Idling for two minutes runs every delayed callback queued on the main looper, so a timer
        // left running after destroy would fire here.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(2));
        shadowOf(locations).simulateLocation(fix);
        // The sleep lets any background sender reach the server before the final count.
        Thread.sleep(500);
        StandIn.idle();
        assertEquals(1, traces("E003"));
    }

    /**
     * Counts the server's trace records for one engineer code; other tests may leave traces under
     * other codes in the shared server.
     */
    private static int traces(String engineerCode) throws Exception {
        int n = 0;
        // Every read of the server's records in these tests holds this monitor.
        synchronized (StandIn.server()) {
            for (Map<String, String> t : StandIn.server().records("trace")) {
                n += engineerCode.equals(t.get("EngineerCode")) ? 1 : 0;
            }
        }
        return n;
    }

    /**
     * Returns the last matching record in record order, or null when there is none, which is what
     * the waitFor condition above tests for.
     */
    private static Map<String, String> lastTrace(String engineerCode) throws Exception {
        Map<String, String> last = null;
        synchronized (StandIn.server()) {
            for (Map<String, String> t : StandIn.server().records("trace")) {
                if (engineerCode.equals(t.get("EngineerCode"))) {
                    last = t;
                }
            }
        }
        return last;
    }
}
