/*
 * Exercises LoginActivity and NewHomeTab against StandIn's server. A good login must start
 * NewHomeTab with "pageno" "1", finish the login screen and fill the session preferences without
 * storing the password there. The remember-me box decides whether the login preference file keeps
 * the password, an empty user name or wrong password shows a dialog and leaves GUID empty, and a
 * GUID already stored skips the form. The home screen must hold five tabs, each with its screen's
 * intent and "pageno" "1".
 */
package com.obnedor.salesnew;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginAndHomeTest {

    /**
     * The Robolectric application whose default preferences the tests read and write.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantPermissions() {
        // Granted before each test, so LoginActivity and the home tabs find both permissions held.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Fills the form and clicks login without waiting; each caller waits for the result it
     * expects.
     */
    private LoginActivity typeAndLogin(String user, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.uname)).setText(user);
        ((EditText) login.findViewById(R.id.pwd)).setText(password);
        ((EditText) login.findViewById(R.id.serverURL)).setText(StandIn.server().baseUrl());
        login.findViewById(R.id.login).performClick();
        return login;
    }

    private static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null only when no dialog has been shown; the latest dialog is expected to carry
        // a message.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void aSeedUserLogsInAndReachesTheHomeScreen() throws Exception {
        final LoginActivity login = typeAndLogin("ravi", "ravi123");
        // peek leaves the started intent recorded, so getNextStartedActivity can still read it
        // below.
        StandIn.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(NewHomeTab.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("pageno"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The session must have a non-empty GUID, EngineerCode "E001", rights "True" and URL_LINK
        // equal to StandIn.serviceUrl(), which is compared as its own value rather than the base
        // URL that was typed.
        assertFalse(prefs.getString("GUID", "").isEmpty());
        assertEquals("E001", prefs.getString("EngineerCode", ""));
        assertEquals("True", prefs.getString("rights", ""));
        assertEquals(StandIn.serviceUrl(), prefs.getString("URL_LINK", ""));
        // The password must not reach the default preferences even when the login succeeds.
        assertFalse(prefs.contains("PASSWORD"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void rememberMeKeepsThePasswordOnlyWhileTicked() throws Exception {
        // Remember-me state lives in its own "Login Preference" file rather than the default
        // preferences; mode 0 is private.
        SharedPreferences saved = app.getSharedPreferences("Login Preference", 0);
        // Runs ticked and then unticked against the same file, so the unticked pass must overwrite
        // what the ticked pass saved.
        for (boolean remember : new boolean[]{true, false}) {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((android.widget.CheckBox) login.findViewById(R.id.CheckBox)).setChecked(remember);
            ((EditText) login.findViewById(R.id.uname)).setText("ravi");
            ((EditText) login.findViewById(R.id.pwd)).setText("ravi123");
            ((EditText) login.findViewById(R.id.serverURL)).setText(StandIn.server().baseUrl());
            login.findViewById(R.id.login).performClick();
            StandIn.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
            assertEquals(remember, saved.getBoolean("saveLogin", false));
            assertEquals(remember ? "ravi123" : "", saved.getString("Password", ""));
            // Clears GUID after each pass, since a stored GUID makes the next LoginActivity
            // forward straight to home without showing the form.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("GUID", "").commit();
        }
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // After the final unticked pass, a new login screen starts with an empty password field.
        assertEquals("", ((EditText) next.findViewById(R.id.pwd)).getText().toString());
    }

    @Test
    public void loginRefusesAnEmptyUserNameAndShowsTheServersMessageForAWrongPassword() throws Exception {
        typeAndLogin("", "x");
        // The empty-name check answers at once, with no wait, before anything is sent.
        assertEquals("Username Cannot be empty", latestDialogMessage());

        final LoginActivity login = typeAndLogin("ravi", "wrong");
        // The wrong password's message comes back asynchronously, so the test waits for it before
        // checking that nothing started.
        StandIn.waitFor(() -> "Invalid Username or Password".equals(latestDialogMessage()));
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        // A refused login leaves GUID at "".
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("GUID", ""));
    }

    @Test
    public void aStoredSessionForwardsStraightToTheHomeScreen() {
        // Any non-empty GUID counts as a stored session when the screen is set up.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("GUID", "stored").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(NewHomeTab.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void theHomeScreenHoldsTheFiveTabsWithThePage() {
        Intent start = new Intent(app, NewHomeTab.class).putExtra("pageno", "1");
        NewHomeTab home = Robolectric.buildActivity(NewHomeTab.class, start).setup().get();
        TabHost tabs = home.getTabHost();
        String[][] expected = {{"Jobs", PendingJobs.class.getName()}, {"Installation", PendingInstallation.class.getName()},
                {"PM", PendingPM.class.getName()}, {"Opportunities", PendingOpportunities.class.getName()},
                {"Reports", DynamicReportListActivity.class.getName()}};
        for (String[] tab : expected) {
            // Each tab is looked up by its label as tag, and its content intent names the screen
            // and carries "pageno" "1".
            Intent content = shadowOf(shadowOf(tabs).getSpecByTag(tab[0])).getContentAsIntent();
            assertEquals(tab[1], content.getComponent().getClassName());
            assertEquals("1", content.getStringExtra("pageno"));
        }
        // Setting up the home screen makes it the last element of
        // FinishAllActivity.finishTabActivity.
        assertEquals(home, com.obnedor.salesnew.helper.FinishAllActivity.finishTabActivity.lastElement());
    }
}
