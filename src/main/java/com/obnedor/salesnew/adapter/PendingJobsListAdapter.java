/*
 * Binds a list of pending-job rows, each a map of string fields, into recycled row views for a
 * list widget. getView inflates the row layout only for a fresh row and keeps its child views in a
 * ViewHolder stored as the view's tag. On every call it refills the texts from the map at that
 * position, shortens long names with ellipsize, picks a status icon from the acceptance and SLA
 * fields, and wires the call button. That button opens the dialer when isTelephonyEnabled reports
 * a ready SIM, and otherwise shows an alert. A visibility flag read from PendingJobs decides
 * whether one section of every row is shown.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnedor.salesnew.PendingJobs;
import com.obnedor.salesnew.R;
import com.obnedor.salesnew.helper.TinyDB;

import java.util.ArrayList;
import java.util.HashMap;

public class PendingJobsListAdapter extends BaseAdapter{
	
    private Activity activity;
    private ArrayList<HashMap<String,String>> data;
    String strEngCode;
    SharedPreferences preferences;
    private static LayoutInflater inflater=null;
    String visib_jobs;
    TinyDB tinydb;

    public PendingJobsListAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data=d;

        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

        tinydb = new TinyDB(activity);

        View vi=convertView;
        ViewHolder vHolder;
        if(convertView==null){
            vi = inflater.inflate(R.layout.activity_pending_jobs_list_row, null);

            vHolder=new ViewHolder();

            // Set only when the row is first inflated, so a recycled row keeps the position it was
            // created for, not the one it now shows.
            vHolder.position = position;
            final RelativeLayout layout = (RelativeLayout)vi. findViewById(R.id.siterelative);
            vHolder.visibnew = (LinearLayout)vi.findViewById(R.id.visiblayout_jobs);
            vHolder.tvDocketNumber = (TextView) vi.findViewById(R.id.tvDocketNumberJob);
            vHolder.tvJobDate = (TextView) vi.findViewById(R.id.tvJobDateJob);
            vHolder.tvCustomerName = (TextView) vi.findViewById(R.id.tvCustomerNameJob);
            vHolder.tvProductDesc = (TextView) vi.findViewById(R.id.tvProduct);
            vHolder.tvContactPerson = (TextView) vi.findViewById(R.id.tvContactPerson);
            vHolder.tvContactNumber = (TextView) vi.findViewById(R.id.tvContactNumber);
            vHolder.imArtist = (ImageButton) vi.findViewById(R.id.artistcall);
            vHolder.tvEngName = (TextView) vi.findViewById(R.id.txtEngineer);
            vHolder.lockImg = (ImageView)vi.findViewById(R.id.lockImg);
            vi.setTag(vHolder);
        } else{
            vHolder=(ViewHolder)vi.getTag();
        }
        preferences= PreferenceManager.getDefaultSharedPreferences(activity);
        strEngCode=preferences.getString("EngineerCode", "");

        // Each row map must hold "mCallAcceptedIcon" and "mSla", because both values are trimmed
        // directly below and a missing key would throw there.
        HashMap<String, String> jobList = data.get(position);

        vHolder.tvDocketNumber.setText(jobList.get("ticketno"));
        vHolder.tvJobDate.setText(jobList.get("jobDate"));
        // With a limit of 20, a 25-character name becomes its first 17 characters plus "...",
        // exactly 20 long; names of 20 characters or fewer are shown unchanged.
        vHolder.tvCustomerName.setText(ellipsize(jobList.get("customerName"), 20));
        vHolder.tvProductDesc.setText(ellipsize(jobList.get("productDescription"), 15));
        vHolder.tvContactPerson.setText(jobList.get("contactPerson"));
        vHolder.tvContactNumber.setText(jobList.get("contactNumber"));
        vHolder.tvContactNumber.setPaintFlags(vHolder.tvContactNumber.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        vHolder.tvEngName.setText(ellipsize(jobList.get("mEngineerName"), 15));

        visib_jobs = PendingJobs.KEY_VISIBLE;

        final String contno = String.valueOf(vHolder.tvContactNumber.getText());
        final String custname2 = String.valueOf(vHolder.tvCustomerName);
        final String custno1 = tinydb.getString("cno");
        Log.i("contno",contno);
        String accept = jobList.get("mCallAcceptedIcon").trim();
        String sla = jobList.get("mSla").trim();
        System.out.println("MY Sla = "+sla);
        System.out.print("contactno = "+"contactNumber");
        // Both branches set visibility because a recycled row may still carry the previous row's
        // state; with no number text the dial button is hidden.
        if(contno.equals("")) {
            vHolder.imArtist.setVisibility(View.GONE);
        }else {
            vHolder.imArtist.setVisibility(View.VISIBLE);
        }

        // Only "1" and "0" change the section; any other flag value leaves the visibility the
        // recycled row last had.
        if (visib_jobs.equals("1")){
            vHolder.visibnew.setVisibility(View.GONE);
        }
        else if(visib_jobs.equals("0")){
            vHolder.visibnew.setVisibility(View.VISIBLE);
        }

        // "No" in the accepted field takes priority over the SLA text. Otherwise "With in SLA" and
        // "Exceed SLA" pick the in-time and out-of-time icons, and any other text hides the icon,
        // so a stale icon from a recycled row never stays visible.
        if (accept.equals("No")) {
            vHolder.lockImg.setVisibility(View.VISIBLE);
            vHolder.lockImg.setImageResource(R.drawable.icon_no_action_taken);
        }
        else {
            if (sla.equals("With in SLA")) {
                vHolder.lockImg.setVisibility(View.VISIBLE);
                vHolder.lockImg.setImageResource(R.drawable.icon_sla_intime1);
            } else if (sla.equals("Exceed SLA")) {
                vHolder.lockImg.setVisibility(View.VISIBLE);
                vHolder.lockImg.setImageResource(R.drawable.icon_sla_outtime);
            } else {
                vHolder.lockImg.setVisibility(View.GONE);
            }
        }

        vHolder.tvDocketNumber.setTag(vHolder);
        vHolder.tvJobDate.setTag(vHolder);
        vHolder.tvCustomerName.setTag(vHolder);
        vHolder.tvProductDesc.setTag(vHolder);
        vHolder.tvContactPerson.setTag(vHolder);
        vHolder.tvContactNumber.setTag(vHolder);
        vHolder.tvEngName.setTag(vHolder);
        vHolder.imArtist.setTag(vHolder);

        // A new listener replaces the previous binding's listener on every call. The number is
        // read through the button's tag holder at click time, so it is the number this row
        // currently displays. ACTION_DIAL only fills in the dialer; the user still places the
        // call.
        vHolder.imArtist.setOnClickListener(

                new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isTelephonyEnabled()) {
                        ViewHolder vH = (ViewHolder) v.getTag();
                        Intent makeACall = new Intent(Intent.ACTION_DIAL);
                        String contactnum = vH.tvContactNumber.getText().toString();
                        String contactnum1 = contactnum.trim();
                        makeACall.setData(Uri.parse("tel:" + contactnum1));
                        activity.startActivity(makeACall);
                    }else {
                        // No dial is attempted without a ready SIM. The dialog cannot be closed by
                        // back or an outside touch, only by OK, whose handler does nothing beyond
                        // the dialog's own dismissal.
                        AlertDialog.Builder altDialog = new AlertDialog.Builder(activity);
                        altDialog.setMessage("SIM card not found");
                        altDialog.setCancelable(false);
                        altDialog.setNeutralButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                    }
                                });

                        altDialog.show();
                    }
                }
            }
        );


        return vi;
    }

    /**
     * Gives true only when a TelephonyManager is available and reports SIM_STATE_READY; every
     * other SIM state, and a missing service, gives false.
     */
    private boolean isTelephonyEnabled() {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
        }

        return false;
    }

    /**
     * Returns null, and any string no longer than maxLength, unchanged. A longer string is cut to
     * maxLength minus three characters and "..." is appended, so for a limit of 15 a 22-character
     * text becomes 12 characters plus "...".
     */
    public static String ellipsize(String input, int maxLength) {
        String ellip = "...";
        if (input == null || input.length() <= maxLength
                || input.length() < ellip.length()) {
            return input;
        }
        return input.substring(0, maxLength - ellip.length()).concat(ellip);
    }

    static class ViewHolder
    {
        TextView tvDocketNumber , tvJobDate , tvCustomerName , tvProductDesc , tvContactPerson , tvContactNumber, tvEngName;
        LinearLayout visibnew;
        ImageButton imArtist;
        ImageView lockImg;
        int position;
    }
}
