/*
 * Signs a user in to a SOAP web service whose base address is typed or remembered, then opens the
 * home tab screen. onCreate requests phone-state and location permissions on Android 6.0 and
 * later, restores saved credentials and the server address, and skips straight to the home screen
 * when a GUID is already stored. A login click validates the fields and starts LoadingProcess.
 * That task first compares the installed version with the store listing through web_update and
 * value, then sends the Login request with device details. A reply carrying a GUID has its session
 * settings written to the default shared preferences.
 */
package com.obnedor.salesnew;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnedor.salesnew.helper.Connection;
import com.obnedor.salesnew.helper.ConnectionDetector;
import com.obnedor.salesnew.helper.FinishAllActivity;
import com.obnedor.salesnew.helper.GPSDialog;
import com.obnedor.salesnew.helper.IPAddressManager;
import com.obnedor.salesnew.helper.TinyDB;
import com.obnedor.salesnew.helper.Utilities;

import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.ksoap2.serialization.SoapObject;

public class LoginActivity extends Activity {
	/**
	 * URL is set on each login click and NAMESPACE in onCreate; both statics must hold values
	 * before LoadingProcess builds its request.
	 */
	private static String URL;
	private static String NAMESPACE;
	private static String SOAP_ACTION1 = "Synergy.ICRM/Login";
	private static String METHOD_NAME1 = "Login";

	Button log;
	EditText username, password, serverurl;
	CheckBox cb;

	TextView appVersion;
	/**
	 * Server reply fields copied out by LoadingProcess.onPostExecute before they are stored;
	 * mServerGMT starts as "0".
	 */
	String uname, pwd, serverDate, offlinelimit, flag, mServerGMT = "0",
			type, GPSOption, EngineerCode, MaterialType_Option,
			HoursSpent_Option, rights, commonurl, probability;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	/**
	 * Server clock minus device clock in milliseconds, stored under DATE after a login.
	 */
	long datess;
	private SharedPreferences.Editor editor;
	SharedPreferences preferences;
	private Boolean saveLogin;
	LocationManager locationManager;
	PackageInfo mPackageInfo;
	Button btnChangeURL;
	LinearLayout layoutServerURL;
	/**
	 * Tells the touch handler which way to toggle next: false means the next press calls collapse.
	 */
	Boolean changeUrl = false;

