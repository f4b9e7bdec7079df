/*
 * Shows a merchant's address text, state and pincode in a title-less dialog, with a map button
 * that opens the merchant's coordinates in a map app. The constructor only stores the strings, and
 * onCreate binds them to the views of the addressdialog layout. A click on the map button checks
 * the latitude and longitude strings and either starts a geo: view intent from the host activity
 * or shows a blocking alert through showMessage. Database handles are opened in onCreate and
 * released in onStop.
 */
package com.obnedor.salesnew;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obnedor.salesnew.adapter.SyncDBAdapter;
import com.obnedor.salesnew.helper.DatabaseHelper;
import com.obnedor.salesnew.helper.TinyDB;
import com.obnedor.salesnew.helper.Utilities;

public class CustomAddressDialog extends Dialog {
    public Activity c;
    public Dialog d;
    public Button Ok;
    public String exce, state, pincode,lat,lon;
    public TextView txtState,txtPincode,txtException;
    public ImageButton btnCancel;
    Context mcontext;
    TinyDB tinydb;
    private static String NAMESPACE, URL;
    Utilities utilities;
    SQLiteDatabase readdata;
    DatabaseHelper dbHelper;
    SyncDBAdapter syncDBAdapter;
    /**
     * Only stores the values, because the views do not exist until onCreate. latitude and
     * longitude must not be null, since the map click calls equals on them.
     */
    public CustomAddressDialog (Activity a, String exception, String state, String pincode,String latitude,String longitude) {

        super(a);
        c=a;
        exce=exception;
        this.state=state;
        this.pincode=pincode;
        this.lat=latitude;
        this.lon=longitude;

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this has to come before
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addressdialog);
        txtState=(TextView)findViewById(R.id.txtstate);
        txtPincode=(TextView)findViewById(R.id.txtpincode);
        txtException=(TextView) findViewById(R.id.txtadd);
        ImageButton maps=(ImageButton)findViewById(R.id.txtmaps);
        // Opened here and closed in onStop.
        dbHelper = new DatabaseHelper(c, DatabaseHelper.DATABASE_NAME,
                null, DatabaseHelper.DATABASE_VERSION);
        readdata = dbHelper.getWritableDatabase();
        syncDBAdapter=new SyncDBAdapter(c);
        syncDBAdapter.open();
        tinydb = new TinyDB(getContext());
        utilities=new Utilities();
        NAMESPACE=utilities.getNameSpace();
        txtException.setText(exce);
        txtState.setText(state);
        txtPincode.setText(pincode);
        final Dialog dg=new Dialog(c);
maps.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {

          // If both are empty, this first message shows. If both are set, the map opens. If
          // exactly one is empty, for example lat "12.9" and lon "", the final else shows the
          // second message.
          if(lat.equals("") && lon.equals("")){
              showMessage("Geo-Location for that Merchant Not Provided");
          }
          else if(!lat.equals("") && !lon.equals("") ){
              Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                      Uri.parse("geo:" + lat + "," + lon + "?q=" + lat + "," + lon));
              c.startActivity(intent);
          }
        else{
              showMessage("Location for that Merchant Not Provided");

          }
    }
});

    }


    /** Releases the database handles opened in onCreate; nothing reads them after it. */
    @Override
    protected void onStop() {
        super.onStop();
        syncDBAdapter.close();
        dbHelper.close();
    }

    /**
     * The alert is not cancelable, so only its Ok button closes it. The empty listener is enough
     * because a neutral button dismisses the alert on its own.
     */
    public void showMessage(String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setMessage(message);
        alert.setCancelable(false);
        alert.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        alert.show();
    }
}
