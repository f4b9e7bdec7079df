package com.obnedor.salesnew.adapter;

import android.content.Context;

import com.obnedor.salesnew.PendingOpportunities;

/**
 * Grid dialog labels for an own installation or opportunity: PendingInstallation and
 * PendingOpportunities both use this class, with different actions per slot, so the labels follow
 * the activity that is given.
 */
public class ImageAdapterInstallationsCompleted extends CategoryGridAdapter {

	public String[] categoryContentInstallationsCompleted;

	public ImageAdapterInstallationsCompleted(Context context) {
		super(context);
		categoryContentInstallationsCompleted = context instanceof PendingOpportunities
				? new String[]{"Close", "Follow-Up", "Edit Product", "Add Contact", "Add Competitor",
						"Opportunity Details"}
				: new String[]{"Work Completed", "Follow-Up", "Installation Details", "Upload Image",
						"Acknowledgement"};
	}

	String[] labels() {
		return categoryContentInstallationsCompleted;
	}
}
