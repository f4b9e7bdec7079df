package com.obnedor.salesnew.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnedor.salesnew.R;

/**
 * One cell (a placeholder icon and a label) per label of a row-tap grid dialog (layout
 * categorydialog). The callers compare the labels by reference, so each is a distinct literal.
 */
abstract class CategoryGridAdapter extends BaseAdapter {

	private final LayoutInflater inflater;

	CategoryGridAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/** The caller's public label array. */
	abstract String[] labels();

	public int getCount() {
		return labels().length;
	}

	public Object getItem(int position) {
		return labels()[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = (TextView) (convertView != null ? convertView
				: inflater.inflate(R.layout.category_grid_item, parent, false));
		cell.setText(labels()[position]);
		return cell;
	}
}
