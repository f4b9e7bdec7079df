/*
 * Hosts a custom SignaturePad view inside the layout's frame. On Save it requires strokes and a
 * name, renders the pad onto a white bitmap and writes it as a PNG. It then records the file for
 * upload and starts the upload service before the success dialog finishes the screen. Any failure
 * while writing shows a dialog and leaves the screen open for another try.
 */
package com.obnedor.salesnew;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The customer's acknowledgement: a signature drawn on a pad and the signing person's name. The
 * drawing is saved as a PNG in the app's files folder, queued in sign_attachments and uploaded by
 * AttachmentSendingService.
 */
public class CaptureSignature extends ActionScreen {

	private SignaturePad pad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_signature);
		pad = new SignaturePad(this);
		((FrameLayout) findViewById(R.id.flSignPad)).addView(pad);
		findViewById(R.id.btnClear).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pad.clear();
			}
		});
		saveAndBackButtons();
	}

	void save() {
		String person = ((EditText) findViewById(R.id.etPersonName)).getText().toString().trim();
		// The Path is empty until the first touch and clear() resets it, so this rejects both a
		// blank pad and a wiped one.
		if (pad.path.isEmpty()) {
			message("Please Sign");
		} else if (person.equals("")) {
			message("Please Enter the Person Name");
		} else {
			try {
				File sign = new File(getFilesDir(), "sign_" + ticketNo + "_" + System.currentTimeMillis() + ".png");
				// Width and height are clamped to 1 because createBitmap throws on a zero size,
				// which a pad that was never laid out would report.
				Bitmap bitmap = Bitmap.createBitmap(Math.max(pad.getWidth(), 1), Math.max(pad.getHeight(), 1),
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				// The canvas is painted white first so the PNG has no transparent areas.
				// pad.draw() then adds the view's own background and the stroke path.
				canvas.drawColor(Color.WHITE);
				pad.draw(canvas);
				FileOutputStream out = new FileOutputStream(sign);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				// Folder and file name are stored separately, together with the person's name and
				// the Type extra.
				syncDBAdapter.insertSignAttachments(ticketNo, getFilesDir().getAbsolutePath(), sign.getName(), person,
						getIntent().getStringExtra("Type"));
				// Started after the row is inserted, so the record is already in place when the
				// service runs.
				startService(new Intent(this, AttachmentSendingService.class));
				savedAndFinish();
			} catch (Exception e) {
				message("The signature could not be saved");
			}
		}
	}

	/** A plain drawing pad: the finger's strokes in black. */
	static class SignaturePad extends View {
		/**
		 * Package-visible so save() can test whether anything was drawn.
		 */
		final Path path = new Path();
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		SignaturePad(Context context) {
			super(context);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(4);
			setBackgroundColor(Color.WHITE);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawPath(path, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// DOWN starts a new subpath, so separate strokes are not joined by a line. MOVE and UP
			// extend the stroke to the current point.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				path.moveTo(event.getX(), event.getY());
			} else if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
				path.lineTo(event.getX(), event.getY());
			}
			invalidate();
			// Returning true claims the gesture, which is what makes the later MOVE and UP events
			// of that gesture arrive here.
			return true;
		}

		/**
		 * Only the drawing is reset; the name field keeps what was typed.
		 */
		void clear() {
			path.reset();
			invalidate();
		}
	}
}
