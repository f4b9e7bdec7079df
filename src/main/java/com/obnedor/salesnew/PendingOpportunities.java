/*
 * Shows a paged list of pending opportunities. SiteCallLoading fetches each page over SOAP, stores
 * it in the SQLite table pending_opportunities_call_list and then reads it back for display, so
 * the same rows also serve later redraws by reload, the sync receiver and the account filter. Each
 * fetch sends a thirteen-value search array: session guid, filters, a page number, "MyJobs" or
 * "AllJobs", and four more filters. A successful reply saves the page as "maintain_pagenumber" and
 * the job type as "JobList" in preferences. Twenty-one parallel lists hold the current rows by
 * index, and each load turns them into HashMaps for PendingOpportunitiesListAdapter. Tapping a row
 * stores its index under "POSITION" in TinyDB and opens a grid of actions that read that index
 * back to launch close, follow-up or edit screens, while SyncService broadcasts trigger cached
 * redraws.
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
import android.graphics.Color;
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obnedor.salesnew.adapter.ImageAdapterInstallationsCompleted;
import com.obnedor.salesnew.adapter.PendingDBAapter;
import com.obnedor.salesnew.adapter.PendingOpportunitiesListAdapter;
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
 * Added to FinishAllActivity.finishActivity in onCreate, so the logout paths can finish it along
 * with other screens. The text of sitepageNo doubles as the current-page state that next,
 * previous, reload, the sync receiver and the dialog actions all read.
 */
public class PendingOpportunities extends Activity {

    /**
     * Besides tagging log lines, this value is sent as the "Callclose" extra when the first dialog
     * action opens ClosePendingJob, so changing it changes what that screen receives.
     */
    private final String TAG = "OpportunityCallClose";
	/**
	 * Remembered state of the filter row. When true, the next press of the filter button makes the
	 * row visible; when false, the press hides it. onCreate sets it to true before the button
	 * listener is wired.
	 */
	Boolean filter = false;
	DatabaseHelper dbHelper;
	Dialog dialog;
	ImageAdapterInstallationsCompleted imginst_complete;
    Utilities utilities;

	/**
	 * Request code used when opening PendingOpportunityFilteration for a result; onActivityResult
	 * only acts when this code comes back together with RESULT_OK.
	 */
	private static final int STATIC_INTEGER_VALUE = 111;
	/**
	 * Request code for the location permission request; onRequestPermissionsResult checks only
	 * this code and passes any other to the superclass.
	 */
	private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
	/**
	 * Millisecond offset read from the "DATE" preference and added to the computed GMT time in
	 * onCreate; it is 0 when the preference is absent.
	 */
	long gotDateMills;
	/**
	 * Current search filters. They fill indices 1 to 6 of the search array passed to
	 * SiteCallLoading, so next and previous keep the filter that produced the current page.
	 */
	String field, wildCard, fieldText, fromDate, toDate, subcallType;
	String jobType, strEngCode, uniqueId;
	/**
	 * page_number is the page most recently asked for. maintain_pagenumber is the page saved by
	 * the last successful fetch and falls back to "1". guid is the session value read from
	 * preferences, sent first in every search array and to logout.
	 */
	String page_number, maintain_pagenumber,uname,guid ;

	/**
	 * Static, so all instances share one value. URL is replaced only when the stored "URL_LINK" is
	 * non-empty; otherwise the earlier value, or null in a fresh process, stays in effect.
	 */
	private static String URL, NAMESPACE;

	/**
	 * Listens for the local "SyncService.REQUEST_PROCESSED" broadcast. It is registered in onStart
	 * and unregistered in onStop, so sync results redraw the list only while the activity is
	 * visible.
	 */
	BroadcastReceiver receiver;
	SharedPreferences preferences;
	Button sitenext, siteprevious,  btnFilterRecords;

	TextView siteviewTotalPage, totalcallssite,sitepageNo;

	ListView siteListview;
	LocationManager mLocationManager;
	TextView no_display;
	/**
	 * Action and method name for fetching a page of opportunities; SiteCallLoading passes both to
	 * Connection.checkprogress together with URL.
	 */
	private static String SOAP_ACTION_SITE_PENDING_OPPORTUNITIES = "Synergy.ICRM/GetPendingOpportunities";
	private static String METHOD_NAME_SITE_PENDING_OPPORTUNITIES = "GetPendingOpportunities";
	/**
	 * Action and method name for ending the session, used only by LogoutProcess.
	 */
	private static String SOAP_ACTION_LOGOUT = "Synergy.ICRM/Logout";
	private static String METHOD_NAME_LOGOUT = "Logout";
	String networkStatus;
	String chkJobType;
	Spinner spjobs;
	String strjobs;
	/**
	 * The minimise button sets this to "1" and the maximise button to "0", each followed by
	 * notifyDataSetChanged so the list redraws. Being public and static, it keeps its value across
	 * instances and can be read outside this class.
	 */
	public static String KEY_VISIBLE = "0";
	/**
	 * Database handle opened in onCreate and kept for the life of the activity. SiteCallLoading
	 * deletes from and rereads the cache table through it, and onDestroy closes it.
	 */
	SQLiteDatabase sqliteDB;
	String gps_option;
	SyncDBAdapter syncDBAdapter;
	/**
	 * Opened in onCreate and closed in onDestroy; SiteCallLoading calls it to insert each fetched
	 * row into the cache table.
	 */
	PendingDBAapter pDB;
	/**
	 * The last four filters, sent as indices 9 to 12 of the search array. They are cleared
	 * together with the other filters whenever a fetch restarts from page 1 without a filter.
	 */
	String strExpDtFrom,strExpDtTo,strStatus,strProbability;
	LinearLayout mLayoutPendingForUpdate;
	TextView tvPendingForUpdate;
	EditText etFilterRecords;
	ImageButton min,max;
	/**
	 * Parsed from the "OffLineLimit" preference only when that string is non-empty; a stored value
	 * that is not a number makes parseInt throw during onCreate.
	 */
	int offlineLimit;
	/**
	 * Extra keys shared by two paths: the result intent handled in onActivityResult and the
	 * launching intent read in onResume. Both paths fill the same filter fields from them.
	 */
	static final String KEY_FROM_DATE_OPPORTUNITYCALL = "fromDateSiteCall";
	static final String KEY_TO_DATE_OPPORTUNITYCALL = "toDateSiteCall";
	static final String KEY_CALL_TYPE_OPPORTUNITYCALL = "callTypeSiteCall";
	static final String KEY_FIELD_OPPORTUNITYCALL = "fieldSiteCall";
	static final String KEY_WILD_CARD_OPPORTUNITYCALL = "wildCardSiteCall";
	static final String KEY_FIELD_TEXT_OPPORTUNITYCALL = "fieldTextSiteCall";
	static final String KEY_EXP_DATE_FROM_OPPORTUNITYCALL = "fieldexpdatefrom";
	static final String KEY_EXP_DATE_TO_OPPORTUNITYCALL = "fieldexpdateto";
	static final String KEY_PROBABILITY_OPPORTUNITYCALL = "fieldopportunity";
	static final String KEY_STATUS_OPPORTUNITYCALL = "fieldstatus";
	/**
	 * Internet detector class to know the status of internet
	 */
	ConnectionDetector cd;
	/**
	 * flag for Internet connection status
	 */
	boolean isInternetPresent = false;

	/**
	 * total_Pages and totalCalls keep the TOTAL_PAGES and TOTAL_CALLS values of the last row read;
	 * UpdateDBRecords shows them after its background load.
	 */
	String csTime, total_Pages, totalCalls;

	TinyDB tinyDB;
	/**
	 * Keys of the per-row HashMap handed to PendingOpportunitiesListAdapter; each load builds one
	 * map per list index with these twenty keys.
	 */
	public static final String KEY_ENQUERY_NO = "mEnquiryNo";
	public static final String KEY_PROBABILITY = "mProbability";
	public static final String KEY_SUBSTATUS = "mSubstatus";
	public static final String KEY_ENQUERY_DATE = "mEnquiryDate";
	public static final String KEY_EXCLOSE_DATE = "mExcloseDate";
	public static final String KEY_ENGINEER_NAME = "mEngineerName";
	public static final String KEY_ACCOUNT = "mAccount";
	public static final String KEY_CITY = "mCity";
	public static final String KEY_ADDRESS = "mAddress";
	public static final String KEY_STATE = "mState";
	public static final String KEY_PINCODE = "mPincode";
	public static final String KEY_NAME = "mName";
	public static final String KEY_MOBILE = "mMobile";
	public static final String KEY_EMAIL = "mEmail";
	public static final String KEY_LATITUDE1 = "mLatitude";
	public static final String KEY_LONGITUDE1 = "mLongitude";
	public static final String KEY_ORDER_VALUE = "mOrderValue";
	public static final String KEY_OPEN_DATE = "mOpenDate";
	public static final String KEY_NEXT_ACTIVITY_DATE = "mNextActivityDate";
	public static final String KEY_PRINCIPAL = "mPrincipal";
	TextView newopp;
	/**
	 * Parallel lists: index i of every list describes the same opportunity and matches position i
	 * in the list view. Each path that fills them from rows clears all of them first and appends
	 * in the same order. The dialog actions index them with the stored tap position.
	 */
	ArrayList<String> listEnquiryNo = new ArrayList<String>();
	ArrayList<String> listProbability = new ArrayList<String>();
	ArrayList<String> listSubstatus = new ArrayList<String>();
	ArrayList<String> listEnquiryDate = new ArrayList<String>();
	ArrayList<String> listExcloseDate = new ArrayList<String>();
	ArrayList<String> listEngineerName1 = new ArrayList<String>();
	ArrayList<String> listAccount = new ArrayList<String>();
	ArrayList<String> listCity = new ArrayList<String>();
	ArrayList<String> listAddress = new ArrayList<String>();
	ArrayList<String> listState = new ArrayList<String>();
	ArrayList<String> listPincode = new ArrayList<String>();
	ArrayList<String> listName = new ArrayList<String>();
	ArrayList<String> listMobile = new ArrayList<String>();
	ArrayList<String> listEmail = new ArrayList<String>();
	ArrayList<String> listLatitude1 = new ArrayList<String>();
	ArrayList<String> listLongitude1 = new ArrayList<String>();
	ArrayList<String> listOrderValue = new ArrayList<String>();
	ArrayList<String> listOpenDate = new ArrayList<String>();
	ArrayList<String> listNextActivityDate = new ArrayList<String>();
	ArrayList<String> listPrincipal = new ArrayList<String>();
	ArrayList<String> listAcccode = new ArrayList<String>();
	/**
	 * JSON field name for each item's account code. The value is kept in listAcccode and in the
	 * cache, but it is not put into the adapter maps.
	 */
	private static final String KEY_ACCCODE = "Acccode";

