/*
 * Shows a list of field/value maps as rows, one row per map, with the "field" entry as the title
 * and the "value" entry formatted below it. Values holding an http or https address, or the marker
 * "^DocketNo", are trimmed at the caret and underlined. All other values are shown as they are,
 * with any underline cleared. getItem and getItemId both return the position.
 */
package com.obnedor.salesnew.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnedor.salesnew.R;

import java.util.ArrayList;
import java.util.HashMap;

public class JobDetailsAdapter extends BaseAdapter {
    
	private Activity activity;
	private ArrayList<HashMap<String,String>> data;
	/**
	 * Static, so it is shared by every instance and replaced by each constructor call.
	 */
	private static LayoutInflater inflater=null;
         
    public JobDetailsAdapter(Activity a, ArrayList<HashMap<String,String>> d) {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.
                                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public int getCount() {
          return data.size();
     }
     public Object getItem(int position) {
           return position;
    }
    public long getItemId(int position) {
          return position;
      }
      public View getView(int position, View convertView, ViewGroup parent) {
          View vi=convertView;
           if(convertView==null)
               vi = inflater.inflate(R.layout.call_details_row, null);
           TextView title = (TextView)vi.findViewById(R.id.titles); 
           TextView artist = (TextView)vi.findViewById(R.id.artists); 
           // Each map needs a "value" entry; the contains checks below throw NullPointerException
           // on a missing one.
           HashMap<String,String> temp=data.get(position);
           
           title.setText(temp.get("field"));
           if(temp.get("value").contains("http://") ||(temp.get("value").contains("https://")))
           {
        	   // "url^text" shows the text; a plain address shows itself.
        	   String []separated=temp.get("value").split("\\^");
   				System.out.println("Values of split= "+separated[separated.length > 1 ? 1 : 0]); 
   				artist.setText(separated[separated.length > 1 ? 1 : 0]);
           		artist.setPaintFlags(artist.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
           	
           }
           else if (temp.get("value").contains("^DocketNo"))
           {
        	   // For example, "4711^DocketNo" splits into "4711" and "DocketNo", and the first
        	   // part is shown.
        	   String []separated=temp.get("value").split("\\^");
   				System.out.println("Values of split= "+separated[0]); 
   				artist.setText(separated[0]);
           	artist.setPaintFlags(artist.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
           }
           else 
           {
           	// Clearing the flag matters because a recycled row may still carry the underline from
           	// an earlier link or docket row.
           	artist.setPaintFlags(artist.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
           	artist.setText(temp.get("value"));
           }
           
         return vi;
     }
}