	Utilities utilities;
	TinyDB tinyDB;
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Asked for before any view setup; a denial later closes this screen in
			// onRequestPermissionsResult.
			MultiplePermissions();
		}
		tinyDB=new TinyDB(LoginActivity.this);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		utilities = new Utilities();
		NAMESPACE = utilities.getNameSpace();

		// An EXIT extra ends the app process at once, so the rest of setup does not run in that
		// case.
		if (getIntent().getBooleanExtra("EXIT", false)) {
			android.os.Process.killProcess(android.os.Process.myPid());
			finish();
		}
		// With the value yes in any letter case, this finishes every activity held in
		// FinishAllActivity. Whenever the extra is present at all, the location, sync and
		// attachment services are stopped.
		if (getIntent().getStringExtra("finishingallact") != null) {
			if (getIntent().getStringExtra("finishingallact").toLowerCase()
					.equals("yes")) {
				for (int i = 0; i < FinishAllActivity.finishActivity.size(); i++) {
					FinishAllActivity.finishActivity.elementAt(i).finish();
				}
			}
			stopService(new Intent(LoginActivity.this,
					UpdateEngineerLocation.class));
			stopService(new Intent(LoginActivity.this, SyncService.class));
			stopService(new Intent(LoginActivity.this,
					AttachmentSendingService.class));
		}
		// A missing package only skips the version label; the rest of setup still runs.
		try {
			mPackageInfo = getPackageManager().getPackageInfo(getPackageName(),
					0);
			appVersion = (TextView) findViewById(R.id.tvAppVersion);
			appVersion.setText("Version : " + mPackageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e3) {
			e3.printStackTrace();
		}

	cd = new ConnectionDetector(getApplicationContext());
	username = (EditText) findViewById(R.id.uname);
	password = (EditText) findViewById(R.id.pwd);
	cb = (CheckBox) findViewById(R.id.CheckBox);
	serverurl = (EditText) findViewById(R.id.serverURL);
	layoutServerURL = (LinearLayout) findViewById(R.id.linearServerUrl);

	// do not allow to copy, paste usernaem,password and serverurl
	username.setLongClickable(false);
	password.setLongClickable(false);
	serverurl.setLongClickable(false);

	// editor is bound to the Login Preference file here and keeps writing there, even after
	// preferences is pointed at the default preferences below.
	preferences = getSharedPreferences("Login Preference", MODE_PRIVATE);
	editor = preferences.edit();

	// Saved username and password are filled in only when the remember box was ticked at the last
	// login.
	saveLogin = preferences.getBoolean("saveLogin", false);
	if (saveLogin == true) {
		username.setText(preferences.getString("Username", ""));
		password.setText(preferences.getString("Password", ""));
		cb.setChecked(true);
	}

	// set the saved or default server url in edittext
	preferences = PreferenceManager.getDefaultSharedPreferences(this);
	String url_l = preferences.getString("URL_LINK", "");

	// URL_LINK holds the full service address saved after a login, so the service path is stripped
	// to show only the base. With nothing stored, the field gets a built-in default.
	if (!url_l.equalsIgnoreCase("")) {
		commonurl = url_l;
		commonurl = commonurl.replace("/MobileAPI/AndroidWebservice.asmx",
				"");
		serverurl.setText(commonurl);
		System.out.println("LINK found= " + url_l);
	} else {
		serverurl.setText("http://server.example/app");
		commonurl = serverurl.getText().toString().trim();
	}
	changeUrl = false;
	btnChangeURL = (Button) findViewById(R.id.btnChangeURL);
	btnChangeURL.setBackgroundResource(R.drawable.ic_show_url);
	// Acts on finger down rather than on click, and returns true to consume the event. The first
	// press calls collapse because changeUrl starts false.
	btnChangeURL.setOnTouchListener(new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			final int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				if (changeUrl == false) {
					collapse();
				} else if (changeUrl == true) {
					expand();
				}
				break;
			case MotionEvent.ACTION_UP:
				break;
			}
			return true;
		}
	});
	// Read from the default preferences, where a successful login stores the GUID.
	String gu = preferences.getString("GUID", "");

	// already logged in: go straight to the home screen
	if (!gu.equalsIgnoreCase("")) {

		System.out.println("Guid found");
		Intent in = new Intent(LoginActivity.this, NewHomeTab.class);
		in.putExtra("pageno", "1");
		startActivity(in);
		// finish() does not return from onCreate, so the login button below is still wired before
		// the activity closes.
		finish();
	}

	log = (Button) findViewById(R.id.login);
	log.setOnClickListener(new OnClickListener() {
		public void onClick(View view) {

			// Values are trimmed before both saving and checking, so a field holding only spaces
			// counts as empty.
			uname = username.getText().toString().trim(); // getting data
			// from text box
			pwd = password.getText().toString().trim();

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(username.getWindowToken(), 0);

			// The remember choice is saved before the empty-field checks, so it applies even when
			// the attempt stops there. Unticking drops the password but keeps the username.
			if (cb.isChecked()) {
				editor.putBoolean("saveLogin", true);
				editor.putString("Username", uname);
				editor.putString("Password", pwd);
				editor.commit();
			} else {
				editor.putBoolean("saveLogin", false);
				editor.remove("Password");
				editor.commit();
			}
			// Each dialog cannot be cancelled and returns focus to the empty field on OK.
			if (uname.equals("")) {

				AlertDialog.Builder altDialog = new AlertDialog.Builder(
						LoginActivity.this);
				altDialog.setMessage("Username Cannot be empty");
				altDialog.setCancelable(false);
				altDialog.setNeutralButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {
								username.requestFocus();
							}
						});
				altDialog.show();

			} else if (pwd.equals("")) {
				// password is empty
				AlertDialog.Builder altDialog = new AlertDialog.Builder(
						LoginActivity.this);
				altDialog.setMessage("Password Cannot be empty");
				altDialog.setCancelable(false);
				altDialog.setNeutralButton("OK",

						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {
								password.requestFocus();
							}
						});
				altDialog.show();
			} else {
				// The URL is rebuilt from the field text only when a connection exists, so edits
				// to the server address take effect on this attempt.
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent) {

					commonurl = serverurl.getText().toString().trim();
					// Appends the fixed service path to the base the user typed; this is the same
					// form later saved as URL_LINK and trimmed back in onCreate.
					URL = commonurl + "/MobileAPI/AndroidWebservice.asmx";

					String[] val = { uname, pwd };
					// The username arrives as params[0] and the password as params[1] in
					// doInBackground.
					new LoadingProcess().execute(val);
				} else {
					Toast.makeText(
							getApplicationContext(),
							"Could not connect to server, Please verify internet connectivity",
							Toast.LENGTH_LONG).show();
				}
			}

		}
	});

}

