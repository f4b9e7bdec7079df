/*
 * Builds one list row per site from four parallel string lists passed by the caller. On a tap it
 * either reports a missing location or opens a geo: Uri for any maps app to handle.
 */
package com.obnedor.salesnew;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The points of a list page (extras Latitude, Longitude, ATMID, ATMSite), one row each; tapping a
 * point opens it in a maps app.
 */
public class MapViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_view);
		final ArrayList<String> latitudes = getIntent().getStringArrayListExtra("Latitude");
		final ArrayList<String> longitudes = getIntent().getStringArrayListExtra("Longitude");
		ArrayList<String> names = getIntent().getStringArrayListExtra("ATMID");
		ArrayList<String> sites = getIntent().getStringArrayListExtra("ATMSite");
		final ArrayList<String> labels = new ArrayList<String>();
		ArrayList<String> rows = new ArrayList<String>();
		// The four lists are read at the same index and the loop runs to the sites count, so each
		// other list must be at least that long.
		for (int i = 0; i < sites.size(); i++) {
			labels.add(sites.get(i) + " - " + names.get(i));
			// A row shows "site - id" and the coordinates, or "No location" when either coordinate
			// is blank.
			rows.add(labels.get(i) + "\n" + (located(latitudes.get(i), longitudes.get(i))
					? latitudes.get(i) + ", " + longitudes.get(i) : "No location"));
		}
		ListView list = (ListView) findViewById(R.id.lvPoints);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
				// The same check as the row text, so a row marked "No location" gives a dialog
				// instead of a map.
				if (!located(latitudes.get(i), longitudes.get(i))) {
					new AlertDialog.Builder(MapViewActivity.this).setMessage("Location for " + labels.get(i) + " Not Provided")
							.setNeutralButton("OK", null).show();
					return;
				}
				String point = latitudes.get(i) + "," + longitudes.get(i);
				// The point is used both as centre and as query, with the label in parentheses as
				// the pin's name. For example 12.9,77.5 gives geo:12.9,77.5?q=12.9,77.5(label).
				// Uri.encode keeps spaces or symbols in the label from breaking the Uri.
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("geo:" + point + "?q=" + point + "(" + Uri.encode(labels.get(i)) + ")")));
			}
		});
	}

	/**
	 * Null and whitespace-only values both count as missing; the text is not checked to be a
	 * number.
	 */
	private static boolean located(String latitude, String longitude) {
		return latitude != null && longitude != null && !latitude.trim().equals("") && !longitude.trim().equals("");
	}
}
