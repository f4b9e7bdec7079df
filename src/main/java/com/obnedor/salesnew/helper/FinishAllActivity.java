/*
 * Holds two static, synchronized Vector lists of activities and tab activities, shared across the
 * whole process.
 */
package com.obnedor.salesnew.helper;

import android.app.Activity;
import android.app.TabActivity;

import java.util.Vector;

public class FinishAllActivity {

	public static Vector<Activity> finishActivity = new Vector<Activity>();

	public static Vector<TabActivity> finishTabActivity = new Vector<TabActivity>();

}
