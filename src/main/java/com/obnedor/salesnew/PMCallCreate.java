package com.obnedor.salesnew;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The server's own forms (extra CallType: spares, insclose, insfollow, insdetails, newopportunity,
 * editproduct, addcontact, addcompetitor, opportunitydetails), shown in a WebView from pref
 * ServerURL with the call type, ticket, account code and session as query.
 */
public class PMCallCreate extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pm_call_create);
		Uri.Builder form = Uri.parse(PreferenceManager.getDefaultSharedPreferences(this).getString("ServerURL", "")
				+ "/MobileAPI/Forms.aspx").buildUpon()
				.appendQueryParameter("CallType", getIntent().getStringExtra("CallType"));
		for (String[] extra : new String[][]{{"TicketNo", "ticketNo"}, {"acccode", "acccode"}}) {
			if (getIntent().getStringExtra(extra[1]) != null) {
				form.appendQueryParameter(extra[0], getIntent().getStringExtra(extra[1]));
			}
		}
		form.appendQueryParameter("Guid", PreferenceManager.getDefaultSharedPreferences(this).getString("GUID", ""));
		WebView web = (WebView) findViewById(R.id.wvForm);
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(form.build().toString());
	}
}
