/*
 * Tests the Pending Installation tab after a StandIn.signIn made before each test. open waits for
 * the first page of five rows, and waitForPage polls the page label, the record count and the row
 * count together. The counts follow five rows to a page: the signed-in user's own jobs give 6
 * records over 2 pages, and all jobs give 8, or 5 + 3. The tests cover switching to all jobs by
 * spinner and by radio button, paging and local filtering, the badge, minimise, map and dial
 * controls, search through the filter screen, the row grids, closed calls, the empty state and an
 * expired session.
 */
package com.obnedor.salesnew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.obnedor.salesnew.adapter.SyncDBAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The Pending Installation tab, as NewHomeTab starts it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PendingInstallationTest extends ListScreenJobs {

    @Before
    public void session() throws Exception {
        // The empty-state test signs in again as a second user, replacing this session.
        StandIn.signIn(app, "ravi", "ravi123");
    }

    private PendingInstallation open() throws Exception {
        // Five rows is a full first page; with 6 own records the second page holds 1.
        return loaded(PendingInstallation.class, R.id.calllistviewInstall, 5);
    }

    private void waitForPage(final Activity a, final String page, final String records, final int rows) throws Exception {
        // All three must hold at once, so a label updated before the list, or the reverse, does
        // not count as arrival.
        StandIn.waitFor(() -> text(a, R.id.text_PnoInstall).equals(page) && text(a, R.id.recordsInstall).equals(records)
                && count(a, R.id.calllistviewInstall) == rows);
    }

    private java.util.List<String> tickets(Activity a) {
        return tickets(a, R.id.calllistviewInstall, R.id.tvDocketNumberInstall);
    }

    @Test
    public void theFirstPageOfMyJobsLoadsAndTheSpinnerSwitchesToAllJobs() throws Exception {
        PendingInstallation screen = open();
        assertEquals(Arrays.asList("I1001", "I1002", "I1003", "I1004", "I1005"), tickets(screen));
        assertEquals("2", text(screen, R.id.textTotalPagesInstall));
        // Item 1 of Installspin is all jobs: 8 records, page 1, five rows.
        select(screen, R.id.Installspin, 1);
        waitForPage(screen, "1", "8", 5);
    }

    @Test
    public void theRadioButtonSwitchesToAllJobs() throws Exception {
        PendingInstallation screen = open();
        touch(screen, R.id.radioButton2Install);
        waitForPage(screen, "1", "8", 5);
        // The radio choice is stored in the JobList preference as "AllJobs".
        assertEquals("AllJobs", pref("JobList"));
    }

    @Test
    public void pagingStopsAtTheEndsAndTheFilterKeepsTheShownPage() throws Exception {
        PendingInstallation screen = open();
        // Next from page 1 lands on page 2: 6 records and one row.
        pageThrough(screen, R.id.button_PreviousInstall, R.id.button_NextInstall, () -> text(screen, R.id.text_PnoInstall).equals("2")
                && text(screen, R.id.recordsInstall).equals("6") && count(screen, R.id.calllistviewInstall) == 1);
        screen.findViewById(R.id.btnFilterInstall).performClick();
        type(screen, R.id.tvFilterATMIDInstall, "orbit");
        // The filter text narrows the shown rows to I1006 without reloading, so the page label
        // stays at "2".
        assertEquals(Arrays.asList("I1006"), tickets(screen));
        assertEquals("2", text(screen, R.id.text_PnoInstall));
        screen.findViewById(R.id.refInstall).performClick();
        // Refresh reloads from page 1: 6 records, five rows.
        waitForPage(screen, "1", "6", 5);
    }

    @Test
    public void minimiseMapBadgeAndDial() throws Exception {
        // Queued before the screen opens, so the badge reads "1" at startup.
        queueJob("Followup", "I1002");
        PendingInstallation screen = open();
        assertEquals("1", text(screen, R.id.tvNoOfPendingUpdateInstall));
        ListView list = (ListView) screen.findViewById(R.id.calllistviewInstall);
        screen.findViewById(R.id.minimiseinstall).performClick();
        // Rows built after minimise hide the visiblayout_install section.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.visiblayout_install).getVisibility());
        screen.findViewById(R.id.mapbtnInstall).performClick();
        // The map receives the shown ticket numbers, in list order, as its ATMSite list.
        assertEquals(tickets(screen), shadowOf(screen).getNextStartedActivity().getStringArrayListExtra("ATMSite"));
        // With the SIM ready, tapping the phone field on row 1 dials that row's number.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        list.getAdapter().getView(1, null, list).findViewById(R.id.artistinstall).performClick();
        // The dial intent is recorded on the application rather than the screen, so it is read
        // there.
        assertEquals("tel:9845010001", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void aSearchThroughTheFilterScreenReloadsTheList() throws Exception {
        masters();
        PendingInstallation screen = open();
        // The search text matches two installation records, I1001 and I1004, on one page.
        search(screen, R.id.search_ATMInstall, "Acme");
        waitForPage(screen, "1", "2", 2);
        assertEquals(Arrays.asList("I1001", "I1004"), tickets(screen));
    }

    @Test
    public void anOwnRowOffersTheInstallationWorkAndAnotherEngineersOnlyDetails() throws Exception {
        PendingInstallation screen = open();
        GridView grid = tapRow(screen, R.id.calllistviewInstall, 0);
        // The user's own row I1001 offers five slots: slots 0 to 2 open PMCallCreate with the
        // row's ticket number, and slot 4 opens CaptureSignature.
        assertEquals(Arrays.asList("Work Completed", "Follow-Up", "Installation Details", "Upload Image", "Acknowledgement"),
                labels(grid));
        String[] callTypes = {"insclose", "insfollow", "insdetails"};
        for (int slot = 0; slot < 3; slot++) {
            Intent form = tapSlot(screen, grid, slot);
            assertEquals(PMCallCreate.class.getName(), form.getComponent().getClassName());
            assertEquals(callTypes[slot], form.getStringExtra("CallType"));
            assertEquals("I1001", form.getStringExtra("ticketNo"));
        }
        Intent sign = tapSlot(screen, grid, 4);
        assertEquals(CaptureSignature.class.getName(), sign.getComponent().getClassName());
        assertEquals("Installation", sign.getStringExtra("Type"));

        select(screen, R.id.Installspin, 1);
        waitForPage(screen, "1", "8", 5);
        screen.findViewById(R.id.button_NextInstall).performClick();
        waitForPage(screen, "2", "8", 3);
        // On page 2 of all jobs (3 rows of 8), I1007 belongs to another engineer, so its grid
        // holds only "Installation Details", which opens JobDetails.
        GridView others = tapRow(screen, R.id.calllistviewInstall, tickets(screen).indexOf("I1007"));
        assertEquals(Arrays.asList("Installation Details"), labels(others));
        assertEquals(JobDetails.class.getName(), tapSlot(screen, others, 0).getComponent().getClassName());
    }

    @Test
    public void aClosedCallSaysSo() throws Exception {
        PendingInstallation screen = open();
        // The stage is changed in the database after the list has loaded, so the tap has to read
        // the stored stage to refuse the call.
        new SyncDBAdapter(app).open().getDatabaseInstance()
                .execSQL("UPDATE pending_installation_call_list SET STAGE='Call Closed' WHERE TICKET_NUMBER='I1003'");
        tapRow(screen, R.id.calllistviewInstall, 2);
        assertEquals("This Call already Completed/Rejected", dialogMessage());
    }

    @Test
    public void noRecordsShowTheEmptyStateAndOfflineRefreshAsksForTheNetwork() throws Exception {
        // This user has no installation rows, so the list stays hidden and records read "0".
        StandIn.signIn(app, "vikram", "vikram123");
        final PendingInstallation screen = start(PendingInstallation.class);
        StandIn.waitFor(() -> screen.findViewById(R.id.norecordssInstall).getVisibility() == View.VISIBLE);
        assertEquals("0", text(screen, R.id.recordsInstall));
        offline();
        // With the network off, refresh shows the dialog at once instead of loading.
        screen.findViewById(R.id.refInstall).performClick();
        assertEquals("Please Check Your Network Connection", dialogMessage());
    }

    @Test
    public void anInvalidSessionReturnsToLoginWithTheGuidCleared() throws Exception {
        // An expired GUID; pressing the dialog's neutral button must clear GUID to "".
        pref("GUID", "expired");
        start(PendingInstallation.class);
        StandIn.waitFor(() -> "Invalid Session".equals(dialogMessage()));
        ActionScreensTest.press(android.app.AlertDialog.BUTTON_NEUTRAL);
        assertEquals("", pref("GUID"));
    }
}
