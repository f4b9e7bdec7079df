/*
 * Shows a search-filter form for opportunity records and hands the chosen criteria back to the
 * activity that started it. onCreate fills the field, wildcard, call-type and probability spinners
 * from local SQLite lookup tables and wires the four date boxes to one shared date picker. The
 * search button checks that each entered date range is in order and then calls filterOption.
 * filterOption requires a network connection, packs every criterion into an Intent, returns it
 * through setResult and finishes. GPS state is checked on create, on resume and on each search,
 * and fine-location permission is requested on Android M and above.
 */
package com.obnedor.salesnew;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.obnedor.salesnew.helper.ConnectionDetector;
import com.obnedor.salesnew.helper.DatabaseHelper;
import com.obnedor.salesnew.helper.FinishAllActivity;
import com.obnedor.salesnew.helper.GPSDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only reads the database; its one output is the Intent given to setResult, so the caller must
 * start it for a result to receive the criteria.
 */
public class PendingOpportunityFilteration extends Activity{
	
	/**
	 * Selects the box the shared date picker writes into: 1 is the from date, 2 the to date, 3 the
	 * expected-close from date, 4 the expected-close to date; any other value makes updateDate do
	 * nothing.
	 */
	private int checkdatevalue;

	/**
	 * Date shared by the picker and updateDate; month is zero-based as in Calendar, so updateDate
	 * adds one before writing it.
	 */
	private int day, month, year;
	
	SQLiteDatabase readdata;
	
	DatabaseHelper dbHelper;

	/**
	 * Parallel lists filled row by row from the WildCard rows of sync_table, so index i in each
	 * comes from the same row.
	 */
	ArrayList<String> wildList 			= new ArrayList<String>();
	ArrayList<String> wildList_def 		= new ArrayList<String>();
	/**
	 * Parallel lists from field_table_install: id, display text and default flag at the same index
	 * describe one row.
	 */
	ArrayList<String> fieldListID 		= new ArrayList<String>();
	ArrayList<String>  fieldListVAL		= new ArrayList<String>();
	ArrayList<String>  fieldListDEF		= new ArrayList<String>();
	/**
	 * Parallel call-type display values and default flags read from the Substatus rows of
	 * sync_table.
	 */
	ArrayList<String> callTypeList 		= new ArrayList<String>();
	ArrayList<String> callTypeListdef 	= new ArrayList<String>();
	/**
	 * Probability entries from sync_table; adapted as is, with no default selection.
	 */
	ArrayList<String> listProbability   = new ArrayList<String>();
	
	String call_defs,wildlist_defs;
	String field_defa,guid;
	 
	/**
	 * fieldval is the field criterion returned to the caller; onCreate sets it from the first
	 * row's FIELDVALUES, and each spinner selection replaces it with the FIELDID at that index.
	 */
	String 	fieldval,pageno,f_JobType,gps_option;
	
	/**
	 * Array copies of the lists, so the spinner listener can index fieldID by the adapter
	 * position.
	 */
	String[] fieldID,fieldVALS,wild,wild_def,call_def,field_def;
	
	Spinner  chooseField,chooseCallType,chooseWildcard,sp_probability,sp_status;
		
	EditText fromDate,toDate,atm_ID,searchText,exp_fromdate,expdateto;
	
	Button  searchButton;

	ConnectionDetector cd;
	
	/**
	 * Refreshed by filterOption on each search; no other code here reads it.
	 */
	Boolean isInternetPresent   	= false;
	
	/**
	 * Request code that onRequestPermissionsResult matches to recognise the location request sent
	 * by MultiplePermissions.
	 */
	private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
	
	LocationManager mLocationManager;
	
	/**
	 * Static, so when the URL_LINK preference is empty the value set by an earlier instance stays.
	 */
	static String URL;
	
	/**
	 * Single id for the managed date dialog; all four date boxes share it and checkdatevalue
	 * decides which box gets the result.
	 */
	static final int DATE_DIALOG_ID = 1;
	
