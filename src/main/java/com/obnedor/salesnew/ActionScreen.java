package com.obnedor.salesnew;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.obnedor.salesnew.adapter.SyncDBAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * What the action screens share, after AllocationScreen: the session from the prefs, spinners
 * filled from the master tables, AlertDialog messages, and work queued in tbl_save_jobs for
 * SyncService to upload.
 */
public abstract class ActionScreen extends Activity {

	static final String SELECT = "--Select--";

	SyncDBAdapter syncDBAdapter;
	SharedPreferences preferences;
	String ticketNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		syncDBAdapter = new SyncDBAdapter(this);
		syncDBAdapter.open();
		ticketNo = getIntent().getStringExtra("ticketNo");
	}

	@Override
	protected void onDestroy() {
		syncDBAdapter.close();
		super.onDestroy();
	}

	/** What the form's Save button does. */
	abstract void save();

	/** Wires the form's Save button to save() and its Back button to finish(). */
	void saveAndBackButtons() {
		findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** Fills a spinner with "--Select--" and the first column of the query's rows; returns how many rows. */
	int fill(Spinner spinner, String sql, String... args) {
		List<String> items = new ArrayList<String>();
		items.add(SELECT);
		Cursor cursor = syncDBAdapter.getDatabaseInstance().rawQuery(sql, args);
		while (cursor.moveToNext()) {
			items.add(cursor.getString(0));
		}
		cursor.close();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		return items.size() - 1;
	}

	/** The spinner's choice, or "" for "--Select--". */
	static String chosen(Spinner spinner) {
		Object item = spinner.getSelectedItem();
		return item == null || SELECT.equals(item) ? "" : item.toString();
	}

	/** The server's time as AllocationScreen writes it: device time plus pref DATE, "dd/MM/yyyy HH:mm". */
	String serverTime() {
		return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH)
				.format(new Date(System.currentTimeMillis() + preferences.getLong("DATE", 0)));
	}

	void message(String text) {
		new AlertDialog.Builder(this).setMessage(text).setCancelable(false).setNeutralButton("OK", null).show();
	}

	/** Queues one row (TBL_NAME, COL1 = the ticket, then the given columns) and says so. */
	void queue(String table, String... columns) {
		String[] c = Arrays.copyOf(columns, 29);
		for (int i = 0; i < c.length; i++) {
			c[i] = c[i] == null ? "" : c[i];
		}
		syncDBAdapter.insertSaveJobs(preferences.getString("Username", ""), preferences.getString("GUID", ""),
				table, 0, ticketNo, c[0], c[1], c[2], c[3], c[4], c[5], c[6], c[7], c[8], c[9], c[10], c[11], c[12],
				c[13], c[14], c[15], c[16], c[17], c[18], c[19], c[20], c[21], c[22], c[23], c[24], c[25], c[26],
				c[27], c[28]);
		savedAndFinish();
	}

	void savedAndFinish() {
		new AlertDialog.Builder(this).setMessage("Saved Successfully").setCancelable(false)
				.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						setResult(RESULT_OK);
						finish();
					}
				}).show();
	}

	/** Copies a picked or taken image into the app's files folder under a unique name. */
	File copyImage(Uri source, String prefix) throws IOException {
		File target = new File(getFilesDir(), prefix + "_" + System.currentTimeMillis() + ".jpg");
		InputStream in = getContentResolver().openInputStream(source);
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
		return target;
	}
}
