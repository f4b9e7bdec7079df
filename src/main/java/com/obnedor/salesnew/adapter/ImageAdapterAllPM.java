package com.obnedor.salesnew.adapter;

import android.content.Context;

/** Grid dialog labels, in the slot order of the caller's click handler. */
public class ImageAdapterAllPM extends CategoryGridAdapter {

	public String[] categoryContentAllPM = {"PM Details", "PM History"};

	public ImageAdapterAllPM(Context context) {
		super(context);
	}

	String[] labels() {
		return categoryContentAllPM;
	}
}
