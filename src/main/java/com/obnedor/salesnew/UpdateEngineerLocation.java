/*
 * Runs as a started Android service that reports the device's location to a SOAP web service. Each
 * start command does three things: it reads the GUID and endpoint from default shared preferences,
 * drops the listeners it registered before, and registers one GPS listener and one network
 * listener. Both listeners ask for a minimum interval of 60000 ms and a minimum distance of 150 m.
 * Each fix becomes a four-string array of guid, latitude, longitude and provider tag, which is
 * handed to a background task that builds a TraceEngineer request and sends it through Connection.
 * onDestroy removes the listeners.
 */
package com.obnedor.salesnew;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.obnedor.salesnew.helper.Connection;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class UpdateEngineerLocation extends Service {
	private static String SOAP_ACTION1 = "Synergy.ICRM/TraceEngineer";
	private static String NAMESPACE = "Synergy.ICRM";
	/**
	 * Assigned from the URL_LINK preference on every start command. It is static, so each task
	 * reads whatever value was stored last when it runs.
	 */
	private static String URL;
	private static String METHOD_NAME1 = "TraceEngineer";

	SharedPreferences preferences;

	/**
	 * guid is read by the listeners when a fix arrives, so a later start command changes the guid
	 * sent with every later fix.
	 */
	String guid, latitude, longitude;
	LocationManager lm;
	Location location, location_Net;
	LocationListener mlocListener, mlocListenerNetwork;

	@Override
	public IBinder onBind(Intent intent) {

		// Returning null means the service cannot be bound and runs only through start commands.
		return null;
	}

	public UpdateEngineerLocation() {

	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/** Stops the fixes of the listeners that the last start command registered. */
	private void removeListeners() {
		LocationManager mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (mlocListener != null) {
			mlocManager.removeUpdates(mlocListener);
		}
		if (mlocListenerNetwork != null) {
			mlocManager.removeUpdates(mlocListenerNetwork);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		try {

			preferences = PreferenceManager.getDefaultSharedPreferences(this);
			// With the empty default, a missing GUID is sent as an empty string rather than
			// failing. The log shows only whether it is set.
			guid = preferences.getString("GUID", "");
			URL = preferences.getString("URL_LINK", "");
			Log.i("UpdateEngineerLocation", "Guid " + (guid.length() > 0 ? "set" : "empty"));
			Log.i("UpdateEngineerLocation", "URL " + URL);

			LocationManager mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// This must run before the listener fields are overwritten, because the old references
			// are lost afterwards and those listeners could no longer be removed.
			removeListeners();
			mlocListener = new MyLocationListener();
			mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					60000, 150, mlocListener);

			// Every start command replaces the pair of listeners registered before it, and
			// onDestroy removes them.
			mlocListenerNetwork = new MyLocationListenerNetwork();
			mlocManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 60000, 150,
					mlocListenerNetwork);

		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return super.onStartCommand(intent, flags, startId);

	}

	public class MyLocationListener implements LocationListener {
		public void onLocationChanged(Location loc) {

			try {
				// The element order matches the indices that doInBackground reads: guid, latitude,
				// longitude, then the tag "GPS".
				String[] service = { guid, Double.toString(loc.getLatitude()),
						Double.toString(loc.getLongitude()), "GPS", };
				GPSLocationProcess traceRequest = new GPSLocationProcess();
				// A new task is created for each fix, because an AsyncTask instance can execute
				// only once.
				traceRequest.execute(service);

			} catch (Exception e) {
				try {
					System.out.println("Exception =" + e);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	}

	/*----------Listener class to get coordinates ------------- */
	public class MyLocationListenerNetwork implements LocationListener {
		public void onLocationChanged(Location loc) {

			try {

				// ("GUID", "latitude", "longitude", "TracedUsing")

				String[] service = { guid, Double.toString(loc.getLatitude()),
						Double.toString(loc.getLongitude()), "NONGPS", };
				// Same array layout as the GPS listener; the tag "NONGPS" marks fixes from the
				// network provider.
				GPSLocationProcess traceRequest = new GPSLocationProcess();
				traceRequest.execute(service);

			} catch (Exception e) {
				try {
					System.out.println("Exception =" + e);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	}

	// =======Class to UpdateLocation Asynchronously==================

	class GPSLocationProcess extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {

			// Stays null if building or sending the request throws, and that null is what
			// onPostExecute then receives.
			String st = null;

			try {
				SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME1);
				request.addProperty("guid", params[0]);
				request.addProperty("latitude", params[1]);
				request.addProperty("longitude", params[2]);
				request.addProperty("TracedUsing", params[3]);

				Connection con = new Connection();
				st = con.checkprogress(request, SOAP_ACTION1, URL);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return st;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// A null result throws here and is caught below, so a failed request shows
				// nothing; only the exact string "Timeout" shows the toast.
				if (result.equals("Timeout")) {
					Toast.makeText(getApplicationContext(),
							"We couldn't connect to server", Toast.LENGTH_SHORT)
							.show();
				} else {

					// Any other reply is parsed as a JSON object, and its "Result" value, when
					// present, is only printed.
					JSONObject jobj = new JSONObject(result);
					String gotResult;
					if (jobj.has("Result")) {
						gotResult = jobj.getString("Result");
						System.out.println("Result  " + gotResult);

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopSelf();
		// Removing both listeners stops further fixes from starting new upload tasks after the
		// service is destroyed.
		removeListeners();
		Log.d("Destroy", "onDestroy");
	}

}
