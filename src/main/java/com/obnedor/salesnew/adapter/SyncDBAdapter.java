/*
 * Wraps the app's SQLite database for storing sync data on the device. The constructor only builds
 * a DatabaseHelper, and open() must run before the other methods, because the inserts, deletes and
 * close() go through the sqliteDB field it sets. Each insert runs INSERT OR REPLACE with
 * parameters built by toArgs, so a row that breaks a unique or primary key constraint on its table
 * replaces the existing row instead of failing. The delete methods empty whole tables, except
 * deleteSaveJobs, which drops only rows past a sync count limit. close() ends use of the shared
 * handle until open() is called again.
 */
package com.obnedor.salesnew.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.obnedor.salesnew.helper.DatabaseHelper;

public class SyncDBAdapter {

    Context context;
    DatabaseHelper dbHelper;
    /**
     * Null until open() runs; the insert, delete and close methods dereference it, apart from
     * deleteSaveJobs.
     */
    SQLiteDatabase sqliteDB;


    public SyncDBAdapter(Context context) {
        this.context = context;
        // A null cursor factory selects SQLite's default cursors; the name and version come from
        // DatabaseHelper's constants.
        dbHelper=new DatabaseHelper(context,DatabaseHelper.DATABASE_NAME,null,DatabaseHelper.DATABASE_VERSION);

    }

    /**
     * Returns this so a call can be chained onto open(); an SQLiteException from the helper
     * reaches the caller.
     */
    public  SyncDBAdapter open() throws SQLiteException {
        sqliteDB=dbHelper.getWritableDatabase();
        sqliteDB=dbHelper.getReadableDatabase();
        return this;
        }
    /**
     * Gives callers the shared handle for queries this class does not offer; it is null before
     * open().
     */
    public SQLiteDatabase getDatabaseInstance()
    {
        return sqliteDB;
    }

