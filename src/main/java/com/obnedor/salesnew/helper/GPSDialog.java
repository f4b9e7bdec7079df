/*
 * Shows the gps_dialog layout. Its button opens the system location-source settings screen and
 * then closes this activity, so returning from settings lands on the activity underneath, not
 * here.
 */
package com.obnedor.salesnew.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.obnedor.salesnew.R;

public class GPSDialog extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gps_dialog);
		findViewById(R.id.gps_sett_button).setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(callGPSSettingIntent);
				finish();
			}
		});
		
	}

}
