/*
 * Background service that, every ten seconds while Wi-Fi or mobile data is up, uploads locally
 * saved jobs to a SOAP web service one row at a time and polls a change flag to decide which
 * cached lists to download again into SQLite. A Handler loop runs on the main thread and starts
 * AsyncTasks whose replies start further tasks: an upload reply deletes its row, reloads the list
 * it touched and sends the next row. The tasks share the instance fields guid, uname, URL,
 * preferences and the row fields, so those must be set before a task reads them. Results reach the
 * UI through a local broadcast and through notifications.
 */
package com.obnedor.salesnew;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.obnedor.salesnew.adapter.PendingDBAapter;
import com.obnedor.salesnew.adapter.SyncDBAdapter;
import com.obnedor.salesnew.helper.Connection;
import com.obnedor.salesnew.helper.DatabaseHelper;
import com.obnedor.salesnew.helper.FileCompressing;
import com.obnedor.salesnew.helper.Utilities;

import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Binding is refused because onBind returns null, so the service is driven only through
 * onStartCommand, which arms the polling loop.
 */
public class SyncService extends Service {
    private static final String TAG = "SyncService";

    /**
     * Call sites usually get a database from this helper, run one statement or query, and close
     * the database again instead of holding a connection.
     */
    DatabaseHelper dbHelper;
    /**
     * Adapter for the pending-list tables; the list loaders open it just before their insert loops
     * and close it after them.
     */
    PendingDBAapter pDB;
    /**
     * Opened once in onCreate; Loadingvalue inserts the master lookup rows through it and
     * updateSync calls it after queuing an upload.
     */
    SyncDBAdapter syncDBAdapter;
    Utilities utilities;
    /**
     * Static, so every task sees the same value; it is read again from the URL_LINK preference at
     * the start of each tick that finds a network, so a changed link takes effect on the next
     * tick.
     */
    private static String URL;
    /**
     * Set once in onCreate from Utilities, and the SOAP requests built by the list and upload
     * tasks use it.
     */
    private static String NAMESPACE;
    /**
     * SOAP action and method pairs: each action is the method name behind the same service prefix,
     * the method name goes into the SoapObject, and the action is passed to
     * Connection.checkprogress.
     */
    private static String SOAP_PM_WITH_ISSUE = "Synergy.ICRM/PMCompleted_WithIssue";
    private static String METHOD_PM_WITH_ISSUE = "PMCompleted_WithIssue";
    private static String SOAP_ACTION_SITE_PENDING = "Synergy.ICRM/Site_GetPendingCall";
    private static String METHOD_NAME_SITE_PENDING = "Site_GetPendingCall";
    private static String SOAP_ACTION_PENDING = "Synergy.ICRM/GetPendingCall";
    private static String METHOD_NAME_PENDING = "GetPendingCall";
    private static String SOAP_ACTION_INSTALLATION_PENDING = "Synergy.ICRM/Site_GetInstallation";
    private static String METHOD_NAME_INSTALLATION_PENDING = "Site_GetInstallation";
    private static String SOAP_ACTION_FOLLOW_CANCEL = "Synergy.ICRM/FollowUpCancel";
    private static String METHOD_NAME_FOLLOW_CANCEL = "FollowUpCancel";
    private static String SOAP_ACTION_SYNC = "Synergy.ICRM/FnListValuesSync";
    private static String METHOD_NAME_SYNC = "FnListValuesSync";
    private static String SOAP_ACTION_SAVE_JOBS = "Synergy.ICRM/BulkOfflineSaveJobs";
    private static String METHOD_NAME_SAVE_JOBS = "BulkOfflineSaveJobs";

    /**
     * Reassigned by updateSync and Loadingvalue each time they run, so it holds whichever database
     * handle was taken last.
     */
    SQLiteDatabase readdata;
    /**
     * Filled at the start of each tick that finds a network; the background tasks read JobList
     * through it, and they are only started from a tick or from a reply that follows one.
     */
    SharedPreferences preferences;
    /**
     * Scratch fields for each tick, nulled at its start; guid and User are filled again from
     * preferences, and guid can then be overwritten by updateSync.
     */
    String guid, User, strStartDate, strEndDate, strResponseCategory,
            strFlag, strActivityDateTime, strPMComments,
            strQuestionnaireAnswer, strQuestionnairevisiteddate, strSubStatus,
            strTimeTaken, strType, strActivityDate, strLastUpdateTime, uniqueId,
            chkJobType;
    String strSiteSrNumber, strSiteComments, strPMSrNumber,
            strPMNetworkStatus, strPMActivityDate, strPMLatitude,
            strPMLongitude, strPMTraceUsing;

    /**
     * Milliseconds between ticks: 10 * 1000 = 10000, i.e. ten seconds; the first tick also waits
     * this long after onStartCommand.
     */
    long interval = 10 * 1000;

    private static String SOAP_ACTION_SITE_PENDING_OPPORTUNITIES = "Synergy.ICRM/GetPendingOpportunities";
    private static String METHOD_NAME_SITE_PENDING_OPPORTUNITIES = "GetPendingOpportunities";

    /**
     * These lists are cleared by Loadingvalue before it reloads the master tables.
     */
    ArrayList<String> keyvals = new ArrayList<String>();
    ArrayList<String> subvals = new ArrayList<String>();
    ArrayList<String> defvals = new ArrayList<String>();
    ArrayList<String> fieldIDList = new ArrayList<String>();
    ArrayList<String> fieldValueList = new ArrayList<String>();
    ArrayList<String> fieldDefList = new ArrayList<String>();

    /**
     * Hold the tbl_save_jobs row that is being uploaded: updateSync fills them from the first row,
     * and UpdateSaveSync clears them once the reply is handled, whatever the outcome.
     */
    String tbl_name, rowid, sync_count, col1, col2, col3, col4, col5, col6,
            col7, col8, col9, col10, col11, col12, col13, col14, col15, col16,
            col17, col18, col19, col20, col21, col22, col23, col24, col25,
            col26, col27, col28, col29, col30,col31;
    /**
     * Row count of tbl_save_jobs, computed again in each tick and after each upload reply; a value
     * above zero starts updateSync.
     */
    int noOfPendingUpdates;
    /**
     * Local broadcasts reach only receivers registered inside this app's process.
     */
    LocalBroadcastManager broadcaster;
    /**
     * Action of the result broadcast; because sendResult is always given SERVICE_MESSAGE, the
     * extra key and its value are both "updateDB".
     */
    static final public String SERVICE_RESULT = "SyncService.REQUEST_PROCESSED";
    static final public String SERVICE_MESSAGE = "updateDB";
    FileCompressing imageCompression;

