/*
 * Shows an engineer's pending service jobs one page at a time. Pages come from a SOAP service, and
 * the last fetched page is kept in the local table pending_site_call_list so it can be shown again
 * without a connection. SiteCallLoading sends nine search values (session guid, date range, call
 * type, field, wild card, field text, page number, job type), empties the table, inserts the
 * returned rows through PendingDBAapter and reads that page back. The loaders fill seventeen
 * parallel ArrayLists that share one index per job, and the row adapter, the map screen and the
 * per-row action dialogs all look up jobs by list position. The job type ("MyJobs" or "AllJobs"),
 * the last page and a "changed" flag live in default SharedPreferences, and a local broadcast from
 * SyncService makes the screen re-read the stored page.
 */
package com.obnedor.salesnew;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obnedor.salesnew.adapter.ImageAdapterAllJobs;
import com.obnedor.salesnew.adapter.ImageAdapterJobsAccept;
import com.obnedor.salesnew.adapter.ImageAdapterJobsCompleted;
import com.obnedor.salesnew.adapter.PendingDBAapter;
import com.obnedor.salesnew.adapter.PendingJobsListAdapter;
import com.obnedor.salesnew.adapter.SyncDBAdapter;
import com.obnedor.salesnew.helper.Connection;
import com.obnedor.salesnew.helper.ConnectionDetector;
import com.obnedor.salesnew.helper.DatabaseHelper;
import com.obnedor.salesnew.helper.FinishAllActivity;
import com.obnedor.salesnew.helper.GPSDialog;
import com.obnedor.salesnew.helper.TinyDB;
import com.obnedor.salesnew.helper.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Only the SOAP call in SiteCallLoading.doInBackground and the table read in
 * UpdateDBRecords.doInBackground leave the main thread; the text filter, the row-click lookups and
 * reload() query SQLite directly on the UI thread.
 */
public class PendingJobs extends Activity {

    /**
     * Keys of the per-row HashMap handed to PendingJobsListAdapter. The loaders that build rows
     * put eleven of these keys. LOCK_ACTIVITY is declared here but no row map shown fills it, so
     * any reader of that key gets null from the map.
     */
    public static final String ALLOCATION = "mAllocation";
    public static final String CALL_ACCEPTED = "mCallAcceptedIcon";
    public static final String CONTACT_NUMBER = "contactNumber";
    public static final String CONTACT_PERSON = "contactPerson";
    public static final String ENGINEER_CODE = "mEngineerCode";
    public static final String ENGINEER_NAME = "mEngineerName";
    public static final String JOBS_CUSTOMER_NAME = "customerName";
    public static final String JOBS_DOCKET_NO = "ticketno";
    public static final String JOBS_JOBDATE = "jobDate";
    public static final String LOCK_ACTIVITY = "mLockActivity";
    public static final String PRODUCT_DESCRIPTION = "productDescription";
    public static final String SLA = "mSla";
    TextView no_display;
    DatabaseHelper dbHelper;
    SQLiteDatabase sqliteDB;
    Button sitenext, siteprevious;
    Dialog dialog;
    /**
     * Arrays snapshotted from the parallel lists after each load. The row-click handler indexes
     * cAct and allEng by the tapped position, so they must be rebuilt whenever the lists change,
     * or a tap would read a job from a previous load.
     */
    String[] arrProdCategory, callAccepted, allEng, cAct, lockActivity;
    /**
     * Public static flag set to "1" by the minimise button and "0" by the maximise button, each
     * followed by notifyDataSetChanged. Being static, its value outlives this activity instance
     * and is shared by every instance of the class.
     */
    public static String KEY_VISIBLE = "0";
    ImageAdapterJobsCompleted imgjobcomplete;
    ImageAdapterJobsAccept imgjobaccept;
    ImageAdapterAllJobs imgalljobs;
    /**
     * Request code for the search screen started with startActivityForResult; onActivityResult
     * acts only on results that carry this same code.
     */
    private static final int STATIC_INTEGER_VALUE = 111;
    String chkJobType, traceUsing, wildCard, allocationmodule;
    /**
     * Intent extra names for the search criteria. Both onResume (from the launching intent) and
     * onActivityResult (from the result intent) read them into fromDate, toDate, subcallType,
     * field, wildCard and fieldText.
     */
    static final String KEY_FIELD_TEXT_SITECALL = "fieldTextSiteCall";
    static final String KEY_TO_DATE_SITECALL = "toDateSiteCall";
    static final String KEY_FROM_DATE_SITECALL = "fromDateSiteCall";
    static final String KEY_CALL_TYPE_SITECALL = "callTypeSiteCall";
    static final String KEY_FIELD_SITECALL = "fieldSiteCall";
    static final String KEY_WILD_CARD_SITECALL = "wildCardSiteCall";
    /**
     * Request code passed to ActivityCompat.requestPermissions and matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    /**
     * Tracks whether receiver is registered with LocalBroadcastManager, so onStart unregisters
     * before registering again and the receiver is not added twice.
     */
    private boolean bolBroacastRegistred;
    Button btnFilterRecords;
    /**
     * Menu labels for a job. items1 has one extra trailing slot. On a row click with rights equal
     * to "True", that slot is overwritten with "Allocate" or "Re - Allocate" and items is
     * repointed to items1. The label order matches the branch order of dialog 2 in onCreateDialog:
     * close, follow-up, spares, upload, acknowledgement, details, history, allocation.
     */
    String[] items = new String[]{"Job Completed", "Follow-Up Notes", "Spare Used", "Upload Image", "Acknowledgement",
            "Jobs Details", "Previous Jobs"};
    String[] items1 = new String[]{"Job Completed", "Follow-Up Notes", "Spare Used", "Upload Image", "Acknowledgement",
            "Jobs Details", "Previous Jobs", ""};
    /**
     * Parallel lists that describe one job per index. Loaders clear them together and append one
     * value to each per row, so index i refers to the same ticket in all of them. A change that
     * adds to one list without the others shifts every later lookup by position.
     */
    ArrayList<String> listDocketNumber = new ArrayList<String>();
    ArrayList<String> listContactPerson = new ArrayList<String>();
    ArrayList<String> listCustomerName = new ArrayList<String>();
    ArrayList<String> listJobDate = new ArrayList<String>();
    ArrayList<String> listProductDescription = new ArrayList<String>();
    ArrayList<String> listProductCategory = new ArrayList<String>();
    ArrayList<String> listContactNumber = new ArrayList<String>();
    ArrayList<String> latitudesList = new ArrayList<String>();
    ArrayList<String> longitudeList = new ArrayList<String>();
    ArrayList<String> listJobSubStatus = new ArrayList<>();
    ArrayList<String> listEngineerCode = new ArrayList<>();
    ArrayList<String> listEngineerName = new ArrayList<>();
    ArrayList<String> listSla = new ArrayList<>();
    ArrayList<String> listAllocation = new ArrayList<>();
    ArrayList<String> listCurrentActivity = new ArrayList<String>();
    ArrayList<String> listLockActivity = new ArrayList<String>();
    ArrayList<String> listCallAccepted = new ArrayList<String>();
    LinearLayout llFilterRecods, mLayoutPendingForUpdate;
    EditText etFilterRecords;
    ListView siteListview;
    PendingJobsListAdapter adapter;
    TextView totalcallssite, siteviewTotalPage, sitepageNo, tvPendingForUpdate;
    Spinner spjobs;
    String contactNumber;
    ConnectionDetector cd;
    boolean isInternetPresent;
    /**
     * Toggle state for the filter panel: true means the next tap on btnFilterRecords shows
     * llFilterRecods, false means it hides it. onCreate sets it to true before wiring the button.
     */
    Boolean filter = false;
    Utilities utilities;
    /**
     * SOAP namespace, taken from Utilities.getNameSpace() in onCreate. It is static, so all
     * SiteCallLoading tasks use the value most recently assigned.
     */
    private static String NAMESPACE;
    /**
     * Current search criteria. Together with guid, a page number and a job type, they form the
     * nine-element array that SiteCallLoading maps onto SOAP properties in that exact order.
     * page_number holds the text of the requested page, not an int.
     */
    String guid, uname, fromDate, toDate, subcallType, total_Pages, page_number, maintain_pagenumber, field, jobType, fieldText, networkStatus;
    String uniqueId, latis, longis;
    /**
     * Service endpoint taken from the "URL_LINK" preference. onCreate and onResume assign it only
     * when the preference is non-empty, so an empty preference leaves the previous static value in
     * place.
     */
    private static String URL;
    private RadioGroup radioGroup;
    private RadioButton radioBtn1, radioBtn2;
    ImageButton min, max;
    TinyDB tinydb;
    LocationManager mLocationManager;
    SharedPreferences preferences;
    /**
     * SOAP action and method name pairs. SiteCallLoading sends the pending-call pair together with
     * NAMESPACE and URL.
     */
    private static String SOAP_ACTION_SITE_PENDING = "Synergy.ICRM/Site_GetPendingCall";
    private static String METHOD_NAME_SITE_PENDING = "Site_GetPendingCall";
    private static String SOAP_ACTION_FOLLOW_CANCEL = "Synergy.ICRM/FollowUpCancel";
    private static String METHOD_NAME_FOLLOW_CANCEL = "FollowUpCancel";

