package com.obnedor.salesnew;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.obnedor.salesnew.helper.FinishAllActivity;

/**
 * The home screen after login: one tab per list screen and the reports, each given the pageno
 * extra this screen was started with. Logout finishes it through FinishAllActivity.
 */
public class NewHomeTab extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FinishAllActivity.finishTabActivity.add(this);
		String pageno = getIntent().getStringExtra("pageno");
		TabHost tabHost = getTabHost();
		addTab(tabHost, "Jobs", PendingJobs.class, pageno);
		addTab(tabHost, "Installation", PendingInstallation.class, pageno);
		addTab(tabHost, "PM", PendingPM.class, pageno);
		addTab(tabHost, "Opportunities", PendingOpportunities.class, pageno);
		addTab(tabHost, "Reports", DynamicReportListActivity.class, pageno);
	}

	private void addTab(TabHost tabHost, String label, Class<?> screen, String pageno) {
		Intent intent = new Intent(this, screen);
		intent.putExtra("pageno", pageno);
		tabHost.addTab(tabHost.newTabSpec(label).setIndicator(label).setContent(intent));
	}

	@Override
	protected void onDestroy() {
		FinishAllActivity.finishTabActivity.remove(this);
		super.onDestroy();
	}
}
