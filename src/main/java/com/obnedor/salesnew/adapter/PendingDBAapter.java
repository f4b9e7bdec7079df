/*
 * Wraps a writable SQLite database from DatabaseHelper and writes pending-work rows into four
 * tables. Call open() before any insert and close() afterwards, since the database field is set
 * only in open(). Each insert is an INSERT OR REPLACE with positional placeholders filled by
 * bindArgs, which turns every argument into a string. Any exception is printed and swallowed, so
 * callers get no sign that a write failed.
 */
package com.obnedor.salesnew.adapter;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obnedor.salesnew.helper.DatabaseHelper;

public class PendingDBAapter {

	/**
	 * Null until open() runs. An insert made before that throws inside its try and is only
	 * printed, while close() before open() throws to the caller.
	 */
	SQLiteDatabase sqliteDB;
	DatabaseHelper dbHelper;
	Context context;
	
	public PendingDBAapter(Context context) {
		
		this.context = context;
		dbHelper = new DatabaseHelper(context,
				DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
	}
	/**
	 * Returns this so calls can chain, for example new PendingDBAapter(ctx).open() followed by an
	 * insert.
	 */
	public PendingDBAapter open() throws SQLException {

		sqliteDB = dbHelper.getWritableDatabase();
		return this;
	}

	
	/**
	 * Returns null if open() has not been called.
	 */
	public SQLiteDatabase getDatabaseInstance() {
		return sqliteDB;
	}
	
	public void close() {

		sqliteDB.close();
	}

	// Bound values are stored as text; null becomes "null" as before
	private static Object[] bindArgs(String... values) {
		// Every column receives text, so the column's SQLite type affinity decides how the value
		// is stored. For example, "12.97" bound to a REAL column is stored as a number.
		Object[] args = new Object[values.length];
		for (int i = 0; i < values.length; i++) {
			args[i] = String.valueOf(values[i]);
		}
		return args;
	}
	
	// ===========Insert into pending jobs================
		public void insertPendingJobs(String page_number, String guid,
				String tick, String atm, String subcallType, String calldates,
				String latitudes, String longitudes, String total_rec,
				String total_Pages, String strResponse,
				String strContactNumber, String subStatus, String cActivity,
				String lockactivity, String callAccept, String ProdCategory,String Eng_Code,String Engineer,String Sla,String Allocation) {

			try {

				// If the table has a primary or unique key that the new row matches, the old row
				// is deleted and replaced instead of the insert failing. The 21 arguments map to
				// the columns by position, so atm fills CONTACT_PERSON, subcallType fills
				// CUSTMER_NAME and strResponse fills PRODUCT. Keep both lists in the same order.
				sqliteDB.execSQL("INSERT OR REPLACE INTO pending_site_call_list"
						+ "(PAGE_NUMBER,GUID, TICKET_NUMBER,CONTACT_PERSON,CUSTMER_NAME,CALL_DATE,"
						+ "LATITUDE,LONGITUDE,TOTAL_CALLS, TOTAL_PAGES,PRODUCT,CONTACT_NUMBER,"
						+ "SUB_STATUS,C_ACTIVITY,LOCK_ACTIVITY,CALL_ACCEPTED,PRODUCT_CATEGORY,"
						+ "ENG_CODE,ENGINEER,SLA,ALLOCATION)"
						+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						bindArgs(page_number, guid, tick,
						atm, subcallType, calldates,
						latitudes, longitudes, total_rec,
						total_Pages, strResponse,
						strContactNumber, subStatus,
						cActivity, lockactivity, callAccept,
						ProdCategory, Eng_Code, Engineer, Sla, Allocation));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public void insertPendingInstallation(String page_number, String guid,
				String tick, String atm, String subcallType, String calldates,
				String latitudes, String longitudes, String total_rec,
				String total_Pages, String strResponse,
				String strContactNumber, String subStatus, String cActivity,
				String lockactivity, String callAccept, String ProdCategory,String Eng_Code,String Engineer ,String Sla,String Allocation) {

			try {

				// Same 21 columns and argument order as insertPendingJobs, written to the
				// installation table.
				sqliteDB.execSQL("INSERT OR REPLACE INTO pending_installation_call_list"
						+ "(PAGE_NUMBER,GUID, TICKET_NUMBER,CONTACT_PERSON,CUSTMER_NAME,CALL_DATE,"
						+ "LATITUDE,LONGITUDE,TOTAL_CALLS, TOTAL_PAGES,PRODUCT,CONTACT_NUMBER,"
						+ "SUB_STATUS,C_ACTIVITY,LOCK_ACTIVITY,CALL_ACCEPTED,PRODUCT_CATEGORY,"
						+ "ENG_CODE,ENGINEER,SLA,ALLOCATION)"
						+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						bindArgs(page_number, guid, tick,
						atm, subcallType, calldates,
						latitudes, longitudes, total_rec,
						total_Pages, strResponse,
						strContactNumber, subStatus,
						cActivity, lockactivity, callAccept,
						ProdCategory, Eng_Code, Engineer, Sla, Allocation));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		
		public void insertPMCalls(String page_number, String guid,
				String tick, String banks, String calldates, String latitudes,
				String longitudes, String total_rec, String total_Pages,
				String call_Type, String ProductDescription,
				String ContactPerson, String ContactNumber, String LastPMDate,String ProdCategory,String Eng_Code,String Engineer,String Location ,String Address) {

			try {
				
				// There are 19 placeholders for 19 arguments, mapped by position: banks fills
				// BANK_NAME and ProductDescription fills PRODUCT.
				sqliteDB.execSQL("INSERT OR REPLACE INTO pending_calls"
						+ "(PAGE_NUMBER,GUID, TICKET_NUMBER,BANK_NAME,CALL_DATE,"
						+ "LATITUDE,LONGITUDE,TOTAL_CALLS, TOTAL_PAGES,CALL_TYPE,PRODUCT,"
						+ "CONTACT_PERSON,CONTACT_NUMBER,LAST_PM_DATE,PRODUCT_CATEGORY,"
						+ "ENG_CODE,ENGINEER,LOCATION,ADDRESS)"
						+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						bindArgs(page_number, guid, tick,
						banks, calldates, latitudes,
						longitudes, total_rec, total_Pages,
						call_Type, ProductDescription,
						ContactPerson, ContactNumber,
						LastPMDate, ProdCategory, Eng_Code, Engineer, Location, Address));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		public void insertPendingOpportunities(String page_number, String guid,String enquiryno,
				String total_rec, String total_Pages, String stage, String probability, String substatus,
				String enquirydate, String excloseddate, String engineername, String account,
				String city, String address, String state, String pincode,String name,String mobile, String email,String latitude, String longitude,String ordervalue, 
				String opendate,String nextactivitydate,String principal,String acccode) {

			try {
				
				// There are 26 columns and 26 arguments, mapped by position; adding a column means
				// adding a placeholder and an argument in the same slot.
				sqliteDB.execSQL("INSERT OR REPLACE INTO pending_opportunities_call_list"
						+ "(PAGE_NUMBER,GUID,ENQUIRY_NUMBER,TOTAL_CALLS, TOTAL_PAGES, STAGE,"
						+ "PROBABILITY,SUBSTATUS,ENQUIRY_DATE,EXCLOSED_DATE,ENGINEER_NAME,"
						+ "ACCOUNT,CITY,ADDRESS,STATE,PINCODE,NAME,MOBILE,EMAIL,LATITUDE,"
						+ "LONGITUDE,ORDER_VALUE,OPEN_DATE,NEXT_ACTIVITYDATE,PRINCIPAL,ACCCODE)"
						+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						bindArgs(page_number, guid, enquiryno,
						total_rec, total_Pages, stage,
						probability, substatus, enquirydate,
						excloseddate, engineername,
						account, city, address, state, pincode, name, mobile, email, latitude, longitude, ordervalue, opendate,
						nextactivitydate, principal, acccode));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	
}
