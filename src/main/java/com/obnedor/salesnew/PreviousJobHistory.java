package com.obnedor.salesnew;

import com.obnedor.salesnew.helper.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * The earlier calls of the same customer and kind (extra PreviousJobHistory = "Jobs" | "PM"),
 * fetched with GetPreviousJobHistory and listed as docket rows; tapping one opens its details.
 */
public class PreviousJobHistory extends JobDetails {

	@Override
	SoapObject request(String guid) {
		SoapObject request = new SoapObject(Utilities.NAMESPACE, "GetPreviousJobHistory");
		request.addProperty("guid", guid);
		request.addProperty("TicketNo", ticketNo);
		request.addProperty("Type", getIntent().getStringExtra("PreviousJobHistory"));
		return request;
	}

	@Override
	boolean read(JSONObject reply) throws Exception {
		if (!reply.has("History")) {
			return false;
		}
		JSONArray history = reply.getJSONArray("History");
		for (int i = 0; i < history.length(); i++) {
			JSONObject call = history.getJSONObject(i);
			add(call.getString("CallDate") + " (" + call.getString("Status") + ")", call.getString("TicketNo") + "^DocketNo");
		}
		return true;
	}
}
