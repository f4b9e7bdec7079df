/*
 * Binds maps describing pending installation jobs to list rows, caching each row's views in a
 * ViewHolder stored as the row's tag. For each position, getView fills the docket, date, customer,
 * product, contact and engineer fields, shortening some of them with ellipsize. It shows or hides
 * a layout according to the static PendingInstallation.KEY_VISIBLE flag, and it hides the call
 * icon when the contact number is empty. Tapping the icon opens the dialer with that number when
 * the SIM is ready; otherwise it shows a dialog.
 */
package com.obnedor.salesnew.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnedor.salesnew.PendingInstallation;
import com.obnedor.salesnew.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PendingInstallationListAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private static LayoutInflater inflater = null;
	SharedPreferences preferences;
	String strEngCode, visib_install;

	public PendingInstallationListAdapter(Activity a,
			ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder vHolder;
		if (convertView == null) {

			vi = inflater.inflate(
					R.layout.activity_pending_installations_list_row, null);
			vHolder = new ViewHolder();
			// Recorded only when the row is first inflated, so a recycled row keeps the position
			// it was created for.
			vHolder.position = position;
			RelativeLayout relativeMainLayout = (RelativeLayout) vi
					.findViewById(R.id.siterelativeInstall);
			vHolder.visibnew = (LinearLayout) vi
					.findViewById(R.id.visiblayout_install);
			vHolder.tvDocketNumber = (TextView) vi
					.findViewById(R.id.tvDocketNumberInstall);
			vHolder.tvJobDate = (TextView) vi
					.findViewById(R.id.tvJobDateInstall);
			vHolder.tvCustomerName = (TextView) vi
					.findViewById(R.id.tvCustomerNameInstall);
			vHolder.tvProductDesc = (TextView) vi
					.findViewById(R.id.tvProductInstall);
			vHolder.tvContactPerson = (TextView) vi
					.findViewById(R.id.tvContactPersonInstall);
			vHolder.tvContactNumber = (TextView) vi
					.findViewById(R.id.tvContactNumberInstall);
			vHolder.imgcall = (ImageView) vi.findViewById(R.id.artistinstall);
			vHolder.tvEngName = (TextView) vi
					.findViewById(R.id.txtEngineerInstall);

			vi.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) vi.getTag();
		}

		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		strEngCode = preferences.getString("EngineerCode", "");

		HashMap<String, String> siteList = data.get(position);

		vHolder.tvDocketNumber.setText(siteList
				.get("ticketno"));
		vHolder.tvJobDate.setText(siteList.get("jobDate"));
		vHolder.tvCustomerName.setText(ellipsize(
				siteList.get("customerName"), 20));
		vHolder.tvProductDesc.setText(ellipsize(
				siteList.get("productDescription"), 15));
		vHolder.tvContactPerson.setText(siteList
				.get("contactPerson"));
		vHolder.tvContactNumber.setText(siteList
				.get("contactNumber"));
		vHolder.tvContactNumber.setPaintFlags(vHolder.tvContactNumber
				.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		vHolder.tvEngName.setText(ellipsize(
				siteList.get("mEngineerName"), 15));

		visib_install = PendingInstallation.KEY_VISIBLE;
		String contno = String.valueOf(vHolder.tvContactNumber.getText());

		// Each map must hold "mCallAcceptedIcon" and "mSla", because trim on a missing entry
		// throws NullPointerException.
		String calliconcolor = siteList
				.get("mCallAcceptedIcon").trim();
		String calllock = siteList.get("mSla").trim();

		// "1" hides the layout and "0" shows it. Any other value leaves the visibility the
		// recycled row already had.
		if (visib_install.equals("1")) {
			vHolder.visibnew.setVisibility(View.GONE);
		} else {
			if (visib_install.equals("0")) {
				vHolder.visibnew.setVisibility(View.VISIBLE);
			}

		}
		// The decision is made from the text just set on the view; TextView shows null as empty
		// text, so a missing number also hides the icon.
		if (contno.equals("")) {
			vHolder.imgcall.setVisibility(View.GONE);

		} else {
			vHolder.imgcall.setVisibility(View.VISIBLE);
		}

		// Each view is tagged with the holder so a click handler can reach the row's views from
		// the clicked view.
		vHolder.tvDocketNumber.setTag(vHolder);
		vHolder.tvJobDate.setTag(vHolder);
		vHolder.tvCustomerName.setTag(vHolder);
		vHolder.tvProductDesc.setTag(vHolder);
		vHolder.tvContactPerson.setTag(vHolder);
		vHolder.tvContactNumber.setTag(vHolder);
		vHolder.tvEngName.setTag(vHolder);
		vHolder.imgcall.setTag(vHolder);

		// A new listener is set on every bind, and it reads the number at click time, so it always
		// uses the row's current contents.
		vHolder.imgcall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isTelephonyEnabled()) {
					ViewHolder vH = (ViewHolder) v.getTag();

					Intent makeACall = new Intent(Intent.ACTION_DIAL);
					// ACTION_DIAL only opens the dialer with the number filled in and does not
					// place the call. For example, " 98765 " becomes "tel:98765".
					makeACall.setData(Uri.parse("tel:"
							+ vH.tvContactNumber.getText().toString().trim()));
					activity.startActivity(makeACall);
				} else {

					AlertDialog.Builder altDialog = new AlertDialog.Builder(
							activity);
					altDialog.setMessage("SIM card not found");
					altDialog.setCancelable(false);
					// The OK button does nothing beyond dismissing the dialog.
					altDialog.setNeutralButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					altDialog.show();
				}
			}
		});
		return vi;
	}

	static class ViewHolder {

		ImageView imgcall;
		TextView tvProductDesc, tvJobDate, tvCustomerName, tvEngName,
				tvDocketNumber, tvContactPerson, tvContactNumber;
		ImageView lockImg;
		LinearLayout visibnew;
		int position;
	}

	private boolean isTelephonyEnabled() {
		TelephonyManager tm = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Any SIM state but SIM_STATE_READY counts as no SIM.
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/**
	 * Input that is null, or no longer than maxLength, is returned unchanged. Longer input is cut
	 * so that the result with "..." is exactly maxLength long: a 26-letter name with maxLength 20
	 * becomes its first 17 letters plus "...". maxLength must be at least 3 for longer input, or
	 * substring gets a negative end and throws.
	 */
	public static String ellipsize(String input, int maxLength) {

		String ellip = "...";
		if (input == null || input.length() <= maxLength
				|| input.length() < ellip.length()) {
			return input;
		}
		return input.substring(0, maxLength - ellip.length()).concat(ellip);
	}
}
