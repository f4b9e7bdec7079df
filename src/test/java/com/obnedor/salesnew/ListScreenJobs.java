/*
 * Shared base for Robolectric tests of the list screens. Before each test it grants the
 * phone-state and fine-location permissions, and after each test it tears down every activity
 * opened through start. Its static helpers read labels, row counts, ticket numbers and the latest
 * toast or dialog, and they drive row and grid taps, spinner selections, radio touches and a whole
 * search through the filter screen. Its instance helpers switch the network off and seed the
 * default preferences and SyncDBAdapter tables. start gives each screen a "pageno" of "1" and
 * keeps its controller in opened, which close walks after the test; loaded adds a StandIn.waitFor
 * on the list's row count.
 */
package com.obnedor.salesnew;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.obnedor.salesnew.adapter.SyncDBAdapter;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers for the list-screen tests: a screen started as NewHomeTab starts it, against the
 * stand-in, its labels, rows, dialogs and grids.
 */
abstract class ListScreenJobs {

    /**
     * The Robolectric application that the permission, network, preference and database helpers
     * all act on.
     */
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grant() {
        // Runs before each test, so screens that check these two permissions at startup find them
        // granted.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Controllers in the order start opened them; every call to start adds one, and close walks
     * this list after each test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Closes the screens a test opened, as leaving the app does, so that their receivers go too. */
    @After
    public void close() {
        for (ActivityController<?> screen : opened) {
            // Follows the lifecycle order a leaving user causes: pause, then stop, then destroy.
            screen.pause().stop().destroy();
        }
    }

    <T extends Activity> T start(Class<T> screen) {
        // The "pageno" extra of "1" matches what NewHomeTab puts on each tab's intent, which
        // LoginAndHomeTest checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("pageno", "1");
        // setup runs create, start, postCreate, resume and visible, so the screen has begun
        // loading by the time it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Starts the screen online and waits for its first page of the given size. */
    <T extends Activity> T loaded(Class<T> screen, final int list, final int rows) throws Exception {
        final T activity = start(screen);
        // Blocks until the count equals rows exactly; for example,
        // loaded(PendingInstallation.class, R.id.calllistviewInstall, 5) returns once five rows
        // show.
        StandIn.waitFor(() -> count(activity, list) == rows);
        return activity;
    }

    static int count(Activity a, int list) {
        ListView view = (ListView) a.findViewById(list);
        // Reads as 0 while there is no adapter or the list is not VISIBLE, so a screen that hides
        // its list for the empty state counts as empty whatever its adapter holds.
        return view.getAdapter() == null || view.getVisibility() != View.VISIBLE ? 0 : view.getAdapter().getCount();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null both when no dialog has been shown and when the latest dialog has no
        // message.
        return dialog == null || shadowOf(dialog).getMessage() == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Ticket numbers of the rows shown, in order. */
    static List<String> tickets(Activity a, int list, int ticketView) {
        ListView view = (ListView) a.findViewById(list);
        List<String> tickets = new ArrayList<>();
        // Builds each row through getView(i, null, view) rather than reading laid-out children, so
        // rows scrolled off screen are included in adapter order.
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            tickets.add(((TextView) view.getAdapter().getView(i, null, view).findViewById(ticketView)).getText().toString());
        }
        return tickets;
    }

    /** Taps a row and returns the labels of the grid dialog it opens. */
    static GridView tapRow(Activity a, int list, int position) {
        ListView view = (ListView) a.findViewById(list);
        // The item click runs the screen's listener, and StandIn.idle lets any dialog it opens
        // appear before the latest dialog is read; the result is null when the tap opens none.
        shadowOf(view).performItemClick(position);
        StandIn.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : (GridView) dialog.findViewById(R.id.gridview);
    }

    static List<String> labels(GridView grid) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each grid item is cast to String, so an item of another type throws
            // ClassCastException.
            labels.add((String) grid.getAdapter().getItem(i));
        }
        return labels;
    }

    /** Taps a grid slot and returns the screen it starts. */
    static Intent tapSlot(Activity a, GridView grid, int slot) {
        shadowOf(grid).performItemClick(slot);
        // getNextStartedActivity consumes the recorded intent, so a second tap's intent is read
        // fresh; the result is null if the slot started nothing.
        return shadowOf(a).getNextStartedActivity();
    }

