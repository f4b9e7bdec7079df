/*
 * Checks the screens opened from list rows, each started through ActionScreensTest.open with
 * extras given as name and value pairs after a StandIn.signIn run before every test. JobDetails
 * lists a ticket's fields, and tapping them opens a docket or a link; PreviousJobHistory lists
 * past dockets; an expired GUID leads back to login. PMCallCreate loads a form URL built from its
 * extras and the session, and MapViewActivity opens a geo URI or shows a dialog when a point has
 * no coordinates. Row contents are read from the JobDetails rows field rather than from views.
 */
package com.obnedor.salesnew;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** JobDetails, PreviousJobHistory, PMCallCreate and MapViewActivity through their start intents. */
@RunWith(RobolectricTestRunner.class)
public class OnlineViewsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * GUID returned by signIn, used to build the form URL that PMCallCreate is expected to load.
     */
    private String guid;

    @Before
    public void session() throws Exception {
        guid = StandIn.signIn(app, "ravi", "ravi123");
    }

    private static ListView loaded(Activity screen) throws Exception {
        final ListView list = (ListView) screen.findViewById(R.id.lvDetails);
        // Waits only for the first row to arrive, not for a full count.
        StandIn.waitFor(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    private static List<String> values(ListView list) {
        List<String> values = new ArrayList<>();
        // list.getContext() is cast to JobDetails, so the list's context must be a JobDetails; the
        // "value" of each row is read in order.
        for (HashMap<String, String> row : ((JobDetails) list.getContext()).rows) {
            values.add(row.get("value"));
        }
        return values;
    }

    @Test
    public void detailsOfATicketAreListedAndItsRowsOpenLinksAndDockets() throws Exception {
        Activity screen = ActionScreensTest.open(JobDetails.class, "ticketNo", "J1001");
        ListView list = loaded(screen);
        List<String> values = values(list);
        assertTrue(values.contains("Laser Printer LP200"));

        // A value of the form "J0999^DocketNo" marks a docket row, and tapping it opens JobDetails
        // again for ticket J0999.
        shadowOf(list).performItemClick(values.indexOf("J0999^DocketNo"));
        Intent docket = shadowOf(screen).getNextStartedActivity();
        assertEquals(JobDetails.class.getName(), docket.getComponent().getClassName());
        assertEquals("J0999", docket.getStringExtra("ticketNo"));

        int link = 0;
        // Scans to the first value starting with "http"; if there were none, values.get would
        // throw IndexOutOfBoundsException.
        while (!values.get(link).startsWith("http")) {
            link++;
        }
        shadowOf(list).performItemClick(link);
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The link is the server base URL followed by the ticket's page path, opened with
        // ACTION_VIEW.
        assertEquals(StandIn.server().baseUrl() + "/MobileAPI/Tickets/J1001.aspx", view.getDataString());

        ((JobDetails) screen).add("Manual", "http://server.example/manual.pdf");
        // add appends a row, so position values.size() is the first position after the rows that
        // were loaded.
        View row = list.getAdapter().getView(values.size(), null, list);
        assertEquals("http://server.example/manual.pdf", ((TextView) row.findViewById(R.id.artists)).getText().toString());
    }

    @Test
    public void historyListsTheClosedCallsOfThatCustomer() throws Exception {
        Activity screen = ActionScreensTest.open(PreviousJobHistory.class, "ticketNo", "J1001", "PreviousJobHistory", "Jobs");
        List<String> values = values(loaded(screen));
        // For J1001 the history holds exactly one entry, the J0999 docket.
        assertEquals(Arrays.asList("J0999^DocketNo"), values);
    }

    @Test
    public void aDeadSessionReturnsToLoginWithTheGuidCleared() throws Exception {
        // An expired GUID makes the server report an invalid session when the details load.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("GUID", "expired").commit();
        Activity screen = ActionScreensTest.open(JobDetails.class, "ticketNo", "J1001");
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Invalid Session".equals(ActionScreensTest.dialogMessage()));
        ActionScreensTest.press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Reading with a default of "x" proves that GUID is stored as "" rather than removed.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("GUID", "x"));
    }

    @Test
    public void aCallFormLoadsTheServersPageForItsKindTicketAndSession() throws Exception {
        // PMCallCreate builds its form address from the ServerURL preference, so it is set before
        // the screen opens.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ServerURL", StandIn.server().baseUrl()).commit();
        Activity screen = ActionScreensTest.open(PMCallCreate.class, "pageno", "1", "CallType", "addcontact",
                "ticketNo", "Q3001", "acccode", "CUST1");
        // CallType, TicketNo and acccode come from the extras and Guid from the session, e.g.
        // CallType=addcontact&TicketNo=Q3001&acccode=CUST1.
        assertEquals(StandIn.server().baseUrl() + "/MobileAPI/Forms.aspx?CallType=addcontact&TicketNo=Q3001&acccode=CUST1&Guid=" + guid,
                shadowOf((WebView) screen.findViewById(R.id.wvForm)).getLastLoadedUrl());
    }

    @Test
    public void theMapListsThePointsAndATapOpensIt() {
        // The second point has empty latitude and longitude, so the two taps below cover both
        // cases.
        Intent start = new Intent(app, MapViewActivity.class)
                .putStringArrayListExtra("Latitude", new ArrayList<>(Arrays.asList("12.9716", "")))
                .putStringArrayListExtra("Longitude", new ArrayList<>(Arrays.asList("77.5946", "")))
                .putStringArrayListExtra("ATMID", new ArrayList<>(Arrays.asList("Meena Rao", "Arjun Das")))
                .putStringArrayListExtra("ATMSite", new ArrayList<>(Arrays.asList("J1001", "J1002")));
        Activity screen = Robolectric.buildActivity(MapViewActivity.class, start).setup().get();
        ListView points = (ListView) screen.findViewById(R.id.lvPoints);
        assertEquals(2, points.getAdapter().getCount());

        shadowOf(points).performItemClick(0);
        // The geo URI repeats the coordinates in the query, with the label "J1001 - " and the
        // name, spaces encoded as %20.
        assertEquals("geo:12.9716,77.5946?q=12.9716,77.5946(J1001%20-%20Meena%20Rao)",
                shadowOf(screen).getNextStartedActivity().getDataString());
        shadowOf(points).performItemClick(1);
        // A point with empty coordinates shows a dialog instead of starting a map.
        assertEquals("Location for J1002 - Arjun Das Not Provided", ActionScreensTest.dialogMessage());
    }
}
