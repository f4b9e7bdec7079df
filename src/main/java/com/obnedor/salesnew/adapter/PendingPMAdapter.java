/*
 * Binds rows from a list of string maps into recycled row views showing docket, dates, customer,
 * product, contact, engineer and location. getView inflates the layout only for a fresh row and
 * keeps its children in a ViewHolder set as the view's tag. It then fills the texts, hides the
 * last-PM date and the call button when their text is empty, and wires a location tap to an
 * address dialog and the call button to the dialer when the SIM is ready. A flag from PendingPM
 * toggles one section of every row. All binding runs inside one try block.
 */
package com.obnedor.salesnew.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnedor.salesnew.CustomAddressDialog;
import com.obnedor.salesnew.PendingPM;
import com.obnedor.salesnew.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PendingPMAdapter extends BaseAdapter{

    private Activity activity;
    private ArrayList<HashMap<String,String>> data;
    private static LayoutInflater inflater=null;
    String visib_pm;

    public PendingPMAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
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

        View vi=convertView;
        ViewHolder vHolder;
        // Any exception inside, such as a failed inflate or a bad map entry, is printed and
        // swallowed, and vi is still returned; if inflating a fresh row fails, vi stays null.
        try {
        if(convertView==null){
            vi = inflater.inflate(R.layout.activity_pending_pm_list_row, null);

            vHolder=new ViewHolder();

            // Stored only on first inflation; recycled rows keep the original value.
            vHolder.position = position;

            final RelativeLayout layout = (RelativeLayout)vi. findViewById(R.id.relative);
            vHolder.visibnew = (LinearLayout)vi.findViewById(R.id.visiblayout_pm);
            vHolder.tvDocketNumber = (TextView) vi.findViewById(R.id.tvDocketNumber);
            vHolder.tvJobDate = (TextView) vi.findViewById(R.id.tvJobDate);
            vHolder.tvCustomerName = (TextView) vi.findViewById(R.id.tvCustomerName);
            vHolder.tvProduct = (TextView) vi.findViewById(R.id.tvPMProduct);
            vHolder.tvContactPerson = (TextView) vi.findViewById(R.id.tvPMContactPerson);
            vHolder.tvContactNumber = (TextView) vi.findViewById(R.id.tvPMContactNumber);
            vHolder.imgcall = (ImageButton) vi.findViewById(R.id.artistpm);
            vHolder.tvLastPMDate= (TextView) vi.findViewById(R.id.tvLastPMDate);
            vHolder.tvEngineer = (TextView) vi.findViewById(R.id.txtEngineer);
            vHolder.location =(TextView) vi.findViewById(R.id.text_location_pm);


            vi.setTag(vHolder);
        } else{
            vHolder=(ViewHolder)vi.getTag();
        }

        HashMap<String, String> callList = data.get(position);

        vHolder.tvDocketNumber.setText(callList.get("docket_number"));
        vHolder.tvJobDate.setText(callList.get("Job_date"));
        // Customer names are cut at 20 characters, product and engineer at 15, and location at 9,
        // so a 14-character location becomes 6 characters plus "...".
        vHolder.tvCustomerName.setText(ellipsize(callList.get("customer_Name"), 20));
        vHolder.tvProduct.setText(ellipsize(callList.get("productDescription"), 15));
        vHolder.tvContactPerson.setText(callList.get("contactPerson"));
        vHolder.tvContactNumber.setText(callList.get("contactNumber"));
        vHolder.tvLastPMDate.setText(callList.get("lastPMDate"));
        vHolder.tvEngineer.setText(ellipsize(callList.get("mEngineerName"), 15));
        vHolder.tvContactNumber.setPaintFlags(vHolder.tvContactNumber.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        vHolder.location.setText(ellipsize(callList.get("mLocationName"), 9));


        vHolder.tvDocketNumber.setTag(vHolder);
        vHolder.tvJobDate.setTag(vHolder);
        vHolder.tvCustomerName.setTag(vHolder);
        vHolder.tvProduct.setTag(vHolder);
        vHolder.tvContactPerson.setTag(vHolder);
        vHolder.tvContactNumber.setTag(vHolder);
        vHolder.tvLastPMDate.setTag(vHolder);
        vHolder.tvEngineer.setTag(vHolder);
        vHolder.imgcall.setTag(vHolder);
        vHolder.location.setTag(vHolder);
        visib_pm = PendingPM.KEY_VISIBLE;
        // Captured per binding for the location dialog; state and pincode are passed to it as
        // empty strings.
        final String address = callList.get("mAddress");
        final String lat = callList.get("mLatitude");
        final String lon = callList.get("mLongitude");
        System.out.print("MyLAT"+lat);

        final String contno = String.valueOf(vHolder.tvContactNumber.getText());
        final String lastpmdate = String.valueOf(vHolder.tvLastPMDate.getText());

        // Only "1" and "0" set the section's visibility; other values leave the recycled row's
        // previous state.
        if (visib_pm.equals("1")){
            vHolder.visibnew.setVisibility(View.GONE);
        }
        else if(visib_pm.equals("0")){
            vHolder.visibnew.setVisibility(View.VISIBLE);
        }

        // The date view is hidden whenever its bound text is empty and shown again otherwise, so a
        // recycled row never keeps a hidden state it does not need.
        if(lastpmdate.equals("")) {

            vHolder.tvLastPMDate.setVisibility(View.GONE);
        }else{
            vHolder.tvLastPMDate.setVisibility(View.VISIBLE);
        }

        if(contno.equals("")) {
            vHolder.imgcall.setVisibility(View.GONE);
        }else {
            vHolder.imgcall.setVisibility(View.VISIBLE);
        }

            vHolder.location.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomAddressDialog cad= new CustomAddressDialog(activity, address,"","",lat,lon);
                    cad.show();
                }
            });

        // Reads the number through the tag holder at click time, trims it and opens the dialer
        // with a "tel:" URI; without a ready SIM it shows a blocking alert that only OK closes.
        vHolder.imgcall.setOnClickListener(new View.OnClickListener() {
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
        });}
        catch (Exception e) {
            e.printStackTrace();
        }
        return vi;
    }

    /**
     * Returns true only for SIM_STATE_READY, and false when no telephony service is available.
     */
    private boolean isTelephonyEnabled() {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
        }

        return false;
    }

    /**
     * Leaves null and short strings untouched; for longer ones, maxLength minus three characters
     * are kept and "..." is added, giving exactly maxLength.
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
        TextView tvDocketNumber , tvJobDate , tvCustomerName , tvProduct , tvContactPerson , tvContactNumber,ticketnumber;
        TextView tvLastPMDate,tvEngineer,location;
        LinearLayout visibnew;
        ImageButton imgcall;

        int position;
    }

}
