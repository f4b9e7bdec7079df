/*
 * Shows a paged list of installation jobs for a field engineer and keeps the page on screen cached
 * in the local table pending_installation_call_list. SiteCallLoading sends a SOAP request built
 * from a nine-element search array, replaces the cache with the returned page, then rebinds the
 * list from that cache. onCreate, reload, the search box and the sync broadcast receiver read the
 * cache directly, with no network call. Seventeen parallel lists hold the jobs, where one index
 * across every list is one job, and the map, the item click and the action dialogs read them by
 * position. The chosen job type and page number are kept in default preferences under JobList and
 * maintain_pagenumber.
 */
package com.obnedor.salesnew;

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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

import com.obnedor.salesnew.adapter.ImageAdapterAllInstallations;
import com.obnedor.salesnew.adapter.ImageAdapterInstallationsCompleted;
import com.obnedor.salesnew.adapter.PendingDBAapter;
import com.obnedor.salesnew.adapter.PendingInstallationListAdapter;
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
 * Lists the pending installation jobs, loaded from the SOAP service and cached in the local database.
 */
public class PendingInstallation extends Activity {
    /**
     * Keys of the HashMap built for each list row and handed to PendingInstallationListAdapter.
     * Every row-building loop in this class fills a map with these keys from the parallel lists at
     * the same index, so a key renamed here changes what the adapter receives. LOCK_ACTIVITY is
     * declared with the others, but no row map built in this class is given that key.
     */
    public static final String CONTACT_PERSON = "contactPerson";
    public static final String JOBS_DOCKET_NO = "ticketno";
    public static final String JOBS_CUSTOMER_NAME = "customerName";
    public static final String JOBS_JOBDATE = "jobDate";
    public static final String PRODUCT_DESCRIPTION = "productDescription";
    public static final String CALL_ACCEPTED = "mCallAcceptedIcon";
    public static final String CONTACT_NUMBER = "contactNumber";
    public static final String ENGINEER_CODE = "mEngineerCode";
    public static final String ENGINEER_NAME = "mEngineerName";
    public static final String SLA = "mSla";
    public static final String ALLOCATION = "mAllocation";
    public static final String LOCK_ACTIVITY = "mLockActivity";
    //filter
    static final String KEY_FROM_DATE_SITECALL = "fromDateSiteCall";
    /**
     * Intent extra keys for the six filter values. onActivityResult reads them from the filter
     * screen's result, and onResume reads them from the launching intent when it carries
     * fromPendingSearch. The values then travel as positions 1 to 6 of the search array sent by
     * SiteCallLoading.
     */
    static final String KEY_TO_DATE_SITECALL = "toDateSiteCall";
    static final String KEY_CALL_TYPE_SITECALL = "callTypeSiteCall";
    static final String KEY_FIELD_SITECALL = "fieldSiteCall";
    static final String KEY_WILD_CARD_SITECALL = "wildCardSiteCall";
    static final String KEY_FIELD_TEXT_SITECALL = "fieldTextSiteCall";
    /**
     * Static, so one value is shared by every instance of this activity and kept for the life of
     * the process. The minimise button sets "1" and the maximise button sets "0" just before
     * asking the adapter to redraw, so the rows are rebuilt after the value has changed.
     */
    public static String KEY_VISIBLE = "0";
    /**
     * Service endpoint, copied from the URL_LINK preference in onCreate and onResume only when
     * that preference is non-empty. An empty preference leaves the earlier value in place.
     * SiteCallLoading passes it to Connection.checkprogress, and onCreate hands it to
     * UpdateEngineerLocation as the URLService extra.
     */
    private static String URL;
    /**
     * Set in onCreate from Utilities.getNameSpace() and used as the namespace of each SoapObject
     * built by SiteCallLoading.
     */
    private static String NAMESPACE;
    //Checking the Installation Jobs List
    private static String SOAP_ACTION_INSTALLATION_PENDING = "Synergy.ICRM/Site_GetInstallation";
    /**
     * The action string above and this method name describe the job-list operation: the request
     * object is created with the method name, and the action is passed to Connection.checkprogress
     * along with it, so the two must be changed together.
     */
    private static String METHOD_NAME_INSTALLATION_PENDING = "Site_GetInstallation";
    //Follow up records
    private static String SOAP_ACTION_FOLLOW_CANCEL = "Synergy.ICRM/FollowUpCancel";
    private static String METHOD_NAME_FOLLOW_CANCEL = "FollowUpCancel";
    //filter search request
    private static final int STATIC_INTEGER_VALUE = 111;
    /**
     * Two request codes. STATIC_INTEGER_VALUE tags the filter screen started by the search button,
     * and onActivityResult acts only on results that carry it. This one tags the runtime location
     * permission request, and onRequestPermissionsResult hands every other code to the superclass.
     */
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    TinyDB tinyDB;
    LocationManager mLocationManager;
    Button sitenext, siteprevious;
    Button btnFilterRecords;
    TextView tvPendingForUpdate, siteviewTotalPage, sitepageNo, totalcallssite;
    /**
     * Readable database obtained from DatabaseHelper in onCreate. SiteCallLoading deletes and
     * re-reads the cache table through it, while pDB performs the row inserts in between.
     * onDestroy closes it together with pDB.
     */
    SQLiteDatabase sqliteDB;
    // Connection detector class
    ConnectionDetector cd;
    // flag for Internet connection status
    boolean isInternetPresent;
    /**
     * Parallel lists: entry i of every list describes the same job. Each loader clears all of them
     * before appending one entry per cursor row or JSON item, so their sizes stay equal and the
     * row maps can be built by index. The map button, the item click and the action dialogs read
     * them by list position, so what is on screen and these lists need to come from the same load.
     */
    ArrayList<String> listDocketNumber = new ArrayList<>();
    ArrayList<String> listContactPerson = new ArrayList<>();
    ArrayList<String> listCustomerName = new ArrayList<>();
    ArrayList<String> listJobDate = new ArrayList<>();
    ArrayList<String> listProductDescription = new ArrayList<>();
    ArrayList<String> listProductCategory = new ArrayList<>();
    ArrayList<String> listContactNumber = new ArrayList<>();
    ArrayList<String> latitudesList = new ArrayList<>();
    ArrayList<String> longitudeList = new ArrayList<>();
    ArrayList<String> listJobSubStatus = new ArrayList<>();
    ArrayList<String> listEngineerCode = new ArrayList<>();
    ArrayList<String> listEngineerName = new ArrayList<>();
    ArrayList<String> listSla = new ArrayList<>();
    ArrayList<String> listAllocation = new ArrayList<>();
    ArrayList<String> listCurrentActivity = new ArrayList<>();
    ArrayList<String> listLockActivity = new ArrayList<>();
    ArrayList<String> listCallAccepted = new ArrayList<>();
    ListView siteListview;
    TextView no_display;
    PendingInstallationListAdapter adapter;
    /**
     * Millisecond offset read from the DATE preference; onCreate adds it to the time computed from
     * the GMT preference to produce csTime.
     */
    long gotDateMills;
    String csTime;
    /**
     * Array copies of the current-activity, product-category and allocation lists, rebuilt after
     * each fill of the lists so that they line up with the rows on screen.
     */
    String[] cAct, arrProdCategory, allEng;
    String[] lockActivity;
    String[] callAccepted;
    DatabaseHelper dbHelper;
    EditText etFilterRecords;
    private final String TAG = "SiteCallClose";
    String uname, strEngCode;
    String uniqueId;
    String guid;
    String networkStatus;
    PendingDBAapter pDB;
    Utilities utilities;
    /**
     * Registered in onCreate for connectivity-change and boot-completed broadcasts and
     * unregistered in onDestroy. Each delivery starts SyncService, so the service is started again
     * on every connectivity change while this activity exists.
     */
    final BroadcastReceiver broadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            context.startService(new Intent(context, SyncService.class));
        }
    };
    //Global Variables
    String latis, longis;
    /**
     * Page count and job total read from the TOTAL_PAGES and TOTAL_CALLS columns. The loops
     * overwrite them on every row, so they hold the values of the last row read; UpdateDBRecords
     * shows them in its labels.
     */
    String total_Pages, totalCalls;
    /**
     * page_number is the page most recently requested or restored. maintain_pagenumber is the page
     * saved by the last successful SiteCallLoading and falls back to "1". chkJobType is the job
     * type text, "MyJobs" or "AllJobs", sent as the ninth search value.
     */
    String page_number, maintain_pagenumber, chkJobType;
    //filter
    String fromDate, toDate, subcallType, field, wildCard, fieldText;
    String gps_option, allocationmodule, strjobs;
    /**
     * True while the filter row counts as hidden. onCreate sets it to true, so the first tap on
     * the filter button shows the row and clears the flag.
     */
    Boolean filter = false;
    BroadcastReceiver receiver;
    ImageAdapterAllInstallations imgadapterallInstallations;
    ImageAdapterInstallationsCompleted imginst_complete;
    /**
     * Parsed from the OffLineLimit preference only when that preference is non-empty; otherwise it
     * keeps its default of 0.
     */
    int offlineLimit;
    /**
     * Starts as a plain Dialog created in onCreate and is replaced by the dialog built in each
     * onCreateDialog call. onPause dismisses whichever dialog it holds at that moment.
     */
    Dialog dialog;
    //sharedpreferences
    SharedPreferences preferences;
    String jobType;
    ImageButton max, min;
    LinearLayout llFilterRecods, mLayoutPendingForUpdate;
    SyncDBAdapter syncDBAdapter;
    String traceUsing;
    Spinner spjobs;
    private RadioGroup radioGroup;
    private RadioButton radioBtn1, radioBtn2;
    /**
     * Tracks whether receiver is registered with LocalBroadcastManager, so that onStart can
     * unregister it before registering it again.
     */
    private boolean bolBroacastRegistred;

    /**
     * Builds the screen in a fixed order: the permission request, the helpers and databases, the
     * preferences, the click listeners, restoring the job type, a first fill of the list from the
     * cache, and then the broadcast receiver and background services. The first fill reads the
     * whole cache table. onResume runs straight after and redraws only the rows whose page number
     * matches the page label.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_installations_listview);
        // Registers this activity in the shared FinishAllActivity.finishActivity collection.
        FinishAllActivity.finishActivity.add(PendingInstallation.this);
        //Android at 6.0 it requires multiple device permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permissions exist only from Android 6.0, and addPermission calls
            // checkSelfPermission, which needs that API level.
            MultiplePermissions();
        }
        //Storing Activity Cycle state of calls
        tinyDB = new TinyDB(this);
        dialog = new Dialog(this);
        cd = new ConnectionDetector(getApplicationContext());
        utilities = new Utilities();
        //Namespace from Utilities
        NAMESPACE = utilities.getNameSpace();
        //Database
        dbHelper = new DatabaseHelper(getApplicationContext(), DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
        // pDB is opened here for the row inserts SiteCallLoading performs. sqliteDB, from
        // DatabaseHelper, is used for deleting and reading the same table.
        pDB = new PendingDBAapter(this);
        pDB.open();
        sqliteDB = dbHelper.getReadableDatabase();
        // Syncservice
        syncDBAdapter = new SyncDBAdapter(this);
        syncDBAdapter.open();
        //layout Pending Updated Records
        mLayoutPendingForUpdate = (LinearLayout) findViewById(R.id.llPendingForUpdateInstall);
        tvPendingForUpdate = (TextView) findViewById(R.id.tvNoOfPendingUpdateInstall);
        //filter UI
        etFilterRecords = (EditText) findViewById(R.id.tvFilterATMIDInstall);
        btnFilterRecords = (Button) findViewById(R.id.btnFilterInstall);
        llFilterRecods = (LinearLayout) findViewById(R.id.llFilterATMIDInstall);
        //Minimise and Maximise
        min = (ImageButton) findViewById(R.id.minimiseinstall);
        max = (ImageButton) findViewById(R.id.maximiseinstall);
        //getting the URL from Preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // URL_LINK replaces the static URL only when it is non-empty, so an empty preference keeps
        // the value URL already had in this process.
        String link = preferences.getString("URL_LINK", "");
        if (!link.equalsIgnoreCase("")) {
            PendingInstallation.URL = link;
        }
        //get the guid from preferences
        String gu = preferences.getString("GUID", "");
        // GUID is the session value sent as the first search value. It is trimmed here, while
        // onResume stores it as read. If the preference is empty, guid keeps its previous value.
        if (!gu.equalsIgnoreCase("")) {
            guid = gu.trim();
        }
        uname = preferences.getString("Username", "");
        gps_option = preferences.getString("GPS", "");
        // EngineerCode is compared with each job's engineer code in the item click handler to
        // choose between the action dialog and the details-only dialog.
        strEngCode = preferences.getString("EngineerCode", "");
        System.out.println("EngineerCode" + strEngCode);
        String limit = preferences.getString("OffLineLimit", "");
        if (!limit.equalsIgnoreCase("")) {
            offlineLimit = Integer.parseInt(limit);
        }
        // Minimise sets KEY_VISIBLE to "1", swaps the two icons to mark which one is active, and
        // then redraws the rows. adapter stays null until a list has been bound, and the
        // NullPointerException catch covers a tap before that happens.
        min.setOnClickListener(new OnClickListener() {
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
        // The mirror of the minimise button: it sets KEY_VISIBLE back to "0" and marks maximise as
        // the active icon.
        max.setOnClickListener(new OnClickListener() {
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
        //sharedpreference
        gotDateMills = preferences.getLong("DATE", 0);
        // Builds csTime. Utilities.addMinutesToDate is given the stored GMT preference and
        // Utilities.getGMTDate(), and the stored DATE offset in milliseconds is added to its
        // result. The pattern gives a full English month name, the day and year, and a 12-hour
        // time with an AM/PM marker.
        Date gotdate = new Date(com.obnedor.salesnew.helper.Utilities.addMinutesToDate((preferences.getLong("GMT", 0)), com.obnedor.salesnew.helper.Utilities.getGMTDate()).getTime() + gotDateMills);
        SimpleDateFormat df = new SimpleDateFormat("MMMM d, yyyy hh:mm:ss a", Locale.ENGLISH);
        String gotdate1 = df.format(gotdate.getTime());
        Log.i("Pending Jobs", "Date Format" + gotdate1);
        csTime = gotdate1.toString();
        //gps enable or not
        mLocationManager =
                (LocationManager) getSystemService(
                        Context.LOCATION_SERVICE
                );
        // showGPSDisabledAlertToUser opens GPSDialog only when the GPS preference is "Yes". With
        // any other setting, a disabled GPS provider produces no prompt here.
        if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGPSDisabledAlertToUser();
        }
        //Search & Filter purpose
        filter = true;
        siteprevious = (Button) findViewById(R.id.button_PreviousInstall);
        totalcallssite = (TextView) findViewById(R.id.recordsInstall);
        siteviewTotalPage = (TextView) findViewById(R.id.textTotalPagesInstall);
        sitepageNo = (TextView) findViewById(R.id.text_PnoInstall);
        sitenext = (Button) findViewById(R.id.button_NextInstall);
        Button refr = (Button) findViewById(R.id.refInstall);
        siteListview = (ListView) findViewById(R.id.calllistviewInstall);
        no_display = (TextView) findViewById(R.id.norecordssInstall);
        radioGroup = (RadioGroup) findViewById(R.id.radioToggleInstall);
        radioBtn1 = (RadioButton) findViewById(R.id.radioButton1Install);
        radioBtn2 = (RadioButton) findViewById(R.id.radioButton2Install);
        spjobs = (Spinner) findViewById(R.id.Installspin);
        // Reads the spinner's current item; strjobs is overwritten from the JobList preference
        // further down.
        strjobs = spjobs.getSelectedItem().toString();
        // Fires when a job type is chosen. That includes the initial selection the spinner reports
        // after layout and any later setSelection that changes the position. Either known label
        // resets to page 1, clears every filter and requests that job type when online. Any other
        // label only shows the network toast.
        spjobs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (spjobs.getSelectedItem().toString().equals("My Jobs")) {
                    isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent) {
                        if (spjobs.getSelectedItem().toString().equals("My Jobs")) {
                            // setSelection to the position that is already selected does not fire
                            // this listener again, so the call does not start a loop.
                            spjobs.setSelection(0);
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
                                // Search array layout used throughout this class: 0 guid, 1 from
                                // date, 2 to date, 3 sub call type, 4 field, 5 wild card, 6 field
                                // text, 7 page number, 8 job type. SiteCallLoading.doInBackground
                                // maps each index to a SOAP property, so this order has to stay
                                // the same everywhere.
                                String[] searchValues = new String[]{guid, fromDate, toDate, subcallType, field, wildCard, fieldText, page_number, "MyJobs"};
                                new SiteCallLoading().execute(searchValues);
                            } else {
                                Toast.makeText(getApplicationContext(), "Please Check Your Network Connection", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Please Check Your Network Connection", Toast.LENGTH_LONG).show();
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
                                String[] searchValues = new String[]{guid, fromDate, toDate, subcallType, field, wildCard, fieldText, page_number, "AllJobs"};
                                new SiteCallLoading().execute(searchValues);
                            } else {
                                Toast.makeText(getApplicationContext(), "Please Check Your Network Connection", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Please Check Your Network Connection", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Network Connection", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Returning true consumes the touch, so the RadioButton cannot toggle itself and is only
        // checked here in code. onTouch runs for every event of a gesture (down, moves, up). The
        // isChecked guard means only the first event on an unchecked button starts a load, because
        // later events find it checked. While offline, every event of the gesture shows the toast.
        radioBtn1.setOnTouchListener(new OnTouchListener() {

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
                            String[] searchValues = new String[]{guid, fromDate, toDate, subcallType, field, wildCard, fieldText, page_number, "MyJobs"};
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
        // Same handling as the first radio button, but it requests AllJobs.
        radioBtn2.setOnTouchListener(new OnTouchListener() {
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
                            String[] searchValues = new String[]{guid, fromDate, toDate, subcallType, field, wildCard, fieldText, page_number, "AllJobs"};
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
        // filter
        btnFilterRecords.setOnClickListener(new OnClickListener() {
            // Toggles the filter row. When filter is true, the row is shown and the flag cleared.
            // Otherwise the row is hidden and the flag set again.
            @Override
            public void onClick(View v) {
                if (!filter) {
                    llFilterRecods.setVisibility(View.GONE);
                    filter = true;
                } else if (filter) {
                    llFilterRecods.setVisibility(View.VISIBLE);
                    filter = false;
                }
            }
        });
        // Page saved by the last successful SiteCallLoading, or "1" when none is stored. It labels
        // the page during the first cache fill below.
        maintain_pagenumber = preferences.getString("maintain_pagenumber", "");
        if (maintain_pagenumber == null || maintain_pagenumber.equals("")) {
            maintain_pagenumber = "1";
        }
        // Restores the job type from JobList. "MyJobs" selects spinner position 0 and "AllJobs"
        // position 1. Either can fire the spinner listener and start a page 1 request. Any other
        // value, including an empty one on first run, leaves the spinner on its layout default.
        chkJobType = preferences.getString("JobList", "");
        strjobs = preferences.getString("JobList", "");
        if (strjobs.equals("MyJobs")) {
            spjobs.setSelection(0);
        } else if (strjobs.equals("AllJobs")) {
            spjobs.setSelection(1);
        } else if (chkJobType.equals("MyJobs")) {
            radioBtn1.setChecked(true);
        } else if (chkJobType.equals("AllJobs")) {
            radioBtn2.setChecked(true);
        }
        Log.i(TAG, "Oncreate is called = " + chkJobType);
        // First fill: reads every row of the cache table with no page filter. SiteCallLoading
        // empties the table before inserting a page, so the rows here belong to the last page it
        // loaded. Any exception is swallowed and leaves the lists holding whatever rows were added
        // before it. The cursor is closed in finally either way.
        Cursor read = sqliteDB.rawQuery("Select * from pending_installation_call_list", null);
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
                String pn = maintain_pagenumber;
                sitepageNo.setText(pn);
                read.moveToFirst();
                while (!read.isAfterLast()) {
                    String totCalls = read.getString(read.getColumnIndex("TOTAL_CALLS"));
                    String totalPage = read.getString(read.getColumnIndex("TOTAL_PAGES"));
                    // Totals above 1000 are shown as "999+": 1000 shows "1000" and 1001 shows
                    // "999+". A null or non-numeric TOTAL_CALLS throws here and ends the fill
                    // through the catch below.
                    if (Integer.parseInt(totCalls) > 1000) {
                        totalcallssite.setText("999+");
                    } else {
                        totalcallssite.setText(totCalls);
                    }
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
                    String contactNumber = read.getString(read.getColumnIndex("CONTACT_NUMBER"));
                    String subStatus = read.getString(read.getColumnIndex("SUB_STATUS"));
                    String currentActivity = read.getString(read.getColumnIndex("C_ACTIVITY"));
                    String callAccepted = read.getString(read.getColumnIndex("CALL_ACCEPTED"));
                    String logActivity = read.getString(read.getColumnIndex("LOCK_ACTIVITY"));
                    String prod_category = read.getString(read.getColumnIndex("PRODUCT_CATEGORY"));
                    String Eng_code = read.getString(read.getColumnIndex("ENG_CODE"));
                    String engineer = read.getString(read.getColumnIndex("ENGINEER"));
                    String sla = read.getString(read.getColumnIndex("SLA"));
                    String allocation = read.getString(read.getColumnIndex("ALLOCATION"));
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
                // Array snapshots of the filled lists, taken after the loop so they match the rows
                // shown.
                cAct = listCurrentActivity.toArray(
                        new String[listCurrentActivity.size()]);
                lockActivity = listLockActivity.toArray(
                        new String[listLockActivity.size()]);
                callAccepted = listCallAccepted.toArray(
                        new String[listCallAccepted.size()]);
                arrProdCategory = listProductCategory.toArray(
                        new String[listProductCategory.size()]);
                // Sized from listProductCategory rather than listAllocation. Both lists got one
                // entry per row, so the two sizes agree.
                allEng = listAllocation.toArray(
                        new String[listProductCategory.size()]);
                ArrayList<HashMap<String, String>> dataList;
                dataList = new ArrayList<>();
                // One map per job, built by index from the parallel lists. For 3 cached rows,
                // dataList gets 3 maps in cursor order.
                for (int i = 0; i < listDocketNumber.size(); i++) {
                    HashMap<String, String> map = new HashMap<>();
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
                adapter = new PendingInstallationListAdapter(PendingInstallation.this, dataList);
                siteListview.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                // Empty cache: clears the adapter, swaps the list for the no-records text and sets
                // the total label to 0.
                siteListview.setAdapter(null);
                no_display.setVisibility(View.VISIBLE);
                siteListview.setVisibility(View.GONE);
                totalcallssite.setText("0");
            }
        } catch (Exception e) {
        } finally {
            read.close();
        }
        // Filters the cached rows by customer name on every change to the text. Blank or
        // whitespace-only text restores the whole table. Otherwise the trimmed text is bound as a
        // LIKE pattern. In this path, the total label shows the number of matching rows rather
        // than the server's TOTAL_CALLS, while the page count still comes from the rows.
        etFilterRecords.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                SQLiteDatabase sqldb = dbHelper.getReadableDatabase();
                Cursor mcursor = null;
                if (s.toString().trim().equals("")) {
                    mcursor = sqldb.rawQuery("Select * from pending_installation_call_list", null);
                } else {
                    // A distinct query with the text wrapped in % signs, so "ban" matches any name
                    // that contains it. SQLite's LIKE ignores case for ASCII letters, and a % or _
                    // typed by the user also acts as a wildcard.
                    mcursor = sqldb.query(true, "pending_installation_call_list",
                            null, "CUSTMER_NAME LIKE ?",
                            new String[]{"%" + s.toString().trim() + "%"},
                            null, null, null, null);
                }
                try {
                    if (mcursor.getCount() > 0) {
                        no_display.setVisibility(View.GONE); // no records found
                        siteListview.setVisibility(View.VISIBLE); // listview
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
                        // The page label comes from the saved maintain_pagenumber, falling back to
                        // the value read in onCreate.
                        String pn = preferences.getString("maintain_pagenumber", maintain_pagenumber);
                        sitepageNo.setText(pn);
                        mcursor.moveToFirst();
                        while (!mcursor.isAfterLast()) {
                            String totCalls = mcursor.getString(mcursor.getColumnIndex("TOTAL_CALLS"));
                            String totalPage = mcursor.getString(mcursor.getColumnIndex("TOTAL_PAGES"));
                            // Example: 1200 matching rows show "999+" and 12 show "12". The check
                            // runs once per row but gives the same result each time, since it uses
                            // the cursor's row count.
                            if (Integer.parseInt(String.valueOf(mcursor.getCount())) > 1000) {
                                totalcallssite.setText("999+");
                            } else {
                                totalcallssite.setText(Integer.toString(mcursor.getCount()));
                            }
                            siteviewTotalPage.setText(totalPage);
                            total_Pages = totalPage;
                            totalCalls = totCalls;
                            String ticks = mcursor.getString(mcursor.getColumnIndex("TICKET_NUMBER"));
                            String contactPerson = mcursor.getString(mcursor.getColumnIndex("CONTACT_PERSON"));
                            String customer = mcursor.getString(mcursor.getColumnIndex("CUSTMER_NAME"));
                            String callsdates = mcursor.getString(mcursor.getColumnIndex("CALL_DATE"));
                            String lats = mcursor.getString(mcursor.getColumnIndex("LATITUDE"));
                            String longs = mcursor.getString(mcursor.getColumnIndex("LONGITUDE"));
                            String productDesc = mcursor.getString(mcursor.getColumnIndex("PRODUCT"));
                            String contactNumber = mcursor.getString(mcursor.getColumnIndex("CONTACT_NUMBER"));
                            String subStatus = mcursor.getString(mcursor.getColumnIndex("SUB_STATUS"));
                            String currentActivity = mcursor.getString(mcursor.getColumnIndex("C_ACTIVITY"));
                            String callAccepted = mcursor.getString(mcursor.getColumnIndex("CALL_ACCEPTED"));
                            String logActivity = mcursor.getString(mcursor.getColumnIndex("LOCK_ACTIVITY"));
                            String prod_category = mcursor.getString(mcursor.getColumnIndex("PRODUCT_CATEGORY"));
                            String Eng_code = mcursor.getString(mcursor.getColumnIndex("ENG_CODE"));
                            String engineer = mcursor.getString(mcursor.getColumnIndex("ENGINEER"));
                            String sla = mcursor.getString(mcursor.getColumnIndex("SLA"));
                            String allocation = mcursor.getString(mcursor.getColumnIndex("ALLOCATION"));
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
                            mcursor.moveToNext();
                        }
                        cAct = listCurrentActivity.toArray(
                                new String[listCurrentActivity.size()]);
                        lockActivity = listLockActivity.toArray(
                                new String[listLockActivity.size()]);
                        callAccepted = listCallAccepted.toArray(
                                new String[listCallAccepted.size()]);
                        arrProdCategory = listProductCategory.toArray(
                                new String[listProductCategory.size()]);
                        allEng = listAllocation.toArray(
                                new String[listProductCategory.size()]);
                        ArrayList<HashMap<String, String>> dataList;
                        dataList = new ArrayList<>();
                        for (int i = 0; i < listDocketNumber.size(); i++) {
                            HashMap<String, String> map = new HashMap<>();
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
                        adapter = new PendingInstallationListAdapter(PendingInstallation.this, dataList);
                        siteListview.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        siteListview.setAdapter(null);
                        no_display.setVisibility(View.VISIBLE);
                        siteListview.setVisibility(View.GONE);
                        totalcallssite.setText("0");
                    }

                } catch (Exception e) {
                    // Errors are printed. The finally block closes both the cursor and the
                    // database obtained at the start of this call, whether or not the fill
                    // succeeded.
                    e.printStackTrace();
                } finally {
                    mcursor.close();
                    sqldb.close();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //getting the show offline icon and no records view
        showOfflineIcon();
        // Handles the local broadcast SyncService.REQUEST_PROCESSED, which onStart registers. When
        // the updateDB extra equals "updateDB", it restores the job type from JobList and refills
        // the lists from the cached rows whose PAGE_NUMBER equals the page label. In every case it
        // then refreshes the offline badge.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Get extra data included in the Intent
                String serviceReceiver = intent.getStringExtra("updateDB");
                Log.e(TAG, "BroadCast Receiver Called");
                if (serviceReceiver.equals("updateDB")) {
                    chkJobType = preferences.getString("JobList", "");
                    strjobs = preferences.getString("JobList", "");
                    if (strjobs.equals("MyJobs")) {
                        spjobs.setSelection(0);
                    } else if (strjobs.equals("AllJobs")) {
                        spjobs.setSelection(1);
                    } else if (chkJobType.equals("MyJobs")) {
                        radioBtn1.setChecked(true);
                    } else if (chkJobType.equals("AllJobs")) {
                        radioBtn2.setChecked(true);
                    }
                    // Taken from the intent that started this activity, not from the broadcast.
                    // The query below uses the page label instead.
                    page_number = getIntent().getStringExtra("pageno");
                    // Opened writable although it is only read. The finally block closes it
                    // together with the cursor.
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    Cursor read = db.rawQuery("Select * from pending_installation_call_list where PAGE_NUMBER = ?", new String[]{sitepageNo.getText().toString()});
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
                            String pn = sitepageNo.getText().toString();
                            sitepageNo.setText(pn);
                            read.moveToFirst();
                            while (!read.isAfterLast()) {
                                String totCalls = read.getString(read.getColumnIndex("TOTAL_CALLS"));
                                String totalPage = read.getString(read.getColumnIndex("TOTAL_PAGES"));
                                if (Integer.parseInt(totCalls) > 1000) {
                                    totalcallssite.setText("999+");
                                } else {
                                    totalcallssite.setText(totCalls);
                                }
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
                                String contactNumber = read.getString(read.getColumnIndex("CONTACT_NUMBER"));
                                String subStatus = read.getString(read.getColumnIndex("SUB_STATUS"));
                                String currentActivity = read.getString(read.getColumnIndex("C_ACTIVITY"));
                                String callAccepted = read.getString(read.getColumnIndex("CALL_ACCEPTED"));
                                String logActivity = read.getString(read.getColumnIndex("LOCK_ACTIVITY"));
                                String prod_category = read.getString(read.getColumnIndex("PRODUCT_CATEGORY"));
                                String Eng_code = read.getString(read.getColumnIndex("ENG_CODE"));
                                String engineer = read.getString(read.getColumnIndex("ENGINEER"));
                                String sla = read.getString(read.getColumnIndex("SLA"));
                                String allocation = read.getString(read.getColumnIndex("ALLOCATION"));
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
                            cAct = listCurrentActivity.toArray(
                                    new String[listCurrentActivity.size()]);
                            lockActivity = listLockActivity.toArray(
                                    new String[listLockActivity.size()]);
                            callAccepted = listCallAccepted.toArray(
                                    new String[listCallAccepted.size()]);
                            arrProdCategory = listProductCategory.toArray(
                                    new String[listProductCategory.size()]);
                            allEng = listAllocation.toArray(
                                    new String[listProductCategory.size()]);
                            ArrayList<HashMap<String, String>> dataList;
                            dataList = new ArrayList<>();
                            for (int i = 0; i < listDocketNumber.size(); i++) {
                                HashMap<String, String> map = new HashMap<>();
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
                            adapter = new PendingInstallationListAdapter(PendingInstallation.this, dataList);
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
                        read.close();
                        db.close();
                    }
                    showOfflineIcon();
                }
                showOfflineIcon();
            }
        };
        //next button
        sitenext.setOnClickListener(new OnClickListener() {
            // Next page: parses the page label, adds one and, when online, compares the result
            // with the total-pages label before requesting. Example: on page 3 of 3, 4 > 3 shows
            // the cannot-move toast. After a "No Records to Display" response the total label is
            // "0", so every tap is refused. The spinner labels are checked before the radio
            // buttons, and the stored filter values go with the request, so paging keeps the
            // active filter.
            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {
                try {
                    // A non-numeric page label throws NumberFormatException, which is caught
                    // below, so nothing is requested.
                    int n_pageno = Integer.parseInt(sitepageNo.getText().toString().trim());
                    n_pageno++;
                    String next_pageno = Integer.toString(n_pageno);
                    isInternetPresent = cd.isConnectingToInternet();
                    //if next page exceeds the total page , user should inform
                    int totalPage = Integer.parseInt(siteviewTotalPage.getText().toString());
                    if (isInternetPresent) {
                        if (n_pageno > totalPage) {
                            Toast.makeText(getApplicationContext(), "Sorry! You cannot move further", Toast.LENGTH_SHORT).show();
                        } else if (spjobs.getSelectedItem().toString().equals("My Jobs")) {
                            spjobs.setSelection(0);
                            String[] searchValues = new String[]{guid, fromDate, toDate, subcallType, field, wildCard, fieldText, next_pageno, "MyJobs"};
                            new SiteCallLoading().execute(searchValues);
                        } else if (spjobs.getSelectedItem().toString().equals("All Jobs")) {
                            spjobs.setSelection(1);
                            String[] searchValues = new String[]{guid, fromDate, toDate, subcallType, field, wildCard, fieldText, next_pageno, "AllJobs"};
                            new SiteCallLoading().execute(searchValues);
                        } else if (radioBtn1.isChecked()) {
                            radioBtn1.setChecked(true);
                            String[] searchValues = new String[]{guid, fromDate, toDate, subcallType, field, wildCard, fieldText, next_pageno, "MyJobs"};
                            new SiteCallLoading().execute(searchValues);
                        } else if (radioBtn2.isChecked()) {
                            System.out.println("added n_pageNo All Jobs " + n_pageno);
                            radioBtn2.setChecked(true);
                            String[] searchValues = new String[]{guid, fromDate, toDate, subcallType, field, wildCard, fieldText, next_pageno, "AllJobs"};
                            new SiteCallLoading().execute(searchValues);
                        }
                    } else {
                        // Offline: a non-cancellable alert whose OK button only closes it.
                        AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingInstallation.this);
                        altDialog.setMessage("Please Check Your Network Connection");
                        altDialog.setCancelable(false);
                        altDialog.setNeutralButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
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
        //previous button
        siteprevious.setOnClickListener(new OnClickListener() {
            // Previous page: subtracts one from the page label and requests only while the result
            // is at least 1. On page 1, the value becomes 0, the toast appears and nothing is
            // sent. No upper bound is checked here, and connectivity is checked only after the
            // page test passes.
            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {
                try {
                    // A non-numeric label throws here and is caught at the bottom, so the tap does
                    // nothing.
                    int n_pageno = Integer.parseInt(sitepageNo.getText().toString().trim());
                    --n_pageno;
                    if (n_pageno >= 1) {
                        String previous_pageno = Integer.toString(n_pageno);
                        isInternetPresent = cd.isConnectingToInternet();
                        if (isInternetPresent) {
                            if (spjobs.getSelectedItem().toString().equals("My Jobs")) {
                                spjobs.setSelection(0);
                                String[] searchValues = new String[]{guid, fromDate, toDate, subcallType, field, wildCard, fieldText, previous_pageno, "MyJobs"};
                                new SiteCallLoading().execute(searchValues);
                            } else if (spjobs.getSelectedItem().toString().equals("All Jobs")) {
                                spjobs.setSelection(1);
                                String[] searchValues = new String[]{guid, fromDate, toDate, subcallType, field, wildCard, fieldText, previous_pageno, "AllJobs"};
                                new SiteCallLoading().execute(searchValues);
                            } else if (radioBtn1.isChecked()) {
                                radioBtn1.setChecked(true);
                                String[] searchValues = new String[]{guid, fromDate, toDate, subcallType, field, wildCard, fieldText, previous_pageno, "MyJobs"};
                                new SiteCallLoading().execute(searchValues);
                            } else if (radioBtn2.isChecked()) {
                                System.out.println("added n_pageNo All Jobs " + n_pageno);
                                radioBtn2.setChecked(true);
                                String[] searchValues = new String[]{guid, fromDate, toDate, subcallType, field, wildCard, fieldText, previous_pageno, "AllJobs"};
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
        //refresh
        refr.setOnClickListener(new OnClickListener() {
            // Refresh: re-checks GPS, then requests page 1 of the current job type with every
            // filter cleared. The filters are cleared both in the request and in the stored filter
            // fields, so later paging also runs unfiltered.
            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {
                try {
                    if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        showGPSDisabledAlertToUser();
                    }
                    isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent) {
                        if (spjobs.getSelectedItem().toString().equals("My Jobs")) {
                            spjobs.setSelection(0);
                            // Literal empty filters and page "1" go straight into the array, and
                            // the fields are then cleared to match what was sent.
                            String[] searchValues = new String[]{guid, "", "", "", "", "", "", "1", "MyJobs"};
                            fromDate = "";
                            toDate = "";
                            subcallType = "";
                            field = "";
                            wildCard = "";
                            fieldText = "";
                            new SiteCallLoading().execute(searchValues);
                        } else if (spjobs.getSelectedItem().toString().equals("All Jobs")) {
                            spjobs.setSelection(1);
                            String[] searchValues = new String[]{guid, "", "", "", "", "", "", "1", "AllJobs"};
                            fromDate = "";
                            toDate = "";
                            subcallType = "";
                            field = "";
                            wildCard = "";
                            fieldText = "";
                            new SiteCallLoading().execute(searchValues);
                        } else if (radioBtn1.isChecked()) {
                            radioBtn1.setChecked(true);
                            String[] searchValues = new String[]{guid, "", "", "", "", "", "", "1", "MyJobs"};
                            fromDate = "";
                            toDate = "";
                            subcallType = "";
                            field = "";
                            wildCard = "";
                            fieldText = "";
                            new SiteCallLoading().execute(searchValues);
                        } else if (radioBtn2.isChecked()) {
                            radioBtn2.setChecked(true);
                            String[] searchValues = new String[]{guid, "", "", "", "", "", "", "1", "AllJobs"};
                            fromDate = "";
                            toDate = "";
                            subcallType = "";
                            field = "";
                            wildCard = "";
                            fieldText = "";
                            new SiteCallLoading().execute(searchValues);
                        }
                    } else {
                        AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingInstallation.this);
                        altDialog.setMessage("Please Check Your Network Connection");
                        altDialog.setCancelable(false);
                        altDialog.setNeutralButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                    }
                                });
                        altDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // Opens the map with the latitude and longitude lists, plus the contact-person and
        // ticket-number lists under the ATMID and ATMSite keys. All four come from the same load,
        // so they have the same length and are aligned by index.
        findViewById(R.id.mapbtnInstall).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //First check the gps enable or not
                if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    showGPSDisabledAlertToUser();
                }
                Intent in2 = new Intent(PendingInstallation.this, MapViewActivity.class);
                in2.putStringArrayListExtra("Latitude", latitudesList);
                in2.putStringArrayListExtra("Longitude", longitudeList);
                in2.putStringArrayListExtra("ATMID", listContactPerson);
                in2.putStringArrayListExtra("ATMSite", listDocketNumber);
                startActivity(in2);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        // Opens the filter screen for a result, passing the page label and the current job type;
        // onActivityResult applies what comes back. The spinner label decides the job type first,
        // then the radio buttons. If none matches, chkJobType keeps its previous value.
        final Button search_ATM = (Button) findViewById(R.id.search_ATMInstall);
        search_ATM.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //First check the gps enable or not
                if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    showGPSDisabledAlertToUser();
                }
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    if (spjobs.getSelectedItem().toString().equals("My Jobs")) {
                        spjobs.setSelection(0);
                        chkJobType = "MyJobs";
                    } else if (spjobs.getSelectedItem().toString().equals("All Jobs")) {
                        spjobs.setSelection(1);
                        chkJobType = "AllJobs";
                    } else if (radioBtn1.isChecked()) {
                        radioBtn1.setChecked(true);
                        chkJobType = "MyJobs";
                    } else if (radioBtn2.isChecked()) {
                        radioBtn2.setChecked(true);
                        chkJobType = "AllJobs";
                    }
                    Intent toSearchATM = new Intent(PendingInstallation.this, PendingOpportunityFilteration.class);
                    toSearchATM.putExtra("pageno", sitepageNo.getText().toString().trim());
                    toSearchATM.putExtra("JobType", chkJobType);
                    startActivityForResult(toSearchATM, STATIC_INTEGER_VALUE);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingInstallation.this);
                    altDialog.setMessage("Please Check Your Network Connection");
                    altDialog.setCancelable(false);
                    altDialog.setNeutralButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                }
                            });
                    altDialog.show();
                }
            }
        });
        // Saves the tapped position in TinyDB under POSITION. showDialog reuses the dialog built
        // on first use for each id, so the grid listeners read POSITION at click time rather than
        // holding a position of their own. Jobs assigned to the logged-in engineer open dialog 1
        // unless the cached row's STAGE is Call Rejected or Call Closed. Other engineers' jobs
        // open the details-only dialog 2.
        siteListview.setOnItemClickListener(new OnItemClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tinyDB.putString("POSITION", String.valueOf(position));
                try {
                    //First check the gps enable or not
                    if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        showGPSDisabledAlertToUser();
                    }
                    if (listEngineerCode.get(position).equals(strEngCode)) {
                        SQLiteDatabase SQLite1 = dbHelper.getReadableDatabase();
                        // Looks up the tapped ticket in the cache. A match means the job is
                        // already closed or rejected, so only an alert is shown. The cursor is
                        // closed after either outcome.
                        Cursor read = SQLite1.rawQuery("Select * from pending_installation_call_list where TICKET_NUMBER=? AND (STAGE='Call Rejected' OR STAGE='Call Closed')", new String[]{String.valueOf(listDocketNumber.get(position))});
                        if (read.getCount() > 0) {
                            AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingInstallation.this);
                            altDialog.setMessage("This Call already Completed/Rejected");
                            altDialog.setCancelable(false);
                            altDialog.setNeutralButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                        }
                                    });
                            altDialog.show();
                        } else {
                            // The first showDialog(1) builds the action grid through
                            // onCreateDialog, and later calls show that same dialog again.
                            showDialog(1);
                        }
                        read.close();
                    } else {
                        showDialog(2);
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //sync service
        System.out.println("OnCreate SyncService called");
        // Starts SyncService now, and again on each later connectivity or boot broadcast through
        // broadReceiver. It then starts UpdateEngineerLocation with the endpoint and session value
        // as extras.
        this.startService(new Intent(this, SyncService.class));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
        registerReceiver(broadReceiver, intentFilter);
        Intent in = new Intent(PendingInstallation.this, UpdateEngineerLocation.class);
        in.putExtra("URLService", URL);
        in.putExtra("service_guid", guid);
        startService(in);
    }// onCreate

    /**
     * Registers receiver for SyncService.REQUEST_PROCESSED with LocalBroadcastManager. It first
     * unregisters the receiver if the flag says it is already registered, so the receiver is
     * registered once. onStop removes it, so list updates from the sync service arrive only while
     * the activity is started.
     */
    protected void onStart() {
        super.onStart();
        if (bolBroacastRegistred) {
            LocalBroadcastManager.getInstance(PendingInstallation.this).unregisterReceiver(receiver);
            bolBroacastRegistred = false;
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(
                (receiver), new IntentFilter("SyncService.REQUEST_PROCESSED")
        );
        bolBroacastRegistred = true;
    }

    /**
     * The slide transition set right after finish replaces the default exit animation for this
     * activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Pairs with onStart: once stopped, this activity no longer receives the sync service's
     * REQUEST_PROCESSED broadcasts.
     */
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                (receiver));
    }

    /**
     * Called from onCreate, onResume, refresh, the map, search and item clicks whenever the GPS
     * provider is off. Any GPS preference other than "Yes" makes it do nothing. The new-task flag
     * is added to the intent it starts.
     */
    private void showGPSDisabledAlertToUser() {
        if (gps_option.equals("Yes")) {
            Intent in = new Intent(PendingInstallation.this, GPSDialog.class);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(in);
        }
    }

    //Marshmallow Permission
    private void MultiplePermissions() {
        // Collects the fine-location permission if it is not yet granted and, if anything was
        // collected, asks for it in one request. The answer arrives in onRequestPermissionsResult
        // tagged with REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS. The GPS label is recorded only when
        // addPermission returns false.
        List<String> permissionsNeeded = new ArrayList<>();
        final List<String> permissionsList = new ArrayList<>();
        if (!addPermission(permissionsList, android.Manifest.permission.ACCESS_FINE_LOCATION))
            permissionsNeeded.add("GPS");
        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                // Need Rationale  
                String message = "You need to grant access to " + permissionsNeeded.get(0);
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = message + ", " + permissionsNeeded.get(i);
            }
            ActivityCompat.requestPermissions(PendingInstallation.this, permissionsList.toArray(new String[permissionsList.size()]),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            return;
        }
    }

    //Marshmallow Permission
    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean addPermission(List<String> permissionsList, String permission) {
        // Adds the permission to the list whenever it is not granted. Returns false only when it
        // is missing and shouldShowRequestPermissionRationale is false. A permission that is
        // missing but has a rationale, and one that is already granted, both return true.
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {// Check for Rationale Option  
            permissionsList.add(permission);
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    //Marshmallow Permission
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Fine location is preset to granted and then overwritten with the real results. If the
        // arrays come back empty, as with a cancelled request, the preset stays and the activity
        // carries on. An explicit denial shows a toast and finishes the activity.
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initialize the map with the location permission
                perms.put(android.Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                // Fill with actual results from user  
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for ACCESS_FINE_LOCATION    
                if (perms.get(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {// Permission Denied  
                    Toast.makeText(PendingInstallation.this, "Some Permission is Denied", Toast.LENGTH_SHORT)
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
     * Runs after onCreate and on every return to this screen. It refreshes URL and GUID, redraws
     * the current page from the cache, and may start a network load. The changed flag requests
     * page 1 with no filter, and a launching intent with fromPendingSearch requests with the
     * filters that intent carries.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGPSDisabledAlertToUser();
        }
        System.out.println("OnResume Called");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PendingInstallation.this);
        String link = preferences.getString("URL_LINK", "");
        if (!link.equalsIgnoreCase("")) {
            PendingInstallation.URL = link;
        }
        //get the guid from preferences
        String gu = preferences.getString("GUID", "");
        if (!gu.equalsIgnoreCase("")) {
            // Unlike onCreate, the GUID is stored here without trimming.
            guid = gu;
        }
        chkJobType = preferences.getString("JobList", "");
        System.out.println("OnResume JobList=" + chkJobType);
        // Refreshing the Listview
        reload();
        // changed is cleared only after a request has been started. When offline it stays true, so
        // the next resume tries again.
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
            String[] searchValues = new String[]{guid, fromDate, toDate, subcallType, field, wildCard, fieldText, page_number, chkJobType};
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                new SiteCallLoading().execute(searchValues);
                SharedPreferences.Editor editor = preferences.edit();//here you opened the editor to edit it value
                editor.putBoolean("changed", false);//here set it to false
                editor.commit();//finally here save those changes
            } else {
                Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server, please check your internet connection", Toast.LENGTH_LONG).show();
            }
        }
        //search from pending
        if (getIntent().hasExtra("fromPendingSearch")) {
            // getIntent() keeps returning the intent that started this activity, so this branch
            // runs on every resume of the same instance, not just the first. The page label takes
            // the pageno extra, while the request itself always asks for page 1.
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
            String[] searchValues = new String[]{guid, fromDate, toDate, subcallType, field, wildCard, fieldText, "1", chkJobType};
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                new SiteCallLoading().execute(searchValues);
            } else {
                Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server, please check your internet connection", Toast.LENGTH_LONG).show();
            }
        }
        showOfflineIcon();
    }// onResume

    /**
     * Unregisters broadReceiver, which onCreate registered, then closes pDB and the readable
     * handle opened alongside it when pDB exists.
     */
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
     * Applies a result from the filter screen only when it carries STATIC_INTEGER_VALUE and
     * RESULT_OK. The page, the six filters and the job type are copied into fields, and a request
     * for that page starts when online. The offline badge is refreshed for every result, whatever
     * its code.
     */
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
                        String[] searchValues = new String[]{guid, fromDate, toDate, subcallType, field, wildCard, fieldText, page_number, chkJobType};
                        new SiteCallLoading().execute(searchValues);
                    } else {
                        Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server, please check your internet connection", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            default:
                break;
        }
        showOfflineIcon();
    }

    // Showing the Offline icon when any Jobs Pending at Database
    private void showOfflineIcon() {
        // Counts the rows of tbl_save_jobs through a new DatabaseHelper and shows the
        // pending-update badge with that count; a count of 0 hides the badge. The new helper also
        // replaces the dbHelper field, so later reads in this class go through it. System.gc() is
        // only a request to the runtime.
        System.gc();
        Log.i(TAG, "showOfflineIcon() called");
        try {
            dbHelper = new DatabaseHelper(
                    getApplicationContext(), DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            int countCloseCancel = 0;
            // COUNT(*) returns exactly one row, so reading column 0 after moveToFirst works even
            // when the table is empty.
            Cursor readSiteClose = db.rawQuery("SELECT Count(*) FROM tbl_save_jobs", null);
            readSiteClose.moveToFirst();
            countCloseCancel = readSiteClose.getInt(0);
            if (countCloseCancel > 0) {
                mLayoutPendingForUpdate.setVisibility(View.VISIBLE);
                tvPendingForUpdate.setText(Integer.toString(countCloseCancel));

            } else {
                mLayoutPendingForUpdate.setVisibility(View.GONE);
            }
            readSiteClose.close();
            db.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Reloading the Listview
    public void reload() {
        // Redraws the list from the cached rows whose PAGE_NUMBER equals the trimmed page label,
        // then restores the spinner from JobList. The lists are cleared only when rows exist. With
        // no matching rows, the lists keep their earlier contents and the adapter is rebuilt from
        // them. Any exception is printed and ends the method.
        System.out.println("Offline mode page no = " + sitepageNo.getText().toString().trim());
        try {
            SQLiteDatabase SQLite1 = dbHelper.getReadableDatabase();
            // The label has to match a stored PAGE_NUMBER exactly. SiteCallLoading stores its rows
            // under the page number it requested.
            Cursor read = SQLite1.rawQuery("Select * from pending_installation_call_list where PAGE_NUMBER = ?", new String[]{sitepageNo.getText().toString().trim()});
            read.getCount();
            System.out.println("Offline mode");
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
                    String contactNumber = read.getString(read.getColumnIndex("CONTACT_NUMBER"));
                    String subStatus = read.getString(read.getColumnIndex("SUB_STATUS"));
                    String currentActivity = read.getString(read.getColumnIndex("C_ACTIVITY"));
                    String callAccepted = read.getString(read.getColumnIndex("CALL_ACCEPTED"));
                    String logActivity = read.getString(read.getColumnIndex("LOCK_ACTIVITY"));
                    String prod_category = read.getString(read.getColumnIndex("PRODUCT_CATEGORY"));
                    String Eng_code = read.getString(read.getColumnIndex("ENG_CODE"));
                    String engineer = read.getString(read.getColumnIndex("ENGINEER"));
                    String sla = read.getString(read.getColumnIndex("SLA"));
                    String allocation = read.getString(read.getColumnIndex("ALLOCATION"));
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
                }// while
            }
            // The cursor is closed here whether or not rows were found, before the row maps are
            // built from the lists.
            read.close();
            cAct = listCurrentActivity.toArray(
                    new String[listCurrentActivity.size()]);
            lockActivity = listLockActivity.toArray(
                    new String[listLockActivity.size()]);
            callAccepted = listCallAccepted.toArray(
                    new String[listCallAccepted.size()]);
            arrProdCategory = listProductCategory.toArray(
                    new String[listProductCategory.size()]);
            allEng = listAllocation.toArray(
                    new String[listProductCategory.size()]);
            ArrayList<HashMap<String, String>> dataList;
            dataList = new ArrayList<>();
            for (int i = 0; i < listDocketNumber.size(); i++) {
                HashMap<String, String> map = new HashMap<>();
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
            // A new adapter is bound on every reload, including when no rows matched.
            adapter = new PendingInstallationListAdapter(PendingInstallation.this, dataList);
            siteListview.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Restores the job type selection after the redraw: "MyJobs" selects spinner position
            // 0 and "AllJobs" position 1, either of which can fire the spinner listener.
            chkJobType = preferences.getString("JobList", "");
            strjobs = preferences.getString("JobList", "");
            if (strjobs.equals("MyJobs")) {
                spjobs.setSelection(0);
            } else if (strjobs.equals("AllJobs")) {
                spjobs.setSelection(1);
            } else if (chkJobType.equals("MyJobs")) {
                Log.i(TAG, "radioBtn1 is checked");
                radioBtn1.setChecked(true);
            } else if (chkJobType.equals("AllJobs")) {
                Log.i(TAG, "radioBtn2 is checked");
                radioBtn2.setChecked(true);
            }
            // Closes the helper's database object; the next getReadableDatabase or
            // getWritableDatabase call on the helper opens it again.
            SQLite1.close();
        } catch (Exception e) {
            System.out.println("SQLite Db Exception " + e);
        }
    }

    /**
     * Builds the dialogs that showDialog opens. Both inflate the categorydialog grid into an
     * AlertDialog with a transparent window background. Id 1 is the action grid for the engineer's
     * own jobs, and id 2 is a one-column grid for other jobs. Any other id yields null. Each
     * result is also stored in the dialog field that onPause dismisses.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.categorydialog, (ViewGroup) findViewById(R.id.layout_root));
        final GridView gridview = (GridView) layout.findViewById(R.id.gridview);
        switch (id) {
            case 1:// Installation Completed
                imginst_complete = new ImageAdapterInstallationsCompleted(PendingInstallation.this);
                final String[] categoryContentInstallComplete = imginst_complete.categoryContentInstallationsCompleted;
                gridview.setAdapter(imginst_complete);
                // The clicked entry is matched against the adapter's label array by position: 0
                // opens PMCallCreate with insclose, 1 with insfollow, 2 with insdetails, 3 opens
                // FileAttach and 4 opens CaptureSignature. The ticket comes from listDocketNumber
                // at the POSITION saved by the item click. Entries 0 to 2 need a connection; 3 and
                // 4 start without a check and also pass the customer name as atmID.
                gridview.setOnItemClickListener(new OnItemClickListener() {
                    @SuppressWarnings("unchecked")
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        //Work Completed
                        if (categoryContentInstallComplete[position] == categoryContentInstallComplete[0]) {
                            isInternetPresent = cd.isConnectingToInternet();
                            if (isInternetPresent) {
                                Intent in = new Intent(PendingInstallation.this, PMCallCreate.class);
                                in.putExtra("ticketNo", listDocketNumber.get(Integer.parseInt(tinyDB.getString("POSITION"))));
                                in.putExtra("pageno", sitepageNo.getText().toString().trim());
                                in.putExtra("CallType", "insclose");
                                startActivity(in);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            } else {
                                AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingInstallation.this);
                                altDialog.setMessage("Please Check Your Network Connection");
                                altDialog.setCancelable(false);
                                altDialog.setNeutralButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                altDialog.show();
                            }
                            //Follow UP
                        } else if (categoryContentInstallComplete[position] == categoryContentInstallComplete[1]) {
                            isInternetPresent = cd.isConnectingToInternet();
                            if (isInternetPresent) {
                                Intent in = new Intent(PendingInstallation.this, PMCallCreate.class);
                                in.putExtra("ticketNo", listDocketNumber.get(Integer.parseInt(tinyDB.getString("POSITION"))));
                                in.putExtra("pageno", sitepageNo.getText().toString().trim());
                                in.putExtra("CallType", "insfollow");
                                startActivity(in);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            } else {
                                AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingInstallation.this);
                                altDialog.setMessage("Please Check Your Network Connection");
                                altDialog.setCancelable(false);
                                altDialog.setNeutralButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                altDialog.show();
                            }
                        } else if (categoryContentInstallComplete[position] == categoryContentInstallComplete[2]) {
                            isInternetPresent = cd.isConnectingToInternet();
                            if (isInternetPresent) {
                                Intent in = new Intent(PendingInstallation.this, PMCallCreate.class);
                                in.putExtra("ticketNo", listDocketNumber.get(Integer.parseInt(tinyDB.getString("POSITION"))));
                                in.putExtra("pageno", sitepageNo.getText().toString().trim());
                                in.putExtra("CallType", "insdetails");
                                startActivity(in);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            } else {
                                AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingInstallation.this);
                                altDialog.setMessage("Please Check Your Network Connection");
                                altDialog.setCancelable(false);
                                altDialog.setNeutralButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                altDialog.show();
                            }
                            //File Attachement
                        } else if (categoryContentInstallComplete[position] == categoryContentInstallComplete[3]) {
                            Intent in = new Intent(PendingInstallation.this, FileAttach.class);
                            in.putExtra("ticketNo", listDocketNumber.get(Integer.parseInt(tinyDB.getString("POSITION"))));
                            in.putExtra("pageno", sitepageNo.getText().toString().trim());
                            in.putExtra("atmID", listCustomerName.get(Integer.parseInt(tinyDB.getString("POSITION"))));
                            in.putExtra("Type", "Installation");
                            startActivity(in);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        } else if (categoryContentInstallComplete[position] == categoryContentInstallComplete[4]) {
                            Intent in = new Intent(PendingInstallation.this, CaptureSignature.class);
                            in.putExtra("ticketNo", listDocketNumber.get(Integer.parseInt(tinyDB.getString("POSITION"))));
                            in.putExtra("pageno", sitepageNo.getText().toString().trim());
                            in.putExtra("PagesFrom", "Sitecall");
                            in.putExtra("Type", "Installation");
                            in.putExtra("atmID", listCustomerName.get(Integer.parseInt(tinyDB.getString("POSITION"))));
                            startActivity(in);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    }
                });
                AlertDialog.Builder alertinstallcomplete = new AlertDialog.Builder(PendingInstallation.this, R.style.CustomAlertDialog);
                alertinstallcomplete.setView(layout);
                dialog = alertinstallcomplete.create();
                // A transparent window background, so only the inflated layout's own background is
                // visible.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                break;
            case 2: /**ALL Installation**/
                imgadapterallInstallations = new ImageAdapterAllInstallations(PendingInstallation.this);
                final String[] categoryContentAllInstall = imgadapterallInstallations.categoryContentAllInstallations;
                // One column, and only the first entry is handled: it opens JobDetails for the
                // saved position when online.
                gridview.setNumColumns(1);
                gridview.setAdapter(imgadapterallInstallations);
                //on click listener
                gridview.setOnItemClickListener(new OnItemClickListener() {
                    @SuppressWarnings("unchecked")
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        //Call Details
                        if (categoryContentAllInstall[position] == categoryContentAllInstall[0]) {
                            isInternetPresent = cd.isConnectingToInternet();
                            if (isInternetPresent) {
                                Intent in = new Intent(PendingInstallation.this, JobDetails.class);
                                in.putExtra("ticketNo", listDocketNumber.get(Integer.parseInt(tinyDB.getString("POSITION"))));
                                startActivity(in);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            } else {
                                AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingInstallation.this);
                                altDialog.setMessage("Please Check Your Network Connection");
                                altDialog.setCancelable(false);
                                altDialog.setNeutralButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                altDialog.show();
                            }
                        }
                    }
                });
                final AlertDialog.Builder alertallinstall = new AlertDialog.Builder(PendingInstallation.this, R.style.CustomAlertDialog);
                alertallinstall.setView(layout);
                dialog = alertallinstall.create();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                break;
            default:
                dialog = null;
        }
        return dialog;
    }

    /**
     * Dismisses the current dialog field whenever the activity pauses, for example when a screen
     * opened from the action grid comes to the front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        dialog.dismiss();
    }

    //Offline loading of one page from the local database
    public class UpdateDBRecords extends AsyncTask<String, String, String> {
        /**
         * columnCount is the number of cached rows found for the requested page, and onPostExecute
         * rebuilds the list only when it is above 0. pnumber is the value onPostExecute writes
         * into the page label.
         */
        ProgressDialog progressDialogs;
        int columnCount = 0;
        String pnumber;

        /**
         * Shows a non-cancellable progress spinner. A BadTokenException, which showing a window on
         * an invalid token raises, is caught so that the task still runs.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialogs = new ProgressDialog(PendingInstallation.this);
                progressDialogs.setMessage("Please wait...");
                progressDialogs.setCancelable(false);
                progressDialogs.setIndeterminate(true);
                progressDialogs.show();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Runs on a background thread and fills the shared parallel lists directly from the cached
         * rows whose PAGE_NUMBER equals params[0]. The UI is touched only later, in onPostExecute.
         * Errors are printed and the task still continues to onPostExecute.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                SQLiteDatabase SQLite1 = dbHelper.getReadableDatabase();
                // String.valueOf turns a null page into the text "null", which matches no stored
                // page number.
                Cursor read = SQLite1.rawQuery("Select * from pending_installation_call_list where PAGE_NUMBER = ?", new String[]{String.valueOf(params[0])});
                columnCount = read.getCount();
                System.out.println("Offline mode");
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
                        String contactNumber = read.getString(read.getColumnIndex("CONTACT_NUMBER"));
                        String subStatus = read.getString(read.getColumnIndex("SUB_STATUS"));
                        String currentActivity = read.getString(read.getColumnIndex("C_ACTIVITY"));
                        String callAccepted = read.getString(read.getColumnIndex("CALL_ACCEPTED"));
                        String logActivity = read.getString(read.getColumnIndex("LOCK_ACTIVITY"));
                        String prod_category = read.getString(read.getColumnIndex("PRODUCT_CATEGORY"));
                        String Eng_code = read.getString(read.getColumnIndex("ENG_CODE"));
                        String engineer = read.getString(read.getColumnIndex("ENGINEER"));
                        String sla = read.getString(read.getColumnIndex("SLA"));
                        String allocation = read.getString(read.getColumnIndex("ALLOCATION"));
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
                    }// while
                }
                read.close();
                SQLite1.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The labels use the totals of the last row read. If no rows were found, total_Pages
            // and totalCalls keep their values from an earlier load. Totals above 1000 show as
            // "999+".
            siteviewTotalPage.setText(total_Pages);
            if (Integer.parseInt(totalCalls) > 1000) {
                totalcallssite.setText("999+");
            } else {
                totalcallssite.setText(totalCalls);
            }
            sitepageNo.setText(pnumber);
            if (columnCount > 0) {
                cAct = listCurrentActivity.toArray(
                        new String[listCurrentActivity.size()]);
                lockActivity = listLockActivity.toArray(
                        new String[listLockActivity.size()]);
                callAccepted = listCallAccepted.toArray(
                        new String[listCallAccepted.size()]);
                allEng = listAllocation.toArray(
                        new String[listProductCategory.size()]);
                ArrayList<HashMap<String, String>> dataList;
                dataList = new ArrayList<>();
                // The rows built here carry seven keys. Engineer code, engineer name, SLA and
                // allocation are not put into these maps.
                for (int i = 0; i < listDocketNumber.size(); i++) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put(CONTACT_PERSON, listContactPerson.get(i));
                    map.put(JOBS_DOCKET_NO, listDocketNumber.get(i));
                    map.put(JOBS_CUSTOMER_NAME, listCustomerName.get(i));
                    map.put(JOBS_JOBDATE, listJobDate.get(i));
                    map.put(PRODUCT_DESCRIPTION, listProductDescription.get(i));
                    map.put(CONTACT_NUMBER, listContactNumber.get(i));
                    map.put(CALL_ACCEPTED, listCallAccepted.get(i));
                    dataList.add(map);
                }
                adapter = new PendingInstallationListAdapter(PendingInstallation.this, dataList);
                siteListview.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
            showOfflineIcon();
            progressDialogs.dismiss();
        }
    }

    /**
     * Fetches one page of installation jobs from the service and brings the local cache and the
     * list into line with it. execute takes the nine-element search array. doInBackground makes
     * the network call off the UI thread, and onPostExecute, on the UI thread, parses the JSON,
     * rewrites the cache and rebinds the list.
     */
    class SiteCallLoading extends AsyncTask<String, String, String> {
        ProgressDialog progressDialogs;
        /**
         * pa keeps search value 7, the requested page, and job_type keeps search value 8, so
         * onPostExecute can label the page, store the cached rows under that page and persist the
         * job type.
         */
        String pa;
        String job_type = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialogs = new ProgressDialog(PendingInstallation.this);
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

        /**
         * Maps search values 0 to 8 onto the SOAP properties guid, CallDtFrom, CallDtTo,
         * SubcallType, Field, WildCard, FieldText, PageNo and JobType. If anything throws, st
         * stays null and is returned as is.
         */
        @Override
        protected String doInBackground(String... arg0) {
            String st = null;
            System.out.println("Pending Installation=" + chkJobType);
            try {
                SoapObject request = new SoapObject(PendingInstallation.NAMESPACE, PendingInstallation.METHOD_NAME_INSTALLATION_PENDING);
                request.addProperty("guid", arg0[0]);
                request.addProperty("CallDtFrom", arg0[1]);
                request.addProperty("CallDtTo", arg0[2]);
                request.addProperty("SubcallType", arg0[3]);
                request.addProperty("Field", arg0[4]);
                request.addProperty("WildCard", arg0[5]);
                request.addProperty("FieldText", arg0[6]);
                request.addProperty("PageNo", arg0[7]);
                request.addProperty("JobType", arg0[8]);
                pa = arg0[7];
                job_type = arg0[8];
                Log.i("Pending Jobs refersh", "Job list type = " + job_type);
                Connection con = new Connection();
                // Connection.checkprogress is given the request, the action and the endpoint. Its
                // string return value is what onPostExecute parses as JSON, and the literal text
                // "Timeout" gets its own toast there.
                st = con.checkprogress(request, SOAP_ACTION_INSTALLATION_PENDING, PendingInstallation.URL);
                Log.i("Pending Jobs refersh", "Job list " + st);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return st;
        }

        /**
         * Three outcomes: a MyPendingList array is cached and shown, an Exception message is
         * handled according to its text, and any other object only refreshes the badge. Each catch
         * falls through to the final dismiss of the progress dialog.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                final JSONObject jobj = new JSONObject(result);
                System.out.println("Result " + jobj);
                // The list is made visible before the response is inspected; the No Records branch
                // hides it again.
                no_display.setVisibility(View.GONE);
                siteListview.setVisibility(View.VISIBLE);
                if (jobj.has("MyPendingList")) {
                    // A successful response saves its page number as maintain_pagenumber, which
                    // onCreate uses to label the first cache fill, and enables both paging
                    // buttons.
                    sitepageNo.setText(pa);
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PendingInstallation.this);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("maintain_pagenumber", sitepageNo.getText().toString().trim());
                    editor.commit();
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
                    final JSONArray pending = jobj.getJSONArray("MyPendingList");
                    // Result holds the total job count and NoOfPages the page count, both as
                    // strings. Example: a Result of "1500" shows "999+" and "40" shows "40".
                    String gotResult = jobj.getString("Result");
                    String gotTotalPage = jobj.getString("NoOfPages");
                    if (Integer.parseInt(gotResult) > 1000) {
                        totalcallssite.setText("999+");
                    } else {
                        totalcallssite.setText(gotResult);
                    }
                    siteviewTotalPage.setText(gotTotalPage);
                    // getString throws JSONException for a missing key, which abandons the rest of
                    // this branch. Because the delete comes after this loop, the cache is left as
                    // it was.
                    for (int i = 0; i < pending.length(); i++) {
                        JSONObject c = pending.getJSONObject(i);
                        // Storing each json item in variable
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
                    // The whole cache table is emptied before the new rows go in, so afterwards it
                    // holds just the page fetched. reload and the sync broadcast receiver then
                    // find rows only for that page number.
                    sqliteDB.execSQL("DELETE FROM pending_installation_call_list");
                    // Each insert is given the requested page pa, the session value and the
                    // response totals, alongside the job's own fields at the same index.
                    for (int i = 0; i < listDocketNumber.size(); i++) {
                        pDB.insertPendingInstallation(pa, guid, listDocketNumber.get(i), listContactPerson.get(i),
                                listCustomerName.get(i), listJobDate.get(i), latitudesList.get(i), longitudeList.get(i),
                                gotResult, gotTotalPage, listProductDescription.get(i), listContactNumber.get(i),
                                listJobSubStatus.get(i), listCurrentActivity.get(i), listLockActivity.get(i),
                                listCallAccepted.get(i), listProductCategory.get(i), listEngineerCode.get(i), listEngineerName.get(i),
                                listSla.get(i), listAllocation.get(i));
                    }//for
                    // The lists are emptied and refilled from the cache just written, so the
                    // screen shows the same rows a later offline reload of this page would show.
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
                    // Filters by pa, the requested page. The table was just emptied and refilled
                    // with that page, so this returns the rows inserted above.
                    Cursor read = sqliteDB.rawQuery("Select * from pending_installation_call_list where PAGE_NUMBER = ?", new String[]{String.valueOf(pa)});
                    read.moveToFirst();
                    while (!read.isAfterLast()) {
                        String totCalls = read.getString(read.getColumnIndex("TOTAL_CALLS"));
                        String totalPage = read.getString(read.getColumnIndex("TOTAL_PAGES"));
                        if (Integer.parseInt(totCalls) > 1000) {
                            totalcallssite.setText("999+");
                        } else {
                            totalcallssite.setText(totCalls);
                        }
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
                        String contactNumber = read.getString(read.getColumnIndex("CONTACT_NUMBER"));
                        String subStatus = read.getString(read.getColumnIndex("SUB_STATUS"));
                        String currentActivity = read.getString(read.getColumnIndex("C_ACTIVITY"));
                        String callAccepted = read.getString(read.getColumnIndex("CALL_ACCEPTED"));
                        String logActivity = read.getString(read.getColumnIndex("LOCK_ACTIVITY"));
                        String prod_category = read.getString(read.getColumnIndex("PRODUCT_CATEGORY"));
                        String Eng_code = read.getString(read.getColumnIndex("ENG_CODE"));
                        String engineer = read.getString(read.getColumnIndex("ENGINEER"));
                        String sla = read.getString(read.getColumnIndex("SLA"));
                        String allocation = read.getString(read.getColumnIndex("ALLOCATION"));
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
                    cAct = listCurrentActivity.toArray(
                            new String[listCurrentActivity.size()]);
                    lockActivity = listLockActivity.toArray(
                            new String[listLockActivity.size()]);
                    callAccepted = listCallAccepted.toArray(
                            new String[listCallAccepted.size()]);
                    arrProdCategory = listProductCategory.toArray(
                            new String[listProductCategory.size()]);
                    allEng = listAllocation.toArray(
                            new String[listProductCategory.size()]);
                    ArrayList<HashMap<String, String>> dataList;
                    dataList = new ArrayList<>();
                    for (int i = 0; i < listDocketNumber.size(); i++) {
                        HashMap<String, String> map = new HashMap<>();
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
                    }// for
                    adapter = new PendingInstallationListAdapter(PendingInstallation.this, dataList);
                    siteListview.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // Stores this request's job type in JobList and selects the matching spinner
                    // position. If that changes the selection, the spinner listener fires and
                    // starts another page 1 request.
                    chkJobType = job_type;
                    strjobs = job_type;
                    if (strjobs.equals("MyJobs")) {
                        spjobs.setSelection(0);
                        SharedPreferences.Editor editor1 = preferences.edit();
                        editor1.putString("JobList", "MyJobs");
                        editor1.commit();
                    } else if (strjobs.equals("AllJobs")) {
                        spjobs.setSelection(1);
                        SharedPreferences.Editor editor1 = preferences.edit();
                        editor1.putString("JobList", "AllJobs");
                        editor1.commit();
                    } else if (chkJobType.equals("MyJobs")) {
                        Log.i(TAG, "radioBtn1 is checked");
                        radioBtn1.setChecked(true);
                        SharedPreferences.Editor editor1 = preferences.edit();
                        editor1.putString("JobList", "MyJobs");
                        editor1.commit();
                    } else if (chkJobType.equals("AllJobs")) {
                        Log.i(TAG, "radioBtn2 is checked");
                        radioBtn2.setChecked(true);
                        SharedPreferences.Editor editor1 = preferences.edit();
                        editor1.putString("JobList", "AllJobs");
                        editor1.commit();
                    }
                } else {
                    // Handled exception texts: "Invalid Session" sends the user back to login, "No
                    // Records to Display" empties the list and the cache, and any other text is
                    // shown in an alert.
                    if (jobj.has("Exception")) {
                        String Exception1 = jobj.getString("Exception");
                        if (Exception1.equals("Invalid Session")) {
                            AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingInstallation.this);
                            altDialog.setMessage(Exception1);
                            altDialog.setCancelable(false);
                            altDialog.setNeutralButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        // On OK: opens LoginActivity with CLEAR_TOP and
                                        // finishingallact set to "yes", stops
                                        // UpdateEngineerLocation, finishes this activity and
                                        // blanks the GUID preference.
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            Intent intent = new Intent(
                                                    getApplicationContext(),
                                                    LoginActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.putExtra("finishingallact", "yes");
                                            startActivity(intent);
                                            stopService(new Intent(PendingInstallation.this, UpdateEngineerLocation.class));
                                            finish();
                                            //sharedpreferences
                                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PendingInstallation.this);
                                            SharedPreferences.Editor editor = preferences.edit();
                                            editor.putString("GUID", "");
                                            editor.commit();
                                        }
                                    });
                            altDialog.show();
                        } else if (Exception1.equals("No Records to Display")) {
                            // Clears the list and sets both totals to 0, then deletes every cached
                            // row through a new DatabaseHelper, which also replaces the dbHelper
                            // field. With total pages at "0", the next button refuses every page
                            // until a load succeeds.
                            siteListview.setAdapter(null);
                            no_display.setVisibility(View.VISIBLE);
                            siteListview.setVisibility(View.GONE);
                            totalcallssite.setText("0");
                            siteviewTotalPage.setText("0");
                            latitudesList.clear();
                            longitudeList.clear();
                            listContactPerson.clear();
                            listDocketNumber.clear();
                            dbHelper = new DatabaseHelper(getApplicationContext(), DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
                            SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
                            sqliteDB.execSQL("DELETE FROM pending_installation_call_list");
                            sqliteDB.close();
                            chkJobType = job_type;
                            strjobs = job_type;
                            if (strjobs.equals("MyJobs")) {
                                spjobs.setSelection(0);
                                SharedPreferences.Editor editor1 = preferences.edit();
                                editor1.putString("JobList", "MyJobs");
                                editor1.commit();
                            } else if (strjobs.equals("AllJobs")) {
                                spjobs.setSelection(1);
                                SharedPreferences.Editor editor1 = preferences.edit();
                                editor1.putString("JobList", "AllJobs");
                                editor1.commit();
                            } else if (chkJobType.equals("MyJobs")) {
                                Log.i(TAG, "radioBtn1 is checked");
                                radioBtn1.setChecked(true);
                                SharedPreferences.Editor editor1 = preferences.edit();
                                editor1.putString("JobList", "MyJobs");
                                editor1.commit();
                            } else if (chkJobType.equals("AllJobs")) {
                                Log.i(TAG, "radioBtn2 is checked");
                                radioBtn2.setChecked(true);
                                SharedPreferences.Editor editor1 = preferences.edit();
                                editor1.putString("JobList", "AllJobs");
                                editor1.commit();
                            }
                        } else {
                            AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingInstallation.this);
                            altDialog.setMessage(Exception1);
                            altDialog.setCancelable(false);
                            altDialog.setNeutralButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // The OK button also dismisses the progress dialog,
                                            // which the end of onPostExecute dismisses as well.
                                            progressDialogs.dismiss();
                                        }
                                    });
                            altDialog.show();
                        }
                    }
                }
                // Runs for every response that parsed as JSON, refreshing the pending-update
                // badge.
                showOfflineIcon();
            } catch (JSONException e) {
                e.printStackTrace();
                // A JSONException also covers a reply that is not JSON at all. Only the literal
                // text "Timeout" gets a toast; other replies that cannot be parsed are just
                // printed.
                if (result.equals("Timeout")) {
                    Toast.makeText(PendingInstallation.this, "Timeout, Please Retry", Toast.LENGTH_SHORT).show();
                }
            } catch (NullPointerException e) {
                // A null-reference failure while handling the reply shows the could-not-connect
                // toast.
                e.printStackTrace();
                Toast.makeText(PendingInstallation.this, "Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialogs.dismiss();
        }
    } // SiteCall loading
}// main
