/*
 * Sets up the confirm form for the ticket from the Intent. On Save it either asks for a Yes in a
 * dialog (accept) or checks the reject fields in order. It then hands the values to the inherited
 * queue(), which stores the job row and shows the dialog that finishes the screen.
 */
package com.obnedor.salesnew;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Accepts or rejects a pending job (extra CallAccept = "CallAccepted" | "CallRejected"). A
 * rejection needs a reason from tbl_callreject_status and remarks, and marks the call 'Call
 * Rejected' in pending_site_call_list. The row is queued for SyncService.
 */
public class CallAccepted extends ActionScreen {

	/**
	 * The CallAccept extra as given. It is both the mode switch and the TBL_NAME passed to
	 * queue(), so any value other than "CallRejected" takes the accept path.
	 */
	private String action;
	private Spinner reason;
	private EditText remarks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_accepted);
		action = getIntent().getStringExtra("CallAccept");
		boolean reject = "CallRejected".equals(action);
		((TextView) findViewById(R.id.tvTicketNo)).setText(ticketNo);
		reason = (Spinner) findViewById(R.id.spRejectReason);
		remarks = (EditText) findViewById(R.id.etRemarks);
		// The reason spinner and remarks sit inside llReject, so on accept they stay hidden and
		// save() never reads them.
		findViewById(R.id.llReject).setVisibility(reject ? View.VISIBLE : View.GONE);
		((TextView) findViewById(R.id.btnSave)).setText(reject ? "Reject" : "Accept");
		if (reject) {
			// Filled only for a rejection, because only the reject path of save() reads this
			// spinner.
			fill(reason, "Select SUBVALS from tbl_callreject_status");
		}
		saveAndBackButtons();
	}

	void save() {
		if (!"CallRejected".equals(action)) {
			new AlertDialog.Builder(this).setMessage("Accept the call " + ticketNo + "?").setCancelable(false)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Queued only after Yes. The columns are "Call Accepted", an empty
							// remark and the server-adjusted time, and unlike a rejection no local
							// table is changed.
							queue(action, "Call Accepted", "", serverTime());
						}
					}).setNegativeButton("No", null).show();
		} else if (chosen(reason).equals("")) {
			// chosen() turns the "--Select--" row into "", so this also catches a spinner the user
			// never touched.
			message("Please Select a Reason");
		} else if (remarks.getText().toString().trim().equals("")) {
			message("Please Enter Remarks");
		} else {
			// The local stage is changed before queue() writes the job row, so
			// pending_site_call_list holds the rejected stage at once rather than after
			// SyncService uploads it.
			syncDBAdapter.getDatabaseInstance().execSQL(
					"UPDATE pending_site_call_list SET STAGE = 'Call Rejected' WHERE TICKET_NUMBER = ?",
					new Object[]{ticketNo});
			// Remarks are trimmed the same way as in the check above, so whitespace-only remarks
			// can never be queued.
			queue(action, chosen(reason), remarks.getText().toString().trim(), serverTime());
		}
	}
}
