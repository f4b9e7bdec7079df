/*
 * Checks the four list screens with the network off and rows inserted straight into
 * PendingDBAapter. Each of the three pending screens is started once on an empty table and must
 * show its empty-state view; after two rows are inserted, a fresh start must list both rows with
 * records "12", pages "2" and page "1". Opportunities is checked only with rows present.
 */
package com.obnedor.salesnew;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.obnedor.salesnew.adapter.PendingDBAapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The four list screens, started as NewHomeTab starts them, show their cached tables (offline). */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest extends ListScreenJobs {

    /**
     * Opened again before each test and shared by the insert steps of that test.
     */
    private PendingDBAapter db;

    @Before
    public void withoutNetwork() {
        // Switched off before any screen starts, so every start in this class sees no network.
        offline();
        db = new PendingDBAapter(app).open();
    }

    /**
     * rows is checked against the adapter's count; the fixed "12" and "2" match the "12" and "2"
     * that each inserted row carries, not the two rows actually inserted.
     */
    private static void assertShows(Activity a, int list, int records, int pages, int page, int rows) {
        assertEquals(rows, ((ListView) a.findViewById(list)).getAdapter().getCount());
        assertEquals("12", text(a, records));
        assertEquals("2", text(a, pages));
        assertEquals("1", text(a, page));
    }

    @Test
    public void pendingJobsShowsItsCachedRowsOrTheEmptyState() {
        // On an empty table the empty-state view is VISIBLE; the later start is a new activity
        // that reads the rows inserted after this one.
        assertEquals(View.VISIBLE, start(PendingJobs.class).findViewById(R.id.norecordss).getVisibility());
        for (String t : new String[]{"J1", "J2"}) {
            db.insertPendingJobs("1", "g", t, "Person", "Customer", "01/12/2026", "12.9", "77.5", "12", "2", "Printer",
                    "98450", "Open", "Visit", "No", "Yes", "Printer", "E001", "Ravi Kumar", "Yes", "0");
        }
        // Two inserts give two rows, while the labels show the "12" and "2" passed into each row.
        assertShows(start(PendingJobs.class), R.id.calllistview, R.id.records, R.id.textTotalPages, R.id.text_Pno, 2);
    }

    @Test
    public void pendingInstallationShowsItsCachedRowsOrTheEmptyState() {
        assertEquals(View.VISIBLE, start(PendingInstallation.class).findViewById(R.id.norecordssInstall).getVisibility());
        for (String t : new String[]{"I1", "I2"}) {
            db.insertPendingInstallation("1", "g", t, "Person", "Customer", "01/12/2026", "12.9", "77.5", "12", "2",
                    "Scanner", "98450", "Open", "Visit", "No", "Yes", "Scanner", "E001", "Ravi Kumar", "Yes", "0");
        }
        assertShows(start(PendingInstallation.class), R.id.calllistviewInstall, R.id.recordsInstall,
                R.id.textTotalPagesInstall, R.id.text_PnoInstall, 2);
    }

    @Test
    public void pendingPmShowsItsCachedRowsOrTheEmptyState() {
        assertEquals(View.VISIBLE, start(PendingPM.class).findViewById(R.id.norecord).getVisibility());
        for (String t : new String[]{"P1", "P2"}) {
            db.insertPMCalls("1", "g", t, "Bank", "01/12/2026", "12.9", "77.5", "12", "2", "PM", "Printer", "Person",
                    "98450", "01/06/2026", "Printer", "E001", "Ravi Kumar", "Site", "Main Road");
        }
        assertShows(start(PendingPM.class), R.id.calllistview, R.id.records, R.id.textTotalPages, R.id.text_Pno, 2);
    }

    @Test
    public void pendingOpportunitiesShowsItsCachedRows() {
        for (String t : new String[]{"O1", "O2"}) {
            db.insertPendingOpportunities("1", "g", t, "12", "2", "", "60", "Open", "01/12/2026", "31/12/2026",
                    "Vikram Shah", "Acme", "Pune", "Main Road", "MH", "411001", "Asha", "98450", "a@b.c", "18.5",
                    "73.8", "1000", "01/12/2026", "05/12/2026", "Canon", "AC1");
        }
        assertShows(start(PendingOpportunities.class), R.id.calllistviewInstall, R.id.recordsInstall,
                R.id.textTotalPagesInstall, R.id.text_PnoInstall, 2);
    }
}
