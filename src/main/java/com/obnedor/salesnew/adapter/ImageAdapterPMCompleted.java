package com.obnedor.salesnew.adapter;

import android.content.Context;

/** Grid dialog labels, in the slot order of the caller's click handler. */
public class ImageAdapterPMCompleted extends CategoryGridAdapter {

	public String[] categoryContentPMCompleted = {"PM Completed", "Upload Image", "Acknowledgement", "PM Details", "PM History"};

	public ImageAdapterPMCompleted(Context context) {
		super(context);
	}

	String[] labels() {
		return categoryContentPMCompleted;
	}
}
