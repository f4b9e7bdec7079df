package com.obnedor.salesnew.adapter;

import android.content.Context;

/** Grid dialog labels, in the slot order of the caller's click handler. */
public class ImageAdapterJobsAccept extends CategoryGridAdapter {

	public String[] categoryContentJobsAccept = {"Accept", "Reject", "Jobs Details", "Previous Jobs"};

	public ImageAdapterJobsAccept(Context context) {
		super(context);
	}

	String[] labels() {
		return categoryContentJobsAccept;
	}
}
