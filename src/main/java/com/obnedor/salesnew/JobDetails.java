/*
 * Shows a blocking progress dialog while an AsyncTask sends the GetJobDetails SOAP request on a
 * background thread. It then parses the JSON reply on the UI thread into the shared rows list and
 * refreshes the adapter. A failed connection gives a toast and a server Exception is shown in a
 * dialog. An "Invalid Session" exception sends the user back to login and clears the saved
 * session. Rows are plain field/value maps, and a row's value decides what tapping it does.
 */
package com.obnedor.salesnew;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.obnedor.salesnew.adapter.JobDetailsAdapter;
import com.obnedor.salesnew.helper.Connection;
import com.obnedor.salesnew.helper.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The details of one call (extra ticketNo), fetched from the server with GetJobDetails and listed
 * through JobDetailsAdapter. A link row ("url^text") opens the url; a docket row
 * ("ticket^DocketNo") opens the details of that docket.
 */
public class JobDetails extends Activity {

	/**
	 * Shared with JobDetailsAdapter. Rows are only appended on the UI thread in onPostExecute,
	 * after which the adapter is told to refresh.
	 */
	final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
	SharedPreferences preferences;
	String ticketNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_details);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		ticketNo = getIntent().getStringExtra("ticketNo");
		setTitle(ticketNo);
		ListView list = (ListView) findViewById(R.id.lvDetails);
		list.setAdapter(new JobDetailsAdapter(this, rows));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String value = rows.get(position).get("value");
				// A link is recognised anywhere in the value, but only the text before the first ^
				// is parsed and opened as the Uri.
				if (value.contains("http://") || value.contains("https://")) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(value.split("\\^")[0])));
				} else if (value.contains("^DocketNo")) {
					// Opens another JobDetails for the ticket before the ^, so dockets can be
					// followed one screen at a time.
					startActivity(new Intent(JobDetails.this, JobDetails.class).putExtra("ticketNo", value.split("\\^")[0]));
				}
			}
		});
		// The session GUID is read once at start and passed as the task's only parameter.
		new Fetch().execute(preferences.getString("GUID", ""));
	}

	/** The SOAP request this screen sends. */
	SoapObject request(String guid) {
		// The method name doubles as the suffix of the SOAP action built in doInBackground.
		SoapObject request = new SoapObject(Utilities.NAMESPACE, "GetJobDetails");
		request.addProperty("guid", guid);
		request.addProperty("TicketNo", ticketNo);
		return request;
	}

	/** Adds the rows of a reply; false when the reply holds none. */
	boolean read(JSONObject reply) throws Exception {
		// A reply without JobDetails leaves rows unchanged, so onPostExecute goes on to look for
		// an Exception instead.
		if (!reply.has("JobDetails")) {
			return false;
		}
		JSONArray details = reply.getJSONArray("JobDetails");
		for (int i = 0; i < details.length(); i++) {
			// An entry missing Field or Value throws, which onPostExecute catches; entries added
			// before it stay in rows.
			add(details.getJSONObject(i).getString("Field"), details.getJSONObject(i).getString("Value"));
		}
		return true;
	}

	void add(String field, String value) {
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("field", field);
		row.put("value", value);
		rows.add(row);
	}

	private void show(String message, final boolean loggedOut) {
		new AlertDialog.Builder(this).setMessage(message).setCancelable(false)
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only the session case acts on OK; any other message just closes.
						if (loggedOut) {
							Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("finishingallact", "yes");
							startActivity(intent);
							stopService(new Intent(JobDetails.this, UpdateEngineerLocation.class));
							finish();
							// Blanking GUID ends the saved session after the login screen has been
							// started.
							preferences.edit().putString("GUID", "").commit();
						}
					}
				}).show();
	}

	class Fetch extends AsyncTask<String, String, String> {
		ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			progress = ProgressDialog.show(JobDetails.this, null, "Please wait...", true, false);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				SoapObject request = request(params[0]);
				// The SOAP action is "Synergy.ICRM/GetJobDetails", sent to the URL_LINK pref.
				return new Connection().checkprogress(request, "Synergy.ICRM/" + request.getName(),
						preferences.getString("URL_LINK", ""));
			} catch (Exception e) {
				e.printStackTrace();
				// null stands for any connection failure and is turned into a toast on the UI
				// thread.
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			progress.dismiss();
			if (result == null) {
				Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject reply = new JSONObject(result);
				// read() runs on the UI thread here, so adding to rows and notifying the adapter
				// happen together.
				if (read(reply)) {
					((JobDetailsAdapter) ((ListView) findViewById(R.id.lvDetails)).getAdapter()).notifyDataSetChanged();
				} else if (reply.has("Exception")) {
					// The message is shown as it came; only the exact text "Invalid Session" logs
					// the user out.
					show(reply.getString("Exception"), reply.getString("Exception").equals("Invalid Session"));
				}
			} catch (Exception e) {
				// A reply that is not JSON lands here. Only the exact text "Timeout" gets a toast;
				// anything else is dropped silently.
				if (result.equals("Timeout")) {
					Toast.makeText(getApplicationContext(), "Timeout, Please Retry", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
