/*
 * Lets the user hand a service ticket to an engineer chosen from a list fetched from the server.
 * onCreate reads the server URL, session GUID and user name from default shared preferences, and
 * the ticket number and last engineer from the intent extras. When a connection is present it
 * starts FetchAllocationDetailsProcess, which calls the SOAP operation FetchAllocationDet,
 * replaces the rows of the allocationdetails table with the returned engineers, reads them back
 * into four parallel lists and binds the names to the spinner. Picking an engineer shows that
 * engineer's last login and open call count and keeps the engineer's ID. Save checks the choice
 * and the description, stamps a time corrected by a stored offset, and records the allocation
 * through SyncDBAdapter. FetchOfflineTechinicianDataProcess rebuilds the same lists from the
 * stored table without the network.
 */
package com.obnedor.salesnew;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obnedor.salesnew.adapter.SyncDBAdapter;
import com.obnedor.salesnew.helper.Connection;
import com.obnedor.salesnew.helper.ConnectionDetector;
import com.obnedor.salesnew.helper.DatabaseHelper;
import com.obnedor.salesnew.helper.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * onCreate's listeners and both inner tasks share state through the fields below, chiefly the
 * parallel engineer lists, the spinner and the database handles.
 */
public class AllocationScreen extends Activity {
    static final int DATE_DIALOG_ID = 1;
    EditText allocdesc;
    /**
     * Created in onCreate and checked both before the online fetch and again on every save.
     */
    ConnectionDetector cd;
    ConnectionDetector connectionDetector;
    SyncDBAdapter syncDBAdapter;
    TextView txtnumber, lastlogin, openjobs, alLastengineername;
    Button btnsave, btnengload;
    Button cancel;
    /**
     * Offset in milliseconds, read from the DATE preference on each save and added to the device
     * clock; it is 0 when the key is absent.
     */
    long gotDateMills;
    /**
     * strengineer holds the selected spinner text, or empty for the placeholder, and strengineerid
     * holds the matching entry of listTechID; lastengineer is the trimmed engineer extra.
     */
    String csTime, strengineer, strengineerid, networkStatus, lastengineer, pageno;
    /********
     * Declare Variables
     ********/
    private static String NAMESPACE;

    /**
     * The request object is built with this method name, and the SOAP action is handed to
     * Connection.checkprogress together with URL.
     */
    public static String FETCH_ALLOCATION_DETAILS_METHOD = "FetchAllocationDet";
    public static String FETCH_ALLOCATION_DETAILS_SOAP_ACTION =
            "Synergy.ICRM/FetchAllocationDet";

    /*******
     * URL for Webservice
     ******/
    private static String URL;
    /********
     * Declare Arraylist variables
     ********/
    ArrayList<String> listTechName = new ArrayList<String>();
    /**
     * These four lists are parallel: index i of each describes the same engineer. Once a task has
     * filled them, index 0 is the placeholder row ("--Select--", "-", "-", ""), so a spinner
     * position can index every list directly.
     */
    ArrayList<String> listLastLogDate = new ArrayList<String>();
    ArrayList<String> listOpenCalls = new ArrayList<String>();
    ArrayList<String> listTechID = new ArrayList<String>();
    Utilities utilities;
    Spinner spengineer;
    DatabaseHelper dbHelper;
    /**
     * Writable handle from DatabaseHelper; the tasks use it to clear allocationdetails and to
     * query it.
     */
    SQLiteDatabase readdata;
    /**
     * guid and uname come from preferences and workno from the ticketNo extra; all three are sent
     * with the fetch, and all three are saved with the allocation.
     */
    String guid, workno, uname;
    Boolean isInternetPresent = false;
    LinearLayout LinearLayout05;
    String traceUsing, longis, latis;
    LocationManager locationManager;

    /**
     * Sets up the views and both database handles, loads session values and extras, starts the
     * online fetch and registers the listeners. The fetch is asynchronous, so the spinner has no
     * adapter until its onPostExecute has run.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.allocation);



        /** Initialize Views **/
        allocdesc = (EditText) findViewById(R.id.commentclose_pm);
        lastlogin = (TextView) findViewById(R.id.altxtlastlogintext);
        txtnumber = (TextView) findViewById(R.id.altxtvalue);
        openjobs = (TextView) findViewById(R.id.altxtopenjobtext);
        btnsave = (Button) findViewById(R.id.closebutton_pm);
        cancel = (Button) findViewById(R.id.reportCanceled_pm);
        Button navBack = (Button) findViewById(R.id.btn_navigate_back);
        spengineer = (Spinner) findViewById(R.id.spallEngineer);
        LinearLayout05 = (LinearLayout) findViewById(R.id.LinearLayout05);
        alLastengineername = (TextView) findViewById(R.id.alLastengineername);


