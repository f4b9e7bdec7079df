package com.obnedor.salesnew.adapter;

import android.content.Context;

/** Grid dialog labels, in the slot order of the caller's click handler. */
public class ImageAdapterAllJobs extends CategoryGridAdapter {

	public String[] categoryContentAllJobs = {"Jobs Details", "Previous Jobs"};

	public ImageAdapterAllJobs(Context context) {
		super(context);
	}

	String[] labels() {
		return categoryContentAllJobs;
	}
}
