package com.obnedor.salesnew;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Shows one report: its title, and the report page (extra URL) in a WebView.
 */
public class Reports extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reports);
		((TextView) findViewById(R.id.tvReportTitle)).setText(getIntent().getStringExtra("Title"));
		WebView webView = (WebView) findViewById(R.id.wvReport);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("URL"));
	}
}