        // The database is opened writable because the fetch task deletes rows from
        // allocationdetails through this same handle.
        dbHelper = new DatabaseHelper(getApplicationContext(), DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
        readdata = dbHelper.getWritableDatabase();

        // The adapter is opened here so that insertTechnicianMaster and insertSaveJobs can be
        // called later by the task and by save.
        syncDBAdapter = new SyncDBAdapter(AllocationScreen.this);
        syncDBAdapter.open();

        /** Getting NameSpace **/
        utilities = new Utilities();
        NAMESPACE = utilities.getNameSpace();

        /** Get GUID and URL **/

        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        // URL is overwritten only when a non-empty link is stored; otherwise the static field
        // keeps whatever value it already had.
        String link = preferences.getString("URL_LINK", "");
        if (!link.equalsIgnoreCase("")) {

            URL = link;

        }
        String gu = preferences.getString("GUID", "");
        if (!gu.equalsIgnoreCase("")) {
            guid = gu;
        }

        uname = preferences.getString("Username", "");
        // An empty GUID means there is no session, so the login screen is started; the rest of
        // onCreate still runs.
        if (gu.equals("")) {
            Toast.makeText(getApplicationContext(), "Your Session was logged out. Pls Login.", Toast.LENGTH_SHORT).show();
            Intent i = new Intent(AllocationScreen.this, LoginActivity.class);
            startActivity(i);
        }

        /** Get the ticket number and the last engineer from intent **/
        Bundle bundle = this.getIntent().getExtras();
        txtnumber.setText(bundle.getString("ticketNo"));
        cd = new ConnectionDetector(getApplicationContext());

        // workno is the trimmed ticket number. It is sent as Callticketno and saved later as the
        // job number.
        workno = txtnumber.getText().toString().trim();

        // The parameters go in the order guid, uname, workno, which doInBackground reads as
        // params[0], [1] and [2]. When offline, only a toast is shown and the spinner gets no
        // adapter.
        if (cd.isConnectingToInternet()) {
            System.out.println("FetchAllocationDetailsProcess");
            new FetchAllocationDetailsProcess().execute(guid, uname, workno);
        } else {
            System.out.println("offline");
            Toast.makeText(getApplicationContext(), "Please check your internet connection", Toast.LENGTH_LONG).show();
        }
        alLastengineername.setText(bundle.getString("engineer"));

        lastengineer = alLastengineername.getText().toString().trim();

        // An engineer extra of "0" means there is no previous engineer, so the row showing the
        // last engineer is hidden. Any other value, including the empty text left by a missing
        // extra, shows it.
        if (lastengineer.equals("0")) {
            System.out.println("Engineer null" + lastengineer);
            LinearLayout05.setVisibility(View.GONE);
        } else {
            System.out.println("Engineer not null" + lastengineer);
            LinearLayout05.setVisibility(View.VISIBLE);
        }


        /*********** Listener for spinner *************/
        spengineer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // arg2 is the spinner position, used as an index into the parallel lists. Position
                // 0 shows "-" in both texts and sets an empty engineer ID.
                lastlogin.setText(listLastLogDate.get(arg2));
                openjobs.setText(listOpenCalls.get(arg2));
                strengineerid = listTechID.get(arg2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });
        navBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set here, so the caller receives RESULT_CANCELED, unlike with the
                // cancel button.
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });
        /*********** Listener for cancel button *********/
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel reports RESULT_OK with an empty intent, the same result code that the
                // save dialog sends.
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });
        // Only whether the GUID is set appears in the log; its value is masked.
        Log.e("Allocation", "guid" + (guid != null ? "***" : null));
        Log.e("Allocation", "workno" + workno);
        /********** Listener for Save Button **********/
        btnsave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Date d = new Date();
                    SharedPreferences preference = PreferenceManager
                            .getDefaultSharedPreferences(AllocationScreen.this);
                    gotDateMills = preference.getLong("DATE", 0);
                    System.out.println("Shared Long Values "
                            + Long.toString(gotDateMills));

                    // The stored offset shifts the device time. For example, with DATE at 3600000
                    // and a device clock of 10:00, csTime ends in 11:00 in dd/MM/yyyy HH:mm form.
                    // Locale.ENGLISH keeps the formatted digits the same whatever the device
                    // locale.
                    Date CurrentDate = new Date(d.getTime() + gotDateMills);
                    SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm",
                            Locale.ENGLISH);

                    CharSequence gotdate = df.format(CurrentDate.getTime());
                    csTime = gotdate.toString();
                    Log.i("CloseCalls", "csTime1 = " + csTime);
                    String s1 = allocdesc.getText().toString().trim();
                    // getSelectedItem returns null while no adapter is set, for example when
                    // offline or before the fetch finishes, so equals throws here and the
                    // NullPointerException handler shows the retry toast.
                    if (!spengineer.getSelectedItem().equals("--Select--")) {
                        strengineer = spengineer.getSelectedItem().toString();
                    } else {
                        strengineer = "";
                    }

                    // ******displays the network status ************ //
                    isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent) {

                        networkStatus = "Online";

                    } else {

                        networkStatus = "Offline";

                    }
                    // Checks run in order: engineer chosen, description not empty, then the
                    // character filter. Each failure shows a dialog that cannot be cancelled and
                    // whose button only closes it.
                    if (strengineer.equals("")) {
                        AlertDialog.Builder ourDialog = new AlertDialog.Builder(
                                AllocationScreen.this);
                        ourDialog.setMessage("Please Select a Engineer");
                        ourDialog.setCancelable(false);
                        ourDialog.setNeutralButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Do nothing
                                    }
                                });
                        ourDialog.show();
                    } else if (s1.equals("")) {
                        AlertDialog.Builder altDialog = new AlertDialog.Builder(
                                AllocationScreen.this);
                        altDialog.setMessage("Please Enter Description");
                        altDialog.setCancelable(false);
                        altDialog.setNeutralButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Do nothing but close the dialog
                                    }
                                });
                        altDialog.show();
                    } else {
                        // The description may hold only letters, digits, spaces and the listed
                        // punctuation, and must not contain the listed lowercase words as
                        // substrings. For example, "Replaced fan, tested OK." passes, while
                        // "re-check" fails on the hyphen and "selected" fails because it contains
                        // "select".
                        if (s1.matches("[a-zA-Z0-9.?_+.@$*!:;#,~?()/ ]*")
                                && !s1.contains("delete")
                                && !s1.contains("select")
                                && !s1.contains("truncate")
                                && !s1.contains("having")
                                && !s1.contains("http") && !s1.contains("www")) {

                            // Records the allocation with the user, session, ticket, description,
                            // time stamp and selected engineer ID; the trailing empty strings fill
                            // the remaining parameters of insertSaveJobs.
                            syncDBAdapter.insertSaveJobs(
                                    uname,
                                    guid,
                                    "Allocation",
                                    0,
                                    workno,
                                    "Call Allocated",
                                    s1,
                                    csTime,
                                    strengineerid,
                                    "", "", "", "", "",
                                    "", "", "", "", "",
                                    "", "", "", "", "",
                                    "", "", "", "", "",
                                    "", "", "", "", "");
                            System.out.println("Event fire alex " + workno + "," + strengineer + "," + s1 + ","
                                    + strengineerid);
                            /********
                             * Alert message box if record saved successfully
                             ********/
                            AlertDialog.Builder alt = new AlertDialog.Builder(AllocationScreen.this);
                            alt.setMessage("Saved Successfully");
                            alt.setCancelable(false);
                            // The screen returns RESULT_OK and closes only after OK is tapped; the
                            // dialog cannot be cancelled, so back does not skip it.
                            alt.setNeutralButton("Ok",
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            Intent intent = new Intent();
                                            setResult(RESULT_OK, intent);
                                            finish();

                                        }
                                    });

                            alt.show();

                        } else {
                            AlertDialog.Builder altDialog = new AlertDialog.Builder(
                                    AllocationScreen.this);
                            altDialog.setMessage("Description has Special Character");
                            altDialog.setCancelable(false);
                            altDialog.setNeutralButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // Do nothing but close the dialog
                                        }
                                    });
                            altDialog.show();
                        }

                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                    /********* Alert message for Exceptions ***************/
                    Toast.makeText(getApplicationContext(),
                            "Exception Please try again", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    // Any other exception is only printed, so the user gets no message.
                    e.printStackTrace();
                }
            }
        });

    } /********************** End of Oncreate Method **********************/

    /**
     * Background Async process for Fetching the records from the Server ( Technician
     * List ) *
     */
    public class FetchAllocationDetailsProcess extends AsyncTask<String, String, String> {

        /**
         * Shown in onPreExecute and dismissed in the finally of onPostExecute, so it closes
         * whether the response parses or not.
         */
        ProgressDialog mProgressDialog;

        /**
         * BadTokenException is caught because showing a dialog throws it when the activity window
         * is no longer valid.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                mProgressDialog = new ProgressDialog(
                        AllocationScreen.this);
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setMessage("Fetching Technicians...");
                mProgressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Runs off the UI thread. It returns the string from Connection.checkprogress, or null if
         * building or sending the request throws.
         */
        @Override
        protected String doInBackground(String... params) {
            String response = null;
            try {
                SoapObject soapRequest = new SoapObject(NAMESPACE,
                        FETCH_ALLOCATION_DETAILS_METHOD);
                soapRequest.addProperty("Guid", params[0]);
                // The user name is sent under the property name All, and the ticket number under
                // Callticketno.
                soapRequest.addProperty("All", params[1]);
                soapRequest.addProperty("Callticketno", params[2]);

                Connection con = new Connection();
                response = con.checkprogress(soapRequest,
                        FETCH_ALLOCATION_DETAILS_SOAP_ACTION, URL);
            } catch (TimeoutException e) {
                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        /**
         * A null result skips all parsing, and only the progress dialog is dismissed.
         */
        @Override
        protected void onPostExecute(String result) {
            JSONObject jobj;

            try {
                if (result != null) {
                    try {
                        System.out.println("jobj if result " + result);
                        jobj = new JSONObject(result);
                        System.out.println("jobj if " + jobj);
                        // There are three outcomes. An EngineerDetail array refreshes the list; an
                        // Exception of "Invalid Session" sends the user to login; any other
                        // Exception shows a generic dialog. A JSON object with neither key changes
                        // nothing.
                        if (jobj.has("EngineerDetail")) {
                            System.out.println("First if ");

                            JSONArray allocDetailsArray = jobj
                                    .getJSONArray("EngineerDetail");

                            // The table is cleared first so that it holds just the latest server
                            // list, which the offline task reads later. If any entry lacks one of
                            // the four keys, getString throws mid-loop, leaving only the engineers
                            // inserted before it and no spinner update.
                            readdata.execSQL("DELETE FROM allocationdetails");

                            for (int i = 0; i < allocDetailsArray.length(); i++) {

                                JSONObject readDetails = allocDetailsArray
                                        .getJSONObject(i);

                                syncDBAdapter.insertTechnicianMaster(
                                        readDetails.getString("EngineerName"),
                                        readDetails.getString("CallCount"),
                                        readDetails.getString("EngineerID"),
                                        readDetails.getString("LastLoginDate")
                                );

                            }
                            // The rows are read back from the table rather than from the JSON, so
                            // the spinner lists exactly what was stored, in the order the query
                            // returns it.
                            Cursor readTechDetails = readdata.rawQuery(
                                    "Select * from allocationdetails", null);
                            readTechDetails.moveToFirst();

                            // The lists are cleared before the placeholder and the rows are added,
                            // so a repeat fetch replaces the entries instead of appending to them.
                            listTechName.clear();
                            listLastLogDate.clear();
                            listOpenCalls.clear();
                            listTechID.clear();
                            listTechName.add("--Select--");
                            listLastLogDate.add("-");
                            listOpenCalls.add("-");
                            listTechID.add("");

                            while (!readTechDetails.isAfterLast()) {

                                String techName = readTechDetails
                                        .getString(readTechDetails
                                                .getColumnIndex("ENGNAME"));
                                String lastldate = readTechDetails
                                        .getString(readTechDetails
                                                .getColumnIndex("LASTLOGIN"));
                                String openCalls = readTechDetails
                                        .getString(readTechDetails
                                                .getColumnIndex("CALLCOUNT"));
                                String techID = readTechDetails
                                        .getString(readTechDetails
                                                .getColumnIndex("ENGID"));
                                System.out.println("onpost tech id " + techID);

                                listTechName.add(techName);
                                listLastLogDate.add(lastldate);
                                listOpenCalls.add(openCalls);
                                listTechID.add(techID);

                                readTechDetails.moveToNext();
                            }
                            readTechDetails.close();

                            // The spinner shows only the names, while the other three lists are
                            // reached by position in onItemSelected.
                            ArrayAdapter<String> spinnerfArrayAdapter = new ArrayAdapter<String>(
                                    AllocationScreen.this,
                                    android.R.layout.simple_spinner_item, listTechName);
                            spinnerfArrayAdapter
                                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spengineer.setAdapter(spinnerfArrayAdapter);

                        } else if (jobj.has("Exception")) {

                            String Exception = jobj.getString("Exception");

                            if (Exception.equals("Invalid Session")) {
                                AlertDialog.Builder altDialog = new AlertDialog.Builder(
                                        AllocationScreen.this);
                                altDialog.setMessage(Exception);
                                altDialog.setCancelable(false);
                                altDialog.setNeutralButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                // Goes to login with FLAG_ACTIVITY_CLEAR_TOP and the
                                                // finishingallact extra, finishes this screen, then
                                                // blanks the stored GUID. A later onCreate of this
                                                // screen then takes the no-session branch.
                                                Intent intent = new Intent(
                                                        getApplicationContext(),
                                                        LoginActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.putExtra("finishingallact", "yes");
                                                startActivity(intent);
                                                finish();
                                                // Clearing the GUID
                                                SharedPreferences preferences = PreferenceManager
                                                        .getDefaultSharedPreferences(AllocationScreen.this);
                                                SharedPreferences.Editor editor = preferences
                                                        .edit();
                                                editor.putString("GUID", "");
                                                editor.commit();

                                            }
                                        });
                                altDialog.show();
                            } else {

                                AlertDialog.Builder altDialog = new AlertDialog.Builder(
                                        AllocationScreen.this);
                                altDialog.setMessage("Else condition Exception");
                                altDialog.setCancelable(false);
                                altDialog.setNeutralButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                // Do nothing but close the dialog
                                            }
                                        });
                                altDialog.show();
                            }
                        }

                    } catch (JSONException e) {

                        // A response that is not JSON lands here. Only the exact string Timeout
                        // gives the user a message; any other unparsable response is just printed.
                        if (result.equals("Timeout")) {

                            Toast.makeText(getApplicationContext(),
                                    "Couldn't connect to Server, Please try again",
                                    Toast.LENGTH_SHORT).show();
                        }
                        e.printStackTrace();
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                }
            } finally {
                // Runs for every outcome, including a null result.
                mProgressDialog.dismiss();
            }
        }

    }

    /**
     * Background Async process for Fetching the records from the database ( Technician List )*
     */
    public class FetchOfflineTechinicianDataProcess extends AsyncTask<String, String, String> {

        /**
         * Same lifecycle as the online task's dialog: shown in onPreExecute and dismissed in
         * onPostExecute.
         */
        ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                mProgressDialog = new ProgressDialog(
                        AllocationScreen.this);
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setMessage("Fetching Technicians...");
                mProgressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Reads allocationdetails on the background thread and rebuilds the lists only when the
         * table has rows; with an empty table the lists keep their previous contents. It returns
         * null every time.
         */
        @Override
        protected String doInBackground(String... params) {
            String response = null;
            try {
                System.out.println(" FetchOfflineTechinicianDataProcess do in background");
                Cursor readTechDetails = readdata.rawQuery(
                        "Select * from allocationdetails", null);
                readTechDetails.moveToFirst();
                System.out.println(" sam count" + readTechDetails.getCount());
                if (readTechDetails.getCount() > 0) {
                    System.out.println(" 1st one");

                    // Same list layout as the online task: the placeholder at index 0, then one
                    // entry per stored row, so spinner positions line up with the IDs.
                    listTechName.clear();
                    listLastLogDate.clear();
                    listOpenCalls.clear();
                    listTechID.clear();
                    listTechName.add("--Select--");
                    listLastLogDate.add("-");
                    listOpenCalls.add("-");
                    listTechID.add("");

                    while (!readTechDetails.isAfterLast()) {

                        String techName = readTechDetails
                                .getString(readTechDetails
                                        .getColumnIndex("ENGNAME"));
                        String lastldate = readTechDetails
                                .getString(readTechDetails
                                        .getColumnIndex("LASTLOGIN"));
                        String openCalls = readTechDetails
                                .getString(readTechDetails
                                        .getColumnIndex("CALLCOUNT"));
                        String techID = readTechDetails
                                .getString(readTechDetails
                                        .getColumnIndex("ENGID"));

                        listTechName.add(techName);
                        listLastLogDate.add(lastldate);
                        listOpenCalls.add(openCalls);
                        listTechID.add(techID);
                        readTechDetails.moveToNext();
                    }
                    readTechDetails.close();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        /**
         * Binds whatever listTechName holds at this point, which is an empty list if no task has
         * filled it, and then dismisses the progress dialog.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                ArrayAdapter<String> spinnerfArrayAdapter = new ArrayAdapter<String>(
                        AllocationScreen.this,
                        android.R.layout.simple_spinner_item, listTechName);
                spinnerfArrayAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spengineer.setAdapter(spinnerfArrayAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mProgressDialog.dismiss();
            }
            mProgressDialog.dismiss();
        }

    }


}
