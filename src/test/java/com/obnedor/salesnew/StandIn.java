/*
 * Helpers that every test and screen here relies on: server() starts one StandInServer lazily, and
 * each later call returns that same instance, so records from earlier tests stay in it for the
 * whole run. signIn sends a real Login SOAP request through the app's Connection to serviceUrl()
 * and writes the returned GUID, engineer code and rights, plus the URL and user name, into the
 * default preferences. It must run before a screen or service is built that reads them. waitFor
 * and idle drive Robolectric's main looper, where posted work runs only when a test idles it.
 */
package com.obnedor.salesnew;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.obnedor.salesnew.helper.Connection;
import com.obnedor.salesnew.helper.Utilities;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import java.util.concurrent.Callable;

import stubserver.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: one in-process stand-in server, a session opened through the app's Connection, and polling. */
final class StandIn {
    /**
     * Static and never reset, so tests tell their own records apart by ticket number or engineer
     * code.
     */
    private static StandInServer server;

    /**
     * Synchronized so that two first calls cannot both start a server.
     */
    static synchronized StandInServer server() throws Exception {
        if (server == null) {
            // Port 0 lets the system choose a free port, and baseUrl() then reflects the chosen
            // one.
            server = StandInServer.start(0);
        }
        return server;
    }

    static String serviceUrl() throws Exception {
        return server().baseUrl() + StandInServer.SERVICE_PATH;
    }

    /** Logs in with the stand-in's Login through the app's Connection and stores the prefs the screens read. */
    static String signIn(Context context, String user, String password) throws Exception {
        SoapObject request = new SoapObject(Utilities.NAMESPACE, "Login");
        request.addProperty("username", user);
        request.addProperty("password", password);
        // A fresh login sends an empty guid and IP address.
        request.addProperty("guid", "");
        request.addProperty("IPAddress", "");
        request.addProperty("MobileInfo", "test");
        // checkprogress returns the reply text, which must be JSON holding GUID, EngineerCode and
        // rights; if any key is missing, getString throws and the test fails.
        JSONObject reply = new JSONObject(new Connection().checkprogress(request, "Synergy.ICRM/Login", serviceUrl()));
        String guid = reply.getString("GUID");
        // commit() writes the preferences synchronously, so they are in place when signIn returns.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("GUID", guid).putString("URL_LINK", serviceUrl())
                .putString("Username", user).putString("USER_NAME", user)
                .putString("EngineerCode", reply.getString("EngineerCode"))
                .putString("rights", reply.getString("rights")).commit();
        return guid;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds (or the given ones). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(10, condition);
    }

    static void waitFor(int seconds, Callable<Boolean> condition) throws Exception {
        // Multiplying by 1000L keeps the deadline in long arithmetic, so 10 seconds gives 10000
        // ms.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            // Idling before each check runs whatever background work has posted to the main
            // thread; an exception from the condition ends the wait and fails the test.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The 20 ms sleep gives background threads time to make progress between checks.
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }
}
