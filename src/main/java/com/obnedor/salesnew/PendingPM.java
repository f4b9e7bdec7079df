/*
 * Lists pending PM calls one page at a time. The current page is kept in the SQLite table
 * pending_calls and refreshed from the GetPendingCall SOAP method. Every load path (startup, the
 * text filter, the sync broadcast, reload() and a finished LoadingProcess) reads cursor rows into
 * fifteen parallel ArrayLists, then builds one HashMap per row for PendingPMAdapter. Paging, the
 * job-type spinner and radio buttons, the refresh button and the filter screen's result all start
 * a LoadingProcess run with the same nine-value argument array. That run's reply replaces the
 * cached rows, which are then read back from the table. Tapping a row stores its position in
 * TinyDB and opens one of two action grids, chosen by whether the row's engineer code equals the
 * EngineerCode preference.
 */
package com.obnedor.salesnew;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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

import com.obnedor.salesnew.adapter.ImageAdapterAllPM;
import com.obnedor.salesnew.adapter.ImageAdapterPMCompleted;
import com.obnedor.salesnew.adapter.PendingDBAapter;
import com.obnedor.salesnew.adapter.PendingPMAdapter;
import com.obnedor.salesnew.adapter.SyncDBAdapter;
import com.obnedor.salesnew.helper.Connection;
import com.obnedor.salesnew.helper.ConnectionDetector;
import com.obnedor.salesnew.helper.DatabaseHelper;
import com.obnedor.salesnew.helper.FinishAllActivity;
import com.obnedor.salesnew.helper.GPSDialog;
import com.obnedor.salesnew.helper.TinyDB;
import com.obnedor.salesnew.helper.Utilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Holds the state shared by the listeners, the dialogs and the task below. In the parallel lists,
 * index i in every list describes the same call. The search criteria and page fields are reused by
 * each LoadingProcess run. The lists are cleared together before each refill, and the action grids
 * read them at the stored TinyDB position, so they must stay in step with the rows the adapter
 * shows.
 */
@SuppressLint({"NewApi", "InflateParams", "InlinedApi"})
@SuppressWarnings({"unchecked", "rawtypes"})
public class PendingPM extends Activity {

    // Used to test whether the GPS provider is enabled in onCreate and onResume, and to ask for
    // the last known GPS and network fixes when an owned row is tapped.
    LocationManager locationManager;
    ListView mListView;

    // next and previous step the page number shown in pageNo by one and fetch that page;
    // btnFilterRecords toggles the filter bar.
    Button btnNewCall, btnFilterRecords, next, previous;
    String first_stage, first_stage_date;
    ConnectionDetector cd;

    // Refreshed from ConnectionDetector just before each network action, so it holds the result of
    // the most recent check rather than a live state.
    Boolean isInternetPresent = false;
    // Opened in onCreate; onPostExecute uses it to rewrite the sync, field and question tables
    // during a first sync.
    SyncDBAdapter syncDBAdapter;
    // Opened in onCreate and closed in onDestroy; onPostExecute writes each fetched call into
    // pending_calls through insertPMCalls, so it must be open before any fetch completes.
    PendingDBAapter pDB;
    // Raw replies of the FnListValuesSync and PMCompleted_IssuesAvailable calls, written on the
    // background thread in doInBackground and parsed on the UI thread in onPostExecute, both only
    // while field_table has no rows.
    String results, Questionresults;
    // Static, so the value outlives a single instance; onCreate and onResume overwrite it only
    // with a non-empty URL_LINK preference, otherwise the previous value stays. Every SOAP call
    // here and the location service started in onCreate use it.
    private static String URL;
    private RadioButton radioBtn1, radioBtn2;
    private RadioGroup radioGroup;
    // Taken from Utilities in onCreate and used as the SOAP namespace for all three requests.
    private static String NAMESPACE;
    // pageNo's text is the working page number: next, previous, reload, the broadcast receiver and
    // the row-action intents all parse or pass it, so it has to hold a plain integer string.
    TextView pageNo, rec, nodisplay, viewTotalPage;
    Spinner spjobs;

    // Parallel lists, one entry per call of the page on screen. Map building reads index i from
    // each list up to listDocketNumber's size, so every list must receive exactly one value per
    // row.
    ArrayList<String> listDocketNumber = new ArrayList<String>();
    ArrayList<String> listCustomerName = new ArrayList<String>();
    ArrayList<String> listJobDate = new ArrayList<String>();
    ArrayList<String> listLatitude = new ArrayList<String>();
    ArrayList<String> listLongitude = new ArrayList<String>();
    // Filled from CALL_TYPE or CallType on every load but never placed in the adapter maps.
    ArrayList<String> listCallType = new ArrayList<String>();
    ArrayList<String> listContactPerson = new ArrayList<String>();
    ArrayList<String> listProductDescription = new ArrayList<String>();
    ArrayList<String> listContactNumber = new ArrayList<String>();
    ArrayList<String> listLastPMDate = new ArrayList<String>();
    // Passed as the ProdCategory extra when a call is closed; not part of the adapter maps.
    ArrayList<String> listProductCategory = new ArrayList<String>();
    // Compared with strEngCode when a row is tapped to choose the full or the read-only action
    // grid; not part of the adapter maps.
    ArrayList<String> listEngineerCode = new ArrayList<String>();
    ArrayList<String> listEngineerName = new ArrayList<String>();
    ArrayList<String> listLocation = new ArrayList<String>();
    ArrayList<String> listAddress = new ArrayList<String>();

    // Recreated on every load instead of updated in place. It stays null until a load finds rows,
    // which is why the minimise and maximise handlers catch NullPointerException.
    PendingPMAdapter adapter;
    // Field names read from each element of the questions reply's Result array before the element
    // is passed to insertIntoAllQuestions.
    private static final String TAG_QUESTION_CODE = "QuestionCode";
    private static final String TAG_QUESTION = "Question";
    // Public map keys under which each row's values are handed to PendingPMAdapter; the same key
    // set is used by all five load paths.
    public static final String KEY_DOCKET_NUMBER = "docket_number";
    public static final String KEY_CUSTOMER_NAME = "customer_Name";
    public static final String KEY_JOBDATE = "Job_date";
    public static final String CONTACT_PERSON = "contactPerson";
    public static final String PRODUCT_DESCRIPTION = "productDescription";
    public static final String CONTACT_NUMBER = "contactNumber";
    public static final String LAST_PM_DATE = "lastPMDate";
    private static final String TAG_ANSWER_TYPE = "AnswerType";
    private static final String TAG_DEFAULT_VALUE = "DefaultValue";
    private static final String TAG_MANDATORY_VALUES = "Mandatory";
    private static final String TAG_SRNO = "SrNo";
    private static final String TAG_RESULT = "Result";
    private static final String TAG_COMPONENTS = "Component";
    private static final String TAG_QUESTION_TYPE = "QuestionType";
    public static final String KEY_ADDRESS = "mAddress";
    public static final String KEY_LOCATION = "mLocationName";
    // Public static and mutable. The minimise handler sets it to 1 and the maximise handler to 0,
    // each followed by notifyDataSetChanged so the rows are redrawn.
    public static String KEY_VISIBLE = "0";
    public static final String KEY_LATITUDE = "mLatitude";
    public static final String KEY_LONGITUDE = "mLongitude";
    public static final String ENGINEER_NAME = "mEngineerName";

    // SOAP action and method name for the paged list of pending calls that LoadingProcess
    // requests.
    private static String SOAP_ACTION_PENDING = "Synergy.ICRM/GetPendingCall";
    private static String METHOD_NAME_PENDING = "GetPendingCall";

    // Master-list sync call, sent only while field_table has no rows.
    private static String SOAP_ACTION_SYNC = "Synergy.ICRM/FnListValuesSync";
    private static String METHOD_NAME_SYNC = "FnListValuesSync";

    // Question-list call, sent under the same condition with the GUID and an empty SrNo.
    private static String SOAP_QUESTIONS = "Synergy.ICRM/PMCompleted_IssuesAvailable";
    private static String METHOD_QUESTIONS = "PMCompleted_IssuesAvailable";

    // filter
    EditText etFilterRecords;
    LinearLayout llFilterRecods;
    // Filter bar toggle state. true means the next tap on btnFilterRecords shows the bar and flips
    // it to false; false means the tap hides the bar and flips it back. onCreate starts it at
    // true.
    Boolean filter = false;
    protected String TAG = "PendingPM";

    // Readable handle opened in onCreate and closed in onDestroy. The closed-call check on a row
    // tap, the field_table test in doInBackground and the deletes and reads in onPostExecute all
    // go through it.
    SQLiteDatabase sqliteDB;
    // showOfflineIcon and the no-records branch each replace this with a new helper. Later
    // getReadableDatabase calls in the filter watcher, the receiver and reload therefore go
    // through whichever helper was created last.
    DatabaseHelper dbHelper;

    // Badge that appears when tbl_save_jobs has rows, with the row count shown in
    // tvPendingForUpdate; showOfflineIcon sets both.
    LinearLayout mLayoutPendingForUpdate;
    TextView tvPendingForUpdate;
    // Grid adapters for the two action dialogs, created in onCreateDialog; their category arrays
    // decide which screen a tapped cell opens.
    ImageAdapterPMCompleted imgpmcomp;
    ImageAdapterAllPM imgallpm;

    // Starts as an empty Dialog so onPause has something to dismiss before any action grid exists.
    // onCreateDialog later replaces it with the grid dialog it builds.
    Dialog dialog;
    // Parsed from the OffLineLimit preference in onCreate when that value is non-empty; stays 0
    // otherwise.
    int offlineLimit;
    // min and max swap their active icons and set KEY_VISIBLE to 1 or 0 before redrawing the list.
    ImageButton min, max;

    // JobType
    String strjobs, chkJobType, guid, flag, gps_option;
    // Created in each onPreExecute and dismissed by the reply branches of onPostExecute. It is a
    // field because the two task methods run at different times.
    ProgressDialog globalProgressDialog = null;

    // Registered in onStart for two local broadcast actions and removed in onStop, so it only runs
    // while the screen is started.
    BroadcastReceiver receiver;
    // Default SharedPreferences. Holds URL_LINK, GUID, Flag, OffLineLimit, GPS and EngineerCode,
    // the remembered page under maintain_pagenumber1, the job type under JobList and the changed
    // flag tested on resume.
    SharedPreferences preferences;
    // Stores the tapped row position as a string under POSITION; the action grid handlers parse it
    // back to index the lists.
    TinyDB tinydb;
    ProgressDialog progressDialog1;
    // Millisecond offset from the DATE preference, added to the device clock to stamp a row tap; 0
    // when the preference is absent.
    long gotDateMills;

    // engineer code
    String strEngCode;

    // Builds the screen from the cache before any network use. It wires the views, reads the
    // preferences, shows whatever rows pending_calls holds, attaches every listener and starts the
    // location service. No fetch is started directly here; fetches come from the listeners,
    // onResume or onActivityResult.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_pm_listview);
        // Adds this activity to FinishAllActivity's static finishActivity collection.
        FinishAllActivity.finishActivity.add(this);

