/*
 * Owns the app's local SQLite schema: the table-name constants other code uses, the creation of
 * every table, and a rebuild when the stored version differs. The constructor ignores its name and
 * version arguments and always opens "mdmlsales" at version 5. SQLiteOpenHelper therefore calls
 * onCreate on a fresh install and onUpgrade when an older version is found. onUpgrade drops every
 * table and calls onCreate, so no stored rows survive a version change. Columns are mostly TEXT;
 * the exceptions are REAL coordinates in the pending lists, INTEGER autoincrement keys, SYNC_COUNT
 * and a BLOB for signatures.
 */
package com.obnedor.salesnew.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "mdmlsales";
	/**
	 * Raising this number makes onUpgrade discard and rebuild every table on devices that hold an
	 * older database.
	 */
	public static final int DATABASE_VERSION = 5;
	public static final String DATABASE_TABLE_FIELD = "field_table";
	public static final String DATABASE_TABLE_FIELDINSTALLATION = "field_table_install";
	public static final String TABLE_QUESTIONNARE_LIST = "QuestionnareList";
	public static final String TBL_REJECT_STATUS = "tbl_callreject_status";
	public static final String TBL_MATERIAL_MASTER = "tbl_material_master";
	public static final String TBL_CLOSURE_SUBSTATUS = "tbl_closure_substatus";
	public static final String ALLOCATION_DETAILS = "allocationdetails";
	public static final String TBL_SUB_STATUS = "tbl_sub_status";
	public static final String TBL_RESPONSE_CATEGORY = "tbl_response_category";
	public static final String TBL_PENDING_JOBS = "pending_site_call_list";
	public static final String TBL_PENDING_INSTALLLATION = "pending_installation_call_list";
	public static final String CANCEL_OR_FOLLOWUP = "tbl_cancel_or_followup";
	public static final String TABLE_FILE_ATTACH = "file_attachments";
	public static final String TABLE_SIGN_ATTACH = "sign_attachments";
	public static final String TABLE_IS_FILE_ATTACHED = "attached_files";
	public static final String TABLE_QUESTIONNAIRE_FILE_ATTACH = "fileattachment_for_questionnaire";
	public static final String TBL_SAVE_JOBS = "tbl_save_jobs";
	public static final String DATABASE_TABLE_SYNC = "sync_table";
	public static final String TBL_UPDATE_ORDER = "tbl_update_order";
	public static final String TBL_PENDING_PM = "pending_calls";
	public static final String TABLE_ANSWERS_OF_QUESTIONNAIRE = "quetionnaire_answers";
	public static final String TABLE_QUESTIONNAIRE_CLOSE = "questionnaire_completed";
	public static final String TBL_PENDING_OPPORTUNITIES = "pending_opportunities_call_list";
	public static final String TBL_JOB_CLOSE = "site_call_closure_table";

	/**
	 * The name and version arguments are ignored: callers always get DATABASE_NAME at
	 * DATABASE_VERSION, and only context and factory are passed on.
	 */
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, DATABASE_NAME, factory, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All statements share one try, so the first failing CREATE skips every table after it.
		// The exception is swallowed, so SQLiteOpenHelper still treats creation as successful and
		// records the version. The skipped tables stay absent until the next version change.
		try {
			// This table and the other lookup tables created without a PRIMARY KEY keep duplicate
			// rows: inserting the same values again adds a second copy.
			db.execSQL("CREATE TABLE " + DATABASE_TABLE_SYNC
					+ "(KEYS TEXT, SUBVALS TEXT, DEFS TEXT)");

			db.execSQL("CREATE TABLE " + TBL_SUB_STATUS
					+ "(KEYS TEXT, SUBVALS TEXT)");

			db.execSQL("CREATE TABLE " + ALLOCATION_DETAILS
					+ "(ENGNAME TEXT, CALLCOUNT TEXT, ENGID TEXT, LASTLOGIN TEXT)");

			db.execSQL("CREATE TABLE " + TBL_RESPONSE_CATEGORY
					+ "(RESPONSE_CATEGORY TEXT, PRODUCT_CATEGORY TEXT)");

			// FIELDID is the primary key, so a plain insert of an existing id fails with a
			// constraint error and only one row per id is kept.
			db.execSQL("CREATE TABLE " + DATABASE_TABLE_FIELD
					+ "(FIELDID TEXT PRIMARY KEY, FIELDVALUES TEXT, FIELDDEF TEXT)");

			db.execSQL("CREATE TABLE "
					+ DATABASE_TABLE_FIELDINSTALLATION
					+ "(FIELDID TEXT PRIMARY KEY, FIELDVALUES TEXT, FIELDDEF TEXT)");

			// TICKET_NUMBER is unique here. LATITUDE and LONGITUDE are REAL in the pending lists,
			// while the closure and follow-up tables store them as TEXT.
			db.execSQL("CREATE TABLE " + TBL_PENDING_PM
					+ "(PAGE_NUMBER TEXT, GUID TEXT, "
					+ "TICKET_NUMBER TEXT PRIMARY KEY, ATM_ID TEXT, BANK_NAME TEXT, "
					+ "CALL_DATE TEXT, LATITUDE REAL," + "LONGITUDE REAL, "
					+ "TOTAL_CALLS TEXT, TOTAL_PAGES TEXT,"
					+ "CALL_TYPE TEXT,PRODUCT TEXT,CONTACT_PERSON TEXT,CONTACT_NUMBER TEXT,LAST_PM_DATE TEXT,PRODUCT_CATEGORY TEXT,STAGE TEXT,ENG_CODE TEXT,ENGINEER TEXT,LOCATION TEXT,ADDRESS TEXT)");

			db.execSQL("CREATE TABLE "
					+ TABLE_ANSWERS_OF_QUESTIONNAIRE
					+ "(SRNO TEXT PRIMARY KEY, QUESTION_CODE TEXT,QUESTION TEXT, "
					+ "ANSWERS TEXT,MANDATORY_ANSWER TEXT,COMMENTS TEXT)");

			// AUTOINCREMENT makes ROWNO grow with each insert and never reuse a value freed by a
			// delete, so ROWNO order is insertion order.
			db.execSQL("CREATE TABLE "
					+ TABLE_QUESTIONNAIRE_CLOSE
					+ "(ROWNO INTEGER PRIMARY KEY AUTOINCREMENT,ATMID TEXT,CALL_TYPE TEXT,SRNO TEXT,"
					+ " NETWORK_STATUS TEXT,VISITED_DATE TEXT,ANSWERS TEXT,LATITUDE TEXT,LONGITUDE TEXT,TRACED_USING TEXT,UNIQUE_ID TEXT)");

			// This table and the installation table below share the same column list; a column
			// added to one is not added to the other.
			db.execSQL("CREATE TABLE "
					+ TBL_PENDING_JOBS
					+ "(PAGE_NUMBER TEXT, GUID TEXT, "
					+ "TICKET_NUMBER TEXT PRIMARY KEY, CONTACT_PERSON TEXT, CUSTMER_NAME TEXT, "
					+ "CALL_DATE TEXT, LATITUDE REAL," + "LONGITUDE REAL,C_ACTIVITY TEXT,LOCK_ACTIVITY TEXT,"
					+ "CALL_ACCEPTED TEXT, TOTAL_CALLS TEXT, TOTAL_PAGES TEXT,PRODUCT TEXT,CONTACT_NUMBER TEXT,SUB_STATUS TEXT,PRODUCT_CATEGORY TEXT,"
					+ "STAGE TEXT,ENG_CODE TEXT,ENGINEER TEXT,SLA TEXT,ALLOCATION TEXT)");

			db.execSQL("CREATE TABLE "
					+ TBL_PENDING_INSTALLLATION
					+ "(PAGE_NUMBER TEXT, GUID TEXT, "
					+ "TICKET_NUMBER TEXT PRIMARY KEY, CONTACT_PERSON TEXT, CUSTMER_NAME TEXT, "
					+ "CALL_DATE TEXT, LATITUDE REAL," + "LONGITUDE REAL,C_ACTIVITY TEXT,LOCK_ACTIVITY TEXT,"
					+ "CALL_ACCEPTED TEXT, TOTAL_CALLS TEXT, TOTAL_PAGES TEXT,PRODUCT TEXT,CONTACT_NUMBER TEXT,SUB_STATUS TEXT,PRODUCT_CATEGORY TEXT,"
					+ "STAGE TEXT,ENG_CODE TEXT,ENGINEER TEXT,SLA TEXT,ALLOCATION TEXT)");

			db.execSQL("CREATE TABLE "
					+ TBL_JOB_CLOSE
					+ "(ROWNO INTEGER PRIMARY KEY AUTOINCREMENT,SRNO TEXT,COMMENTS TEXT,ACTIVITY_DATE_TIME TEXT, LATITUDE TEXT, "
					+ "LONGITUDE TEXT,TRACED_USING TEXT,START_DATE TEXT,END_DATE TEXT,"
					+ "RESPONSE_CATEGORY TEXT,LAST_UPDATE_DATE TEXT,ACTIVITY_DATE TEXT,TIME_TAKEN TEXT,TYPE TEXT,UNIQUE_ID TEXT)");

			// SRNO is generated and TICKET_NO is not unique, so one ticket can hold any number of
			// attachment rows.
			db.execSQL("CREATE TABLE "
					+ TABLE_FILE_ATTACH
					+ "(SRNO INTEGER PRIMARY KEY AUTOINCREMENT, TICKET_NO TEXT,"
					+ "IMAGE_PATH TEXT, IMAGE_NAME TEXT, COMMENTS TEXT,"
					+ "IS_CAMERA_IMAGE TEXT, ATM_ID TEXT, TYPE TEXT)");

			// Keyed by ticket, so a ticket holds at most one signature row; SIGN_FILE holds raw
			// bytes as a BLOB.
			db.execSQL("CREATE TABLE "
					+ TABLE_SIGN_ATTACH
					+ "(TICKET_NUMBER TEXT PRIMARY KEY, SIGN_LOCATION TEXT, FILE_NAME TEXT,"
					+ "SIGN_FILE BLOB,PERSON_NAME TEXT, TYPE TEXT)");

			db.execSQL("CREATE TABLE "
					+ TABLE_QUESTIONNAIRE_FILE_ATTACH
					+ "(SRNO INTEGER PRIMARY KEY AUTOINCREMENT, TICKET_NO TEXT,"
					+ " QUESTION_CODE TEXT, IMAGE_PATH TEXT, IMAGE_NAME TEXT, COMMENTS TEXT,"
					+ "IS_CAMERA_IMAGE TEXT, ATM_ID TEXT)");

			// Holds one IS_ATTACHED row per ticket number.
			db.execSQL("CREATE TABLE "
					+ TABLE_IS_FILE_ATTACHED
					+ "(TICKET_NUMBER TEXT PRIMARY KEY, IS_ATTACHED TEXT)");

			// With no primary key, reloading questions without clearing the table leaves duplicate
			// rows.
			db.execSQL("CREATE TABLE "
					+ TABLE_QUESTIONNARE_LIST
					+ "(SRNO TEXT,QUESTION_CODE TEXT,QUESTION TEXT,ANSWERS_TYPE TEXT,"
					+ "MANADATORY_VALUES TEXT,DEFAULT_VALUE TEXT,QUESTION_TYPE TEXT)");

			db.execSQL("CREATE TABLE "
					+ CANCEL_OR_FOLLOWUP
					+ "(ROWNO INTEGER PRIMARY KEY AUTOINCREMENT,DOCKET_NUMBER TEXT,COMMENTS TEXT,ACTIVITY_DATE TEXT, LATITUDE TEXT, "
					+ "LONGITUDE TEXT,TRACED_USING TEXT, FLAG TEXT,SUB_STATUS TEXT,UNIQUE_ID TEXT)");
			db.execSQL("CREATE TABLE "
					+ TBL_UPDATE_ORDER
					+ "(ROWNO INTEGER PRIMARY KEY AUTOINCREMENT,UNIQUE_ID TEXT, DOCKET_NUMBER TEXT)");

			// Apart from USERNAME, GUID, TBL_NAME and the INTEGER SYNC_COUNT, the thirty COLn
			// columns are generic text slots whose meaning is set by whoever writes the row.
			db.execSQL("CREATE TABLE "
					+ TBL_SAVE_JOBS
					+ "(ROWNO INTEGER PRIMARY KEY AUTOINCREMENT,USERNAME TEXT, GUID TEXT,TBL_NAME TEXT,SYNC_COUNT INTEGER,COL1 TEXT,COL2 TEXT,COL3 TEXT,COL4 TEXT,COL5 TEXT,"
					+ "COL6 TEXT,COL7 TEXT,COL8 TEXT,COL9 TEXT,COL10 TEXT,COL11 TEXT,COL12 TEXT,COL13 TEXT,COL14 TEXT,COL15 TEXT,"
					+ "COL16 TEXT,COL17 TEXT,COL18 TEXT,COL19 TEXT,COL20 TEXT,COL21 TEXT,COL22 TEXT,COL23 TEXT,COL24 TEXT,COL25 TEXT,"
					+ "COL26 TEXT,COL27 TEXT,COL28 TEXT,COL29 TEXT,COL30 TEXT)");
			db.execSQL("CREATE TABLE " + TBL_REJECT_STATUS
					+ "(KEYS TEXT, SUBVALS TEXT)");
			db.execSQL("CREATE TABLE " + TBL_MATERIAL_MASTER
					+ "(MATERIAL_TYPE TEXT, PRODUCT_CATEGORY TEXT)");
			db.execSQL("CREATE TABLE " + TBL_CLOSURE_SUBSTATUS
					+ "(KEYS TEXT, SUBVALS TEXT)");

			// Keyed by ENQUIRY_NUMBER rather than a ticket number, so each enquiry has at most one
			// row.
			db.execSQL("CREATE TABLE "
					+ TBL_PENDING_OPPORTUNITIES
					+ "(PAGE_NUMBER TEXT, GUID TEXT, "
					+ "ENQUIRY_NUMBER TEXT PRIMARY KEY, "
					+ "TOTAL_CALLS TEXT, TOTAL_PAGES TEXT, STAGE TEXT, "
					+ "PROBABILITY TEXT, SUBSTATUS TEXT, ENQUIRY_DATE TEXT, EXCLOSED_DATE TEXT, ENGINEER_NAME TEXT, "
					+ "ACCOUNT TEXT, CITY TEXT, ADDRESS TEXT, STATE TEXT, PINCODE TEXT, NAME TEXT, MOBILE TEXT, "
					+ "EMAIL TEXT, LATITUDE REAL, LONGITUDE REAL, ORDER_VALUE TEXT, OPEN_DATE TEXT, "
					+ "NEXT_ACTIVITYDATE TEXT, PRINCIPAL TEXT, ACCCODE TEXT)");
		} catch (SQLiteException s) {
			s.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * oldVersion and newVersion are not consulted; every upgrade is the same drop and recreate,
	 * whatever the gap between versions.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// IF EXISTS lets the drops run even for tables that a partial onCreate never made.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_SYNC);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_FIELD);
			db.execSQL("DROP TABLE IF EXISTS "
					+ DATABASE_TABLE_FIELDINSTALLATION);
			db.execSQL("DROP TABLE IF EXISTS " + TBL_PENDING_PM);
			db.execSQL("DROP TABLE IF EXISTS "
					+ TABLE_ANSWERS_OF_QUESTIONNAIRE);
			db.execSQL("DROP TABLE IF EXISTS "
					+ TABLE_QUESTIONNAIRE_CLOSE);
			db.execSQL("DROP TABLE IF EXISTS " + TBL_PENDING_JOBS);
			db.execSQL("DROP TABLE IF EXISTS " + TBL_JOB_CLOSE);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_FILE_ATTACH);
			db.execSQL("DROP TABLE IF EXISTS "
					+ TABLE_QUESTIONNAIRE_FILE_ATTACH);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_IS_FILE_ATTACHED);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_QUESTIONNARE_LIST);
			db.execSQL("DROP TABLE IF EXISTS " + TBL_UPDATE_ORDER);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_SIGN_ATTACH);
			db.execSQL("DROP TABLE IF EXISTS " + TBL_REJECT_STATUS);
			db.execSQL("DROP TABLE IF EXISTS " + TBL_MATERIAL_MASTER);
			db.execSQL("DROP TABLE IF EXISTS " + TBL_CLOSURE_SUBSTATUS);
			db.execSQL("DROP TABLE IF EXISTS " + ALLOCATION_DETAILS);
			db.execSQL("DROP TABLE IF EXISTS " + TBL_SUB_STATUS);
			db.execSQL("DROP TABLE IF EXISTS " + TBL_RESPONSE_CATEGORY);
			db.execSQL("DROP TABLE IF EXISTS " + TBL_PENDING_INSTALLLATION);
			db.execSQL("DROP TABLE IF EXISTS " + CANCEL_OR_FOLLOWUP);
			db.execSQL("DROP TABLE IF EXISTS " + TBL_SAVE_JOBS);
			db.execSQL("DROP TABLE IF EXISTS " + TBL_PENDING_OPPORTUNITIES);
			// A new table must be added to this drop list as well as to onCreate. If one survives
			// here, its CREATE TABLE fails because the table already exists, and onCreate skips
			// every table after it.
			onCreate(db);

		} catch (SQLiteException s) {
			s.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
