/*
 * Sends a SOAP 1.1 request through ksoap2 to a given URL and turns the reply, or the failure, into
 * one string. checkprogress first opens and connects a plain HttpURLConnection to the same URL. It
 * then builds the envelope, reinstalls the process-wide HTTPS defaults through allowAllSSL, and
 * makes the call. Both connections are closed in its finally block. The transport, connection,
 * reply and return value live in instance fields, so concurrent calls on one instance overwrite
 * each other's state.
 */
package com.obnedor.salesnew.helper;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class Connection {
	// The platform's own hostname check, taken before allowAllSSL installs its verifier.
	private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();
	HttpTransportSE androidHttpTransport;
	protected SoapObject result;
	protected String returnvalue;
	HttpURLConnection httpURLConnection;

	/**
	 * Returns the text of the reply's first property, or a fixed message chosen by exception type.
	 * For example, an unresolvable host gives "Invalid URL" and a read timeout gives "Timeout".
	 * The catches for IOException subclasses must stay above the IOException catch.
	 */
	public String checkprogress(SoapObject request, String soapAction,
			String urlGlobal) throws TimeoutException {

		try {
			URL url = new URL(urlGlobal);
			httpURLConnection = (HttpURLConnection) url.openConnection();
			// Connecting here first makes an unresolvable host or a timeout surface before any
			// envelope is built.
			httpURLConnection.connect();
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);

			envelope.dotNet = true;
			// Runs on every call, before the transport is created, so the transport's connection
			// uses the defaults just installed.
			allowAllSSL();
			androidHttpTransport = new HttpTransportSE(urlGlobal);

			// With debug set, the transport keeps the raw request and response dumps.
			androidHttpTransport.debug = true;
			androidHttpTransport.call(soapAction, envelope);
			result = (SoapObject) envelope.bodyIn;
			returnvalue = result.getProperty(0).toString();
		}

		catch (UnknownHostException e) {
			System.out
					.println(" UnknownHostException in Connection");
			e.printStackTrace();
			returnvalue = "Invalid URL";
		} catch (MalformedURLException e) {
			System.out.println("MalFormedException =");
			e.printStackTrace();
			returnvalue = "Please check the URL";
		} catch (UnsupportedOperationException uoe) {
			System.out.println("IllegalArgumentsException =");
			uoe.printStackTrace();
			returnvalue = "Please check the URL or Try Again";
		} catch (SocketTimeoutException e) {
			System.out.println("SocketTimeoutException =");
			e.printStackTrace();
			returnvalue = "Timeout";
		} catch (IOException e) {
			e.printStackTrace();
			returnvalue = "Please check the URL or Try Again";
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			returnvalue = "Please check the URL";
		} catch (NullPointerException nullpointer) {
			// A reply without a result, such as an empty body, returns null, never a value that
			// an earlier call on this instance left.
			nullpointer.printStackTrace();
			returnvalue = null;

		} catch (Exception e) {
			e.printStackTrace();
			returnvalue = "Cannot connect to server";
		} finally {
			try {
				// Both fields are still null when a first call fails before they are assigned.
				if (androidHttpTransport != null) {
					androidHttpTransport.getServiceConnection().disconnect();
				}
				if (httpURLConnection != null) {
					httpURLConnection.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return returnvalue;

	}

	// Installs process-wide HTTPS defaults: a hostname verifier that applies the platform's check and an SSL context using the platform's default trust managers.
	public static void allowAllSSL() {

		// The wrapper delegates to the verifier saved at class load rather than to the current
		// default, so repeated calls do not nest wrappers inside each other.
		HttpsURLConnection
				.setDefaultHostnameVerifier(new HostnameVerifier() {

					@Override
					public boolean verify(String hostname, SSLSession session) {
						return PLATFORM_VERIFIER.verify(hostname, session);
					}

				});

		SSLContext context = null;

		try {
			context = SSLContext.getInstance("TLS");
			context.init(null, null, new SecureRandom());
		} catch (NoSuchAlgorithmException e) {
			Log.e("allowAllSSL", e.toString());
		} catch (KeyManagementException e) {
			Log.e("allowAllSSL", e.toString());
		}
		// Replaces the socket factory for every later HttpsURLConnection in the process, not only
		// for those opened here.
		HttpsURLConnection.setDefaultSSLSocketFactory(context
				.getSocketFactory());
	}
}
