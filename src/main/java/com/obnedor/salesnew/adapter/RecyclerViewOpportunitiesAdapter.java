/*
 * Binds a list of opportunity rows, each a map of string fields under keys such as "mAccount" or
 * "mProbability", into RecyclerView rows inflated from one layout. onCreateViewHolder inflates a
 * row and ViewHolder looks up its views once. onBindViewHolder then fills those views from the map
 * at the given position, picks a probability icon, hides the mail and call buttons when their text
 * is empty, and attaches click listeners. The mail button opens an email chooser, and the call
 * button opens the dialer or shows a dialog when no ready SIM is found. Row taps go through
 * ViewHolder.onClick to the ItemClickListener, if one was set.
 */
package com.obnedor.salesnew.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnedor.salesnew.PendingOpportunities;
import com.obnedor.salesnew.R;
import com.obnedor.salesnew.helper.TinyDB;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("unused")
public class RecyclerViewOpportunitiesAdapter extends RecyclerView.Adapter<RecyclerViewOpportunitiesAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied, so getItemCount and onBindViewHolder read the caller's list
     * directly.
     */
    private ArrayList<HashMap<String, String>> mData;
    /**
     * Null until setClickListener is called; ViewHolder.onClick checks for null, so row taps do
     * nothing before then.
     */
    private ItemClickListener mClickListener;
    Context mContext;
    TinyDB tinydb;
    SharedPreferences preferences;
    /**
     * Reassigned from PendingOpportunities.KEY_VISIBLE on every bind and compared against "1" and
     * "0" there.
     */
    String visib_jobs;
    String strEngCode;

    // data is passed into the constructor
    public RecyclerViewOpportunitiesAdapter(Context context, ArrayList<HashMap<String, String>> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        // The email and call buttons start activities from this context, so the adapter is built
        // with an Activity and not an application context.
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the row's layout params are built against it.
        View view = mInflater.inflate(R.layout.activity_pending_opportunities_list_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {


        tinydb=new TinyDB(mContext);
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // A key missing from this map yields null, which ellipsize returns unchanged.
        final HashMap<String, String> siteList = mData.get(position);


            // Text longer than the limit is cut so that it, with the three dots, fits the limit: a
            // 40-character account becomes its first 27 characters plus "...".
            holder.account.setText(ellipsize(siteList.get("mAccount"), 30));
            holder.principal.setText(ellipsize(siteList.get("mPrincipal"), 15));
            holder.expcloseddate.setText(siteList.get("mExcloseDate"));
            holder.substatus.setText(siteList.get("mSubstatus"));
            holder.enquiryno.setText(siteList.get("mEnquiryNo"));
            holder.name.setText(siteList.get("mName"));
            holder.tvContactNumber.setText(siteList.get("mMobile"));
            holder.tvMail.setText(siteList.get("mEmail"));
            holder.probabilitytv.setText(siteList.get("mProbability"));
            holder.location.setText(ellipsize(siteList.get("mCity"), 9));


            visib_jobs = PendingOpportunities.KEY_VISIBLE;

            // Read back from the TextView rather than the map, so the visibility check and the
            // mail listener use the text as displayed; final so the listener can capture it.
            final String mail=String.valueOf((holder.tvMail).getText());

            // Empty or non-numeric text shows no band icon and matches no band below.
            int probability=-1;
            try {
                probability=Integer.parseInt(String.valueOf((holder.probabilitytv).getText()));
            } catch (NumberFormatException e) {
                holder.probabilityimg.setImageDrawable(null);
            }
            // The upper bounds belong to the lower band: 0 to 35 is low, 36 to 55 mid, 56 to 80
            // most and above 80 high, so "50" parses to 50 and shows mid_severity.
            if(probability>=0 && probability<=35){

                holder.probabilityimg.setImageResource(R.drawable.low_severity);
            }
            else if(probability>35 && probability<=55){
                holder.probabilityimg.setImageResource(R.drawable.mid_severity);
            }
            else if(probability>55 && probability<=80){
                holder.probabilityimg.setImageResource(R.drawable.most_severity);
            }
            else if(probability>80 ){
                holder.probabilityimg.setImageResource(R.drawable.high_severity);
            }
            // Rows are recycled, so both branches set visibility explicitly; a row reused from one
            // with an address would otherwise keep its mail button for an empty address.
            if(mail.equals("")) {
                holder.imMail.setVisibility(View.GONE);
            }
            else{
                holder.imMail.setVisibility(View.VISIBLE);
            }
            if(String.valueOf((holder.tvContactNumber).getText()).equals("")){
                holder.imArtist.setVisibility(View.GONE);
            }
            else{
                holder.imArtist.setVisibility(View.VISIBLE);
            }

            // Only "1" hides and "0" shows the layout; any other value leaves the visibility the
            // recycled row last had.
            if (visib_jobs.equals("1")) {
                holder.visibnew.setVisibility(View.GONE);
            } else if (visib_jobs.equals("0")) {
                holder.visibnew.setVisibility(View.VISIBLE);
            }

        // Each tag points back to the holder, so a listener given only the clicked view can reach
        // the row's other views.
        holder.account.setTag(holder);
        holder.principal.setTag(holder);
        holder.expcloseddate.setTag(holder);
        holder.substatus.setTag(holder);
        holder.enquiryno.setTag(holder);
        holder.name.setTag(holder);
        holder.tvContactNumber.setTag(holder);

            final String mAddress = (siteList.get("mAddress"));
            final String mState = (siteList.get("mState"));
            final String mPincode = (siteList.get("mPincode"));
            final String mLatitude = (siteList.get("mLatitude"));
            final String mLongitude = (siteList.get("mLongitude"));

        // The call listener reads this tag to find the number to dial.
        holder.imArtist.setTag(holder);

        // Each bind sets a new listener in place of the previous one, so a click uses the address
        // captured for this position.
        holder.imMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("Send email", "");




                // EXTRA_EMAIL and EXTRA_CC take string arrays; the only recipient is the displayed
                // address.
                String[] TO = {mail};
                String[] CC = {""};
                Intent emailIntent = new Intent(Intent.ACTION_SEND);

                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                emailIntent.putExtra(Intent.EXTRA_CC, CC);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Your subject");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Email message goes here");

                try {
                    // The chooser lets the user pick a mail app; if no activity can handle it,
                    // startActivity throws ActivityNotFoundException and a toast is shown instead.
                    mContext.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                    Log.i("Finished sending email...", "");
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(mContext,
                            "There is no email client installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.imArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed; it is offered only when the SIM is ready.
                if (isTelephonyEnabled()) {


                    ViewHolder vH = (ViewHolder) v.getTag();
                    Intent makeACall = new Intent(Intent.ACTION_DIAL);

                    // The number is read from the holder when the button is clicked, and trimmed
                    // so surrounding spaces do not end up in the tel: URI.
                    makeACall.setData(Uri.parse("tel:" + (vH.tvContactNumber).getText().toString().trim()));
                    mContext.startActivity(makeACall);

                } else {
                    AlertDialog.Builder altDialog = new AlertDialog.Builder(mContext);
                    altDialog.setMessage("SIM card not found");
                    // Not cancelable, so the dialog closes only through OK, whose listener adds
                    // nothing to the default dismiss.
                    altDialog.setCancelable(false);
                    altDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    altDialog.show();
                }


            }
        });

    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView  tvDocketNumber, tvJobDate, tvCustomerName, tvContactPerson,
                tvProductDesc, tvEngName,mail;
        TextView account,principal,expcloseddate,substatus,enquiryno,name,tvContactNumber,tvMail,location,probabilitytv;

        ImageView lockImg,probabilityimg;
        LinearLayout visibnew;
        ImageButton imArtist,imMail;
        int position;


        ViewHolder(View itemView) {
            super(itemView);
            RelativeLayout layout =  itemView.findViewById(R.id.siterelative);
            visibnew=  itemView.findViewById(R.id.visiblayout_jobs);
            imArtist=   itemView.findViewById(R.id.artistcall);
            imMail=  itemView.findViewById(R.id.artistmail);



            probabilityimg= itemView.findViewById(R.id.probability);
            account=  itemView.findViewById(R.id.tvAccount);
            principal=  itemView.findViewById(R.id.tvPrincipal);
            expcloseddate=  itemView.findViewById(R.id.tvExpclosedDate);
            substatus=  itemView.findViewById(R.id.txtSubStatus);
            enquiryno=  itemView.findViewById(R.id.tvEnquiryNo);
            name=  itemView.findViewById(R.id.tvContactName);
            tvContactNumber=  itemView.findViewById(R.id.tvContactNumber);
            tvMail=  itemView.findViewById(R.id.tvMail);
            location=  itemView.findViewById(R.id.text_location);
            probabilitytv=  itemView.findViewById(R.id.tvprob);




            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's current place in the adapter and can be
            // RecyclerView.NO_POSITION if the item was removed before the click was handled.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * An index outside the list throws IndexOutOfBoundsException from ArrayList.get.
     */
    HashMap<String, String> getItem(int id){
        return (mData.get(id));
    }



    /**
     * Returns null, or any text no longer than maxLength, as it is; otherwise it keeps maxLength
     * minus 3 characters and appends "...", so the result is exactly maxLength long. For longer
     * inputs maxLength must be at least 3, or the substring end would be negative; the callers
     * here pass 30, 15 and 9.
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
     * True only when the telephony service exists and reports SIM_STATE_READY; an absent or locked
     * SIM gives false, which leads to the dialog in the call listener.
     */
    private boolean isTelephonyEnabled(){
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

}
