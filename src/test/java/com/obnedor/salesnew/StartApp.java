/*
 * main runs this class through JUnitCore and exits with 0 only if run succeeds. run starts its own
 * StandInServer, separate from the one in StandIn, then builds LoginActivity and walks the
 * window's view tree depth-first, printing each visible TextView's text and hint.
 */
package com.obnedor.salesnew;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

/**
 * The start (not a test): runs the manifest's launcher activity under Robolectric, its host here,
 * against the in-process stand-in server, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        // Set before any Robolectric class loads, so Robolectric instruments the Android classes
        // at run time instead of using preinstrumented jars.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start(0);
        System.out.println("Stand-in server: " + server.baseUrl() + StandInServer.SERVICE_PATH);
        Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        // The server is stopped only when everything before it succeeds.
        server.stop();
    }

    private static void print(View view) {
        // Both INVISIBLE and GONE views return here before their children, so a hidden group hides
        // its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so their text and hints are printed.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String hint = text.getHint() == null ? "" : " (" + text.getHint() + ")";
            System.out.println("  " + view.getClass().getSimpleName() + ": " + text.getText() + hint);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
