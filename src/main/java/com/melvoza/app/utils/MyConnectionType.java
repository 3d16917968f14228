/*
 * Sends GET and POST requests through a new AsyncHttpClient per call, each with 30-second connect
 * and read timeouts. Both methods attach the stored user cookie as a header unless the URL is the
 * login, sign-up or user-name-check endpoint. GET sends the RequestParams as the query, while POST
 * sends the JSONObject as a UTF-8 JSON body. Results reach the caller only through the given
 * response handler, asynchronously.
 */
package com.melvoza.app.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class MyConnectionType {

	/**
	 * Timeout in milliseconds: 30 * 1000 = 30000, used for both connection setup and socket reads.
	 */
	private static int TIME_OUT = 30 * 1000;

	public static void get(Context context, String url, RequestParams params,
			JSONObject obj, AsyncHttpResponseHandler responseHandler) {

		// A fresh client per request, so headers and timeouts set here never leak into other
		// calls.
		AsyncHttpClient client = new AsyncHttpClient();

		HttpConnectionParams.setConnectionTimeout(client.getHttpClient()
				.getParams(), TIME_OUT);
		client.removeHeader("Cookie");

		// Set the default socket timeout (SO_TIMEOUT) in milliseconds for
		// new connections.
		HttpConnectionParams.setSoTimeout(
				client.getHttpClient().getParams(), TIME_OUT);

		// Login, sign-up and user name check are sent without the session cookie
		if((!url.equals(Config.login))&&(!url.equals(Config.SignUpApi))&&(!url.equals(Config.checkusername))){
			client.addHeader("Cookie", Global.getUserCookie(context));
		}
		
		client.get(url, params, responseHandler);

	}

	public static void post(Context context, String url, RequestParams params,
			JSONObject obj, AsyncHttpResponseHandler responseHandler) {

		AsyncHttpClient client = new AsyncHttpClient();

		PersistentCookieStore myCookieStore = new PersistentCookieStore(
				context.getApplicationContext());
		// Empties every cookie saved in the app's persistent cookie store before each POST.
		myCookieStore.clear();

		client.removeHeader("Cookie");

		HttpConnectionParams.setConnectionTimeout(client.getHttpClient()
				.getParams(), TIME_OUT);
		HttpConnectionParams.setSoTimeout(client.getHttpClient().getParams(),
				TIME_OUT);

		StringEntity se = null;

		try {
			if (obj != null) {
				// A null obj gives an empty body rather than the text "null".
				se = new StringEntity(obj.toString(), HTTP.UTF_8);
			} else {
				se = new StringEntity("", HTTP.UTF_8);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// On an encoding failure no request is sent and the response handler is never called.
			return;
		}

		se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

		// Login, sign-up and user name check are sent without the session cookie
		if((!url.equals(Config.login))&&(!url.equals(Config.SignUpApi))&&(!url.equals(Config.checkusername))){
			client.addHeader("Cookie", Global.getUserCookie(context));
		}

		// The content type given here matches the header set on the entity above.
		client.post(null, url, se, "application/json", responseHandler);
	}
}
