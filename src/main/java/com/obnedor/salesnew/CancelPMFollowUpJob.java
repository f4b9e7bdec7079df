/*
 * Builds the follow-up form and preselects the call's current sub-status. On Save it checks each
 * field in turn, showing the first failure in a dialog, and otherwise queues the values through
 * ActionScreen.queue(). Opportunity mode is decided once in onCreate; it drives both whether the
 * probability field is shown and whether it is checked.
 */
package com.obnedor.salesnew;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Follow-up notes for a job or an opportunity (extra flag = "Followup"): the sub-status (the
 * call's own preselected), comments, the next follow-up date and, for an opportunity (extra
 * Probability), the probability. The row is queued for SyncService.
 */
public class CancelPMFollowUpJob extends ActionScreen {

	private Spinner subStatus;
	private EditText comments, nextDate, probability;
	private boolean opportunity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.followup);
		((TextView) findViewById(R.id.tvTicketNo)).setText(ticketNo);
		subStatus = (Spinner) findViewById(R.id.spSubStatus);
		comments = (EditText) findViewById(R.id.etComments);
		nextDate = (EditText) findViewById(R.id.etNextDate);
		probability = (EditText) findViewById(R.id.etProbability);
		fill(subStatus, "Select SUBVALS from tbl_sub_status");
		String current = getIntent().getStringExtra("SubStatus");
		@SuppressWarnings("unchecked")
		int position = ((ArrayAdapter<String>) subStatus.getAdapter()).getPosition(current);
		subStatus.setSelection(Math.max(position, 0));
		// The mode depends on whether the Probability extra is present, not on its value, so an
		// empty Probability still shows the field.
		opportunity = getIntent().hasExtra("Probability");
		probability.setVisibility(opportunity ? View.VISIBLE : View.GONE);
		probability.setText(getIntent().getStringExtra("Probability"));
		saveAndBackButtons();
	}

	void save() {
		String date = nextDate.getText().toString().trim();
		String percent = probability.getText().toString().trim();
		if (chosen(subStatus).equals("")) {
			message("Please Select Sub Status");
		} else if (comments.getText().toString().trim().equals("")) {
			message("Please Enter Comments");
		} else if (!isDate(date)) {
			message("Please Enter the Next Follow-Up Date as dd/MM/yyyy");
		} else if (opportunity && !percent.matches("\\d{1,3}") || opportunity && Integer.parseInt(percent) > 100) {
			message("Please Enter a Probability from 0 to 100");
		} else {
			// The flag extra names the queued table. Probability is sent as "" for a job so the
			// later columns keep their positions.
			queue(getIntent().getStringExtra("flag"), chosen(subStatus), comments.getText().toString().trim(), date,
					opportunity ? percent : "", serverTime());
		}
	}

	private static boolean isDate(String text) {
		// Non-lenient parsing rejects a day 32 or a month 13 instead of rolling it into the next
		// month or year. An empty string throws, so an empty date is refused.
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
		format.setLenient(false);
		try {
			format.parse(text);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
