/*
 * Binds pending-opportunity rows, each a map of string fields, into recycled row views. getView
 * inflates the row only for a fresh view and keeps its children in a ViewHolder held as the view's
 * tag. It then refills the texts, shortens account, principal and city with ellipsize, and maps
 * the probability text onto one of four icons. It also shows or hides the call and mail buttons
 * depending on whether a number or an email is shown. Tapping the city opens an address dialog,
 * mail opens a message dialog, and call opens the dialer only with a ready SIM. A flag from
 * PendingOpportunities toggles one section of every row.
 */
package com.obnedor.salesnew.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnedor.salesnew.CustomAddressDialog;
import com.obnedor.salesnew.CustomMessageDialog;
import com.obnedor.salesnew.PendingOpportunities;
import com.obnedor.salesnew.R;
import com.obnedor.salesnew.helper.TinyDB;

import java.util.ArrayList;
import java.util.HashMap;

public class PendingOpportunitiesListAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String,String>> data;
    SharedPreferences preferences;
    private static LayoutInflater inflater=null;
    String visib_jobs;
    TinyDB tinydb;
    String strEngCode;
    public PendingOpportunitiesListAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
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
            vi = inflater.inflate(R.layout.activity_pending_opportunities_list_row, null);

            vHolder=new ViewHolder();

            // Recorded only at first inflation; a recycled row keeps this value while it shows
            // other positions.
            vHolder.position = position;
            final RelativeLayout layout = (RelativeLayout)vi. findViewById(R.id.siterelative);
            vHolder.visibnew = (LinearLayout)vi.findViewById(R.id.visiblayout_jobs);
            vHolder.imArtist = (ImageButton)vi.findViewById(R.id.artistcall);
            vHolder.imMail = (ImageButton)vi.findViewById(R.id.artistmail);
            vHolder.probabilityimg=(ImageView)vi.findViewById(R.id.probability);




            vHolder.account = (TextView) vi.findViewById(R.id.tvAccount);
            vHolder.principal = (TextView) vi.findViewById(R.id.tvPrincipal);
            vHolder.expcloseddate=(TextView) vi.findViewById(R.id.tvExpclosedDate);
            vHolder.substatus = (TextView) vi.findViewById(R.id.txtSubStatus);
            vHolder.enquiryno = (TextView) vi.findViewById(R.id.tvEnquiryNo);
            vHolder.name = (TextView) vi.findViewById(R.id.tvContactName);
            vHolder.tvContactNumber = (TextView) vi.findViewById(R.id.tvContactNumber);
            vHolder.tvMail = (TextView) vi.findViewById(R.id.tvMail);
            vHolder.location = (TextView) vi.findViewById(R.id.text_location);
            vHolder.probabilitytv=(TextView) vi.findViewById(R.id.tvprob);


            vi.setTag(vHolder);
        } else{
            vHolder=(ViewHolder)vi.getTag();
        }
        preferences= PreferenceManager.getDefaultSharedPreferences(activity);

        HashMap<String, String> jobList = data.get(position);


        // Limits are 30 for account, 15 for principal and 9 for city, so a 12-character city shows
        // as its first 6 characters plus "...".
        vHolder.account.setText(ellipsize(jobList.get("mAccount"), 30));
        vHolder.principal.setText(ellipsize(jobList.get("mPrincipal"), 15));
        vHolder.expcloseddate.setText(jobList.get("mExcloseDate"));
        vHolder.substatus.setText(jobList.get("mSubstatus"));
        vHolder.enquiryno.setText(jobList.get("mEnquiryNo"));
        vHolder.name.setText(jobList.get("mName"));
        vHolder.tvContactNumber.setText(jobList.get("mMobile"));
        vHolder.tvMail.setText(jobList.get("mEmail"));
        vHolder.probabilitytv.setText(jobList.get("mProbability"));
        vHolder.location.setText(ellipsize(jobList.get("mCity"),9));


        visib_jobs = PendingOpportunities.KEY_VISIBLE;

        // Read back from the TextViews after binding and captured by the mail listener, so the
        // message dialog gets exactly the name and email this row displays.
        final String name = String.valueOf(vHolder.name.getText());
        final String mail = String.valueOf(vHolder.tvMail.getText());

        // "mProbability" is plain integer text. Empty or non-numeric text shows no band icon and
        // matches no band below.
        int probability = -1;
        try {
            probability =Integer.parseInt(String.valueOf(vHolder.probabilitytv.getText()));
        } catch (NumberFormatException e) {
            vHolder.probabilityimg.setImageDrawable(null);
        }

        // Band edges with worked values: 35 gives low_severity, 36 and 55 give mid_severity, 56 to
        // 80 give ic_battery70, and 81 or more give high_severity. A parsed negative number
        // matches no band and leaves the image the recycled row already had.
        if(probability>=0 && probability<=35)
        {
            vHolder.probabilityimg.setImageResource(R.drawable.low_severity);
        }

        else if(probability>35 && probability<=55)
        {
            vHolder.probabilityimg.setImageResource(R.drawable.mid_severity);
        }
        else if(probability>55 && probability<=80)
        {
            vHolder.probabilityimg.setImageResource(R.drawable.ic_battery70);
        }
        else if(probability>80)
        {
            vHolder.probabilityimg.setImageResource(R.drawable.high_severity);
        }

        // The mail button is hidden only when the displayed email text is empty.
        if(mail.equals("") && mail.equals("")) {
            vHolder.imMail.setVisibility(View.GONE);
        }else {
            vHolder.imMail.setVisibility(View.VISIBLE);
        }

        final String contno = String.valueOf(vHolder.tvContactNumber.getText());
        if(contno.equals("")) {
            vHolder.imArtist.setVisibility(View.GONE);
        }else {
            vHolder.imArtist.setVisibility(View.VISIBLE);
        }

        // Only "1" hides and "0" shows the section; any other value keeps the recycled row's last
        // visibility.
        if (visib_jobs.equals("1")){
            vHolder.visibnew.setVisibility(View.GONE);
        }
        else if(visib_jobs.equals("0")){
            vHolder.visibnew.setVisibility(View.VISIBLE);
        }


        vHolder.account.setTag(vHolder);
        vHolder.principal.setTag(vHolder);
        vHolder.expcloseddate.setTag(vHolder);
        vHolder.substatus.setTag(vHolder);
        vHolder.enquiryno.setTag(vHolder);
        vHolder.name.setTag(vHolder);
        vHolder.tvContactNumber.setTag(vHolder);
        // Address, state, pincode and coordinates are captured per binding, and the location
        // listener is replaced each time, so a tap always opens the dialog for the row currently
        // shown.
        final String address = jobList.get("mAddress");
        final  String state = jobList.get("mState");
        final String pincode = jobList.get("mPincode");
        final String  lat = jobList.get("mLatitude");
        final String lon = jobList.get("mLongitude");
        vHolder.imArtist.setTag(vHolder);

        vHolder.location.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomAddressDialog cad= new CustomAddressDialog(activity, address, state,pincode,lat, lon);
                cad.show();
            }
        });

        vHolder.imMail.setOnClickListener ( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomMessageDialog cad1 = new CustomMessageDialog(activity, contno, name,mail);
                cad1.show();
            }
        });

        // The number is taken through the holder tag on imArtist at click time and trimmed, then
        // passed as a "tel:" URI to ACTION_DIAL, which opens the dialer without placing the call.
        vHolder.imArtist.setOnClickListener(new View.OnClickListener() {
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
                    // Shown when there is no ready SIM; it can be closed only with OK, because
                    // back and outside touches are disabled.
                    AlertDialog.Builder altDialog = new AlertDialog.Builder(activity);
                    altDialog.setMessage("SIM card not found");
                    altDialog.setCancelable(false);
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

    /**
     * Null and strings within maxLength come back unchanged; longer ones keep maxLength minus
     * three characters followed by "...", for example 40 characters at limit 30 become 27 plus
     * "...".
     */
    public static String ellipsize(String input, int maxLength) {
        String ellip = "...";
        if (input == null || input.length() <= maxLength
                || input.length() < ellip.length()) {
            return input;
        }
        return input.substring(0, maxLength - ellip.length()).concat(ellip);
    }

    /**
     * True only when the telephony service exists and its SIM state is SIM_STATE_READY.
     */
    private boolean isTelephonyEnabled() {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
        }

        return false;
    }

    static class ViewHolder
    {
        TextView tvDocketNumber , tvJobDate , tvCustomerName , tvProductDesc , tvContactPerson , tvEngName,name,tvMail,mail,probabilitytv,location;
        TextView  account,principal,expcloseddate,substatus,enquiryno,tvContactNumber;
        LinearLayout visibnew;
        ImageButton imArtist,imMail;
        ImageView probabilityimg,lockImg;
        int position;
    }
}
