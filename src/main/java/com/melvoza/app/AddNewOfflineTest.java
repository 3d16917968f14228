/*
 * Lets the user pick an exam, a language and a faculty from three chained spinners, then registers
 * that choice for the current user with a server call. Each spinner stays disabled until the one
 * before it has a real selection, and each selection becomes a one-digit code kept in a field. On
 * the button press the codes are joined into a key, and any string saved under that key in the
 * "DATA" preferences is sent along. A "true" reply closes the screen with RESULT_OK.
 */
package com.melvoza.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.Spinner;

import com.melvoza.app.utils.Config;
import com.melvoza.app.utils.Global;
import com.melvoza.app.utils.MyConnectionType;
import com.melvoza.app.utils.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class AddNewOfflineTest extends ActionBarActivity implements OnClickListener {
	Spinner spinnerKrok, spinnerLanguage, spinnerFaculty;
	/**
	 * Digit codes for the current selections; each stays empty until its spinner leaves position
	 * 0, and keeps its last code if the spinner later returns to 0.
	 */
	String krok = "", lang = "", faculty = "";
	Button getSN;
	SharedPreferences mSharedPreferences;
	/**
	 * activeDB is rebuilt on every button press from the selected codes and used as the
	 * preferences key.
	 */
	String activeDB = "", hasPreviousSN = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_test_activity);
		// Same "DATA" preferences file the application class reads its language from; here it is
		// only read, using the joined codes as the key.
		mSharedPreferences = getSharedPreferences("DATA", Context.MODE_PRIVATE);
		initialDec();
	}

	private void initialDec() {
		spinnerKrok = (Spinner) findViewById(R.id.spinnerKrok);
		spinnerLanguage = (Spinner) findViewById(R.id.spinnerLanguage);
		spinnerFaculty = (Spinner) findViewById(R.id.spinnerFaculty);
		getSN = (Button) findViewById(R.id.get_sn);
		getSN.setOnClickListener(this);
		// intially disable all controls.
		spinnerLanguage.setEnabled(false);
		spinnerFaculty.setEnabled(false);
		getSN.setEnabled(false);
		// Krok spinner triger.
		spinnerKrok.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// a real selection enables the language spinner.
				if (position > 0)
					spinnerLanguage.setEnabled(true);
				// Position 0 counts as no choice, and positions 1 to 3 map straight to codes "1"
				// to "3". Enabling is never undone, so picking position 0 again leaves the next
				// spinner enabled.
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
		// Language spinner triger.
		spinnerLanguage.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// a real selection enables the faculty spinner.
				if (position > 0)
					spinnerFaculty.setEnabled(true);
				// Language codes do not follow list order: position 1 gives "2", position 2 gives
				// "1" and position 3 gives "3".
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
		// Faculty spinner triger.
		spinnerFaculty.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// a real selection enables the button.
				if (position > 0)
					getSN.setEnabled(true);
				// Same mapping as the exam spinner; only a faculty selection enables the button,
				// so all three spinners must have left position 0 at some point first.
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
		// set adapter to data based on it
		String[] krokList = getResources().getStringArray(R.array.krok);
		// Position 0 of each array is the entry the listeners above ignore.
		CustomSpinnerAdapter adapterKrok = new CustomSpinnerAdapter(this, R.layout.spinner_custom, krokList);
		spinnerKrok.setAdapter(adapterKrok);
		// set adapter to data based on it
		String[] langList = getResources().getStringArray(R.array.lang);
		CustomSpinnerAdapter adapterLang = new CustomSpinnerAdapter(this, R.layout.spinner_custom, langList);
		spinnerLanguage.setAdapter(adapterLang);
		// set adapter to data based on it
		String[] facultyList = getResources().getStringArray(R.array.Faculty);
		CustomSpinnerAdapter adapterFac = new CustomSpinnerAdapter(this, R.layout.spinner_custom, facultyList);
		spinnerFaculty.setAdapter(adapterFac);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBar actionBar = getSupportActionBar();
		// The up arrow reaches onOptionsItemSelected as android.R.id.home, which finishes the
		// activity.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(getString(R.string.add_test));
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

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.get_sn:
				// Cleared so codes from an earlier press do not pile up; only spinners away from
				// position 0 add their code. Example: exam position 2, language position 1 and
				// faculty position 3 give "2" + "2" + "3" = "223".
				activeDB = "";
				if (spinnerKrok.getSelectedItemPosition() != 0) {
					activeDB = activeDB + krok;
				}
				if (spinnerLanguage.getSelectedItemPosition() != 0) {
					activeDB = activeDB + lang;
				}
				if (spinnerFaculty.getSelectedItemPosition() != 0) {
					activeDB = activeDB + faculty;
				}
				// The codes are turned back into names for the request; a spinner at position 0
				// still passes the code it last held, or an empty string if it never had one.
				String krokName = Global.getKrokNameByNo(krok);
				String facultyName = Global.getFacultyNameByNo(faculty);
				String langName = Global.getLanguageNameByNo(lang);
				// check shared.
				String hasPreviousSN = mSharedPreferences.getString(activeDB, "");
				if (hasPreviousSN.trim().length() == 0) {
					try {
						addUserTest(krokName, langName, facultyName, Global.getUserData(getApplicationContext()).getUserID(), "");
					} catch (Exception e) {
					}
				} else {
					try {
						addUserTest(krokName, langName, facultyName, Global.getUserData(getApplicationContext()).getUserID(), hasPreviousSN);
					} catch (Exception e) {
					}
				}

				break;
			default:
				break;
		}
	}

	/**
	 * Shows an alert instead of calling the server when Utils reports no connection. Otherwise a
	 * cancelable progress dialog stays up until an outcome path dismisses it: network failure, a
	 * parsed reply, a reply that cannot be read, or an exception while starting the post.
	 */
	private void addUserTest(String krok, String Language, String Faculty, long UserID, String IsActive) {
		// check network.
		if (!Utils.isOnline(this)) {
			Global.showAlert(this, getString(R.string.network_state_msg));
		} else {
			final Dialog progDialog = new Dialog(this);
			progDialog.setCancelable(true);
			progDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progDialog.setContentView(Utils.getDialogStyle(getApplicationContext()));
			progDialog.show();
			// Left empty; the data built by Global.AddUserTest from the five arguments is passed
			// alongside it.
			RequestParams AuthenticationData = new RequestParams();
			try {
				MyConnectionType.post(getApplicationContext(), Config.AddUserTest, AuthenticationData, Global.AddUserTest(krok,
						Language, Faculty, UserID, IsActive, this), new AsyncHttpResponseHandler() {
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						progDialog.dismiss();
						Global.showAlert(AddNewOfflineTest.this, getString(R.string.service_down));
					}

					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							String responseString = new String(responseBody, "UTF-8");
							if (responseString != null) {
								// Only a case-insensitive "true" counts as success; any other text
								// shows the failure message and leaves the screen open.
								if (responseString.equalsIgnoreCase("true")) {
									// go back with a result
									Global.showAlert(AddNewOfflineTest.this, getString(R.string.createdSuccessfully));
									Intent intent = new Intent();
									// RESULT_OK with an empty intent tells the caller the server
									// accepted the request.
									setResult(RESULT_OK, intent);
									finish();
								} else {
									Global.showAlert(AddNewOfflineTest.this, getString(R.string.createdUnSuccessfully));
								}
							}
							progDialog.dismiss();
						} catch (Exception e) {
							// A decoding or alert failure still dismisses the dialog and reports
							// the service as down.
							progDialog.dismiss();
							Global.showAlert(AddNewOfflineTest.this, getString(R.string.service_down));
						}
					}
				});
			} catch (Exception ex) {
				Global.showAlert(this, getString(R.string.service_down));
				progDialog.dismiss();
				ex.printStackTrace();
			}
		}
	}
}