    /**
     * rights starts as "False" and becomes the trimmed "rights" preference when that is non-empty.
     * Only the exact string "True" adds the allocation entry to the job menu.
     */
    String gps_option, strjobs, rights = "False", strEngCode;
    String csTime, totalCalls;
    private final String TAG = "SiteCallClose";
    SyncDBAdapter syncDBAdapter;
    BroadcastReceiver receiver;
    /**
     * Receiver registered in onCreate for boot-completed and connectivity-change broadcasts. Each
     * delivery starts SyncService, so a change in network state gives queued work a chance to
     * sync. onDestroy unregisters it.
     */
    final BroadcastReceiver broadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Intent serviceIntent = new Intent(context, SyncService.class);
            context.startService(serviceIntent);

        }

    };
    /**
     * Parsed from the "OffLineLimit" preference only when the preference is non-empty. A value
     * that is not an integer string makes Integer.parseInt throw out of onCreate.
     */
    int offlineLimit;
    /**
     * Millisecond offset stored under "DATE", added to the clock when csTime is built in onCreate
     * and again on a row click.
     */
    long gotDateMills;
    /**
     * Helper that writes fetched jobs into pending_site_call_list. It is opened in onCreate and
     * closed in onDestroy, so SiteCallLoading must not outlive the activity and call
     * insertPendingJobs on a closed helper.
     */
    PendingDBAapter pDB;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_jobs_listview);
        // Adds this instance to the static collection FinishAllActivity.finishActivity, which
        // keeps a reference to the activity after creation.
        FinishAllActivity.finishActivity.add(this);
        // Runtime permission checks exist only from API 23, and MultiplePermissions is annotated
        // to need that level, so older devices skip the request entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MultiplePermissions();
        }


        // A placeholder Dialog, so onPause can call dialog.dismiss() before any managed dialog has
        // been created through onCreateDialog.
        dialog = new Dialog(this);
        cd = new ConnectionDetector(getApplicationContext());
        utilities = new Utilities();

        NAMESPACE = utilities.getNameSpace();
        // Opens the job database. sqliteDB stays open for the activity's life and is the handle
        // SiteCallLoading uses to empty and re-read the table. pDB and syncDBAdapter open their
        // own access through their adapters.
        dbHelper = new DatabaseHelper(getApplicationContext(), DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
        pDB = new PendingDBAapter(this);
        pDB.open();
        sqliteDB = dbHelper.getReadableDatabase();
        syncDBAdapter = new SyncDBAdapter(this);
        syncDBAdapter.open();
        mLayoutPendingForUpdate = (LinearLayout) findViewById(R.id.llPendingForUpdate);
        tvPendingForUpdate = (TextView) findViewById(R.id.tvNoOfPendingUpdate);
        etFilterRecords = (EditText) findViewById(R.id.tvFilterATMID);
        btnFilterRecords = (Button) findViewById(R.id.btnFilter);
        llFilterRecods = (LinearLayout) findViewById(R.id.llFilterATMID);
        min = (ImageButton) findViewById(R.id.minimisejobs);
        max = (ImageButton) findViewById(R.id.maximisejobs);
        tinydb = new TinyDB(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The endpoint, session guid and rights are taken from preferences only when non-empty.
        // The guid is trimmed here but not in onResume, so a stored guid with surrounding spaces
        // is sent trimmed on the first load and untrimmed after the screen resumes.
        String link = preferences.getString("URL_LINK", "");
        if (!link.equalsIgnoreCase("")) {
            URL = link;

        }

        String gu = preferences.getString("GUID", "");
        if (!gu.equalsIgnoreCase("")) {
            guid = gu.trim();

        }
        String right = preferences.getString("rights", "");
        if (!right.equalsIgnoreCase("")) {
            rights = right.trim();

        }
        uname = preferences.getString("Username", "");
        gps_option = preferences.getString("GPS", "");
        strEngCode = preferences.getString("EngineerCode", "");
        System.out.println("EngineerCode" + strEngCode);
        String limit = preferences.getString("OffLineLimit", "");
        if (!limit.equalsIgnoreCase("")) {
            offlineLimit = Integer.parseInt(limit);

        }
        // Builds csTime from the GMT clock shifted by the "GMT" minutes preference, then adds the
        // "DATE" millisecond offset. For example, GMT set to 330 and DATE set to 60000 gives GMT
        // now plus 5 h 30 min plus one minute. The result is formatted as full month name, day,
        // year and a 12-hour time with AM/PM in English.
        gotDateMills = preferences.getLong("DATE", 0);
        //GMT date shifted by the stored "GMT" minutes
        Date d = Utilities.addMinutesToDate(preferences.getLong("GMT", 0), Utilities.getGMTDate());
        //Add the stored time difference
        Date CurrentDate = new Date(d.getTime() + gotDateMills);
        SimpleDateFormat df = new SimpleDateFormat("MMMM d, yyyy hh:mm:ss a", Locale.ENGLISH);
        CharSequence gotdate = df.format(CurrentDate.getTime());
        Log.i("Pending Jobs", "Date Format" + gotdate);
        csTime = gotdate.toString();
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // showGPSDisabledAlertToUser does nothing unless the "GPS" preference is "Yes", so this
        // check only matters on setups that require location.
        if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGPSDisabledAlertToUser();
        }



        // Minimise and maximise set KEY_VISIBLE, swap the active icon and ask the current adapter
        // to redraw. adapter stays null until a load has built one, and the NullPointerException
        // catch keeps an early tap from crashing.
        min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    KEY_VISIBLE = "1";
                    min.setBackground(getResources().getDrawable(R.drawable.icon_minimise_active));
                    max.setBackground(getResources().getDrawable(R.drawable.icon_maximise));
                    adapter.notifyDataSetChanged();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
        max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    KEY_VISIBLE = "0";
                    max.setBackground(getResources().getDrawable(R.drawable.icon_maximise_active));
                    min.setBackground(getResources().getDrawable(R.drawable.icon_minimise));
                    adapter.notifyDataSetChanged();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });

        // Starts the panel toggle in the "hidden" state, so the first tap on the filter button
        // makes llFilterRecods visible.
        filter = true;
        siteprevious = (Button) findViewById(R.id.button_Previous);
        totalcallssite = (TextView) findViewById(R.id.records);
        siteviewTotalPage = (TextView) findViewById(R.id.textTotalPages);
        sitepageNo = (TextView) findViewById(R.id.text_Pno);
        sitenext = (Button) findViewById(R.id.button_Next);
        Button refr = (Button) findViewById(R.id.ref);
        siteListview = (ListView) findViewById(R.id.calllistview);
        no_display = (TextView) findViewById(R.id.norecordss);
        radioGroup = findViewById(R.id.radioToggle);
        radioBtn1 = findViewById(R.id.radioButton1);
        radioBtn2 = findViewById(R.id.radioButton2);
        spjobs = findViewById(R.id.jobsspin);
        // Initial spinner text. The stored "JobList" preference replaces it further down in
        // onCreate.
        strjobs = spjobs.getSelectedItem().toString();


        // The spinner shows "My Jobs" and "All Jobs", but the server expects "MyJobs" and
        // "AllJobs", so each branch sends its own code. Android also reports the spinner's first
        // selection after layout, so this listener can start a fetch as soon as the screen opens
        // while online.
        spjobs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a job type resets every search criterion to empty and the page to "1"
                // before fetching, so a filter from the search screen does not carry over to the
                // other job list.
                if (spjobs.getSelectedItem().toString().equals("My Jobs")) {
                    isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent) {
                        if (spjobs.getSelectedItem().toString().equals("My Jobs")) {
                            // Setting the spinner to its current position does not call
                            // onItemSelected again, so this setSelection does not start a second
                            // fetch.
                            spjobs.setSelection(0);
                            page_number = "1";
                            sitepageNo.setText(page_number);
                            fromDate = "";
                            toDate = "";
                            subcallType = "";
                            field = "";
                            wildCard = "";
                            fieldText = "";
                            // Connectivity is checked twice. If the first check passes and the
                            // second fails, the same network dialog is shown as in the outer else
                            // branch.
                            isInternetPresent = cd.isConnectingToInternet();
                            if (isInternetPresent) {
                                String[] searchValues = {guid, fromDate, toDate, subcallType, field, wildCard, fieldText, page_number, "MyJobs"};
                                new SiteCallLoading().execute(searchValues);
                            } else {
                                AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingJobs.this);
                                altDialog.setMessage("Please Check Your Network Connection");
                                altDialog.setCancelable(false);
                                altDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                altDialog.show();
                            }
                        }
                    } else {
                        AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingJobs.this);
                        altDialog.setMessage("Please Check Your Network Connection");
                        altDialog.setCancelable(false);
                        altDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        altDialog.show();
                    }
                } else if (spjobs.getSelectedItem().toString().equals("All Jobs")) {
                    isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent) {
                        if (spjobs.getSelectedItem().toString().equals("All Jobs")) {
                            spjobs.setSelection(1);
                            page_number = "1";
                            sitepageNo.setText(page_number);
                            fromDate = "";
                            toDate = "";
                            subcallType = "";
                            field = "";
                            wildCard = "";
                            fieldText = "";
                            isInternetPresent = cd.isConnectingToInternet();
                            if (isInternetPresent) {
                                String[] searchValues = {guid, fromDate, toDate, subcallType, field, wildCard, fieldText, page_number, "AllJobs"};
                                new SiteCallLoading().execute(searchValues);
                            } else {
                                AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingJobs.this);
                                altDialog.setMessage("Please Check Your Network Connection");
                                altDialog.setCancelable(false);
                                altDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                altDialog.show();
                            }
                        }

                    } else {
                        AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingJobs.this);
                        altDialog.setMessage("Please Check Your Network Connection");
                        altDialog.setCancelable(false);
                        altDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        altDialog.show();
                    }
                } else {
                    AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingJobs.this);
                    altDialog.setMessage("Please Check Your Network Connection");
                    altDialog.setCancelable(false);
                    altDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    altDialog.show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
        // The touch listener returns true, which consumes the touch, so the radio button's own
        // click handling does not run and the code checks it by hand. onTouch runs for each motion
        // event of a tap; the first event checks the button and starts the fetch, and later events
        // of the same gesture find it checked and skip. While offline, each delivered event shows
        // a toast.
        radioBtn1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i(TAG, "radioBtn1 is checked");
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {

                    if (!radioBtn1.isChecked()) {
                        radioBtn1.setChecked(true);
                        page_number = "1";
                        sitepageNo.setText(page_number);
                        fromDate = "";
                        toDate = "";
                        subcallType = "";
                        field = "";
                        wildCard = "";
                        fieldText = "";
                        isInternetPresent = cd.isConnectingToInternet();
                        if (isInternetPresent) {
                            // The search values carry the server code "MyJobs". radioBtn2 below
                            // sends "AllJobs" in the same position.
                            String[] searchValues = {guid, fromDate, toDate, subcallType, field, wildCard, fieldText, page_number, "MyJobs"};
                            new SiteCallLoading().execute(searchValues);
                        } else {
                            Toast.makeText(getApplicationContext(), "Please Check Your Network Connection", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Network Connection", Toast.LENGTH_LONG).show();
                }

                return true;
            }
        });

        // Mirror of the radioBtn1 listener for the "AllJobs" list. Touching an already checked
        // button does nothing, because the reload only runs when the button was unchecked.
        radioBtn2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i(TAG, "radioBtn2 is checked");
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    if (!radioBtn2.isChecked()) {
                        radioBtn2.setChecked(true);
                        page_number = "1";
                        sitepageNo.setText(page_number);
                        fromDate = "";
                        toDate = "";
                        subcallType = "";
                        field = "";
                        wildCard = "";
                        fieldText = "";
                        isInternetPresent = cd.isConnectingToInternet();
                        if (isInternetPresent) {
                            String[] searchValues = {guid, fromDate, toDate, subcallType, field, wildCard, fieldText, page_number, "AllJobs"};
                            new SiteCallLoading().execute(searchValues);
                        } else {
                            Toast.makeText(getApplicationContext(), "Please Check Your Network Connection", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Network Connection", Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });


        // Flips the filter panel between visible and gone, and stores the new state in filter for
        // the next tap.
        btnFilterRecords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filter == false) {
                    llFilterRecods.setVisibility(View.GONE);
                    filter = true;
                } else if (filter == true) {
                    llFilterRecods.setVisibility(View.VISIBLE);
                    filter = false;
                }
            }
        });

        // Last page number saved by a successful SiteCallLoading, defaulting to "1". It is written
        // into sitepageNo when the stored rows are shown, so the pager matches the page the table
        // holds.
        maintain_pagenumber = preferences.getString("maintain_pagenumber", "");
        if (maintain_pagenumber == null || maintain_pagenumber.equals("")) {
            maintain_pagenumber = "1";
        }
        // Restores the saved job type to both the spinner and the radio group. Values other than
        // "MyJobs" and "AllJobs", including the empty default, leave both controls as the layout
        // set them. Moving the spinner here goes through its selection listener.
        strjobs = preferences.getString("JobList", "");

        chkJobType = preferences.getString("JobList", "");

        if (strjobs.equals("MyJobs")) {

            spjobs.setSelection(0);
        } else if (strjobs.equals("AllJobs")) {
            spjobs.setSelection(1);
        }
        chkJobType = preferences.getString("JobList", "");
        if (chkJobType.equals("MyJobs")) {
            radioBtn1.setChecked(true);
        } else if (chkJobType.equals("AllJobs")) {
            radioBtn2.setChecked(true);
        }
        Log.i(TAG, "Oncreate is called = " + chkJobType);

        // Reads the whole table without a PAGE_NUMBER filter. SiteCallLoading empties the table
        // before inserting a page, so the table holds at most the last fetched page, and this read
        // shows that page.
        String query = "Select * from pending_site_call_list";
        Cursor read = sqliteDB.rawQuery(query, null);

        try {

            if (read.getCount() > 0) {
                listDocketNumber.clear();
                listContactPerson.clear();
                listCustomerName.clear();
                listJobDate.clear();
                latitudesList.clear();
                longitudeList.clear();
                listProductDescription.clear();
                listContactNumber.clear();
                listJobSubStatus.clear();
                listCurrentActivity.clear();
                listLockActivity.clear();
                listCallAccepted.clear();
                listProductCategory.clear();
                listEngineerCode.clear();
                listEngineerName.clear();
                listSla.clear();
                listAllocation.clear();
                sitepageNo.setText(maintain_pagenumber);
                read.moveToFirst();
                while (!read.isAfterLast()) {
                    // Each stored row repeats the total call and page counts given to
                    // insertPendingJobs, so the labels end up with the values of the last row
                    // read.
                    String totCalls = read.getString(read.getColumnIndex("TOTAL_CALLS"));
                    String totalPage = read.getString(read.getColumnIndex("TOTAL_PAGES"));
                    totalcallssite.setText(totCalls);
                    siteviewTotalPage.setText(totalPage);
                    total_Pages = totalPage;
                    totalCalls = totCalls;
                    String ticks = read.getString(read.getColumnIndex("TICKET_NUMBER"));
                    String contactPerson = read.getString(read.getColumnIndex("CONTACT_PERSON"));
                    String customer = read.getString(read.getColumnIndex("CUSTMER_NAME"));
                    String callsdates = read.getString(read.getColumnIndex("CALL_DATE"));
                    String lats = read.getString(read.getColumnIndex("LATITUDE"));
                    String longs = read.getString(read.getColumnIndex("LONGITUDE"));
                    String productDesc = read.getString(read.getColumnIndex("PRODUCT"));
                    contactNumber = read.getString(read.getColumnIndex("CONTACT_NUMBER"));
                    String subStatus = read.getString(read.getColumnIndex("SUB_STATUS"));
                    String currentActivity = read.getString(read.getColumnIndex("C_ACTIVITY"));
                    String callAccepted = read.getString(read.getColumnIndex("CALL_ACCEPTED"));
                    String logActivity = read.getString(read.getColumnIndex("LOCK_ACTIVITY"));
                    String prod_category = read.getString(read.getColumnIndex("PRODUCT_CATEGORY"));
                    String Eng_code = read.getString(read.getColumnIndex("ENG_CODE"));
                    String engineer = read.getString(read.getColumnIndex("ENGINEER"));
                    String sla = read.getString(read.getColumnIndex("SLA"));
                    String allocation = read.getString(read.getColumnIndex("ALLOCATION"));
                    System.out.println("contactno1 = " + contactNumber);
                    // tinydb "cno" is overwritten on every row, so after the loop it reflects only
                    // whether the last row had a contact number: "00" for empty, "01" otherwise. A
                    // null CONTACT_NUMBER throws here, and the catch below ends the load with the
                    // lists only partly filled.
                    if (contactNumber.equals("")) {
                        tinydb.putString("cno", "00");
                    } else {
                        tinydb.putString("cno", "01");
                    }
                    System.out.println("currentActivity " + currentActivity);
                    listDocketNumber.add(ticks);
                    listContactPerson.add(contactPerson);
                    listCustomerName.add(customer);
                    listJobDate.add(callsdates);
                    latitudesList.add(lats);
                    longitudeList.add(longs);
                    listProductDescription.add(productDesc);
                    listContactNumber.add(contactNumber);
                    listJobSubStatus.add(subStatus);
                    listCallAccepted.add(callAccepted);
                    listLockActivity.add(logActivity);
                    listCurrentActivity.add(currentActivity);
                    listProductCategory.add(prod_category);
                    listEngineerCode.add(Eng_code);
                    listEngineerName.add(engineer);
                    listSla.add(sla);
                    listAllocation.add(allocation);
                    read.moveToNext();
                }


                // Snapshots for the row-click handler. allEng is sized by listProductCategory,
                // which matches listAllocation only while the lists stay in step; with 3 rows, all
                // five arrays have length 3.
                cAct = listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
                lockActivity = listLockActivity.toArray(new String[listLockActivity.size()]);
                callAccepted = listCallAccepted.toArray(new String[listCallAccepted.size()]);

                arrProdCategory = listProductCategory.toArray(new String[listProductCategory.size()]);
                allEng = listAllocation.toArray(new String[listProductCategory.size()]);

                // One map per row with the eleven adapter keys. Coordinates, sub-status, lock
                // activity and product category are not passed to the adapter, but stay in the
                // lists for the map screen and the dialogs.
                ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < listDocketNumber.size(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(CONTACT_PERSON, listContactPerson.get(i));
                    map.put(JOBS_DOCKET_NO, listDocketNumber.get(i));
                    map.put(JOBS_CUSTOMER_NAME, listCustomerName.get(i));
                    map.put(JOBS_JOBDATE, listJobDate.get(i));
                    map.put(PRODUCT_DESCRIPTION, listProductDescription.get(i));
                    map.put(CONTACT_NUMBER, listContactNumber.get(i));
                    map.put(CALL_ACCEPTED, listCallAccepted.get(i));
                    map.put(ENGINEER_CODE, listEngineerCode.get(i));
                    map.put(ENGINEER_NAME, listEngineerName.get(i));
                    map.put(SLA, listSla.get(i));
                    map.put(ALLOCATION, listAllocation.get(i));
                    dataList.add(map);

                }
                adapter = new PendingJobsListAdapter(this, dataList);
                siteListview.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                siteListview.setAdapter(null);
                no_display.setVisibility(View.VISIBLE);
                siteListview.setVisibility(View.GONE);
                totalcallssite.setText("0");
            }

        } catch (Exception e) {
        } finally {
            // this gets called even if there is an exception somewhere above
            read.close();
        }


        // Filters the stored page by customer name as the user types. Blank or whitespace-only
        // text shows all stored rows. Other text becomes a bound LIKE '%text%' argument on
        // CUSTMER_NAME, so '%' and '_' typed by the user act as wildcards. The query passes true
        // for distinct, which drops identical rows.
        etFilterRecords.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This local handle shadows the sqliteDB field and is closed in the finally block
                // once the cursor has been read.
                SQLiteDatabase sqliteDB = dbHelper.getReadableDatabase();
                Cursor read;
                if (s.toString().trim().equals("")) {
                    String query = "Select * from pending_site_call_list";
                    read = sqliteDB.rawQuery(query, null);
                } else {
                    read = sqliteDB.query(true, "pending_site_call_list", null, "CUSTMER_NAME" + " LIKE ?", new String[]{"%" + s.toString().trim() + "%"}, null, null, null, null);
                }
                try {

                    if (read.getCount() > 0) {
                        no_display.setVisibility(View.GONE);
                        siteListview.setVisibility(View.VISIBLE);
                        listDocketNumber.clear();
                        listContactPerson.clear();
                        listCustomerName.clear();
                        listContactNumber.clear();
                        listJobSubStatus.clear();
                        listJobDate.clear();
                        latitudesList.clear();
                        longitudeList.clear();
                        listProductDescription.clear();
                        listCallAccepted.clear();
                        listLockActivity.clear();
                        listCurrentActivity.clear();
                        listProductCategory.clear();
                        listEngineerCode.clear();
                        listEngineerName.clear();
                        listSla.clear();
                        listAllocation.clear();

                        sitepageNo.setText(maintain_pagenumber);
                        read.moveToFirst();
                        while (!read.isAfterLast()) {
                            String totCalls = read.getString(read.getColumnIndex("TOTAL_CALLS"));
                            String totalPage = read.getString(read.getColumnIndex("TOTAL_PAGES"));
                            // The total shows the number of matching rows rather than TOTAL_CALLS.
                            // Typing a name that matches 2 of 10 stored rows shows "2", while the
                            // page count still comes from the stored TOTAL_PAGES.
                            totalcallssite.setText(Integer.toString(read.getCount()));
                            siteviewTotalPage.setText(totalPage);
                            total_Pages = totalPage;
                            totalCalls = totCalls;
                            String ticks = read.getString(read.getColumnIndex("TICKET_NUMBER"));
                            String contactPerson = read.getString(read.getColumnIndex("CONTACT_PERSON"));
                            String customer = read.getString(read.getColumnIndex("CUSTMER_NAME"));
                            String callsdates = read.getString(read.getColumnIndex("CALL_DATE"));
                            String lats = read.getString(read.getColumnIndex("LATITUDE"));
                            String longs = read.getString(read.getColumnIndex("LONGITUDE"));
                            String productDesc = read.getString(read.getColumnIndex("PRODUCT"));
                            contactNumber = read.getString(read.getColumnIndex("CONTACT_NUMBER"));
                            String subStatus = read.getString(read.getColumnIndex("SUB_STATUS"));
                            String currentActivity = read.getString(read.getColumnIndex("C_ACTIVITY"));
                            String callAccepted = read.getString(read.getColumnIndex("CALL_ACCEPTED"));
                            String logActivity = read.getString(read.getColumnIndex("LOCK_ACTIVITY"));
                            String prod_category = read.getString(read.getColumnIndex("PRODUCT_CATEGORY"));
                            String Eng_code = read.getString(read.getColumnIndex("ENG_CODE"));
                            String engineer = read.getString(read.getColumnIndex("ENGINEER"));
                            String sla = read.getString(read.getColumnIndex("SLA"));
                            String allocation = read.getString(read.getColumnIndex("ALLOCATION"));
                            System.out.println("contactno1 = " + contactNumber);
                            if (contactNumber.equals("")) {
                                tinydb.putString("cno", "00");
                            } else {
                                tinydb.putString("cno", "01");
                            }
                            listDocketNumber.add(ticks);
                            listContactPerson.add(contactPerson);
                            listCustomerName.add(customer);
                            listJobDate.add(callsdates);
                            latitudesList.add(lats);
                            longitudeList.add(longs);
                            listProductDescription.add(productDesc);
                            listContactNumber.add(contactNumber);
                            listJobSubStatus.add(subStatus);
                            listCallAccepted.add(callAccepted);
                            listLockActivity.add(logActivity);
                            listCurrentActivity.add(currentActivity);
                            listProductCategory.add(prod_category);
                            listEngineerCode.add(Eng_code);
                            listEngineerName.add(engineer);
                            listSla.add(sla);
                            listAllocation.add(allocation);
                            read.moveToNext();
                        }


                        cAct = listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
                        lockActivity = listLockActivity.toArray(new String[listLockActivity.size()]);
                        callAccepted = listCallAccepted.toArray(new String[listCallAccepted.size()]);
                        arrProdCategory = listProductCategory.toArray(new String[listProductCategory.size()]);
                        allEng = listAllocation.toArray(new String[listProductCategory.size()]);

                        ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
                        for (int i = 0; i < listDocketNumber.size(); i++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(CONTACT_PERSON, listContactPerson.get(i));
                            map.put(JOBS_DOCKET_NO, listDocketNumber.get(i));
                            map.put(JOBS_CUSTOMER_NAME, listCustomerName.get(i));
                            map.put(JOBS_JOBDATE, listJobDate.get(i));
                            map.put(PRODUCT_DESCRIPTION, listProductDescription.get(i));
                            map.put(CONTACT_NUMBER, listContactNumber.get(i));
                            map.put(CALL_ACCEPTED, listCallAccepted.get(i));
                            map.put(ENGINEER_CODE, listEngineerCode.get(i));
                            map.put(ENGINEER_NAME, listEngineerName.get(i));
                            map.put(SLA, listSla.get(i));
                            map.put(ALLOCATION, listAllocation.get(i));
                            dataList.add(map);

                        }
                        // The adapter and the lists are replaced with the filtered rows, so a row
                        // tap, the map button and the dialogs act on the filtered positions until
                        // another load runs.
                        adapter = new PendingJobsListAdapter(PendingJobs.this, dataList);
                        siteListview.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                    } else {
                        // With no match, the list is detached and hidden, but the parallel lists
                        // keep their previous contents.
                        siteListview.setAdapter(null);
                        no_display.setVisibility(View.VISIBLE);
                        siteListview.setVisibility(View.GONE);
                        totalcallssite.setText("0");
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // this gets called even if there is an exception somewhere above
                    read.close();
                    sqliteDB.close();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        showOfflineIcon();
        // Local broadcast receiver that SyncService reaches through the
        // "SyncService.REQUEST_PROCESSED" action registered in onStart. An intent whose "updateDB"
        // extra equals "updateDB" makes the screen restore the saved job type and re-read the page
        // shown in sitepageNo from the table, so rows changed by the sync appear without a network
        // call.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                String serviceReceiver = intent.getStringExtra("updateDB");
                Log.e(TAG, "BroadCast Receiver Called");
                if (serviceReceiver.equals("updateDB")) {
                    strjobs = preferences.getString("JobList", "");

                    chkJobType = preferences.getString("JobList", "");

                    if (strjobs.equals("MyJobs")) {

                        spjobs.setSelection(0);
                    } else if (strjobs.equals("AllJobs")) {
                        spjobs.setSelection(1);
                    }
                    chkJobType = preferences.getString("JobList", "");
                    if (chkJobType.equals("MyJobs")) {
                        radioBtn1.setChecked(true);
                    } else if (chkJobType.equals("AllJobs")) {
                        radioBtn2.setChecked(true);
                    }

                    // page_number is taken from the intent that launched this activity, not from
                    // the broadcast. The query below uses the text of sitepageNo instead.
                    page_number = getIntent().getStringExtra("pageno");


                    SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();

                    // Only rows stored for the displayed page are read. If sitepageNo differs from
                    // the page SiteCallLoading last stored, nothing matches and the "no records"
                    // view is shown.
                    Cursor read = sqliteDB.rawQuery("Select * from pending_site_call_list where PAGE_NUMBER = ?", new String[]{sitepageNo.getText().toString()});
                    try {

                        if (read.getCount() > 0) {
                            no_display.setVisibility(View.GONE);
                            siteListview.setVisibility(View.VISIBLE);
                            listProductDescription.clear();
                            listDocketNumber.clear();
                            listContactPerson.clear();
                            listCustomerName.clear();
                            listContactNumber.clear();
                            listJobSubStatus.clear();
                            listJobDate.clear();
                            latitudesList.clear();
                            longitudeList.clear();
                            listCurrentActivity.clear();
                            listLockActivity.clear();
                            listCallAccepted.clear();
                            listProductCategory.clear();
                            listEngineerCode.clear();
                            listEngineerName.clear();
                            listSla.clear();
                            listAllocation.clear();
                            // Writes the label's own text back, so the page number shown does not
                            // change.
                            sitepageNo.setText(sitepageNo.getText().toString());

                            read.moveToFirst();
                            while (!read.isAfterLast()) {
                                String totCalls = read.getString(read.getColumnIndex("TOTAL_CALLS"));
                                String totalPage = read.getString(read.getColumnIndex("TOTAL_PAGES"));
                                totalcallssite.setText(totCalls);
                                siteviewTotalPage.setText(totalPage);
                                total_Pages = totalPage;
                                totalCalls = totCalls;
                                String ticks = read.getString(read.getColumnIndex("TICKET_NUMBER"));
                                String contactPerson = read.getString(read.getColumnIndex("CONTACT_PERSON"));
                                String customer = read.getString(read.getColumnIndex("CUSTMER_NAME"));
                                String callsdates = read.getString(read.getColumnIndex("CALL_DATE"));
                                String lats = read.getString(read.getColumnIndex("LATITUDE"));
                                String longs = read.getString(read.getColumnIndex("LONGITUDE"));
                                String productDesc = read.getString(read.getColumnIndex("PRODUCT"));
                                contactNumber = read.getString(read.getColumnIndex("CONTACT_NUMBER"));
                                String subStatus = read.getString(read.getColumnIndex("SUB_STATUS"));
                                String currentActivity = read.getString(read.getColumnIndex("C_ACTIVITY"));
                                String callAccepted = read.getString(read.getColumnIndex("CALL_ACCEPTED"));
                                String logActivity = read.getString(read.getColumnIndex("LOCK_ACTIVITY"));
                                String prod_category = read.getString(read.getColumnIndex("PRODUCT_CATEGORY"));
                                String Eng_code = read.getString(read.getColumnIndex("ENG_CODE"));
                                String engineer = read.getString(read.getColumnIndex("ENGINEER"));
                                String sla = read.getString(read.getColumnIndex("SLA"));
                                String allocation = read.getString(read.getColumnIndex("ALLOCATION"));
                                System.out.println("contactno1 = " + contactNumber);
                                if (contactNumber.equals("")) {
                                    tinydb.putString("cno", "00");
                                } else {
                                    tinydb.putString("cno", "01");
                                }
                                Log.i(TAG, "Call Accepted value" + callAccepted);

                                listDocketNumber.add(ticks);
                                listContactPerson.add(contactPerson);
                                listCustomerName.add(customer);
                                listJobDate.add(callsdates);
                                latitudesList.add(lats);
                                longitudeList.add(longs);
                                listProductDescription.add(productDesc);
                                listContactNumber.add(contactNumber);
                                listJobSubStatus.add(subStatus);
                                listCallAccepted.add(callAccepted);
                                listLockActivity.add(logActivity);
                                listCurrentActivity.add(currentActivity);
                                listProductCategory.add(prod_category);
                                listEngineerCode.add(Eng_code);
                                listEngineerName.add(engineer);
                                listSla.add(sla);
                                listAllocation.add(allocation);
                                read.moveToNext();
                            }


                            // The receiver's reload rebuilds the snapshot arrays, keeping the
                            // row-click handler in step with the refreshed lists.
                            cAct = listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
                            lockActivity = listLockActivity.toArray(new String[listLockActivity.size()]);
                            callAccepted = listCallAccepted.toArray(new String[listCallAccepted.size()]);
                            arrProdCategory = listProductCategory.toArray(new String[listProductCategory.size()]);
                            allEng = listAllocation.toArray(new String[listProductCategory.size()]);
                            ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
                            for (int i = 0; i < listDocketNumber.size(); i++) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put(CONTACT_PERSON, listContactPerson.get(i));
                                map.put(JOBS_DOCKET_NO, listDocketNumber.get(i));
                                map.put(JOBS_CUSTOMER_NAME, listCustomerName.get(i));
                                map.put(JOBS_JOBDATE, listJobDate.get(i));
                                map.put(PRODUCT_DESCRIPTION, listProductDescription.get(i));
                                map.put(CONTACT_NUMBER, listContactNumber.get(i));
                                map.put(CALL_ACCEPTED, listCallAccepted.get(i));
                                map.put(ENGINEER_CODE, listEngineerCode.get(i));
                                map.put(ENGINEER_NAME, listEngineerName.get(i));
                                map.put(SLA, listSla.get(i));
                                map.put(ALLOCATION, listAllocation.get(i));
                                dataList.add(map);

                            }
                            adapter = new PendingJobsListAdapter(PendingJobs.this, dataList);
                            siteListview.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        } else {
                            siteListview.setAdapter(null);
                            no_display.setVisibility(View.VISIBLE);
                            siteListview.setVisibility(View.GONE);
                            totalcallssite.setText("0");
                        }

                    } catch (Exception e) {
                        System.out.println("SQLite Db Exception " + e);
                    } finally {
                        // this gets called even if there is an exception somewhere above
                        read.close();
                        sqliteDB.close();
                    }

                    // showOfflineIcon runs inside the branch and again after it, so the badge of
                    // queued jobs is refreshed on every broadcast, whatever its extra.
                    showOfflineIcon();
                }
                showOfflineIcon();

            }


        };

        // Next page: the shown number plus one is compared with the total in siteviewTotalPage. On
        // page 3 of 3, 4 > 3 gives the "cannot move further" toast. Text that is not a number
        // makes parseInt throw, and the catch below only prints it.
        sitenext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int n_pageno = 0;
                try {
                    n_pageno = Integer.parseInt(sitepageNo.getText().toString().trim());
                    n_pageno++;
                    isInternetPresent = cd.isConnectingToInternet();
                    int totalPage = Integer.parseInt(siteviewTotalPage.getText().toString());
                    if (isInternetPresent) {
                        if (n_pageno > totalPage) {
                            Toast.makeText(getApplicationContext(), "Sorry! You cannot move further", Toast.LENGTH_SHORT).show();

                        } else {
                            // The spinner check and the radio check are independent, so each one
                            // that matches its job type starts its own SiteCallLoading for the
                            // same page.
                            if (spjobs.getSelectedItem().toString().equals("My Jobs")) {
                                spjobs.setSelection(0);
                                String[] searchValues = {guid, fromDate, toDate, subcallType, field, wildCard, fieldText, Integer.toString(n_pageno), "MyJobs"};
                                new SiteCallLoading().execute(searchValues);
                            } else if (spjobs.getSelectedItem().toString().equals("All Jobs")) {
                                spjobs.setSelection(1);
                                String[] searchValues = {guid, fromDate, toDate, subcallType, field, wildCard, fieldText, Integer.toString(n_pageno), "AllJobs"};
                                new SiteCallLoading().execute(searchValues);
                            }
                            if (radioBtn1.isChecked()) {
                                radioBtn1.setChecked(true);
                                String[] searchValues = {guid, fromDate, toDate, subcallType, field, wildCard, fieldText, Integer.toString(n_pageno), "MyJobs"};
                                new SiteCallLoading().execute(searchValues);
                            } else if (radioBtn2.isChecked()) {
                                System.out.println("added n_pageNo All Jobs " + n_pageno);
                                radioBtn2.setChecked(true);
                                String[] searchValues = {guid, fromDate, toDate, subcallType, field, wildCard, fieldText, Integer.toString(n_pageno), "AllJobs"};
                                new SiteCallLoading().execute(searchValues);
                            }
                        }
                    } else {
                        AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingJobs.this);
                        altDialog.setMessage("Please Check Your Network Connection");
                        altDialog.setCancelable(false);
                        altDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        altDialog.show();
                    }


                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        // Previous page: the shown number minus one must be at least 1. From page 1 the result is
        // 0, so the toast is shown and nothing is fetched.
        siteprevious.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int n_pageno = 0;
                try {
                    n_pageno = Integer.parseInt(sitepageNo.getText().toString().trim());
                    n_pageno--;
                    if (n_pageno >= 1) {
                        isInternetPresent = cd.isConnectingToInternet();
                        if (isInternetPresent) {
                            if (spjobs.getSelectedItem().toString().equals("My Jobs")) {
                                spjobs.setSelection(0);
                                String[] searchValues = {guid, fromDate, toDate, subcallType, field, wildCard, fieldText, Integer.toString(n_pageno), "MyJobs"};
                                new SiteCallLoading().execute(searchValues);


                            } else if (spjobs.getSelectedItem().toString().equals("All Jobs")) {
                                spjobs.setSelection(1);

                                String[] searchValues = {guid, fromDate, toDate, subcallType, field, wildCard, fieldText, Integer.toString(n_pageno), "AllJobs"};
                                new SiteCallLoading().execute(searchValues);


                            }
                            if (radioBtn1.isChecked()) {
                                radioBtn1.setChecked(true);
                                String[] searchValues = {guid, fromDate, toDate, subcallType, field, wildCard, fieldText, Integer.toString(n_pageno), "MyJobs"};
                                new SiteCallLoading().execute(searchValues);
                            } else if (radioBtn2.isChecked()) {
                                System.out.println("added n_pageNo All Jobs " + n_pageno);
                                radioBtn2.setChecked(true);
                                String[] searchValues = {guid, fromDate, toDate, subcallType, field, wildCard, fieldText, Integer.toString(n_pageno), "AllJobs"};
                                new SiteCallLoading().execute(searchValues);
                            }

                        } else {
                            Toast.makeText(getApplicationContext(), "Check your internet connection", Toast.LENGTH_SHORT).show();

                        }


                    } else {

                        Toast.makeText(getApplicationContext(), "Sorry! you cannot move further", Toast.LENGTH_LONG).show();
                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Refresh requests page "1" with every criterion empty and clears the stored criteria
        // fields, so later next/previous requests also run unfiltered.
        refr.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                        showGPSDisabledAlertToUser();
                    }
                    isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent) {
                        if (spjobs.getSelectedItem().toString().equals("My Jobs")) {
                            spjobs.setSelection(0);
                            String pno = "";
                            String pno1 = "";
                            // Positions 4 to 6 (field, wild card, field text) are filled from the
                            // empty locals pno and pno1, and page "1" sits at position 7 in
                            // SiteCallLoading's parameter order.
                            String[] searchValues = {guid, "", "", "", pno, pno1, pno, "1", "MyJobs"};
                            fromDate = "";
                            toDate = "";
                            subcallType = "";
                            field = "";
                            wildCard = "";
                            fieldText = "";
                            new SiteCallLoading().execute(searchValues);
                        } else if (spjobs.getSelectedItem().toString().equals("All Jobs")) {
                            spjobs.setSelection(1);
                            String pno = "";
                            String pno1 = "";
                            String[] searchValues = {guid, "", "", "", pno, pno1, pno, "1", "AllJobs"};
                            fromDate = "";
                            toDate = "";
                            subcallType = "";
                            field = "";
                            wildCard = "";
                            fieldText = "";
                            new SiteCallLoading().execute(searchValues);
                        }
                        if (radioBtn1.isChecked()) {
                            radioBtn1.setChecked(true);
                            String pno = "";
                            String pno1 = "";
                            String[] searchValues = {guid, "", "", "", pno, pno1, pno, "1", "MyJobs"};
                            fromDate = "";
                            toDate = "";
                            subcallType = "";
                            field = "";
                            wildCard = "";
                            fieldText = "";
                            new SiteCallLoading().execute(searchValues);
                        } else if (radioBtn2.isChecked()) {
                            radioBtn2.setChecked(true);
                            String pno = "";
                            String pno1 = "";
                            String[] searchValues = {guid, "", "", "", pno, pno1, pno, "1", "AllJobs"};
                            fromDate = "";
                            toDate = "";
                            subcallType = "";
                            field = "";
                            wildCard = "";
                            fieldText = "";
                            new SiteCallLoading().execute(searchValues);
                        }
                    } else {
                        AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingJobs.this);
                        altDialog.setMessage("Please Check Your Network Connection");
                        altDialog.setCancelable(false);
                        altDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        altDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Passes the parallel coordinate lists, with contact persons under "ATMID" and ticket
        // numbers under "ATMSite", to MapViewActivity. It relies on the lists being the same
        // length and in the same order.
        findViewById(R.id.mapbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                    showGPSDisabledAlertToUser();
                }
                Intent in2 = new Intent(PendingJobs.this, MapViewActivity.class);
                in2.putStringArrayListExtra("Latitude", latitudesList);
                in2.putStringArrayListExtra("Longitude", longitudeList);
                in2.putStringArrayListExtra("ATMID", listContactPerson);
                in2.putStringArrayListExtra("ATMSite", listDocketNumber);
                startActivity(in2);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        // Opens the search screen with the current page and the radio group's job type. The
        // criteria come back through onActivityResult under STATIC_INTEGER_VALUE.
        Button search_ATM = (Button) findViewById(R.id.search_ATM);
        search_ATM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                    showGPSDisabledAlertToUser();
                }
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    // strjobs only reselects the spinner here. The job type sent to the search
                    // screen comes from whichever radio button is checked.
                    if (strjobs.equals("MyJobs")) {

                        spjobs.setSelection(0);
                        strjobs = "MyJobs";
                    } else if (strjobs.equals("AllJobs")) {
                        spjobs.setSelection(1);
                        strjobs = "AllJobs";
                    }
                    if (radioBtn1.isChecked()) {
                        radioBtn1.setChecked(true);
                        chkJobType = "MyJobs";
                    } else if (radioBtn2.isChecked()) {
                        radioBtn2.setChecked(true);
                        chkJobType = "AllJobs";
                    }

                    Intent toSearchATM = new Intent(PendingJobs.this, PendingOpportunityFilteration.class);
                    toSearchATM.putExtra("pageno", sitepageNo.getText().toString().trim());
                    toSearchATM.putExtra("JobType", chkJobType);
                    // The result comes back to onActivityResult under this same request code.
                    startActivityForResult(toSearchATM, STATIC_INTEGER_VALUE);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingJobs.this);
                    altDialog.setMessage("Please Check Your Network Connection");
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


        siteListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The tapped position is stored as text in tinydb "POSITION". The grid listeners
                // in onCreateDialog parse it back at click time to find the job in the parallel
                // lists, so it must be written before any dialog is shown.
                tinydb.putString("POSITION", String.valueOf(position));
                try {
                    if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                        showGPSDisabledAlertToUser();
                    }
                    // Only jobs whose engineer code equals the logged-in "EngineerCode" get the
                    // action menus. Other engineers' jobs get dialog 3, which offers details and
                    // history only.
                    if (listEngineerCode.get(position).equals(strEngCode)) {
                        // An allocation of "0" gives the label "Allocate" and anything else "Re -
                        // Allocate". The label is placed in the spare last slot of items1 only
                        // when rights is "True"; items1 has 8 slots, so lastIndex - 1 is 7.
                        if (allEng[position].equals("0")) {
                            allocationmodule = "Allocate";
                        } else {
                            allocationmodule = "Re - Allocate";
                        }

                        if (rights.equals("True")) {
                            Log.i("Rights ", "Inside this");
                            int lastIndex = items1.length;
                            Log.i("Rights ", allocationmodule);
                            items1[lastIndex - 1] = allocationmodule;
                            items = items1;
                        }
                        Log.i("Rights ", rights);
                        Log.i("Rights ", items.toString());
                        SQLiteDatabase sqliteDB1 = dbHelper.getReadableDatabase();
                        // A ticket whose stored STAGE is 'Call Rejected' or 'Call Closed' gets a
                        // notice instead of the menus. The ticket number is bound as an argument,
                        // not joined into the SQL.
                        Cursor read = sqliteDB1.rawQuery("Select * from pending_site_call_list where TICKET_NUMBER=? AND (STAGE='Call Rejected' OR STAGE='Call Closed')", new String[]{String.valueOf(listDocketNumber.get(position))});
                        if (read.getCount() > 0) {
                            AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingJobs.this);
                            altDialog.setMessage("This Call already Completed/Rejected");
                            altDialog.setCancelable(false);
                            altDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                            altDialog.show();
                        } else if (cAct[position].equals("Call Accepted")) {


                            //Current System Date
                            Date d = new Date();

                            // The time here starts from the device clock, not the GMT-shifted
                            // clock used in onCreate, adds the same "DATE" offset and is formatted
                            // as day/month/year with a 24-hour time.
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PendingJobs.this);
                            gotDateMills = preferences.getLong("DATE", 0);
                            //Add the stored time difference
                            Date CurrentDate = new Date(d.getTime() + gotDateMills);
                            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH);
                            CharSequence gotdate = df.format(CurrentDate.getTime());
                            csTime = gotdate.toString();
                            Log.i("PendingCalls", "Current System Time Updated " + csTime);


                            SQLiteDatabase sqliteDB = dbHelper.getReadableDatabase();
                            Cursor read1 = sqliteDB.rawQuery("Select * from pending_site_call_list where TICKET_NUMBER=? AND (STAGE='Call Rejected' OR STAGE='Call Closed')", new String[]{String.valueOf(listDocketNumber.get(position))});
                            if (read1.getCount() > 0) {
                                AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingJobs.this);
                                altDialog.setMessage("This Call already Completed/Rejected");
                                altDialog.setCancelable(false);
                                altDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {

                                    }
                                });

                                altDialog.show();
                            } else {
                                // showDialog builds each id once through onCreateDialog and reuses
                                // it afterwards. The grid listeners read "POSITION" when clicked,
                                // so a reused dialog still acts on the most recently tapped row.
                                showDialog(1);
                            }
                            read1.close();
                        } else if (!cAct[position].equals("Call Accepted")) {
                            // The long-lived sqliteDB field is used here. A ticket already queued
                            // in tbl_save_jobs as 'ComplaintCallClose' counts as closed and gets a
                            // notice instead of dialog 2.
                            Cursor readClosedSite = sqliteDB.rawQuery("Select * from tbl_save_jobs Where TBL_NAME='ComplaintCallClose' and COL1=?", new String[]{String.valueOf(listDocketNumber.get(position))});
                            System.out.println("Count value sis = " + readClosedSite.getCount());
                            if (readClosedSite.getCount() > 0) {
                                AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingJobs.this);
                                altDialog.setMessage("This call is already closed");
                                altDialog.setCancelable(false);
                                altDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                                altDialog.show();
                            } else {
                                // Dialog 2 is the full job menu: close, follow-up, spares, upload,
                                // acknowledgement, details, history and, at index 7, allocation.
                                showDialog(2);
                            }
                            readClosedSite.close();
                        }
                        read.close();
                    } else {
                        PendingJobs.this.showDialog(3);
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        });

        System.out.println("OnCreate SyncService called");
        // Starts SyncService once on creation. The connectivity receiver registered next starts it
        // again on each network change.
        Intent intent = new Intent(this, SyncService.class);
        startService(intent);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(broadReceiver, intentFilter);
        // Starts the location service with the current endpoint and session guid as extras. The
        // session-expiry path in SiteCallLoading stops it.
        Intent in = new Intent(this, UpdateEngineerLocation.class);
        in.putExtra("URLService", URL);
        in.putExtra("service_guid", guid);
        startService(in);

    }


    /**
     * Registers the local receiver on every start and first removes any earlier registration
     * flagged by bolBroacastRegistred. onStop unregisters without clearing the flag, so the next
     * onStart calls unregister once more before registering.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (bolBroacastRegistred == true) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            bolBroacastRegistred = false;
        }

        // Register broadcast receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("SyncService.REQUEST_PROCESSED"));
        bolBroacastRegistred = true;
    }

    /**
     * Finishes explicitly and plays the slide-back animation in place of the default transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Stops listening for SyncService results while the screen is not visible. Broadcasts sent in
     * that time do not reach receiver.
     */
    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

    }

    /**
     * Opens the GPS prompt activity only when the "GPS" preference is "Yes".
     * FLAG_ACTIVITY_NEW_TASK is added to the intent.
     */
    private void showGPSDisabledAlertToUser() {
        if (gps_option.equals("Yes")) {
            Intent in = new Intent(this, GPSDialog.class);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(in);
        }
    }


    /**
     * Collects the permissions not yet granted, which here is only ACCESS_FINE_LOCATION, and
     * requests them in one call under REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS. "GPS" goes into
     * permissionsNeeded only when the permission is missing and no rationale is to be shown.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void MultiplePermissions() {
        List<String> permissionsNeeded = new ArrayList<String>();

        final List<String> permissionsList = new ArrayList<String>();

        if (!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION))
            permissionsNeeded.add("GPS");


        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                String message = "You need to grant access to " + permissionsNeeded.get(0);
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = message + ", " + permissionsNeeded.get(i);

            }
            ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);


        }

    }

    /**
     * Returns true when the permission is granted or the system says a rationale should be shown.
     * It returns false only for a missing permission with no rationale. Missing permissions are
     * added to permissionsList either way.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                // The map is prefilled with GRANTED, so an empty result, as when the request is
                // interrupted, passes the check. Only an explicit denial of fine location shows
                // the toast and closes the screen.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                // Fill with actual results from user
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for ACCESS_FINE_LOCATION
                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Some Permission is Denied", Toast.LENGTH_SHORT)
                            .show();
                    finish();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Each resume re-reads the endpoint, guid and job type, redraws the stored page through
     * reload(), and then decides whether a network fetch is needed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            showGPSDisabledAlertToUser();
        }

        System.out.println("OnResume Called");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String link = preferences.getString("URL_LINK", "");
        if (!link.equalsIgnoreCase("")) {
            URL = link;

        }

        String gu = preferences.getString("GUID", "");
        if (!gu.equalsIgnoreCase("")) {
            guid = gu;

        }
        chkJobType = preferences.getString("JobList", "");
        System.out.println("OnResume JobList=" + chkJobType);


        reload();
        // "changed" asks for a fresh first page. The flag is cleared only after the fetch is
        // started while online, so when offline it stays set and the next resume tries again.
        Boolean che = preferences.getBoolean("changed", false);

        if (che == true) {

            page_number = "1";
            sitepageNo.setText(page_number);
            fromDate = "";
            toDate = "";
            subcallType = "";
            field = "";
            wildCard = "";
            fieldText = "";
            String[] searchValues = {guid, fromDate, toDate, subcallType, field, wildCard, fieldText, page_number, chkJobType};
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                new SiteCallLoading().execute(searchValues);

                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("changed", false);
                editor.commit();
            } else {

                Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server, please check your internet connection", Toast.LENGTH_LONG).show();
            }

        }

        // getIntent() returns the intent that started the activity, so as long as it carries
        // "fromPendingSearch", every resume applies its criteria again. The label takes the
        // intent's "pageno", while the request itself asks for page "1".
        if (getIntent().hasExtra("fromPendingSearch")) {
            System.out.println("Search Page From Pending Calls");

            chkJobType = preferences.getString("JobList", "");
            System.out.println("Job Type On Resume=" + chkJobType);
            page_number = getIntent().getStringExtra("pageno");
            sitepageNo.setText(page_number);
            fromDate = getIntent().getStringExtra(KEY_FROM_DATE_SITECALL);
            toDate = getIntent().getStringExtra(KEY_TO_DATE_SITECALL);
            subcallType = getIntent().getStringExtra(KEY_CALL_TYPE_SITECALL);
            field = getIntent().getStringExtra(KEY_FIELD_SITECALL);
            wildCard = getIntent().getStringExtra(KEY_WILD_CARD_SITECALL);
            fieldText = getIntent().getStringExtra(KEY_FIELD_TEXT_SITECALL);
            String[] searchValues = {guid, fromDate, toDate, subcallType, field, wildCard, fieldText, "1", chkJobType};
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                new SiteCallLoading().execute(searchValues);

            } else {

                Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server, please check your internet connection", Toast.LENGTH_LONG).show();
            }

        }
        showOfflineIcon();
    }

    /**
     * Unregisters the global receiver before super.onDestroy. The shared sqliteDB handle is closed
     * only when pDB was created.
     */
    @Override
    protected void onDestroy() {
        System.out.println("onDestroy BroadcastReceiver called");
        unregisterReceiver(broadReceiver);
        super.onDestroy();
        if (pDB != null) {
            pDB.close();
            sqliteDB.close();
        }
    }

    /**
     * Applies the criteria returned by the search screen, including its own page and job type, and
     * fetches that page when online. Without RESULT_OK nothing is reloaded, but the queued-jobs
     * badge is still refreshed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case STATIC_INTEGER_VALUE:
                if (resultCode == Activity.RESULT_OK) {
                    System.out.println("Search Page From Pending Calls");
                    page_number = data.getStringExtra("pageno");
                    sitepageNo.setText(page_number);
                    fromDate = data.getStringExtra(KEY_FROM_DATE_SITECALL);
                    toDate = data.getStringExtra(KEY_TO_DATE_SITECALL);
                    subcallType = data.getStringExtra(KEY_CALL_TYPE_SITECALL);
                    field = data.getStringExtra(KEY_FIELD_SITECALL);
                    wildCard = data.getStringExtra(KEY_WILD_CARD_SITECALL);
                    fieldText = data.getStringExtra(KEY_FIELD_TEXT_SITECALL);
                    chkJobType = data.getStringExtra("JobType");
                    System.out.println("Job Type On ActivtyResult=" + chkJobType);
                    isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent) {
                        String[] searchValues = {guid, fromDate, toDate, subcallType, field, wildCard, fieldText, page_number, chkJobType};
                        new SiteCallLoading().execute(searchValues);
                    } else {
                        Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server, please check your internet connection", Toast.LENGTH_LONG).show();

                    }

                }
            default:
                break;
        }
        showOfflineIcon();
    }


    /**
     * Fetches one page of jobs and replaces the stored copy. pa keeps the requested page and
     * job_type the requested list, because onPostExecute needs both to store rows and to restore
     * the selection.
     */
    class SiteCallLoading extends AsyncTask<String, String, String> {
        ProgressDialog progressDialogs;
        String pa;
        String job_type = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is created before show(), so a BadTokenException from a window
            // that is gone still leaves progressDialogs set for the dismiss in onPostExecute.
            try {
                progressDialogs = new ProgressDialog(PendingJobs.this);
                progressDialogs.setMessage("Please wait...");

                progressDialogs.setCancelable(false);
                progressDialogs.setIndeterminate(true);
                progressDialogs.show();
            } catch (WindowManager.BadTokenException bte) {
                bte.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        protected String doInBackground(String... params) {
            String st = null;
            try {
                // Properties are added in the fixed parameter order: guid, CallDtFrom, CallDtTo,
                // SubcallType, Field, WildCard, FieldText, PageNo, JobType. Any caller must build
                // its nine-element array in exactly this order.
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_SITE_PENDING);
                request.addProperty("guid", params[0]);
                request.addProperty("CallDtFrom", params[1]);
                request.addProperty("CallDtTo", params[2]);
                request.addProperty("SubcallType", params[3]);
                request.addProperty("Field", params[4]);
                request.addProperty("WildCard", params[5]);
                request.addProperty("FieldText", params[6]);
                request.addProperty("PageNo", params[7]);
                request.addProperty("JobType", params[8]);
                pa = params[7];
                job_type = params[8];
                Log.i("Pending Jobs refersh", "Job list type = " + job_type);

                Connection con = new Connection();
                // The reply comes back as a string, either JSON or the literal "Timeout" that
                // onPostExecute checks. An exception leaves st null, and a null result ends in the
                // NullPointerException handler with a "couldn't connect" toast.
                st = con.checkprogress(request, SOAP_ACTION_SITE_PENDING, URL);
                Log.i("Pending Jobs refersh", "Job list " + st);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return st;

        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jobj = new JSONObject(result);
                System.out.println("Result " + jobj);
                no_display.setVisibility(View.GONE);
                siteListview.setVisibility(View.VISIBLE);


                // A "MyPendingList" key marks a successful page: the requested page number is
                // shown and saved as "maintain_pagenumber", so a later onCreate can label the
                // stored rows.
                if (jobj.has("MyPendingList")) {
                    sitepageNo.setText(pa);
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PendingJobs.this);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("maintain_pagenumber", sitepageNo.getText().toString().trim()); // Storing string
                    editor.commit();
                    // commit changes
                    siteprevious.setEnabled(true);
                    sitenext.setEnabled(true);

                    listProductDescription.clear();
                    listDocketNumber.clear();
                    listContactPerson.clear();
                    listCustomerName.clear();
                    listContactNumber.clear();
                    listJobSubStatus.clear();
                    listJobDate.clear();
                    latitudesList.clear();
                    longitudeList.clear();
                    listCurrentActivity.clear();
                    listCallAccepted.clear();
                    listLockActivity.clear();
                    listProductCategory.clear();
                    listEngineerCode.clear();
                    listEngineerName.clear();
                    listSla.clear();
                    listAllocation.clear();


                    // "Result" is the total call count and "NoOfPages" the page count. Both are
                    // copied into every stored row by insertPendingJobs. getString throws
                    // JSONException for a missing key, which drops the whole page.
                    JSONArray pending = jobj.getJSONArray("MyPendingList");
                    String gotResult = jobj.getString("Result");
                    String gotTotalPage = jobj.getString("NoOfPages");
                    totalcallssite.setText(gotResult);
                    siteviewTotalPage.setText(gotTotalPage);
                    for (int i = 0; i < pending.length(); i++) {

                        JSONObject c = pending.getJSONObject(i);
                        listDocketNumber.add(c.getString("TicketNo"));
                        listContactPerson.add(c.getString("ContactPerson"));
                        listProductDescription.add(c.getString("ProductDescription"));
                        listCustomerName.add(c.getString("Account"));
                        listJobDate.add(c.getString("CallDate"));
                        latitudesList.add(c.getString("Latitude"));
                        longitudeList.add(c.getString("Longitude"));
                        listContactNumber.add(c.getString("ContactNo"));
                        listJobSubStatus.add(c.getString("SubStatus"));
                        listCurrentActivity.add(c.getString("CurrentActivity"));
                        listLockActivity.add(c.getString("LockActivity"));
                        listCallAccepted.add(c.getString("CallAccepted"));
                        listProductCategory.add(c.getString("ProductCategory"));
                        listEngineerCode.add(c.getString("EngineerCode"));
                        listEngineerName.add(c.getString("Engineer"));
                        listSla.add(c.getString("SLA"));
                        listAllocation.add(c.getString("Allocation"));
                    }

                    // The table is emptied before inserting, so it only ever holds the page just
                    // fetched. An offline reload of any other page number finds no rows.
                    sqliteDB.execSQL("DELETE FROM pending_site_call_list");
                    for (int i = 0; i < listDocketNumber.size(); i++) {
                        pDB.insertPendingJobs(pa, guid, listDocketNumber.get(i), listContactPerson.get(i), listCustomerName.get(i), listJobDate.get(i), latitudesList.get(i), longitudeList.get(i), gotResult, gotTotalPage, listProductDescription.get(i), listContactNumber.get(i), listJobSubStatus.get(i), listCurrentActivity.get(i), listLockActivity.get(i), listCallAccepted.get(i), listProductCategory.get(i), listEngineerCode.get(i), listEngineerName.get(i), listSla.get(i), listAllocation.get(i));
                    }


                    // The lists are cleared and rebuilt from the table, not from the JSON, so what
                    // is shown matches exactly what an offline reload will later show.
                    listProductDescription.clear();
                    listDocketNumber.clear();
                    listContactPerson.clear();
                    listCustomerName.clear();
                    listContactNumber.clear();
                    listJobSubStatus.clear();
                    listJobDate.clear();
                    latitudesList.clear();
                    longitudeList.clear();
                    listCurrentActivity.clear();
                    listCallAccepted.clear();
                    listLockActivity.clear();
                    listProductCategory.clear();
                    listEngineerCode.clear();
                    listEngineerName.clear();
                    listSla.clear();
                    listAllocation.clear();

                    String query = "Select * from pending_site_call_list where PAGE_NUMBER = ?";

                    // Selects the rows just written under PAGE_NUMBER equal to the requested page
                    // text. For a request of page "2", pa is "2" and every inserted row carries
                    // "2", so all of them come back.
                    Cursor read = sqliteDB.rawQuery(query, new String[]{String.valueOf(pa)});
                    read.moveToFirst();
                    while (!read.isAfterLast()) {

                        String totCalls = read.getString(read.getColumnIndex("TOTAL_CALLS"));
                        String totalPage = read.getString(read.getColumnIndex("TOTAL_PAGES"));
                        totalcallssite.setText(totCalls);
                        siteviewTotalPage.setText(totalPage);
                        total_Pages = totalPage;
                        totalCalls = totCalls;
                        String ticks = read.getString(read.getColumnIndex("TICKET_NUMBER"));
                        String contactPerson = read.getString(read.getColumnIndex("CONTACT_PERSON"));
                        String customer = read.getString(read.getColumnIndex("CUSTMER_NAME"));
                        String callsdates = read.getString(read.getColumnIndex("CALL_DATE"));
                        String lats = read.getString(read.getColumnIndex("LATITUDE"));
                        String longs = read.getString(read.getColumnIndex("LONGITUDE"));
                        String productDesc = read.getString(read.getColumnIndex("PRODUCT"));
                        contactNumber = read.getString(read.getColumnIndex("CONTACT_NUMBER"));
                        String subStatus = read.getString(read.getColumnIndex("SUB_STATUS"));
                        String currentActivity = read.getString(read.getColumnIndex("C_ACTIVITY"));
                        String callAccepted = read.getString(read.getColumnIndex("CALL_ACCEPTED"));
                        String logActivity = read.getString(read.getColumnIndex("LOCK_ACTIVITY"));
                        String prod_category = read.getString(read.getColumnIndex("PRODUCT_CATEGORY"));
                        String Eng_code = read.getString(read.getColumnIndex("ENG_CODE"));
                        String engineer = read.getString(read.getColumnIndex("ENGINEER"));
                        String sla = read.getString(read.getColumnIndex("SLA"));
                        String allocation = read.getString(read.getColumnIndex("ALLOCATION"));
                        System.out.println("contactno1 = " + contactNumber);
                        if (contactNumber.equals("")) {
                            tinydb.putString("cno", "00");
                        } else {
                            tinydb.putString("cno", "01");
                        }
                        listDocketNumber.add(ticks);
                        listContactPerson.add(contactPerson);
                        listCustomerName.add(customer);
                        listJobDate.add(callsdates);
                        latitudesList.add(lats);
                        longitudeList.add(longs);
                        listProductDescription.add(productDesc);
                        listContactNumber.add(contactNumber);
                        listJobSubStatus.add(subStatus);
                        listCallAccepted.add(callAccepted);
                        listLockActivity.add(logActivity);
                        listCurrentActivity.add(currentActivity);
                        listProductCategory.add(prod_category);
                        listEngineerCode.add(Eng_code);
                        listEngineerName.add(engineer);
                        listSla.add(sla);
                        listAllocation.add(allocation);
                        read.moveToNext();
                    }


                    read.close();

                    cAct = listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
                    lockActivity = listLockActivity.toArray(new String[listLockActivity.size()]);
                    callAccepted = listCallAccepted.toArray(new String[listCallAccepted.size()]);
                    arrProdCategory = listProductCategory.toArray(new String[listProductCategory.size()]);
                    allEng = listAllocation.toArray(new String[listProductCategory.size()]);
                    ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
                    for (int i = 0; i < listDocketNumber.size(); i++) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(CONTACT_PERSON, listContactPerson.get(i));
                        map.put(JOBS_DOCKET_NO, listDocketNumber.get(i));
                        map.put(JOBS_CUSTOMER_NAME, listCustomerName.get(i));
                        map.put(JOBS_JOBDATE, listJobDate.get(i));
                        map.put(PRODUCT_DESCRIPTION, listProductDescription.get(i));
                        map.put(CONTACT_NUMBER, listContactNumber.get(i));
                        map.put(CALL_ACCEPTED, listCallAccepted.get(i));
                        map.put(ENGINEER_CODE, listEngineerCode.get(i));
                        map.put(ENGINEER_NAME, listEngineerName.get(i));
                        map.put(SLA, listSla.get(i));
                        map.put(ALLOCATION, listAllocation.get(i));
                        dataList.add(map);

                    }
                    adapter = new PendingJobsListAdapter(PendingJobs.this, dataList);
                    siteListview.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    // The job type used for the request becomes the current type and is saved
                    // under "JobList" in both branches below, so the spinner, the radio group and
                    // the next onCreate agree on it.
                    chkJobType = job_type;
                    strjobs = job_type;
                    if (strjobs.equals("MyJobs")) {

                        spjobs.setSelection(0);
                        SharedPreferences.Editor editor1 = preferences.edit();
                        editor1.putString("JobList", "MyJobs"); // Storing string
                        editor1.commit();
                    } else if (strjobs.equals("AllJobs")) {
                        spjobs.setSelection(1);
                        SharedPreferences.Editor editor1 = preferences.edit();
                        editor1.putString("JobList", "AllJobs"); // Storing string
                        editor1.commit(); // commit changes
                    }

                    if (chkJobType.equals("MyJobs")) {
                        Log.i(TAG, "radioBtn1 is checked");
                        radioBtn1.setChecked(true);
                        SharedPreferences.Editor editor1 = preferences.edit();
                        editor1.putString("JobList", "MyJobs"); // Storing string
                        editor1.commit();
                    } else if (chkJobType.equals("AllJobs")) {
                        Log.i(TAG, "radioBtn2 is checked");
                        radioBtn2.setChecked(true);
                        SharedPreferences.Editor editor1 = preferences.edit();
                        editor1.putString("JobList", "AllJobs"); // Storing string
                        editor1.commit(); // commit changes
                    }


                } else if (jobj.has("Exception")) {
                    String exceptionMessage = jobj.getString("Exception");

                    // An "Invalid Session" reply sends the user to LoginActivity after OK is
                    // pressed. It stops the location service, finishes this screen and blanks the
                    // stored "GUID".
                    if (exceptionMessage.equals("Invalid Session")) {
                        AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingJobs.this);
                        altDialog.setMessage(exceptionMessage);
                        altDialog.setCancelable(false);
                        altDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("finishingallact", "yes");
                                startActivity(intent);
                                stopService(new Intent(PendingJobs.this, UpdateEngineerLocation.class));
                                finish();
                                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PendingJobs.this);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("GUID", "");
                                editor.commit();
                            }
                        });
                        altDialog.show();
                    } else if (exceptionMessage.equals("No Records to Display")) {
                        siteListview.setAdapter(null);
                        no_display.setVisibility(View.VISIBLE);
                        siteListview.setVisibility(View.GONE);
                        totalcallssite.setText("0");
                        siteviewTotalPage.setText("0");
                        latitudesList.clear();
                        longitudeList.clear();
                        listContactPerson.clear();
                        listDocketNumber.clear();
                        // A fresh DatabaseHelper replaces the field, and this write handle is
                        // closed right after the delete.
                        dbHelper = new DatabaseHelper(getApplicationContext(), DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
                        SQLiteDatabase sqliteDB1 = dbHelper.getWritableDatabase();
                        sqliteDB1.execSQL("DELETE FROM pending_site_call_list");
                        sqliteDB1.close();

                        chkJobType = job_type;
                        strjobs = job_type;
                        if (strjobs.equals("MyJobs")) {

                            spjobs.setSelection(0);
                            SharedPreferences.Editor editor1 = preferences.edit();
                            editor1.putString("JobList", "MyJobs"); // Storing string
                            editor1.commit();
                        } else if (strjobs.equals("AllJobs")) {
                            spjobs.setSelection(1);
                            SharedPreferences.Editor editor1 = preferences.edit();
                            editor1.putString("JobList", "AllJobs"); // Storing string
                            editor1.commit(); // commit changes
                        }

                        if (chkJobType.equals("MyJobs")) {
                            Log.i(TAG, "radioBtn1 is checked");
                            radioBtn1.setChecked(true);
                            SharedPreferences.Editor editor1 = preferences.edit();
                            editor1.putString("JobList", "MyJobs"); // Storing string
                            editor1.commit();
                        } else if (chkJobType.equals("AllJobs")) {
                            Log.i(TAG, "radioBtn2 is checked");
                            radioBtn2.setChecked(true);
                            SharedPreferences.Editor editor1 = preferences.edit();
                            editor1.putString("JobList", "AllJobs"); // Storing string
                            editor1.commit(); // commit changes
                        }
                    } else {
                        AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingJobs.this);
                        altDialog.setMessage(exceptionMessage);
                        altDialog.setCancelable(false);
                        altDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                progressDialogs.dismiss();
                            }
                        });
                        altDialog.show();
                    }
                }
                showOfflineIcon();
            } catch (JSONException e) {
                e.printStackTrace();
                if (result.equals("Timeout")) {
                    Toast.makeText(PendingJobs.this, "Timeout, Please Retry", Toast.LENGTH_SHORT).show();
                }
            } catch (NullPointerException e) {

                e.printStackTrace();
                Toast.makeText(PendingJobs.this, "Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The progress dialog is dismissed after every outcome above, because each handler
            // falls through to this line.
            progressDialogs.dismiss();
        }

    }

    /**
     * Reads the stored rows for the page given as params[0] into the parallel lists in the
     * background, then redraws the list on the main thread. columnCount holds the row count, so
     * onPostExecute only rebuilds the adapter when the page had rows.
     */
    public class UpdateDBRecords extends AsyncTask<String, String, String> {
        ProgressDialog progressDialogs;
        String pnumber;
        int columnCount = 0;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialogs = new ProgressDialog(PendingJobs.this);
                progressDialogs.setMessage("Please wait...");

                progressDialogs.setCancelable(false);
                progressDialogs.setIndeterminate(true);
                progressDialogs.show();
            } catch (WindowManager.BadTokenException bte) {
                bte.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        protected String doInBackground(String... params) {
            try {
                SQLiteDatabase sqliteDB1 = dbHelper.getReadableDatabase();
                // The page number is bound as a query argument. With no rows, the lists keep their
                // earlier contents and columnCount stays 0.
                Cursor read = sqliteDB1.rawQuery("Select * from pending_site_call_list where PAGE_NUMBER = ?", new String[]{String.valueOf(params[0])});
                columnCount = read.getCount();
                System.out.println("Offline mode");
                try {

                    if (read.getCount() > 0) {
                        listDocketNumber.clear();
                        listContactPerson.clear();
                        listCustomerName.clear();
                        listJobDate.clear();
                        latitudesList.clear();
                        longitudeList.clear();
                        listProductDescription.clear();
                        listContactNumber.clear();
                        listJobSubStatus.clear();
                        listCurrentActivity.clear();
                        listLockActivity.clear();
                        listCallAccepted.clear();
                        listProductCategory.clear();
                        listEngineerCode.clear();
                        listEngineerName.clear();
                        listSla.clear();
                        listAllocation.clear();
                        read.moveToFirst();
                        while (!read.isAfterLast()) {
                            String totCalls = read.getString(read.getColumnIndex("TOTAL_CALLS"));
                            String totalPage = read.getString(read.getColumnIndex("TOTAL_PAGES"));
                            total_Pages = totalPage;
                            totalCalls = totCalls;
                            String ticks = read.getString(read.getColumnIndex("TICKET_NUMBER"));
                            String contactPerson = read.getString(read.getColumnIndex("CONTACT_PERSON"));
                            String customer = read.getString(read.getColumnIndex("CUSTMER_NAME"));
                            String callsdates = read.getString(read.getColumnIndex("CALL_DATE"));
                            String lats = read.getString(read.getColumnIndex("LATITUDE"));
                            String longs = read.getString(read.getColumnIndex("LONGITUDE"));
                            String productDesc = read.getString(read.getColumnIndex("PRODUCT"));
                            contactNumber = read.getString(read.getColumnIndex("CONTACT_NUMBER"));
                            String subStatus = read.getString(read.getColumnIndex("SUB_STATUS"));
                            String currentActivity = read.getString(read.getColumnIndex("C_ACTIVITY"));
                            String callAccepted = read.getString(read.getColumnIndex("CALL_ACCEPTED"));
                            String logActivity = read.getString(read.getColumnIndex("LOCK_ACTIVITY"));
                            String prod_category = read.getString(read.getColumnIndex("PRODUCT_CATEGORY"));
                            String Eng_code = read.getString(read.getColumnIndex("ENG_CODE"));
                            String engineer = read.getString(read.getColumnIndex("ENGINEER"));
                            String sla = read.getString(read.getColumnIndex("SLA"));
                            String allocation = read.getString(read.getColumnIndex("ALLOCATION"));
                            System.out.println("contactno1 = " + contactNumber);
                            if (contactNumber.equals("")) {
                                tinydb.putString("cno", "00");
                            } else {
                                tinydb.putString("cno", "01");
                            }
                            System.out.println("currentActivity " + currentActivity);
                            listDocketNumber.add(ticks);
                            listContactPerson.add(contactPerson);
                            listCustomerName.add(customer);
                            listJobDate.add(callsdates);
                            latitudesList.add(lats);
                            longitudeList.add(longs);
                            listProductDescription.add(productDesc);
                            listContactNumber.add(contactNumber);
                            listJobSubStatus.add(subStatus);
                            listCallAccepted.add(callAccepted);
                            listLockActivity.add(logActivity);
                            listCurrentActivity.add(currentActivity);
                            listProductCategory.add(prod_category);
                            listEngineerCode.add(Eng_code);
                            listEngineerName.add(engineer);
                            listSla.add(sla);
                            listAllocation.add(allocation);
                            read.moveToNext();
                        }
                    }


                    read.close();
                    sqliteDB1.close();


                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(String s) {
            // The labels take the totals from the last stored row read, and the page label takes
            // pnumber.
            siteviewTotalPage.setText(total_Pages);
            totalcallssite.setText(totalCalls);
            sitepageNo.setText(pnumber);
            if (columnCount > 0) {
                // This rebuild maps seven keys per row. Engineer code, engineer name, SLA and
                // allocation are not given to the adapter on this path, and arrProdCategory is not
                // refreshed.
                cAct = listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
                lockActivity = listLockActivity.toArray(new String[listLockActivity.size()]);
                callAccepted = listCallAccepted.toArray(new String[listCallAccepted.size()]);
                allEng = listAllocation.toArray(new String[listProductCategory.size()]);
                ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < listDocketNumber.size(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(CONTACT_PERSON, listContactPerson.get(i));
                    map.put(JOBS_DOCKET_NO, listDocketNumber.get(i));
                    map.put(JOBS_CUSTOMER_NAME, listCustomerName.get(i));
                    map.put(JOBS_JOBDATE, listJobDate.get(i));
                    map.put(PRODUCT_DESCRIPTION, listProductDescription.get(i));
                    map.put(CONTACT_NUMBER, listContactNumber.get(i));
                    map.put(CALL_ACCEPTED, listCallAccepted.get(i));
                    dataList.add(map);

                }
                adapter = new PendingJobsListAdapter(PendingJobs.this, dataList);
                siteListview.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

            showOfflineIcon();
            progressDialogs.dismiss();
        }

    }


    /**
     * Builds the job-action grid dialogs for ids 1 to 3. All three inflate the same categorydialog
     * layout and differ only in adapter, column count and click targets. Each case stores the
     * result in the dialog field, so onPause dismisses the most recently created one.
     */
    @Override
    protected Dialog onCreateDialog(int id) {


        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.categorydialog,
                (ViewGroup) findViewById(R.id.layout_root));
        GridView gridview = (GridView) layout.findViewById(R.id.gridview);
        switch (id) {
            case 1:
                imgjobaccept = new ImageAdapterJobsAccept(this);
                final String[] categoryContentCallAccept = imgjobaccept.categoryContentJobsAccept;
                gridview.setAdapter(imgjobaccept);
                gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @SuppressWarnings("deprecation")
                    public void onItemClick(AdapterView<?> parent, View v,
                                            int position, long id) {
                        // Branches compare array entries by reference (==). Because both sides
                        // come from the same array, position 2 matches only
                        // categoryContentCallAccept[2] unless two entries are the same String
                        // object, in which case the earlier branch wins.
                        if (categoryContentCallAccept[position] == categoryContentCallAccept[0]) {
                            Intent in = new Intent(PendingJobs.this, CallAccepted.class);
                            // The tapped row is recovered by parsing tinydb "POSITION" and
                            // indexing listDocketNumber. If the lists were reloaded since the tap,
                            // the same index may now point at a different ticket.
                            in.putExtra("ticketNo", listDocketNumber.get(Integer.parseInt(tinydb.getString("POSITION"))));
                            in.putExtra("pageno", sitepageNo.getText().toString().trim());
                            in.putExtra("CallAccept", "CallAccepted");
                            startActivity(in);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        } else if (categoryContentCallAccept[position] == categoryContentCallAccept[1]) {
                            Intent in = new Intent(PendingJobs.this, CallAccepted.class);
                            in.putExtra("ticketNo", listDocketNumber.get(Integer.parseInt(tinydb.getString("POSITION"))));
                            in.putExtra("pageno", sitepageNo.getText().toString().trim());
                            in.putExtra("CallAccept", "CallRejected");
                            startActivity(in);

                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        } else if (categoryContentCallAccept[position] == categoryContentCallAccept[2]) {
                            isInternetPresent = cd.isConnectingToInternet();
                            if (isInternetPresent) {
                                Intent in = new Intent(PendingJobs.this, JobDetails.class);
                                in.putExtra("ticketNo", listDocketNumber.get(Integer.parseInt(tinydb.getString("POSITION"))));
                                startActivity(in);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            } else {

                                AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingJobs.this);
                                altDialog.setMessage("Please Check Your Network Connection");
                                altDialog.setCancelable(false);
                                altDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                altDialog.show();
                            }
                        } else if (categoryContentCallAccept[position] == categoryContentCallAccept[3]) {
                            isInternetPresent = cd.isConnectingToInternet();
                            if (isInternetPresent) {
                                Intent in = new Intent(PendingJobs.this, PreviousJobHistory.class);
                                in.putExtra("ticketNo", listDocketNumber.get(Integer.parseInt(tinydb.getString("POSITION"))));
                                in.putExtra("PreviousJobHistory", "Jobs");
                                startActivity(in);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            } else {

                                AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingJobs.this);
                                altDialog.setMessage("Please Check Your Network Connection");
                                altDialog.setCancelable(false);
                                altDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                altDialog.show();
                            }
                        }
                    }
                });

                AlertDialog.Builder alertcallaccept = new AlertDialog.Builder(this, R.style.CustomAlertDialog);

                alertcallaccept.setView(layout);
                dialog = alertcallaccept.create();

                // A transparent window background lets the shape drawn by the inflated layout show
                // without the default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                break;
            case 2:
                imgjobcomplete = new ImageAdapterJobsCompleted(this);
                final String[] categoryContentjobcomplete = imgjobcomplete.categoryContentJobsCompleted;
                gridview.setAdapter(imgjobcomplete);
                gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @SuppressWarnings("deprecation")
                    public void onItemClick(AdapterView<?> parent, View v,
                                            int position, long id) {
                        // Index 0 opens ClosePendingJob with the ticket, page, customer name, job
                        // date, product category and the close type "ComplaintCallClose". The same
                        // close type is what the row-click check looks up in tbl_save_jobs.
                        if (categoryContentjobcomplete[position] == categoryContentjobcomplete[0]) {
                            Intent in = new Intent(PendingJobs.this, ClosePendingJob.class);
                            in.putExtra("ticketNo", listDocketNumber.get(Integer.parseInt(tinydb.getString("POSITION"))));
                            in.putExtra("pageno", sitepageNo.getText().toString().trim());
                            in.putExtra("atmID", listCustomerName.get(Integer.parseInt(tinydb.getString("POSITION"))));
                            in.putExtra("JobDate", listJobDate.get(Integer.parseInt(tinydb.getString("POSITION"))));
                            in.putExtra("ProdCategory", listProductCategory.get(Integer.parseInt(tinydb.getString("POSITION"))));
                            in.putExtra("Callclose", "ComplaintCallClose");
                            startActivity(in);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        } else if (categoryContentjobcomplete[position] == categoryContentjobcomplete[1]) {
                            Intent in = new Intent(PendingJobs.this, CancelPMFollowUpJob.class);
                            in.putExtra("ticketNo", listDocketNumber.get(Integer.parseInt(tinydb.getString("POSITION"))));
                            in.putExtra("pageno", sitepageNo.getText().toString().trim());
                            // The sub-status is trimmed before it is passed to the follow-up
                            // screen, together with the flags "Followup" and "Jobs".
                            in.putExtra("SubStatus", listJobSubStatus.get(Integer.parseInt(tinydb.getString("POSITION"))).trim());
                            in.putExtra("flag", "Followup");
                            in.putExtra("page", "Jobs");
                            startActivity(in);

                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        } else if (categoryContentjobcomplete[position] == categoryContentjobcomplete[2]) {
                            isInternetPresent = cd.isConnectingToInternet();
                            if (isInternetPresent) {
                                Intent in = new Intent(PendingJobs.this, PMCallCreate.class);
                                in.putExtra("ticketNo", listDocketNumber.get(Integer.parseInt(tinydb.getString("POSITION"))));
                                in.putExtra("pageno", sitepageNo.getText().toString().trim());
                                in.putExtra("CallType", "spares");
                                startActivity(in);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            } else {

                                AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingJobs.this);
                                altDialog.setMessage("Please Check Your Network Connection");
                                altDialog.setCancelable(false);
                                altDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                altDialog.show();
                            }

                        } else if (categoryContentjobcomplete[position] == categoryContentjobcomplete[3]) {
                            Intent in = new Intent(PendingJobs.this, FileAttach.class);
                            in.putExtra("ticketNo", listDocketNumber.get(Integer.parseInt(tinydb.getString("POSITION"))));
                            in.putExtra("pageno", sitepageNo.getText().toString().trim());
                            in.putExtra("atmID", listCustomerName.get(Integer.parseInt(tinydb.getString("POSITION"))));
                            in.putExtra("Type", "Jobs");
                            startActivity(in);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                        } else if (categoryContentjobcomplete[position] == categoryContentjobcomplete[4]) {
                            Intent in = new Intent(PendingJobs.this, CaptureSignature.class);
                            in.putExtra("ticketNo", listDocketNumber.get(Integer.parseInt(tinydb.getString("POSITION"))));
                            in.putExtra("pageno", sitepageNo.getText().toString().trim());
                            in.putExtra("PagesFrom", "Sitecall");
                            in.putExtra("Type", "Jobs");
                            in.putExtra("atmID", listCustomerName.get(Integer.parseInt(tinydb.getString("POSITION"))));
                            startActivity(in);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        } else if (categoryContentjobcomplete[position] == categoryContentjobcomplete[5]) {
                            isInternetPresent = cd.isConnectingToInternet();
                            if (isInternetPresent) {
                                Intent in = new Intent(PendingJobs.this, JobDetails.class);
                                in.putExtra("ticketNo", listDocketNumber.get(Integer.parseInt(tinydb.getString("POSITION"))));
                                startActivity(in);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            } else {

                                AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingJobs.this);
                                altDialog.setMessage("Please Check Your Network Connection");
                                altDialog.setCancelable(false);
                                altDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                altDialog.show();
                            }
                        } else if (categoryContentjobcomplete[position] == categoryContentjobcomplete[6]) {
                            isInternetPresent = cd.isConnectingToInternet();
                            if (isInternetPresent) {
                                Intent in = new Intent(PendingJobs.this, PreviousJobHistory.class);
                                in.putExtra("ticketNo", listDocketNumber.get(Integer.parseInt(tinydb.getString("POSITION"))));
                                in.putExtra("PreviousJobHistory", "Jobs");
                                startActivity(in);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            } else {

                                AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingJobs.this);
                                altDialog.setMessage("Please Check Your Network Connection");
                                altDialog.setCancelable(false);
                                altDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                altDialog.show();
                            }
                        } else if (categoryContentjobcomplete[position] == categoryContentjobcomplete[7]) {
                            isInternetPresent = cd.isConnectingToInternet();
                            if (isInternetPresent) {
                                Intent in = new Intent(PendingJobs.this, AllocationScreen.class);
                                in.putExtra("ticketNo", listDocketNumber.get(Integer.parseInt(tinydb.getString("POSITION"))));
                                in.putExtra("PreviousJobHistory", "Jobs");
                                in.putExtra("engineer", listEngineerName.get(Integer.parseInt(tinydb.getString("POSITION"))));
                                startActivity(in);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            } else {

                                AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingJobs.this);
                                altDialog.setMessage("Please Check Your Network Connection");
                                altDialog.setCancelable(false);
                                altDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                altDialog.show();
                            }
                        }
                    }
                });

                AlertDialog.Builder alertcallcomplete = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                alertcallcomplete.setView(layout);
                dialog = alertcallcomplete.create();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                break;
            case 3:
                imgalljobs = new ImageAdapterAllJobs(this);
                final String[] categoryContentalljobs = imgalljobs.categoryContentAllJobs;
                // For other engineers' jobs the grid uses two columns and offers only job details
                // and previous history, both of which need a connection.
                gridview.setNumColumns(2);
                gridview.setAdapter(imgalljobs);
                gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @SuppressWarnings("deprecation")
                    public void onItemClick(AdapterView<?> parent, View v,
                                            int position, long id) {
                        if (categoryContentalljobs[position] == categoryContentalljobs[0]) {
                            isInternetPresent = cd.isConnectingToInternet();
                            if (isInternetPresent) {
                                Intent in = new Intent(PendingJobs.this, JobDetails.class);
                                in.putExtra("ticketNo", listDocketNumber.get(Integer.parseInt(tinydb.getString("POSITION"))));
                                startActivity(in);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            } else {

                                AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingJobs.this);
                                altDialog.setMessage("Please Check Your Network Connection");
                                altDialog.setCancelable(false);
                                altDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                altDialog.show();
                            }
                        } else if (categoryContentalljobs[position] == categoryContentalljobs[1]) {
                            isInternetPresent = cd.isConnectingToInternet();
                            if (isInternetPresent) {
                                Intent in = new Intent(PendingJobs.this, PreviousJobHistory.class);
                                in.putExtra("ticketNo", listDocketNumber.get(Integer.parseInt(tinydb.getString("POSITION"))));
                                in.putExtra("PreviousJobHistory", "Jobs");
                                startActivity(in);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            } else {

                                AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingJobs.this);
                                altDialog.setMessage("Please Check Your Network Connection");
                                altDialog.setCancelable(false);
                                altDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                altDialog.show();
                            }

                        }
                    }
                });


                AlertDialog.Builder alertalljobs = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                alertalljobs.setView(layout);
                dialog = alertalljobs.create();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                break;
            default:
                // Unknown ids give null, which showDialog treats as having no dialog for that id.
                dialog = null;
                break;
        }
        return dialog;
    }

    /**
     * dialog starts as the placeholder from onCreate, so this dismiss has a target even if no grid
     * dialog has been built yet.
     */
    @Override
    protected void onPause() {
        super.onPause();
        dialog.dismiss();
    }

    /**
     * Shows how many rows are queued in tbl_save_jobs, across all TBL_NAME values, as a badge. A
     * count of 3 shows "3", and 0 hides the badge. Each call replaces dbHelper with a new helper
     * and closes the handle it opened.
     */
    private void showOfflineIcon() {
        System.gc();
        Log.i(TAG, "showOfflineIcon() called");
        try {

            dbHelper = new DatabaseHelper(getApplicationContext(), DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);

            SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();

            String readSiteCloseQuery = "SELECT Count(*) FROM tbl_save_jobs";
            Cursor readSiteClose = sqliteDB.rawQuery(readSiteCloseQuery, null);
            readSiteClose.moveToFirst();
            // COUNT(*) always returns exactly one row, so moveToFirst and getInt(0) are valid even
            // when the table is empty.
            int countCloseCancel = readSiteClose.getInt(0);
            if (countCloseCancel > 0) {
                mLayoutPendingForUpdate.setVisibility(View.VISIBLE);
                tvPendingForUpdate.setText(Integer.toString(countCloseCancel));
            } else {
                mLayoutPendingForUpdate.setVisibility(View.GONE);
            }
            readSiteClose.close();
            sqliteDB.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the page in sitepageNo from the stored table without a network call, then restores
     * the saved job type to the spinner and radio group. onResume calls it before any fetch.
     */
    public void reload() {
        System.out.println("Offline mode page no = " + sitepageNo.getText().toString().trim());
        try {
            SQLiteDatabase sqliteDB1 = dbHelper.getReadableDatabase();
            String query = "Select * from pending_site_call_list where PAGE_NUMBER = ?";
            Cursor read = sqliteDB1.rawQuery(query, new String[]{sitepageNo.getText().toString().trim()});
            read.getCount();
            System.out.println("Offline mode");

            // When the page has no stored rows the lists are not cleared, so the snapshot arrays
            // and adapter below are rebuilt from whatever the previous load left.
            if (read.getCount() > 0) {
                no_display.setVisibility(View.GONE);
                siteListview.setVisibility(View.VISIBLE);
                listDocketNumber.clear();
                listContactPerson.clear();
                listCustomerName.clear();
                listJobDate.clear();
                latitudesList.clear();
                longitudeList.clear();
                listProductDescription.clear();
                listContactNumber.clear();
                listJobSubStatus.clear();
                listCurrentActivity.clear();
                listLockActivity.clear();
                listCallAccepted.clear();
                listProductCategory.clear();
                listEngineerCode.clear();
                listEngineerName.clear();
                listSla.clear();
                listAllocation.clear();
                read.moveToFirst();
                while (!read.isAfterLast()) {
                    String totCalls = read.getString(read.getColumnIndex("TOTAL_CALLS"));
                    String totalPage = read.getString(read.getColumnIndex("TOTAL_PAGES"));
                    total_Pages = totalPage;
                    totalCalls = totCalls;
                    String ticks = read.getString(read.getColumnIndex("TICKET_NUMBER"));
                    String contactPerson = read.getString(read.getColumnIndex("CONTACT_PERSON"));
                    String customer = read.getString(read.getColumnIndex("CUSTMER_NAME"));
                    String callsdates = read.getString(read.getColumnIndex("CALL_DATE"));
                    String lats = read.getString(read.getColumnIndex("LATITUDE"));
                    String longs = read.getString(read.getColumnIndex("LONGITUDE"));
                    String productDesc = read.getString(read.getColumnIndex("PRODUCT"));
                    contactNumber = read.getString(read.getColumnIndex("CONTACT_NUMBER"));
                    String subStatus = read.getString(read.getColumnIndex("SUB_STATUS"));
                    String currentActivity = read.getString(read.getColumnIndex("C_ACTIVITY"));
                    String callAccepted = read.getString(read.getColumnIndex("CALL_ACCEPTED"));
                    String logActivity = read.getString(read.getColumnIndex("LOCK_ACTIVITY"));
                    String prod_category = read.getString(read.getColumnIndex("PRODUCT_CATEGORY"));
                    String Eng_code = read.getString(read.getColumnIndex("ENG_CODE"));
                    String engineer = read.getString(read.getColumnIndex("ENGINEER"));
                    String sla = read.getString(read.getColumnIndex("SLA"));
                    String allocation = read.getString(read.getColumnIndex("ALLOCATION"));
                    System.out.println("contactno1 = " + contactNumber);
                    if (contactNumber.equals("")) {
                        tinydb.putString("cno", "00");
                    } else {
                        tinydb.putString("cno", "01");
                    }
                    System.out.println("currentActivity " + currentActivity);
                    listDocketNumber.add(ticks);
                    listContactPerson.add(contactPerson);
                    listCustomerName.add(customer);
                    listJobDate.add(callsdates);
                    latitudesList.add(lats);
                    longitudeList.add(longs);
                    listProductDescription.add(productDesc);
                    listContactNumber.add(contactNumber);
                    listJobSubStatus.add(subStatus);
                    listCallAccepted.add(callAccepted);
                    listLockActivity.add(logActivity);
                    listCurrentActivity.add(currentActivity);
                    listProductCategory.add(prod_category);
                    listEngineerCode.add(Eng_code);
                    listEngineerName.add(engineer);
                    listSla.add(sla);
                    listAllocation.add(allocation);
                    read.moveToNext();
                }
            }
            read.close();
            // The arrays and adapter are rebuilt on every call, even with an empty page, so the
            // row-click handler and the list keep using the same data.
            cAct = listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
            lockActivity = listLockActivity.toArray(new String[listLockActivity.size()]);
            callAccepted = listCallAccepted.toArray(new String[listCallAccepted.size()]);
            arrProdCategory = listProductCategory.toArray(new String[listProductCategory.size()]);
            allEng = listAllocation.toArray(new String[listProductCategory.size()]);
            ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
            for (int i = 0; i < listDocketNumber.size(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(CONTACT_PERSON, listContactPerson.get(i));
                map.put(JOBS_DOCKET_NO, listDocketNumber.get(i));
                map.put(JOBS_CUSTOMER_NAME, listCustomerName.get(i));
                map.put(JOBS_JOBDATE, listJobDate.get(i));
                map.put(PRODUCT_DESCRIPTION, listProductDescription.get(i));
                map.put(CONTACT_NUMBER, listContactNumber.get(i));
                map.put(CALL_ACCEPTED, listCallAccepted.get(i));
                map.put(ENGINEER_CODE, listEngineerCode.get(i));
                map.put(ENGINEER_NAME, listEngineerName.get(i));
                map.put(SLA, listSla.get(i));
                map.put(ALLOCATION, listAllocation.get(i));
                dataList.add(map);

            }
            adapter = new PendingJobsListAdapter(this, dataList);
            siteListview.setAdapter(adapter);
            adapter.notifyDataSetChanged();


            // The spinner and radio buttons are set from "JobList" here, after the list is drawn.
            // Reselecting the spinner goes through its selection listener.
            chkJobType = preferences.getString("JobList", "");
            strjobs = preferences.getString("JobList", "");
            if (strjobs.equals("MyJobs")) {

                spjobs.setSelection(0);
            } else if (strjobs.equals("AllJobs")) {
                spjobs.setSelection(1);
            }
            if (chkJobType.equals("MyJobs")) {
                Log.i(TAG, "radioBtn1 is checked");
                radioBtn1.setChecked(true);
            } else if (chkJobType.equals("AllJobs")) {
                Log.i(TAG, "radioBtn2 is checked");
                radioBtn2.setChecked(true);
            }

            sqliteDB1.close();
        } catch (Exception e) {
            System.out.println("SQLite Db Exception " + e);
        }

    }
}
