/*
 * Lists the signed-in user's tests and leads to the other screens. Each time the screen resumes,
 * getUserTests fetches the list, or reads the last stored copy when offline. showTests then
 * replaces userTests and the list's adapter together, so a clicked position indexes the list on
 * screen. Tapping an active test makes openTest download its questions, store them under the
 * test's ConcatinatedName and pass that key to SearchQuestionActivity; offline, a copy stored
 * earlier is opened instead. The language menu item flips the saved language and rebuilds the
 * screen.
 */
package com.melvoza.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvoza.app.entity.Test;
import com.melvoza.app.utils.AtivatedDBAdapter;
import com.melvoza.app.utils.Config;
import com.melvoza.app.utils.Global;
import com.melvoza.app.utils.MyConnectionType;
import com.melvoza.app.utils.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * The user's tests, and the way to the other screens. An active test's questions are fetched and
 * stored under its ConcatinatedName, then searched offline in SearchQuestionActivity.
 */
public class HomeActivity extends ActionBarActivity implements View.OnClickListener {

	/**
	 * Request code for the add-test screen; the new test appears because onResume reloads the list
	 * on return.
	 */
	static final int ADD_TEST_REQUEST = 1;
	ListView userTestList;
	ArrayList<Test> userTests = new ArrayList<Test>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		userTestList = (ListView) findViewById(R.id.userTestList);
		// Reads userTests at click time rather than when the listener is set, so it follows
		// whichever list showTests last installed.
		userTestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Test test = userTests.get(position);
				if (test.getIsActive())
					openTest(test);
				else
					Global.showAlert(HomeActivity.this, getString(R.string.test_not_activated));
			}
		});
		findViewById(R.id.btnOnlineTest).setOnClickListener(this);
		findViewById(R.id.btnAddTest).setOnClickListener(this);
		findViewById(R.id.btnMessages).setOnClickListener(this);
		findViewById(R.id.btnContactUs).setOnClickListener(this);
		// Registers with GCM each time this screen is created; GCMIntentService receives the
		// resulting id.
		GCMRegistrar.register(this, GCMIntentService.SENDER_ID);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here also refreshes the list on return from AddNewOfflineTest or any other
		// screen. onResume follows onCreate, so the first load happens here too.
		getUserTests();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOnlineTest:
			startActivity(new Intent(this, StartOnlineQuestion.class));
			break;
		case R.id.btnAddTest:
			startActivityForResult(new Intent(this, AddNewOfflineTest.class), ADD_TEST_REQUEST);
			break;
		case R.id.btnMessages:
			startActivity(new Intent(this, NotificationsActivity.class));
			break;
		case R.id.btnContactUs:
			startActivity(new Intent(this, ContactUs.class));
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_language) {
			// English in use saves "ru", otherwise "en", so each click toggles the language.
			// commit writes before loadUserLang runs, and recreate rebuilds the views so their
			// strings load again in the new locale.
			getSharedPreferences("DATA", Context.MODE_PRIVATE).edit()
					.putString("lang", AppSettingHelper.isAsEnglish ? "ru" : "en").commit();
			((AppSettingHelper) getApplication()).loadUserLang(this);
			recreate();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showTests(String json) {
		Type listType = new TypeToken<ArrayList<Test>>() {
		}.getType();
		// Gson yields null for an empty body; the empty list used instead keeps the adapter and
		// the click listener away from null.
		ArrayList<Test> tests = new Gson().fromJson(json, listType);
		userTests = tests == null ? new ArrayList<Test>() : tests;
		userTestList.setAdapter(new AtivatedDBAdapter(this, userTests));
	}

	private void getUserTests() {
		// Offline, the list shown is the one the last successful fetch stored.
		if (!Utils.isOnline(this)) {
			showTests(Global.getUserTest(getApplicationContext()));
			return;
		}
		final Dialog progDialog = progressDialog();
		MyConnectionType.get(getApplicationContext(), Config.GetUserTests, null,
				Global.GetUserTests(getApplicationContext()), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						progDialog.dismiss();
						try {
							String response = new String(responseBody, "UTF-8");
							// Parsing comes before storing, so a body that fails to parse jumps to
							// the catch and never replaces the stored copy used offline.
							showTests(response);
							Global.storeUserTest(getApplicationContext(), response);
						} catch (Exception e) {
							Global.showAlert(HomeActivity.this, getString(R.string.service_down));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						progDialog.dismiss();
						Global.showAlert(HomeActivity.this, getString(R.string.service_down));
					}
				});
	}

	private void openTest(Test test) {
		// The ConcatinatedName, such as "121", is both the storage key for the test's questions
		// and the DatabaseName passed to the search screen.
		final String key = test.getConcatinatedName();
		if (!Utils.isOnline(this)) {
			// A stored copy is opened offline only if it is nonempty; a test never downloaded gets
			// the network message instead.
			if (Global.getUserOfflineTest(getApplicationContext(), key).length() > 0)
				startSearch(key);
			else
				Global.showAlert(this, getString(R.string.network_state_msg));
			return;
		}
		final Dialog progDialog = progressDialog();
		MyConnectionType.post(getApplicationContext(), Config.GetOfflineKrokTests, new RequestParams(),
				Global.GetOfflineKrokTests(test.getKrok(), test.getLanguage(), test.getFaculty(), getApplicationContext()),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						progDialog.dismiss();
						try {
							// The questions are stored before the search screen starts, so that
							// screen can read them by this key.
							Global.storeUserOfflineTest(getApplicationContext(), new String(responseBody, "UTF-8"), key);
							startSearch(key);
						} catch (Exception e) {
							Global.showAlert(HomeActivity.this, getString(R.string.service_down));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						progDialog.dismiss();
						Global.showAlert(HomeActivity.this, getString(R.string.service_down));
					}
				});
	}

	private void startSearch(String key) {
		startActivity(new Intent(this, SearchQuestionActivity.class).putExtra("DatabaseName", key));
	}

	private Dialog progressDialog() {
		Dialog progDialog = new Dialog(this);
		// Cancelable, so Back closes it. The request goes on regardless, and its handler still
		// calls dismiss.
		progDialog.setCancelable(true);
		// Android requires requestWindowFeature before setContentView and throws otherwise.
		progDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progDialog.setContentView(Utils.getDialogStyle(getApplicationContext()));
		progDialog.show();
		return progDialog;
	}
}