        // check permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runs only on API 23 and above, where runtime permission checks exist;
            // MultiplePermissions is marked as requiring that level.
            MultiplePermissions();
        }
        dialog = new Dialog(PendingPM.this);

        cd = new ConnectionDetector(getApplicationContext());
        mListView = (ListView) findViewById(R.id.calllistview);
        utilities = new Utilities();
        NAMESPACE = utilities.getNameSpace();
        // Every helper created in this class uses the same database name and version, so all
        // handles open the same file.
        dbHelper = new DatabaseHelper(getApplicationContext(), DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
        pDB = new PendingDBAapter(PendingPM.this);
        // Opened before any fetch can finish, because onPostExecute calls insertPMCalls on it.
        pDB.open();
        sqliteDB = dbHelper.getReadableDatabase();
        first_stage_date = "";
        first_stage = "";
        previous = (Button) findViewById(R.id.button_Previous);
        rec = (TextView) findViewById(R.id.records);
        viewTotalPage = (TextView) findViewById(R.id.textTotalPages);
        next = (Button) findViewById(R.id.button_Next);
        pageNo = (TextView) findViewById(R.id.text_Pno);
        nodisplay = (TextView) findViewById(R.id.norecord);
        Button refr = (Button) findViewById(R.id.ref);

        // Radio Button
        radioGroup = (RadioGroup) findViewById(R.id.radioToggle);
        radioBtn1 = (RadioButton) findViewById(R.id.radioButton1);
        radioBtn2 = (RadioButton) findViewById(R.id.radioButton2);

        // Off line Icon
        mLayoutPendingForUpdate = (LinearLayout) findViewById(R.id.llPendingForUpdate);
        tvPendingForUpdate = (TextView) findViewById(R.id.tvNoOfPendingUpdate);

        syncDBAdapter = new SyncDBAdapter(PendingPM.this);
        syncDBAdapter.open();
        etFilterRecords = (EditText) findViewById(R.id.tvFilterATMID);
        btnFilterRecords = (Button) findViewById(R.id.btnFilter);
        llFilterRecods = (LinearLayout) findViewById(R.id.llFilterATMID);

        min = (ImageButton) findViewById(R.id.minimisepm);
        max = (ImageButton) findViewById(R.id.maximisepm);

        tinydb = new TinyDB(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(PendingPM.this);
        // An empty preference leaves URL at its previous static value, which is null when nothing
        // has set it yet.
        String link = preferences.getString("URL_LINK", "");
        if (!link.equalsIgnoreCase("")) {
            URL = link;
        }
        // Trimmed here; onResume stores the same preference without trimming.
        String gu = preferences.getString("GUID", "");
        if (!gu.equalsIgnoreCase("")) {
            guid = gu.trim();
        }

        String f = preferences.getString("Flag", "");
        if (!f.equalsIgnoreCase("")) {
            flag = f.trim();
        }

        // OffLineLimit must be a decimal integer string when present. Integer.parseInt throws
        // NumberFormatException otherwise, and nothing in onCreate catches it.
        String limit = preferences.getString("OffLineLimit", "");
        if (!limit.equalsIgnoreCase("")) {
            offlineLimit = Integer.parseInt(limit);
        }

        // Only the exact value Yes makes showGPSDisabledAlertToUser open GPSDialog.
        gps_option = preferences.getString("GPS", "");

        //Engineer code
        strEngCode = preferences.getString("EngineerCode", "");

        filter = true;

        // Maintain the page number
        maintain_pagenumber = preferences.getString("maintain_pagenumber1", "");
        // Falls back to page 1 when no earlier successful fetch has remembered a page.
        if (maintain_pagenumber == null || maintain_pagenumber.equals(""))
            maintain_pagenumber = "1";

        // Checked here and again in onResume, so the GPS prompt reappears each time the screen
        // returns with GPS off.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGPSDisabledAlertToUser();
        }

        //Minimise the list
        min.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // adapter is still null when the cache was empty at startup, so the catch absorbs
                // the failed notifyDataSetChanged. KEY_VISIBLE and the icons have already changed
                // by then.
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

        // Maximise the list
        max.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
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

        // Reads the whole table with no page filter. onPostExecute deletes every row before
        // storing a page, so as written by this class the table holds only the page last fetched.
        // pageNo is labelled with the remembered page number.
        Cursor read = sqliteDB.rawQuery("Select * from pending_calls", null);
        try {
            // An empty table hides the list behind the no-records view and sets the count to 0.
            if (read.getCount() > 0) {
                listDocketNumber.clear();
                listProductDescription.clear();
                listContactPerson.clear();
                listContactNumber.clear();
                listLastPMDate.clear();
                listCustomerName.clear();
                listJobDate.clear();
                listLatitude.clear();
                listLongitude.clear();
                listCallType.clear();
                listProductCategory.clear();
                listEngineerCode.clear();
                listEngineerName.clear();
                listLocation.clear();
                listAddress.clear();

                read.moveToFirst();
                pageNo.setText(maintain_pagenumber);
                while (!read.isAfterLast()) {
                    // A fetch stores the same TOTAL_CALLS and TOTAL_PAGES on every row, so
                    // rewriting the counters on each pass leaves the values of the last row, which
                    // equal those of any other row of that fetch.
                    String totCalls = read.getString(read.getColumnIndex("TOTAL_CALLS"));
                    String totalPage = read.getString(read.getColumnIndex("TOTAL_PAGES"));
                    rec.setText(totCalls);
                    viewTotalPage.setText(totalPage);
                    total_Pages = totalPage;
                    totalCalls = totCalls;

                    String ticks = read.getString(read.getColumnIndex("TICKET_NUMBER"));
                    String bankings = read.getString(read.getColumnIndex("BANK_NAME"));
                    String callsdates = read.getString(read.getColumnIndex("CALL_DATE"));
                    String lats = read.getString(read.getColumnIndex("LATITUDE"));
                    String longs = read.getString(read.getColumnIndex("LONGITUDE"));
                    String call_type = read.getString(read.getColumnIndex("CALL_TYPE"));
                    String productDesc = read.getString(read.getColumnIndex("PRODUCT"));
                    String contactPerson = read.getString(read.getColumnIndex("CONTACT_PERSON"));
                    String contactNumber = read.getString(read.getColumnIndex("CONTACT_NUMBER"));
                    String lastPMDate = read.getString(read.getColumnIndex("LAST_PM_DATE"));
                    String prod_category = read.getString(read.getColumnIndex("PRODUCT_CATEGORY"));
                    String Eng_code = read.getString(read.getColumnIndex("ENG_CODE"));
                    String engineer = read.getString(read.getColumnIndex("ENGINEER"));
                    String location = read.getString(read.getColumnIndex("LOCATION"));
                    String address = read.getString(read.getColumnIndex("ADDRESS"));

                    listCallType.add(call_type);
                    listProductDescription.add(productDesc);
                    listContactPerson.add(contactPerson);
                    listContactNumber.add(contactNumber);
                    listLastPMDate.add(lastPMDate);

                    listDocketNumber.add(ticks);
                    listCustomerName.add(bankings);
                    listJobDate.add(callsdates);
                    listLatitude.add(lats);
                    listLongitude.add(longs);
                    listProductCategory.add(prod_category);
                    listEngineerCode.add(Eng_code);
                    listEngineerName.add(engineer);
                    listLocation.add(location);
                    listAddress.add(address);

                    read.moveToNext();
                }

                // Only twelve of the fifteen lists go into each map. Call type, product category
                // and engineer code stay in the lists, where the tap handlers reach the last two
                // by index.
                ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < listDocketNumber.size(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(KEY_JOBDATE, listJobDate.get(i));
                    map.put(KEY_CUSTOMER_NAME, listCustomerName.get(i));
                    map.put(KEY_DOCKET_NUMBER, listDocketNumber.get(i));
                    map.put(LAST_PM_DATE, listLastPMDate.get(i));
                    map.put(CONTACT_PERSON, listContactPerson.get(i));
                    map.put(CONTACT_NUMBER, listContactNumber.get(i));
                    map.put(PRODUCT_DESCRIPTION, listProductDescription.get(i));
                    map.put(ENGINEER_NAME, listEngineerName.get(i));
                    map.put(KEY_LOCATION, listLocation.get(i));
                    map.put(KEY_ADDRESS, listAddress.get(i));
                    map.put(KEY_LATITUDE, listLatitude.get(i));
                    map.put(KEY_LONGITUDE, listLongitude.get(i));
                    dataList.add(map);
                }

                // A new adapter replaces the old one, so the rows shown always come from this
                // dataList.
                adapter = new PendingPMAdapter(PendingPM.this, dataList);
                mListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            } else {
                mListView.setAdapter(null);
                nodisplay.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                rec.setText("0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the cursor on every path, including when reading a row throws.
            read.close();
        }

        // Refreshes the unsent-jobs badge once the cached list is shown.
        showOfflineIcon();
        spjobs = (Spinner) findViewById(R.id.pmspin);
        // Initial spinner label; a broadcast, reload or finished fetch later overwrites it with
        // the JobList value.
        strjobs = spjobs.getSelectedItem().toString();
        // The My Jobs label fetches the MyJobs list and All Jobs the AllJobs list, both from page
        // 1 with the search criteria cleared. A Spinner also reports its first selection once laid
        // out, so this listener can start a fetch as the screen opens.
        spjobs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // For My Jobs, having no connection ends the handler without a message. The
                // network toast in the final else is shown only for labels other than the two
                // known ones.
                if (spjobs.getSelectedItem().toString().equals("My Jobs")) {
                    isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent) {
                        if (spjobs.getSelectedItem().toString().equals("My Jobs")) {
                            spjobs.setSelection(0);
                            page_number = "1";
                            pageNo.setText(page_number);
                            fromDate = "";
                            toDate = "";
                            callType = "";
                            field = "";
                            wildCard = "";
                            fieldText = "";
                            isInternetPresent = cd.isConnectingToInternet();
                            if (isInternetPresent) {
                                // Nine values in the order doInBackground reads them: guid, date
                                // from, date to, call type, field, wildcard, field text, page
                                // number, job type.
                                String[] searchValues = {
                                        guid, fromDate, toDate, callType,
                                        field, wildCard, fieldText,
                                        page_number, "MyJobs"};
                                new LoadingProcess().execute(searchValues);
                            } else {
                                Toast.makeText(getApplicationContext(), "Please Check Your Network Connection", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } else if (spjobs.getSelectedItem().toString().equals("All Jobs")) {
                    isInternetPresent = cd.isConnectingToInternet();
                    if (spjobs.getSelectedItem().toString().equals("All Jobs")) {
                        spjobs.setSelection(1);
                        page_number = "1";
                        pageNo.setText(page_number);
                        fromDate = "";
                        toDate = "";
                        callType = "";
                        field = "";
                        wildCard = "";
                        fieldText = "";
                        isInternetPresent = cd.isConnectingToInternet();
                        if (isInternetPresent) {
                            String[] searchValues = {
                                    guid, fromDate, toDate, callType,
                                    field, wildCard, fieldText,
                                    page_number, "AllJobs"};
                            new LoadingProcess().execute(searchValues);
                        } else {
                            Toast.makeText(getApplicationContext(), "Please Check Your Network Connection", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Network Connection", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // onTouch runs for every motion event of a touch, down and up alike. Only an event that
        // arrives while the button is unchecked fetches, because the first one checks it.
        // Returning true consumes the events, so the button's own click handling never runs.
        // Offline, each event shows the network toast.
        radioBtn1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i(TAG, "radioBtn1 is checked");
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    if (!radioBtn1.isChecked()) {
                        radioBtn1.setChecked(true);
                        page_number = "1";
                        pageNo.setText(page_number);
                        fromDate = "";
                        toDate = "";
                        callType = "";
                        field = "";
                        wildCard = "";
                        fieldText = "";
                        isInternetPresent = cd.isConnectingToInternet();
                        if (isInternetPresent) {
                            String[] searchValues = {
                                    guid, fromDate, toDate, callType,
                                    field, wildCard, fieldText,
                                    page_number, "MyJobs"};
                            new LoadingProcess().execute(searchValues);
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

        // Same handling as the first radio button, but fetches the AllJobs list.
        radioBtn2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i(TAG, "radioBtn2 is checked");
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    if (!radioBtn2.isChecked()) {
                        radioBtn2.setChecked(true);
                        page_number = "1";
                        pageNo.setText(page_number);
                        fromDate = "";
                        toDate = "";
                        callType = "";
                        field = "";
                        wildCard = "";
                        fieldText = "";
                        isInternetPresent = cd.isConnectingToInternet();
                        if (isInternetPresent) {
                            String[] searchValues = {
                                    guid, fromDate, toDate, callType,
                                    field, wildCard, fieldText,
                                    page_number, "AllJobs"};
                            new LoadingProcess().execute(searchValues);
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

        btnFilterRecords.setOnClickListener(new OnClickListener() {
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

        // Filters the cached page locally, with no network call. Blank text after trimming lists
        // every cached row; otherwise only rows whose BANK_NAME contains the text are listed, with
        // the text bound as a parameter and wrapped in %. Typing ab runs BANK_NAME LIKE %ab%,
        // which matches ABC Bank because SQLite's LIKE ignores ASCII case.
        etFilterRecords.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence filter, int start, int before, int count) {
                SQLiteDatabase sqliteDB = dbHelper.getReadableDatabase();
                Cursor read;
                if (filter.toString().trim().equals("")) {
                    read = sqliteDB.rawQuery("Select * from pending_calls", null);
                } else {
                    // distinct set to true drops fully identical rows from the result.
                    read = sqliteDB.query(true, "pending_calls", null, "BANK_NAME LIKE ?", new String[]{"%" + filter.toString().trim() + "%"}, null, null, null, null);
                }
                try {
                    if (read.getCount() > 0) {
                        nodisplay.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        listDocketNumber.clear();
                        listProductDescription.clear();
                        listContactPerson.clear();
                        listContactNumber.clear();
                        listLastPMDate.clear();
                        listCustomerName.clear();
                        listJobDate.clear();
                        listLatitude.clear();
                        listLongitude.clear();
                        listCallType.clear();
                        listProductCategory.clear();
                        listEngineerCode.clear();
                        listEngineerName.clear();
                        listLocation.clear();
                        listAddress.clear();

                        read.moveToFirst();
                        // Shows the remembered page, falling back to maintain_pagenumber when the
                        // preference is absent.
                        pageNo.setText(preferences.getString("maintain_pagenumber1", maintain_pagenumber));
                        while (!read.isAfterLast()) {
                            String totCalls = read.getString(read.getColumnIndex("TOTAL_CALLS"));
                            String totalPage = read.getString(read.getColumnIndex("TOTAL_PAGES"));
                            // Unlike the other load paths, the record count here is the number of
                            // matching rows, not the stored TOTAL_CALLS.
                            rec.setText(Integer.toString(read.getCount()));
                            viewTotalPage.setText(totalPage);
                            total_Pages = totalPage;
                            totalCalls = totCalls;

                            String ticks = read.getString(read.getColumnIndex("TICKET_NUMBER"));
                            String bankings = read.getString(read.getColumnIndex("BANK_NAME"));
                            String callsdates = read.getString(read.getColumnIndex("CALL_DATE"));
                            String lats = read.getString(read.getColumnIndex("LATITUDE"));
                            String longs = read.getString(read.getColumnIndex("LONGITUDE"));
                            String call_type = read.getString(read.getColumnIndex("CALL_TYPE"));
                            String productDesc = read.getString(read.getColumnIndex("PRODUCT"));
                            String contactPerson = read.getString(read.getColumnIndex("CONTACT_PERSON"));
                            String contactNumber = read.getString(read.getColumnIndex("CONTACT_NUMBER"));
                            String lastPMDate = read.getString(read.getColumnIndex("LAST_PM_DATE"));
                            String prod_category = read.getString(read.getColumnIndex("PRODUCT_CATEGORY"));
                            String Eng_code = read.getString(read.getColumnIndex("ENG_CODE"));
                            String engineer = read.getString(read.getColumnIndex("ENGINEER"));
                            String location = read.getString(read.getColumnIndex("LOCATION"));
                            String address = read.getString(read.getColumnIndex("ADDRESS"));

                            listCallType.add(call_type);
                            listProductDescription.add(productDesc);
                            listContactPerson.add(contactPerson);
                            listContactNumber.add(contactNumber);
                            listLastPMDate.add(lastPMDate);

                            listDocketNumber.add(ticks);
                            listCustomerName.add(bankings);
                            listJobDate.add(callsdates);
                            listLatitude.add(lats);
                            listLongitude.add(longs);
                            listProductCategory.add(prod_category);
                            listEngineerCode.add(Eng_code);
                            listEngineerName.add(engineer);
                            listLocation.add(location);
                            listAddress.add(address);

                            read.moveToNext();
                        }

                        ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
                        for (int i = 0; i < listDocketNumber.size(); i++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(KEY_JOBDATE, listJobDate.get(i));
                            map.put(KEY_CUSTOMER_NAME, listCustomerName.get(i));
                            map.put(KEY_DOCKET_NUMBER, listDocketNumber.get(i));
                            map.put(LAST_PM_DATE, listLastPMDate.get(i));
                            map.put(CONTACT_PERSON, listContactPerson.get(i));
                            map.put(CONTACT_NUMBER, listContactNumber.get(i));
                            map.put(PRODUCT_DESCRIPTION, listProductDescription.get(i));
                            map.put(ENGINEER_NAME, listEngineerName.get(i));
                            map.put(KEY_LOCATION, listLocation.get(i));
                            map.put(KEY_ADDRESS, listAddress.get(i));
                            map.put(KEY_LATITUDE, listLatitude.get(i));
                            map.put(KEY_LONGITUDE, listLongitude.get(i));
                            dataList.add(map);
                        }

                        adapter = new PendingPMAdapter(PendingPM.this, dataList);
                        mListView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        mListView.setAdapter(null);
                        nodisplay.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                        rec.setText("0");
                    }
                } catch (SQLiteException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closes the cursor and the handle obtained for this keystroke.
                    read.close();
                    sqliteDB.close();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Runs for broadcasts from the two actions registered in onStart. When the updateDB extra
        // equals updateDB, it first resyncs the spinner and radio buttons from JobList. It then
        // reloads the rows cached for the page on screen. A page with no cached rows leaves the
        // current list untouched.
        receiver = new BroadcastReceiver() {
            @SuppressWarnings("static-access")
            @Override
            public void onReceive(Context context, Intent intent) {
                String serviceReceiver = intent.getStringExtra("updateDB");
                Log.e(TAG, "BroadCast Receiver Called");
                if (serviceReceiver.equals("updateDB")) {
                    //update Job Type
                    strjobs = preferences.getString("JobList", "");
                    // Spinner positions 0 and 1 stand for MyJobs and AllJobs throughout this
                    // class.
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

                    SQLiteDatabase sqliteDB = dbHelper.getReadableDatabase();
                    // Reads only rows tagged with the page number now on screen.
                    Cursor read = sqliteDB.rawQuery("Select * from pending_calls where PAGE_NUMBER = ?", new String[]{pageNo.getText().toString().trim()});
                    try {
                        if (read.getCount() > 0) {
                            listDocketNumber.clear();
                            listProductDescription.clear();
                            listContactPerson.clear();
                            listContactNumber.clear();
                            listLastPMDate.clear();
                            listCustomerName.clear();
                            listJobDate.clear();
                            listLatitude.clear();
                            listLongitude.clear();
                            listCallType.clear();
                            listProductCategory.clear();
                            listEngineerCode.clear();
                            listEngineerName.clear();
                            listLocation.clear();
                            listAddress.clear();

                            read.moveToFirst();
                            pageNo.setText(pageNo.getText().toString().trim());
                            while (!read.isAfterLast()) {
                                String totCalls = read.getString(read.getColumnIndex("TOTAL_CALLS"));
                                String totalPage = read.getString(read.getColumnIndex("TOTAL_PAGES"));
                                rec.setText(totCalls);
                                viewTotalPage.setText(totalPage);
                                total_Pages = totalPage;
                                totalCalls = totCalls;

                                String ticks = read.getString(read.getColumnIndex("TICKET_NUMBER"));
                                String bankings = read.getString(read.getColumnIndex("BANK_NAME"));
                                String callsdates = read.getString(read.getColumnIndex("CALL_DATE"));
                                String lats = read.getString(read.getColumnIndex("LATITUDE"));
                                String longs = read.getString(read.getColumnIndex("LONGITUDE"));
                                String call_type = read.getString(read.getColumnIndex("CALL_TYPE"));
                                String productDesc = read.getString(read.getColumnIndex("PRODUCT"));
                                String contactPerson = read.getString(read.getColumnIndex("CONTACT_PERSON"));
                                String contactNumber = read.getString(read.getColumnIndex("CONTACT_NUMBER"));
                                String lastPMDate = read.getString(read.getColumnIndex("LAST_PM_DATE"));
                                String prod_category = read.getString(read.getColumnIndex("PRODUCT_CATEGORY"));
                                String Eng_code = read.getString(read.getColumnIndex("ENG_CODE"));
                                String engineer = read.getString(read.getColumnIndex("ENGINEER"));
                                String location = read.getString(read.getColumnIndex("LOCATION"));
                                String address = read.getString(read.getColumnIndex("ADDRESS"));

                                listCallType.add(call_type);
                                listProductDescription.add(productDesc);
                                listContactPerson.add(contactPerson);
                                listContactNumber.add(contactNumber);
                                listLastPMDate.add(lastPMDate);

                                listDocketNumber.add(ticks);
                                listCustomerName.add(bankings);
                                listJobDate.add(callsdates);
                                listLatitude.add(lats);
                                listLongitude.add(longs);
                                listProductCategory.add(prod_category);
                                listEngineerCode.add(Eng_code);
                                listEngineerName.add(engineer);
                                listLocation.add(location);
                                listAddress.add(address);

                                read.moveToNext();
                            }

                            ArrayList<HashMap<String, String>> dataList = new ArrayList<>();
                            for (int i = 0; i < listDocketNumber.size(); i++) {
                                HashMap<String, String> map = new HashMap<>();
                                map.put(KEY_JOBDATE, listJobDate.get(i));
                                map.put(KEY_CUSTOMER_NAME, listCustomerName.get(i));
                                map.put(KEY_DOCKET_NUMBER, listDocketNumber.get(i));
                                map.put(LAST_PM_DATE, listLastPMDate.get(i));
                                map.put(CONTACT_PERSON, listContactPerson.get(i));
                                map.put(CONTACT_NUMBER, listContactNumber.get(i));
                                map.put(PRODUCT_DESCRIPTION, listProductDescription.get(i));
                                map.put(ENGINEER_NAME, listEngineerName.get(i));
                                map.put(KEY_LOCATION, listLocation.get(i));
                                map.put(KEY_ADDRESS, listAddress.get(i));
                                map.put(KEY_LATITUDE, listLatitude.get(i));
                                map.put(KEY_LONGITUDE, listLongitude.get(i));
                                dataList.add(map);
                            }

                            adapter = new PendingPMAdapter(PendingPM.this, dataList);
                            mListView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        read.close();
                        sqliteDB.close();
                    }
                    System.out.println("---------------------- Reciver Called ---------------------");
                    showOfflineIcon();
                }
                // The badge is refreshed for every broadcast, including ones whose extra is not
                // updateDB.
                showOfflineIcon();
            }
        };

        // Moves one page forward by reading pageNo, adding 1 and comparing the result with the
        // total in viewTotalPage. On page 3 of 3 the target 4 exceeds 3, so only a toast appears;
        // on page 2 of 3, page 3 is fetched with the current criteria. A non-numeric page or
        // total, such as an empty field, raises NumberFormatException, which is caught and
        // printed.
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int n_pageno = Integer.parseInt(pageNo.getText().toString().trim());
                    n_pageno = n_pageno + 1;
                    isInternetPresent = cd.isConnectingToInternet();
                    int totalPage = Integer.parseInt(viewTotalPage.getText().toString());
                    if (isInternetPresent) {
                        if (n_pageno > totalPage) {
                            Toast.makeText(getApplicationContext(), "Sorry! You cannot move further", Toast.LENGTH_SHORT).show();
                        } else {
                            // The spinner label decides first; the radio buttons decide only when
                            // the spinner shows neither label, and when nothing matches no fetch
                            // starts.
                            if (spjobs.getSelectedItem().toString().equals("My Jobs")) {
                                spjobs.setSelection(0);
                                // pageNo is not changed here. onPostExecute sets it to the
                                // requested page once a page arrives, so a failed fetch leaves the
                                // old page number shown.
                                String[] searchValues = {
                                        guid, fromDate, toDate, callType,
                                        field, wildCard, fieldText,
                                        Integer.toString(n_pageno), "MyJobs"
                                };
                                new LoadingProcess().execute(searchValues);
                            } else if (spjobs.getSelectedItem().toString().equals("All Jobs")) {
                                spjobs.setSelection(1);
                                String[] searchValues = {
                                        guid, fromDate, toDate, callType,
                                        field, wildCard, fieldText,
                                        Integer.toString(n_pageno), "AllJobs"
                                };
                                new LoadingProcess().execute(searchValues);
                            } else if (radioBtn1.isChecked()) {
                                radioBtn1.setChecked(true);
                                String[] searchValues = {
                                        guid, fromDate, toDate, callType,
                                        field, wildCard, fieldText,
                                        Integer.toString(n_pageno), "MyJobs"
                                };
                                new LoadingProcess().execute(searchValues);
                            } else if (radioBtn2.isChecked()) {
                                radioBtn2.setChecked(true);
                                String[] searchValues = {
                                        guid, fromDate, toDate, callType,
                                        field, wildCard, fieldText,
                                        Integer.toString(n_pageno), "AllJobs"
                                };
                                new LoadingProcess().execute(searchValues);
                            }
                        }
                    } else {
                        AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingPM.this);
                        altDialog.setMessage("Please Check Your Network Connection");
                        altDialog.setCancelable(false);
                        altDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dial, int arg1) {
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

        // Moves one page back. From page 1 the target 0 is below 1, so only a toast appears and
        // the connection is not checked. The job type is chosen in the same order as for next.
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int n_pageno = Integer.parseInt(pageNo.getText().toString().trim());
                    n_pageno = n_pageno - 1;
                    if (n_pageno >= 1) {
                        isInternetPresent = cd.isConnectingToInternet();
                        if (isInternetPresent) {
                            if (spjobs.getSelectedItem().toString().equals("My Jobs")) {
                                spjobs.setSelection(0);
                                String[] searchValues = {
                                        guid, fromDate, toDate, callType,
                                        field, wildCard, fieldText,
                                        Integer.toString(n_pageno), "MyJobs"
                                };
                                new LoadingProcess().execute(searchValues);
                            } else if (spjobs.getSelectedItem().toString().equals("All Jobs")) {
                                spjobs.setSelection(1);
                                String[] searchValues = {
                                        guid, fromDate, toDate, callType,
                                        field, wildCard, fieldText,
                                        Integer.toString(n_pageno), "AllJobs"
                                };
                                new LoadingProcess().execute(searchValues);
                            } else if (radioBtn1.isChecked()) {
                                radioBtn1.setChecked(true);
                                String[] searchValues = {
                                        guid, fromDate, toDate, callType,
                                        field, wildCard, fieldText,
                                        Integer.toString(n_pageno), "MyJobs"
                                };
                                new LoadingProcess().execute(searchValues);
                            } else if (radioBtn2.isChecked()) {
                                radioBtn2.setChecked(true);
                                String[] searchValues = {
                                        guid, fromDate, toDate, callType,
                                        field, wildCard, fieldText,
                                        Integer.toString(n_pageno), "AllJobs"
                                };
                                new LoadingProcess().execute(searchValues);
                            }
                        } else {
                            AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingPM.this);
                            altDialog.setMessage("Please Check Your Network Connection");
                            altDialog.setCancelable(false);
                            altDialog.setNeutralButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dial, int arg1) {
                                        }
                                    });
                            altDialog.show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(),
                                "Sorry! you cannot move further",
                                Toast.LENGTH_LONG).show();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Refetches page 1 with every search criterion cleared. The List Updated toast appears as
        // soon as the task starts, before any reply arrives.
        refr.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent) {
                        if (spjobs.getSelectedItem().toString().equals("My Jobs")) {
                            spjobs.setSelection(0);
                            // The request uses literal empty strings, and the fields are cleared
                            // as well, so later paging also runs unfiltered.
                            String[] searchValues = {
                                    guid, "", "", "",
                                    "", "", "", "1", "MyJobs"
                            };
                            fromDate = "";
                            toDate = "";
                            callType = "";
                            field = "";
                            wildCard = "";
                            fieldText = "";
                            new LoadingProcess().execute(searchValues);
                            Toast.makeText(getApplicationContext(), "List Updated", Toast.LENGTH_SHORT).show();
                        } else if (spjobs.getSelectedItem().toString().equals("All Jobs")) {
                            spjobs.setSelection(1);
                            String[] searchValues = {
                                    guid, "", "", "",
                                    "", "", "", "1", "AllJobs"
                            };
                            fromDate = "";
                            toDate = "";
                            callType = "";
                            field = "";
                            wildCard = "";
                            fieldText = "";
                            new LoadingProcess().execute(searchValues);
                            Toast.makeText(getApplicationContext(), "List Updated", Toast.LENGTH_SHORT).show();
                        } else if (radioBtn1.isChecked()) {
                            radioBtn1.setChecked(true);
                            String[] searchValues = {
                                    guid, "", "", "",
                                    "", "", "", "1", "MyJobs"
                            };
                            fromDate = "";
                            toDate = "";
                            callType = "";
                            field = "";
                            wildCard = "";
                            fieldText = "";
                            new LoadingProcess().execute(searchValues);
                            Toast.makeText(getApplicationContext(), "List Updated", Toast.LENGTH_SHORT).show();
                        } else if (radioBtn2.isChecked()) {
                            radioBtn2.setChecked(true);
                            String[] searchValues = {
                                    guid, "", "", "",
                                    "", "", "", "1", "AllJobs"
                            };
                            fromDate = "";
                            toDate = "";
                            callType = "";
                            field = "";
                            wildCard = "";
                            fieldText = "";
                            new LoadingProcess().execute(searchValues);
                            Toast.makeText(getApplicationContext(), "List Updated", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingPM.this);
                        altDialog.setMessage("Please Check Your Network Connection");
                        altDialog.setCancelable(false);
                        altDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dial, int arg1) {
                            }
                        });
                        altDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Stores the tapped position in TinyDB because showDialog builds each dialog once per id
        // and then reuses it, so the grid handlers cannot capture a position and read POSITION
        // instead. Rows whose engineer code matches strEngCode open grid 1 unless the call is
        // cached as closed or rejected. All other rows open the read-only grid 2.
        mListView.setOnItemClickListener(new OnItemClickListener() {
            @SuppressWarnings("static-access")
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View arg1, final int position, long id) {
                tinydb.putString("POSITION", String.valueOf(position));
                try {
                    if (listEngineerCode.get(position).equals(strEngCode)) {
                        String sTraceUsing;

                        // Either granted location permission allows the lookup. A GPS fix is
                        // preferred over a network fix; when neither provider has a last known
                        // location, sLatitude and sLongitude keep their earlier values.
                        if (ActivityCompat.checkSelfPermission(PendingPM.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(PendingPM.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            Location locationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            if (locationGPS != null) {
                                sTraceUsing = "GPS";
                                System.out.println("Trace Using " + sTraceUsing);
                                sLatitude = Double.toString(locationGPS.getLatitude());
                                sLongitude = Double.toString(locationGPS.getLongitude());
                            } else if (location != null) {
                                sTraceUsing = "Network";
                                System.out.println("Trace Using " + sTraceUsing);
                                sLatitude = Double.toString(location.getLatitude());
                                sLongitude = Double.toString(location.getLongitude());
                            }
                        }
                        // Stamps the tap with the device clock plus the DATE offset. With an
                        // offset of 60000 ms, a tap at 10:00:00 is stamped 10:01:00, formatted as
                        // month name, day, year and 12-hour time with AM or PM.
                        Date d = new Date();

                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PendingPM.this);
                        gotDateMills = preferences.getLong("DATE", 0);
                        Date date = new Date(d.getTime() + gotDateMills);
                        CharSequence gotdate = android.text.format.DateFormat.format("MMMM d, yyyy hh:mm:ss a", date.getTime());
                        csTime = gotdate.toString();
                        // Only printed to standard output.
                        String networkStatus;
                        isInternetPresent = cd.isConnectingToInternet();
                        if (isInternetPresent) {
                            networkStatus = "Online";
                            System.out.println("Network Statussss " + networkStatus);
                        } else {
                            networkStatus = "Offline";
                            System.out.println("Network Statussss " + networkStatus);
                        }
                        // Looks the ticket up in the cache. A STAGE of Call Rejected or Call
                        // Closed shows a completed message instead of the action grid.
                        Cursor readPMClosed = sqliteDB.rawQuery("Select * from pending_calls where TICKET_NUMBER=? AND (STAGE='Call Rejected' OR STAGE='Call Closed')", new String[]{String.valueOf(listDocketNumber.get(position))});
                        int countCloseCancel = readPMClosed.getCount();
                        readPMClosed.close();
                        if (countCloseCancel > 0) {
                            AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingPM.this);
                            altDialog.setMessage("This Call already Completed!");
                            altDialog.setCancelable(false);
                            altDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dial, int arg1) {
                                    dial.dismiss();
                                }
                            });
                            altDialog.show();
                        } else
                            showDialog(1);
                    } else
                        showDialog(2);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Opens the filter screen for a result under STATIC_INTEGER_VALUE, passing the page on
        // screen and chkJobType. The first two branches set strjobs and the last two chkJobType.
        // After a spinner branch, the JobType extra therefore carries whatever chkJobType last
        // received from onResume, reload or a finished fetch.
        Button search_ATM = (Button) findViewById(R.id.search_ATM);
        search_ATM.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    if (spjobs.getSelectedItem().toString().equals("My Jobs")) {
                        spjobs.setSelection(0);
                        strjobs = "MyJobs";
                    } else if (radioBtn2.isChecked()) {
                        radioBtn2.setChecked(true);
                        strjobs = "AllJobs";
                    } else if (radioBtn1.isChecked()) {
                        radioBtn1.setChecked(true);
                        chkJobType = "MyJobs";
                    } else if (radioBtn2.isChecked()) {
                        radioBtn2.setChecked(true);
                        chkJobType = "AllJobs";
                    }
                    Intent toSearchATM = new Intent(PendingPM.this, PendingOpportunityFilteration.class);
                    toSearchATM.putExtra("pageno", pageNo.getText().toString().trim());
                    toSearchATM.putExtra("JobType", chkJobType);
                    startActivityForResult(toSearchATM, STATIC_INTEGER_VALUE);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingPM.this);
                    altDialog.setMessage("Please Check Your Network Connection");
                    altDialog.setCancelable(false);
                    altDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dial, int arg1) {
                        }
                    });
                    altDialog.show();
                }
            }
        });

        // Starts the UpdateEngineerLocation service with the current URL and GUID each time the
        // activity is created.
        Intent in = new Intent(PendingPM.this, UpdateEngineerLocation.class);
        in.putExtra("URLService", URL);
        in.putExtra("service_guid", guid);
        startService(in);
    }

    // Closes the adapter and the shared readable handle, both opened in onCreate.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pDB != null) {
            pDB.close();
            sqliteDB.close();
        }
    }

    // Plays the reverse of the slide used when screens are opened from here.
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    // Request code for the filter screen.
    private static final int STATIC_INTEGER_VALUE = 111;
    // Supplies the SOAP namespace in onCreate.
    Utilities utilities;
    // Current search criteria and page bookkeeping. They start null, are reset to empty strings by
    // the spinner, radio, refresh and changed-flag paths, and are filled from the filter screen's
    // result. The paging buttons send whatever they hold at the time.
    String fromDate, toDate, callType, field, wildCard, fieldText, page_number, maintain_pagenumber, totalCalls, total_Pages, csTime;
    // sLatitude and sLongitude hold the last known position found when an owned row is tapped.
    String currentDateTimeString, jobType, sLatitude, sLongitude;

    // Closes whichever action dialog was last created, or the empty placeholder, each time the
    // screen pauses.
    @Override
    public void onPause() {
        super.onPause();
        dialog.dismiss();
        if (progressDialog1 != null)
            progressDialog1.dismiss();
    }

    // Opens GPSDialog in a new task only when the GPS preference is Yes; any other value leaves
    // GPS off with no prompt.
    private void showGPSDisabledAlertToUser() {
        if (gps_option.equals("Yes")) {
            Intent in = new Intent(PendingPM.this, GPSDialog.class);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(in);
        }
    }

    // Request code matched again in onRequestPermissionsResult.
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    // Requests fine location whenever addPermission finds it missing; the outcome arrives in
    // onRequestPermissionsResult under REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS.
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void MultiplePermissions() {
        List<String> permissionsNeeded = new ArrayList<String>();

        final List<String> permissionsList = new ArrayList<String>();
        if (!addPermission(permissionsList, android.Manifest.permission.ACCESS_FINE_LOCATION))
            permissionsNeeded.add("GPS");

        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                // Need Rationale
                String message = "You need to grant access to " +
                        permissionsNeeded.get(0);
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = message + ", " + permissionsNeeded.get(i);
            }
            // permissionsList holds at most fine location, so the request carries one permission
            // when it is sent.
            ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        }
    }

    // Adds the permission to the list whenever it is missing. Returns false only for a missing
    // permission that needs no rationale. A granted permission gives true and no entry; a missing
    // one with a rationale gives true and an entry.
    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    // Pre-fills fine location as granted, so empty result arrays, as delivered for an interrupted
    // request, pass the check below.
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                Map<String, Integer> perms = new HashMap<String, Integer>();
                perms.put(android.Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                // A denial of fine location finishes the activity after a toast.
                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Some Permission is Denied", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // Shows the cached rows first through reload. It then refetches page 1 when the changed
    // preference is set, clearing the flag only once a fetch has started, so an offline resume
    // tries again next time. getIntent keeps returning the launching intent, so a launch carrying
    // fromPendingSearch reruns its search on every resume.
    @Override
    protected void onResume() {
        super.onResume();

        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGPSDisabledAlertToUser();
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PendingPM.this);
        String link = preferences.getString("URL_LINK", "");
        if (!link.equalsIgnoreCase("")) {
            URL = link;
        }
        String gu = preferences.getString("GUID", "");
        if (!gu.equalsIgnoreCase("")) {
            guid = gu;
        }

        chkJobType = preferences.getString("JobList", "");
        reload();
        Boolean che = preferences.getBoolean("changed", false);

        // When changed is true, the page and criteria reset and page 1 is fetched with the JobList
        // job type.
        if (che) {
            page_number = "1";
            pageNo.setText(page_number);
            fromDate = "";
            toDate = "";
            callType = "";
            field = "";
            wildCard = "";
            fieldText = "";
            // chkJobType comes straight from JobList; an empty value is sent unchanged as the job
            // type.
            String[] searchValues = {
                    guid, fromDate, toDate, callType,
                    field, wildCard, fieldText,
                    page_number, chkJobType
            };

            isInternetPresent = cd.isConnectingToInternet();

            if (isInternetPresent) {
                new LoadingProcess().execute(searchValues);

                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("changed", false);
                editor.commit();
            } else {
                Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server, please check your internet connection", Toast.LENGTH_LONG).show();
            }
        }

        // Takes the criteria from the launching intent's extras under the shared key names.
        if (getIntent().hasExtra("fromPendingSearch")) {
            System.out.println("Search Page From Pending Calls");
            page_number = getIntent().getStringExtra("pageno");
            chkJobType = preferences.getString("JobList", "");
            pageNo.setText(page_number);
            fromDate = getIntent().getStringExtra(KEY_FROM_DATE_PENDING_CALLS);
            toDate = getIntent().getStringExtra(KEY_TO_DATE_PENDING_CALLS);
            callType = getIntent().getStringExtra(KEY_CALL_TYPE_PENDING_CALLS);
            field = getIntent().getStringExtra(KEY_FIELD_PENDING_CALLS);
            wildCard = getIntent().getStringExtra(KEY_WILD_CARD_PENDING_CALLS);
            fieldText = getIntent().getStringExtra(KEY_FIELD_TEXT_PENDING_CALLS);

            // The search asks for page 1 although pageNo shows the intent's pageno until a reply
            // sets it to 1.
            String[] searchValues = {
                    guid, fromDate, toDate, callType,
                    field, wildCard, fieldText,
                    "1", chkJobType
            };
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                new LoadingProcess().execute(searchValues);
            } else {
                Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server, please check your internet connection", Toast.LENGTH_LONG).show();
            }
        }
        showOfflineIcon();
    }

    // Extra names shared with the filter screen, read both from the launching intent and from the
    // filter screen's result.
    static final String KEY_FROM_DATE_PENDING_CALLS = "fromDateSiteCall";
    static final String KEY_TO_DATE_PENDING_CALLS = "toDateSiteCall";
    static final String KEY_CALL_TYPE_PENDING_CALLS = "callTypeSiteCall";
    static final String KEY_FIELD_PENDING_CALLS = "fieldSiteCall";
    static final String KEY_WILD_CARD_PENDING_CALLS = "wildCardSiteCall";
    static final String KEY_FIELD_TEXT_PENDING_CALLS = "fieldTextSiteCall";

    // Handles the filter screen's result. On RESULT_OK it copies the criteria and JobType from the
    // returned intent and fetches page 1. Any other result changes nothing apart from the badge
    // refresh.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case STATIC_INTEGER_VALUE:
                if (resultCode == RESULT_OK) {
                    System.out.println("Search Page From Pending Calls");
                    // The returned pageno is only displayed; the request itself asks for page 1.
                    page_number = data.getStringExtra("pageno");
                    pageNo.setText(page_number);
                    fromDate = data.getStringExtra(KEY_FROM_DATE_PENDING_CALLS);
                    toDate = data.getStringExtra(KEY_TO_DATE_PENDING_CALLS);
                    callType = data.getStringExtra(KEY_CALL_TYPE_PENDING_CALLS);
                    field = data.getStringExtra(KEY_FIELD_PENDING_CALLS);
                    wildCard = data.getStringExtra(KEY_WILD_CARD_PENDING_CALLS);
                    fieldText = data.getStringExtra(KEY_FIELD_TEXT_PENDING_CALLS);

                    // The returned JobType replaces chkJobType and is sent as the job type.
                    chkJobType = data.getStringExtra("JobType");
                    String[] searchValues = {
                            guid,
                            fromDate,
                            toDate,
                            callType,
                            field,
                            wildCard,
                            fieldText,
                            "1",
                            chkJobType};
                    isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent) {
                        new LoadingProcess().execute(searchValues);
                    } else {
                        Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server, please check your internet connection", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
        showOfflineIcon();
    }

    // Both actions deliver to the same receiver instance, and the single unregisterReceiver call
    // in onStop removes it from both filters.
    @Override
    protected void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(this).registerReceiver((receiver),
                new IntentFilter("SyncService.REQUEST_PROCESSED"));
        LocalBroadcastManager.getInstance(this).registerReceiver((receiver),
                new IntentFilter("com.obnedor.siemenscrm.AttachmentSendingService.REQUEST_PROCESSED"));
        Log.e(TAG, "Receiver Registered Successfully!");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        Log.e(TAG, "Receiver Unregistered Successfully!");
    }

    // Counts the rows of tbl_save_jobs and shows the count in the badge, or hides the badge at 0.
    // It replaces dbHelper with a new helper and closes the handle it opened. Any SQLite failure,
    // such as a missing table, is printed and leaves the badge as it was.
    private void showOfflineIcon() {
        System.gc();
        Log.i(TAG, "showOfflineIcon() called");
        try {
            dbHelper = new DatabaseHelper(getApplicationContext(), DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
            SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
            // Count(*) returns one row even for an empty table, so moveToFirst and getInt(0)
            // always have a value to read.
            Cursor readSiteClose = sqliteDB.rawQuery("SELECT Count(*) FROM tbl_save_jobs", null);
            readSiteClose.moveToFirst();
            int countCloseCancel = readSiteClose.getInt(0);
            if (countCloseCancel > 0) {
                mLayoutPendingForUpdate.setVisibility(View.VISIBLE);
                tvPendingForUpdate.setText(Integer.toString(countCloseCancel));
            } else
                mLayoutPendingForUpdate.setVisibility(View.GONE);
            readSiteClose.close();
            sqliteDB.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Offline reload of the page on screen from pending_calls, followed by resyncing the job-type
    // controls from JobList. When no rows match, the lists are not cleared, so the adapter is
    // rebuilt from the rows already held.
    @SuppressWarnings({"deprecation", "static-access"})
    public void reload() {
        System.out.println("Offline mode page no = " + pageNo.getText().toString().trim());
        try {
            SQLiteDatabase sqliteDB1 = dbHelper.getReadableDatabase();
            Cursor read = sqliteDB1.rawQuery("Select * from pending_calls where PAGE_NUMBER = ?", new String[]{pageNo.getText().toString().trim()});
            read.moveToFirst();
            System.out.println("Offline mode");
            if (read.getCount() > 0) {
                listDocketNumber.clear();
                listProductDescription.clear();
                listContactPerson.clear();
                listContactNumber.clear();
                listLastPMDate.clear();
                listCustomerName.clear();
                listJobDate.clear();
                listLatitude.clear();
                listLongitude.clear();
                listCallType.clear();
                listProductCategory.clear();
                listEngineerCode.clear();
                listEngineerName.clear();
                listLocation.clear();
                listAddress.clear();

                while (!read.isAfterLast()) {
                    String totCalls = read.getString(read.getColumnIndex("TOTAL_CALLS"));
                    String totalPage = read.getString(read.getColumnIndex("TOTAL_PAGES"));
                    rec.setText(totCalls);
                    viewTotalPage.setText(totalPage);
                    total_Pages = totalPage;
                    totalCalls = totCalls;

                    String ticks = read.getString(read.getColumnIndex("TICKET_NUMBER"));
                    String bankings = read.getString(read.getColumnIndex("BANK_NAME"));
                    String callsdates = read.getString(read.getColumnIndex("CALL_DATE"));
                    String lats = read.getString(read.getColumnIndex("LATITUDE"));
                    String longs = read.getString(read.getColumnIndex("LONGITUDE"));
                    String call_type = read.getString(read.getColumnIndex("CALL_TYPE"));
                    String productDesc = read.getString(read.getColumnIndex("PRODUCT"));
                    String contactPerson = read.getString(read.getColumnIndex("CONTACT_PERSON"));
                    String contactNumber = read.getString(read.getColumnIndex("CONTACT_NUMBER"));
                    String lastPMDate = read.getString(read.getColumnIndex("LAST_PM_DATE"));
                    String prod_category = read.getString(read.getColumnIndex("PRODUCT_CATEGORY"));
                    String Eng_code = read.getString(read.getColumnIndex("ENG_CODE"));
                    String engineer = read.getString(read.getColumnIndex("ENGINEER"));
                    String location = read.getString(read.getColumnIndex("LOCATION"));
                    String address = read.getString(read.getColumnIndex("ADDRESS"));

                    listCallType.add(call_type);
                    listProductDescription.add(productDesc);
                    listContactPerson.add(contactPerson);
                    listContactNumber.add(contactNumber);
                    listLastPMDate.add(lastPMDate);

                    listDocketNumber.add(ticks);
                    listCustomerName.add(bankings);
                    listJobDate.add(callsdates);
                    listLatitude.add(lats);
                    listLongitude.add(longs);
                    listProductCategory.add(prod_category);
                    listEngineerCode.add(Eng_code);
                    listEngineerName.add(engineer);
                    listLocation.add(location);
                    listAddress.add(address);

                    read.moveToNext();
                }
            }
            read.close();

            ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
            for (int i = 0; i < listDocketNumber.size(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(KEY_JOBDATE, listJobDate.get(i));
                map.put(KEY_CUSTOMER_NAME, listCustomerName.get(i));
                map.put(KEY_DOCKET_NUMBER, listDocketNumber.get(i));
                map.put(LAST_PM_DATE, listLastPMDate.get(i));
                map.put(CONTACT_PERSON, listContactPerson.get(i));
                map.put(CONTACT_NUMBER, listContactNumber.get(i));
                map.put(PRODUCT_DESCRIPTION, listProductDescription.get(i));
                map.put(ENGINEER_NAME, listEngineerName.get(i));
                map.put(KEY_LOCATION, listLocation.get(i));
                map.put(KEY_ADDRESS, listAddress.get(i));
                map.put(KEY_LATITUDE, listLatitude.get(i));
                map.put(KEY_LONGITUDE, listLongitude.get(i));
                dataList.add(map);
            }

            adapter = new PendingPMAdapter(PendingPM.this, dataList);
            mListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // Both fields read JobList. MyJobs selects spinner position 0; AllJobs selects
            // position 1 and checks radioBtn2. The matching value is written back to the
            // preference.
            chkJobType = preferences.getString("JobList", "");
            strjobs = preferences.getString("JobList", "");
            if (strjobs.equals("MyJobs")) {
                spjobs.setSelection(0);
                SharedPreferences.Editor editor1 = preferences.edit();
                editor1.putString("JobList", "MyJobs");
                editor1.commit();
            } else if (strjobs.equals("AllJobs")) {
                spjobs.setSelection(1);
                radioBtn2.setChecked(true);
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
            sqliteDB1.close();
        } catch (Exception e) {
            System.out.println("SQLite Db Exception " + e);
        }
    }

    // Builds an action grid the first time showDialog asks for an id; later requests reuse it. Id
    // 1 holds the full action set for the engineer's own calls and id 2 a two-column read-only
    // set. The built dialog also replaces the dialog field that onPause dismisses.
    @Override
    protected Dialog onCreateDialog(final int id) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.categorydialog, (ViewGroup) findViewById(R.id.layout_root));
        GridView gridview = (GridView) layout.findViewById(R.id.gridview);
        switch (id) {
            case 1:
                imgpmcomp = new ImageAdapterPMCompleted(this);
                final String[] categoryContentPMcompleted = imgpmcomp.categoryContentPMCompleted;

                gridview.setAdapter(imgpmcomp);
                gridview.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v,
                                            int position, long id) {
                        // The tapped entry is compared by reference with entries 0 to 4, and the
                        // first match picks ClosePendingJob, FileAttach, CaptureSignature,
                        // JobDetails or PreviousJobHistory in that order.
                        if (categoryContentPMcompleted[position] == categoryContentPMcompleted[0]) {
                            Intent in;
                            in = new Intent(PendingPM.this, ClosePendingJob.class);
                            // Each extra is read at the position stored under POSITION when the
                            // row was tapped, so it follows the row the reused dialog was opened
                            // for.
                            in.putExtra("ticketNo", listDocketNumber.get(Integer.parseInt(tinydb.getString("POSITION"))));
                            in.putExtra("pageno", pageNo.getText().toString().trim());
                            in.putExtra("atmID", listCustomerName.get(Integer.parseInt(tinydb.getString("POSITION"))));
                            in.putExtra("JobDate", listJobDate.get(Integer.parseInt(tinydb.getString("POSITION"))));
                            in.putExtra("ProdCategory", listProductCategory.get(Integer.parseInt(tinydb.getString("POSITION"))));
                            in.putExtra("Callclose", "PMCallClose");
                            startActivity(in);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            // Only this branch cancels the grid; the other actions leave it open
                            // behind the next screen.
                            dialog.cancel();
                        } else if (categoryContentPMcompleted[position] == categoryContentPMcompleted[1]) {
                            Intent in = new Intent(PendingPM.this,
                                    FileAttach.class);
                            in.putExtra("ticketNo", listDocketNumber.get(Integer.parseInt(tinydb.getString("POSITION"))));
                            in.putExtra("atmID", listCustomerName.get(Integer.parseInt(tinydb.getString("POSITION"))));
                            in.putExtra("pageno", pageNo.getText().toString().trim());
                            in.putExtra("Type", "PM");
                            in.putExtra("PagesFrom", "Pending");
                            startActivity(in);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        } else if (categoryContentPMcompleted[position] == categoryContentPMcompleted[2]) {
                            isInternetPresent = cd.isConnectingToInternet();
                            // Opens CaptureSignature whether or not a connection is present.
                            Intent in = new Intent(PendingPM.this, CaptureSignature.class);
                            in.putExtra("ticketNo", listDocketNumber.get(Integer.parseInt(tinydb.getString("POSITION"))));
                            in.putExtra("pageno", pageNo.getText().toString().trim());
                            in.putExtra("PagesFrom", "Pending");
                            in.putExtra("Type", "PM");
                            startActivity(in);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        } else if (categoryContentPMcompleted[position] == categoryContentPMcompleted[3]) {
                            isInternetPresent = cd.isConnectingToInternet();
                            if (isInternetPresent) {
                                // JobDetails and PreviousJobHistory are opened only with a
                                // connection; offline, an alert is shown instead.
                                Intent in = new Intent(PendingPM.this, JobDetails.class);
                                in.putExtra("ticketNo", listDocketNumber.get(Integer.parseInt(tinydb.getString("POSITION"))));
                                startActivity(in);
                                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                            } else {
                                AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingPM.this);
                                altDialog.setMessage("Please Check Your Network Connection");
                                altDialog.setCancelable(false);
                                altDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dial, int arg1) {
                                    }
                                });
                                altDialog.show();
                            }
                        } else if (categoryContentPMcompleted[position] == categoryContentPMcompleted[4]) {
                            isInternetPresent = cd.isConnectingToInternet();
                            if (isInternetPresent) {
                                Intent in = new Intent(PendingPM.this,
                                        PreviousJobHistory.class);
                                in.putExtra("ticketNo", listDocketNumber.get(Integer.parseInt(tinydb.getString("POSITION"))));
                                in.putExtra("PreviousJobHistory", "PM");
                                startActivity(in);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            } else {
                                AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingPM.this);
                                altDialog.setMessage("Please Check Your Network Connection");
                                altDialog.setCancelable(false);
                                altDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dial, int arg1) {
                                    }
                                });
                                altDialog.show();
                            }
                        }
                    }
                });
                AlertDialog.Builder alertpmcomplete = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                alertpmcomplete.setView(layout);
                // The created dialog is stored in the dialog field and returned, so showDialog
                // keeps it for id 1.
                dialog = alertpmcomplete.create();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                        Color.TRANSPARENT));
                break;
            case 2:
                imgallpm = new ImageAdapterAllPM(this);
                final String[] categoryContentAllPM = imgallpm.categoryContentAllPM;
                // Two columns for the two read-only actions.
                gridview.setNumColumns(2);
                gridview.setAdapter(imgallpm);
                gridview.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v,
                                            int position, long id) {
                        if (categoryContentAllPM[position] == categoryContentAllPM[0]) {
                            isInternetPresent = cd.isConnectingToInternet();
                            if (isInternetPresent) {
                                Intent in = new Intent(PendingPM.this, JobDetails.class);
                                in.putExtra("ticketNo", listDocketNumber.get(Integer.parseInt(tinydb.getString("POSITION"))));
                                startActivity(in);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            } else {
                                AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingPM.this);
                                altDialog.setMessage("Please Check Your Network Connection");
                                altDialog.setCancelable(false);
                                altDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dial, int arg1) {
                                    }
                                });
                                altDialog.show();
                            }
                        } else if (categoryContentAllPM[position] == categoryContentAllPM[1]) {
                            isInternetPresent = cd.isConnectingToInternet();
                            if (isInternetPresent) {
                                Intent in = new Intent(PendingPM.this,
                                        PreviousJobHistory.class);
                                in.putExtra("ticketNo", listDocketNumber.get(Integer.parseInt(tinydb.getString("POSITION"))));
                                in.putExtra("PreviousJobHistory", "PM");
                                startActivity(in);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            } else {
                                AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingPM.this);
                                altDialog.setMessage("Please Check Your Network Connection");
                                altDialog.setCancelable(false);
                                altDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dial, int arg1) {
                                    }
                                });
                                altDialog.show();
                            }
                        }
                    }
                });
                AlertDialog.Builder alertallpm = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                alertallpm.setView(layout);
                dialog = alertallpm.create();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                        Color.TRANSPARENT));
                break;
            default:
                // Unknown ids set the dialog field to null and return null.
                dialog = null;
                break;
        }
        return dialog;
    }

    // Fetches one page of pending calls on a background thread and applies the reply on the UI
    // thread. It expects the nine parameters in the order the callers build them. pa and job_type
    // keep the requested page and job type for onPostExecute.
    class LoadingProcess extends AsyncTask<String, String, String> {
        String job_type = "", pa;

        /**
         * Shows a progress dialog the user cannot cancel; the reply branches of onPostExecute
         * dismiss it. A BadTokenException, raised when the activity window is gone, is caught
         * here.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                globalProgressDialog = new ProgressDialog(PendingPM.this);
                globalProgressDialog.setMessage("Please wait...");
                globalProgressDialog.setCancelable(false);
                globalProgressDialog.setIndeterminate(true);
                globalProgressDialog.show();
                globalProgressDialog.setMax(100);
            } catch (WindowManager.BadTokenException bte) {
                bte.printStackTrace();
                globalProgressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                globalProgressDialog.dismiss();
            }
        }

        /**
         * Sends GetPendingCall with the nine values as properties and returns the raw reply, or
         * null if building or sending throws. The finally block runs whether or not that call
         * succeeded.
         */
        @Override
        protected String doInBackground(String... params) {
            String response = null;
            try {
                // Property names are the service's parameter names; the page and job type are also
                // copied into pa and job_type for onPostExecute.
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_PENDING);
                request.addProperty("guid", params[0]);
                request.addProperty("CallDtFrom", params[1]);
                request.addProperty("CallDtTo", params[2]);
                request.addProperty("callType", params[3]);
                request.addProperty("Field", params[4]);
                request.addProperty("WildCard", params[5]);
                request.addProperty("FieldText", params[6]);
                request.addProperty("PageNo", params[7]);
                request.addProperty("JobType", params[8]);
                pa = params[7];
                job_type = params[8];
                Log.i("Pending Jobs refersh", "Job list type = " + job_type);
                Connection con = new Connection();
                response = con.checkprogress(request, SOAP_ACTION_PENDING, URL);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Fetch the master lists and PM questions when they are not stored yet
                try {
                    // field_table is empty until a first sync has stored its rows, so the master
                    // lists and questions are requested only then. Their replies are left in
                    // results and Questionresults for onPostExecute.
                    Cursor readFlag = sqliteDB.rawQuery("Select * from field_table", null);
                    if (readFlag.getCount() <= 0) {
                        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_SYNC);
                        Connection con = new Connection();
                        results = con.checkprogress(request, SOAP_ACTION_SYNC, URL);

                        SoapObject requestQuestion = new SoapObject(NAMESPACE, METHOD_QUESTIONS);
                        requestQuestion.addProperty("guid", guid);
                        requestQuestion.addProperty("SrNo", "");
                        Connection con1 = new Connection();
                        Questionresults = con1.checkprogress(requestQuestion, SOAP_QUESTIONS, URL);
                    }
                    readFlag.close();
                } catch (TimeoutException e) {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return response;
        }

        /**
         * Parses the reply on the UI thread. The reply branches and the JSON and null catches
         * dismiss the progress dialog.
         */
        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(String result) {
            try {
                // The reply is expected to be a JSON object holding either MyPendingList (with
                // Result and NoOfPages) or Exception. A null result, left when the SOAP call
                // threw, fails here and goes to the NullPointerException branch below, which
                // closes the progress dialog.
                JSONObject jobj = new JSONObject(result);
                nodisplay.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                // A page arrived. pageNo and the remembered page are set to the requested page,
                // and both paging buttons are enabled.
                if (jobj.has("MyPendingList")) {
                    pageNo.setText(pa);
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PendingPM.this);
                    SharedPreferences.Editor editor = preferences.edit();
                    // Stored as maintain_pagenumber1 so onCreate and the filter watcher can show
                    // this page number after a restart.
                    editor.putString("maintain_pagenumber1", pageNo.getText().toString().trim());
                    editor.commit();
                    previous.setEnabled(true);
                    next.setEnabled(true);
                    listDocketNumber.clear();
                    listProductDescription.clear();
                    listContactPerson.clear();
                    listContactNumber.clear();
                    listLastPMDate.clear();
                    listCustomerName.clear();
                    listJobDate.clear();
                    listLatitude.clear();
                    listLongitude.clear();
                    listCallType.clear();
                    listProductCategory.clear();
                    listEngineerCode.clear();
                    listEngineerName.clear();
                    listLocation.clear();
                    listAddress.clear();

                    // Result and NoOfPages are page-wide values, stored with every row of this
                    // page.
                    JSONArray pending = jobj.getJSONArray("MyPendingList");
                    String gotResult = jobj.getString(TAG_RESULT);
                    String gotTotalPage = jobj.getString("NoOfPages");
                    // c.getString throws JSONException for a missing key. That aborts the whole
                    // update before the cache is touched.
                    for (int i = 0; i < pending.length(); i++) {
                        JSONObject c = pending.getJSONObject(i);
                        String ti = c.getString("TicketNo");
                        listDocketNumber.add(ti);
                        String ba = c.getString("Account");
                        listCustomerName.add(ba);
                        String ca = c.getString("CallDate");
                        listJobDate.add(ca);
                        String lat = c.getString("Latitude");
                        listLatitude.add(lat);
                        String lon = c.getString("Longitude");
                        listLongitude.add(lon);
                        String call_type = c.getString("CallType");
                        listCallType.add(call_type);
                        listContactPerson.add(c.getString("ContactPerson"));
                        listProductDescription.add(c.getString("ProductDescription"));
                        listContactNumber.add(c.getString("ContactNo"));
                        listLastPMDate.add(c.getString("LastPMDate"));
                        listProductCategory.add(c.getString("ProductCategory"));
                        listEngineerCode.add(c.getString("EngineerCode"));
                        listEngineerName.add(c.getString("Engineer"));
                        listLocation.add(c.getString("Site"));
                        listAddress.add(c.getString("Address"));
                    }

                    // Empties the cache before inserting, so it then holds only this page. A reply
                    // of 10 calls for page 2 leaves exactly 10 rows, all with PAGE_NUMBER 2. An
                    // empty MyPendingList array therefore clears the cache.
                    sqliteDB.execSQL("DELETE FROM pending_calls");

                    for (int i = 0; i < listDocketNumber.size(); i++) {
                        // Each row is written with the requested page, the GUID and the page-wide
                        // Result and NoOfPages values.
                        pDB.insertPMCalls(
                                pa, guid,
                                listDocketNumber.get(i),
                                listCustomerName.get(i),
                                listJobDate.get(i),
                                listLatitude.get(i),
                                listLongitude.get(i),
                                gotResult, gotTotalPage,
                                listCallType.get(i),
                                listProductDescription.get(i),
                                listContactPerson.get(i),
                                listContactNumber.get(i),
                                listLastPMDate.get(i),
                                listProductCategory.get(i),
                                listEngineerCode.get(i),
                                listEngineerName.get(i),
                                listLocation.get(i),
                                listAddress.get(i));
                    }

                    // The lists are cleared and refilled from the table, so the screen shows
                    // exactly what was stored, the same way the offline loads do.
                    listDocketNumber.clear();
                    listProductDescription.clear();
                    listContactPerson.clear();
                    listContactNumber.clear();
                    listLastPMDate.clear();
                    listCustomerName.clear();
                    listJobDate.clear();
                    listLatitude.clear();
                    listLongitude.clear();
                    listCallType.clear();
                    listProductCategory.clear();
                    listEngineerCode.clear();
                    listEngineerName.clear();
                    listLocation.clear();
                    listAddress.clear();

                    // pa is the requested page, the same value the rows above were inserted with,
                    // so this reads them back.
                    Cursor read = sqliteDB.rawQuery("Select * from pending_calls where PAGE_NUMBER = ?", new String[]{String.valueOf(pa)});
                    read.moveToFirst();
                    while (!read.isAfterLast()) {
                        String totCalls = read.getString(read.getColumnIndex("TOTAL_CALLS"));
                        String totalPage = read.getString(read.getColumnIndex("TOTAL_PAGES"));
                        rec.setText(totCalls);
                        viewTotalPage.setText(totalPage);
                        total_Pages = totalPage;
                        totalCalls = totCalls;

                        String ticks = read.getString(read.getColumnIndex("TICKET_NUMBER"));
                        String bankings = read.getString(read.getColumnIndex("BANK_NAME"));
                        String callsdates = read.getString(read.getColumnIndex("CALL_DATE"));
                        String lats = read.getString(read.getColumnIndex("LATITUDE"));
                        String longs = read.getString(read.getColumnIndex("LONGITUDE"));
                        String call_type = read.getString(read.getColumnIndex("CALL_TYPE"));
                        String productDesc = read.getString(read.getColumnIndex("PRODUCT"));
                        String contactPerson = read.getString(read.getColumnIndex("CONTACT_PERSON"));
                        String contactNumber = read.getString(read.getColumnIndex("CONTACT_NUMBER"));
                        String lastPMDate = read.getString(read.getColumnIndex("LAST_PM_DATE"));
                        String prod_category = read.getString(read.getColumnIndex("PRODUCT_CATEGORY"));
                        String Eng_code = read.getString(read.getColumnIndex("ENG_CODE"));
                        String engineer = read.getString(read.getColumnIndex("ENGINEER"));
                        String location = read.getString(read.getColumnIndex("LOCATION"));
                        String address = read.getString(read.getColumnIndex("ADDRESS"));

                        listCallType.add(call_type);
                        listProductDescription.add(productDesc);
                        listContactPerson.add(contactPerson);
                        listContactNumber.add(contactNumber);
                        listLastPMDate.add(lastPMDate);

                        listDocketNumber.add(ticks);
                        listCustomerName.add(bankings);
                        listJobDate.add(callsdates);
                        listLatitude.add(lats);
                        listLongitude.add(longs);
                        listProductCategory.add(prod_category);
                        listEngineerCode.add(Eng_code);
                        listEngineerName.add(engineer);
                        listLocation.add(location);
                        listAddress.add(address);

                        read.moveToNext();
                    }
                    read.close();

                    ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
                    for (int i = 0; i < listDocketNumber.size(); i++) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(KEY_JOBDATE, listJobDate.get(i));
                        map.put(KEY_CUSTOMER_NAME, listCustomerName.get(i));
                        map.put(KEY_DOCKET_NUMBER, listDocketNumber.get(i));
                        map.put(LAST_PM_DATE, listLastPMDate.get(i));
                        map.put(CONTACT_PERSON, listContactPerson.get(i));
                        map.put(CONTACT_NUMBER, listContactNumber.get(i));
                        map.put(PRODUCT_DESCRIPTION, listProductDescription.get(i));
                        map.put(ENGINEER_NAME, listEngineerName.get(i));
                        map.put(KEY_LOCATION, listLocation.get(i));
                        map.put(KEY_ADDRESS, listAddress.get(i));
                        map.put(KEY_LATITUDE, listLatitude.get(i));
                        map.put(KEY_LONGITUDE, listLongitude.get(i));

                        dataList.add(map);
                    }

                    adapter = new PendingPMAdapter(PendingPM.this, dataList);
                    mListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    // The requested job type becomes the remembered JobList and moves the spinner
                    // to its position.
                    chkJobType = job_type;
                    strjobs = job_type;
                    if (strjobs.equals("MyJobs")) {
                        spjobs.setSelection(0);
                        SharedPreferences.Editor editor11 = preferences.edit();
                        editor11.putString("JobList", "MyJobs");
                        editor11.commit();
                    } else if (strjobs.equals("AllJobs")) {
                        spjobs.setSelection(1);
                        SharedPreferences.Editor editor11 = preferences.edit();
                        editor11.putString("JobList", "AllJobs");
                        editor11.commit();
                    } else if (chkJobType.equals("MyJobs")) {
                        Log.i(TAG, "radioBtn1 is checked");
                        radioBtn1.setChecked(true);
                        SharedPreferences.Editor editor11 = preferences.edit();
                        editor11.putString("JobList", "MyJobs");
                        editor11.commit();
                    } else if (chkJobType.equals("AllJobs")) {
                        Log.i(TAG, "radioBtn2 is checked");
                        radioBtn2.setChecked(true);
                        SharedPreferences.Editor editor11 = preferences.edit();
                        editor11.putString("JobList", "AllJobs");
                        editor11.commit();
                    }

                    // Same empty-table test as in doInBackground; when it holds, results and
                    // Questionresults were fetched in that run and are parsed now.
                    Cursor readFlag = sqliteDB.rawQuery("Select * from field_table", null);
                    if (readFlag.getCount() <= 0) {
                        try {
                            // Both replies are needed. A JSONException from either, such as a
                            // reply that is not JSON, skips every sync write and shows the raw
                            // sync reply in a toast.
                            JSONObject syncObject = new JSONObject(results);
                            JSONArray syncArray = syncObject.getJSONArray("SubMaster");
                            JSONArray fieldMaster = syncObject.getJSONArray("FieldMaster");

                            JSONObject jsonObject = new JSONObject(Questionresults);
                            JSONArray updateConponents = jsonObject.getJSONArray(TAG_RESULT);
                            if (syncObject.has("SubMaster")) {
                                // The tables filled below are cleared before inserting, so a
                                // repeated sync replaces them instead of adding duplicate rows.
                                // The other master tables belong to SyncService's masters load.
                                sqliteDB.execSQL("DELETE FROM sync_table");
                                sqliteDB.execSQL("DELETE FROM field_table");
                                // Clears the stored questions before the Result array is inserted.
                                syncDBAdapter.deleteAllQuestions();
                                for (int i = 0; i < syncArray.length(); i++) {
                                    JSONObject readSync = syncArray.getJSONObject(i);
                                    syncDBAdapter.insertRecords(
                                            readSync.getString("Key"),
                                            readSync.getString("Subval"),
                                            readSync.getString("Def"));
                                }

                                for (int ii = 0; ii < fieldMaster.length(); ii++) {
                                    JSONObject readField = fieldMaster.getJSONObject(ii);
                                    syncDBAdapter.insertFields(
                                            readField.getString("FieldID"),
                                            readField.getString("Value"),
                                            readField.getString("Def"));
                                }

                                for (int jsonCount = 0; jsonCount < updateConponents.length(); jsonCount++) {
                                    JSONObject components = updateConponents.getJSONObject(jsonCount);
                                    Log.i("TAG_MANDATORY_VALUES", "TAG_MANDATORY_VALUES " + components.getString(TAG_MANDATORY_VALUES));
                                    syncDBAdapter.insertIntoAllQuestions(
                                            components.getString(TAG_SRNO),
                                            components.getString(TAG_QUESTION_CODE),
                                            components.getString(TAG_QUESTION),
                                            components.getString(TAG_ANSWER_TYPE),
                                            components.getString(TAG_MANDATORY_VALUES),
                                            components.getString(TAG_DEFAULT_VALUE),
                                            components.getString(TAG_QUESTION_TYPE));
                                }
                            }

                            // Dismissed here and in both catches because this is the last step of
                            // a page load that needed a first sync.
                            if (globalProgressDialog.isShowing()) {
                                globalProgressDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            if (globalProgressDialog.isShowing()) {
                                globalProgressDialog.dismiss();
                            }
                            Toast.makeText(getApplicationContext(), results, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (globalProgressDialog.isShowing()) {
                                globalProgressDialog.dismiss();
                            }
                        }
                    } else {
                        // field_table already has rows, so there is nothing to sync and the page
                        // load ends here.
                        if (globalProgressDialog.isShowing()) {
                            globalProgressDialog.dismiss();
                        }
                    }
                    readFlag.close();
                } else if (jobj.has("Exception")) {
                    if (globalProgressDialog.isShowing()) {
                        globalProgressDialog.dismiss();
                    }
                    String Exception = jobj.getString("Exception");
                    Log.i("PM", "Exception " + Exception);
                    // Invalid Session. On OK, this opens LoginActivity with CLEAR_TOP and the
                    // finishingallact extra and stops the sync, attachment and location services.
                    // It then finishes this screen and blanks the stored GUID.
                    if (Exception.equals("Invalid Session")) {
                        AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingPM.this);
                        altDialog.setMessage(Exception);
                        altDialog.setCancelable(false);
                        altDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dial, int arg1) {
                                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("finishingallact", "yes");
                                startActivity(intent);
                                stopService(new Intent(PendingPM.this, SyncService.class));
                                stopService(new Intent(PendingPM.this, AttachmentSendingService.class));
                                stopService(new Intent(PendingPM.this, UpdateEngineerLocation.class));
                                finish();
                                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PendingPM.this);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("GUID", "");
                                editor.commit();
                            }
                        });
                        altDialog.show();
                    } else if (Exception.equals("No Records to Display")) {
                        if (globalProgressDialog.isShowing())
                            globalProgressDialog.dismiss();
                        // No Records to Display. Hides the list, zeroes both counters and deletes
                        // the cached rows through a fresh helper, so a later offline reload finds
                        // nothing for any page.
                        mListView.setAdapter(null);
                        nodisplay.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                        rec.setText("0");
                        viewTotalPage.setText("0");
                        //reset
                        dbHelper = new DatabaseHelper(getApplicationContext(), DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
                        SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
                        sqliteDB.execSQL("DELETE FROM pending_calls");
                        sqliteDB.close();

                        // The requested job type is still remembered, as in the success branch.
                        chkJobType = job_type;
                        strjobs = job_type;
                        if (strjobs.equals("MyJobs")) {
                            spjobs.setSelection(0);
                            SharedPreferences.Editor editor11 = preferences.edit();
                            editor11.putString("JobList", "MyJobs");
                            editor11.commit();
                        } else if (strjobs.equals("AllJobs")) {
                            spjobs.setSelection(1);
                            SharedPreferences.Editor editor11 = preferences.edit();
                            editor11.putString("JobList", "AllJobs");
                            editor11.commit();
                        } else if (chkJobType.equals("MyJobs")) {
                            Log.i(TAG, "radioBtn1 is checked");
                            radioBtn1.setChecked(true);
                            SharedPreferences.Editor editor11 = preferences.edit();
                            editor11.putString("JobList", "MyJobs");
                            editor11.commit();
                        } else if (chkJobType.equals("AllJobs")) {
                            Log.i(TAG, "radioBtn2 is checked");
                            radioBtn2.setChecked(true);
                            SharedPreferences.Editor editor11 = preferences.edit();
                            editor11.putString("JobList", "AllJobs");
                            editor11.commit();
                        }
                    } else {
                        if (globalProgressDialog.isShowing()) {
                            globalProgressDialog.dismiss();
                        }
                        // Any other message is shown unchanged in an alert with only an OK button.
                        AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingPM.this);
                        altDialog.setMessage(Exception);
                        altDialog.setCancelable(false);
                        altDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dial, int arg1) {
                            }
                        });
                        altDialog.show();
                    }
                }
                // Reached after every reply branch, but not after the catches below.
                showOfflineIcon();
            } catch (JSONException e) {
                //If exception occurs
                if (globalProgressDialog.isShowing()) {
                    globalProgressDialog.dismiss();
                }
                e.printStackTrace();
                // A JSONException for a reply that is the string Timeout adds a retry hint. Other
                // unparsable replies only close the progress dialog.
                if (result.equals("Timeout")) {
                    Toast.makeText(PendingPM.this, "Timeout, Please Retry", Toast.LENGTH_SHORT).show();
                }
            } catch (NullPointerException e) {
                if (globalProgressDialog.isShowing()) {
                    globalProgressDialog.dismiss();
                }
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
