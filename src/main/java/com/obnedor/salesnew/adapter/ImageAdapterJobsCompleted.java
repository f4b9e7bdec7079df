package com.obnedor.salesnew.adapter;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Grid dialog labels for the engineer's own accepted job, in PendingJobs' slot order; the eighth
 * slot (Allocate) is there only when pref rights is "True".
 */
public class ImageAdapterJobsCompleted extends CategoryGridAdapter {

	public String[] categoryContentJobsCompleted = {"Job Completed", "Follow-Up Notes", "Spare Used",
			"Upload Image", "Acknowledgement", "Jobs Details", "Previous Jobs", "Allocate"};

	public ImageAdapterJobsCompleted(Context context) {
		super(context);
		if (!"True".equals(PreferenceManager.getDefaultSharedPreferences(context).getString("rights", ""))) {
			categoryContentJobsCompleted = java.util.Arrays.copyOf(categoryContentJobsCompleted, 7);
		}
	}

	String[] labels() {
		return categoryContentJobsCompleted;
	}
}
