/*
 * Shows a contact page in a WebView, choosing the English or Russian address from the "lang" value
 * in the "DATA" preferences. A toast warns when no network is up, but the page load is still
 * attempted. A progress bar shows while the page loads and hides when it finishes or fails.
 */
package com.melvoza.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

public class ContactUs extends ActionBarActivity {

	private SharedPreferences mSharedPreferences;
	private Editor editor;
	private WebView webView;
	private ProgressBar progressBar;
	private String contactUsUrlRU = "http://www.contact.example/contact_us_r.html";
	private String contactUsUrlEN = "http://www.contact.example/contact_us_e.html";
	private String contactUsUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initialize shared preferences.
		mSharedPreferences = getSharedPreferences("DATA", Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
		// Default "en" matches the application class; a value other than "en" or "ru" leaves
		// contactUsUrl as initialised.
		String locale = mSharedPreferences.getString("lang", "en");
		if (TextUtils.equals(locale, "en")) {
			this.contactUsUrl = contactUsUrlEN;
		} else if (TextUtils.equals(locale, "ru")) {
			this.contactUsUrl = contactUsUrlRU;
		}
		setContentView(R.layout.contact_us);
		webView = ((WebView) findViewById(R.id.webView1));
		progressBar = (ProgressBar) findViewById(R.id.progressBarLoading);
		// warn when there is no network.
		if (!isOnline(this))
			Toast.makeText(this, getResources().getString(R.string.network_msg), Toast.LENGTH_SHORT).show();
		// show webpage.
		showURL();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// The up arrow arrives as android.R.id.home and just finishes the activity.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * check network connectivity.
	 */
	public static boolean isOnline(Context mContext) {
		ConnectivityManager conMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
		// True only when an active network exists and reports both connected and available; with
		// no active network the info is null, so the result is false.
		return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
	}

	public void showURL() {
		try {
			webView.loadUrl(contactUsUrl);
			// The client toggles the progress bar for each page load, and on a load error also
			// shows a service-unavailable toast.
			webView.setWebViewClient(new WebViewClient() {
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					progressBar.setVisibility(View.VISIBLE);
					super.onPageStarted(view, url, favicon);
				}

				public void onPageFinished(WebView view, String url) {
					progressBar.setVisibility(View.GONE);
					super.onPageFinished(view, url);
				}

				public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
					progressBar.setVisibility(View.GONE);
					Toast.makeText(ContactUs.this, getResources().getString(R.string.service_not_available), Toast.LENGTH_SHORT)
							.show();
					super.onReceivedError(view, errorCode, description, failingUrl);
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