	/**
	 * Extra keys under which filterOption returns each criterion; the receiving activity must read
	 * the same strings.
	 */
	static final String KEY_PROBABILITY_OPPORTUNITYCALL = "fieldopportunity";			
    static final String KEY_FROM_DATE_OPPORTUNITYCALL = "fromDateSiteCall";				
    static final String KEY_TO_DATE_OPPORTUNITYCALL = "toDateSiteCall";					
    static final String KEY_CALL_TYPE_OPPORTUNITYCALL = "callTypeSiteCall";				
    static final String KEY_FIELD_OPPORTUNITYCALL = "fieldSiteCall";					
    static final String KEY_WILD_CARD_OPPORTUNITYCALL = "wildCardSiteCall";				
    static final String KEY_FIELD_TEXT_OPPORTUNITYCALL = "fieldTextSiteCall";			
    static final String KEY_EXP_DATE_FROM_OPPORTUNITYCALL = "fieldexpdatefrom";			
    static final String KEY_EXP_DATE_TO_OPPORTUNITYCALL = "fieldexpdateto";				
    static final String KEY_STATUS_OPPORTUNITYCALL = "fieldstatus";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pending_installations_filtrations);
		FinishAllActivity.finishActivity.add(PendingOpportunityFilteration.this);
		// Runtime permission requests exist only from Android M; older versions grant location at
		// install time.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		 {
			 MultiplePermissions();
		 }		
		cd = new ConnectionDetector(getApplicationContext());
		
		dbHelper = new DatabaseHelper(getApplicationContext(), DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
		
		// Stays open through every lookup query below and is closed once the probability rows are
		// read.
		readdata = dbHelper.getReadableDatabase();

		SharedPreferences lmPref = PreferenceManager.getDefaultSharedPreferences(PendingOpportunityFilteration.this);
		// URL and guid are replaced only by non-empty preference values.
		String link = lmPref.getString("URL_LINK", "");
		if(! (link.equalsIgnoreCase("")))
			 URL = link;

		String gu = lmPref.getString("GUID", "");
		if(! (gu.equalsIgnoreCase("")))
			guid = gu;
		
		// An empty string when unset, so showGPSDisabledAlertToUser opens nothing unless the
		// preference is exactly "Yes".
		gps_option =  lmPref.getString("GPS", "");
		// Passed back unchanged in the result Intent so the caller keeps its job type.
		f_JobType =  getIntent().getStringExtra("JobType");
		
		System.out.println("JobType" + f_JobType);
		
		Button btnNavigateBack = (Button)findViewById(R.id.btn_navigate_backInstall);
		
		btnNavigateBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) 
			{
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});
				
		fromDate 		= (EditText)findViewById(R.id.Siteedit_Search_From_DateInstall);
		toDate			= (EditText)findViewById(R.id.Siteedit_Search_To_DateInstall);		
		searchText		= (EditText)findViewById(R.id.Siteedit_Search_ValueInstall);
		chooseCallType	= (Spinner)findViewById(R.id.Sitespinner_Search_CallTypeInstall);
		chooseField  	= (Spinner)findViewById(R.id.Sitespinner_Search_FieldInstall);
		chooseWildcard	= (Spinner)findViewById(R.id.Sitespinner_Search_WildcardInstall);
		sp_probability	= (Spinner)findViewById(R.id.probability);
		sp_status	    = (Spinner)findViewById(R.id.Status);
		exp_fromdate   	= (EditText)findViewById(R.id.Siteedit_Search_From_Date_exp_from);
		expdateto		= (EditText)findViewById(R.id.Siteedit_Search_To_Date_exp_from);
		
		pageno = getIntent().getStringExtra("pageno");
		
		mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		// Only starts the GPS prompt; the form stays usable whether or not GPS is enabled.
		if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			
			showGPSDisabledAlertToUser();
		}
		
		Cursor fieldC = readdata.rawQuery("Select * from field_table_install", null);
		
		System.out.print(" getCOunt "+fieldC.getCount());
		 
		// With an empty table moveToFirst leaves the cursor after the last row, so the loop body
		// never runs and the lists stay empty.
		fieldC.moveToFirst(); 
		
		while (fieldC.isAfterLast()==false) {
			
			
   			 String fieldID 		= fieldC.getString(fieldC.getColumnIndex("FIELDID")); 
   			 String fieldsubVals 	= fieldC.getString(fieldC.getColumnIndex("FIELDVALUES")); 
   			 String fieldsdefs   	= fieldC.getString(fieldC.getColumnIndex("FIELDDEF")); 
   			 
   			fieldListID.add(fieldID);
   			fieldListVAL.add(fieldsubVals);
   			fieldListDEF.add(fieldsdefs);
   			
   			
   			
   			
   			// Reads index 0 on every pass, so after the loop fieldval holds the first row's
   			// FIELDVALUES whatever the row count.
   			fieldval = fieldListVAL.get(0);
   			
   			fieldC.moveToNext();
   		}
		
		fieldC.close();
				
		fieldID = fieldListID.toArray(new String[fieldListID.size()]);
		fieldVALS = fieldListVAL.toArray(new String[fieldListVAL.size()]);
		field_def = fieldListDEF.toArray(new String[fieldListDEF.size()]);
		
		// Takes the last row flagged "True" as the default; with defs False, True, True it picks
		// index 2, and with no flag it stays 0.
		int positions = 0 ;
		  for (int is = 0; is < fieldID.length; is++) 
		  {
			if(field_def[is].equals("True"))
			{
				positions =  is ;
			} 
		}
						
		ArrayAdapter<String> spinnerfArrayAdapter = new ArrayAdapter<String>(this,
		            android.R.layout.simple_spinner_item, fieldVALS); 
		    spinnerfArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // The drop down vieww
		    chooseField.setAdapter(spinnerfArrayAdapter);
		    
		    // Setting the selection makes the spinner report it to the listener added further
		    // down, which then replaces fieldval with that row's FIELDID.
		    chooseField.setSelection(positions);
		
		// WildCard rows have no default lookup, so the spinner opens on its first entry.
		Cursor wildC = readdata.rawQuery("Select SUBVALS,DEFS from sync_table where KEYS='WildCard'", null);
		 
		wildC.moveToFirst(); 
		
		while (wildC.isAfterLast()==false) {
			
					
   			 String subVals 	= wildC.getString(wildC.getColumnIndex("SUBVALS")); 
   			 String defs 		= wildC.getString(wildC.getColumnIndex("DEFS")); 
   			 
   			wildList_def.add(defs);
   			wildList.add(subVals);
   			
   			wildC.moveToNext();
   		}
		
		wildC.close();
		
		wild_def = wildList_def.toArray(new String[wildList_def.size()]);
		for (int i = 0; i < wild_def.length; i++) {
			System.out.println("String Array DEF == "+wild_def[i]);
		}
		
		wild = wildList.toArray(new String[wildList.size()]);
	
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, wild);

		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		chooseWildcard.setAdapter(spinnerArrayAdapter);  
		
		 // Same last-"True"-wins rule as the field spinner; 0 when no Substatus row is flagged.
		 int position = 0 ;
		
		Cursor callC = readdata.rawQuery("Select SUBVALS,DEFS from sync_table where KEYS='Substatus'", null);
		 
		callC.moveToFirst(); 
		
		while (callC.isAfterLast()==false) {
			
					
   			 String subVals 	= callC.getString(callC.getColumnIndex("SUBVALS")); 
   			 String defs 		= callC.getString(callC.getColumnIndex("DEFS")); 
   			
   			callTypeListdef.add(defs);
   			callTypeList.add(subVals);
   			  			
   			callC.moveToNext();
   		}
		
		callC.close();
		
		call_def = callTypeListdef.toArray(new String[callTypeListdef.size()]);
		
		  for (int ic = 0; ic < call_def.length; ic++) {
					if(call_def[ic].equals("True"))
					{
						position =  ic ;
					} 
				}
		
		String callType[] = callTypeList.toArray(new String[callTypeList.size()]);
		ArrayAdapter<String> spinnersArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, callType);

		spinnersArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // The drop down vieww
		chooseCallType.setAdapter(spinnersArrayAdapter);
		
		chooseCallType.setSelection(position); 
		
		Cursor readProbability = readdata.rawQuery("Select SUBVALS from sync_table where  KEYS = 'probability'", null);
		Log.i("FollowUp","ChkFollowup 2");
		
		readProbability.moveToFirst();
		
		while (readProbability.isAfterLast() == false) 
		{
			String subKeys = readProbability.getString(readProbability.getColumnIndex("SUBVALS")); 
			listProbability.add(subKeys);
			readProbability.moveToNext();
		}
		readProbability.close();
		// Closed here after the last query, so nothing later in this activity may query readdata.
		readdata.close();
		
		ArrayAdapter<String> spinnerArrayAdapter1 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, listProbability);
		spinnerArrayAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_probability.setAdapter(spinnerArrayAdapter1);
		
		// Stores the FIELDID at the chosen position, not the displayed text, so the caller gets
		// the id.
		chooseField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		 	    @Override
		 	    public void onItemSelected(AdapterView<?> adapterView, View view, int position,long id) {
		 	        // On selecting a spinner item
		 	    	
		 	    	fieldval = fieldID[position];
		 	       
		 	    }
		 	    @Override
		 	    public void onNothingSelected(AdapterView<?> arg0) {
		 			// Do nothing here		 	     
		 	    }
		 	});
		
		// The first tap on an unfocused EditText only gives it focus, so the focus listener opens
		// the picker on that tap and the click listener handles taps once it has focus.
		fromDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					checkdatevalue = 1;
					showDialog(DATE_DIALOG_ID);
				}
			}
		});
		
		// checkdatevalue must be set before the dialog opens, because onDateSet reads it only when
		// a date is chosen.
		fromDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				checkdatevalue = 1;
				showDialog(DATE_DIALOG_ID);
			}
		});
		
		// Same focus-and-click pair as the from date, with checkdatevalue 2.
		toDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {

					checkdatevalue = 2;

					showDialog(DATE_DIALOG_ID);

				}
			}

		});

		toDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				checkdatevalue = 2;

				showDialog(DATE_DIALOG_ID);
			}
		});
		
		
		// Expected-close from date; uses checkdatevalue 3.
		exp_fromdate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {

					checkdatevalue = 3;

					showDialog(DATE_DIALOG_ID);

				}
			}

		});

		exp_fromdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				checkdatevalue = 3;

				showDialog(DATE_DIALOG_ID);
			}
		});
		
		// Expected-close to date; uses checkdatevalue 4.
		expdateto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {

					checkdatevalue = 4;

					showDialog(DATE_DIALOG_ID);

				}
			}

		});

		expdateto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				checkdatevalue = 4;

				showDialog(DATE_DIALOG_ID);
			}
		});

		/** Get the current date */
		final Calendar cal = Calendar.getInstance();
		// Seeds the picker with today, since onCreateDialog builds it from year, month and day.
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DAY_OF_MONTH);
		
			
		searchButton = (Button)findViewById(R.id.Sitebutton_Search_ATMInstall);
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Only shows the GPS prompt; the search below still runs.
				if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) 
				{
					showGPSDisabledAlertToUser();
				} 
				
				
				// A filled from date selects the date-range check; the expected-close dates are
				// checked only when the from date is empty.
				if(!fromDate.getText().toString().trim().equals(""))
				{
					if(!toDate.getText().toString().trim().equals(""))
					{						
						// updateDate writes unpadded numbers such as 3-7-2024, which this pattern
						// still parses because dash separators split the numeric fields.
						SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy");

						try 
						{
							Date dateFrom = df.parse(fromDate.getText().toString());
							Date dateTo = df.parse(toDate.getText().toString());
							// Equal dates pass, since after is false for the same moment; only a
							// reversed range blocks the search.
							if(dateFrom.after(dateTo))
							{
								AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingOpportunityFilteration.this);			
								altDialog.setMessage("Date From cannot be greater than Date To");				
								altDialog.setCancelable(false);							
								altDialog.setNeutralButton("OK",new DialogInterface.OnClickListener() 
								{							
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
									
									}
								});							
								altDialog.show();
							}		
							else
							{				
								filterOption();		
							}
						}
						catch(ParseException e)
						{
							// A date typed in a form that fails to parse is only logged: no search
							// happens and no message is shown.
							e.printStackTrace();
						}
						catch(Exception some)
						{
							some.printStackTrace();
						}		
					}					
					else
					{
						// A one-sided range, from date without to date, is not checked and goes
						// straight to the search.
						filterOption();		
					}
				}
				else
				{
					// Same order check for the expected-close range, reached only when the from
					// date is empty.
					if(!exp_fromdate.getText().toString().trim().equals(""))
					{
						if(!expdateto.getText().toString().trim().equals(""))
						{						
							SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy");

							try 
							{
								Date expdateFrom = df.parse(exp_fromdate.getText().toString());
								Date expdateTo = df.parse(expdateto.getText().toString());
								if(expdateFrom.after(expdateTo))
								{
									AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingOpportunityFilteration.this);			
									altDialog
											.setMessage("'Expexcted Closed Date From' cannot be greater than 'Expexcted Closed Date To'");					
									altDialog.setCancelable(false);							
									altDialog.setNeutralButton("OK",new DialogInterface.OnClickListener() 
									{							
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
										
										}
									});							
									altDialog.show();
								}		
								else
								{				
									filterOption();		
								}
							}
							catch(ParseException e)
							{
								e.printStackTrace();
							}
							catch(Exception some)
							{
								some.printStackTrace();
							}
												
						} 
						
						else
						{
							filterOption();		
						}
					}
					else
					{
						// With neither from date nor expected-close from date filled, the search
						// runs without any date check.
						filterOption();		
					}
							
				}
				
			}

			

			// Runs after validation; without a connection it shows an alert and keeps the form
			// open, otherwise it returns the criteria and closes.
			private void filterOption() {
				
				isInternetPresent = cd.isConnectingToInternet(); 
				
				
				
				if (isInternetPresent) {
									
				String callType;
				
				// The "--Select--" placeholder is passed as an empty string, so the caller gets no
				// call-type value. So is no selection, left by an empty lookup table.
				if(chooseCallType.getSelectedItem() == null || chooseCallType.getSelectedItem().toString().trim().equals("--Select--"))
				{
					callType = "";
				}
				else
				{
					callType = chooseCallType.getSelectedItem().toString().trim();
				}
		
				// An empty wildcard spinner has no selected item, so the empty string is sent
				// instead.
				String wildCardval 	= chooseWildcard.getSelectedItem() == null ? "" : chooseWildcard.getSelectedItem().toString().trim();
				String fieldText 	= searchText.getText().toString().trim();
				String strStatus 	= sp_status.getSelectedItem().toString().trim();
				String strProbability;
				if(sp_probability.getSelectedItem() == null || sp_probability.getSelectedItem().toString().trim().equals("--Select--"))
				{
					strProbability = "";
				}
				else
				{
					strProbability = sp_probability.getSelectedItem().toString().trim();
				}
				
				
				
				// Strips percent signs, so an entry shown as 50% is sent as 50.
				strProbability	= strProbability.replace("%", "");
				String expfrmdate = exp_fromdate.getText().toString();
				String exptodate = expdateto.getText().toString();
				
				// Built without a target because it is only handed to setResult for the caller's
				// onActivityResult.
				Intent passPendingCalls = new Intent();// to pass search values to parent activity
				

				passPendingCalls.putExtra("fromOpportunityCallSearch","fromOpportunityCallSearch");
				passPendingCalls.putExtra("Getpage", "Site");
				// Date boxes are sent as typed, so an empty box reaches the caller as an empty
				// string.
				passPendingCalls.putExtra(KEY_FROM_DATE_OPPORTUNITYCALL,fromDate.getText().toString());
				passPendingCalls.putExtra(KEY_TO_DATE_OPPORTUNITYCALL,toDate.getText().toString());
				passPendingCalls.putExtra(KEY_CALL_TYPE_OPPORTUNITYCALL,callType);
				passPendingCalls.putExtra(KEY_FIELD_OPPORTUNITYCALL,fieldval);
				passPendingCalls.putExtra(KEY_WILD_CARD_OPPORTUNITYCALL,wildCardval);
				passPendingCalls.putExtra(KEY_FIELD_TEXT_OPPORTUNITYCALL,fieldText);
				passPendingCalls.putExtra(KEY_EXP_DATE_FROM_OPPORTUNITYCALL,expfrmdate);
				passPendingCalls.putExtra(KEY_EXP_DATE_TO_OPPORTUNITYCALL,exptodate);
				passPendingCalls.putExtra(KEY_STATUS_OPPORTUNITYCALL,strStatus);
				passPendingCalls.putExtra(KEY_PROBABILITY_OPPORTUNITYCALL,strProbability);
				// Page number always resets to 1, so a new search starts from the first page
				// whatever pageno this activity was opened with.
				passPendingCalls.putExtra("pageno", "1");
				passPendingCalls.putExtra("JobType", f_JobType);
				passPendingCalls.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Must be set before finish so the caller receives RESULT_OK with these extras.
				setResult(RESULT_OK, passPendingCalls);
				finish();

				} 
				else {
					AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingOpportunityFilteration.this);

					altDialog.setMessage("Please Check Your Network Connection");

					altDialog.setCancelable(false);

					altDialog.setNeutralButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									
								}
							});

					altDialog.show();
				}
		
				
			}
			
			
		});				
		
	}
	
	/**
	 * Writes the picker's date into the box picked by checkdatevalue as month-day-year, unpadded.
	 */
	private void updateDate() 										// Set value to textfield
	{

		if (checkdatevalue == 1) {

			// Adds one because DatePicker months are zero-based: a monthOfYear of 2 is written as
			// 3.
			fromDate.setText(new StringBuilder().append(month + 1).append('-')
					.append(day).append('-').append(year));
		} else if (checkdatevalue == 2) {

			toDate.setText(new StringBuilder().append(month + 1).append('-')
					.append(day).append('-').append(year));
		} else if (checkdatevalue == 3) {

			exp_fromdate.setText(new StringBuilder().append(month + 1).append('-')
					.append(day).append('-').append(year));
		} else if (checkdatevalue == 4) {

			expdateto.setText(new StringBuilder().append(month + 1).append('-')
					.append(day).append('-').append(year));
		}
	}
	
	@Override
	public void onBackPressed() 		//	coming back to old view using anim
	{
		super.onBackPressed();
		finish();

		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	/**
	 * Saves the chosen date in the shared fields before updateDate reads them.
	 */
	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int yr, int monthOfYear, int dayOfMonth) {

			year = yr;
			month = monthOfYear;
			day = dayOfMonth;

			updateDate();
		}
	};
	
	/**
	 * Managed dialog: built once for DATE_DIALOG_ID and reused on later showDialog calls, so the
	 * date it opens on is the one current when it was first created.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		switch (id) {

		case DATE_DIALOG_ID:

			dialog = new DatePickerDialog(this, dateListener, year, month, day);

			break;

		default:

			// Unknown ids get null, so only DATE_DIALOG_ID shows anything.
			dialog = null;

			break;
		}

		return dialog;
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
		readdata.close();
	}	
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		// Re-checked on resume so the user is asked again after coming back from somewhere GPS
		// could have been turned off.
		if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) 
		{
			showGPSDisabledAlertToUser();
		}
		
	}
	
	private void showGPSDisabledAlertToUser() {
		
		// The prompt opens only when the GPS preference is exactly "Yes"; any other value, empty
		// included, does nothing.
		if(gps_option.equals("Yes"))
		{
			Intent in = new Intent(PendingOpportunityFilteration.this,GPSDialog.class);
			// Adds FLAG_ACTIVITY_NEW_TASK to the launch of the GPSDialog activity.
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(in);
		}
			
	}

	/**
	 * Collects fine location if it is not granted and requests it in one call; when it is already
	 * granted the list is empty and no request is sent.
	 */
	private void MultiplePermissions() {
		 List<String> permissionsNeeded = new ArrayList<String>();
       
       final List<String> permissionsList = new ArrayList<String>();
       if (!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION))
           permissionsNeeded.add("GPS");
       
       
       // The request goes out whenever permissionsList is non-empty, whatever addPermission
       // returned.
       if (permissionsList.size() > 0) {
           if (permissionsNeeded.size() > 0) {
               // Need Rationale
               String message = "You need to grant access to " + permissionsNeeded.get(0);
               for (int i = 1; i < permissionsNeeded.size(); i++)
                   message = message + ", " + permissionsNeeded.get(i);
               }
           ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]),REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
           return;
       }

		
	}
	
	/**
	 * Adds the permission to permissionsList when it is not granted; returns false only when it is
	 * not granted and no rationale is to be shown, and true otherwise.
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
	
	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton("OK", okListener)
            .setNegativeButton("Cancel", null)
            .create()
            .show();
    }
	
	@Override
	public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) 
	{
    switch (requestCode) {
        case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {

            Map<String, Integer> perms = new HashMap<String, Integer>();
            // Seeded as granted, so a cancelled request with empty result arrays leaves the
            // activity open.
            perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
       
            
            // Each reported result overwrites the seed, so a real denial is what the check below
            // sees.
            for (int i = 0; i < permissions.length; i++)
                perms.put(permissions[i], grantResults[i]);
            
                // A denied location permission shows a toast and closes the filter screen without
                // returning a result.
                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                {
                	Toast.makeText(PendingOpportunityFilteration.this, "Some Permission is Denied", Toast.LENGTH_SHORT).show();
                	finish();
                }
            }
        
        break;
      default:
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }	
	}
}
