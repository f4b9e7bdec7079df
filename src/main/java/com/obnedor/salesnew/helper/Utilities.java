package com.obnedor.salesnew.helper;

import java.util.Date;
import java.util.TimeZone;

/**
 * The SOAP namespace of the server and the date helpers the list screens use to work out the
 * server's wall clock.
 */
public class Utilities {

	public static final String NAMESPACE = "Synergy.ICRM";

	public String getNameSpace() {
		return NAMESPACE;
	}

	/** A new Date that lies the given number of minutes after the given one. */
	public static Date addMinutesToDate(long minutes, Date beforeTime) {
		return new Date(beforeTime.getTime() + minutes * 60000L);
	}

	/** The current UTC wall time, as a Date in the device's zone. */
	public static Date getGMTDate() {
		long now = System.currentTimeMillis();
		return new Date(now - TimeZone.getDefault().getOffset(now));
	}
}