    /**
     * No binder is offered, so clients can only start the service, never bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "Service Started OnCreate");
        // The broadcaster, helper and adapters must exist before the first tick, which
        // onStartCommand schedules ten seconds later.
        broadcaster = LocalBroadcastManager.getInstance(this);
        dbHelper = new DatabaseHelper(this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
        pDB = new PendingDBAapter(this);
        syncDBAdapter = new SyncDBAdapter(this);
        syncDBAdapter.open();
        utilities = new Utilities();
        // On Android 8.0 and later this puts the service in the foreground, which keeps the
        // platform's background limits from stopping it while the app is not visible.
        CheckOSversion();
        NAMESPACE = utilities.getNameSpace();// Get NameSpace
        imageCompression = new FileCompressing(SyncService.this);
    }

    /**
     * Creates a channel at default importance and promotes the service to the foreground with an
     * empty-text notification; below API 26 it does nothing, so there the service stays an
     * ordinary background service.
     */
    void CheckOSversion() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String CHANNEL_ID = "my_channel_01";

            String name = "Channel human readable title";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    name, importance);

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);

            Notification notification = new NotificationCompat.Builder(this,
                    CHANNEL_ID).setContentTitle("").setContentText("")
                    .build();

            // ID 2 differs from the ID 1 used by every job and logout notification here, so those
            // never replace this one.
            startForeground(2, notification);
        }
    }

    /**
     * Sends the SERVICE_RESULT action through the local broadcaster; a null message sends the
     * action with no extra at all.
     */
    public void sendResult(String message) {
        Intent intent = new Intent(SERVICE_RESULT);
        if (message != null)
            intent.putExtra(SERVICE_MESSAGE, message);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * One polling tick, run on the handler's thread. When a network is up it clears the scratch
     * fields, reloads GUID, URL and user name, uploads the first saved job if tbl_save_jobs has
     * rows, and asks the server which lists changed; in either case it then reposts itself so the
     * ticks repeat every interval.
     */
    private Runnable sendUpdatesToUI = new Runnable() {
        @Override
        public void run() {
            System.gc();
            try {
                // With no network the tick only logs and reposts, so queued jobs wait in
                // tbl_save_jobs until a later tick sees a connection.
                if (isNetworkAvailable()) {
                    // Each field is nulled first so values from an earlier tick do not carry into
                    // this one.
                    strPMSrNumber = null;
                    strPMComments = null;
                    strPMNetworkStatus = null;
                    strPMActivityDate = null;
                    strPMLatitude = null;
                    strPMLongitude = null;
                    strPMTraceUsing = null;

                    strSiteComments = null;
                    strSiteSrNumber = null;

                    strQuestionnaireAnswer = null;
                    strQuestionnairevisiteddate = null;
                    strSubStatus = null;

                    strActivityDateTime = null;
                    strFlag = null;
                    strStartDate = null;
                    strEndDate = null;
                    strResponseCategory = null;

                    strLastUpdateTime = null;
                    uniqueId = null;
                    strActivityDate = null;
                    strTimeTaken = null;
                    strType = null;

                    tbl_name = null;
                    rowid = null;
                    sync_count = null;
                    col1 = null;
                    col2 = null;
                    col3 = null;
                    col4 = null;
                    col5 = null;
                    col6 = null;
                    col7 = null;
                    col8 = null;
                    col9 = null;
                    col10 = null;
                    col11 = null;
                    col12 = null;
                    col13 = null;
                    col14 = null;
                    col15 = null;
                    col16 = null;
                    col17 = null;
                    col18 = null;
                    col19 = null;
                    col20 = null;
                    col21 = null;
                    col22 = null;
                    col23 = null;
                    col24 = null;
                    col25 = null;
                    col26 = null;
                    col27 = null;
                    col28 = null;
                    col29 = null;
                    col30 = null;

                    // Preferences are read again on every tick, so a new login GUID or service
                    // link is picked up within one interval.
                    preferences = PreferenceManager
                            .getDefaultSharedPreferences(SyncService.this);
                    // When rows are pending, updateSync replaces this with the GUID stored on the
                    // row before the ChkUpdate task started below reads it.
                    guid = preferences.getString("GUID", "");// get Unique guid
                    URL = preferences.getString("URL_LINK", "");// Get The
                    // webservice
                    // Url
                    User = preferences.getString("USER_NAME", "");

                    // Count pending rows in the saved jobs table
                    SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
                    // Only the count is needed; the cursor and database are closed before any
                    // upload starts.
                    Cursor checkUpdateOrder = sqliteDB
                            .rawQuery("Select * from tbl_save_jobs", null);
                    noOfPendingUpdates = checkUpdateOrder.getCount();

                    checkUpdateOrder.close();
                    sqliteDB.close();
                    // Example: with 3 queued rows, updateSync sends the first, and the other two
                    // are sent one at a time from UpdateSaveSync's reply handler.
                    if (noOfPendingUpdates > 0) {
                        updateSync();
                    }
                    // Runs on every tick that finds a network, with or without uploads;
                    // UpdateSaveSync also starts one after each upload reply.
                    new ChkUpdatesProcess().execute();
                }else{
                    Log.e(TAG,"Network not available = "+isNetworkAvailable());
                }
                // The repost sits inside the try after the tick's work, so an exception thrown
                // earlier in the tick skips it and no further tick is scheduled until
                // onStartCommand runs again.
                handler.postDelayed(this, interval);
            } catch (SQLiteDatabaseLockedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Uploads only the first row of tbl_save_jobs. It copies the row into the shared fields,
     * raises its SYNC_COUNT in the database before sending, and passes everything to
     * UpdateSaveSync as a 35-element array; the next row goes out from that task's reply handler,
     * so rows are sent one at a time.
     */
    protected void updateSync() {
        try {
            readdata = dbHelper.getReadableDatabase();
            Cursor readSavejobs = readdata.rawQuery(
                    "Select * from tbl_save_jobs", null);
            // An empty table does nothing here but close the cursor.
            if (readSavejobs.getCount() > 0) {
                // The query has no ORDER BY, so the first row is whichever row SQLite returns
                // first.
                readSavejobs.moveToFirst();
                rowid = readSavejobs.getString(readSavejobs
                        .getColumnIndex("ROWNO"));
                // uname and guid come from the row rather than from preferences, so a job is
                // uploaded under the user and session saved with it.
                uname = readSavejobs.getString(readSavejobs
                        .getColumnIndex("USERNAME"));
                guid = readSavejobs.getString(readSavejobs
                        .getColumnIndex("GUID"));

                tbl_name = readSavejobs.getString(readSavejobs
                        .getColumnIndex("TBL_NAME"));
                sync_count = readSavejobs.getString(readSavejobs
                        .getColumnIndex("SYNC_COUNT"));

                col1 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL1"));
                col2 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL2"));
                col3 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL3"));
                col4 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL4"));
                col5 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL5"));
                col6 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL6"));
                col7 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL7"));
                col8 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL8"));
                col9 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL9"));
                col10 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL10"));
                col11 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL11"));
                col12 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL12"));
                col13 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL13"));
                col14 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL14"));
                col15 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL15"));

                col16 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL16"));
                col17 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL17"));
                col18 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL18"));
                col19 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL19"));
                col20 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL20"));

                col21 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL21"));
                col22 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL22"));
                col23 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL23"));
                col24 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL24"));
                col25 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL25"));

                col26 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL26"));
                col27 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL27"));
                col28 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL28"));
                col29 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL29"));
                col30 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL30"));

                // Update Data into Saved jobs Table
                SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
                // SYNC_COUNT is stored as text; e.g. "2" becomes 3, is written back and is also
                // sent to the server. A null or non-numeric value throws here, and the outer catch
                // skips this row's upload for the tick.
                int scount = Integer.parseInt(sync_count) + 1;

                System.out.println("SyncCunt=" + scount);
                System.out.println("DocketNo=" + col1);
                System.out.println("rowid=" + rowid);

                // The count is written before the request goes out, so each send attempt is
                // counted even if no reply arrives.
                sqliteDB.execSQL("UPDATE tbl_save_jobs SET SYNC_COUNT=? WHERE ROWNO=?;",
                        new Object[] { String.valueOf(scount), rowid });
                sqliteDB.close();
                // Layout UpdateSaveSync relies on: 0 guid, 1 uname, 2 tbl_name, 3 new sync count,
                // 4 to 33 col1 to col30, and 34 rowid, since 4 + 30 = 34 puts rowid at the last
                // index.
                String[] execute = { guid, uname, tbl_name,
                        String.valueOf(scount), col1, col2, col3, col4, col5,
                        col6, col7, col8, col9, col10, col11, col12, col13,
                        col14, col15, col16, col17, col18, col19, col20, col21,
                        col22, col23, col24, col25, col26, col27, col28, col29,
                        col30, rowid };

                // Runs asynchronously: updateSync returns before the reply, and the shared fields
                // stay set until the reply handler clears them.
                new UpdateSaveSync().execute(execute);

                // Delete Saved Jobs Table data
                syncDBAdapter.deleteSaveJobs();
            }
            readSavejobs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created while the service object is constructed, which Android does on the main thread, so
     * the ticks and the database work inside them run on the main thread. handleMessage does
     * nothing; the handler is used only to post the tick runnable.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * True when any Wi-Fi or mobile network reports itself both connected and available; other
     * network types are not counted, and a null array from the system gives false.
     */
    public boolean isNetworkAvailable() {
        boolean isMobile = false;
        boolean isWifi = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] infoAvailableNetworks = cm.getAllNetworkInfo();
        if (infoAvailableNetworks != null) {
            for (NetworkInfo network : infoAvailableNetworks) {
                if (network.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (network.isConnected() && network.isAvailable())
                        isWifi = true;

                }
                if (network.getType() == ConnectivityManager.TYPE_MOBILE) {
                    if (network.isConnected() && network.isAvailable())
                        isMobile = true;
                }
            }
        }
        return isMobile || isWifi;
    }

    /**
     * Removing before posting keeps a second start command from running two tick loops side by
     * side; each start also restarts the ten-second wait.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "Sync Service Started OnStart");
        handler.removeCallbacks(sendUpdatesToUI);
        handler.postDelayed(sendUpdatesToUI, interval);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Stops future ticks; AsyncTasks already running are not cancelled and still deliver their
     * replies.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(sendUpdatesToUI);
    }

    /**
     * Downloads page 1 of the pending call list and replaces the pending_calls table with it. The
     * single argument is a flag: only "Call" raises the new-job notification, and any other value,
     * such as "Dont Call", reloads without one.
     */
    class LoadingProcess extends AsyncTask<String, String, String> {
        /**
         * Default kept when doInBackground throws before reading its argument; it is not "Call",
         * so no notification follows.
         */
        String callPendingJobs = "Don't Call";

        @Override
        protected String doInBackground(String... arg0) {
            String st = null;
            try {
                // One argument must be passed: with none, this line throws, the catch logs it, and
                // the request is never sent.
                callPendingJobs = arg0[0];
                SoapObject request = new SoapObject(NAMESPACE,
                        METHOD_NAME_PENDING);

                request.addProperty("guid", guid);
                // Empty filters with PageNo 1 ask for the first page without date, type or text
                // filters; later pages are not fetched, though NoOfPages is stored.
                request.addProperty("CallDtFrom", "");
                request.addProperty("CallDtTo", "");
                request.addProperty("callType", "");
                request.addProperty("Field", "");
                request.addProperty("WildCard", "");
                request.addProperty("FieldText", "");
                request.addProperty("PageNo", "1");

                // JobType is sent only for "MyJobs" or "AllJobs"; any other JobList value,
                // including the empty default, leaves the property out.
                chkJobType = preferences.getString("JobList", "");
                if (chkJobType.equals("MyJobs")) {
                    request.addProperty("JobType", "MyJobs");
                } else if (chkJobType.equals("AllJobs")) {
                    request.addProperty("JobType", "AllJobs");
                }

                Connection con = new Connection();
                // Runs on the background thread; if it throws, st stays null, and onPostExecute
                // then fails to parse it and changes no table.
                st = con.checkprogress(request, SOAP_ACTION_PENDING, URL);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return st;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                // A null or non-JSON reply throws here, so the table keeps its old rows and no
                // broadcast is sent.
                JSONObject jobj = new JSONObject(result);
                if (jobj.has("MyPendingList")) {
                    JSONArray pending = jobj.getJSONArray("MyPendingList");
                    String gotResult = jobj.getString("Result");
                    // Result and NoOfPages belong to the whole reply and are copied into every
                    // inserted row.
                    String gotTotalPage = jobj.getString("NoOfPages");

                    System.out.println("Got Pages " + gotTotalPage);

                    SQLiteDatabase sqliteBase = dbHelper.getWritableDatabase();
                    // The old list is deleted before inserting so the table mirrors this reply; if
                    // an insert throws partway, the table keeps only the rows inserted before it.
                    sqliteBase.execSQL("DELETE FROM pending_calls");
                    sqliteBase.close();
                    pDB.open();

                    for (int i = 0; i < pending.length(); i++) {
                        JSONObject c = pending.getJSONObject(i);
                        // The constant "1" and the shared guid are stored with every row;
                        // getString throws if an entry lacks any key read here.
                        pDB.insertPMCalls("1", guid, c.getString("TicketNo"),
                                c.getString("Account"), c.getString("CallDate"),
                                c.getString("Latitude"),
                                c.getString("Longitude"), gotResult,
                                gotTotalPage, c.getString("CallType"),
                                c.getString("ProductDescription"),
                                c.getString("ContactPerson"),
                                c.getString("ContactNo"),
                                c.getString("LastPMDate"),
                                c.getString("ProductCategory"),
                                c.getString("EngineerCode"),
                                c.getString("Engineer"),
                                c.getString("Site"),
                                c.getString("Address"));
                    }
                    pDB.close();
                }else if(jobj.getString("Exception").equals("No Records to Display")){
                    SQLiteDatabase sqliteBase = dbHelper.getWritableDatabase();
                    sqliteBase.execSQL("DELETE FROM pending_calls");
                    sqliteBase.close();
                }
                // Broadcast Service
                sendResult(SERVICE_MESSAGE);
                // Below Android 8.0 the legacy notification opens NewHomeTab; from 8.0 the title
                // "Jobs" sends it to PendingJobs.
                if (callPendingJobs.equals("Call")) {
                    Intent in = new Intent(SyncService.this, PendingJobs.class);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        showNotification1(SyncService.this, "Jobs",
                                "New Job/PM has been Dispatched", in);
                    } else {
                        showNotification(
                                "New Job/PM has been Dispatched", "Jobs");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Reloads the master lookup tables, namely sub master, opportunity fields, sub-statuses,
     * call-reject statuses, response categories, material types and closure sub-statuses, from
     * FnListValuesSync. ChkUpdatesProcess starts it when flag index 2 is "1".
     */
    class Loadingvalue extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... arg0) {
            String syncString = null;
            try {
                SoapObject request = new SoapObject(Utilities.NAMESPACE,
                        METHOD_NAME_SYNC);
                Connection con = new Connection();
                syncString = con.checkprogress(request, SOAP_ACTION_SYNC, URL);
            } catch (TimeoutException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return syncString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i("Result for Submaster", "REuslts=" + result);
            try {
                readdata = dbHelper.getReadableDatabase();

                // All seven arrays are read before any delete, so a reply missing one of them, or
                // a null reply, throws here and leaves every table untouched.
                JSONObject syncObject = new JSONObject(result);
                JSONArray syncArray = syncObject.getJSONArray("SubMaster");
                JSONArray fieldMasterInstallation = syncObject
                        .getJSONArray("Opportunity");
                JSONArray subStatus = syncObject.getJSONArray("SubStatus");
                JSONArray CallReject_Status = syncObject
                        .getJSONArray("CallRejected Status");
                JSONArray responseCategory = syncObject
                        .getJSONArray("ResponseCategory");
                JSONArray MaterialTypeMaster = syncObject
                        .getJSONArray("MaterialTypeMaster");
                JSONArray ClosureSubStatus = syncObject
                        .getJSONArray("ClosureSubStatus");

                // The deletes and inserts run as separate statements with no transaction, so a
                // throw during the inserts leaves the remaining tables empty or partly filled.
                readdata = dbHelper.getWritableDatabase();
                readdata.execSQL("DELETE FROM sync_table");
                readdata.execSQL("DELETE FROM field_table_install");
                readdata.execSQL("DELETE FROM tbl_sub_status");
                readdata.execSQL("DELETE FROM tbl_callreject_status");
                readdata.execSQL("DELETE FROM tbl_response_category");
                readdata.execSQL("DELETE FROM tbl_material_master");
                readdata.execSQL("DELETE FROM tbl_closure_substatus");

                // These lists are reset on every master reload.
                keyvals.clear();
                subvals.clear();
                defvals.clear();
                fieldIDList.clear();
                fieldValueList.clear();
                fieldDefList.clear();

                if (syncObject.has("SubMaster")) {

                    for (int i1 = 0; i1 < syncArray.length(); i1++) {
                        JSONObject readSync = syncArray.getJSONObject(i1);

                        // Each entry needs Key, Subval and Def; the key is spelled Subval here but
                        // SubVal in the status arrays.
                        syncDBAdapter.insertRecords(readSync.getString("Key"),
                                readSync.getString("Subval"),
                                readSync.getString("Def"));

                    }

                    for (int i1 = 0; i1 < fieldMasterInstallation.length(); i1++) {
                        JSONObject readFieldInstall = fieldMasterInstallation
                                .getJSONObject(i1);

                        // Opportunity field rows carry FieldID, Value and Def, stored in
                        // field_table_install.
                        syncDBAdapter.insertFieldsInstall(
                                readFieldInstall.getString("FieldID"),
                                readFieldInstall.getString("Value"),
                                readFieldInstall.getString("Def"));

                    }

                    for (int i1 = 0; i1 < subStatus.length(); i1++) {

                        JSONObject readSubStatus = subStatus.getJSONObject(i1);

                        syncDBAdapter.insertSubStatus(
                                readSubStatus.getString("Key"),
                                readSubStatus.getString("SubVal"));
                        Log.i("HomeMenu", "SubStatus " + readSubStatus.getString("Key") + " - " + readSubStatus.getString("SubVal"));
                    }

                    for (int i1 = 0; i1 < CallReject_Status.length(); i1++) {

                        JSONObject readCallStatus = CallReject_Status
                                .getJSONObject(i1);

                        syncDBAdapter.insertCallRejectStatus(
                                readCallStatus.getString("Key"),
                                readCallStatus.getString("SubVal"));

                        Log.i("HomeMenu", "CallReject " + readCallStatus.getString("Key") + " - " + readCallStatus.getString("SubVal"));
                    }

                    for (int i1 = 0; i1 < responseCategory.length(); i1++) {

                        JSONObject readResponseCategory = responseCategory
                                .getJSONObject(i1);

                        // Each row pairs a response category with the product category it applies
                        // to.
                        syncDBAdapter.insertResponseCategory(readResponseCategory.getString("RespCategory"),
                                readResponseCategory.getString("ProductCategory"));
                    }

                    for (int i1 = 0; i1 < MaterialTypeMaster.length(); i1++) {

                        JSONObject read_MaterialTypeMaster = MaterialTypeMaster
                                .getJSONObject(i1);

                        syncDBAdapter.insertMaterialMaster(read_MaterialTypeMaster.getString("MaterialType"),
                                read_MaterialTypeMaster.getString("ProductCategory"));
                    }

                    for (int i1 = 0; i1 < ClosureSubStatus.length(); i1++) {

                        JSONObject read_ClosureSubStatus = ClosureSubStatus
                                .getJSONObject(i1);

                        syncDBAdapter
                                .insertClosureSubStatus(
                                        read_ClosureSubStatus
                                                .getString("Key"),
                                        read_ClosureSubStatus
                                                .getString("SubVal"));

                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Same flow as LoadingProcess but for site complaint calls: it fetches page 1 from
     * Site_GetPendingCall and replaces pending_site_call_list. A "Call" argument adds a "Data
     * Synced Successfully" notification that opens PendingJobs on 8.0 and later.
     */
    class SiteCallLoading extends AsyncTask<String, String, String> {
        String callPendingJobs = "Don't Call";

        @Override
        protected String doInBackground(String... params) {
            String st = null;
            try {
                SoapObject request = new SoapObject(NAMESPACE,
                        METHOD_NAME_SITE_PENDING);

                request.addProperty("guid", guid);
                request.addProperty("CallDtFrom", "");
                request.addProperty("CallDtTo", "");
                // The site request filters on SubcallType where the PM request uses callType.
                request.addProperty("SubcallType", "");
                request.addProperty("Field", "");
                request.addProperty("WildCard", "");
                request.addProperty("FieldText", "");
                request.addProperty("PageNo", "1");

                chkJobType = preferences.getString("JobList", "");
                if (chkJobType.equals("MyJobs")) {
                    request.addProperty("JobType", "MyJobs");
                } else if (chkJobType.equals("AllJobs")) {
                    request.addProperty("JobType", "AllJobs");
                }
                // The flag is read after the request is built; a missing argument throws before
                // the call is made.
                callPendingJobs = params[0];
                Connection con = new Connection();
                st = con.checkprogress(request, SOAP_ACTION_SITE_PENDING, URL);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return st;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                JSONObject jobj = new JSONObject(result);

                // Same rule as the PM list: the table is emptied, then filled again from
                // MyPendingList, with Result and NoOfPages repeated on each row.
                if (jobj.has("MyPendingList")) {
                    JSONArray pending = jobj.getJSONArray("MyPendingList");
                    String gotResult = jobj.getString("Result");
                    System.out.println("JSoN Result are " + gotResult);
                    String gotTotalPage = jobj.getString("NoOfPages");

                    System.out.println("Got Pages " + gotTotalPage);

                    SQLiteDatabase sqliteBase = dbHelper.getWritableDatabase();
                    sqliteBase.execSQL("DELETE FROM pending_site_call_list");
                    sqliteBase.close();
                    pDB.open();

                    for (int i = 0; i < pending.length(); i++) {
                        JSONObject c = pending.getJSONObject(i);
                        // Each entry must hold every key read here, including SLA and Allocation;
                        // a missing one throws and ends the loop, keeping the rows inserted so
                        // far.
                        pDB.insertPendingJobs("1", guid,
                                c.getString("TicketNo"),
                                c.getString("ContactPerson"),
                                c.getString("Account"),
                                c.getString("CallDate"),
                                c.getString("Latitude"),
                                c.getString("Longitude"), gotResult,
                                gotTotalPage, c.getString("ProductDescription"),
                                c.getString("ContactNo"),
                                c.getString("SubStatus"),
                                c.getString("CurrentActivity"),
                                c.getString("LockActivity"),
                                c.getString("CallAccepted"),
                                c.getString("ProductCategory"),
                                c.getString("EngineerCode"),
                                c.getString("Engineer"), c.getString("SLA"),
                                c.getString("Allocation"));
                    }
                    pDB.close();
                }else if(jobj.getString("Exception").equals("No Records to Display")){
                    SQLiteDatabase sqliteBase = dbHelper.getWritableDatabase();
                    sqliteBase.execSQL("DELETE FROM pending_site_call_list");
                    sqliteBase.close();
                }
                // Broadcast Service
                sendResult(SERVICE_MESSAGE);
                Log.i("Sync", "CallPendingJobs " + callPendingJobs);
                // Only "Call" notifies; reloads started by UpdateSaveSync pass "Dont Call" and
                // stay silent.
                if (callPendingJobs.equals("Call")) {
                    Intent in = new Intent(SyncService.this.getApplicationContext(), PendingJobs.class);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        showNotification1(SyncService.this, "Jobs",
                                "Data Synced Successfully", in);
                    } else {
                        showNotification("Data Synced Successfully", "Jobs");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches page 1 of pending opportunities from GetPendingOpportunities and replaces
     * pending_opportunities_call_list; with "Call" it notifies with a title that opens
     * PendingOpportunities.
     */
    class SiteInstallationLoading extends AsyncTask<String, String, String> {
        String callPendingJobs = "Don't Call";

        @Override
        protected String doInBackground(String... params) {
            String st = null;
            try {
                SoapObject request = new SoapObject(NAMESPACE,
                        METHOD_NAME_SITE_PENDING_OPPORTUNITIES);

                request.addProperty("guid", guid);
                request.addProperty("CallDtFrom", "");
                request.addProperty("CallDtTo", "");
                request.addProperty("SubcallType", "");
                request.addProperty("Field", "");
                request.addProperty("WildCard", "");
                request.addProperty("FieldText", "");
                request.addProperty("PageNo", "1");
                // Adds expected-date, status and probability filters, all empty, on top of the
                // site-call filters.
                request.addProperty("ExpDateFrom", "");
                request.addProperty("ExpDateTo", "");
                request.addProperty("Status", "");
                request.addProperty("Probability", "");

                chkJobType = preferences.getString("JobList", "");
                if (chkJobType.equals("MyJobs")) {
                    request.addProperty("JobType", "MyJobs");
                } else if (chkJobType.equals("AllJobs")) {
                    request.addProperty("JobType", "AllJobs");
                }

                callPendingJobs = params[0];
                Connection con = new Connection();
                st = con.checkprogress(request,
                        SOAP_ACTION_SITE_PENDING_OPPORTUNITIES, URL);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return st;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                JSONObject jobj = new JSONObject(result);
                if (jobj.has("MyPendingList")) {
                    JSONArray pending = jobj.getJSONArray("MyPendingList");
                    String gotResult = jobj.getString("Result");
                    System.out.println("JSoN Result are " + gotResult);
                    String gotTotalPage = jobj.getString("NoOfPages");

                    System.out.println("Got Pages " + gotTotalPage);

                    SQLiteDatabase sqliteBase = dbHelper.getWritableDatabase();
                    sqliteBase
                            .execSQL("DELETE FROM pending_opportunities_call_list");
                    sqliteBase.close();
                    pDB.open();

                    for (int i = 0; i < pending.length(); i++) {
                        JSONObject c = pending.getJSONObject(i);


                        // Keys follow the reply's own spelling (Enqueryno, Exclosedate, Latitude1,
                        // Acccode), so each must match exactly; the sixth argument is a fixed
                        // empty string.
                        pDB.insertPendingOpportunities(
                                "1",
                                guid,
                                c.getString("Enqueryno"),

                                gotResult,
                                gotTotalPage,
                                "",
                                c.getString("Probability"),
                                c.getString("SubStatus"),
                                c.getString("EnqueryDate"),
                                c.getString("Exclosedate"),
                                c.getString("EngineerName"),
                                c.getString("Account"),
                                c.getString("City"),
                                c.getString("Address"),
                                c.getString("State"),
                                c.getString("pincode"),
                                c.getString("Name"),
                                c.getString("Mobile"),
                                c.getString("Email"),
                                c.getString("Latitude1"),
                                c.getString("Longitude1"),
                                c.getString("OrderValue"),
                                c.getString("OpenDate"),
                                c.getString("Nextactivitydate"),c.getString("Principal")
                        ,c.getString("Acccode"));
                    }
                    pDB.close();
                }else if(jobj.getString("Exception").equals("No Records to Display")){
                    SQLiteDatabase sqliteBase = dbHelper.getWritableDatabase();
                    sqliteBase
                            .execSQL("DELETE FROM pending_opportunities_call_list");
                    sqliteBase.close();
                }
                // Broadcast Service
                sendResult(SERVICE_MESSAGE);
                Log.i("Sync", "CallPendingJobs " + callPendingJobs);
                if (callPendingJobs.equals("Call")) {
                    Intent in = new Intent(SyncService.this,
                            PendingOpportunities.class);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        showNotification1(SyncService.this, "Opportunities",
                                "Data Synced Successfully", in);
                    } else {
                        showNotification("Data Synced Successfully",
                                "Opportunities");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    // Update or delete saved jobs table data
    String uname;

    /**
     * Sends one saved job to BulkOfflineSaveJobs and handles the reply. A reply holding Result or
     * Exception deletes the row, while a null reply deletes nothing. In every case the shared row
     * fields are cleared, and if rows remain updateSync sends the next one, which is how the queue
     * drains.
     */
    class UpdateSaveSync extends AsyncTask<String, String, String> {
        String Unique_id = null;
        /**
         * Table name of the row that was sent, kept on the task so the reply handler knows which
         * list to reload.
         */
        String strTbl_name = null;

        @Override
        protected String doInBackground(String... arg0) {
            String st = null;
            try {
                // Index 34 is the rowid of the row sent; the deletes below remove that row, as the
                // rowid field may hold another row's by the time the reply arrives.
                Unique_id = arg0[34];
                strTbl_name = arg0[2];
                Log.i(TAG, "Unique_id " + Unique_id + " Table "
                        + strTbl_name);
                SoapObject request = new SoapObject(NAMESPACE,
                        METHOD_NAME_SAVE_JOBS);

                // guid and uname are read from the fields when this background step runs, not from
                // arg0[0] and arg0[1].
                request.addProperty("guid", guid);
                request.addProperty("uname", uname);
                request.addProperty("tbl_name", arg0[2]);
                // The count already raised by updateSync, matching what its UPDATE wrote to the
                // database.
                request.addProperty("sync_count", arg0[3]);
                // colN maps to arg0[N + 3]; e.g. col1 is arg0[4] and col30 is arg0[33].
                request.addProperty("col1", arg0[4]);
                request.addProperty("col2", arg0[5]);
                request.addProperty("col3", arg0[6]);
                request.addProperty("col4", arg0[7]);
                request.addProperty("col5", arg0[8]);
                request.addProperty("col6", arg0[9]);
                request.addProperty("col7", arg0[10]);
                request.addProperty("col8", arg0[11]);
                request.addProperty("col9", arg0[12]);
                request.addProperty("col10", arg0[13]);

                request.addProperty("col11", arg0[14]);
                request.addProperty("col12", arg0[15]);
                request.addProperty("col13", arg0[16]);
                request.addProperty("col14", arg0[17]);
                request.addProperty("col15", arg0[18]);

                request.addProperty("col16", arg0[19]);
                request.addProperty("col17", arg0[20]);
                request.addProperty("col18", arg0[21]);
                request.addProperty("col19", arg0[22]);
                request.addProperty("col20", arg0[23]);

                request.addProperty("col21", arg0[24]);
                request.addProperty("col22", arg0[25]);
                request.addProperty("col23", arg0[26]);
                request.addProperty("col24", arg0[27]);
                request.addProperty("col25", arg0[28]);

                request.addProperty("col26", arg0[29]);
                request.addProperty("col27", arg0[30]);
                request.addProperty("col28", arg0[31]);
                request.addProperty("col29", arg0[32]);
                request.addProperty("col30", arg0[33]);

                Connection con = new Connection();
                st = con.checkprogress(request, SOAP_ACTION_SAVE_JOBS, URL);

            } catch (Exception e) {
                e.printStackTrace();
            }

            finally {
                System.gc();
            }
            return st;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            // A null result means the call failed or threw; this handler then deletes nothing and
            // leaves the row with its raised SYNC_COUNT for the recount at the end.
            if (result != null) {
                try {
                    JSONObject jobj = new JSONObject(result);
                    // Any reply holding a Result key counts as success; only the key's presence is
                    // checked, not its value.
                    if (jobj.has("Result")) {
                        Log.e("Sync Service",
                                "Response: Result " + jobj.getString("Result"));
                        SQLiteDatabase sqliteDB = dbHelper
                                .getWritableDatabase();

                        try {
                            // Unique_id is null when the row's ROWNO was null; then nothing is
                            // deleted and no list is reloaded.
                            if (Unique_id != null) {
                                sqliteDB.delete("tbl_save_jobs",
                                        "ROWNO=?", new String[]{Unique_id});
                                Log.i(TAG,"successfully deleted tbl save jobs row");
                                // Reloads the list touched by the closed call: PMCallClose reloads
                                // pending calls, ComplaintCallClose reloads site calls, and
                                // OpportunityCallClose reloads opportunities, all with "Dont Call"
                                // so no notification is shown. Any other table name reloads
                                // nothing.
                                if (strTbl_name.equals("PMCallClose")) {
                                    new LoadingProcess().execute(new String[]{"Dont Call"});
                                } else if (strTbl_name.equals("ComplaintCallClose")) {
                                    new SiteCallLoading().execute(new String[]{"Dont Call"});
                                } else if (strTbl_name.equals("OpportunityCallClose")) {
                                    new SiteInstallationLoading().execute(new String[]{"Dont Call"});
                                }
                            }

                            sqliteDB.close();

                            // Broadcast Service
                            sendResult(SERVICE_MESSAGE);

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            tbl_name = null;
                            rowid = null;
                            sync_count = null;
                            col1 = null;
                            col2 = null;
                            col3 = null;
                            col4 = null;
                            col5 = null;
                            col6 = null;
                            col7 = null;
                            col8 = null;
                            col9 = null;
                            col10 = null;

                            col11 = null;
                            col12 = null;
                            col13 = null;
                            col14 = null;
                            col15 = null;

                            col16 = null;
                            col17 = null;
                            col18 = null;
                            col19 = null;
                            col20 = null;

                            col21 = null;
                            col22 = null;
                            col23 = null;
                            col24 = null;
                            col25 = null;

                            col26 = null;
                            col27 = null;
                            col28 = null;
                            col29 = null;
                            col30 = null;
                        }
                    } else if (jobj.has("Exception")) {
                        // An Exception reply also deletes the row, so a job the server rejects is
                        // dropped rather than sent again, and no list is reloaded.
                        SQLiteDatabase sqliteDB = dbHelper
                                .getWritableDatabase();
                        if (Unique_id != null) {
                            sqliteDB.delete("tbl_save_jobs", "ROWNO=?",
                                    new String[]{Unique_id});
                        }
                        sqliteDB.close();
                        // Broadcast Service
                        sendResult(SERVICE_MESSAGE);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    tbl_name = null;
                    rowid = null;
                    sync_count = null;
                    col1 = null;
                    col2 = null;
                    col3 = null;
                    col4 = null;
                    col5 = null;
                    col6 = null;
                    col7 = null;
                    col8 = null;
                    col9 = null;
                    col10 = null;

                    col11 = null;
                    col12 = null;
                    col13 = null;
                    col14 = null;
                    col15 = null;

                    col16 = null;
                    col17 = null;
                    col18 = null;
                    col19 = null;
                    col20 = null;

                    col21 = null;
                    col22 = null;
                    col23 = null;
                    col24 = null;
                    col25 = null;

                    col26 = null;
                    col27 = null;
                    col28 = null;
                    col29 = null;
                    col30 = null;
                }

            } else {
                // For a null reply only the shared row fields are cleared; the database is not
                // touched here.
                tbl_name = null;
                rowid = null;
                sync_count = null;
                col1 = null;
                col2 = null;
                col3 = null;
                col4 = null;
                col5 = null;
                col6 = null;
                col7 = null;
                col8 = null;
                col9 = null;
                col10 = null;

                col11 = null;
                col12 = null;
                col13 = null;
                col14 = null;
                col15 = null;

                col16 = null;
                col17 = null;
                col18 = null;
                col19 = null;
                col20 = null;

                col21 = null;
                col22 = null;
                col23 = null;
                col24 = null;
                col25 = null;

                col26 = null;
                col27 = null;
                col28 = null;
                col29 = null;
                col30 = null;
            }

            // Runs after every reply, whatever the outcome: if rows remain, updateSync is called
            // at once to send the first of them instead of waiting for the next tick.
            SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
            Cursor checkUpdateOrder = sqliteDB.rawQuery(
                    "Select * from tbl_save_jobs", null);
            noOfPendingUpdates = checkUpdateOrder.getCount();

            checkUpdateOrder.close();
            sqliteDB.close();
            if (noOfPendingUpdates > 0) {
                Log.i(TAG, "Repeat Update Sync called");
                updateSync();
            }
            // Each upload reply starts its own ChkUpdate poll, in addition to the one the tick
            // started.
            new ChkUpdatesProcess().execute();
        }
    }

    /**
     * Legacy notification for devices below Android 8.0. Every GetPage value opens NewHomeTab with
     * pageno "1", with NewHomeTab's parent stack behind it for Back navigation. ID 1 is shared
     * with the other job and logout notifications, so each new one replaces the last one shown.
     */
    @SuppressWarnings("static-access")
    public void showNotification(String messageString, String GetPage) {
        int notificationID = 1;
        // Pattern in milliseconds: wait 0, vibrate 100, then pause 200.
        long[] vibrate = { 0, 100, 200 };
        Intent resultIntent;
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(SyncService.this);
        if (GetPage.equals("PM")) {
            resultIntent = new Intent(this, NewHomeTab.class);
            stackBuilder.addParentStack(NewHomeTab.class);

        } else if (GetPage.equals("Installation")) {
            resultIntent = new Intent(this, NewHomeTab.class);
            stackBuilder.addParentStack(NewHomeTab.class);
        } else {
            resultIntent = new Intent(this, NewHomeTab.class);
            stackBuilder.addParentStack(NewHomeTab.class);
        }
        Log.i("Sync", "Notification ");
        resultIntent.putExtra("pageno", "1");
        // CLEAR_TOP brings an existing NewHomeTab to the top instead of stacking another copy.
        resultIntent.setFlags(resultIntent.FLAG_ACTIVITY_CLEAR_TOP);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT makes later notifications reuse this
        // PendingIntent and overwrite its extras.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                SyncService.this).setContentTitle("SalesICRM")
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentText(messageString).setSmallIcon(R.drawable.ic_launcher).
                        setContentIntent(resultPendingIntent).
                        setAutoCancel(true).setVibrate(vibrate);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationID, mBuilder.build());
    }

    // Android 8.0 and above
    @SuppressWarnings("static-access")
    public void showNotification1(Context context, String title, String body, Intent intent) {
        // Channel-based notification for Android 8.0 and later. The target activity is chosen by
        // title: "PM" opens PendingPM, "Opportunities" opens PendingOpportunities, and anything
        // else, such as "Jobs" or "Sub Master Updated", opens PendingJobs. The body becomes the
        // text, and the shown title is always "SalesICRM".
        Intent resultIntent;
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        int notificationID = 1;
        String channelId = "channel-01";
        String channelName = "Channel Name";
        int importance = NotificationManager.IMPORTANCE_HIGH;

        // Channels need API 26; below it this method shows nothing, and its callers send older
        // devices to showNotification instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(
                    channelId, channelName, importance);
            // Creating a channel that already exists keeps its first importance, so changing the
            // value here does not alter a channel already created on a device.
            notificationManager.createNotificationChannel(mChannel);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(SyncService.this);
            if (title.equals("PM")) {
                resultIntent = new Intent(this, PendingPM.class);
                stackBuilder.addParentStack(PendingPM.class);

            } else if (title.equals("Opportunities")) {
                resultIntent = new Intent(this, PendingOpportunities.class);
                stackBuilder.addParentStack(PendingOpportunities.class);
            } else {
                resultIntent = new Intent(this, PendingJobs.class);
                stackBuilder.addParentStack(PendingJobs.class);
            }
            Log.i("Sync", "Notification ");
            resultIntent.putExtra("pageno", "1");
            resultIntent.setFlags(resultIntent.FLAG_ACTIVITY_CLEAR_TOP);
            stackBuilder.addNextIntent(resultIntent);
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(context, channelId)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle("SalesICRM")
                            .setContentText(body)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setContentIntent(resultPendingIntent)
                            .setAutoCancel(true);
            notificationManager.notify(notificationID, notificationBuilder.build());

        }

    }

    /**
     * Notification that opens LoginActivity; ID 1 replaces any job notification still showing.
     */
    @SuppressWarnings("static-access")
    public void Auto_Logout_Notification(String messageString, String title) {
        int notificationID = 1;
        long[] vibrate = { 0, 100, 200 };
        Intent resultIntent;

        TaskStackBuilder stackBuilder = TaskStackBuilder
                .create(SyncService.this);
        resultIntent = new Intent(this, LoginActivity.class);
        stackBuilder.addParentStack(LoginActivity.class);

        Log.i("Sync", "Notification ");

        resultIntent.setFlags(resultIntent.FLAG_ACTIVITY_CLEAR_TOP);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                SyncService.this).setContentTitle("SalesICRM")
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentText(messageString).setSmallIcon(R.drawable.ic_launcher).
                        setContentIntent(resultPendingIntent).
                        setAutoCancel(true).setVibrate(vibrate);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationID, mBuilder.build());
    }

    /**
     * Polls ChkUpdate with the current guid and, from a caret-separated flag string, starts at
     * most one list reload per reply. An "Invalid Session" exception logs the user out: GUID is
     * cleared, the service stops itself, and the login screen opens.
     */
    class ChkUpdatesProcess extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... arg0) {
            String st = null;

            try {
                SoapObject request = new SoapObject(NAMESPACE, "ChkUpdate");
                request.addProperty("GUID", guid);
                Connection con = new Connection();
                // CHK_UPDATE_SOAP_ACTION is declared at the end of the class; a static final field
                // can be used anywhere in its class, whatever its position.
                st = con.checkprogress(request, CHK_UPDATE_SOAP_ACTION, URL);
            } catch (Exception e) {
                e.printStackTrace();
            }

            finally {
                System.gc();
            }

            return st;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i(TAG, "Result " + result);
            if (result != null) {
                try {

                    JSONObject jobj = new JSONObject(result);
                    if (jobj.has("Result")) {

                        String results = jobj.getString("Result");
                        // The string is trimmed and split on ^, escaped because split takes a
                        // regex. Going by the task each index starts, index 0 is PM calls, 1 site
                        // calls, 2 master data and 3 opportunities.
                        String seperator[] = results.trim().split("\\^");

                        // Branches are tested in order and only the first match runs. E.g.
                        // "1^1^0^0" starts only LoadingProcess with "Call"; "0^1^1^0" reloads
                        // master data and leaves site calls for a later poll; "0^0^0^1" reloads
                        // opportunities. A reply with fewer parts than an index that gets tested
                        // throws, and the catch ends the handling.
                        if (seperator[0].equals("1") && seperator[1].equals("1")) {
                            // With both the PM and site flags set, only PM calls are reloaded,
                            // with the new-job notification.
                            new LoadingProcess().execute(new String[]{"Call"});
                        } else if (seperator[2].equals("1")) {
                            Log.i("Sync", "Submaster ");

                            // Started with no arguments; Loadingvalue does not read its
                            // parameters.
                            new Loadingvalue().execute();
                            Intent in = new Intent(SyncService.this
                                    .getApplicationContext(),
                                    PendingOpportunities.class);
                            // On 8.0 and later the title "Sub Master Updated" matches neither "PM"
                            // nor "Opportunities", so this notification opens PendingJobs.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                showNotification1(SyncService.this, "Sub Master Updated",
                                        "Data Synced Successfully", in);
                            } else {
                                showNotification("Data Synced Successfully",
                                        "Sub Master Updated");
                            }
                        }

                        else if (seperator[0].equals("1")) {
                            // The reload itself is silent, and this branch raises its own PM
                            // notification instead.
                            new LoadingProcess().execute(new String[]{"Dont Call"});
                            Intent in =new Intent(SyncService.this
                                    .getApplicationContext(),
                                    PendingPM.class);
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                showNotification1(SyncService.this, "PM",
                                        "Data Synced Successfully", in);
                            } else {
                                showNotification("Data Synced Successfully",
                                        "PM");
                            }
                        }

                        else if (seperator[1].equals("1")) {
                            Log.i("Sync", "New Open Jobs ");
                            // "Call" makes SiteCallLoading notify after it stores the list, so no
                            // notification is raised here.
                            new SiteCallLoading().execute(new String[]{"Call"});
                        } else if (seperator[3].equals("1")) {
                            Log.i("Sync", "New Open Jobs ");
                            // Opportunities notify twice, once here at once and again from
                            // SiteInstallationLoading after the list is stored; both use ID 1, so
                            // the second replaces the first.
                            new SiteInstallationLoading()
                                    .execute(new String[]{"Call"});
                            Intent in =new Intent(SyncService.this
                                    .getApplicationContext(),
                                    PendingOpportunities.class);
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                showNotification1(SyncService.this, "Opportunities",
                                        "Data Synced Successfully", in);
                            } else {
                                showNotification("Data Synced Successfully",
                                        "Opportunities");
                            }

                        }
                    } else if (jobj.has("Exception")) {
                        Log.e("ChkUpdate",
                                "Exception " + jobj.getString("Exception"));

                        // Exact text match; any other exception message is only logged.
                        if (jobj.getString("Exception").equals("Invalid Session")) {
                            Auto_Logout_Notification(
                                    "Your session was logged out!",
                                    "Auto Log Off");
                            SharedPreferences preferences = PreferenceManager
                                    .getDefaultSharedPreferences(SyncService.this);
                            SharedPreferences.Editor editor = preferences
                                    .edit();
                            // commit writes the cleared GUID synchronously, so it is stored before
                            // the service stops.
                            editor.putString("GUID", "");
                            editor.commit();

                            // Stopping the service runs onDestroy, which removes the pending tick
                            // and ends polling.
                            SyncService.this.stopService(new Intent(SyncService.this,
                                    SyncService.class));

                            Intent i = new Intent();
                            Context Act = getApplicationContext();
                            i.setClass(Act, LoginActivity.class);
                            // A service has no activity task of its own, so starting an activity
                            // from it needs FLAG_ACTIVITY_NEW_TASK.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);

                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The request is built with the literal "ChkUpdate", which equals CHK_UPDATE_METHOD.
     */
    private static final String CHK_UPDATE_SOAP_ACTION = "Synergy.ICRM/ChkUpdate";
    private static final String CHK_UPDATE_METHOD = "ChkUpdate";

    /**
     * Deletes every attached_files row whose TICKET_NUMBER equals the argument, passed as a bound
     * parameter so the value is never parsed as SQL; no match deletes nothing. The method opens
     * and closes its own database handle.
     */
    public void deleteIsAttached(String string) {

        SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
        sqliteDB.execSQL("DELETE FROM attached_files WHERE TICKET_NUMBER=?",
                new Object[] { string });
        sqliteDB.close();
    }
}