    // bind arguments as text, the same way they were stored when concatenated into the SQL
    private static String[] toArgs(Object... values)
    {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            // String.valueOf turns a null argument into the text "null" rather than SQL NULL, and
            // the int sync_count into its digits, so 3 becomes "3".
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    public void insertRecords(String keyString, String subValString, String defValString)
    {
        sqliteDB.execSQL("INSERT OR REPLACE INTO sync_table(KEYS,SUBVALS,DEFS)VALUES(?,?,?)", toArgs(keyString, subValString, defValString));
    }
    public void close()
    {
        // Closes the handle every insert and delete method here uses, apart from deleteSaveJobs;
        // call open() again before using them.
        sqliteDB.close();
    }

    public void insertFields(String fid, String fval, String fdef)
    {
        sqliteDB.execSQL("INSERT OR REPLACE INTO field_table(FIELDID, FIELDVALUES, FIELDDEF)VALUES(?,?,?)", toArgs(fid, fval, fdef));
    }

    public void insertFieldsInstall(String fid, String fval, String fdef)
    {
        // Same columns as insertFields but in field_table_install; deleteSyncTable empties both
        // tables.
        sqliteDB.execSQL("INSERT OR REPLACE INTO field_table_install(FIELDID, FIELDVALUES, FIELDDEF)VALUES(?,?,?)", toArgs(fid, fval, fdef));
    }

    public void insertFileAttachments(String tno, String capturedImageFilePath, String imgname, String comment,String isCameraImage, String atmID,String Type)
    {
        // Arguments are bound in column-list order, so TICKET_NO gets tno and TYPE gets Type;
        // changing one list without the other stores values in the wrong columns.
        sqliteDB.execSQL("INSERT OR REPLACE INTO file_attachments(TICKET_NO,IMAGE_PATH,IMAGE_NAME,COMMENTS,IS_CAMERA_IMAGE,ATM_ID,TYPE) VALUES(?,?,?,?,?,?,?)", toArgs(tno, capturedImageFilePath, imgname, comment, isCameraImage, atmID, Type));
    }
    public void insertSignAttachments(String docketNumber, String location, String fileName, String personname, String type)
    {
        sqliteDB.execSQL("INSERT OR REPLACE INTO sign_attachments(TICKET_NUMBER,SIGN_LOCATION,FILE_NAME,PERSON_NAME,TYPE) VALUES(?,?,?,?,?)", toArgs(docketNumber, location, fileName, personname, type));
    }

    public void insertClosedQuestionnaire(String atmId, String strCallType, String docket_number, String networkStatus, String visitedTime, String answers, String latitudes, String longitudes, String traceUsing,String unique_id)
    {
        // Ten columns and ten arguments; SRNO takes docket_number and TRACED_USING takes
        // traceUsing.
        sqliteDB.execSQL("INSERT OR REPLACE INTO questionnaire_completed(ATMID,CALL_TYPE,SRNO, NETWORK_STATUS, VISITED_DATE,ANSWERS, LATITUDE, LONGITUDE, TRACED_USING,UNIQUE_ID) VALUES(?,?,?,?,?,?,?,?,?,?)", toArgs(atmId, strCallType, docket_number, networkStatus, visitedTime, answers, latitudes, longitudes, traceUsing, unique_id));
    }

    public void insertTechnicianMaster(String EngineerName, String CallCount, String EngineerID,String LastLoginDate)
    {
        sqliteDB.execSQL("INSERT OR REPLACE INTO allocationdetails(ENGNAME,CALLCOUNT,ENGID,LASTLOGIN)VALUES(?,?,?,?)", toArgs(EngineerName, CallCount, EngineerID, LastLoginDate));

    }

    public void insertClosedSiteCall(String srNumber, String strComments, String activityDateTime, String lat, String longi,String tracedUsing,String startDate,String endDate,String responseCategory,String lastUpdateDate,String activityDate,String activityTimeTaken,String type,String uniqueId)
    {
        // Fourteen columns, placeholders and arguments must stay aligned; TIME_TAKEN receives
        // activityTimeTaken.
        sqliteDB.execSQL("INSERT OR REPLACE INTO site_call_closure_table(SRNO, COMMENTS,ACTIVITY_DATE_TIME, LATITUDE, LONGITUDE,TRACED_USING,START_DATE,END_DATE,RESPONSE_CATEGORY,LAST_UPDATE_DATE,ACTIVITY_DATE,TIME_TAKEN,TYPE,UNIQUE_ID) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)", toArgs(srNumber, strComments, activityDateTime, lat, longi, tracedUsing, startDate, endDate, responseCategory, lastUpdateDate, activityDate, activityTimeTaken, type, uniqueId));

    }

    public void updateOrder(String uniqueId, String DOCKET_NUMBER)
    {
        // Adds a uniqueId and docket number pair to tbl_update_order, replacing a conflicting row;
        // no UPDATE statement runs.
        sqliteDB.execSQL("INSERT OR REPLACE INTO tbl_update_order(UNIQUE_ID,DOCKET_NUMBER)VALUES(?,?)", toArgs(uniqueId, DOCKET_NUMBER));

    }

    public void insertIntoAllAnswers(String srNumber, String questionCode, String questions, String answers, String mandatory_answer, String comments)
    {
        sqliteDB.execSQL("INSERT OR REPLACE INTO quetionnaire_answers(SRNO, QUESTION_CODE,QUESTION,ANSWERS,MANDATORY_ANSWER,COMMENTS)VALUES(?,?,?,?,?,?)", toArgs(srNumber, questionCode, questions, answers, mandatory_answer, comments));

    }

    public void insertIntoAllQuestions(String srNumber, String questionCode, String questions, String answers_type,String mandatory_values, String default_value, String qustionType)
    {
        sqliteDB.execSQL("INSERT OR REPLACE INTO QuestionnareList(SRNO, QUESTION_CODE,QUESTION,ANSWERS_TYPE,MANADATORY_VALUES,DEFAULT_VALUE,QUESTION_TYPE)VALUES(?,?,?,?,?,?,?)", toArgs(srNumber, questionCode, questions, answers_type, mandatory_values, default_value, qustionType));
    }

    public void deleteAllQuestions()
    {
        // Removes every row of QuestionnareList with no condition.
        sqliteDB.execSQL("DELETE FROM QuestionnareList");
    }

    public void deleteSyncTable()
    {
        // All eight deletes share one try and no transaction, so a failure such as a missing table
        // skips the deletes after it while those before it stay done; the exception is only
        // printed.
        try{
            sqliteDB.execSQL("DELETE FROM sync_table");
            sqliteDB.execSQL("DELETE FROM field_table");
            sqliteDB.execSQL("DELETE FROM tbl_sub_status");
            sqliteDB.execSQL("DELETE FROM tbl_response_category");
            sqliteDB.execSQL("DELETE FROM tbl_callreject_status");
            sqliteDB.execSQL("DELETE FROM tbl_closure_substatus");
            sqliteDB.execSQL("DELETE FROM tbl_material_master");
            sqliteDB.execSQL("DELETE FROM field_table_install");
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        catch (Exception e){
            e.printStackTrace();
        }


    }
    public void deleteAllAnswers()
    {
        sqliteDB.execSQL("DELETE FROM quetionnaire_answers");
    }

    public void insertQuestionnaireFileAttachments(String docket_Number,String question_code,String capturedImageFilePath,String imageName,String comments,String isCameraImage,String atmID){
        sqliteDB.execSQL("INSERT OR REPLACE INTO fileattachment_for_questionnaire(TICKET_NO,QUESTION_CODE,IMAGE_PATH,IMAGE_NAME,COMMENTS,IS_CAMERA_IMAGE,ATM_ID) VALUES(?,?,?,?,?,?,?)", toArgs(docket_Number, question_code, capturedImageFilePath, imageName, comments, isCameraImage, atmID));
    }

    public void insertIntoCancelPMOrFollowUp(String docket_number, String _comments, String activity_date, String _latitude, String _longitude,String tracedUsing,String _flag,String _SubStatus,String unique_id)
    {
        sqliteDB.execSQL("INSERT OR REPLACE INTO tbl_cancel_or_followup(DOCKET_NUMBER,COMMENTS, ACTIVITY_DATE, LATITUDE, LONGITUDE,TRACED_USING, FLAG,SUB_STATUS,UNIQUE_ID) VALUES(?,?,?,?,?,?,?,?,?)", toArgs(docket_number, _comments, activity_date, _latitude, _longitude, tracedUsing, _flag, _SubStatus, unique_id));

    }

    public void insertSubStatus(String keyString, String subValString)
    {
        sqliteDB.execSQL("INSERT OR REPLACE INTO tbl_sub_status(KEYS,SUBVALS)VALUES(?,?)", toArgs(keyString, subValString));
    }

    public void insertResponseCategory(String ResponseCategory, String ProductCategory)
    {
        sqliteDB.execSQL("INSERT OR REPLACE INTO tbl_response_category(RESPONSE_CATEGORY,PRODUCT_CATEGORY)VALUES(?,?)", toArgs(ResponseCategory, ProductCategory));
    }
    public void insertMaterialMaster(String Material_Type, String ProductCategory)
    {
        sqliteDB.execSQL("INSERT OR REPLACE INTO tbl_material_master(MATERIAL_TYPE,PRODUCT_CATEGORY)VALUES(?,?)", toArgs(Material_Type, ProductCategory));
    }

    public void insertClosureSubStatus(String keyString, String subValString)
    {
        sqliteDB.execSQL("INSERT OR REPLACE INTO tbl_closure_substatus(KEYS,SUBVALS)VALUES(?,?)", toArgs(keyString, subValString));
    }
    public void insertSaveJobs(String username,String guid,String tbl_name,int sync_count,String col1,String col2,String col3,String col4,String col5,String col6,String col7,String col8,String col9,String col10,String col11,String col12,String col13,String col14,String col15,String col16,String col17,String col18,String col19,String col20,String col21,String col22,String col23,String col24,String col25,String col26,String col27,String col28,String col29,String col30)
    {
        // Four fixed columns plus COL1 to COL30 make 34 columns, matched by 34 placeholders and 34
        // arguments; sync_count is the only int and is bound as its text.
        sqliteDB.execSQL("INSERT OR REPLACE INTO tbl_save_jobs(USERNAME,GUID,TBL_NAME,SYNC_COUNT,COL1,COL2,COL3,COL4,COL5,COL6,COL7,COL8,COL9,COL10," +
                "COL11,COL12,COL13,COL14,COL15,COL16,COL17,COL18,COL19,COL20,COL21,COL22,COL23,COL24,COL25,COL26,COL27,COL28,COL29,COL30)" +
                " VALUES(?,?,?,?,?,?,?,?,?," +
                "?,?,?,?,?,?,?,?,?,?,?," +
                "?,?,?,?,?,?,?,?,?,?," +
                "?,?,?,?)",
                toArgs(username, guid, tbl_name, sync_count, col1, col2, col3, col4, col5,
                        col6, col7, col8, col9, col10, col11, col12, col13, col14, col15, col16,
                        col17, col18, col19, col20, col21, col22, col23, col24, col25, col26,
                        col27, col28, col29, col30));
    }
    public void insertCallRejectStatus(String keyString, String subValString)
    {

        // deleteSyncTable clears this table too, with the sub-status, closure sub-status, response
        // category and material master tables.
        sqliteDB.execSQL("INSERT OR REPLACE INTO tbl_callreject_status(KEYS,SUBVALS)VALUES(?,?)", toArgs(keyString, subValString));

    }

    /**
     * Removes jobs whose SYNC_COUNT is above 2, that is 3 or more. The helper hands back the
     * database that open() shares with the other methods, so it stays open.
     */
    public void deleteSaveJobs()
    {
        try{
            // This local shadows the field, so the method gets its handle from the helper even if
            // open() was never called.
            SQLiteDatabase sqliteDB=dbHelper.getWritableDatabase();
            // The count only decides whether to run the delete and print a message; with
            // SYNC_COUNT values 1, 2, 3 and 5 the query finds two rows and the delete removes
            // those two.
            Cursor readSaveJobs=sqliteDB.rawQuery("Select * from tbl_save_jobs Where SYNC_COUNT >2",null);
            if(readSaveJobs.getCount()>0)
            {
                sqliteDB.execSQL("DELETE FROM tbl_save_jobs Where SYNC_COUNT >2");
                System.out.println("Sync Count >2 deleted");

            }
            readSaveJobs.close();
        }
        catch (SQLiteException e)
        {
            // Errors are printed and swallowed, so callers get no sign that the rows were kept.
            e.printStackTrace();
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

}
