/*
 * Fetches the list of reports for the stored user from a SOAP service and shows their titles in a
 * ListView. onCreate reads GUID and URL_LINK from default shared preferences and starts
 * GetReportsList only when a network connection is present. The task runs the SOAP call in the
 * background, parses the JSON reply on the UI thread, and fills two parallel lists, one for titles
 * and one for links. Tapping a row opens the Reports activity with the link at the same position,
 * with the GUID appended.
 */
package com.obnedor.salesnew;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.obnedor.salesnew.adapter.DynamicReportListAdapeter;
import com.obnedor.salesnew.helper.Connection;
import com.obnedor.salesnew.helper.ConnectionDetector;
import com.obnedor.salesnew.helper.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class DynamicReportListActivity extends Activity {

    ConnectionDetector mNetworkDetector;
    private String guid;
    private String serverURL;
    DynamicReportListAdapeter DRAdapeter;
    /**
     * Key under which each row map stores its title for DynamicReportListAdapeter.
     */
    public static  final String REPORT_TITLE = "list_reports_title";
    public static  final String REPORT_LINK  = "list_reports_LINK";

    ListView lvRepotsList;

    private static final String METHOD_NAME_REPORTS = "fnReportsList";
    private static final String SOAP_ACTION_REPORTS = "Synergy.ICRM/fnReportsList";

    /**
     * Index i of both lists always belongs to the same report, because onPostExecute clears and
     * fills them together; the click handlers rely on this to find a row's link.
     */
    ArrayList<String> listReportsLink = new ArrayList<>();
    ArrayList<String> listReportsTitle = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_reports);

        mNetworkDetector = new ConnectionDetector(this);

        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // An empty string comes back when the value was never stored.
        guid = mPrefs.getString("GUID", "");
        serverURL = mPrefs.getString("URL_LINK","");

        lvRepotsList = (ListView)findViewById(R.id.lvDynamicReportsList);
        // When offline, no fetch is started and the list stays empty; nothing in this activity
        // retries.
        if (mNetworkDetector.isConnectingToInternet()){
            new GetReportsList().execute();
        }else {
            Toast.makeText(DynamicReportListActivity.this, "Please check the internet connection" , Toast.LENGTH_SHORT).show();
        }

        lvRepotsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(mNetworkDetector.isConnectingToInternet()){
                    Intent sendURL = new Intent(DynamicReportListActivity.this,Reports.class);
                    // The GUID is appended as a query. For link "R1" and guid "G1" the extra is
                    // "R1?Guid=G1".
                    sendURL.putExtra("URL",listReportsLink.get(position)+"?Guid="+guid);
                    sendURL.putExtra("Title",listReportsTitle.get(position));
                    Log.i("Dynamic","Link "+listReportsLink.get(position));
                    startActivity(sendURL);
                }
                else {
                    Toast.makeText(DynamicReportListActivity.this, "Please check the internet connection" , Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * Builds a touch listener that, on press, greys the button and opens Reports with the link
     * indexed by the button's id, so that id must be a valid index into listReportsLink. Every
     * other action restores the red and white colours. Returning true consumes all touch events.
     * No GUID is appended here.
     */
    View.OnTouchListener getOnClickDoSomething(final Button button) {
        return new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    button.setBackgroundColor(Color.parseColor("#CCCCCC"));
                    button.setTextColor(Color.parseColor("#000000"));

                    Log.i("DynamicReports", "Button ID Inside"+button.getId());
                    Intent sendURL = new Intent(DynamicReportListActivity.this,Reports.class);
                    sendURL.putExtra("URL",listReportsLink.get(button.getId()));
                    startActivity(sendURL);
                }else {
                    button.setBackgroundColor(Color.parseColor("#FF4338"));
                    button.setTextColor(Color.parseColor("#FFFFFF"));
                }
                return true;
            }
        };
    }

    class GetReportsList extends AsyncTask<String, String, String>
    {

        ProgressDialog mProgressDialog;

        /**
         * The progress dialog cannot be cancelled, so it blocks the screen until onPostExecute
         * dismisses it, whether parsing succeeds or fails.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                mProgressDialog = new ProgressDialog(DynamicReportListActivity.this);
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setMessage("Please wait...");
                mProgressDialog.show();
            } catch (WindowManager.BadTokenException bte) {
                bte.printStackTrace();
                mProgressDialog.dismiss();
            }catch (Exception e) {
                e.printStackTrace();
                mProgressDialog.dismiss();
            }
        }

        @Override
        protected String doInBackground(String... params) {

            // Stays null on a timeout, and onPostExecute then skips parsing and only dismisses the
            // dialog.
            String result = null;

            try {
                    Log.i("DynamicReports","GUID "+guid);
                    // The GUID from preferences is the only request property. The reply string
                    // from checkprogress is returned to onPostExecute unchanged.
                    SoapObject Request = new SoapObject(Utilities.NAMESPACE, METHOD_NAME_REPORTS);
                    Request.addProperty("GUID", guid);
                    Connection conn = new Connection();
                    result = conn.checkprogress(Request, SOAP_ACTION_REPORTS, serverURL);
            } catch (TimeoutException exception) {
                exception.printStackTrace();
            }
            Log.i("DynamicReports","Result "+ result);
            return result;
        }

        protected void onPostExecute(String results) {
            try {
                if (results != null) {
                    Log.i("DynamicReports","Result InSide"+ results);
                    JSONObject reader = new JSONObject(results);
                    // A reply without a "Reports" key leaves the lists and the adapter as they
                    // were. Clearing first keeps a repeated load from appending duplicate rows.
                    if(reader.has("Reports")){
                        listReportsLink.clear();
                        listReportsTitle.clear();

                        JSONArray jsonArray = reader.getJSONArray("Reports");
                        for(int looper=0; looper<jsonArray.length(); looper++){
                            JSONObject exs = jsonArray.getJSONObject(looper);
                            // Every element needs both ReportTitle and ReportLink. If one is
                            // missing, getString throws a JSONException, which the outer catch
                            // handles, leaving the lists partly filled and the adapter unchanged.
                            listReportsTitle.add(exs.getString("ReportTitle"));
                            listReportsLink.add(exs.getString("ReportLink"));
                        }

                        // Each row map holds only the title; links stay in listReportsLink and are
                        // looked up by position on click.
                        ArrayList<HashMap<String, String>> ReportsList = new ArrayList<>();
                        HashMap<String, String> map;

                        for (int i = 0; i < listReportsTitle.size(); i++) {
                            map = new HashMap<>();
                            map.put(REPORT_TITLE, listReportsTitle.get(i));
                            ReportsList.add(map);
                        }
                        DRAdapeter = new DynamicReportListAdapeter(DynamicReportListActivity.this,ReportsList);
                        lvRepotsList.setAdapter(DRAdapeter);
                        DRAdapeter.notifyDataSetChanged();
                    }
                }
                mProgressDialog.dismiss();
            } catch (Exception e) {
                // Dismissing here as well keeps a malformed reply from leaving the blocking
                // progress dialog on screen.
                mProgressDialog.dismiss();
            }

        }
    }

}