@Override
protected void onResume() {
	super.onResume();
}

/**
 * Hides the server address row and sets changeUrl to true, so the next press calls expand.
 */
private void collapse() {
	// set Visibility
	layoutServerURL.setVisibility(View.GONE);
	btnChangeURL.setBackgroundResource(R.drawable.ic_show_url);
	changeUrl = true;
}

/**
 * Shows the server address row and sets changeUrl back to false, so the next press hides it again.
 */
private void expand() {
	// set Visibility
	layoutServerURL.setVisibility(View.VISIBLE);
	btnChangeURL.setBackgroundResource(R.drawable.ic_hide_url);
	changeUrl = false;
}

/**
 * Opens GPSDialog with FLAG_ACTIVITY_NEW_TASK.
 */
private void showGPSDisabledAlertToUser() {

	Intent in = new Intent(LoginActivity.this, GPSDialog.class);
	in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	startActivity(in);
}

private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;


/**
 * Collects the phone-state and fine-location permissions not yet granted and asks for them in one
 * request with code 124. When both are already granted, no request is made. Names in
 * permissionsNeeded are joined into one message, e.g. "You need to grant access to Read Phone
 * State, GPS".
 */
private void MultiplePermissions() {
	List<String> permissionsNeeded = new ArrayList<String>();

	final List<String> permissionsList = new ArrayList<String>();
	if (!addPermission(permissionsList,Manifest.permission.READ_PHONE_STATE))
		permissionsNeeded.add("Read Phone State");
	if (!addPermission(permissionsList,Manifest.permission.ACCESS_FINE_LOCATION))
		permissionsNeeded.add("GPS");
	if (permissionsList.size() > 0) {
		if (permissionsNeeded.size() > 0) {

			// Need Rationale
			String message = "You need to grant access to " + permissionsNeeded.get(0);
			for (int i = 1; i < permissionsNeeded.size(); i++)
				message = message + ", " + permissionsNeeded.get(i);

		}
		requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
				REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
		return;
	}
}

