/*
 * Uploads locally queued images and signatures to a SOAP web service, one row at a time.
 * uploadImage checks for a network, reloads the session GUID, service URL and user name from the
 * default preferences, then picks one pending row: a file_attachments row first, otherwise a
 * fileattachment_for_questionnaire row, otherwise a sign_attachments row. The image is re-encoded
 * into a byte array held in a field, and an UploadingProcess task sends it with the matching SOAP
 * method. The task's onPostExecute deletes the row when the JSON reply allows it and then calls
 * uploadImage again, so the shared fields and the uploading flag carry state between the service
 * and its tasks.
 */
package com.obnedor.salesnew;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.obnedor.salesnew.adapter.PendingDBAapter;
import com.obnedor.salesnew.helper.DatabaseHelper;
import com.obnedor.salesnew.helper.FileCompressing;
import com.obnedor.salesnew.helper.Utilities;
import com.obnedor.salesnew.helper.Connection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class AttachmentSendingService extends Service {

	public static final String SERVICE_RESULT = "com.obnedor.siemenscrm.AttachmentSendingService.REQUEST_PROCESSED";
	private static String SOAP_ACTION = "Synergy.ICRM/UploadImage";
	/**
	 * Set from Utilities in onCreate; it is static, so every instance and every task share it.
	 */
	private static String NAMESPACE ;
	/**
	 * Loaded from the URL_LINK preference on each pass; an empty preference keeps whatever was
	 * loaded before, which starts as null.
	 */
	private static String URL ;	
	private static String METHOD_NAME = "UploadImage";
	private static final String TAG = "AttachmentService";	
	/**
	 * Questionnaire images use their own SOAP method, which adds a QuestionCode property.
	 */
	private static String SOAP_ACTION_QUESTIONNAIRE_ATTACHMENT = "Synergy.ICRM/UploadImageQuestionnaires";
	private static String METHOD_NAME_QUESTIONNAIRE_ATTACHMENT = "UploadImageQuestionnaires";
	
	/**
	 * Used for signature uploads rather than image uploads.
	 */
	private static String ACK_SOAP_ACTION = "Synergy.ICRM/Acknowledgement";
	private static String ACK_METHOD_NAME = "Acknowledgement";
	String type;
	/**
	 * JPEG bytes of the image being sent. The task reads this field in doInBackground instead of
	 * taking it as a parameter, so it must be set before execute; uploadImage clears it at the
	 * start of each pass.
	 */
	byte[] base64Array;
	String ticketNumber = null;
	String questionCode = null;
	String imageName = null;
	String imagePath = null;
	String comments = null;
	String isCameraImage = null;
	String atmID = null;
	String guid,User;
	/**
	 * SRNO of the last camera attachment handed to a task; each start request resets it to "test".
	 */
	String chkDubId = "test";
	/**
	 * True from a task's onPreExecute until its onPostExecute; both run on the main thread, as
	 * onStartCommand does, so the flag is read and written on one thread.
	 */
	boolean uploading;
	String imgID;
	/**
	 * PNG bytes of the signature image for the Signature task; stays null if the file cannot be
	 * read.
	 */
	byte[] signArray;
	Bitmap signBitmap;
	String strFileName;
	String signLocation;
	String signPerson;
	/**
	 * Signature file on disk, kept after the task sends it so onPostExecute can delete the file
	 * once the row is removed; only uploadImage resets it.
	 */
	File fileLocation = null;	
	
	SharedPreferences preferences;

	//New Image compression
	FileCompressing imageCompression;
	Bitmap mutableImage; 

	LocalBroadcastManager broadcaster;
	DatabaseHelper dbHelper;
	SQLiteDatabase readdata;
	PendingDBAapter pDB;
	Utilities utilities;
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service only does work on start requests.
		return null;
	}

	
	public void onCreate(){
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);		
		// One helper serves the reads in uploadImage and the writable handles opened for deletes.
		dbHelper = new DatabaseHelper(this,DatabaseHelper.DATABASE_NAME,null,DatabaseHelper.DATABASE_VERSION);
		pDB = new PendingDBAapter(this);
		utilities = new Utilities();
		// NAMESPACE must be set before any SoapObject is built in the task.
		NAMESPACE = utilities.getNameSpace();
		imageCompression =new FileCompressing(this); //for image compression
	}

	/**
	 * Each start request runs one pass, and tries again a row whose earlier upload failed. Further
	 * rows are handled through the chain started in onPostExecute; while a task of that chain is in
	 * flight, a start request leaves the rows to it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!uploading) {
			chkDubId = "test";
			uploadImage();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Starts at most one upload per call. It runs on the main thread because both callers,
	 * onStartCommand and onPostExecute, run there, so the queries and image compression happen on
	 * that thread. Any exception is printed and the pass ends with no task, which also ends the
	 * chain.
	 */
	private void uploadImage(){
		
		// Asks the runtime to reclaim memory before large bitmaps are decoded; the call is only a
		// hint.
		System.gc();
		try{
			boolean netAvail =isNetworkAvailable();
			if(netAvail){	
				
				// Clearing the row fields first stops values from the previous row leaking into
				// this request, e.g. an old base64Array when the gallery decode below returns
				// null.
				ticketNumber = null;
				questionCode = null;
				imageName = null;
				imagePath = null;
				comments = null;
				isCameraImage = null;
				atmID = null;
				type = null;
				base64Array = null;
				signArray=null;
				strFileName=null;
				signLocation=null;
				fileLocation=null;
				
				preferences = PreferenceManager.getDefaultSharedPreferences(this);	
				 String gu = preferences.getString("GUID", "");
				    // An empty preference leaves guid unchanged, so a GUID read on an earlier pass
				    // is reused.
				    if(gu.equalsIgnoreCase("")){
					  
				    }else
				    guid = gu;
				    
				String link = preferences.getString("URL_LINK", "");
				    if(link.equalsIgnoreCase("")){
					  
				    }else
					URL = link;
				    
				String username = preferences.getString("USER_NAME", "");
				    if(username.equalsIgnoreCase("")){
					  
					}else
					User = username;
		
				readdata = dbHelper.getReadableDatabase();	
				
				
				// Highest SRNO first; e.g. rows 3, 7 and 9 give 9, and once 9 is deleted the next
				// pass gives 7.
				Cursor readAttachment = readdata.rawQuery("Select * from file_attachments ORDER BY SRNO DESC",null);
				if(readAttachment.getCount()>0){
					// Only the newest row is sent; the next one follows once this upload finishes
					readAttachment.moveToFirst();

					ticketNumber = readAttachment.getString(readAttachment.getColumnIndex("TICKET_NO"));				
					imagePath = readAttachment.getString(readAttachment.getColumnIndex("IMAGE_PATH"));
					imageName = readAttachment.getString(readAttachment.getColumnIndex("IMAGE_NAME"));
					comments = readAttachment.getString(readAttachment.getColumnIndex("COMMENTS"));
					isCameraImage = readAttachment.getString(readAttachment.getColumnIndex("IS_CAMERA_IMAGE"));
					atmID = readAttachment.getString(readAttachment.getColumnIndex("ATM_ID"));
					type = readAttachment.getString(readAttachment.getColumnIndex("TYPE"));
					imgID = readAttachment.getString(readAttachment.getColumnIndex("SRNO"));

					// With a null path no task is started and the row stays, so it is picked again
					// on the next start request.
					if (imagePath != null){

						// A null IS_CAMERA_IMAGE throws here and the outer catch ends the pass;
						// camera images get the user name and ATM ID passed to compressImage.
						if (isCameraImage.equals("Yes")) {

							mutableImage = imageCompression.compressImage(imagePath,User, atmID);
							File file = new File(imagePath);
							// The cast applies before the division, so the size is whole kilobytes
							// rounded down, e.g. 150000 bytes gives 146 KB; the value is only
							// logged.
							int file_size = (int) file.length()/1024;
							System.out.println("File Path : "+file.getPath()+", File size : "+file_size + " KB");						
							if(mutableImage!=null){
								int width=mutableImage.getWidth();
								int height=mutableImage.getHeight();
								Log.i(TAG,"width=" + width + "Height=" + height);
								//Convert Bitmap to byte[]
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								// The compressed bitmap is re-encoded as JPEG at quality 80; these
								// bytes, not the Bitmap, are what the task sends.
								mutableImage.compress(Bitmap.CompressFormat.JPEG, 80, baos);

								base64Array = baos.toByteArray();
								try {
									baos.close();

									// Order matters: doInBackground reads index 2 as the image
									// name and index 3 as the comments; index 4 is only logged.
									String []executes = new String[]{"Attachment",ticketNumber,imageName,comments,type}; 
									Log.i(TAG, "imgID = " + imgID);

									// Skip an image that is already being uploaded
									if(!chkDubId.equals(imgID)){
										// A start request sets chkDubId to "test", so its first
										// row always passes. If the same SRNO comes back in the
										// chain because it was not deleted, no second task is
										// started and the chain ends until the next start request.
										chkDubId = imgID;
										new UploadingProcess().execute(executes);
									}									

								} catch (FileNotFoundException e) { 
									// Any exception after the bytes are built deletes by
									// IMAGE_NAME, which removes every queued row sharing that
									// name, and no task is started.
									SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
									sqliteDB.delete("file_attachments", "IMAGE_NAME=?", new String[] {imageName });
									sqliteDB.close();
									e.printStackTrace();					

								} catch (IOException e) {		 
									SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
									sqliteDB.delete("file_attachments", "IMAGE_NAME=?", new String[] {imageName });
									sqliteDB.close();
									e.printStackTrace();
									mutableImage.recycle();
								}
							
								catch (Exception e) {
									SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
									sqliteDB.delete("file_attachments", "IMAGE_NAME=?", new String[] {imageName });
									sqliteDB.close();
									e.printStackTrace();
								}
							} else {
								// An image that cannot be decoded is removed like one that cannot
								// be read, so it does not stay at the head of the queue.
								SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
								sqliteDB.delete("file_attachments", "IMAGE_NAME=?", new String[] {imageName });
								sqliteDB.close();
							}
						}else {
							try {							
							      File file = new File(imagePath);
							      int file_size = (int) file.length()/1024;
							      System.out.println("File Path : "+file.getPath()+", File size : "+file_size + " KB");
								// Gallery images pass empty strings for the user name and ATM ID.
								mutableImage =  imageCompression.compressImage(imagePath,"","");
								// When decoding fails, base64Array stays null from the reset at
								// the start of the pass and the task below is still started,
								// whereas the camera branch deletes the row instead.
								if(mutableImage!=null){
									//Convert Bitmap to byte[]
									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									mutableImage.compress(Bitmap.CompressFormat.JPEG, 80, baos);
									base64Array = baos.toByteArray();
									baos.close();
								}

								String []executes = new String[]{"Attachment",ticketNumber,imageName,comments,type}; 
								// There is no duplicate check here, so chkDubId is neither tested
								// nor updated for gallery images.
								new UploadingProcess().execute(executes);

							} catch (FileNotFoundException e) {
								SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
								sqliteDB.delete("file_attachments", "IMAGE_NAME=?", new String[] {imageName });
								sqliteDB.close();
								e.printStackTrace();					
							} catch (IOException e) {
								e.printStackTrace();	
								SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
								sqliteDB.delete("file_attachments", "IMAGE_NAME=?", new String[] {imageName });
								sqliteDB.close();
							} 
							 catch (Exception e) {
								e.printStackTrace();					
								SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
								sqliteDB.delete("file_attachments", "IMAGE_NAME=?", new String[] {imageName });
								sqliteDB.close();
							}
						}
					}
				}else {
					// Questionnaire images are sent only when file_attachments is empty.
					Cursor readQuestionnaireAttachment = readdata.rawQuery("Select * from fileattachment_for_questionnaire ORDER BY SRNO DESC",null);
					if(readQuestionnaireAttachment.getCount()>0){
						readQuestionnaireAttachment.moveToFirst();
						// The loop overwrites the fields on every row, so the values left are from
						// the last row, which under SRNO DESC is the lowest SRNO; e.g. rows 4 and
						// 8 send row 4.
						while (!readQuestionnaireAttachment.isAfterLast()) {

							ticketNumber = readQuestionnaireAttachment.getString(readQuestionnaireAttachment.getColumnIndex("TICKET_NO"));
							questionCode = readQuestionnaireAttachment.getString(readQuestionnaireAttachment.getColumnIndex("QUESTION_CODE"));
							imagePath = readQuestionnaireAttachment.getString(readQuestionnaireAttachment.getColumnIndex("IMAGE_PATH"));
							imageName = readQuestionnaireAttachment.getString(readQuestionnaireAttachment.getColumnIndex("IMAGE_NAME"));
							comments = readQuestionnaireAttachment.getString(readQuestionnaireAttachment.getColumnIndex("COMMENTS"));
							isCameraImage = readQuestionnaireAttachment.getString(readQuestionnaireAttachment.getColumnIndex("IS_CAMERA_IMAGE"));
							atmID = readQuestionnaireAttachment.getString(readQuestionnaireAttachment.getColumnIndex("ATM_ID"));
							readQuestionnaireAttachment.moveToNext();
						}

						if (imagePath != null) {
							if (isCameraImage.equals("Yes")) {

								mutableImage =  imageCompression.compressImage(imagePath,User, atmID);
								File file = new File(imagePath);
								int file_size = (int) file.length()/1024;
								System.out.println("File Path : "+file.getPath()+", File size : "+file_size + " KB");
								
								if(mutableImage!=null){
									int width=mutableImage.getWidth();
									int height=mutableImage.getHeight();
									Log.i(TAG,"width=" + width + "Height=" + height);
									//Convert Bitmap to byte[]
									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									mutableImage.compress(Bitmap.CompressFormat.JPEG, 80, baos);
									base64Array = baos.toByteArray();

									try {
										baos.close();
										// Index 2 is the question code, 3 the image name and 4 the
										// comments, matching the QuestionnaireAttachment branch of
										// doInBackground.
										String []executes = new String[]{"QuestionnaireAttachment",ticketNumber,questionCode,imageName,comments}; 
										new UploadingProcess().execute(executes);

									} catch (FileNotFoundException e) {
										SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
										sqliteDB.delete("fileattachment_for_questionnaire", "IMAGE_NAME=?", new String[] {imageName });
										sqliteDB.close();
										e.printStackTrace();					
									} catch (IOException e) {
										e.printStackTrace();
										mutableImage.recycle();
										SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
										sqliteDB.delete("fileattachment_for_questionnaire", "IMAGE_NAME=?", new String[] {imageName });
										sqliteDB.close();
									}
									catch (Exception e) {
										SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
										sqliteDB.delete("fileattachment_for_questionnaire", "IMAGE_NAME=?", new String[] {imageName });
										sqliteDB.close();
										e.printStackTrace();
									}
								} else {
									SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
									sqliteDB.delete("fileattachment_for_questionnaire", "IMAGE_NAME=?", new String[] {imageName });
									sqliteDB.close();
								}
							}else {												
								try {		
									File file = new File(imagePath);
									int file_size = (int) file.length()/1024;
									System.out.println("File Path : "+file.getPath()+", File size : "+file_size + " KB");
									
									// There is no null check here; a null bitmap throws at
									// compress and the Exception handler below deletes the row.
									mutableImage =  imageCompression.compressImage(imagePath,"","");

									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									mutableImage.compress(Bitmap.CompressFormat.JPEG, 80, baos);
									base64Array = baos.toByteArray();
									baos.close();
									String []executes = new String[]{"QuestionnaireAttachment",ticketNumber,questionCode,imageName,comments}; 
									new UploadingProcess().execute(executes);

								} catch (FileNotFoundException e) {
									SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
									sqliteDB.delete("fileattachment_for_questionnaire", "IMAGE_NAME=?", new String[] {imageName});
									sqliteDB.close();
									e.printStackTrace();					
								} catch (IOException e) {
									e.printStackTrace();	
									SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
									sqliteDB.delete("fileattachment_for_questionnaire", "IMAGE_NAME=?", new String[] {imageName });
									sqliteDB.close();
								} catch (Exception e) {
									e.printStackTrace();
									SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
									sqliteDB.delete("fileattachment_for_questionnaire", "IMAGE_NAME=?", new String[] {imageName });
									sqliteDB.close();
								}
							}
						} 
					}else{
						// Signatures are sent only when both image tables are empty. The query has
						// no ORDER BY, so which row the loop leaves in the fields depends on the
						// order SQLite returns.
						Cursor readSign = readdata.rawQuery("Select * from sign_attachments",null);
						if(readSign.getCount()>0){
							
							readSign.moveToFirst();
							while (!readSign.isAfterLast()){
								
								ticketNumber = readSign.getString(readSign.getColumnIndex("TICKET_NUMBER"));				
								signLocation = readSign.getString(readSign.getColumnIndex("SIGN_LOCATION"));
								strFileName = readSign.getString(readSign.getColumnIndex("FILE_NAME"));
								signPerson = readSign.getString(readSign.getColumnIndex("PERSON_NAME"));
								type = readSign.getString(readSign.getColumnIndex("TYPE"));
								Log.i("Attachservice", "Image Location " +signLocation);
								Log.i("Attachservice", "Image Name " +strFileName);
								Log.i("Attachservice", "PERSON_NAME " +signPerson);								
								
								readSign.moveToNext();
							
							
							
						}
							
							// Stored in the field so onPostExecute can delete this file after the
							// server accepts it.
							fileLocation = new File(signLocation,strFileName);
							Log.i("Attachservice", "File Location " +fileLocation.toString());
							
							 try {					
								   FileInputStream signStream = new FileInputStream(fileLocation);
								   // decodeStream returns null for data it cannot decode;
								   // b.compress then throws, and since only IOException is caught
								   // here, the outer handler ends the pass without a task.
								   Bitmap b = BitmapFactory.decodeStream(signStream);
								   signStream.close();
									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									// PNG is lossless, so the quality value 80 is ignored.
									b.compress(Bitmap.CompressFormat.PNG, 80, baos);
									signArray = baos.toByteArray();
									b.recycle();
								

							} catch (IOException ex) {
								// A read failure leaves signArray null from the reset at the top,
								// and the task below still sends the request.
								ex.printStackTrace();	
							}
							
						
							// Index 2 is the file name and index 3 the person name, though
							// doInBackground reads the person from the signPerson field.
							String []executes = new String[]{"Signature",ticketNumber,strFileName,signPerson,type}; 
							new UploadingProcess().execute(executes);
						}
						readSign.close();
				}
					
					// Each cursor is closed only on a path that reaches its close without an
					// exception.
					readQuestionnaireAttachment.close();
				}
				readAttachment.close();
			}else
				Log.e("Attachment Service", "Network not available = "+isNetworkAvailable());
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	/**
	 * Returns true when any Wi-Fi or mobile network reports both connected and available; the flag
	 * named mobileDataEnabled covers Wi-Fi as well.
	 */
	public boolean isNetworkAvailable() {
		//ConnectivityManager is responsible for monitoring network connections and sending broadcasts about network changes
		boolean mobileDataEnabled = false; // Assume disabled


		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

		//A NetworkInfo object which describes the connection type and the state
		NetworkInfo[] infoAvailableNetworks = cm.getAllNetworkInfo();

		if(infoAvailableNetworks != null){
			for(NetworkInfo network:infoAvailableNetworks){
				if((network.getType() == ConnectivityManager.TYPE_WIFI)){
					if( network.isConnected() && network.isAvailable()){
						mobileDataEnabled =true;
					}	
				}
				if((network.getType() == ConnectivityManager.TYPE_MOBILE)){
					if( network.isConnected() && network.isAvailable()){
						mobileDataEnabled =true;
					}	
				}
			}
		}
		if(mobileDataEnabled)
			return true;
		else
			return false;
	}


	/**
	 * One upload per instance. The String array carries the kind of row and its identifying
	 * values, while the byte payload, GUID, URL and signature person are read from the service's
	 * fields when doInBackground runs.
	 */
	class UploadingProcess extends AsyncTask<String, String, String>{
		/**
		 * These copies of the parameters let onPostExecute find the row to delete after the
		 * service fields are cleared.
		 */
		String image_name = null;
		String ticketNumberAttached = null;
		String question_code = null;
		/**
		 * Kind of row being sent; onPostExecute compares it with "Signature".
		 */
		String chkWhere = null;
		
		String file_name=null;
		// Set when the reply removes this task's row, so that the chain goes on to the next one.
		boolean removed;
		
		@Override
		protected void onPreExecute() {
			// Runs on the main thread during execute, so the flag is set before onStartCommand can
			// start another pass.
			uploading = true;
		}
		
		@Override
		protected String doInBackground(String... arg0) {
			// Stays null if no branch matches or the call throws before a reply; onPostExecute
			// then deletes nothing and the chain stops.
			String st = null;
			Log.i("Attachservicetype", "Alex " +type);
			Log.i("Attachservicetype", "Alex " +arg0[4]);	
			Log.i("Attachservicetype", "Alex " +arg0[0]);
			
			
			try {
				
			
				if(arg0[0].equals("Attachment")){

					image_name = arg0[2];
					ticketNumberAttached = arg0[1];
					chkWhere = arg0[0];
					
					SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);	 

					request.addProperty("GUID", guid);
					request.addProperty("TicketNo", ticketNumberAttached);
					request.addProperty("ImageBuffer",base64Array);
					request.addProperty("ClientImageName",arg0[2]);
				    request.addProperty("strComments",arg0[3]);
					
					Connection con = new Connection();
					System.out.println("peer1 " +base64Array);
					System.out.println("peer2 " +arg0[2]);
					System.out.println("peer3 " +arg0[3]);
						// The reply is returned to onPostExecute, which parses it as JSON.
						st = con.checkprogress(request, SOAP_ACTION,URL);							
						
					

				}else if(arg0[0].equals("QuestionnaireAttachment")){
					image_name = arg0[3];
					ticketNumberAttached = arg0[1];
					question_code = arg0[2];
					chkWhere = arg0[0];

					SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_QUESTIONNAIRE_ATTACHMENT);
					request.addProperty("GUID", guid);
					request.addProperty("TicketNo", ticketNumberAttached);
					request.addProperty("QuestionCode",arg0[2]);
					request.addProperty("ImageBuffer",base64Array);
					request.addProperty("ClientImageName",arg0[3]);
				    request.addProperty("strComments",arg0[4]);
				   

					Connection con = new Connection();
					st = con.checkprogress(request, SOAP_ACTION_QUESTIONNAIRE_ATTACHMENT,URL);					
					
				}else if(arg0[0].equals("Signature")){
					
					
					
					chkWhere=arg0[0];
					file_name=arg0[2];
					ticketNumberAttached = arg0[1];
					Log.i("Attachservice", "PERSON_NAME " +signPerson);
					Log.i("Attachservice", "Image Location " +signLocation);
					Log.i("Attachservice", "Image Name " +file_name);
					Log.i("Attachservicetype", "Alex " +type);
					
					// Signatures go to the Acknowledgement method with the person name in place of
					// a file name.
					SoapObject request = new SoapObject(NAMESPACE, ACK_METHOD_NAME);
					request.addProperty("GUID", guid);

					request.addProperty("TicketNo", ticketNumberAttached);
					request.addProperty("ImageBuffer",signArray);
					request.addProperty("PersonName",signPerson);
					

					Connection con = new Connection();
					st = con.checkprogress(request, ACK_SOAP_ACTION,URL);
					// If the signature could not be read, signArray.toString throws here after the
					// call; the catch keeps st, so the reply is still processed.
					System.out.println("peer4 " +signArray.toString());
					System.out.println("peer5 " +signPerson);
				}
			} 
			catch (Exception e) {
				
				e.printStackTrace();
			}

			finally{
				System.gc();
			}
			Log.e("File Attach", "Connection "+ st);
			return st;

		}

		/**
		 * Runs on the main thread once doInBackground returns.
		 */
		protected void onPostExecute(String result){
			try {
				if(result != null){
					
					JSONObject jobj;
					try {
						jobj = new JSONObject(result);
						// Any reply with a Result key counts as accepted, whatever its value.
						if(jobj.has("Result")){
							removed = true;
							Log.e("Attachment  Service", "Response: Result " +jobj.getString("Result"));
							SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
							try{
								// The table follows from which fields the task set: an image name
								// with no question code means file_attachments, both mean the
								// questionnaire table, and a signature has no image name so it
								// falls to the last case.
								if(image_name != null && question_code == null){
									sqliteDB.delete("file_attachments", "IMAGE_NAME=?", new String[] {image_name });
									Log.e("Attachment  Service", "File Attach row deleted successfully");								
								}
								else if(image_name != null && question_code != null){
									sqliteDB.delete("fileattachment_for_questionnaire", "IMAGE_NAME=?", new String[] {image_name });
									Log.e("Attachment  Service", "File Attach row deleted successfully");		
								}								
								else if(chkWhere.equals("Signature") && file_name!=null){
									
									sqliteDB.delete("sign_attachments", "FILE_NAME=?", new String[] {file_name});
									// This is the service field, which still points at the file
									// from this pass because only uploadImage resets it.
									fileLocation.delete();
									Log.i("Attachservice", "Image Name Result" +file_name);
									Log.e("Attachment  Service", "Sign Attach deleted successfully");
							}
							}catch(Exception e){
								e.printStackTrace();
							}finally{
								ticketNumber = null;
								questionCode = null;
								imageName = null;
								imagePath = null;
								comments = null;
								isCameraImage = null;
								atmID = null;
								type = null;
								signLocation=null;
								signArray=null;
								strFileName=null;
							 sqliteDB.close(); 
							}
						}
						else if(jobj.has("Exception")) {
							Log.e("Attachment  Service", "Response: Excxeption "+jobj.getString("Exception"));
							// A closed ticket takes no more attachments, so every attachment row
							// for it is removed, not just the one sent. Signatures are still removed
							// by FILE_NAME, and their file is deleted from disk. Any other exception
							// keeps the rows for a later pass.
							if(jobj.getString("Exception").contains("Ticket No Already Closed")){
								removed = true;
								SQLiteDatabase sqliteData = dbHelper.getWritableDatabase();
								if(image_name !=null && question_code == null){
									sqliteData.delete("file_attachments", "TICKET_NO=?", new String[] {ticketNumberAttached });
									Log.e("Attachment  Service", "File Attach row deleted successfully");
								}
								else if(image_name !=null && question_code != null){
									sqliteData.delete("fileattachment_for_questionnaire", "TICKET_NO=?", new String[] {ticketNumberAttached });
									Log.e("Attachment  Service", "File Attach row deleted successfully");
								}								
								else if(chkWhere.equals("Signature") && file_name!=null){
									
									sqliteData.delete("sign_attachments", "FILE_NAME=?", new String[] {file_name});
									fileLocation.delete();
									Log.e("Attachment  Service", "Sign Attach deleted successfully");
								}
							}
						}
					} catch (JSONException e){
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			finally{
				// The shared fields are cleared whether or not the reply was handled, so the next
				// pass starts from the query results alone.
				ticketNumber = null;
				questionCode = null;
				imageName = null;
				imagePath = null;
				comments = null;
				isCameraImage = null;
				atmID = null;
				type = null;
				signArray=null;
				strFileName=null;
				signLocation=null;
				// Calling uploadImage again is what drains the queue: every task whose row was
				// removed starts work on the next pending row. A failed upload leaves its row and
				// ends the chain, and the next start request tries that row again. The chain also
				// stops when no rows are left, the network is down, or no new task is started.
				uploading = false;
				if (removed) {
					uploadImage();
				}
			}
		}
	}
}
