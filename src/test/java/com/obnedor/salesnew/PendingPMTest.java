/*
 * Checks the Pending PM screen under Robolectric with a signed-in session: the own-jobs and
 * all-jobs lists, paging, the local filter and search, the row action grid, and the dial and map
 * actions. Beyond the screen, it counts the local SQLite tables that the first load fills. It also
 * runs SyncService both before and after that load to show that each keeps the other's rows, then
 * saves a PM close and reads back the queued answer string. A local HTTP server returning an empty
 * SOAP body and an overwritten GUID cover the error paths.
 */
package com.obnedor.salesnew;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.obnedor.salesnew.adapter.SyncDBAdapter;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Pending PM tab, as NewHomeTab starts it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PendingPMTest extends ListScreenJobs {

    @Before
    public void session() throws Exception {
        StandIn.signIn(app, "ravi", "ravi123");
    }

    private PendingPM open() throws Exception {
        // Opens the tab and returns once the list has five rows, a full first page.
        return loaded(PendingPM.class, R.id.calllistview, 5);
    }

    private void waitForPage(final Activity a, final String page, final String records, final int rows) throws Exception {
        StandIn.waitFor(() -> text(a, R.id.text_Pno).equals(page) && text(a, R.id.records).equals(records)
                && count(a, R.id.calllistview) == rows);
    }

    private List<String> tickets(Activity a) {
        // PM rows hold their call number in the docket view, not the one the job screen uses.
        return tickets(a, R.id.calllistview, R.id.tvDocketNumber);
    }

    /**
     * Counts a table's rows with a full select; the name is joined into the SQL, and only fixed
     * table names from these tests are passed. The cursor is closed before the count is returned.
     */
    private int rows(String table) {
        Cursor c = new SyncDBAdapter(app).open().getDatabaseInstance().rawQuery("Select * from " + table, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void theFirstLoadShowsMyPmCallsAndStoresTheMastersAndTheQuestionnaire() throws Exception {
        PendingPM screen = open();
        assertEquals(Arrays.asList("P2001", "P2002", "P2003", "P2004", "P2005"), tickets(screen));
        assertEquals("6", text(screen, R.id.records));
        // Only the questionnaire count is waited for; the field and sync tables are checked
        // directly once the list has loaded.
        StandIn.waitFor(() -> rows("QuestionnareList") == 4);
        assertEquals(3, rows("field_table"));
        assertTrue(rows("sync_table") > 0);
    }

    @Test
    public void allJobsPagingRefreshAndTheEnds() throws Exception {
        PendingPM screen = open();
        // radioButton2 is All Jobs: seven records, so page 2 holds 7 - 5 = 2 rows.
        touch(screen, R.id.radioButton2);
        waitForPage(screen, "1", "7", 5);
        assertEquals("AllJobs", pref("JobList"));
        pageThrough(screen, R.id.button_Previous, R.id.button_Next, () -> text(screen, R.id.text_Pno).equals("2")
                && text(screen, R.id.records).equals("7") && count(screen, R.id.calllistview) == 2);
        // A blank typed into the filter leaves the page number at 2, so the filter does not reset
        // paging.
        type(screen, R.id.tvFilterATMID, " ");
        assertEquals("2", text(screen, R.id.text_Pno));
        screen.findViewById(R.id.ref).performClick();
        // Refresh shows the List Updated toast, then goes back to page 1.
        assertEquals("List Updated", toast());
        waitForPage(screen, "1", "7", 5);
        // Spinner position 0 returns to My Jobs, six records.
        select(screen, R.id.pmspin, 0);
        waitForPage(screen, "1", "6", 5);
    }

    @Test
    public void theLocalFilterMinimiseAndTheBadge() throws Exception {
        // A queued PMCallClose for one call makes the badge read 1.
        queueJob("PMCallClose", "P2003");
        PendingPM screen = open();
        assertEquals("1", text(screen, R.id.tvNoOfPendingUpdate));
        screen.findViewById(R.id.btnFilter).performClick();
        type(screen, R.id.tvFilterATMID, "zenith");
        // The filter narrows the loaded rows at once, so the two matching calls are read with no
        // wait.
        assertEquals(Arrays.asList("P2002", "P2005"), tickets(screen));
        ListView list = (ListView) screen.findViewById(R.id.calllistview);
        screen.findViewById(R.id.minimisepm).performClick();
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.visiblayout_pm).getVisibility());
    }

    @Test
    public void aSearchThroughTheFilterScreenReloadsTheList() throws Exception {
        PendingPM screen = open();
        masters();
        // A name search gives two calls; a second search with an empty first term and a second
        // value gives three.
        search(screen, R.id.search_ATM, "Orbit");
        waitForPage(screen, "1", "2", 2);
        assertEquals(Arrays.asList("P2003", "P2006"), tickets(screen));
        search(screen, R.id.search_ATM, "", "Waiting for Parts");
        waitForPage(screen, "1", "3", 3);
        assertEquals(Arrays.asList("P2002", "P2004", "P2006"), tickets(screen));
    }

    @Test
    public void anOwnRowClosesWithTheStoredQuestionnaireAndOpensItsHistory() throws Exception {
        PendingPM screen = open();
        // The questionnaire must be stored before closing, because the close form's question views
        // are counted against its four entries: four questions yield eight child views.
        StandIn.waitFor(() -> rows("QuestionnareList") == 4);
        GridView grid = tapRow(screen, R.id.calllistview, 0);
        assertEquals(Arrays.asList("PM Completed", "Upload Image", "Acknowledgement", "PM Details", "PM History"), labels(grid));
        Intent close = tapSlot(screen, grid, 0);
        assertEquals("PMCallClose", close.getStringExtra("Callclose"));
        Activity closing = Robolectric.buildActivity(ClosePendingJob.class, close).setup().get();
        assertEquals(8, ((LinearLayout) closing.findViewById(R.id.llQuestions)).getChildCount());
        // The row is tapped again to get a new grid before the remaining slots are tried.
        grid = tapRow(screen, R.id.calllistview, 0);
        assertEquals(FileAttach.class.getName(), tapSlot(screen, grid, 1).getComponent().getClassName());
        Intent history = tapSlot(screen, grid, 4);
        assertEquals(PreviousJobHistory.class.getName(), history.getComponent().getClassName());
        assertEquals("PM", history.getStringExtra("PreviousJobHistory"));
    }

    @Test
    public void thePmLoadAndTheMastersSyncKeepEachOthersListsInEitherOrder() throws Exception {
        // Runs twice: first the sync service before the screen opens, then the screen before the
        // sync; the shared tables are emptied each time so every count starts at zero.
        for (boolean pmFirst : new boolean[]{false, true}) {
            SQLiteDatabase db = new SyncDBAdapter(app).open().getDatabaseInstance();
            for (String table : new String[]{"sync_table", "field_table", "QuestionnareList", "tbl_closure_substatus", "tbl_save_jobs"}) {
                db.execSQL("DELETE FROM " + table);
            }
            StandIn.signIn(app, "ravi", "ravi123");
            PendingPM screen = pmFirst ? open() : null;
            // When the screen goes first, its four questions must be stored before the sync
            // starts, so the overlap is real.
            StandIn.waitFor(() -> !pmFirst || rows("QuestionnareList") == 4);
            // The service is created and given one start command, then the main looper runs ten
            // seconds of queued work.
            Robolectric.buildService(SyncService.class).create().startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            // The sync stores two closure sub-statuses.
            StandIn.waitFor(() -> rows("tbl_closure_substatus") == 2);
            screen = pmFirst ? screen : open();
            // Both orders must end with four questions and three field rows, showing that neither
            // writer removed the other's rows.
            StandIn.waitFor(() -> rows("QuestionnareList") == 4 && rows("field_table") == 3);

            Activity closing = Robolectric.buildActivity(ClosePendingJob.class,
                    tapSlot(screen, tapRow(screen, R.id.calllistview, 0), 0)).setup().get();
            Spinner subStatus = (Spinner) closing.findViewById(R.id.spClosureSubStatus);
            // Three spinner entries come from the two stored sub-statuses.
            assertEquals(3, subStatus.getCount());
            subStatus.setSelection(1);
            ((Spinner) closing.findViewById(R.id.spResponseCategory)).setSelection(1);
            LinearLayout questions = (LinearLayout) closing.findViewById(R.id.llQuestions);
            assertEquals(8, questions.getChildCount());
            ((EditText) questions.getChildAt(3)).setText("80");
            type(closing, R.id.etComments, "Serviced");
            closing.findViewById(R.id.btnSave).performClick();
            // The save queues the close locally in tbl_save_jobs under PMCallClose, with the
            // answers in COL8.
            Cursor queued = db.rawQuery("Select COL8 from tbl_save_jobs where TBL_NAME = 'PMCallClose'", null);
            assertTrue(queued.moveToFirst());
            assertEquals("Q1=Yes;Q2=80;Q3=;Q4=", queued.getString(0));
            queued.close();
        }
    }

    @Test
    public void anotherEngineersRowOffersDetailsAndHistoryAndAClosedCallSaysSo() throws Exception {
        PendingPM screen = open();
        // Marking the call closed in the local table makes the next tap on row 1 show the
        // completed message instead of the grid.
        new SyncDBAdapter(app).open().getDatabaseInstance()
                .execSQL("UPDATE pending_calls SET STAGE='Call Closed' WHERE TICKET_NUMBER='P2002'");
        tapRow(screen, R.id.calllistview, 1);
        assertEquals("This Call already Completed!", dialogMessage());

        // Spinner position 1 is All Jobs: page 2 of seven holds two rows, one of them another
        // engineer's call, which is found by its number.
        select(screen, R.id.pmspin, 1);
        waitForPage(screen, "1", "7", 5);
        screen.findViewById(R.id.button_Next).performClick();
        waitForPage(screen, "2", "7", 2);
        GridView grid = tapRow(screen, R.id.calllistview, tickets(screen).indexOf("P2007"));
        assertEquals(Arrays.asList("PM Details", "PM History"), labels(grid));
        // For another engineer's call, slot 0 opens JobDetails.
        assertEquals(JobDetails.class.getName(), tapSlot(screen, grid, 0).getComponent().getClassName());
    }

    @Test
    public void aRowDialsAndItsAddressDialogOpensTheMap() throws Exception {
        PendingPM screen = open();
        ListView list = (ListView) screen.findViewById(R.id.calllistview);
        View row = list.getAdapter().getView(0, null, list);
        // The SIM is set ready so the call button can start its dial intent.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        row.findViewById(R.id.artistpm).performClick();
        assertEquals("tel:9845110000", shadowOf(screen).getNextStartedActivity().getDataString());

        // The address dialog's maps button opens ACTION_VIEW with a geo URI that repeats the
        // coordinates as the query.
        row.findViewById(R.id.text_location_pm).performClick();
        Dialog address = ShadowDialog.getLatestDialog();
        address.findViewById(R.id.txtmaps).performClick();
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:12.9716,77.5946?q=12.9716,77.5946", map.getDataString());
    }

    @Test
    public void aReplyWithAnEmptyBodyClosesTheWaitDialog() throws Exception {
        // A local server answers every path with a SOAP envelope whose Body is empty, and the
        // screen must still dismiss its wait dialog.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            byte[] body = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<soap:Body/></soap:Envelope>").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        empty.start();
        try {
            pref("URL_LINK", "http://127.0.0.1:" + empty.getAddress().getPort() + "/MobileAPI/AndroidWebservice.asmx");
            start(PendingPM.class);
            // Read right after start, so the latest dialog is the one shown while the request
            // runs.
            Dialog wait = ShadowDialog.getLatestDialog();
            StandIn.waitFor(() -> !wait.isShowing());
        } finally {
            // Stopping in finally frees the port even when the wait fails.
            empty.stop(0);
        }
    }

    @Test
    public void anInvalidSessionReturnsToLoginWithTheGuidCleared() throws Exception {
        // Overwriting the GUID after sign-in makes the first load report an invalid session; the
        // neutral button clears the GUID.
        pref("GUID", "expired");
        start(PendingPM.class);
        StandIn.waitFor(() -> "Invalid Session".equals(dialogMessage()));
        ActionScreensTest.press(android.app.AlertDialog.BUTTON_NEUTRAL);
        assertEquals("", pref("GUID"));
    }
}