/**
 * Adds the permission to the list whenever it is not granted. Returns false only when it is not
 * granted and the system says no rationale is due, as before a first request. Granted permissions,
 * and ones that need a rationale, return true.
 */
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
		// Both permissions default to granted, and the loop overwrites them with real results. The
		// empty result arrays delivered for an interrupted request therefore leave both counted as
		// granted.
		Map<String, Integer> perms = new HashMap<String, Integer>();
		// Initialize the map with both permissions
		perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
		perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
		// Fill with actual results from user
		for (int i = 0; i < permissions.length; i++)
			perms.put(permissions[i], grantResults[i]);
		// Check for both permissions
		if (perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
				&& perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			// All Permissions Granted

		} else {
			// A denial of either permission closes the login screen.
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
 * Runs one login attempt: the dialog on the UI thread, the version check and SOAP call on a
 * background thread, then result handling back on the UI thread. The result string is the marker
 * Older, a reply from Connection, or null when doInBackground caught an exception.
 */
class LoadingProcess extends AsyncTask<String, String, String> {

	ProgressDialog progressDialog;

	TelephonyManager mTeleMgr;
	/**
	 * package_name is read from the activity when the task is created, for the store links built
	 * in onPostExecute.
	 */
	String guid, package_name= getPackageName();
	PackageInfo mPackageInfo;
@Override
protected void onPreExecute() {
	super.onPreExecute();
	// A failure to show the dialog is only logged; the task still goes on.
	try {
		progressDialog = new ProgressDialog(LoginActivity.this);
		progressDialog.setMessage("Authenticating...");
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(false);
		progressDialog.show();
	} catch (WindowManager.BadTokenException bte) {
		bte.printStackTrace();
	}catch (Exception e) {
		e.printStackTrace();
	}
}

@Override
protected String doInBackground(String... params) {
	String st = null;

	try {
		mTeleMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);//phone

		// The login request is sent only when web_update finds no newer store version; otherwise
		// the marker Older makes onPostExecute ask for an update.
		if (web_update()) {
			// remember the user name and server url; the password is not kept
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("USER_NAME",params[0]);
			editor.remove("PASSWORD");
			editor.putString("URL_LINK",URL);
			editor.commit();

			// code for inches & density pixels
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Example: 720 x 1280 pixels at 320 dpi on both axes gives 2.25 and 4.0 inches;
			// squared that is 5.0625 + 16 = 21.0625, and the root is about 4.589, sent as 4.59.
			double x = Math.pow(dm.widthPixels / dm.xdpi,2);
			double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
			double screenInches = Math.sqrt(x + y);
			Display mDisplay= getWindowManager().getDefaultDisplay();
			// Built from Display.getWidth and getHeight, which return sizes in pixels.
			String mDensityPixels= mDisplay.getWidth() +"dp X "
					+ mDisplay.getHeight()+"dp";

			mPackageInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);

			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME1);

			request.addProperty("username", params[0]);

			request.addProperty("password", params[1]);

			// An empty guid is sent on this login call.
			request.addProperty("guid", "");

			request.addProperty("IPAddress", IPAddressManager.getIPAddress(true));

			// MobileInfo is one semicolon-separated list of label:value pairs. getDeviceId needs
			// the phone-state permission, and any exception thrown here leaves st null.
			request.addProperty("MobileInfo", "IMEI No:" + mTeleMgr.getDeviceId() + ";Brand:"
					+ Build.BRAND +  ";Model:"
					+ Build.MODEL +";Display Inches:"
					+ new DecimalFormat("##.##").format(screenInches)+";Density Pixels:"+mDensityPixels+";Android Version Release:"
					+ android.os.Build.VERSION.RELEASE
					+ ";OS Version:"
					+ System.getProperty("os.version")
					+ ";Device:" + Build.DEVICE + ";Product:"
					+ Build.PRODUCT + ";Display:" + Build.DISPLAY
					+ ";CPU_ABI:" + Build.CPU_ABI + ";CPU_ABI2:"
					+ Build.CPU_ABI2 + ";Unknown:" + Build.UNKNOWN
					+ ";Hardware:" + Build.HARDWARE + ";ID:"
					+ Build.ID + ";Manufaturer:"
					+ Build.MANUFACTURER + ";User:" + Build.USER
					+ ";App Version:" + mPackageInfo.versionName);

			Connection con = new Connection();
			// The reply is handed unchanged to onPostExecute.
			st = con.checkprogress(request, SOAP_ACTION1, URL);

		} else {
			st = "Older";
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
	return st;
}

@Override
protected void onPostExecute(final String result) {
	try {
		// Older and Timeout are plain markers checked before any JSON parsing.
		if (result.equals("Older")) {
			AlertDialog.Builder altDialog = new AlertDialog.Builder(
					LoginActivity.this);
			altDialog.setTitle("The App is not updated");
			altDialog.setMessage("Please update the app to the latest version");
			altDialog.setCancelable(false);
			// UPDATE opens the listing through the market scheme, and falls back to the web
			// listing when no app handles that scheme.
			altDialog.setNeutralButton("UPDATE",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0,
								int arg1) {
							try {
								startActivity(new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("market://details?id="
												+ package_name)));
							} catch (ActivityNotFoundException anfe) {
								startActivity(new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("http://play.google.com/store/apps/details?id="
												+ package_name)));
							}
							arg0.cancel();
						}
					});
			altDialog.show();
			progressDialog.dismiss();

		} else if (result.equals("Timeout")) {
			Toast.makeText(getApplicationContext(),
					"Cannot connect to server, Please try again",
					Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
		} else {
			// A reply that is neither marker must be a JSON object; anything else raises
			// JSONException and is shown raw in a toast.
			JSONObject jobj = new JSONObject(result);
			if (jobj.has("GUID")) {
				// Every one of these keys is required. getString throws JSONException on a missing
				// key, so nothing is saved and the raw reply is shown instead.
				guid = jobj.getString("GUID").trim();
				serverDate = jobj.getString("CurrentDateTime");
				offlinelimit = jobj.getString("OfflineLimit");
				flag = jobj.getString("Flag");
				mServerGMT = jobj.getString("GMT");
				type = jobj.getString("Type");
				GPSOption = jobj.getString("GPS");
				EngineerCode = jobj.getString("EngineerCode");
				MaterialType_Option = jobj.getString("MaterialTypeOption");
				HoursSpent_Option = jobj.getString("HoursSpentOption");
				rights = jobj.getString("rights");
				probability=jobj.getString("Probability");

				System.out.println("Flag ----------- " + flag);
				System.out.println("Type ----------- " + type);

				// The server time must match this English pattern: month name, day, year and a
				// 12-hour time with an AM/PM marker.
				SimpleDateFormat df = new SimpleDateFormat(
						"MMMM d, yyyy hh:mm:ss a", Locale.ENGLISH);
				final SharedPreferences preference = PreferenceManager
						.getDefaultSharedPreferences(LoginActivity.this);
				try {
					Date startDate = df.parse(serverDate);
					Date csTime = new Date();
					// Positive when the server clock is ahead: a server time 90,000 ms later than
					// the device stores DATE as 90000.
					datess = startDate.getTime() - csTime.getTime();
					Log.i("Login", "Android 6.0 DateFormat "
							+ startDate.toString());
					Log.i("Login", "Android 6.0 DateFormat csTime "
							+ csTime.toString());
					Log.i("Login", "GUID received");
					Log.i("Login", "Date " + datess);
					Log.i("Login", "OffLineLimit " + offlinelimit);
					// GMT must be a whole number. If parsing fails here, NumberFormatException
					// escapes before the commit, and the outer catch shows the could-not-connect
					// toast.
					Log.i("Login",
							"GMT " + Long.parseLong(mServerGMT));

					SharedPreferences.Editor editor = preference.edit();
					editor.putString("GUID", guid);
					editor.putLong("DATE", datess);
					editor.putString("OffLineLimit", offlinelimit);
					editor.putString("Flag", flag);
					editor.putLong("GMT", Long.parseLong(mServerGMT));
					editor.putString("Type", type);
					// The username is read from the field again, not from params. ServerURL stores
					// the base address without the service path.
					editor.putString("Username",
							username.getText().toString().trim());
					editor.putString("GPS", GPSOption);
					editor.putString("EngineerCode", EngineerCode);
					editor.putString("MaterialType_Option",
							MaterialType_Option);
					editor.putString("HoursSpent_Option", HoursSpent_Option);
					editor.putString("rights", rights);
					editor.putString("ServerURL",serverurl.getText().toString().trim());
					editor.commit();
					// PROBABILITY goes to TinyDB rather than to the shared preferences.
					tinyDB.putString("PROBABILITY",probability);

				} catch (ParseException e) {
					// On a date that does not parse, none of these values are stored, yet the code
					// below still opens the home screen.
					e.printStackTrace();
				}


				if (guid != null) {

					Log.i("Login",
							"GMT " + preference.getLong("GMT", 0));
					Log.i("Login",
							"DATE " + preference.getLong("DATE", 0));

					// Any running location service is stopped before switching screens.
					stopService(new Intent(LoginActivity.this,
							UpdateEngineerLocation.class));

					progressDialog.dismiss();
					Intent in = new Intent(LoginActivity.this,
							NewHomeTab.class);
					in.putExtra("pageno", "1");
					startActivity(in);
					// finish drops the login screen from the back stack; the slide animation is
					// set right after startActivity and finish so that it applies to this switch.
					finish();
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				}
			} else if (jobj.has("Exception")) {
				// The server's message text is shown as is, and OK clears the password field for
				// another attempt.
				String exceptionText = jobj.getString("Exception");
				System.out.println(" Exception " + exceptionText);
				AlertDialog.Builder altDialog = new AlertDialog.Builder(
						LoginActivity.this);
				altDialog.setMessage(exceptionText);
				altDialog.setCancelable(false);
				altDialog.setNeutralButton("OK",

						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface arg0, int arg1) {
								password.setText("");
								password.requestFocus();
							}
						});
				altDialog.show();
				progressDialog.dismiss();
			} else {
				// A JSON reply with neither key only closes the dialog, leaving the user on the
				// form.
				progressDialog.dismiss();
			}
		}
	} catch (JSONException e) {
		Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT)
				.show();
		e.printStackTrace();
		progressDialog.dismiss();
	}catch (Exception e) {
		e.printStackTrace();
		Toast.makeText(getApplicationContext(),
				"Sorry, we couldn't connect to server",
				Toast.LENGTH_SHORT).show();
		progressDialog.dismiss();
	}

}
}