    void offline() {
        // A null active network makes ConnectivityManager report that the device is offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    void pref(String key, String value) {
        // commit writes synchronously, so a screen started right afterwards reads the new value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
    }

    String pref(String key) {
        // Defaults to "", so a key that was never set reads the same as one cleared to "".
        return PreferenceManager.getDefaultSharedPreferences(app).getString(key, "");
    }

    void queueJob(String table, String ticket) {
        // Stores one save job for the given table and ticket number with every other field empty;
        // one call gives a pending-update badge of "1".
        new SyncDBAdapter(app).open().insertSaveJobs("ravi", "g", table, 0, ticket, "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
    }

    /** Fills the master lists the filter screen reads, as FnListValuesSync gives them. */
    void masters() {
        // Seeds the master rows whose values the filter screen's spinners and fields show.
        SyncDBAdapter sync = new SyncDBAdapter(app).open();
        sync.insertRecords("WildCard", "Contains", "True");
        sync.insertRecords("Substatus", "--Select--", "True");
        sync.insertRecords("Substatus", "Waiting for Parts", "False");
        sync.insertRecords("probability", "--Select--", "True");
        sync.insertFieldsInstall("Account", "Account", "True");
    }

    /** Runs a search through the filter screen that the search button starts, and hands its result back. */
    static void search(Activity screen, int searchButton, String text, String... callType) {
        // The search button starts the filter screen for a result; peek leaves that request
        // recorded so its intent can be reused below.
        screen.findViewById(searchButton).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(screen).peekNextStartedActivityForResult();
        assertEquals(PendingOpportunityFilteration.class.getName(), request.intent.getComponent().getClassName());
        // The filter screen is built with the very intent the list screen sent, so it sees the
        // same extras.
        Activity filter = Robolectric.buildActivity(PendingOpportunityFilteration.class, request.intent).setup().get();
        type(filter, R.id.Siteedit_Search_ValueInstall, text);
        Spinner types = (Spinner) filter.findViewById(R.id.Sitespinner_Search_CallTypeInstall);
        // Selects each spinner entry that equals one of callType; with several matches the last
        // one stays selected, and with none passed no selection is made.
        for (int i = 0; i < types.getCount(); i++) {
            if (Arrays.asList(callType).contains(types.getItemAtPosition(i))) {
                types.setSelection(i);
            }
        }
        filter.findViewById(R.id.Sitebutton_Search_ATMInstall).performClick();
        // Hands the filter's result code and intent back through onActivityResult, as the system
        // would on its return.
        shadowOf(screen).receiveResult(request.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
    }

    /** Previous on the first page and Next on the last say so; Next in between loads the last page. */
    static void pageThrough(Activity a, int previous, int next, java.util.concurrent.Callable<Boolean> onLastPage) throws Exception {
        // The two end-of-list toasts differ only in the case of "You", so each end is checked
        // against its own text.
        a.findViewById(previous).performClick();
        assertEquals("Sorry! you cannot move further", toast());
        a.findViewById(next).performClick();
        // Next from the first page loads the following page; onLastPage decides when it has
        // arrived before Next is pressed again.
        StandIn.waitFor(onLastPage);
        a.findViewById(next).performClick();
        assertEquals("Sorry! You cannot move further", toast());
    }

    /** Selects a spinner item as a user would: after the screen's pending layout, which reports earlier selections. */
    static void select(Activity a, int spinner, int position) {
        // Idling first lets the layout from earlier selections report them, so they are not mixed
        // with this one; with DeviceSpinnerShadow, setSelection itself no longer calls the
        // listener.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        // A second idle lets the layout after this selection report it to the screen's listener.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    static void touch(Activity a, int radio) {
        RadioButton button = (RadioButton) a.findViewById(radio);
        long t = android.os.SystemClock.uptimeMillis();
        // Only an ACTION_DOWN at (1, 1) is dispatched, with t as both down time and event time, so
        // this reaches the button's touch handling rather than performClick.
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        StandIn.idle();
    }
}
