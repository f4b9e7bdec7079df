/*
 * Drives the action screens under Robolectric: each test starts a screen with the extras it reads,
 * fills spinners and text fields, presses Save and answers its dialogs. It then checks the dialog
 * text and what reached tbl_save_jobs or the STAGE column of the pending tables. The @Before
 * method seeds the lookup rows the spinners list and the preferences the screens read, and the
 * static helpers are shared with AttachmentsTest. Screens that ask the server for data sign in
 * through StandIn first and wait for the reply.
 */
package com.obnedor.salesnew;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.obnedor.salesnew.adapter.PendingDBAapter;
import com.obnedor.salesnew.adapter.SyncDBAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The action screens that queue work in tbl_save_jobs, each through its own start intent. */
@RunWith(RobolectricTestRunner.class)
public class ActionScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SyncDBAdapter sync;

    /**
     * Seeds one reject reason, closure sub status, response category and material, plus two sub
     * statuses and the user preferences. MaterialType_Option and HoursSpent_Option set to "Yes"
     * make the close screen ask for material and hours, and commit writes them before any screen
     * reads them.
     */
    @Before
    public void masters() {
        sync = new SyncDBAdapter(app).open();
        sync.insertCallRejectStatus("Not my area", "Not my area");
        sync.insertClosureSubStatus("Resolved", "Resolved");
        sync.insertResponseCategory("Part replaced", "Printer");
        sync.insertMaterialMaster("Toner", "Printer");
        sync.insertSubStatus("Open", "Open");
        sync.insertSubStatus("Negotiation", "Negotiation");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Username", "ravi")
                .putString("GUID", "g1").putString("MaterialType_Option", "Yes").putString("HoursSpent_Option", "Yes").commit();
    }

    /**
     * Extras come as key, value pairs, so ("ticketNo", "J1001") becomes one string extra and an
     * odd count throws on the missing value. setup() takes the screen through create, start and
     * resume before it is returned.
     */
    static <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Reads only the newest dialog, so each check sees the message raised by the last action.
     */
    static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Clicks a button of the newest dialog, then runs the main looper's queued tasks, so any work
     * the click posts has finished before the next assertion.
     */
    static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** TBL_NAME and COL1 of every queued row. */
    static List<String> queued() {
        // Opens its own adapter so AttachmentsTest can call it statically. A row queued as table
        // CallAccepted for J1001 reads "CallAccepted J1001", and the list prints as "[CallAccepted
        // J1001]".
        List<String> rows = new ArrayList<>();
        Cursor c = new SyncDBAdapter(RuntimeEnvironment.getApplication()).open().getDatabaseInstance()
                .rawQuery("Select TBL_NAME, COL1 from tbl_save_jobs", null);
        while (c.moveToNext()) {
            rows.add(c.getString(0) + " " + c.getString(1));
        }
        c.close();
        return rows;
    }

    /**
     * Table and key column are spliced into the SQL while the ticket is bound as an argument; the
     * STAGE of the first matching row is returned.
     */
    private String stage(String table, String key, String ticket) {
        Cursor c = sync.getDatabaseInstance().rawQuery("Select STAGE from " + table + " where " + key + " = ?", new String[]{ticket});
        c.moveToFirst();
        String stage = c.getString(0);
        c.close();
        return stage;
    }

    /**
     * Selects every position whose item equals the text, so the last match wins and a missing item
     * leaves the spinner unchanged.
     */
    private static void select(Activity a, int spinner, String item) {
        Spinner s = (Spinner) a.findViewById(spinner);
        for (int i = 0; i < s.getCount(); i++) {
            if (item.equals(s.getItemAtPosition(i))) {
                s.setSelection(i);
            }
        }
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void acceptingAJobConfirmsAndQueuesIt() {
        // CallAccept names the action, here CallAccepted, which is also the queued table name the
        // check expects.
        Activity screen = open(CallAccepted.class, "ticketNo", "J1001", "pageno", "1", "CallAccept", "CallAccepted");
        screen.findViewById(R.id.btnSave).performClick();
        // Save raises a confirmation; its positive button queues the job and shows the success
        // dialog, whose neutral button then finishes the screen.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("[CallAccepted J1001]", queued().toString());
        assertEquals("Saved Successfully", dialogMessage());
        press(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rejectingAJobNeedsAReasonAndRemarksAndMarksItRejected() {
        // A pending job row must exist so the rejection has a STAGE to move to Call Rejected.
        new PendingDBAapter(app).open().insertPendingJobs("1", "g", "J1002", "P", "C", "d", "1", "2", "1", "1", "p",
                "9", "Open", "Call Accepted", "No", "No", "Printer", "E001", "Ravi", "With in SLA", "0");
        Activity screen = open(CallAccepted.class, "ticketNo", "J1002", "pageno", "1", "CallAccept", "CallRejected");
        // Reason is checked before remarks, and neither refusal queues anything.
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals("Please Select a Reason", dialogMessage());
        select(screen, R.id.spRejectReason, "Not my area");
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals("Please Enter Remarks", dialogMessage());
        assertEquals(0, queued().size());

        type(screen, R.id.etRemarks, "Outside my region");
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals("[CallRejected J1002]", queued().toString());
        assertEquals("Call Rejected", stage("pending_site_call_list", "TICKET_NUMBER", "J1002"));
    }

    @Test
    public void closingAJobChecksEachInputAndMarksItClosed() {
        new PendingDBAapter(app).open().insertPendingJobs("1", "g", "J1003", "P", "C", "d", "1", "2", "1", "1", "p",
                "9", "Open", "Work", "No", "Yes", "Printer", "E001", "Ravi", "With in SLA", "0");
        Activity screen = open(ClosePendingJob.class, "ticketNo", "J1003", "pageno", "1", "atmID", "Acme Bank",
                "JobDate", "03/12/2026", "ProdCategory", "Printer", "Callclose", "ComplaintCallClose");
        // Each pair is the message Save shows and the input that clears it. The order must match
        // the screen's own check order, because each round expects exactly the next message with
        // the queue still empty.
        String[][] steps = {{"Please Select Closure Sub Status", "closure"}, {"Please Select Response Category", "response"},
                {"Please Select Material Type", "material"}, {"Please Enter Hours Spent", "hours"}, {"Please Enter Comments", "comments"}};
        for (String[] step : steps) {
            screen.findViewById(R.id.btnSave).performClick();
            assertEquals(step[0], dialogMessage());
            assertEquals(0, queued().size());
            switch (step[1]) {
                case "closure": select(screen, R.id.spClosureSubStatus, "Resolved"); break;
                case "response": select(screen, R.id.spResponseCategory, "Part replaced"); break;
                case "material": select(screen, R.id.spMaterialType, "Toner"); break;
                case "hours": type(screen, R.id.etHoursSpent, "2"); break;
                default: type(screen, R.id.etComments, "Fixed the feeder");
            }
        }
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals("[ComplaintCallClose J1003]", queued().toString());
        assertEquals("Call Closed", stage("pending_site_call_list", "TICKET_NUMBER", "J1003"));
    }

    @Test
    public void closingAPmCallNeedsItsMandatoryAnswers() {
        new PendingDBAapter(app).open().insertPMCalls("1", "g", "P2001", "Acme", "d", "1", "2", "1", "1", "PM", "p",
                "Meena", "9", "d", "Scanner", "E001", "Ravi", "Site", "Addr");
        // Q1 is marked "True" and Q3 "False", so only Q1's blank answer blocks Save.
        sync.insertIntoAllQuestions("1", "Q1", "Is the device clean?", "YesNo", "True", "", "General");
        sync.insertIntoAllQuestions("2", "Q3", "Photo of the device", "Image", "False", "", "Photo");
        // With both options at "No", material and hours drop out of the checks, so only the
        // questions stand between Save and the queue.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("MaterialType_Option", "No")
                .putString("HoursSpent_Option", "No").commit();
        Activity screen = open(ClosePendingJob.class, "ticketNo", "P2001", "pageno", "1", "atmID", "Acme",
                "JobDate", "d", "ProdCategory", "Scanner", "Callclose", "PMCallClose");
        select(screen, R.id.spClosureSubStatus, "Resolved");
        type(screen, R.id.etComments, "Serviced");
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals("Please Answer: Is the device clean?", dialogMessage());
        assertEquals(0, queued().size());

        ((EditText) ((LinearLayout) screen.findViewById(R.id.llQuestions)).getChildAt(1)).setText("Yes");
        // Child 1 of llQuestions is taken as Q1's answer field; the saved answer is read back from
        // quetionnaire_answers afterwards.
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals("[PMCallClose P2001]", queued().toString());
        assertEquals("Call Closed", stage("pending_calls", "TICKET_NUMBER", "P2001"));
        Cursor answers = sync.getDatabaseInstance().rawQuery("Select ANSWERS from quetionnaire_answers where QUESTION_CODE='Q1'", null);
        answers.moveToFirst();
        assertEquals("Yes", answers.getString(0));
        answers.close();
    }

    @Test
    public void followUpOfAnOpportunityNeedsCommentsADateAndAProbability() {
        // SubStatus preselects the spinner, and flag names the queued table, here Followup.
        Activity screen = open(CancelPMFollowUpJob.class, "ticketNo", "Q3001", "pageno", "1", "JobDate", "01/12/2026",
                "SubStatus", "Negotiation", "Probability", "10", "flag", "Followup", "page", "Jobs");
        assertEquals("Negotiation", ((Spinner) screen.findViewById(R.id.spSubStatus)).getSelectedItem());
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals("Please Enter Comments", dialogMessage());
        type(screen, R.id.etComments, "Call back");
        // A calendar day that cannot exist is refused with the dd/MM/yyyy message.
        type(screen, R.id.etNextDate, "31/02/2026");
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals("Please Enter the Next Follow-Up Date as dd/MM/yyyy", dialogMessage());
        type(screen, R.id.etNextDate, "20/12/2026");
        // 140 lies outside 0 to 100; after all three refusals the queue is still empty.
        type(screen, R.id.etProbability, "140");
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals("Please Enter a Probability from 0 to 100", dialogMessage());
        assertEquals(0, queued().size());

        type(screen, R.id.etProbability, "60");
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals("[Followup Q3001]", queued().toString());
    }

    @Test
    public void allocationListsTheServersEngineersAndQueuesTheChoice() throws Exception {
        // Signs in through StandIn before the screen asks the server for its engineers.
        StandIn.signIn(app, "ravi", "ravi123");
        final Activity screen = open(AllocationScreen.class, "ticketNo", "J1004", "engineer", "Ravi Kumar");
        final Spinner engineers = (Spinner) screen.findViewById(R.id.spallEngineer);
        // The engineer list arrives asynchronously, so the test waits until the spinner has an
        // adapter.
        StandIn.waitFor(() -> engineers.getAdapter() != null);
        // The placeholder comes first and the server's engineers follow, so position 2 picks the
        // second engineer.
        assertEquals("[--Select--, Ravi Kumar, Asha Menon, Vikram Shah]", items(engineers).toString());
        engineers.setSelection(2);
        // Idling lets the selection listener run before the comment is typed and Save is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        type(screen, R.id.commentclose_pm, "Closer to the site");
        screen.findViewById(R.id.closebutton_pm).performClick();
        assertEquals("[Allocation J1004]", queued().toString());
    }

    @Test
    public void allocationWithADeadSessionClearsTheStoredGuid() throws Exception {
        StandIn.signIn(app, "ravi", "ravi123");
        // Replacing the GUID after sign-in makes the server answer Invalid Session.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("GUID", "expired").commit();
        open(AllocationScreen.class, "ticketNo", "J1004", "engineer", "0");
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Invalid Session".equals(dialogMessage()));
        press(AlertDialog.BUTTON_NEUTRAL);
        // Passes only if GUID is stored as an empty string, because a removed key would read as
        // the default "x".
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("GUID", "x"));
    }

    /**
     * Reads the spinner items as text, in order, for a one-line comparison.
     */
    private static List<String> items(Spinner s) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < s.getCount(); i++) {
            items.add(String.valueOf(s.getItemAtPosition(i)));
        }
        return items;
    }
}
