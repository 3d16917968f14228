/*
 * Lists the saved offline questions and filters them as the user types in the action bar search
 * view. onCreate reads the DatabaseName extra, loads the stored JSON through
 * Global.getUserOfflineTest and parses it into offlineTest. It then starts GetDataTask, which
 * builds SearchQuestionAdapter and attaches it to the list. Every text change and submit is passed
 * to the adapter's filter. The chosen search mode is kept as "1", "2" or "3" under "searchTech" in
 * the "DATA" preferences; here it sets only the query hint.
 */
package com.melvoza.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvoza.app.entity.OfflineTest;
import com.melvoza.app.utils.Global;
import com.melvoza.app.utils.SearchQuestionAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

public class SearchQuestionActivity extends ActionBarActivity {
	SearchView searchView;
	ActionBar actionBar;
	SearchQuestionAdapter searchQuestionAdapter;
	ListView questionListView;
	int allCount;
	String lastSearchedQuery = "", DatabaseNameWithNoType = "";
	private ProgressBar progressBarLoading;
	private AlertDialog alert;
	String searchTech = "";
	SharedPreferences mSharedPreferences;
	/**
	 * Editor shared by the search-mode dialog, which commits each choice as soon as it is made.
	 */
	SharedPreferences.Editor editor;
	ArrayList<OfflineTest> offlineTest = new ArrayList<OfflineTest>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView so that the layout and strings load with the chosen locale.
		loadUserLang(this);
		setContentView(R.layout.search_question_activity);
		DatabaseNameWithNoType = getIntent().getExtras().getString(
				"DatabaseName");
		Gson gson = new Gson();
		Type listType = new TypeToken<ArrayList<OfflineTest>>() {
		}.getType();
		// Replaces the empty list created at the field with the parsed one; the adapter receives
		// this list.
		offlineTest = gson.fromJson(
				Global.getUserOfflineTest(getApplicationContext(),
						DatabaseNameWithNoType), listType);
		initialDec();
		// This task creates the adapter; getSearchedQuery filters only once it exists.
		new GetDataTask().execute();
	}

	private void initialDec() {
		mSharedPreferences = getSharedPreferences("DATA", Context.MODE_PRIVATE);
		// Defaults to "1" when no mode has been stored.
		searchTech = mSharedPreferences.getString("searchTech", "1");
		editor = mSharedPreferences.edit();
		questionListView = (ListView) findViewById(R.id.search_user_listview);
		questionListView.setDivider(null);
		questionListView.setTextFilterEnabled(true);

		progressBarLoading = (ProgressBar) findViewById(R.id.progressBarLoading);
	}

	public void getSearchedQuery(String txt, int paging) {
		// The adapter's Filter does the matching and updates the list; the paging argument is not
		// read. A query typed before the adapter exists is applied when GetDataTask attaches it.
		if (searchQuestionAdapter != null)
			searchQuestionAdapter.getFilter().filter(txt);

	}

	/**
	 * Maps the stored mode "1"–"3" to dialog index 0–2, so "2" preselects item 1. Any other value
	 * gives -1, which leaves no item preselected.
	 */
	private void changeSearchTech() {
		String tech = mSharedPreferences.getString("searchTech", "1");
		final String[] searchTechs = getResources().getStringArray(
				R.array.search_tech);
		int checkitem = -1;
		if (TextUtils.equals(tech, "1")) {
			checkitem = 0;
		} else if (TextUtils.equals(tech, "2")) {
			checkitem = 1;
		} else if (TextUtils.equals(tech, "3")) {
			checkitem = 2;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(
				SearchQuestionActivity.this);
		builder.setTitle(getResources().getText(R.string.change_search));
		builder.setSingleChoiceItems(searchTechs, checkitem,
				new DialogInterface.OnClickListener() {
					// Each choice stores its index plus one as a string, commits it, closes the
					// dialog through the alert field and updates the hint.
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							editor.putString("searchTech", "1");
							editor.commit();
							alert.dismiss();
							searchView.setQueryHint(searchTechs[0]);
							break;
						case 1:
							editor.putString("searchTech", "2");
							editor.commit();
							alert.dismiss();
							searchView.setQueryHint(searchTechs[1]);
							break;
						case 2:
							editor.putString("searchTech", "3");
							editor.commit();
							alert.dismiss();
							searchView.setQueryHint(searchTechs[2]);
							break;
						}

					}
				});
		// The alert is assigned before it is shown so the click listener, which runs later, can
		// dismiss it.
		alert = builder.create();
		alert.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search_activity, menu);
		// getting search item from menu resource
		MenuItem searchItem = menu.findItem(R.id.action_search);
		// getting search view of our item.
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		searchView.setIconified(true);
		final String[] searchTechs = getResources().getStringArray(
				R.array.search_tech);

		// Read again here and matched against the three modes; an unknown value leaves the default
		// hint.
		searchTech = mSharedPreferences.getString("searchTech", "1");
		if (searchTech.equals("1")) {
			searchView.setQueryHint(searchTechs[0]);
		}
		if (searchTech.equals("2")) {
			searchView.setQueryHint(searchTechs[1]);
		}
		if (searchTech.equals("3")) {
			searchView.setQueryHint(searchTechs[2]);
		}
		// search_src_text is the inner EditText of the support SearchView; its text is set to
		// black.
		EditText searchEditText = (EditText) searchView
				.findViewById(R.id.search_src_text);
		searchEditText.setTextColor(Color.BLACK);
		// adding listener to this view
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				lastSearchedQuery = query;
				try {
					getSearchedQuery(query, 0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// Returning false leaves the SearchView's default handling in place.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Every keystroke refilters, including when the text is cleared.
				getSearchedQuery(newText, 0);
				return false;
			}
		});
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.overFlow:
			changeSearchTech();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	public void loadUserLang(Context context) {
		SharedPreferences pre = getSharedPreferences("DATA", Context.MODE_PRIVATE);
		// Falls back to "en" when no language has been saved.
		String languageToLoad = pre.getString("lang", "en");
		Locale locale = new Locale(languageToLoad);
		// Sets both the JVM default locale and the base context's resource configuration, so later
		// resource lookups use that language.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
	}

	/**
	 * Creates the adapter off the UI thread and attaches it in onPostExecute on the UI thread; the
	 * result is always null, so the log prints null.
	 */
	class GetDataTask extends AsyncTask<Void, Void, String[]> {
		public GetDataTask() {
		}

		@Override
		protected String[] doInBackground(Void... params) {
			searchQuestionAdapter = new SearchQuestionAdapter(
					SearchQuestionActivity.this, offlineTest);
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			Log.d("tag", "onPostExecute = " + result);
			questionListView.setAdapter(searchQuestionAdapter);
			if (searchView != null)
				getSearchedQuery(searchView.getQuery().toString(), 0);
			progressBarLoading.setVisibility(View.GONE);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			Log.d("tag", "onPreExecute = ");
			// The progress bar is shown before the background work and hidden only once the
			// adapter is attached.
			progressBarLoading.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
	}

}