	TextView clrbtn;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pending_installations_listview);
		// Registered so that the logout and forced-close paths can walk
		// FinishAllActivity.finishActivity and finish this screen with the others.
		FinishAllActivity.finishActivity.add(this);
		// Runtime permission requests exist only from API 23; older versions rely on the
		// install-time grant.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { 
			MultiplePermissions();
		}   
		tinyDB = new TinyDB(PendingOpportunities.this);
		dialog = new Dialog(PendingOpportunities.this);
		cd = new ConnectionDetector(getApplicationContext());
		
		utilities = new Utilities();
		NAMESPACE=utilities.getNameSpace();

		// This helper backs both the cache table pending_opportunities_call_list and
		// tbl_save_jobs, which showOfflineIcon counts.
		dbHelper = new DatabaseHelper(getApplicationContext(),
				DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
		pDB = new PendingDBAapter(this);
		pDB.open();
		sqliteDB = dbHelper.getReadableDatabase();
		syncDBAdapter = new SyncDBAdapter(this);
		syncDBAdapter.open();
		mLayoutPendingForUpdate = (LinearLayout)findViewById(R.id.llPendingForUpdateInstall);
		tvPendingForUpdate = (TextView)findViewById(R.id.tvNoOfPendingUpdateInstall);
		etFilterRecords = (EditText)findViewById(R.id.tvFilterATMIDInstall);
	    btnFilterRecords = (Button)findViewById(R.id.btnFilterInstall);
		llFilterRecods = (LinearLayout)findViewById(R.id.llFilterATMIDInstall);
		clrbtn =(TextView)findViewById(R.id.clrbtn);
		// Emptying the text fires the TextWatcher below, which then reloads every cached row
		// without the account filter.
		clrbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				etFilterRecords.setText("");
			}
		});

		newopp=(TextView)findViewById(R.id.newopportunity);
		// Opens PMCallCreate in "newopportunity" mode with the current page label. When offline,
		// only an alert with a do-nothing OK button appears.
		newopp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent) {
					Intent in = new Intent(PendingOpportunities.this,
							PMCallCreate.class);
					in.putExtra("pageno", sitepageNo.getText().toString().trim());
					in.putExtra("CallType", "newopportunity");

					startActivity(in);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				} else {
					AlertDialog.Builder altDialog = new AlertDialog.Builder(
							PendingOpportunities.this);
					altDialog.setMessage("Please Check Your Network Connection");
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
		});
		min = (ImageButton) findViewById(R.id.minimiseinstall);
		max = (ImageButton) findViewById(R.id.maximiseinstall);
		Button logout = (Button) findViewById(R.id.logout);
		// Logout first asks for confirmation. Online, it calls the Logout service through
		// LogoutProcess. Offline, it offers a forced close that only clears the session locally.
		logout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(PendingOpportunities.this);
				builder.setMessage("Do you want to exit?")
						.setCancelable(false)
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

										System.out.println("Closed");
										isInternetPresent = cd.isConnectingToInternet();
										if(isInternetPresent)
										{
											new LogoutProcess().execute(guid);
										}
										else{

										AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingOpportunities.this);


										altDialog.setTitle("No Internet Connection");

										altDialog.setMessage("Do you want to forcefully close this application?");

										altDialog.setCancelable(false);


										altDialog.setPositiveButton("Yes",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(DialogInterface dialog, int which) {

														// Forced close: the stored GUID is emptied and
														// SyncService stopped before the screens are
														// finished and the process is killed.
														SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PendingOpportunities.this);
														SharedPreferences.Editor editor = preferences.edit();
														editor.putString("GUID","");
														editor.commit();
														stopService(new Intent(PendingOpportunities.this, SyncService.class));
														// Only when this activity was started with the extra
														// finishingallact equal to "yes" (compared in lower
														// case) are all tracked activities and the first tab
														// activity finished as well.
														if((getIntent().getStringExtra("finishingallact") != null)&& (getIntent().getStringExtra("finishingallact").toLowerCase().equals("yes"))){
															for(int i=0;i< FinishAllActivity.finishActivity.size();i++) {
																FinishAllActivity.finishActivity.elementAt(i).finish();
															}
															FinishAllActivity.finishTabActivity.elementAt(0).finish(); //finish last activity
														}
														finish();
														// killProcess ends this process right after finish,
														// so nothing scheduled afterwards in this process
														// runs.
														android.os.Process.killProcess(android.os.Process
																.myPid());
													}
												})
												.setNegativeButton("No",
														new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog, int id) {
																dialog.cancel();
															}
														});



										altDialog.show();
										}

									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();

			}
		});
		preferences = PreferenceManager.getDefaultSharedPreferences(PendingOpportunities.this);

		// URL_LINK supplies the service endpoint used by every SOAP call in this class.
		String link = preferences.getString("URL_LINK", "");

		if (!link.equalsIgnoreCase("")) {
			URL = link;
		}

		// The session GUID is trimmed here, while onResume stores it untrimmed; an empty stored
		// value leaves guid unchanged.
		String gu = preferences.getString("GUID", "");

		if (!gu.equalsIgnoreCase("")) {
			guid = gu.trim();
		}

		// gps_option decides whether showGPSDisabledAlertToUser may open the GPS dialog; only the
		// exact value "Yes" opens it.
		uname = preferences.getString("Username", "");
		gps_option = preferences.getString("GPS", "");
		strEngCode = preferences.getString("EngineerCode","");
		System.out.println("EngineerCode"+strEngCode);
		String limit = preferences.getString("OffLineLimit","");
		if(!limit.equalsIgnoreCase("")) {
			offlineLimit = Integer.parseInt(limit);
		}

		// The NullPointerException catch covers presses before any list has loaded, while adapter
		// is still null.
		min.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					KEY_VISIBLE = "1";
					min.setBackground(getResources().getDrawable(R.drawable.icon_minimise_active));
					max.setBackground(getResources().getDrawable(R.drawable.icon_maximise));
					adapter.notifyDataSetChanged();
				} catch(NullPointerException  ne) {
					ne.printStackTrace();
				}
			}
		});

		max.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					KEY_VISIBLE = "0";
					max.setBackground(getResources().getDrawable(R.drawable.icon_maximise_active));
					min.setBackground(getResources().getDrawable(R.drawable.icon_minimise));
					adapter.notifyDataSetChanged();
				} catch(NullPointerException  ne) {
					ne.printStackTrace();
				}
			}
		});

		// Builds a display time. addMinutesToDate receives the stored "GMT" value and the current
		// GMT date, and the "DATE" millisecond offset is then added on top. The result is
		// formatted as full English month name, day, year and 12-hour time with an AM/PM marker,
		// and kept in csTime.
		gotDateMills = preferences.getLong("DATE", 0);

		long gm = preferences.getLong("GMT", 0);
		Date update_date = Utilities.addMinutesToDate(gm,
				Utilities.getGMTDate());
		update_date.setTime(update_date.getTime() + gotDateMills);

		SimpleDateFormat df = new SimpleDateFormat("MMMM d, yyyy hh:mm:ss a",
				Locale.ENGLISH);

		CharSequence gotdate1 = df.format(update_date.getTime());

		Log.i("Pending Jobs", "Date Format" + gotdate1);
		csTime = String.valueOf(gotdate1);
		mLocationManager = (LocationManager) PendingOpportunities.this
				.getSystemService(Context.LOCATION_SERVICE);

		// The GPS check also runs on refresh, map, search, row tap and resume; the dialog itself
		// opens only when the GPS preference is "Yes".
		if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			showGPSDisabledAlertToUser();

		}
		// With filter set to true, the first press of the filter button shows the filter row.
		filter =true;
		siteprevious = (Button) findViewById(R.id.button_PreviousInstall);
		totalcallssite = (TextView) findViewById(R.id.recordsInstall);

		siteviewTotalPage = (TextView) findViewById(R.id.textTotalPagesInstall);
		sitepageNo = (TextView) findViewById(R.id.text_PnoInstall);
		sitenext = (Button) findViewById(R.id.button_NextInstall);
		Button refr = (Button) findViewById(R.id.refInstall);

		siteListview = (ListView) findViewById(R.id.calllistviewInstall);
		no_display = (TextView) findViewById(R.id.norecordssInstall);

		spjobs = (Spinner) findViewById(R.id.Installspin);
		// First read of the spinner label; it is overwritten a few steps later by the stored
		// "JobList" value.
		strjobs = spjobs.getSelectedItem().toString();

		// Android reports the initial selection, and any programmatic setSelection that changes
		// the position, through this listener, so a fetch can start here without a user touch.
		// Each branch resets the page to 1, clears every filter and sends the server token
		// "MyJobs" or "AllJobs" that matches the visible label.
		spjobs.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (spjobs.getSelectedItem().toString().equals("My Jobs")) {
					isInternetPresent = cd.isConnectingToInternet();
					if (isInternetPresent) {
						if (spjobs.getSelectedItem().toString().equals("My Jobs")) {
							// Selecting the position that is already selected does not call the
							// listener again, so this call does not loop.
							spjobs.setSelection(0);
							page_number = "1";
							sitepageNo.setText(page_number);
							fromDate = "";
							toDate = "";
							subcallType = "";
							field = "";
							wildCard = "";
							fieldText = "";
							strExpDtFrom = "";
							strExpDtTo = "";
							strStatus = "";
							strProbability = "";
							isInternetPresent = cd.isConnectingToInternet();
							if (isInternetPresent) {
								// The array order is fixed and matches the SOAP properties in
								// SiteCallLoading: guid, two call dates, subcall type, field,
								// wildcard, field text, page, job type, two expected dates,
								// status, probability.
								String[] searchValues = new String[] { guid,
										fromDate, toDate, subcallType, field,
										wildCard, fieldText, page_number, "MyJobs",
										strExpDtFrom,strExpDtTo,strStatus,strProbability };

								new SiteCallLoading().execute(searchValues);
							} else {
								Toast mes = Toast
										.makeText(
												getApplicationContext(),
												"Please Check Your Network Connection",
												Toast.LENGTH_LONG);
								mes.show();
							}

						}
					} else {
						Toast mes = Toast
								.makeText(
										getApplicationContext(),
										"Please Check Your Network Connection",
										Toast.LENGTH_LONG);
						mes.show();
					}

				} else if (spjobs.getSelectedItem().toString().equals("All Jobs")) {
					isInternetPresent = cd.isConnectingToInternet();
					if (isInternetPresent) {
						if (spjobs.getSelectedItem().toString()
								.equals("All Jobs")) {
							spjobs.setSelection(1);
							page_number = "1";
							sitepageNo.setText(page_number);
							fromDate = "";
							toDate = "";
							subcallType = "";
							field = "";
							wildCard = "";
							fieldText = "";
							strExpDtFrom = "";
							strExpDtTo = "";
							strStatus = "";
							strProbability = "";
							isInternetPresent = cd.isConnectingToInternet();
							if (isInternetPresent) {
								String[] searchValues = new String[] { guid,
										fromDate, toDate, subcallType, field,
										wildCard, fieldText, page_number, "AllJobs",
										strExpDtFrom,strExpDtTo,strStatus,strProbability };

								new SiteCallLoading().execute(searchValues);
							} else {
								Toast mes = Toast
										.makeText(
												getApplicationContext(),
												"Please Check Your Network Connection",
												Toast.LENGTH_LONG);
								mes.show();
							}

						}
					} else {
						Toast mes = Toast
								.makeText(
										getApplicationContext(),
										"Please Check Your Network Connection",
										Toast.LENGTH_LONG);
						mes.show();
					}

				} else {
					Toast mes = Toast
							.makeText(getApplicationContext(),
									"Please Check Your Network Connection",
									Toast.LENGTH_LONG);
					mes.show();
				}

			}

			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		// Each press flips the filter row between visible and gone, keeping the state in filter.
		btnFilterRecords.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!filter)
				{
					llFilterRecods.setVisibility(View.GONE);
					filter =true;
				}
				else if(filter)
				{
					llFilterRecods.setVisibility(View.VISIBLE);
					filter =false;
				}
			}
		});
		// Page restored from the last successful fetch; an absent or empty value becomes "1".
		maintain_pagenumber = preferences.getString(
				"maintain_pagenumber", "");
		if (maintain_pagenumber == null
				|| maintain_pagenumber.equals("")) {
			maintain_pagenumber = "1";
		}
		// The stored job type restores the spinner. If that changes the position, the selection
		// listener runs and can start a page-1 fetch.
		chkJobType = preferences.getString("JobList", "");
		strjobs = preferences.getString("JobList", "");
		if (strjobs.equals("MyJobs")) {
			spjobs.setSelection(0);
		} else if (strjobs.equals("AllJobs")) {
			spjobs.setSelection(1);
		}
		Log.i(TAG, "Oncreate is called = " + chkJobType);
		// SiteCallLoading deletes the whole table before inserting a fetched page, so the cache
		// holds only the last page fetched, and reading all rows here shows that page.
		Cursor read = sqliteDB
				.rawQuery(
						"Select * from pending_opportunities_call_list",
						null);
		try {
			// Empty cache: fetch page 1 of all jobs with no filters. The filter fields are cleared
			// to match, so later paging sends the same empty filters.
			if (read.getCount() == 0) {
				String[] searchValues = new String[] { guid, "", "", "", "",
						"", "", "1", "AllJobs","","","","" };
				fromDate = "";
				toDate = "";
				subcallType = "";
				field = "";
				wildCard = "";
				fieldText = "";
				strExpDtFrom ="";
				strExpDtTo ="";
				strStatus ="";
				strProbability ="";
				new SiteCallLoading().execute(searchValues);
			} else if (read.getCount() > 0) {

				listEnquiryNo.clear();
				listProbability.clear();
				listSubstatus.clear();
				listEnquiryDate.clear();
				listExcloseDate.clear();
				listEngineerName1.clear();
				listAccount.clear();
				listCity.clear();
				listAddress.clear();
				listState.clear();
				listPincode.clear();
				listName.clear();
				listMobile.clear();
				listEmail.clear();
				listLatitude1.clear();
				listLongitude1.clear();
				listOrderValue.clear();
				listOpenDate.clear();
				listNextActivityDate.clear();
				listPrincipal.clear();
				listAcccode.clear();

				// The page label comes from the saved page number, not from the PAGE_NUMBER column
				// the rows also carry.
				sitepageNo.setText(maintain_pagenumber);

				read.moveToFirst();
				while (!read.isAfterLast()) {

					String totCalls = read.getString(read
							.getColumnIndex("TOTAL_CALLS"));
					String totalPage = read.getString(read
							.getColumnIndex("TOTAL_PAGES"));

					// Counts above 1000 are capped in the label: 1500 shows "999+", while exactly
					// 1000 still shows "1000" because the test is strictly greater.
					Integer calltot = Integer.parseInt(String.valueOf(totCalls));
					if(calltot > 1000)
					{
						totalcallssite.setText("999+");
					}
					else
					{
						totalcallssite.setText(Integer.toString(calltot));
					}
					// All rows of one response carry the same totals, so the last row read leaves
					// the final values in the labels and fields.
					siteviewTotalPage.setText(totalPage);
					total_Pages = totalPage;
					totalCalls = totCalls;

					// looping through all rows and adding to list
					String enquiryno = read.getString(read
							.getColumnIndex("ENQUIRY_NUMBER"));
					String probability = read
							.getString(read
									.getColumnIndex("PROBABILITY"));
					String substatus = read.getString(read
							.getColumnIndex("SUBSTATUS"));
					String enquirydate = read.getString(read
							.getColumnIndex("ENQUIRY_DATE"));
					String excloseddate = read.getString(read
							.getColumnIndex("EXCLOSED_DATE"));
					String engineername = read.getString(read
							.getColumnIndex("ENGINEER_NAME"));
					String account = read.getString(read
							.getColumnIndex("ACCOUNT"));
					String city = read.getString(read
							.getColumnIndex("CITY"));
					String address = read.getString(read
							.getColumnIndex("ADDRESS"));
					String state = read.getString(read
							.getColumnIndex("STATE"));
					String pincode = read.getString(read
							.getColumnIndex("PINCODE"));
					String name = read.getString(read
							.getColumnIndex("NAME"));
					String mobileno = read.getString(read
							.getColumnIndex("MOBILE"));
					String email = read.getString(read
							.getColumnIndex("EMAIL"));
					String latitude = read.getString(read
							.getColumnIndex("LATITUDE"));
					String longitude = read.getString(read
							.getColumnIndex("LONGITUDE"));
					String ordervalue = read.getString(read
							.getColumnIndex("ORDER_VALUE"));
					String opendate = read.getString(read
							.getColumnIndex("OPEN_DATE"));
					String nextactivitydate = read.getString(read
							.getColumnIndex("NEXT_ACTIVITYDATE"));
					String principal = read.getString(read
							.getColumnIndex("PRINCIPAL"));
					String acccode = read.getString(read
							.getColumnIndex("ACCCODE"));

					listEnquiryNo.add(enquiryno);
					listProbability.add(probability);
					listSubstatus.add(substatus);
					listEnquiryDate.add(enquirydate);
					listExcloseDate.add(excloseddate);
					listEngineerName1.add(engineername);
					listAccount.add(account);
					listCity.add(city);
					listAddress.add(address);
					listState.add(state);
					listPincode.add(pincode);
					listName.add(name);
					listMobile.add(mobileno);
					listEmail.add(email);
					listLatitude1.add(latitude);
					listLongitude1.add(longitude);
					listOrderValue.add(ordervalue);
					listOpenDate.add(opendate);
					listNextActivityDate.add(nextactivitydate);
					listPrincipal.add(principal);
					listAcccode.add(acccode);

					read.moveToNext();
				}
				// One HashMap per index, keyed with the KEY_ constants; the account code is not
				// included.
				ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();

				for (int i = 0; i < listEnquiryNo.size(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(KEY_ENQUERY_NO, listEnquiryNo.get(i));
					map.put(KEY_PROBABILITY, listProbability.get(i));
					map.put(KEY_SUBSTATUS, listSubstatus.get(i));
					map.put(KEY_ENQUERY_DATE, listEnquiryDate.get(i));
					map.put(KEY_EXCLOSE_DATE, listExcloseDate.get(i));
					map.put(KEY_ENGINEER_NAME, listEngineerName1.get(i));
					map.put(KEY_ACCOUNT, listAccount.get(i));
					map.put(KEY_CITY, listCity.get(i));
					map.put(KEY_ADDRESS, listAddress.get(i));
					map.put(KEY_STATE, listState.get(i));
					map.put(KEY_PINCODE, listPincode.get(i));
					map.put(KEY_NAME, listName.get(i));
					map.put(KEY_MOBILE, listMobile.get(i));
					map.put(KEY_EMAIL, listEmail.get(i));
					map.put(KEY_LATITUDE1, listLatitude1.get(i));
					map.put(KEY_LONGITUDE1, listLongitude1.get(i));
					map.put(KEY_ORDER_VALUE, listOrderValue.get(i));
					map.put(KEY_OPEN_DATE, listOpenDate.get(i));
					map.put(KEY_NEXT_ACTIVITY_DATE, listNextActivityDate.get(i));
					map.put(KEY_PRINCIPAL, listPrincipal.get(i));
					dataList.add(map);
				}
				// A new adapter is created on every load instead of updating the old one, so the
				// min/max handlers act on the latest list.
				adapter = new PendingOpportunitiesListAdapter(
						PendingOpportunities.this, dataList);
				siteListview.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}

			else {
				siteListview.setAdapter(null);
				no_display.setVisibility(View.VISIBLE);
				siteListview.setVisibility(View.GONE);
				totalcallssite.setText("0");
			}

		} catch (Exception e) {

		} finally {
			// Any exception while reading is caught without action, and the cursor is closed
			// either way.
			read.close();
		}

		// *** Edit Text for filtering ****//
		etFilterRecords.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				SQLiteDatabase sqliteDB = dbHelper.getReadableDatabase();
				Cursor read;
				if (s.toString().trim().equals("")) {
					read = sqliteDB.rawQuery(
							"Select * from pending_opportunities_call_list", null);

				} else {
					String vl = s.toString().trim();
					// The first argument asks for DISTINCT rows, and the text is bound as a
					// parameter, so quotes typed by the user do not alter the SQL.
					read = sqliteDB.query(true, "pending_opportunities_call_list", null,
							"ACCOUNT LIKE ?", new String[] { "%"
									+ vl + "%" }, null, null, null, null);
				}
				try {
					if (read.getCount() > 0) {
						no_display.setVisibility(View.GONE);
						siteListview.setVisibility(View.VISIBLE);
						listEnquiryNo.clear();
						listProbability.clear();
						listSubstatus.clear();
						listEnquiryDate.clear();
						listExcloseDate.clear();
						listEngineerName1.clear();
						listAccount.clear();
						listCity.clear();
						listAddress.clear();
						listState.clear();
						listPincode.clear();
						listName.clear();
						listMobile.clear();
						listEmail.clear();
						listLatitude1.clear();
						listLongitude1.clear();
						listOrderValue.clear();
						listOpenDate.clear();
						listNextActivityDate.clear();
						listPrincipal.clear();
						listAcccode.clear();
						// Shows the page number saved in preferences, falling back to the field
						// value.
						sitepageNo.setText(preferences.getString("maintain_pagenumber", maintain_pagenumber));
						read.moveToFirst();
						while (!read.isAfterLast()) {
							String totCalls = read.getString(read
									.getColumnIndex("TOTAL_CALLS"));
							String totalPage = read.getString(read
									.getColumnIndex("TOTAL_PAGES"));
							// In filter mode the count label shows how many cached rows matched,
							// not the server total from TOTAL_CALLS.
							int Cno = Integer.parseInt(String.valueOf(read.getCount()));
							if( Cno > 1000 )
							{
								totalcallssite.setText("999+");
							}
							else
							{
								totalcallssite.setText(Integer.toString(read.getCount()));
							}
							siteviewTotalPage.setText(totalPage);

							total_Pages = totalPage;
							totalCalls = totCalls;

							// looping through all rows and adding to list
							String enquiryno = read.getString(read
									.getColumnIndex("ENQUIRY_NUMBER"));
							String probability = read
									.getString(read
											.getColumnIndex("PROBABILITY"));
							String substatus = read.getString(read
									.getColumnIndex("SUBSTATUS"));
							String enquirydate = read.getString(read
									.getColumnIndex("ENQUIRY_DATE"));
							String excloseddate = read.getString(read
									.getColumnIndex("EXCLOSED_DATE"));
							String engineername = read.getString(read
									.getColumnIndex("ENGINEER_NAME"));
							String account = read.getString(read
									.getColumnIndex("ACCOUNT"));
							String city = read.getString(read
									.getColumnIndex("CITY"));
							String address = read.getString(read
									.getColumnIndex("ADDRESS"));
							String state = read.getString(read
									.getColumnIndex("STATE"));
							String pincode = read.getString(read
									.getColumnIndex("PINCODE"));
							String name = read.getString(read
									.getColumnIndex("NAME"));
							String mobileno = read.getString(read
									.getColumnIndex("MOBILE"));
							String email = read.getString(read
									.getColumnIndex("EMAIL"));
							String latitude = read.getString(read
									.getColumnIndex("LATITUDE"));
							String longitude = read.getString(read
									.getColumnIndex("LONGITUDE"));
							String ordervalue = read.getString(read
									.getColumnIndex("ORDER_VALUE"));
							String opendate = read.getString(read
									.getColumnIndex("OPEN_DATE"));
							String nextactivitydate = read.getString(read
									.getColumnIndex("NEXT_ACTIVITYDATE"));
							String principal = read.getString(read
									.getColumnIndex("PRINCIPAL"));
							String acccode = read.getString(read
									.getColumnIndex("ACCCODE"));

							listEnquiryNo.add(enquiryno);
							listProbability.add(probability);
							listSubstatus.add(substatus);
							listEnquiryDate.add(enquirydate);
							listExcloseDate.add(excloseddate);
							listEngineerName1.add(engineername);
							listAccount.add(account);
							listCity.add(city);
							listAddress.add(address);
							listState.add(state);
							listPincode.add(pincode);
							listName.add(name);
							listMobile.add(mobileno);
							listEmail.add(email);
							listLatitude1.add(latitude);
							listLongitude1.add(longitude);
							listOrderValue.add(ordervalue);
							listOpenDate.add(opendate);
							listNextActivityDate.add(nextactivitydate);
							listPrincipal.add(principal);
							listAcccode.add(acccode);

							read.moveToNext();
						}
						ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();

						for (int i = 0; i < listEnquiryNo.size(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put(KEY_ENQUERY_NO, listEnquiryNo.get(i));
							map.put(KEY_PROBABILITY, listProbability.get(i));
							map.put(KEY_SUBSTATUS, listSubstatus.get(i));
							map.put(KEY_ENQUERY_DATE, listEnquiryDate.get(i));
							map.put(KEY_EXCLOSE_DATE, listExcloseDate.get(i));
							map.put(KEY_ENGINEER_NAME, listEngineerName1.get(i));
							map.put(KEY_ACCOUNT, listAccount.get(i));
							map.put(KEY_CITY, listCity.get(i));
							map.put(KEY_ADDRESS, listAddress.get(i));
							map.put(KEY_STATE, listState.get(i));
							map.put(KEY_PINCODE, listPincode.get(i));
							map.put(KEY_NAME, listName.get(i));
							map.put(KEY_MOBILE, listMobile.get(i));
							map.put(KEY_EMAIL, listEmail.get(i));
							map.put(KEY_LATITUDE1, listLatitude1.get(i));
							map.put(KEY_LONGITUDE1, listLongitude1.get(i));
							map.put(KEY_ORDER_VALUE, listOrderValue.get(i));
							map.put(KEY_OPEN_DATE, listOpenDate.get(i));
							map.put(KEY_NEXT_ACTIVITY_DATE, listNextActivityDate.get(i));
							map.put(KEY_PRINCIPAL, listPrincipal.get(i));
							dataList.add(map);
						}
						adapter = new PendingOpportunitiesListAdapter(
								PendingOpportunities.this, dataList);
						siteListview.setAdapter(adapter);
						adapter.notifyDataSetChanged();


					}

					else {
						siteListview.setAdapter(null);
						no_display.setVisibility(View.VISIBLE);
						siteListview.setVisibility(View.GONE);
						totalcallssite.setText("0");

					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Both the cursor and the database object fetched for this search are closed
					// on every exit from the block.
					read.close();
					sqliteDB.close();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		showOfflineIcon();
		// Handles sync completion. It acts only when the "updateDB" extra equals "updateDB": it
		// restores the spinner from the stored job type and reloads the cached rows for the page
		// in the label. The saved-jobs counter is refreshed whether or not the extra matched.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String serviceReceiver = intent.getStringExtra("updateDB");
				Log.e(TAG, "BroadCast Receiver Called");
				if (serviceReceiver.equals("updateDB")) {
					chkJobType = preferences.getString("JobList", "");
					strjobs = preferences.getString("JobList", "");
					if (strjobs.equals("MyJobs")) {
						spjobs.setSelection(0);
					} else if (strjobs.equals("AllJobs")) {
						spjobs.setSelection(1);
					}
					// page_number takes the launching intent's "pageno" extra, but the query below
					// keys on the page label.
					page_number = getIntent().getStringExtra("pageno");
					SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
					Cursor read = sqliteDB
							.rawQuery(
									"Select * from pending_opportunities_call_list where PAGE_NUMBER = ?",
									new String[] { sitepageNo.getText().toString() });
					try {
						if (read.getCount() > 0) {
							listEnquiryNo.clear();
							listProbability.clear();
							listSubstatus.clear();
							listEnquiryDate.clear();
							listExcloseDate.clear();
							listEngineerName1.clear();
							listAccount.clear();
							listCity.clear();
							listAddress.clear();
							listState.clear();
							listPincode.clear();
							listName.clear();
							listMobile.clear();
							listEmail.clear();
							listLatitude1.clear();
							listLongitude1.clear();
							listOrderValue.clear();
							listOpenDate.clear();
							listNextActivityDate.clear();
							listPrincipal.clear();
							listAcccode.clear();
							sitepageNo.setText(sitepageNo.getText().toString());

							read.moveToFirst();
							while (!read.isAfterLast()) {

								String totCalls = read.getString(read
										.getColumnIndex("TOTAL_CALLS"));
								String totalPage = read.getString(read
										.getColumnIndex("TOTAL_PAGES"));

								// Same 999+ cap as elsewhere; below the cap the stored string is
								// shown unchanged.
								if(Integer.parseInt(totCalls) > 1000)
								{
									totalcallssite.setText("999+");
								}
								else
								{
									totalcallssite.setText(totCalls);
								}
								siteviewTotalPage.setText(totalPage);
								total_Pages = totalPage;
								totalCalls = totCalls;

								// looping through all rows and adding to list
								String enquiryno = read.getString(read
										.getColumnIndex("ENQUIRY_NUMBER"));
								String probability = read
										.getString(read
												.getColumnIndex("PROBABILITY"));
								String substatus = read.getString(read
										.getColumnIndex("SUBSTATUS"));
								String enquirydate = read.getString(read
										.getColumnIndex("ENQUIRY_DATE"));
								String excloseddate = read.getString(read
										.getColumnIndex("EXCLOSED_DATE"));
								String engineername = read.getString(read
										.getColumnIndex("ENGINEER_NAME"));
								String account = read.getString(read
										.getColumnIndex("ACCOUNT"));
								String city = read.getString(read
										.getColumnIndex("CITY"));
								String address = read.getString(read
										.getColumnIndex("ADDRESS"));
								String state = read.getString(read
										.getColumnIndex("STATE"));
								String pincode = read.getString(read
										.getColumnIndex("PINCODE"));
								String name = read.getString(read
										.getColumnIndex("NAME"));
								String mobileno = read.getString(read
										.getColumnIndex("MOBILE"));
								String email = read.getString(read
										.getColumnIndex("EMAIL"));
								String latitude = read.getString(read
										.getColumnIndex("LATITUDE"));
								String longitude = read.getString(read
										.getColumnIndex("LONGITUDE"));
								String ordervalue = read.getString(read
										.getColumnIndex("ORDER_VALUE"));
								String opendate = read.getString(read
										.getColumnIndex("OPEN_DATE"));
								String nextactivitydate = read.getString(read
										.getColumnIndex("NEXT_ACTIVITYDATE"));
								String principal = read.getString(read
										.getColumnIndex("PRINCIPAL"));
								String acccode = read.getString(read
										.getColumnIndex("ACCCODE"));

								listEnquiryNo.add(enquiryno);
								listProbability.add(probability);
								listSubstatus.add(substatus);
								listEnquiryDate.add(enquirydate);
								listExcloseDate.add(excloseddate);
								listEngineerName1.add(engineername);
								listAccount.add(account);
								listCity.add(city);
								listAddress.add(address);
								listState.add(state);
								listPincode.add(pincode);
								listName.add(name);
								listMobile.add(mobileno);
								listEmail.add(email);
								listLatitude1.add(latitude);
								listLongitude1.add(longitude);
								listOrderValue.add(ordervalue);
								listOpenDate.add(opendate);
								listNextActivityDate.add(nextactivitydate);
								listPrincipal.add(principal);
								listAcccode.add(acccode);

								read.moveToNext();
							}
							ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();

							for (int i = 0; i < listEnquiryNo.size(); i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put(KEY_ENQUERY_NO, listEnquiryNo.get(i));
								map.put(KEY_PROBABILITY, listProbability.get(i));
								map.put(KEY_SUBSTATUS, listSubstatus.get(i));
								map.put(KEY_ENQUERY_DATE, listEnquiryDate.get(i));
								map.put(KEY_EXCLOSE_DATE, listExcloseDate.get(i));
								map.put(KEY_ENGINEER_NAME, listEngineerName1.get(i));
								map.put(KEY_ACCOUNT, listAccount.get(i));
								map.put(KEY_CITY, listCity.get(i));
								map.put(KEY_ADDRESS, listAddress.get(i));
								map.put(KEY_STATE, listState.get(i));
								map.put(KEY_PINCODE, listPincode.get(i));
								map.put(KEY_NAME, listName.get(i));
								map.put(KEY_MOBILE, listMobile.get(i));
								map.put(KEY_EMAIL, listEmail.get(i));
								map.put(KEY_LATITUDE1, listLatitude1.get(i));
								map.put(KEY_LONGITUDE1, listLongitude1.get(i));
								map.put(KEY_ORDER_VALUE, listOrderValue.get(i));
								map.put(KEY_OPEN_DATE, listOpenDate.get(i));
								map.put(KEY_NEXT_ACTIVITY_DATE, listNextActivityDate.get(i));
								map.put(KEY_PRINCIPAL, listPrincipal.get(i));
								dataList.add(map);
							}
							adapter = new PendingOpportunitiesListAdapter(
									PendingOpportunities.this, dataList);
							siteListview.setAdapter(adapter);
							adapter.notifyDataSetChanged();


						}

						else {
							siteListview.setAdapter(null);
							no_display.setVisibility(View.VISIBLE);
							siteListview.setVisibility(View.GONE);
							totalcallssite.setText("0");

						}
					} catch (Exception e) {
						System.out.println("SQLite Db Exception " + e);
					} finally {
						read.close();
						sqliteDB.close();
					}
					showOfflineIcon();
				}
				showOfflineIcon();
			}
		};

		// Next page: the label plus one is compared with the total-pages label, so on page 3 of 3
		// the request for 4 is refused with a toast. A label that is not a number throws
		// NumberFormatException, which is only printed, so the press does nothing.
		sitenext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					int n_pageno = Integer.parseInt(sitepageNo.getText()
							.toString().trim());
					++n_pageno;
					isInternetPresent = cd.isConnectingToInternet();
					int totalPage = Integer.parseInt(siteviewTotalPage.getText()
							.toString());
					// The network check comes before the bounds check, so a press past the last
					// page while offline shows the network alert rather than the limit message.
					if (isInternetPresent) {
						if (n_pageno > totalPage) {
							Toast mes = Toast.makeText(
									getApplicationContext(),
									"Sorry! You cannot move further",
									Toast.LENGTH_SHORT);
							mes.show();
						} else {

							if (spjobs.getSelectedItem().toString()
									.equals("My Jobs")) {
								spjobs.setSelection(0);
								// The current filters are sent again, so the next page stays
								// within the same search.
								String[] searchValues = new String[] { guid,
										fromDate, toDate, subcallType, field,
										wildCard, fieldText,
										Integer.toString(n_pageno), "MyJobs",
										strExpDtFrom,strExpDtTo,strStatus,strProbability};

								new SiteCallLoading().execute(searchValues);

							} else if (spjobs.getSelectedItem().toString()
									.equals("All Jobs")) {
								spjobs.setSelection(1);
								String[] searchValues = new String[] { guid,
										fromDate, toDate, subcallType, field,
										wildCard, fieldText,
										Integer.toString(n_pageno), "AllJobs",
										strExpDtFrom,strExpDtTo,strStatus,strProbability };

								new SiteCallLoading().execute(searchValues);
							}

						}
					}

					else {
						AlertDialog.Builder altDialog = new AlertDialog.Builder(
								PendingOpportunities.this);
						altDialog
								.setMessage("Please Check Your Network Connection");
						altDialog.setCancelable(false);

						altDialog.setNeutralButton("OK",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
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
		// Previous page: going below 1 is refused before any network check; from page 1 the
		// computed 0 shows the limit toast.
		siteprevious.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					int n_pageno = (Integer.parseInt(sitepageNo.getText()
							.toString().trim()));
					--n_pageno;
					if (n_pageno >= 1) {

						isInternetPresent = cd
								.isConnectingToInternet();
						if (isInternetPresent) {

							if (spjobs.getSelectedItem().toString()
									.equals("My Jobs")) {
								spjobs.setSelection(0);
								String[] searchValues = new String[] { guid,
										fromDate, toDate, subcallType, field,
										wildCard, fieldText,
										Integer.toString(n_pageno), "MyJobs",
										strExpDtFrom,strExpDtTo,strStatus,strProbability };

								new SiteCallLoading().execute(searchValues);

							} else if (spjobs.getSelectedItem().toString()
									.equals("All Jobs")) {
								spjobs.setSelection(1);
								String[] searchValues = new String[] { guid,
										fromDate, toDate, subcallType, field,
										wildCard, fieldText,
										Integer.toString(n_pageno), "AllJobs",
										strExpDtFrom,strExpDtTo,strStatus,strProbability };

								new SiteCallLoading().execute(searchValues);
							}
						} else {
							Toast mes = Toast
									.makeText(
											getApplicationContext(),
											"Check your internet connection",
											Toast.LENGTH_SHORT);
							mes.show();

						}
					} else {
						Toast mes = Toast
								.makeText(getApplicationContext(),
										"Sorry! you cannot move further",
										Toast.LENGTH_LONG);
						mes.show();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		});
		// Refresh returns to page 1 of the selected job type with every filter cleared. The fields
		// are reset too, so later paging matches this unfiltered request.
		refr.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (!mLocationManager
							.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						showGPSDisabledAlertToUser();
					}
					isInternetPresent = cd.isConnectingToInternet();
					if (isInternetPresent) {
						if (spjobs.getSelectedItem().toString()
								.equals("My Jobs")) {
							spjobs.setSelection(0);
							String[] searchValues = new String[] { guid, "", "",
									"", "", "", "", "1", "MyJobs","","","","" };
							fromDate = "";
							toDate = "";
							subcallType = "";
							field = "";
							wildCard = "";
							fieldText = "";
							strExpDtFrom ="";
							strExpDtTo ="";
							strStatus ="";
							strProbability ="";
							new SiteCallLoading().execute(searchValues);
						} else if (spjobs.getSelectedItem().toString()
								.equals("All Jobs")) {
							spjobs.setSelection(1);
							String[] searchValues = new String[] { guid, "", "",
									"", "", "", "", "1", "AllJobs","","","","" };
							fromDate = "";
							toDate = "";
							subcallType = "";
							field = "";
							wildCard = "";
							fieldText = "";
							strExpDtFrom ="";
							strExpDtTo ="";
							strStatus ="";
							strProbability ="";
							new SiteCallLoading().execute(searchValues);
						}
					} else {
						AlertDialog.Builder altDialog = new AlertDialog.Builder(
								PendingOpportunities.this);
						altDialog
								.setMessage("Please Check Your Network Connection");
						altDialog.setCancelable(false);

						altDialog.setNeutralButton("OK",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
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
		// Passes the current page's latitudes, longitudes, names and enquiry numbers to
		// MapViewActivity as four parallel lists; the extras named ATMID and ATMSite carry
		// listName and listEnquiryNo.
		findViewById(R.id.mapbtnInstall).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View arg0) {

						if (!mLocationManager
								.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
							showGPSDisabledAlertToUser();
						}

						Intent in2 = new Intent(PendingOpportunities.this,
								MapViewActivity.class);

						in2.putStringArrayListExtra("Latitude", listLatitude1);
						in2.putStringArrayListExtra("Longitude", listLongitude1);
						in2.putStringArrayListExtra("ATMID", listName);
						in2.putStringArrayListExtra("ATMSite", listEnquiryNo);
						startActivity(in2);
						overridePendingTransition(R.anim.slide_in_right,
								R.anim.slide_out_left);
					}
				});

		// Opens the filter screen for a result. chkJobType is set from the spinner so that screen
		// receives the server token, and the chosen filters come back through onActivityResult.
		Button search_ATM = (Button) findViewById(R.id.search_ATMInstall);

		search_ATM.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mLocationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					showGPSDisabledAlertToUser();
				}
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent) {

					if (spjobs.getSelectedItem().toString().equals("My Jobs")) {
						spjobs.setSelection(0);
						chkJobType = "MyJobs";
					} else if (spjobs.getSelectedItem().toString()
							.equals("All Jobs")) {
						spjobs.setSelection(1);
						chkJobType = "AllJobs";
					}
					Intent in = new Intent(PendingOpportunities.this,PendingOpportunityFilteration.class);
					in.putExtra("pageno", sitepageNo.getText().toString().trim());
					in.putExtra("JobType", chkJobType);
					startActivityForResult(in, STATIC_INTEGER_VALUE);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				} else {
					AlertDialog.Builder altDialog = new AlertDialog.Builder(
							PendingOpportunities.this);
					altDialog
							.setMessage("Please Check Your Network Connection");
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

		});
		// Row tap: the position is saved as a string under "POSITION" in TinyDB, and dialog 1 is
		// shown. That dialog is created once by onCreateDialog and then reused, so its actions
		// read the position back at click time instead of capturing it.
		siteListview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				tinyDB.putString("POSITION", String.valueOf(position));
				try {
					if (!mLocationManager
							.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						showGPSDisabledAlertToUser();
					}
					SQLiteDatabase sqliteDB = dbHelper.getReadableDatabase();
					sqliteDB.rawQuery(
							"Select * from pending_opportunities_call_list where ENQUIRY_NUMBER= ? ",
							new String[] { String.valueOf(listEnquiryNo.get(position)) }).close();

					showDialog(1);

				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		System.out.println("OnCreate SyncService called");
		// Android O and later use startForegroundService; older versions use startService.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForegroundService(new Intent(PendingOpportunities.this, SyncService.class));
		}else {
			startService(new Intent(PendingOpportunities.this, SyncService.class));
		}

		// broadReceiver restarts SyncService on each boot-completed or connectivity broadcast. It
		// is registered here and unregistered in onDestroy, so it only works while this activity
		// exists.
		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(broadReceiver, intentFilter);

		// UpdateEngineerLocation receives the endpoint and session value as extras; these are
		// whatever was read from preferences and can be null if nothing was stored.
		Intent in = new Intent (PendingOpportunities.this, UpdateEngineerLocation.class );
		in.putExtra("URLService", URL);
		in.putExtra("service_guid", guid);
		startService(in);
	}


	/**
	 * Tracks whether receiver is registered with LocalBroadcastManager, so onStart unregisters it
	 * before registering it again.
	 */
	private boolean bolBroacastRegistred;

	/**
	 * Registers receiver for the sync broadcast each time the activity becomes visible, first
	 * removing any earlier registration.
	 */
	@Override
	protected void onStart() {

		super.onStart();

		if (bolBroacastRegistred) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					receiver);
			bolBroacastRegistred = false;
		}

		LocalBroadcastManager.getInstance(this).registerReceiver(
				receiver,
				new IntentFilter("SyncService.REQUEST_PROCESSED"));
		bolBroacastRegistred = true;
	}


	/**
	 * super.onBackPressed finishes the activity; the slide animation reverses the one used when
	 * opening screens from here.
	 */
	@Override
	public void onBackPressed() {

		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Pairs with onStart, so sync broadcasts redraw the list only while the screen is visible.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

	/**
	 * Opens GPSDialog only when the GPS preference is exactly "Yes"; with an empty preference the
	 * GPS checks stay silent. FLAG_ACTIVITY_NEW_TASK is added to the launch intent.
	 */
	private void showGPSDisabledAlertToUser() {

		if(gps_option.equals("Yes")) {
			Intent in = new Intent(PendingOpportunities.this, GPSDialog.class);
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(in);
		}
	}

	/**
	 * Collects the permissions not yet granted (only fine location here) and requests them in one
	 * call with REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS; when nothing is missing, no request is
	 * made.
	 */
	private void MultiplePermissions(){
		List<String> permissionsNeeded = new ArrayList<String>();

		final List<String> permissionsList = new ArrayList<String>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			if (!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION))
				permissionsNeeded.add("GPS");
		}
		if (permissionsList.size() > 0) {
			if (permissionsNeeded.size() > 0) {

				// Need Rationale
				String message = "You need to grant access to " + permissionsNeeded.get(0);
				for (int i = 1; i < permissionsNeeded.size(); i++)
					message = message + ", " + permissionsNeeded.get(i);
			}
			ActivityCompat.requestPermissions(this,
					permissionsList.toArray(new String[permissionsList.size()]),
					REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
		}
	}

	/**
	 * Adds the permission to the list whenever it is not granted. Returns false only when it is
	 * not granted and Android says no rationale should be shown; returns true otherwise.
	 */
	@RequiresApi(api = Build.VERSION_CODES.M)
	private boolean addPermission(List<String> permissionsList,String permission) {
		if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED){
			permissionsList.add(permission);
			// Check for Rationale Option
			if (!shouldShowRequestPermissionRationale(permission))
				return false;
		}
		return true;
	}
	/**
	 * The map starts with fine location marked as granted, and each returned result overwrites it.
	 * An empty result array, from a cancelled request, therefore leaves it granted and the screen
	 * stays open; an explicit denial shows a toast and finishes the activity.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {

				Map<String, Integer> perms = new HashMap<String, Integer>();
				// Initialize the map with the location permission
				perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
				// Fill with actual results from user
				for (int i = 0; i < permissions.length; i++)
					perms.put(permissions[i], grantResults[i]);
				// Check for the location permission
				if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION)
						!= PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(this, "Some Permission is Denied", Toast.LENGTH_SHORT)
							.show();finish();
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	/**
	 * Runs after onCreate and after returning from other screens: refreshes endpoint and session,
	 * redraws the cached page, then may start a server fetch. Android delivers onActivityResult
	 * before onResume, so a filter result starts its fetch first and this reload shows the cache
	 * meanwhile.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!mLocationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			showGPSDisabledAlertToUser();
		}
		System.out.println("OnResume Called");

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(PendingOpportunities.this);

		String link = preferences.getString("URL_LINK", "");

		if (!link.equalsIgnoreCase("")) {
			URL = link;
		}

		String gu = preferences.getString("GUID", "");

		if (!gu.equalsIgnoreCase("")) {
			guid = gu;
		}
		chkJobType = preferences.getString("JobList", "");
		System.out.println("OnResume JobList="+chkJobType);
		// Redraws from the cache for the page in the label before any network call, so the list
		// appears even when offline.
		reload();
		// The "changed" flag forces an unfiltered page-1 fetch with the stored job type. It is
		// cleared only when that fetch could start, so an offline resume tries again on the next
		// resume.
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
			strExpDtFrom = "";
			strExpDtTo = "";
			strStatus = "";
			strProbability = "";
			String[] searchValues = new String[] { guid, fromDate, toDate,
					subcallType, field, wildCard, fieldText, page_number,
					chkJobType, strExpDtFrom,strExpDtTo,strStatus,strProbability };
			// Connectivity is checked after the search array is built; offline, the filter fields
			// stay cleared while the list still shows the cached page.
			isInternetPresent = cd.isConnectingToInternet();
			if (isInternetPresent) {
				new SiteCallLoading().execute(searchValues);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("changed", false);
				editor.commit();

			} else {
				Toast mes = Toast
						.makeText(
								getApplicationContext(),
								"Sorry, we couldn't connect to server, please check your internet connection",
								Toast.LENGTH_LONG);
				mes.show();
			}
		}

		// When started with "fromOpportunityCallSearch", filters come from the intent extras and
		// page 1 is fetched. The label first shows the intent's "pageno", for example "4", until
		// the response sets it to "1". The intent keeps the extra, so each later resume repeats
		// this fetch.
		if (getIntent().hasExtra("fromOpportunityCallSearch")) {
			System.out.println("Search Page From Pending Calls");
			chkJobType = preferences.getString("JobList", "");
			System.out.println("Job Type On Resume="+chkJobType);
			page_number = getIntent().getStringExtra("pageno");
			sitepageNo.setText(page_number);
			fromDate = getIntent().getStringExtra(KEY_FROM_DATE_OPPORTUNITYCALL);
			toDate = getIntent().getStringExtra(KEY_TO_DATE_OPPORTUNITYCALL);
			subcallType = getIntent().getStringExtra(KEY_CALL_TYPE_OPPORTUNITYCALL);
			field = getIntent().getStringExtra(KEY_FIELD_OPPORTUNITYCALL);
			wildCard = getIntent().getStringExtra(KEY_WILD_CARD_OPPORTUNITYCALL);
			fieldText = getIntent().getStringExtra(KEY_FIELD_TEXT_OPPORTUNITYCALL);
			strExpDtFrom = getIntent().getStringExtra(KEY_EXP_DATE_FROM_OPPORTUNITYCALL);
			strExpDtTo = getIntent().getStringExtra(KEY_EXP_DATE_TO_OPPORTUNITYCALL);
			strStatus = getIntent().getStringExtra(KEY_STATUS_OPPORTUNITYCALL);
			strProbability = getIntent().getStringExtra(KEY_PROBABILITY_OPPORTUNITYCALL);
			String[] searchValues = new String[] { guid, fromDate, toDate,
					subcallType, field, wildCard, fieldText, "1", chkJobType,
					strExpDtFrom,strExpDtTo,strStatus,strProbability};
			isInternetPresent = cd.isConnectingToInternet();
			if (isInternetPresent) {

				new SiteCallLoading().execute(searchValues);

			} else {
				Toast mes = Toast
						.makeText(
								getApplicationContext(),
								"Sorry, we couldn't connect to server, please check your internet connection",
								Toast.LENGTH_LONG);
				mes.show();
			}

		}
		showOfflineIcon();
	}
	/**
	 * Started on boot-completed and connectivity broadcasts; it only restarts SyncService,
	 * choosing the foreground variant from Android O on.
	 */
	final BroadcastReceiver broadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, SyncService.class));
            }else {
                context.startService(new Intent(context, SyncService.class));
            }
        }
    };

	/**
	 * Unregisters broadReceiver before the superclass call, then closes the pending adapter and
	 * the shared database handle; the pDB null check guards both closes.
	 */
	@Override
	protected void onDestroy() {
		System.out.println("onDestroy BroadcastReceiver called");

        unregisterReceiver(broadReceiver);
		super.onDestroy();
		if (pDB != null)
		{
			pDB.close();
			sqliteDB.close();
		}

	}

	/**
	 * Handles the filter screen's result. On RESULT_OK it takes the page, the filters and
	 * "JobType" from the returned intent and fetches that page; any other result code leaves
	 * everything as it was.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
			case (STATIC_INTEGER_VALUE):
				if (resultCode == Activity.RESULT_OK) {
					System.out.println("Search Page From Pending Calls1");
					page_number = data.getStringExtra("pageno");
					sitepageNo.setText(page_number);
					fromDate = data.getStringExtra(KEY_FROM_DATE_OPPORTUNITYCALL);
					toDate = data.getStringExtra(KEY_TO_DATE_OPPORTUNITYCALL);
					subcallType = data.getStringExtra(KEY_CALL_TYPE_OPPORTUNITYCALL);
					field = data.getStringExtra(KEY_FIELD_OPPORTUNITYCALL);
					wildCard = data.getStringExtra(KEY_WILD_CARD_OPPORTUNITYCALL);
					fieldText = data.getStringExtra(KEY_FIELD_TEXT_OPPORTUNITYCALL);
					// The job type returned by the filter screen replaces chkJobType and is sent
					// at index 8 of the search array.
					chkJobType = data.getStringExtra("JobType");
					strExpDtFrom = data.getStringExtra(KEY_EXP_DATE_FROM_OPPORTUNITYCALL);
					strExpDtTo = data.getStringExtra(KEY_EXP_DATE_TO_OPPORTUNITYCALL);
					strStatus = data.getStringExtra(KEY_STATUS_OPPORTUNITYCALL);
					strProbability = data.getStringExtra(KEY_PROBABILITY_OPPORTUNITYCALL);
					System.out.println("Job Type On ActivtyResult="+chkJobType);
					isInternetPresent = cd.isConnectingToInternet();
					if (isInternetPresent) {
						String[] searchValues = new String[] { guid, fromDate,toDate, subcallType, field,wildCard,
								fieldText,page_number, chkJobType,strExpDtFrom,strExpDtTo,strStatus,strProbability };
						new SiteCallLoading().execute(searchValues);

					} else {
						Toast mes = Toast.makeText(getApplicationContext(), "Sorry, we couldn't " +
								"connect to server, please check your internet connection",Toast.LENGTH_LONG);
						mes.show();
					}

				}
				break;
		}
		showOfflineIcon();
	}

	/**
	 * Counts rows in tbl_save_jobs, showing the pending-update bar with that number when it is
	 * above zero and hiding it otherwise. Each call replaces the dbHelper field with a new helper;
	 * System.gc only requests a collection.
	 */
	private void showOfflineIcon() {
		System.gc();
		Log.i(TAG, "showOfflineIcon() called");
		try {
			dbHelper = new DatabaseHelper(getApplicationContext(),
					DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
			SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();

			Cursor readSiteClose = sqliteDB
					.rawQuery(
							"SELECT Count(*) FROM tbl_save_jobs",
							null);
			readSiteClose.moveToFirst();
				// Count(*) yields exactly one row, so moving to the first row and reading column 0
				// gives the total.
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
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}



	/**
	 * Redraws the list from the cache rows whose PAGE_NUMBER equals the page label. When nothing
	 * matches, the lists are not cleared and the adapter is rebuilt from what they already held;
	 * for example, a label of "2" while the cache holds page 1 keeps the previous rows.
	 */
	public void reload()
	{
		System.out.println("Offline mode page no = "+sitepageNo.getText().toString().trim());
		try {
			SQLiteDatabase sqliteDB = dbHelper.getReadableDatabase();
			Cursor read = sqliteDB.rawQuery("Select * from pending_opportunities_call_list where PAGE_NUMBER = ?",
					new String[] { sitepageNo.getText().toString().trim() });
			read.getCount();
			System.out.println("Offline mode");
			if (read.getCount() > 0) {
				listEnquiryNo.clear();
				listProbability.clear();
				listSubstatus.clear();
				listEnquiryDate.clear();
				listExcloseDate.clear();
				listEngineerName1.clear();
				listAccount.clear();
				listCity.clear();
				listAddress.clear();
				listState.clear();
				listPincode.clear();
				listName.clear();
				listMobile.clear();
				listEmail.clear();
				listLatitude1.clear();
				listLongitude1.clear();
				listOrderValue.clear();
				listOpenDate.clear();
				listNextActivityDate.clear();
				listPrincipal.clear();
				listAcccode.clear();
				read.moveToFirst();
				while (!read.isAfterLast()) {

					String totCalls = read.getString(read
							.getColumnIndex("TOTAL_CALLS"));
					String totalPage = read.getString(read
							.getColumnIndex("TOTAL_PAGES"));

					total_Pages = totalPage;
					totalCalls = totCalls;

					// looping through all rows and adding to list
					String enquiryno = read.getString(read
							.getColumnIndex("ENQUIRY_NUMBER"));
					String probability = read
							.getString(read
									.getColumnIndex("PROBABILITY"));
					String substatus = read.getString(read
							.getColumnIndex("SUBSTATUS"));
					String enquirydate = read.getString(read
							.getColumnIndex("ENQUIRY_DATE"));
					String excloseddate = read.getString(read
							.getColumnIndex("EXCLOSED_DATE"));
					String engineername = read.getString(read
							.getColumnIndex("ENGINEER_NAME"));
					String account = read.getString(read
							.getColumnIndex("ACCOUNT"));
					String city = read.getString(read
							.getColumnIndex("CITY"));
					String address = read.getString(read
							.getColumnIndex("ADDRESS"));
					String state = read.getString(read
							.getColumnIndex("STATE"));
					String pincode = read.getString(read
							.getColumnIndex("PINCODE"));
					String name = read.getString(read
							.getColumnIndex("NAME"));
					String mobileno = read.getString(read
							.getColumnIndex("MOBILE"));
					String email = read.getString(read
							.getColumnIndex("EMAIL"));
					String latitude = read.getString(read
							.getColumnIndex("LATITUDE"));
					String longitude = read.getString(read
							.getColumnIndex("LONGITUDE"));
					String ordervalue = read.getString(read
							.getColumnIndex("ORDER_VALUE"));
					String opendate = read.getString(read
							.getColumnIndex("OPEN_DATE"));
					String nextactivitydate = read.getString(read
							.getColumnIndex("NEXT_ACTIVITYDATE"));
					String principal = read.getString(read
							.getColumnIndex("PRINCIPAL"));
					String acccode = read.getString(read
							.getColumnIndex("ACCCODE"));

					listEnquiryNo.add(enquiryno);
					listProbability.add(probability);
					listSubstatus.add(substatus);
					listEnquiryDate.add(enquirydate);
					listExcloseDate.add(excloseddate);
					listEngineerName1.add(engineername);
					listAccount.add(account);
					listCity.add(city);
					listAddress.add(address);
					listState.add(state);
					listPincode.add(pincode);
					listName.add(name);
					listMobile.add(mobileno);
					listEmail.add(email);
					listLatitude1.add(latitude);
					listLongitude1.add(longitude);
					listOrderValue.add(ordervalue);
					listOpenDate.add(opendate);
					listNextActivityDate.add(nextactivitydate);
					listPrincipal.add(principal);
					listAcccode.add(acccode);
					read.moveToNext();
				}
			}

			// The cursor is closed before the adapter is built, because the maps come from the
			// lists, not from the cursor.
			read.close();
			ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();

			for (int i = 0; i < listEnquiryNo.size(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(KEY_ENQUERY_NO, listEnquiryNo.get(i));
				map.put(KEY_PROBABILITY, listProbability.get(i));
				map.put(KEY_SUBSTATUS, listSubstatus.get(i));
				map.put(KEY_ENQUERY_DATE, listEnquiryDate.get(i));
				map.put(KEY_EXCLOSE_DATE, listExcloseDate.get(i));
				map.put(KEY_ENGINEER_NAME, listEngineerName1.get(i));
				map.put(KEY_ACCOUNT, listAccount.get(i));
				map.put(KEY_CITY, listCity.get(i));
				map.put(KEY_ADDRESS, listAddress.get(i));
				map.put(KEY_STATE, listState.get(i));
				map.put(KEY_PINCODE, listPincode.get(i));
				map.put(KEY_NAME, listName.get(i));
				map.put(KEY_MOBILE, listMobile.get(i));
				map.put(KEY_EMAIL, listEmail.get(i));
				map.put(KEY_LATITUDE1, listLatitude1.get(i));
				map.put(KEY_LONGITUDE1, listLongitude1.get(i));
				map.put(KEY_ORDER_VALUE, listOrderValue.get(i));
				map.put(KEY_OPEN_DATE, listOpenDate.get(i));
				map.put(KEY_NEXT_ACTIVITY_DATE, listNextActivityDate.get(i));
				map.put(KEY_PRINCIPAL, listPrincipal.get(i));
				dataList.add(map);
			}
			adapter = new PendingOpportunitiesListAdapter(PendingOpportunities.this, dataList);
			siteListview.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			// After the list, the spinner is restored from the stored job type, which can trigger
			// the selection listener if the position changes.
			chkJobType = preferences.getString("JobList", "");
			strjobs = preferences.getString("JobList", "");
			if(strjobs.equals("MyJobs")) {
				spjobs.setSelection(0);
			} else if(strjobs.equals("AllJobs")) {
				spjobs.setSelection(1);
			}
			sqliteDB.close();
		} catch(Exception e) {
			System.out.println("SQLite Db Exception "+e);
		}
	}




	/**
	 * Background form of the cached reload. doInBackground fills the shared lists for the page
	 * given as the first parameter and counts the matching rows. onPostExecute then shows the
	 * totals, page label and list, refreshes the saved-jobs counter and closes the progress
	 * dialog.
	 */
	public class UpdateDBRecords extends AsyncTask<String, String, String> {
       String pnumber;
		ProgressDialog progressDialogs;
		/**
		 * Number of cached rows found; the list is rebuilt only when this is above zero.
		 */
		int columnCount = 0;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// BadTokenException is thrown when the activity's window is no longer valid; it is
			// caught so the task continues without a dialog.
			try {
				progressDialogs = new ProgressDialog(PendingOpportunities.this);
				progressDialogs.setMessage("Please wait...");
				progressDialogs.setCancelable(false);
				progressDialogs.setIndeterminate(true);
				progressDialogs.show();
			} catch (WindowManager.BadTokenException e) {
				e.printStackTrace();
			}
            catch(Exception e)
            {
                e.printStackTrace();
            }

		}

		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread and writes the shared lists and total fields that
			// onPostExecute reads afterwards.
			try {
				SQLiteDatabase sqliteDB = dbHelper.getReadableDatabase();
				Cursor read = sqliteDB.rawQuery("Select * from pending_opportunities_call_list where PAGE_NUMBER = ?",
						new String[] { String.valueOf(params[0]) });
				columnCount = read.getCount();
				System.out.println("Offline mode");
				if (read.getCount() > 0) {
					listEnquiryNo.clear();
					listProbability.clear();
					listSubstatus.clear();
					listEnquiryDate.clear();
					listExcloseDate.clear();
					listEngineerName1.clear();
					listAccount.clear();
					listCity.clear();
					listAddress.clear();
					listState.clear();
					listPincode.clear();
					listName.clear();
					listMobile.clear();
					listEmail.clear();
					listLatitude1.clear();
					listLongitude1.clear();
					listOrderValue.clear();
					listOpenDate.clear();
					listNextActivityDate.clear();
					listPrincipal.clear();
					listAcccode.clear();
					read.moveToFirst();
					while (!read.isAfterLast()) {

						String totCalls = read.getString(read
								.getColumnIndex("TOTAL_CALLS"));
						String totalPage = read.getString(read
								.getColumnIndex("TOTAL_PAGES"));

						total_Pages = totalPage;
						totalCalls = totCalls;

						// looping through all rows and adding to list
						String enquiryno = read.getString(read
								.getColumnIndex("ENQUIRY_NUMBER"));
						String probability = read
								.getString(read
										.getColumnIndex("PROBABILITY"));
						String substatus = read.getString(read
								.getColumnIndex("SUBSTATUS"));
						String enquirydate = read.getString(read
								.getColumnIndex("ENQUIRY_DATE"));
						String excloseddate = read.getString(read
								.getColumnIndex("EXCLOSED_DATE"));
						String engineername = read.getString(read
								.getColumnIndex("ENGINEER_NAME"));
						String account = read.getString(read
								.getColumnIndex("ACCOUNT"));
						String city = read.getString(read
								.getColumnIndex("CITY"));
						String address = read.getString(read
								.getColumnIndex("ADDRESS"));
						String state = read.getString(read
								.getColumnIndex("STATE"));
						String pincode = read.getString(read
								.getColumnIndex("PINCODE"));
						String name = read.getString(read
								.getColumnIndex("NAME"));
						String mobileno = read.getString(read
								.getColumnIndex("MOBILE"));
						String email = read.getString(read
								.getColumnIndex("EMAIL"));
						String latitude = read.getString(read
								.getColumnIndex("LATITUDE"));
						String longitude = read.getString(read
								.getColumnIndex("LONGITUDE"));
						String ordervalue = read.getString(read
								.getColumnIndex("ORDER_VALUE"));
						String opendate = read.getString(read
								.getColumnIndex("OPEN_DATE"));
						String nextactivitydate = read.getString(read
								.getColumnIndex("NEXT_ACTIVITYDATE"));
						String principal = read.getString(read
								.getColumnIndex("PRINCIPAL"));
						String acccode = read.getString(read
								.getColumnIndex("ACCCODE"));

						listEnquiryNo.add(enquiryno);
						listProbability.add(probability);
						listSubstatus.add(substatus);
						listEnquiryDate.add(enquirydate);
						listExcloseDate.add(excloseddate);
						listEngineerName1.add(engineername);
						listAccount.add(account);
						listCity.add(city);
						listAddress.add(address);
						listState.add(state);
						listPincode.add(pincode);
						listName.add(name);
						listMobile.add(mobileno);
						listEmail.add(email);
						listLatitude1.add(latitude);
						listLongitude1.add(longitude);
						listOrderValue.add(ordervalue);
						listOpenDate.add(opendate);
						listNextActivityDate.add(nextactivitydate);
						listPrincipal.add(principal);
						listAcccode.add(acccode);
						read.moveToNext();
					}
				}


				read.close();
				sqliteDB.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			siteviewTotalPage.setText(total_Pages);
			// totalCalls holds the last value read, from this run or an earlier load; counts over
			// 1000 show "999+".
			if(Integer.parseInt(totalCalls) > 1000) {
				totalcallssite.setText("999+");
			} else {
				totalcallssite.setText(totalCalls);
			}
			sitepageNo.setText(pnumber);
			if (columnCount > 0) {
				ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();

				for (int i = 0; i < listEnquiryNo.size(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(KEY_ENQUERY_NO, listEnquiryNo.get(i));
					map.put(KEY_PROBABILITY, listProbability.get(i));
					map.put(KEY_SUBSTATUS, listSubstatus.get(i));
					map.put(KEY_ENQUERY_DATE, listEnquiryDate.get(i));
					map.put(KEY_EXCLOSE_DATE, listExcloseDate.get(i));
					map.put(KEY_ENGINEER_NAME, listEngineerName1.get(i));
					map.put(KEY_ACCOUNT, listAccount.get(i));
					map.put(KEY_CITY, listCity.get(i));
					map.put(KEY_ADDRESS, listAddress.get(i));
					map.put(KEY_STATE, listState.get(i));
					map.put(KEY_PINCODE, listPincode.get(i));
					map.put(KEY_NAME, listName.get(i));
					map.put(KEY_MOBILE, listMobile.get(i));
					map.put(KEY_EMAIL, listEmail.get(i));
					map.put(KEY_LATITUDE1, listLatitude1.get(i));
					map.put(KEY_LONGITUDE1, listLongitude1.get(i));
					map.put(KEY_ORDER_VALUE, listOrderValue.get(i));
					map.put(KEY_OPEN_DATE, listOpenDate.get(i));
					map.put(KEY_NEXT_ACTIVITY_DATE, listNextActivityDate.get(i));
					map.put(KEY_PRINCIPAL, listPrincipal.get(i));
					dataList.add(map);
				}
				adapter = new PendingOpportunitiesListAdapter(PendingOpportunities.this, dataList);
				siteListview.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			showOfflineIcon();
			progressDialogs.dismiss();
		}
	}

	/**
	 * Fetches one page from the server and replaces the cache with it. Parameters must follow the
	 * thirteen-slot search order; index 7 (page) and index 8 (job type) are kept in pa and
	 * job_type for onPostExecute. The raw response string is parsed as JSON on the UI thread.
	 */
	class SiteCallLoading extends AsyncTask<String, String, String> {
        String job_type = "", pa;
		ProgressDialog progressDialogs;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialogs = new ProgressDialog(PendingOpportunities.this);
				progressDialogs.setMessage("Please wait...");
				progressDialogs.setCancelable(false);
				progressDialogs.setIndeterminate(true);
				progressDialogs.show();
			} catch (WindowManager.BadTokenException bte) {
				bte.printStackTrace();
			} catch(Exception e) {
				e.printStackTrace();
			}

		}


		/**
		 * Any exception during the SOAP call leaves st null; onPostExecute then ends in one of its
		 * catch blocks and the list stays as it was.
		 */
		@Override
		protected String doInBackground(String... arg0) {
			String st = null;
			System.out.println("Pending Installation="+chkJobType);
			try {
				SoapObject request = new SoapObject(NAMESPACE,
						METHOD_NAME_SITE_PENDING_OPPORTUNITIES);
				// Property names line up one to one with indices 0 to 12 of the search array;
				// changing the array order changes what the server receives.
				request.addProperty("guid", arg0[0]);
				request.addProperty("CallDtFrom", arg0[1]);
				request.addProperty("CallDtTo", arg0[2]);
				request.addProperty("SubcallType", arg0[3]);
				request.addProperty("Field", arg0[4]);
				request.addProperty("WildCard", arg0[5]);
				request.addProperty("FieldText", arg0[6]);
				request.addProperty("PageNo", arg0[7]);
				request.addProperty("JobType", arg0[8]);
				request.addProperty("ExpDateFrom", arg0[9]);
				request.addProperty("ExpDateTo", arg0[10]);
				request.addProperty("Status", arg0[11]);
				request.addProperty("Probability", arg0[12]);
				pa = arg0[7];
				job_type = arg0[8];
				Log.i("Pending Jobs refersh", "Job list type = " +job_type);
				Connection con = new Connection();
				st = con.checkprogress(request, SOAP_ACTION_SITE_PENDING_OPPORTUNITIES, URL);
				Log.i("Pending Jobs refersh", "Job list " +st);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return st;
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				// A reply such as "Timeout" is not JSON, so parsing throws JSONException and the
				// catch below shows the timeout toast.
				JSONObject jobj = new JSONObject(result);
				System.out.println("Result " + jobj);
				no_display.setVisibility(View.GONE);
				siteListview.setVisibility(View.VISIBLE);

				// Success case: the reply carries the list plus "Result" and "NoOfPages". The page
				// is saved, the rows are parsed, the cache table is emptied and refilled, and the
				// screen is rebuilt by reading the cache back, so the screen and the offline cache
				// hold the same rows.
				if (jobj.has("MyPendingList")) {


					sitepageNo.setText(pa);
					SharedPreferences preferences = PreferenceManager
							.getDefaultSharedPreferences(PendingOpportunities.this);
					SharedPreferences.Editor editor = preferences.edit();
					// The saved page is what onCreate restores into the label the next time it
					// starts with a non-empty cache.
					editor.putString("maintain_pagenumber", sitepageNo
							.getText().toString().trim());
					editor.commit();

					siteprevious.setEnabled(true);
					sitenext.setEnabled(true);

					// Lists are cleared before parsing so the insert loop below sees only this
					// reply.
					listEnquiryNo.clear();
					listProbability.clear();
					listSubstatus.clear();
					listEnquiryDate.clear();
					listExcloseDate.clear();
					listEngineerName1.clear();
					listAccount.clear();
					listCity.clear();
					listAddress.clear();
					listState.clear();
					listPincode.clear();
					listName.clear();
					listMobile.clear();
					listEmail.clear();
					listLatitude1.clear();
					listLongitude1.clear();
					listOrderValue.clear();
					listOpenDate.clear();
					listNextActivityDate.clear();
					listPrincipal.clear();
					listAcccode.clear();

					JSONArray pending = jobj.getJSONArray("MyPendingList");


					String gotResult = jobj.getString("Result");
					String gotTotalPage = jobj.getString("NoOfPages");

					// A "Result" that is not a number throws NumberFormatException, which the
					// general catch prints; the cache is then not rewritten.
					if (Integer.parseInt(gotResult) > 1000)
					{
						totalcallssite.setText("999+");
					}
					else
					{
						totalcallssite.setText(gotResult);
					}
					siteviewTotalPage.setText(gotTotalPage);
					// Each element must carry all twenty-one fields read below; a missing key
					// makes getString throw JSONException, which ends the update before the cache
					// table is touched.
					for (int i = 0; i < pending.length(); i++) {
						JSONObject c = pending.getJSONObject(i);

						// Storing each JSON item in variable

						String enquiryno = c.getString("Enqueryno");
						String probability = c.getString("Probability");
						String substatus = c.getString("SubStatus");
						String enquirydate = c.getString("EnqueryDate");
						String excloseddate = c.getString("Exclosedate");
						String engineername1 = c.getString("EngineerName");
						String account = c.getString("Account");
						String city = c.getString("City");
						String address = c.getString("Address");
						String state = c.getString("State");
						String pincode = c.getString("pincode");
						String name = c.getString("Name");
						String mobile = c.getString("Mobile");
						String email = c.getString("Email");
						String latitude1 = c.getString("Latitude1");
						String longitude1 = c.getString("Longitude1");
						String ordervalue = c.getString("OrderValue");
						String opendate = c.getString("OpenDate");
						String nexactivitydate = c.getString("Nextactivitydate");
						String principal = c.getString("Principal");
						String acccode = c.getString(KEY_ACCCODE);
						listEnquiryNo.add(enquiryno);
						listProbability.add(probability);
						listSubstatus.add(substatus);
						listEnquiryDate.add(enquirydate);
						listExcloseDate.add(excloseddate);
						listEngineerName1.add(engineername1);
						listAccount.add(account);
						listCity.add(city);
						listAddress.add(address);
						listState.add(state);
						listPincode.add(pincode);
						listName.add(name);
						listMobile.add(mobile);
						listEmail.add(email);
						listLatitude1.add(latitude1);
						listLongitude1.add(longitude1);
						listOrderValue.add(ordervalue);
						listOpenDate.add(opendate);
						listNextActivityDate.add(nexactivitydate);
						listPrincipal.add(principal);
						listAcccode.add(acccode);

					}



					// The whole table is wiped, not just this page, so afterwards the cache holds
					// only the page just fetched.
					sqliteDB.execSQL("DELETE FROM pending_opportunities_call_list");

					for (int i = 0; i < listEnquiryNo.size(); i++) {
						// Each row is stored with the requested page number, the session guid and
						// the reply totals, so later PAGE_NUMBER queries and TOTAL_ reads find
						// them; the sixth argument is passed as an empty string.
						pDB.insertPendingOpportunities(pa, guid, listEnquiryNo.get(i),
								gotResult, gotTotalPage, "", listProbability.get(i),
								listSubstatus.get(i), listEnquiryDate.get(i),
								listExcloseDate.get(i), listEngineerName1.get(i),
								listAccount.get(i), listCity.get(i),
								listAddress.get(i), listState.get(i),
								listPincode.get(i), listName.get(i),
								listMobile.get(i), listEmail.get(i),
								listLatitude1.get(i), listLongitude1.get(i),
								listOrderValue.get(i),
								listOpenDate.get(i),
								listNextActivityDate.get(i),
								listPrincipal.get(i),
								listAcccode.get(i));

					}

					// Cleared again so the lists are refilled from what the table returns.
					listEnquiryNo.clear();
					listProbability.clear();
					listSubstatus.clear();
					listEnquiryDate.clear();
					listExcloseDate.clear();
					listEngineerName1.clear();
					listAccount.clear();
					listCity.clear();
					listAddress.clear();
					listState.clear();
					listPincode.clear();
					listName.clear();
					listMobile.clear();
					listEmail.clear();
					listLatitude1.clear();
					listLongitude1.clear();
					listOrderValue.clear();
					listOpenDate.clear();
					listNextActivityDate.clear();
					listPrincipal.clear();
					listAcccode.clear();

					// Cursor
					Cursor read = sqliteDB
							.rawQuery(
									"Select * from pending_opportunities_call_list where PAGE_NUMBER = ?",
									new String[] { String.valueOf(pa) });


					// Reads back only rows whose PAGE_NUMBER equals pa, the page just inserted.
					read.moveToFirst();
					while (!read.isAfterLast()) {

						String totCalls = read.getString(read
								.getColumnIndex("TOTAL_CALLS"));
						String totalPage = read.getString(read
								.getColumnIndex("TOTAL_PAGES"));

						if(Integer.parseInt(totCalls) > 1000)
						{
							totalcallssite.setText("999+");
						}
						else
						{
							totalcallssite.setText(totCalls);
						}
						siteviewTotalPage.setText(totalPage);
						total_Pages = totalPage;
						totalCalls = totCalls;

						// looping through all rows and adding to list
						String enquiryno = read.getString(read
								.getColumnIndex("ENQUIRY_NUMBER"));
						String probability = read
								.getString(read
										.getColumnIndex("PROBABILITY"));
						String substatus = read.getString(read
								.getColumnIndex("SUBSTATUS"));
						String enquirydate = read.getString(read
								.getColumnIndex("ENQUIRY_DATE"));
						String excloseddate = read.getString(read
								.getColumnIndex("EXCLOSED_DATE"));
						String engineername = read.getString(read
								.getColumnIndex("ENGINEER_NAME"));
						String account = read.getString(read
								.getColumnIndex("ACCOUNT"));
						String city = read.getString(read
								.getColumnIndex("CITY"));
						String address = read.getString(read
								.getColumnIndex("ADDRESS"));
						String state = read.getString(read
								.getColumnIndex("STATE"));
						String pincode = read.getString(read
								.getColumnIndex("PINCODE"));
						String name = read.getString(read
								.getColumnIndex("NAME"));
						String mobileno = read.getString(read
								.getColumnIndex("MOBILE"));
						String email = read.getString(read
								.getColumnIndex("EMAIL"));
						String latitude = read.getString(read
								.getColumnIndex("LATITUDE"));
						String longitude = read.getString(read
								.getColumnIndex("LONGITUDE"));
						String ordervalue = read.getString(read
								.getColumnIndex("ORDER_VALUE"));
						String opendate = read.getString(read
								.getColumnIndex("OPEN_DATE"));
						String nextactivitydate = read.getString(read
								.getColumnIndex("NEXT_ACTIVITYDATE"));
						String principal = read.getString(read
								.getColumnIndex("PRINCIPAL"));
						String acccode = read.getString(read
								.getColumnIndex("ACCCODE"));

						listEnquiryNo.add(enquiryno);
						listProbability.add(probability);
						listSubstatus.add(substatus);
						listEnquiryDate.add(enquirydate);
						listExcloseDate.add(excloseddate);
						listEngineerName1.add(engineername);
						listAccount.add(account);
						listCity.add(city);
						listAddress.add(address);
						listState.add(state);
						listPincode.add(pincode);
						listName.add(name);
						listMobile.add(mobileno);
						listEmail.add(email);
						listLatitude1.add(latitude);
						listLongitude1.add(longitude);
						listOrderValue.add(ordervalue);
						listOpenDate.add(opendate);
						listNextActivityDate.add(nextactivitydate);
						listPrincipal.add(principal);
						listAcccode.add(acccode);

						read.moveToNext();
					}
					read.close();
					ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();

					for (int i = 0; i < listEnquiryNo.size(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(KEY_ENQUERY_NO, listEnquiryNo.get(i));
						map.put(KEY_PROBABILITY, listProbability.get(i));
						map.put(KEY_SUBSTATUS, listSubstatus.get(i));
						map.put(KEY_ENQUERY_DATE, listEnquiryDate.get(i));
						map.put(KEY_EXCLOSE_DATE, listExcloseDate.get(i));
						map.put(KEY_ENGINEER_NAME, listEngineerName1.get(i));
						map.put(KEY_ACCOUNT, listAccount.get(i));
						map.put(KEY_CITY, listCity.get(i));
						map.put(KEY_ADDRESS, listAddress.get(i));
						map.put(KEY_STATE, listState.get(i));
						map.put(KEY_PINCODE, listPincode.get(i));
						map.put(KEY_NAME, listName.get(i));
						map.put(KEY_MOBILE, listMobile.get(i));
						map.put(KEY_EMAIL, listEmail.get(i));
						map.put(KEY_LATITUDE1, listLatitude1.get(i));
						map.put(KEY_LONGITUDE1, listLongitude1.get(i));
						map.put(KEY_ORDER_VALUE, listOrderValue.get(i));
						map.put(KEY_OPEN_DATE, listOpenDate.get(i));
						map.put(KEY_NEXT_ACTIVITY_DATE, listNextActivityDate.get(i));
						map.put(KEY_PRINCIPAL, listPrincipal.get(i));
						dataList.add(map);
					}
					adapter = new PendingOpportunitiesListAdapter(
							PendingOpportunities.this, dataList);
					siteListview.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					// The job type of this request becomes the stored "JobList", so reload, the
					// sync receiver and the next onCreate restore the same spinner position.
					chkJobType = job_type;
					strjobs = job_type;
					if(strjobs.equals("MyJobs")) {
						spjobs.setSelection(0);
						SharedPreferences.Editor editor1 = preferences.edit();
						editor1.putString("JobList","MyJobs");
						editor1.commit();
					} else if(strjobs.equals("AllJobs")) {
						spjobs.setSelection(1);
						SharedPreferences.Editor editor1 = preferences.edit();
						editor1.putString("JobList","AllJobs");
						editor1.commit();
					}

				} else if (jobj.has("Exception")) {
					String Exception = jobj.getString("Exception");


					if (Exception.equals("Invalid Session")) {
						AlertDialog.Builder altDialog = new AlertDialog.Builder(
								PendingOpportunities.this);
						altDialog.setMessage(Exception);

						altDialog.setCancelable(false);
						altDialog.setNeutralButton("OK",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {

										// Opens LoginActivity with FLAG_ACTIVITY_CLEAR_TOP and
										// finishingallact "yes", stops UpdateEngineerLocation,
										// finishes this screen and empties the stored GUID, so no
										// later request sends the rejected session.
										Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intent.putExtra("finishingallact", "yes");
										startActivity(intent);
										stopService(new Intent(PendingOpportunities.this, UpdateEngineerLocation.class));
										finish();
										SharedPreferences preferences = PreferenceManager
												.getDefaultSharedPreferences(PendingOpportunities.this);
										SharedPreferences.Editor editor = preferences.edit();
										editor.putString("GUID","");
										editor.commit();

									}

								});

						altDialog.show();
					} else if (Exception.equals("No Records to Display")) {
						siteListview.setAdapter(null);
						no_display.setVisibility(View.VISIBLE);
						siteListview.setVisibility(View.GONE);
						totalcallssite.setText("0");
						siteviewTotalPage.setText("0");
						listLatitude1.clear();
						listLongitude1.clear();
						listName.clear();
						listEnquiryNo.clear();
						dbHelper = new DatabaseHelper(getApplicationContext(),
								DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
						SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
						sqliteDB.execSQL("DELETE FROM pending_opportunities_call_list");
						sqliteDB.close();
						chkJobType = job_type;
						strjobs = job_type;
						if(strjobs.equals("MyJobs")) {
							spjobs.setSelection(0);
							SharedPreferences.Editor editor1 = preferences.edit();
							editor1.putString("JobList","MyJobs");
							editor1.commit();
						} else if(strjobs.equals("AllJobs")) {
							spjobs.setSelection(1);
							SharedPreferences.Editor editor1 = preferences.edit();
							editor1.putString("JobList","AllJobs");
							editor1.commit();
						}
					} else {
						AlertDialog.Builder altDialog = new AlertDialog.Builder(
								PendingOpportunities.this);
						altDialog.setMessage(Exception);

						altDialog.setCancelable(false);
						altDialog.setNeutralButton("OK",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {

										progressDialogs.dismiss();
									}
								});

						altDialog.show();
					}
				}
				// The saved-jobs counter is refreshed after any reply that parsed as JSON.
				showOfflineIcon();
			} catch (JSONException e) {
				e.printStackTrace();
				// Only the literal reply "Timeout" produces a toast here; other replies that fail
				// to parse only print the stack trace.
				if (result.equals("Timeout")) {
					Toast mes = Toast.makeText(PendingOpportunities.this,
							"Timeout, Please Retry", Toast.LENGTH_SHORT);
					mes.show();
				}
			}
            catch (NullPointerException e) {
                e.printStackTrace();
                Toast.makeText(PendingOpportunities.this, "Sorry, we couldn't " +
                        "connect to server", Toast.LENGTH_SHORT).show();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

			// Dismissed after each of the outcomes above, including the caught exceptions, so the
			// blocking dialog closes when the task ends.
			progressDialogs.dismiss();
		}

	}
	/**
	 * Null until the first load builds a list; the min/max handlers catch the NullPointerException
	 * this would cause.
	 */
	PendingOpportunitiesListAdapter adapter;
	LinearLayout llFilterRecods;
	/**
	 * Android calls this once per id and reuses the result, so id 1 builds the action grid a
	 * single time. Grid clicks compare entries of categoryContentInstallationsCompleted with ==,
	 * so two equal string literals in that array would both route to the earlier branch.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.categorydialog,
				(ViewGroup) findViewById(R.id.layout_root));
		final GridView gridview = (GridView) layout
				.findViewById(R.id.gridview);
		switch (id) {

			// ** Dialog for Installations Completed Grid View ***
			case 1: {
				// The same adapter supplies both the grid cells and the array of labels that the
				// click handler compares against.
				imginst_complete = new ImageAdapterInstallationsCompleted(this);
				final String[] categoryContentInstallComplete = imginst_complete.categoryContentInstallationsCompleted;

				gridview.setAdapter(imginst_complete);
				gridview.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {

						// Action 0 opens ClosePendingJob with the enquiry number, account, enquiry
						// date and the TAG value of the tapped row; when offline, nothing happens.
						if (categoryContentInstallComplete[position] == categoryContentInstallComplete[0]) {
							isInternetPresent = cd.isConnectingToInternet();

							if (isInternetPresent) {
								Intent in = new Intent(
										PendingOpportunities.this,
										ClosePendingJob.class);
								// The row index comes from the TinyDB "POSITION" string saved on
								// the last row tap. It indexes the lists as they are now, so a
								// reload between tap and action changes which row is used.
								in.putExtra("ticketNo", listEnquiryNo.get(Integer.parseInt(tinyDB.getString("POSITION"))));
								in.putExtra("pageno", sitepageNo.getText().toString().trim());
								in.putExtra("atmID", listAccount.get(Integer.parseInt(tinyDB.getString("POSITION"))));
								in.putExtra("JobDate", listEnquiryDate.get(Integer.parseInt(tinyDB.getString("POSITION"))));
								in.putExtra("ProdCategory", "");
								in.putExtra("Callclose", TAG);
								startActivity(in);
								overridePendingTransition(R.anim.slide_in_right,
										R.anim.slide_out_left);
							}
						} else if (categoryContentInstallComplete[position] == categoryContentInstallComplete[1]) {
							isInternetPresent = cd.isConnectingToInternet();
							if (isInternetPresent) {

								Intent in = new Intent(PendingOpportunities.this, CancelPMFollowUpJob.class);
								in.putExtra("ticketNo", listEnquiryNo.get(Integer.parseInt(tinyDB.getString("POSITION"))));
								in.putExtra("pageno", sitepageNo.getText().toString().trim());
								in.putExtra("JobDate", listEnquiryDate.get(Integer.parseInt(tinyDB.getString("POSITION"))));
								in.putExtra("SubStatus", listSubstatus.get(Integer.parseInt(tinyDB.getString("POSITION"))).trim());
								in.putExtra("Probability", listProbability.get(Integer.parseInt(tinyDB.getString("POSITION"))).trim());
								in.putExtra("flag","Followup");
								in.putExtra("page","Jobs");
								startActivity(in);
								overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
							}
						} else if (categoryContentInstallComplete[position] == categoryContentInstallComplete[2]) {
							isInternetPresent = cd.isConnectingToInternet();
							if (isInternetPresent) {
								Intent in = new Intent(
										PendingOpportunities.this,
										PMCallCreate.class);
								in.putExtra("ticketNo", listEnquiryNo.get(Integer.parseInt(tinyDB.getString("POSITION"))));
								in.putExtra("pageno", sitepageNo.getText().toString().trim());
								in.putExtra("CallType", "editproduct");
								startActivity(in);
								overridePendingTransition(R.anim.slide_in_right,
										R.anim.slide_out_left);
							} else {
								AlertDialog.Builder altDialog = new AlertDialog.Builder(
										PendingOpportunities.this);
								altDialog
										.setMessage("Please Check Your Network Connection");
								altDialog.setCancelable(false);

								altDialog.setNeutralButton("OK",
										new DialogInterface.OnClickListener() {

											public void onClick(DialogInterface dialog,
													int which) {
											}
										});

								altDialog.show();
							}

						} else if (categoryContentInstallComplete[position] == categoryContentInstallComplete[3]) {
							isInternetPresent = cd.isConnectingToInternet();
							if (isInternetPresent) {
								Intent in = new Intent(
										PendingOpportunities.this,
										PMCallCreate.class);
								in.putExtra("ticketNo", listEnquiryNo.get(Integer.parseInt(tinyDB.getString("POSITION"))));
								in.putExtra("pageno", sitepageNo.getText().toString().trim());
								in.putExtra("acccode", listAcccode.get(Integer.parseInt(tinyDB.getString("POSITION"))));
								in.putExtra("CallType", "addcontact");
								startActivity(in);
								overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
							} else {
								AlertDialog.Builder altDialog = new AlertDialog.Builder(
										PendingOpportunities.this);
								altDialog
										.setMessage("Please Check Your Network Connection");
								altDialog.setCancelable(false);

								altDialog.setNeutralButton("OK",
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										});

								altDialog.show();
							}

						} else if (categoryContentInstallComplete[position] == categoryContentInstallComplete[4]) {
							isInternetPresent = cd.isConnectingToInternet();
							if (isInternetPresent) {

								Intent in = new Intent(	PendingOpportunities.this, PMCallCreate.class);
								in.putExtra("ticketNo",listEnquiryNo.get(Integer.parseInt(tinyDB.getString("POSITION"))));
								in.putExtra("pageno", sitepageNo.getText().toString().trim());
								in.putExtra("CallType", "addcompetitor");
								startActivity(in);
								overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
							} else{
								AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingOpportunities.this);
								altDialog.setMessage("Please Check Your Network Connection");
								altDialog.setCancelable(false);

								altDialog.setNeutralButton("OK",
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										});

								altDialog.show();
							}
						} else if (categoryContentInstallComplete[position] == categoryContentInstallComplete[5]) {
							isInternetPresent = cd.isConnectingToInternet();
							if (isInternetPresent) {

								Intent in = new Intent(	PendingOpportunities.this, PMCallCreate.class);
								in.putExtra("ticketNo",listEnquiryNo.get(Integer.parseInt(tinyDB.getString("POSITION"))));
								in.putExtra("pageno", sitepageNo.getText().toString().trim());
								in.putExtra("CallType", "opportunitydetails");
								startActivity(in);
								overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
							}else{
								AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingOpportunities.this);
								altDialog.setMessage("Please Check Your Network Connection");
								altDialog.setCancelable(false);

								altDialog.setNeutralButton("OK",
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										});

								altDialog.show();
							}
						}
					}
				});

				AlertDialog.Builder alertinstallcomplete = new AlertDialog.Builder(
						PendingOpportunities.this, R.style.CustomAlertDialog);

				alertinstallcomplete.setView(layout);
				// The result is stored in the dialog field, which onPause dismisses; the default
				// branch sets that field to null.
				dialog = alertinstallcomplete.create();
				Window window=dialog.getWindow();
				// The transparent window background removes the default frame around the custom
				// layout.
				window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				break;
			}

			default:
				dialog = null;
		}
		return dialog;
	}
	/**
	 * Dismisses whatever dialog the field holds: the plain Dialog created in onCreate, or the
	 * action grid once it exists.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		dialog.dismiss();
	}
	/**
	 * Calls the Logout service with the session value. On a reply containing "GUID" it clears the
	 * stored session, stops SyncService, finishes the tracked screens when allowed and ends the
	 * process.
	 */
	class LogoutProcess extends AsyncTask<String, String, String> {

		ProgressDialog progressDialogs;
		String unames,pwds,guidvalue;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialogs = new ProgressDialog(PendingOpportunities.this);
			progressDialogs.setMessage("Please wait...");
			progressDialogs.setCancelable(false);
			progressDialogs.setIndeterminate(true);
			progressDialogs.show();
		}

		@Override
		protected String doInBackground(String... arg0) {

			String st = null;
			// Any exception in the call leaves st null; onPostExecute then fails on result.equals,
			// and its general catch shows the connection toast.
			try {
				System.out.println("URL   " + URL);

				String pending = arg0[0];
				System.out.println("Pending   " + pending);

				SoapObject request = new SoapObject(NAMESPACE,
						METHOD_NAME_LOGOUT);
				request.addProperty("guid", arg0[0]);
				Connection con = new Connection();
				 st = con.checkprogress(request, SOAP_ACTION_LOGOUT, URL);
				System.out.println("pendinglist = " + st);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return st;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// The literal "Timeout" reply is checked before parsing, since it is not JSON.
				if (result.equals("Timeout")) {
					Toast.makeText(getApplicationContext(),"We couldn't connect to server", Toast.LENGTH_SHORT).show();
				} else {

					JSONObject jobj = new JSONObject(result);

					// Checkingn if there is any object returned
					if (jobj.has("GUID"))
					{
						// Only the presence of "GUID" matters here; its value is not compared, so
						// any reply carrying the key logs out.
						final String str = jobj.getString("GUID");

						if (str!=null)
						{
							SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PendingOpportunities.this);
							SharedPreferences.Editor editor = preferences.edit();
							editor.putString("GUID","");
							editor.commit();
							stopService(new Intent(PendingOpportunities.this, SyncService.class));
							// Same rule as the forced close: the tracked activities are finished
							// only when this screen was opened with finishingallact "yes".
							if((getIntent().getStringExtra("finishingallact") != null) && (getIntent().getStringExtra("finishingallact").toLowerCase().equals("yes"))){
								for(int i=0; i< FinishAllActivity.finishActivity.size(); i++){
									FinishAllActivity.finishActivity.elementAt(i).finish();
								}
								FinishAllActivity.finishTabActivity.elementAt(0).finish(); //finish last activity
							}
							finish();
							android.os.Process.killProcess(android.os.Process
									.myPid());
						}

					}
					else
					{
						// Replies without "GUID" are shown as-is in a long toast, and the app
						// stays open.
						Toast.makeText(getApplicationContext()," time out = "+ result, Toast.LENGTH_LONG).show();
					}


				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			catch(Exception  ex)
			{
				ex.printStackTrace();
				Toast.makeText(getApplicationContext(), "Couldn't connect to server", Toast.LENGTH_LONG).show();
			}



			// Dismissed after every path, including the caught exceptions.
			progressDialogs.dismiss();

		}

	}
}
