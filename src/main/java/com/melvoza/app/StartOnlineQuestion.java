/*
 * Lets the user choose a krok, a language and a faculty through three chained spinners, fetches
 * the matching sources from a remote service and lists them in a dialog; picking one starts
 * OnlineQuestionTest. Each spinner listener stores a code in the krok, lang or faculty field.
 * onClick turns those codes into names through Global and passes them to GetKrokSources. Its
 * asynchronous response handler either shows an alert or calls createChoosDaialog, which uses the
 * showExams adapter. Every path through the request dismisses the progress dialog it opened.
 */
package com.melvoza.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvoza.app.entity.Source;
import com.melvoza.app.utils.Config;
import com.melvoza.app.utils.Global;
import com.melvoza.app.utils.MyConnectionType;
import com.melvoza.app.utils.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.Header;

public class StartOnlineQuestion extends ActionBarActivity implements View.OnClickListener {

	Spinner spinnerKrok, spinnerLanguage, spinnerFaculty;
	Button getSN;
	SharedPreferences mSharedPreferences;

	/**
	 * Codes written by the spinner listeners; each stays "" until its spinner reaches a position
	 * above 0, and later selecting position 0 keeps the last code.
	 */
	String krok = "", lang = "", faculty = "", activeDB = "", activatedDB = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_test_activity);
		// Private preferences file "DATA", read once here when the activity is created.
		mSharedPreferences = getSharedPreferences("DATA",
				Context.MODE_PRIVATE);

		activatedDB = mSharedPreferences.getString("activatedDB", "111,");

		initialDec();
	}

	private void initialDec() {
		spinnerKrok = (Spinner) findViewById(R.id.spinnerKrok);
		spinnerLanguage = (Spinner) findViewById(R.id.spinnerLanguage);
		spinnerFaculty = (Spinner) findViewById(R.id.spinnerFaculty);

		getSN = (Button) findViewById(R.id.get_sn);

		getSN.setOnClickListener(this);
		// Only the first spinner starts enabled; each later control is enabled once its
		// predecessor picks a position above 0, so the button works only after all three have a
		// choice. Enabling is one-way: going back to position 0 leaves the next control enabled.
		spinnerLanguage.setEnabled(false);
		spinnerFaculty.setEnabled(false);
		getSN.setEnabled(false);

		spinnerKrok.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 counts as no choice: it changes nothing and falls to the default
				// branch, while position 2, for example, sets krok to "2".
				if (position > 0)
					spinnerLanguage.setEnabled(true);
				switch (position) {
				case 1:
					krok = "1";
					break;
				case 2:
					krok = "2";
					break;
				case 3:
					krok = "3";
					break;
				default:
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		spinnerLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position > 0)
					spinnerFaculty.setEnabled(true);
				// Language codes do not follow the position order: position 1 gives "2", position
				// 2 gives "1" and position 3 gives "3".
				switch (position) {
				case 1:
					lang = "2";
					break;
				case 2:
					lang = "1";
					break;
				case 3:
					lang = "3";
					break;
				default:
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		spinnerFaculty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Choosing a faculty is the last step, so it is what unlocks the button.
				if (position > 0)
					getSN.setEnabled(true);
				switch (position) {
				case 1:
					faculty = "1";
					break;
				case 2:
					faculty = "2";
					break;
				case 3:
					faculty = "3";
					break;
				default:
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});


		// Adapters are attached after the listeners, so a callback for the initial position 0 only
		// reaches the default branches.
		String[] KrokList = this.getResources().getStringArray(R.array.krok);
		CustomSpinnerAdapter adapterKrok = new CustomSpinnerAdapter(StartOnlineQuestion.this,
				R.layout.spinner_custom, KrokList);

		spinnerKrok.setAdapter(adapterKrok);


		String[] langList = this.getResources().getStringArray(R.array.lang);
		CustomSpinnerAdapter adapterLang = new CustomSpinnerAdapter(StartOnlineQuestion.this,
				R.layout.spinner_custom, langList);

		spinnerLanguage.setAdapter(adapterLang);


		String[] facultyList = this.getResources().getStringArray(R.array.Faculty);
		CustomSpinnerAdapter   adapterFac = new CustomSpinnerAdapter(StartOnlineQuestion.this,
				R.layout.spinner_custom, facultyList);

		spinnerFaculty.setAdapter(adapterFac);


	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The up arrow and title are set here; the up arrow is handled in onOptionsItemSelected.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(getString(R.string.begin_test));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow finishes the activity and returns to the previous screen on the back stack.
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_sn:
			// Rebuilt on every click by joining the codes of the spinners that are not at position
			// 0, e.g. krok "2", lang "1", faculty "3" give "213".
			activeDB = "";

			if(spinnerKrok.getSelectedItemPosition() != 0)
				activeDB += krok;

			if(spinnerLanguage.getSelectedItemPosition() != 0)
				activeDB += lang;

			if(spinnerFaculty.getSelectedItemPosition() != 0)
				activeDB += faculty;

			// The numeric codes become names through Global lookups; these names, not the codes,
			// go into the request and later into the Intent extras.
			String krokNewScheme = Global.getKrokNameByNo(krok);
			String facultyNewScheme = Global.getFacultyNameByNo(faculty);
			String languageNewScheme = Global.getLanguageNameByNo(lang);

			GetKrokSources(krokNewScheme, languageNewScheme, facultyNewScheme);
			break;
		}
	}


	private void GetKrokSources(final String krok, final String language, final String faculty){
		// With no connection only an alert is shown: no progress dialog is opened and no request
		// is sent.
		if (! Utils.isOnline(this)) {
			Global.showAlert(this,
					getString(R.string.network_state_msg));
		} else {

			// The progress dialog is cancelable, and the failure, success, parse-error and
			// synchronous-error paths each dismiss it.
			final Dialog progDialog = new Dialog(this);
			progDialog.setCancelable(true);
			progDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progDialog.setContentView(Utils.getDialogStyle(getApplicationContext()));
			progDialog.show();
			// An empty RequestParams is sent along with the value that Global.GetKrokSources
			// builds from the three names.
			RequestParams AuthenticationData = new RequestParams();

			try {
				MyConnectionType
				.post(getApplicationContext(),
						Config.GetKrokSources,
						AuthenticationData,
						Global.GetKrokSources(krok, language, faculty, getApplicationContext()),
						new AsyncHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								// Any transport or HTTP failure ends with the same service-down
								// alert.
								progDialog.dismiss();
								Global.showAlert(
										StartOnlineQuestion.this,
										getString(R.string.service_down));
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								try {
									// The body is decoded as UTF-8, and Gson parses it with a
									// TypeToken because the generic list type is erased at
									// runtime.
									String responseString = new String(
											responseBody, "UTF-8");
									Gson gson = new Gson();
									Type listType = new TypeToken<ArrayList<Source>>() {
									}.getType();
									final ArrayList<Source> source = gson
											.fromJson(responseString, listType);

									// An empty list shows the no-files alert. A body of JSON null
									// makes fromJson return null, so size() throws and the catch
									// below shows service-down.
									if(source.size() == 0)
										Global.showAlert(StartOnlineQuestion.this, getString(R.string.no_files));

									else
										createChoosDaialog(source, krok,
												language, faculty);
									progDialog.dismiss();
								} catch (Exception e) {
									// Covers decoding, parsing and dialog-building errors, so the
									// spinner never stays on screen.
									progDialog.dismiss();
									Global.showAlert(StartOnlineQuestion.this,
											getString(R.string.service_down));
								}
							}



						});

			}catch (final Exception ex) {
				// Handles exceptions thrown while the request is being set up; errors after
				// sending arrive in onFailure.
				Global.showAlert(this, getString(R.string.service_down));
				progDialog.dismiss();
				ex.printStackTrace();
			}
		}
	}

	/**
	 * The tapped item index is the same index in source, because the dialog's adapter wraps that
	 * same list.
	 */
	private void createChoosDaialog(final ArrayList<Source> source, final String krok, final String language, final String faculty){
		// prepare the alert box
		AlertDialog.Builder alertbox = new AlertDialog.Builder(
				this);



		alertbox.setAdapter(showExams(source),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();

				Source object = source.get(item);

				// Passes the chosen source and its description together with the krok, language
				// and faculty names received from GetKrokSources.
				startActivity(
						new Intent(StartOnlineQuestion.this,
								OnlineQuestionTest.class)
						.putExtra("source", object.getSource())
						.putExtra(
								"sourceDescription",
								object.getSourceDescription())
								.putExtra("krok", krok)
								.putExtra("language", language)
								.putExtra("faculty", faculty));
			}
		});

		alertbox.setTitle(getString(R.string.choose_exam));
		Dialog alert = alertbox.create();
		alert.show();

	}



	/**
	 * Each row shows the source and its description joined by a space in R.id.name of
	 * dialog_custom. Recycled rows reuse the ViewHolder kept in the view's tag instead of
	 * searching the view again.
	 */
	public ListAdapter showExams(
			final ArrayList<Source> source) {

		ListAdapter adapter = new ArrayAdapter<Source>(
				getApplicationContext(), R.layout.dialog_custom, source) {

			class ViewHolder {
				TextView title;
			}

			// One holder field is shared by all getView calls; it is reassigned before every use,
			// so it always refers to the current row.
			ViewHolder holder;

			@Override
			public View getView(
					final int position,
					View convertView,
					ViewGroup parent) {

				final LayoutInflater inflater = (LayoutInflater) getApplicationContext()
						.getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);

				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.dialog_custom, null);
					holder = new ViewHolder();

					holder.title = (TextView) convertView
							.findViewById(R.id.name);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView
							.getTag();
				}

				// E.g. Source "A" with description "B" shows "A B"; a null field appears as
				// "null".
				holder.title.setText((source
						.get(position).getSource() + " " + source
						.get(position).getSourceDescription()));



				return convertView;
			}
		};

		return adapter;
	}




}
