/*
 * Robolectric tests of SyncService, built on the app, pref, loaded and tickets helpers from
 * ListScreenJobs. Before each test a session for ravi is opened, the MyJobs list is chosen and the
 * local sync database is opened. Each test queues rows in tbl_save_jobs, starts the service and
 * then advances the main looper ten seconds per round, checking the server's call records and the
 * local tables between rounds. Two tests point URL_LINK at a local HttpServer to control the
 * replies: one answers every request with 500, and the other holds the first upload's reply until
 * a semaphore is released.
 */
package com.obnedor.salesnew;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.obnedor.salesnew.adapter.SyncDBAdapter;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SyncService as the list screens start it: queued work uploaded, lists and masters refreshed. */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest extends ListScreenJobs {

    private String guid;
    private SyncDBAdapter sync;

    @Before
    public void session() throws Exception {
        guid = StandIn.signIn(app, "ravi", "ravi123");
        // The list choice is stored before any screen or the service reads it.
        pref("JobList", "MyJobs");
        // This opens the database the service also uses, so rows() sees what the service writes
        // and deletes.
        sync = new SyncDBAdapter(app).open();
    }

    /** Starts the service and runs its first round, ten seconds after the start. */
    private void startSync() {
        Robolectric.buildService(SyncService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    private void queue(String table, String ticket, String col5) {
        // Arguments are the user, the session GUID, the kind of work as a table name, 0, the
        // ticket (stored as COL1, as the later query shows), the status and col5; every other
        // column is blank. For Allocation, col5 carries the engineer code to assign.
        sync.insertSaveJobs("ravi", guid, table, 0, ticket, "Resolved", "", "", col5, "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
    }

    /**
     * Returns the number of rows the SQL selects and closes the cursor so repeated polling does
     * not leak cursors.
     */
    private int rows(String sql) {
        Cursor c = sync.getDatabaseInstance().rawQuery(sql, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Returns the first call record with the ticket, or null; the callers here dereference the
     * result, so the server must already hold that ticket.
     */
    private static Map<String, String> call(String ticket) throws Exception {
        synchronized (StandIn.server()) {
            for (Map<String, String> c : StandIn.server().records("call")) {
                if (ticket.equals(c.get("TicketNo"))) {
                    return c;
                }
            }
        }
        return null;
    }

    @Test
    public void anUploadedCloseIsAppliedLeavesTheQueueAndTheOpenListRedraws() throws Exception {
        final PendingJobs screen = loaded(PendingJobs.class, R.id.calllistview, 5);
        queue("ComplaintCallClose", "J1003", "");
        startSync();
        // All three must hold together: the server has J1003 as Closed, the upload queue is empty,
        // and the open screen lists the remaining tickets in order without J1003.
        StandIn.waitFor(() -> "Closed".equals(call("J1003").get("Status"))
                && rows("Select * from tbl_save_jobs") == 0
                && tickets(screen, R.id.calllistview, R.id.tvDocketNumberJob).equals(
                        Arrays.asList("J1001", "J1002", "J1004", "J1005", "J1006")));
        // The closed ticket is also removed from the local pending list table.
        assertEquals(0, rows("Select * from pending_site_call_list where TICKET_NUMBER='J1003'"));
    }

    @Test
    public void aMasterFlagRefillsTheLookupTablesAfterAnUpload() throws Exception {
        queue("Allocation", "J1004", "E002");
        startSync();
        // The two rows in tbl_closure_substatus are taken as the sign that the master refill after
        // the upload has finished.
        StandIn.waitFor(() -> "E002".equals(call("J1004").get("EngineerCode")) && rows("Select * from tbl_closure_substatus") == 2);
        for (String table : new String[]{"sync_table", "field_table_install", "tbl_sub_status", "tbl_callreject_status",
                "tbl_response_category", "tbl_material_master"}) {
            assertTrue(table, rows("Select * from " + table) > 0);
        }
        // At least one notification must have been posted by the round.
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size() > 0);
    }

    @Test
    public void aChangedListIsReloadedIntoItsTable() throws Exception {
        startSync();
        // The first round fills the masters; only then is the accepted call queued, so the next
        // round uploads it.
        StandIn.waitFor(() -> rows("Select * from tbl_closure_substatus") == 2);
        queue("CallAccepted", "J1001", "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The ticket's local row showing CALL_ACCEPTED as Yes proves the list was fetched again
        // after the upload.
        StandIn.waitFor(() -> rows("Select * from pending_site_call_list where TICKET_NUMBER='J1001' and CALL_ACCEPTED='Yes'") == 1);
    }

    @Test
    public void aRowWithNoReplyIsDroppedAfterItsThirdTry() throws Exception {
        final AtomicInteger uploads = new AtomicInteger();
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", exchange -> {
            // String.valueOf turns a missing header into "null", which does not match, so only
            // upload calls are counted.
            if (String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")).endsWith("BulkOfflineSaveJobs")) {
                uploads.incrementAndGet();
            }
            // A length of -1 sends the 500 status with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        broken.start();
        try {
            pref("URL_LINK", "http://127.0.0.1:" + broken.getAddress().getPort() + "/MobileAPI/AndroidWebservice.asmx");
            queue("Followup", "J1002", "");
            startSync();
            for (int round = 0; round < 3; round++) {
                // Each round waits for an upload to have been counted at all, then advances ten
                // seconds to the next round.
                StandIn.waitFor(() -> uploads.get() > 0);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            }
            // Three failed tries mean tries 1, 2 and 3 at 500 each, after which the queue is
            // expected to be empty.
            StandIn.waitFor(() -> rows("Select * from tbl_save_jobs") == 0 && uploads.get() == 3);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            // One more round and a short sleep show that the dropped row is not uploaded a fourth
            // time.
            Thread.sleep(500);
            assertEquals(3, uploads.get());
        } finally {
            broken.stop(0);
        }
    }

    @Test
    public void aLateReplyRemovesTheRowItWasSentFor() throws Exception {
        final Semaphore replies = new Semaphore(0);
        final AtomicInteger uploads = new AtomicInteger();
        HttpServer gate = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool gives each exchange its own thread, so a handler blocked on the semaphore
        // does not hold up other requests.
        gate.setExecutor(Executors.newCachedThreadPool());
        gate.createContext("/", exchange -> {
            if (String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")).endsWith("BulkOfflineSaveJobs")) {
                uploads.incrementAndGet();
                replies.acquireUninterruptibly();
                // A SOAP 1.1 envelope whose BulkOfflineSaveJobsResult text is the JSON
                // {"Result":"1"}; the stub envelope parses it into bodyIn with that result as a
                // property.
                byte[] body = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                        + "<BulkOfflineSaveJobsResponse xmlns=\"Synergy.ICRM\"><BulkOfflineSaveJobsResult>{\"Result\":\"1\"}"
                        + "</BulkOfflineSaveJobsResult></BulkOfflineSaveJobsResponse></soap:Body></soap:Envelope>").getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                // Every other SOAP action gets a 500 with no body.
                exchange.sendResponseHeaders(500, -1);
            }
            exchange.close();
        });
        gate.start();
        try {
            pref("URL_LINK", "http://127.0.0.1:" + gate.getAddress().getPort() + "/MobileAPI/AndroidWebservice.asmx");
            queue("Followup", "J1002", "");
            queue("Followup", "J1004", "");
            startSync();
            StandIn.waitFor(() -> uploads.get() == 1);
            // Rounds 2 and 3 send J1002 again, and its third try drops it; round 4 sends J1004.
            for (int round = 2; round <= 4; round++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            }
            // J1004 is still queued while J1002's reply is held.
            assertEquals(1, rows("Select * from tbl_save_jobs where COL1='J1004'"));
            // Releasing one permit lets the held J1002 reply go out.
            replies.release();
            StandIn.waitFor(() -> uploads.get() == 2);
            StandIn.idle();
            // The late reply for J1002 must leave J1004's row in place; a reply removes only the
            // row its request carried.
            assertEquals(1, rows("Select * from tbl_save_jobs where COL1='J1004'"));
        } finally {
            // Extra permits free any handler threads still waiting, so stop(0) is not left with
            // blocked exchanges.
            replies.release(10);
            gate.stop(0);
        }
    }

    @Test
    public void anInvalidSessionLogsOut() throws Exception {
        // The test expects the server to reject this GUID.
        pref("GUID", "expired");
        startSync();
        // The service clearing the GUID preference marks the logout.
        StandIn.waitFor(() -> pref("GUID").isEmpty());
        List<String> started = new ArrayList<>();
        // Started activities are drained from the application's shadow, because a service starts
        // them through the application context; a null component is recorded as "" to avoid a
        // NullPointerException.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            started.add(i.getComponent() == null ? "" : i.getComponent().getClassName());
        }
        assertTrue(started.contains(LoginActivity.class.getName()));
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size() > 0);
    }
}
