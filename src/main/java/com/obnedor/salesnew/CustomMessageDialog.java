/*
 * Offers three ways to contact a person whose number, name and email are passed to the
 * constructor: a WhatsApp link, the SMS compose screen, and an email app chooser. onCreate makes
 * the dialog title-less with a transparent background and wires each image button. Each handler
 * first checks its field for an empty string and shows a blocking alert through showMessage in
 * that case. All intents are started from the host activity c. sendSmsMsgFnc is a separate path
 * that sends a text directly through SmsManager once SEND_SMS is granted.
 */
package com.obnedor.salesnew;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.telephony.SmsManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.obnedor.salesnew.adapter.SyncDBAdapter;
import com.obnedor.salesnew.helper.DatabaseHelper;
import com.obnedor.salesnew.helper.TinyDB;
import com.obnedor.salesnew.helper.Utilities;

public class CustomMessageDialog extends Dialog {
    public Activity c;
    public Dialog d;
    public Button Ok;
    public String lat,lon;
    public String name,contno,state,pincode,email;

    public ImageButton btnCancel;
    Context mcontext;
    TinyDB tinydb;
    private static String NAMESPACE, URL;
    Utilities utilities;
    SQLiteDatabase readdata;
    DatabaseHelper dbHelper;
    SyncDBAdapter syncDBAdapter;
    /**
     * contactnumber and mail must not be null, because the click handlers call equals on them.
     */
    public CustomMessageDialog (Activity a, String contactnumber, String name , String mail) {
        super(a);
        c=a;
        this.name=name;
        this.contno=contactnumber;
        this.email=mail;


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_dialog);
        // This makes this dialog's window background transparent.
        getWindow().setBackgroundDrawable(new ColorDrawable( Color.TRANSPARENT) );
         ImageButton whatsapp=(ImageButton)findViewById(R.id.txtwhatsapp);
         ImageButton msg=(ImageButton)findViewById(R.id.txtmsg);
         ImageButton mail=(ImageButton)findViewById(R.id.txtmail);
        tinydb = new TinyDB(getContext());
        utilities=new Utilities();
        NAMESPACE=utilities.getNameSpace();
        final Dialog dg=new Dialog(c);
      whatsapp  .setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With no number, neither WhatsApp nor SMS can be used, so the alert points to
                    // email instead.
                    if(contno.equals("")) {
                        showMessage("Contact Number is not provided. Please try Email");
                    }
                    else{

                        openWhatsApp(v);
                    }
                }
            });
      msg   .setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                  if(contno.equals("")){
                      showMessage("Contact Number is not provided. Please try Email");
                  }
                  else {

                        // Only opens the messaging app with a prefilled text; the user sends it
                        // there.
                        sendSMS();

                  }
                }
            });
      mail  .setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // An empty address shows an alert and starts no intent.
                    if(email.equals("")){
                        showMessage("Email ID is empty. Please try sending Message");
                    }
                    else {
                        // The recipient goes in as a one-element array, since EXTRA_EMAIL expects
                        // a String array.
                        String[] TO = {email};
                        String[] CC = {""};
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setData(Uri.parse("mailto:"));
                        emailIntent.setType("text/plain");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                        emailIntent.putExtra(Intent.EXTRA_CC, CC);
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Your subject");
                        emailIntent.putExtra(Intent.EXTRA_TEXT, "Hi "+ name+", Email message goes here");

                        try {
                            // Once the chooser has been started, this dialog is closed and the
                            // host activity stays.
                            c.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                            dismiss();
                        } catch (android.content.ActivityNotFoundException ex) {
                            // On this path the dialog is not dismissed, so the user can still pick
                            // WhatsApp or SMS.
                            Toast.makeText(c,
                                    "There is no email client installed.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });




    }


    /**
     * Builds a WhatsApp send link with "91" prefixed to the number. For contno "9876543210" the
     * link gets phone=919876543210. Any exception is only printed and the dialog stays open.
     */
    public void openWhatsApp(View v) {
        try{
            String text = "Hi " + name + ", This is a test";
            String  toNumber = "91" + contno; // number with country code, without '+'
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://api.whatsapp.com/send?phone=" + toNumber +"&text=" + text));
            c.startActivity(intent);
        }catch(Exception e){
            e.printStackTrace();
        }
    }



    /**
     * If SEND_SMS is granted, sends smsMsgVar at once and toasts the result. If not, on API 23 and
     * up it asks the activity for the permission with request code 10 and sends nothing in this
     * call. Below API 23 the else branch does nothing.
     */
    void sendSmsMsgFnc(String mblNumVar, String smsMsgVar)
    {
            if (ActivityCompat.checkSelfPermission(c,
                    Manifest.permission.SEND_SMS)
                    == PackageManager.PERMISSION_GRANTED) {
                try
                {
                    SmsManager smsMgrVar = SmsManager.getDefault();
                    // Passing null for both PendingIntents means no sent or delivered callbacks
                    // arrive; "Message Sent" only means the call did not throw.
                    smsMgrVar.sendTextMessage(mblNumVar, null, smsMsgVar, null, null);
                    Toast.makeText(c, "Message Sent",
                            Toast.LENGTH_LONG).show();
                } catch (Exception ErrVar)
                {
                    Toast.makeText(c,ErrVar.getMessage().toString(),
                            Toast.LENGTH_LONG).show();
                    ErrVar.printStackTrace();
                }
            }
            else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    c.requestPermissions(new String[]{Manifest.permission
                            .SEND_SMS},10);
                }
            }
        }
    /**
     * ACTION_SENDTO with an smsto: URI targets messaging apps only, and "sms_body" carries the
     * prefilled text.
     */
    private void sendSMS() {

        String smsNumber = contno;
        String smsText = "Hi "+ name+ ", Your message" ;

        Uri uri = Uri.parse("smsto:" + smsNumber);
        Intent i = new Intent(Intent.ACTION_SENDTO, uri);
        i.putExtra("sms_body", smsText);
        c.startActivity(i);

    }
    /**
     * The alert is not cancelable, so only Ok closes it; the neutral button dismisses the alert
     * without needing any code in its listener.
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
