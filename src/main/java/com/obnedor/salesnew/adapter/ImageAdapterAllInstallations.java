package com.obnedor.salesnew.adapter;

import android.content.Context;

/** Grid dialog labels, in the slot order of the caller's click handler. */
public class ImageAdapterAllInstallations extends CategoryGridAdapter {

	public String[] categoryContentAllInstallations = {"Installation Details"};

	public ImageAdapterAllInstallations(Context context) {
		super(context);
	}

	String[] labels() {
		return categoryContentAllInstallations;
	}
}
