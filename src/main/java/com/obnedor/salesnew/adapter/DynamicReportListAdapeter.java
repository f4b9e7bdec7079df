/*
 * Feeds a report list with one row per map in the given list, each row showing that map's value
 * under DynamicReportListActivity.REPORT_TITLE. Positions double as item ids, and a row view
 * handed back for reuse is refilled rather than inflated again.
 */
package com.obnedor.salesnew.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnedor.salesnew.DynamicReportListActivity;
import com.obnedor.salesnew.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row per report, showing the map's REPORT_TITLE value.
 */
public class DynamicReportListAdapeter extends BaseAdapter {

	/**
	 * The caller's own list, not a copy, so the rows follow whatever it holds when the view next
	 * asks.
	 */
	private final ArrayList<HashMap<String, String>> data;
	private final LayoutInflater inflater;

	public DynamicReportListAdapeter(Activity a, ArrayList<HashMap<String, String>> d) {
		data = d;
		inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A reused row already holds the dynamic_report_row layout, so only its title text is
		// reset.
		View vi = convertView;
		if (vi == null)
			vi = inflater.inflate(R.layout.dynamic_report_row, parent, false);
		TextView title = (TextView) vi.findViewById(R.id.tvReportTitle);
		title.setText(data.get(position).get(DynamicReportListActivity.REPORT_TITLE));
		return vi;
	}
}
