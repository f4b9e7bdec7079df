/*
 * Starts a camera or gallery picker and turns whichever result comes back into a file in the app's
 * files folder, then previews it. save() records the last chosen file with its comment and source,
 * then starts the upload service. Only one image is kept: each new pick replaces the field, and a
 * failed read clears it.
 */
package com.obnedor.salesnew;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Attaches an image to a call: a photo from the camera or an image from the gallery, with a
 * comment. The image is kept in the app's files folder, queued in file_attachments and uploaded
 * by AttachmentSendingService.
 */
public class FileAttach extends ActionScreen {

	/**
	 * Request codes for the two pickers; onActivityResult tells the source apart by them.
	 */
	static final int CAMERA = 1, GALLERY = 2;

	private File image;
	/**
	 * Sent as "Yes" or "No" with the attachment to tell a camera photo from a gallery copy.
	 */
	private String isCameraImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_attach);
		findViewById(R.id.btnCamera).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA);
			}
		});
		findViewById(R.id.btnGallery).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), GALLERY);
			}
		});
		saveAndBackButtons();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves any earlier image selected.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		try {
			// Without an output Uri the camera returns only a small Bitmap in the data extra, and
			// that bitmap is what gets saved here.
			if (requestCode == CAMERA && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
				// Named from the ticket plus a timestamp, so repeated photos for one call do not
				// overwrite each other.
				image = new File(getFilesDir(), ticketNo + "_" + System.currentTimeMillis() + ".jpg");
				FileOutputStream out = new FileOutputStream(image);
				((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				isCameraImage = "Yes";
			} else if (requestCode == GALLERY && data.getData() != null) {
				// Gallery images are streamed through copyImage, with the ticket as the file name
				// prefix.
				image = copyImage(data.getData(), ticketNo);
				isCameraImage = "No";
			}
			// Also reached when neither branch matched, in which case the earlier image is shown
			// again.
			if (image != null) {
				((ImageView) findViewById(R.id.ivPreview)).setImageBitmap(BitmapFactory.decodeFile(image.getAbsolutePath()));
			}
		} catch (Exception e) {
			// The field is cleared so save() cannot record a file that may be only partly written.
			image = null;
			message("The image could not be read");
		}
	}

	void save() {
		// Stops a save before any pick has succeeded.
		if (image == null) {
			message("Please Select an Image");
			return;
		}
		// Both the absolute path and the file name are stored, along with the atmID and Type
		// extras the screen was started with.
		syncDBAdapter.insertFileAttachments(ticketNo, image.getAbsolutePath(), image.getName(),
				((EditText) findViewById(R.id.etComments)).getText().toString().trim(), isCameraImage,
				getIntent().getStringExtra("atmID"), getIntent().getStringExtra("Type"));
		startService(new Intent(this, AttachmentSendingService.class));
		savedAndFinish();
	}
}
