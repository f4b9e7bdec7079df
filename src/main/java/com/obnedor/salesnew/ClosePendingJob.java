/*
 * Builds the closing form from the master tables, showing each optional section only when its pref
 * is "Yes" and its query returns rows. For a PM close it adds one answer view per stored question.
 * save() checks the fields in a fixed order, then the mandatory questions. Only after all checks
 * pass does it write answers, photo attachments, the local stage change and the queued row. Photos
 * picked for image questions are copied in onActivityResult and held in photos by question index
 * until save.
 */
package com.obnedor.salesnew;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Closes a job, PM call or opportunity (extra Callclose names the kind): closure sub-status,
 * response category and material type for the product category, hours spent, comments and, for a
 * PM call, the stored questionnaire. One row is queued for SyncService and the call is marked
 * 'Call Closed' in its pending table.
 */
public class ClosePendingJob extends ActionScreen {

	/**
	 * Base request code. Each image question asks with PICK_IMAGE plus its index, so the result
	 * can be routed back to that question.
	 */
	private static final int PICK_IMAGE = 100;

	private String callClose;
	private Spinner closureSubStatus, responseCategory, materialType;
	private EditText hoursSpent, comments;
	/**
	 * Set once in onCreate, so save() only requires a section that was actually shown.
	 */
	private boolean needsResponse, needsMaterial, needsHours;
	/**
	 * questions, answers and photos share one index: row i of QuestionnareList, its answer view
	 * and, for an image question, its copied file.
	 */
	private final List<String[]> questions = new ArrayList<String[]>();
	private final List<View> answers = new ArrayList<View>();
	private final Map<Integer, File> photos = new HashMap<Integer, File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.close_job);
		callClose = getIntent().getStringExtra("Callclose");
		String category = getIntent().getStringExtra("ProdCategory");
		// A missing ProdCategory becomes "" so it can be bound as a query argument; it then
		// matches only rows whose category is empty.
		category = category == null ? "" : category;
		((TextView) findViewById(R.id.tvTicketNo)).setText(ticketNo);
		closureSubStatus = (Spinner) findViewById(R.id.spClosureSubStatus);
		responseCategory = (Spinner) findViewById(R.id.spResponseCategory);
		materialType = (Spinner) findViewById(R.id.spMaterialType);
		hoursSpent = (EditText) findViewById(R.id.etHoursSpent);
		comments = (EditText) findViewById(R.id.etComments);
		fill(closureSubStatus, "Select SUBVALS from tbl_closure_substatus");
		// fill() returns the row count without "--Select--", so this section is needed only when
		// the category has at least one response category.
		needsResponse = fill(responseCategory,
				"Select RESPONSE_CATEGORY from tbl_response_category where PRODUCT_CATEGORY = ?", category) > 0;
		// The && means the material query runs only when the pref is "Yes"; otherwise the spinner
		// is left unfilled and hidden.
		needsMaterial = "Yes".equals(preferences.getString("MaterialType_Option", ""))
				&& fill(materialType, "Select MATERIAL_TYPE from tbl_material_master where PRODUCT_CATEGORY = ?", category) > 0;
		needsHours = "Yes".equals(preferences.getString("HoursSpent_Option", ""));
		findViewById(R.id.llResponseCategory).setVisibility(needsResponse ? View.VISIBLE : View.GONE);
		findViewById(R.id.llMaterialType).setVisibility(needsMaterial ? View.VISIBLE : View.GONE);
		hoursSpent.setVisibility(needsHours ? View.VISIBLE : View.GONE);
		if ("PMCallClose".equals(callClose)) {
			showQuestionnaire((LinearLayout) findViewById(R.id.llQuestions));
		}
		saveAndBackButtons();
	}

	private void showQuestionnaire(LinearLayout container) {
		Cursor cursor = syncDBAdapter.getDatabaseInstance().rawQuery(
				"Select SRNO, QUESTION_CODE, QUESTION, ANSWERS_TYPE, MANADATORY_VALUES, DEFAULT_VALUE from QuestionnareList", null);
		while (cursor.moveToNext()) {
			final String[] q = new String[6];
			for (int i = 0; i < q.length; i++) {
				// Null columns become "" so the later equals checks and string joins never meet
				// null.
				q[i] = cursor.getString(i) == null ? "" : cursor.getString(i);
			}
			// Taken before the add, so index is this question's position in all three lists.
			final int index = questions.size();
			questions.add(q);
			TextView label = new TextView(this);
			// A MANADATORY_VALUES of exactly "True" marks the question as required: it is shown
			// with an asterisk and enforced in save().
			label.setText(q[2] + ("True".equals(q[4]) ? " *" : ""));
			container.addView(label);
			View answer;
			if ("Image".equalsIgnoreCase(q[3])) {
				Button pick = new Button(this);
				pick.setText("Pick photo");
				pick.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The request code is 100 + index; for example the fourth question (index
						// 3) asks with 103.
						startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE + index);
					}
				});
				answer = pick;
			} else {
				EditText text = new EditText(this);
				// DEFAULT_VALUE prefills text answers, so a mandatory question with a default
				// passes unless the user clears it.
				text.setText(q[5]);
				answer = text;
			}
			answers.add(answer);
			container.addView(answer);
		}
		cursor.close();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Undoes the offset. A request code below 100, or one beyond the question count, gives an
		// index outside the range and is ignored.
		int index = requestCode - PICK_IMAGE;
		if (resultCode == RESULT_OK && data != null && data.getData() != null && index >= 0 && index < answers.size()) {
			try {
				// The file is named from the ticket, the QUESTION_CODE and a timestamp. A second
				// pick for the same question replaces its map entry.
				photos.put(index, copyImage(data.getData(), ticketNo + "_" + questions.get(index)[1]));
				((Button) answers.get(index)).setText("Photo added");
			} catch (Exception e) {
				message("The image could not be read");
			}
		}
	}

	private String answerOf(int index) {
		View answer = answers.get(index);
		if (answer instanceof EditText) {
			return ((EditText) answer).getText().toString().trim();
		}
		// An image question counts as answered only once a photo has been copied for it.
		return photos.containsKey(index) ? photos.get(index).getName() : "";
	}

	void save() {
		String remarks = comments.getText().toString().trim();
		if (chosen(closureSubStatus).equals("")) {
			message("Please Select Closure Sub Status");
		} else if (needsResponse && chosen(responseCategory).equals("")) {
			message("Please Select Response Category");
		} else if (needsMaterial && chosen(materialType).equals("")) {
			message("Please Select Material Type");
		} else if (needsHours && hoursSpent.getText().toString().trim().equals("")) {
			message("Please Enter Hours Spent");
		} else if (remarks.equals("")) {
			message("Please Enter Comments");
		} else {
			StringBuilder packed = new StringBuilder();
			for (int i = 0; i < questions.size(); i++) {
				// Mandatory questions are checked before anything is written, so a missing answer
				// leaves every table untouched.
				if ("True".equals(questions.get(i)[4]) && answerOf(i).equals("")) {
					message("Please Answer: " + questions.get(i)[2]);
					return;
				}
				// Answers are packed as CODE=answer pairs joined by ";", e.g. Q1=Yes;Q2=12. A
				// non-PM close has no questions and packs "".
				packed.append(i > 0 ? ";" : "").append(questions.get(i)[1]).append('=').append(answerOf(i));
			}
			syncDBAdapter.deleteAllAnswers();
			for (int i = 0; i < questions.size(); i++) {
				String[] q = questions.get(i);
				// Each answer row also carries the closing comments.
				syncDBAdapter.insertIntoAllAnswers(q[0], q[1], q[2], answerOf(i), q[4], remarks);
				if (photos.containsKey(i)) {
					File photo = photos.get(i);
					syncDBAdapter.insertQuestionnaireFileAttachments(ticketNo, q[1], photo.getAbsolutePath(),
							photo.getName(), q[2], "No", getIntent().getStringExtra("atmID"));
				}
			}
			// The callClose kind picks the pending table and its key column. Any kind other than
			// PM or opportunity updates pending_site_call_list by TICKET_NUMBER.
			syncDBAdapter.getDatabaseInstance().execSQL("PMCallClose".equals(callClose)
					? "UPDATE pending_calls SET STAGE = 'Call Closed' WHERE TICKET_NUMBER = ?"
					: "OpportunityCallClose".equals(callClose)
					? "UPDATE pending_opportunities_call_list SET STAGE = 'Call Closed' WHERE ENQUIRY_NUMBER = ?"
					: "UPDATE pending_site_call_list SET STAGE = 'Call Closed' WHERE TICKET_NUMBER = ?", new Object[]{ticketNo});
			// The upload service is started only when at least one photo attachment was recorded.
			if (!photos.isEmpty()) {
				startService(new Intent(this, AttachmentSendingService.class));
			}
			// Hidden spinners give "" through chosen(), so the column positions stay fixed
			// whichever sections were shown. queue() then shows the dialog that finishes the
			// screen.
			queue(callClose, chosen(closureSubStatus), chosen(responseCategory), chosen(materialType),
					hoursSpent.getText().toString().trim(), remarks, serverTime(), packed.toString());
		}
	}
}
