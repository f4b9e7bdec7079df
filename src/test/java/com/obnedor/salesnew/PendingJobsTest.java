/*
 * Drives the Pending Jobs screen under Robolectric and checks what it shows and which activity
 * each tap starts. Every test begins signed in. Most tests open the screen through the inherited
 * loaded helper, then read its labels, rows and icons, or click a control and wait for the page
 * number, record count and row count to settle together. The paging numbers all follow from five
 * rows a page: six own jobs give two pages of five and one, and eight jobs across all engineers
 * give pages of five and three. Preferences and the local SQLite tables are read or written
 * directly to set up, or to confirm, state the screen shares with the sync code.
 */
package com.obnedor.salesnew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.obnedor.salesnew.adapter.SyncDBAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Pending Jobs tab, as NewHomeTab starts it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PendingJobsTest extends ListScreenJobs {

    /**
     * Runs before every test, so each screen opens with a valid session; the invalid-session test
     * then overwrites the GUID after this has run.
     */
    @Before
    public void session() throws Exception {
        StandIn.signIn(app, "ravi", "ravi123");
    }

    /**
     * Opens the tab and returns once its list has its rows; 5 is the row count of a full first
     * page.
     */
    private PendingJobs open() throws Exception {
        return loaded(PendingJobs.class, R.id.calllistview, 5);
    }

    /**
     * All three values must match at once, so an old page number shown beside new rows, or the
     * reverse, does not end the wait.
     */
    private void waitForPage(final Activity a, final String page, final String records, final int rows) throws Exception {
        StandIn.waitFor(() -> text(a, R.id.text_Pno).equals(page) && text(a, R.id.records).equals(records)
                && count(a, R.id.calllistview) == rows);
    }

    @Test
    public void theFirstPageOfMyJobsLoadsWhenTheTabOpens() throws Exception {
        PendingJobs screen = open();
        // Six own jobs at five a page give two pages, with page 1 holding the first five job
        // numbers in order.
        assertEquals("6", text(screen, R.id.records));
        assertEquals("2", text(screen, R.id.textTotalPages));
        assertEquals("1", text(screen, R.id.text_Pno));
        assertEquals(Arrays.asList("J1001", "J1002", "J1003", "J1004", "J1005"),
                tickets(screen, R.id.calllistview, R.id.tvDocketNumberJob));
    }

    @Test
    public void allJobsAndMyJobsSwitchBySpinnerAndByRadioButton() throws Exception {
        PendingJobs screen = open();
        // Spinner position 1 is All Jobs, eight records, and the choice is stored in preferences
        // under JobList.
        select(screen, R.id.jobsspin, 1);
        waitForPage(screen, "1", "8", 5);
        assertEquals("AllJobs", pref("JobList"));
        // The radio button is a second way back to My Jobs, so the count drops to six and the
        // preference follows.
        touch(screen, R.id.radioButton1);
        waitForPage(screen, "1", "6", 5);
        assertEquals("MyJobs", pref("JobList"));
    }

    @Test
    public void nextAndPreviousStopAtTheEndsAndRefreshReturnsToPageOne() throws Exception {
        PendingJobs screen = open();
        // The condition describes the last page: six records leave 6 - 5 = 1 row on page 2.
        pageThrough(screen, R.id.button_Previous, R.id.button_Next, () -> text(screen, R.id.text_Pno).equals("2")
                && text(screen, R.id.records).equals("6") && count(screen, R.id.calllistview) == 1);
        // Refresh goes back to page 1 instead of reloading page 2.
        screen.findViewById(R.id.ref).performClick();
        waitForPage(screen, "1", "6", 5);
    }

    @Test
    public void theLocalFilterNarrowsTheRowsByCustomerName() throws Exception {
        PendingJobs screen = open();
        // The filter bar is hidden until the filter button is pressed; the checks after typing run
        // at once, with no wait, because the filter narrows rows that are already loaded.
        screen.findViewById(R.id.btnFilter).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llFilterATMID).getVisibility());
        type(screen, R.id.tvFilterATMID, "zenith");
        assertEquals(Arrays.asList("J1002", "J1005"), tickets(screen, R.id.calllistview, R.id.tvDocketNumberJob));
        // The record label follows the filtered rows, reading 2, not the six loaded.
        assertEquals("2", text(screen, R.id.records));
    }

    @Test
    public void minimiseHidesTheRowDetailsAndMaximiseShowsThem() throws Exception {
        PendingJobs screen = open();
        ListView list = (ListView) screen.findViewById(R.id.calllistview);
        // Each getView call builds a new row, so it reflects the collapse state set by the last
        // click rather than a row drawn before it.
        screen.findViewById(R.id.minimisejobs).performClick();
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.visiblayout_jobs).getVisibility());
        screen.findViewById(R.id.maximisejobs).performClick();
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.visiblayout_jobs).getVisibility());
    }

    @Test
    public void aSearchThroughTheFilterScreenReloadsTheList() throws Exception {
        PendingJobs screen = open();
        // An empty search term gives back all six own jobs; the later named search leaves two,
        // which fit on one page.
        search(screen, R.id.search_ATM, "");
        waitForPage(screen, "1", "6", 5);
        masters();
        search(screen, R.id.search_ATM, "Zenith");
        waitForPage(screen, "1", "2", 2);
        assertEquals(Arrays.asList("J1002", "J1005"), tickets(screen, R.id.calllistview, R.id.tvDocketNumberJob));
    }

    @Test
    public void noRecordsForAllJobsShowsTheEmptyStateKeepsAllJobsAndEmptiesTheMap() throws Exception {
        // Called before the screen opens here, unlike the other search test, which calls it after
        // the first load.
        masters();
        PendingJobs screen = open();
        select(screen, R.id.jobsspin, 1);
        waitForPage(screen, "1", "8", 5);
        // A search with no match while All Jobs is chosen must show the empty view and zero counts
        // and pages, while keeping AllJobs in the JobList preference.
        search(screen, R.id.search_ATM, "no such customer");
        StandIn.waitFor(() -> screen.findViewById(R.id.norecordss).getVisibility() == View.VISIBLE);
        assertEquals("0", text(screen, R.id.records));
        assertEquals("AllJobs", pref("JobList"));
        assertEquals("0", text(screen, R.id.textTotalPages));
        // The map still opens, and its lists are empty rather than holding the points of the
        // eight-row page shown before the search.
        screen.findViewById(R.id.mapbtn).performClick();
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(MapViewActivity.class.getName(), map.getComponent().getClassName());
        assertTrue(map.getStringArrayListExtra("Latitude").isEmpty() && map.getStringArrayListExtra("ATMSite").isEmpty());
    }

    @Test
    public void theMapButtonOpensThePagesPoints() throws Exception {
        PendingJobs screen = open();
        screen.findViewById(R.id.mapbtn).performClick();
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(MapViewActivity.class.getName(), map.getComponent().getClassName());
        // Site labels are the visible page's job numbers in list order, and latitudes line up with
        // them, so index 0 belongs to the first row.
        assertEquals(Arrays.asList("J1001", "J1002", "J1003", "J1004", "J1005"), map.getStringArrayListExtra("ATMSite"));
        assertEquals("12.9716", map.getStringArrayListExtra("Latitude").get(0));
    }

    @Test
    public void theBadgeCountsTheWorkWaitingForUpload() throws Exception {
        // Queuing one Allocation entry before the screen opens makes the pending-upload badge show
        // and read 1.
        queueJob("Allocation", "J1001");
        PendingJobs screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llPendingForUpdate).getVisibility());
        assertEquals("1", text(screen, R.id.tvNoOfPendingUpdate));
    }

    @Test
    public void rowsShowTheirStatusIconAndDialTheContact() throws Exception {
        PendingJobs screen = open();
        ListView list = (ListView) screen.findViewById(R.id.calllistview);
        // Expected icon for each of the first three rows, in row order; each row's status picks a
        // different drawable.
        int[] icons = {R.drawable.icon_no_action_taken, R.drawable.icon_sla_intime1, R.drawable.icon_sla_outtime};
        for (int row = 0; row < 3; row++) {
            ImageView icon = (ImageView) list.getAdapter().getView(row, null, list).findViewById(R.id.lockImg);
            assertEquals(icons[row], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // The SIM is set ready before the call button is tapped; the resulting intent is
        // ACTION_DIAL with the row's contact number, not a direct call.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        list.getAdapter().getView(0, null, list).findViewById(R.id.artistcall).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9845010000", dial.getDataString());
    }

    @Test
    public void anUnacceptedOwnRowOffersAcceptAndReject() throws Exception {
        PendingJobs screen = open();
        // Row 0 is the user's own job, not yet accepted, so the grid has four actions, and slot 1
        // (Reject) opens CallAccepted with CallRejected as its mode.
        GridView grid = tapRow(screen, R.id.calllistview, 0);
        assertEquals(Arrays.asList("Accept", "Reject", "Jobs Details", "Previous Jobs"), labels(grid));
        Intent reject = tapSlot(screen, grid, 1);
        assertEquals(CallAccepted.class.getName(), reject.getComponent().getClassName());
        assertEquals("J1001", reject.getStringExtra("ticketNo"));
        assertEquals("CallRejected", reject.getStringExtra("CallAccept"));
    }

    @Test
    public void anAcceptedOwnRowOffersTheWorkIncludingAllocation() throws Exception {
        PendingJobs screen = open();
        // Row 1 is an own job already accepted, giving eight slots; slots 0, 3 and 7 start
        // closing, file attach and allocation, each carrying fields from that row.
        GridView grid = tapRow(screen, R.id.calllistview, 1);
        assertEquals(8, grid.getAdapter().getCount());
        Intent close = tapSlot(screen, grid, 0);
        assertEquals(ClosePendingJob.class.getName(), close.getComponent().getClassName());
        assertEquals("ComplaintCallClose", close.getStringExtra("Callclose"));
        assertEquals("Scanner", close.getStringExtra("ProdCategory"));
        Intent attach = tapSlot(screen, grid, 3);
        assertEquals(FileAttach.class.getName(), attach.getComponent().getClassName());
        assertEquals("Jobs", attach.getStringExtra("Type"));
        Intent allocate = tapSlot(screen, grid, 7);
        assertEquals(AllocationScreen.class.getName(), allocate.getComponent().getClassName());
        assertEquals("Ravi Kumar", allocate.getStringExtra("engineer"));
    }

    @Test
    public void anotherEngineersRowOffersDetailsAndHistoryOnly() throws Exception {
        PendingJobs screen = open();
        // Another engineer's job appears only under All Jobs, on page 2 (eight records, three rows
        // there), so its row index is found by job number instead of being fixed.
        select(screen, R.id.jobsspin, 1);
        waitForPage(screen, "1", "8", 5);
        screen.findViewById(R.id.button_Next).performClick();
        waitForPage(screen, "2", "8", 3);
        int row = tickets(screen, R.id.calllistview, R.id.tvDocketNumberJob).indexOf("J1007");
        GridView grid = tapRow(screen, R.id.calllistview, row);
        assertEquals(Arrays.asList("Jobs Details", "Previous Jobs"), labels(grid));
        Intent history = tapSlot(screen, grid, 1);
        assertEquals(PreviousJobHistory.class.getName(), history.getComponent().getClassName());
        assertEquals("J1007", history.getStringExtra("ticketNo"));
    }

    @Test
    public void aClosedOrRejectedCallSaysSoInsteadOfOfferingWork() throws Exception {
        PendingJobs screen = open();
        // Setting the stage straight in the local table is enough for the next row tap to see the
        // call as rejected, with no reload in between.
        new SyncDBAdapter(app).open().getDatabaseInstance()
                .execSQL("UPDATE pending_site_call_list SET STAGE='Call Rejected' WHERE TICKET_NUMBER='J1002'");
        tapRow(screen, R.id.calllistview, 1);
        assertEquals("This Call already Completed/Rejected", dialogMessage());
        // A queued close for a different row gives the closed message instead, so both the table
        // stage and the upload queue can block the action grid.
        queueJob("ComplaintCallClose", "J1003");
        tapRow(screen, R.id.calllistview, 2);
        assertEquals("This call is already closed", dialogMessage());
    }

    /**
     * Sends a local broadcast with SyncService's processed-request action and the updateDB extra,
     * then idles so the screen has handled it before any check runs.
     */
    private static void syncBroadcast(Activity a) {
        android.support.v4.content.LocalBroadcastManager.getInstance(a)
                .sendBroadcast(new Intent("SyncService.REQUEST_PROCESSED").putExtra("updateDB", "updateDB"));
        StandIn.idle();
    }

    @Test
    public void aSyncBroadcastRedrawsThePageFromTheTable() throws Exception {
        PendingJobs screen = open();
        screen.findViewById(R.id.btnFilter).performClick();
        type(screen, R.id.tvFilterATMID, "zenith");
        // After the broadcast the page is redrawn from the table and the typed filter no longer
        // narrows it, so row 0 is the first job again.
        syncBroadcast(screen);
        ListView list = (ListView) screen.findViewById(R.id.calllistview);
        assertEquals("J1001", tickets(screen, R.id.calllistview, R.id.tvDocketNumberJob).get(0));
        assertTrue(((android.widget.TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvProduct))
                .getText().toString().startsWith("Laser"));

        type(screen, R.id.tvFilterATMID, "no such customer");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.norecordss).getVisibility());
        // With the empty view showing, a broadcast hides it and brings back the five rows of the
        // page.
        syncBroadcast(screen);
        assertEquals(View.GONE, screen.findViewById(R.id.norecordss).getVisibility());
        assertEquals(5, count(screen, R.id.calllistview));
    }

    @Test
    public void anInvalidSessionReturnsToLoginWithTheGuidCleared() throws Exception {
        // Overwriting the GUID after sign-in makes the screen's first request fail with an invalid
        // session.
        pref("GUID", "expired");
        PendingJobs screen = start(PendingJobs.class);
        StandIn.waitFor(() -> "Invalid Session".equals(dialogMessage()));
        ActionScreensTest.press(android.app.AlertDialog.BUTTON_NEUTRAL);
        Intent login = shadowOf(screen).getNextStartedActivity();
        // Other activities can be started before the login screen, so started intents are skipped
        // until the login one is found.
        while (!login.getComponent().getClassName().equals(LoginActivity.class.getName())) {
            login = shadowOf(screen).getNextStartedActivity();
        }
        assertEquals("yes", login.getStringExtra("finishingallact"));
        assertEquals("", pref("GUID"));
    }

    @Test
    public void aServerThatDoesNotAnswerSaysRetry() throws Exception {
        // Port 0 picks a free port; the socket listens but the test never reads from or answers
        // it, so the screen's request can only end by timing out.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            pref("URL_LINK", "http://127.0.0.1:" + silent.getLocalPort() + "/MobileAPI/AndroidWebservice.asmx");
            start(PendingJobs.class);
            // The longer wait of 30 gives the request time to time out and show the retry toast.
            StandIn.waitFor(30, () -> "Timeout, Please Retry".equals(toast()));
        }
    }

    @Test
    public void withoutNetworkRefreshAsksForIt() throws Exception {
        PendingJobs screen = open();
        // After going offline, refresh shows the network dialog and leaves the list that is
        // already loaded visible.
        offline();
        screen.findViewById(R.id.ref).performClick();
        assertEquals("Please Check Your Network Connection", dialogMessage());
        assertTrue(screen.findViewById(R.id.calllistview).getVisibility() == View.VISIBLE);
    }
}