// compares the installed version with the one listed on the Play Store;
// returns false only when the store has a newer version
private boolean web_update() {
	// Every exception, such as an HTTP error status, no network, too few matched elements or a
	// version that does not parse, leaves value true, so this check cannot block a login.
	String package_name = getPackageName();
	boolean value = true;
		try {
			PackageManager manager = getApplicationContext()
					.getPackageManager();
			PackageInfo info = manager.getPackageInfo(package_name, 0);
			String curVersion1 = info.versionName;
			Document doc = Jsoup
					.connect(
							"https://play.google.com/store/apps/details?id="+ getPackageName() + "&hl=en")
					.timeout(30000)
					.userAgent(
							"Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
					.referrer("http://www.google.com").get();

			Elements e = doc.select(".hAyfc .htlgb");
			// The eighth element matched by the selector is taken as the store version text; fewer
			// than eight matches throw and fall through to true.
			Element e2 = e.get(7);
			String newVersion1 = e2.ownText();
			Log.i("Login", "newVersion - " + newVersion1);
			Log.i("Login", "curVersion - " + curVersion1);

			// Only a strictly greater store value sets false; an older store version keeps the
			// default true.
			if (value(newVersion1) > value(curVersion1))
				value = false;
			if (value(curVersion1) == value(newVersion1))
				value = true;
		}catch (HttpStatusException e){
			value=true;
		}catch (UnknownHostException e) {
			e.printStackTrace();
			value = true;
		}
		catch (Exception e) {
			e.printStackTrace();
			value = true;
		}
	return value;

}
	// turns a dotted version string into a number, two decimal digits per part
	private long value(final String string) {
		// Splits at the last dot and recurses on the left part: 1.2.3 gives (1 * 100 + 2) * 100 +
		// 3 = 10203, and 1.10 gives 110. Each part must be a plain number, or Long.valueOf throws
		// NumberFormatException.
		String s = string.trim();

		long val = 0;

		if (s.contains(".")) {
			final int index = s.lastIndexOf(".");
			val = value(s.substring(0, index)) * 100
					+ value(s.substring(index + 1));

		} else {
			val = Long.valueOf(s);
		}
		return val;
	}
}
