/*
 * Decodes an image file at a power-of-two sample size that keeps its longer side within MAX_SIDE,
 * then writes the user name and ATM id in yellow near the bottom-left corner when either is given.
 */
package com.obnedor.salesnew.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Loads an image for upload, scaled down to a bounded size, with the user name and ATM id written
 * on it when they are given.
 */
public class FileCompressing {

	private static final int MAX_SIDE = 1024;

	public FileCompressing(Context context) {
	}

	public Bitmap compressImage(String imagePath, String userName, String atmId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		options.inSampleSize = 1;
		// Doubles the sample size until the longer side fits: a 4000x3000 photo gives 4000, 2000,
		// then 1000, so it decodes at sample 4 as 1000x750.
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		if (bitmap == null) {
			return null;
		}
		// When both parts are null or empty, the trimmed stamp is empty and the bitmap is returned
		// unmarked.
		String stamp = ((userName == null ? "" : userName) + " " + (atmId == null ? "" : atmId)).trim();
		if (stamp.length() > 0) {
			// A decoded bitmap is immutable, so a mutable copy is made for the Canvas to draw on.
			bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.YELLOW);
			paint.setTextSize(Math.max(12, bitmap.getHeight() / 20));
			new Canvas(bitmap).drawText(stamp, 8, bitmap.getHeight() - 8, paint);
		}
		return bitmap;
	}
}
