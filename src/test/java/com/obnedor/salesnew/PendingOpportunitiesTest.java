/*
 * Exercises the Pending Opportunities screen under Robolectric with a signed-in session, using the
 * Install-suffixed view ids this screen has. Opening the screen waits for the first All Jobs page,
 * eight records shown five at a time, and then reads rows through a fresh adapter view each time.
 * Besides the list and its paging, the tests bind the RecyclerView adapter by hand, run the search
 * filter activity on its own and pass its result back to this screen, and tap each row's call,
 * message, mail and address controls. The map and new-opportunity launches, logout and session
 * expiry are covered last.
 */
package com.obnedor.salesnew;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obnedor.salesnew.adapter.PendingDBAapter;
import com.obnedor.salesnew.adapter.RecyclerViewOpportunitiesAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Pending Opportunities tab, as NewHomeTab starts it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PendingOpportunitiesTest extends ListScreenJobs {

    @Before
    public void session() throws Exception {
        StandIn.signIn(app, "ravi", "ravi123");
    }

    /** Opens the tab: with an empty cache it fetches page 1 of All Jobs. */
    private PendingOpportunities open() throws Exception {
        // loaded returns once the list has five rows; the extra wait also requires page 1 and
        // eight records, confirming that All Jobs is the default view.
        PendingOpportunities screen = loaded(PendingOpportunities.class, R.id.calllistviewInstall, 5);
        waitForPage(screen, "1", "8", 5);
        return screen;
    }

    private void waitForPage(final Activity a, final String page, final String records, final int rows) throws Exception {
        StandIn.waitFor(() -> text(a, R.id.text_PnoInstall).equals(page) && text(a, R.id.recordsInstall).equals(records)
                && count(a, R.id.calllistviewInstall) == rows);
    }

    /**
     * Opportunity numbers are read from each row's enquiry-number view, not the docket view that
     * the job screens use.
     */
    private List<String> tickets(Activity a) {
        return tickets(a, R.id.calllistviewInstall, R.id.tvEnquiryNo);
    }

    /**
     * Builds a new row view for the position, so what it shows matches the adapter's data at the
     * moment of the call.
     */
    private static View row(Activity a, int position) {
        ListView list = (ListView) a.findViewById(R.id.calllistviewInstall);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void theFirstPageShowsEachRowsProbabilityBand() throws Exception {
        PendingOpportunities screen = open();
        assertEquals(Arrays.asList("Q3001", "Q3002", "Q3003", "Q3004", "Q3005"), tickets(screen));
        assertEquals("AllJobs", pref("JobList"));
        // The first four rows show four different bands in row order; the third row's band uses
        // the battery drawable.
        int[] bands = {R.drawable.low_severity, R.drawable.mid_severity, R.drawable.ic_battery70, R.drawable.high_severity};
        for (int i = 0; i < bands.length; i++) {
            ImageView icon = (ImageView) row(screen, i).findViewById(R.id.probability);
            assertEquals(bands[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void aRowWithoutAProbabilityShowsNoBand() {
        // The database work here runs offline, so the screen draws only from the cached table; the
        // row inserted with its probability fields empty must leave the band image without a
        // drawable.
        offline();
        new PendingDBAapter(app).open().insertPendingOpportunities("1", "g", "O1", "1", "1", "", "", "Open", "01/12/2026",
                "31/12/2026", "Vikram Shah", "Acme", "Pune", "Main Road", "MH", "411001", "Asha", "98450", "a@b.c", "18.5",
                "73.8", "1000", "01/12/2026", "05/12/2026", "Canon", "AC1");
        PendingOpportunities screen = start(PendingOpportunities.class);
        assertNull(((ImageView) row(screen, 0).findViewById(R.id.probability)).getDrawable());
    }

    @Test
    public void theRecyclerAdapterBindsEachRowsOwnValuesAndBand() throws Exception {
        PendingOpportunities screen = open();
        ArrayList<HashMap<String, String>> data = new ArrayList<>();
        HashMap<String, String> opportunity = new HashMap<>();
        opportunity.put("mAccount", "Acme Bank");
        opportunity.put("mProbability", "35");
        opportunity.put("mEmail", "contact0@example.com");
        data.add(opportunity);
        // The adapter is used with no layout pass: the holder is created against a parent that has
        // a layout manager, position 0 is bound, and the views are read straight from the holder.
        RecyclerViewOpportunitiesAdapter adapter = new RecyclerViewOpportunitiesAdapter(screen, data);
        RecyclerView parent = new RecyclerView(screen);
        parent.setLayoutManager(new LinearLayoutManager(screen));
        RecyclerViewOpportunitiesAdapter.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals(1, adapter.getItemCount());
        assertEquals("Acme Bank", text(holder.itemView, R.id.tvAccount));
        ImageView band = (ImageView) holder.itemView.findViewById(R.id.probability);
        // A probability of 35 binds the low-severity drawable.
        assertEquals(R.drawable.low_severity, shadowOf(band.getDrawable()).getCreatedFromResId());
        holder.itemView.findViewById(R.id.artistmail).performClick();
        // Tapping mail on a bound row must leave the activity running.
        assertFalse(screen.isFinishing());
    }

    /**
     * Overloads the inherited text helper for a View, as holders and dialogs are not activities.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void allJobsPagingAndRefresh() throws Exception {
        PendingOpportunities screen = open();
        // Eight records at five a page leave 8 - 5 = 3 rows on page 2.
        pageThrough(screen, R.id.button_PreviousInstall, R.id.button_NextInstall, () -> text(screen, R.id.text_PnoInstall).equals("2")
                && text(screen, R.id.recordsInstall).equals("8") && count(screen, R.id.calllistviewInstall) == 3);
        screen.findViewById(R.id.refInstall).performClick();
        // Refresh returns to page 1 of All Jobs.
        waitForPage(screen, "1", "8", 5);
        // Spinner position 0 is My Jobs, six records.
        select(screen, R.id.Installspin, 0);
        waitForPage(screen, "1", "6", 5);
    }

    @Test
    public void theAccountFilterItsClearButtonMinimiseAndTheBadge() throws Exception {
        // One queued Followup entry makes the badge read 1 once the screen opens.
        queueJob("Followup", "Q3002");
        PendingOpportunities screen = open();
        assertEquals("1", text(screen, R.id.tvNoOfPendingUpdateInstall));
        screen.findViewById(R.id.btnFilterInstall).performClick();
        // The typed account text leaves a single row; the clear button empties the box and
        // restores all five rows of the page.
        type(screen, R.id.tvFilterATMIDInstall, "orbit");
        assertEquals(Arrays.asList("Q3003"), tickets(screen));
        screen.findViewById(R.id.clrbtn).performClick();
        assertEquals("", text(screen, R.id.tvFilterATMIDInstall));
        assertEquals(5, tickets(screen).size());
        // After minimise, rows built afterwards have their detail block gone.
        screen.findViewById(R.id.minimiseinstall).performClick();
        assertEquals(View.GONE, row(screen, 0).findViewById(R.id.visiblayout_jobs).getVisibility());
    }

    @Test
    public void aSearchChecksItsDateOrderAndFiltersByStatus() throws Exception {
        masters();
        PendingOpportunities screen = open();
        // The search button starts the filter screen for a result; building that activity from the
        // captured intent lets the test run the filter screen and pass its result back by hand.
        screen.findViewById(R.id.search_ATMInstall).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).peekNextStartedActivityForResult();
        Activity filter = Robolectric.buildActivity(PendingOpportunityFilteration.class, request.intent).setup().get();
        // A From date later than its To date shows the date-order message; the expected-close pair
        // is then checked the same way with its own message.
        type(filter, R.id.Siteedit_Search_From_DateInstall, "12-5-2026");
        type(filter, R.id.Siteedit_Search_To_DateInstall, "12-1-2026");
        filter.findViewById(R.id.Sitebutton_Search_ATMInstall).performClick();
        assertEquals("Date From cannot be greater than Date To", dialogMessage());
        type(filter, R.id.Siteedit_Search_From_DateInstall, "");
        type(filter, R.id.Siteedit_Search_To_DateInstall, "");
        type(filter, R.id.Siteedit_Search_From_Date_exp_from, "1-20-2027");
        type(filter, R.id.Siteedit_Search_To_Date_exp_from, "1-10-2027");
        filter.findViewById(R.id.Sitebutton_Search_ATMInstall).performClick();
        assertEquals("'Expexcted Closed Date From' cannot be greater than 'Expexcted Closed Date To'", dialogMessage());
        // No result is set while a date check fails, so nothing reaches the list screen.
        assertNull(shadowOf(filter).getResultIntent());

        type(filter, R.id.Siteedit_Search_From_Date_exp_from, "");
        type(filter, R.id.Siteedit_Search_To_Date_exp_from, "");
        ((Spinner) filter.findViewById(R.id.Status)).setSelection(1);
        filter.findViewById(R.id.Sitebutton_Search_ATMInstall).performClick();
        // receiveResult passes the filter screen's code and intent to the list screen, as the
        // system would when the filter screen finishes.
        shadowOf(screen).receiveResult(request.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        waitForPage(screen, "1", "3", 3);
        assertEquals(Arrays.asList("Q3001", "Q3004", "Q3007"), tickets(screen));
    }

    @Test
    public void theMapAndANewOpportunity() throws Exception {
        PendingOpportunities screen = open();
        screen.findViewById(R.id.mapbtnInstall).performClick();
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(MapViewActivity.class.getName(), map.getComponent().getClassName());
        // The map is given the enquiry numbers of the visible page, in the same order as the list.
        assertEquals(tickets(screen), map.getStringArrayListExtra("ATMSite"));
        screen.findViewById(R.id.newopportunity).performClick();
        Intent create = shadowOf(screen).getNextStartedActivity();
        assertEquals(PMCallCreate.class.getName(), create.getComponent().getClassName());
        // New opportunity opens PMCallCreate in newopportunity mode and, unlike the row forms,
        // sends no ticket number.
        assertEquals("newopportunity", create.getStringExtra("CallType"));
        assertNull(create.getStringExtra("ticketNo"));
    }

    @Test
    public void aRowTapOffersTheSixOpportunityActions() throws Exception {
        PendingOpportunities screen = open();
        GridView grid = tapRow(screen, R.id.calllistviewInstall, 0);
        // The six actions offered when row 0 is tapped.
        assertEquals(Arrays.asList("Close", "Follow-Up", "Edit Product", "Add Contact", "Add Competitor", "Opportunity Details"),
                labels(grid));
        Intent close = tapSlot(screen, grid, 0);
        assertEquals(ClosePendingJob.class.getName(), close.getComponent().getClassName());
        assertEquals("OpportunityCallClose", close.getStringExtra("Callclose"));
        Intent followUp = tapSlot(screen, grid, 1);
        assertEquals(CancelPMFollowUpJob.class.getName(), followUp.getComponent().getClassName());
        // Slot 1 passes the row's probability, 10 for row 0, on to the follow-up screen.
        assertEquals("10", followUp.getStringExtra("Probability"));
        // Entries 0 and 1 are never read, as the loop starts at 2; they let the slot index select
        // the expected CallType directly.
        String[] forms = {null, null, "editproduct", "addcontact", "addcompetitor", "opportunitydetails"};
        for (int slot = 2; slot < 6; slot++) {
            Intent form = tapSlot(screen, grid, slot);
            assertEquals(forms[slot], form.getStringExtra("CallType"));
            assertEquals("Q3001", form.getStringExtra("ticketNo"));
        }
    }

    @Test
    public void aRowDialsMessagesMailsAndShowsItsAddress() throws Exception {
        PendingOpportunities screen = open();
        // The SIM is set ready before dialling, as in the other list tests.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        row(screen, 0).findViewById(R.id.artistcall).performClick();
        assertEquals("tel:9845210000", shadowOf(screen).getNextStartedActivity().getDataString());

        // The mail button opens a dialog with three choices; the SMS choice and the messaging-app
        // choice both carry the row's contact number.
        row(screen, 0).findViewById(R.id.artistmail).performClick();
        Dialog message = ShadowDialog.getLatestDialog();
        message.findViewById(R.id.txtmsg).performClick();
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals("smsto:9845210000", sms.getDataString());
        message.findViewById(R.id.txtwhatsapp).performClick();
        assertTrue(shadowOf(screen).getNextStartedActivity().getDataString().contains("phone=919845210000"));
        message.findViewById(R.id.txtmail).performClick();
        Intent mail = shadowOf(screen).getNextStartedActivity();
        // The email choice starts a chooser, so the ACTION_SEND intent is read from inside it
        // through EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertFalse(screen.isFinishing());

        // Row 4 has no contact number, so the messaging-app choice shows a message pointing to
        // email instead.
        row(screen, 4).findViewById(R.id.artistmail).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtwhatsapp).performClick();
        assertEquals("Contact Number is not provided. Please try Email", dialogMessage());

        // Row 1's address dialog shows its pin code, and its maps button opens a geo URI with the
        // coordinates repeated as the query.
        row(screen, 1).findViewById(R.id.text_location).performClick();
        Dialog address = ShadowDialog.getLatestDialog();
        assertEquals("411001", ((TextView) address.findViewById(R.id.txtpincode)).getText().toString());
        address.findViewById(R.id.txtmaps).performClick();
        assertEquals("geo:18.5204,73.8567?q=18.5204,73.8567", shadowOf(screen).getNextStartedActivity().getDataString());
        // Row 3 has no coordinates, so the maps button shows a message instead of starting an
        // activity.
        row(screen, 3).findViewById(R.id.text_location).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtmaps).performClick();
        assertEquals("Geo-Location for that Merchant Not Provided", dialogMessage());
    }

    @Test
    public void logoutEndsTheSessionAndStopsTheSync() throws Exception {
        PendingOpportunities screen = open();
        screen.findViewById(R.id.logout).performClick();
        // Confirming logout must clear the GUID, stop SyncService and finish the screen.
        ActionScreensTest.press(AlertDialog.BUTTON_POSITIVE);
        StandIn.waitFor(() -> pref("GUID").isEmpty());
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(SyncService.class.getName(), stopped.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anInvalidSessionReturnsToLoginWithTheGuidCleared() throws Exception {
        // Overwriting the GUID after sign-in makes the first load report an invalid session; the
        // neutral button then clears it.
        pref("GUID", "expired");
        start(PendingOpportunities.class);
        StandIn.waitFor(() -> "Invalid Session".equals(dialogMessage()));
        ActionScreensTest.press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("", pref("GUID"));
    }
}
