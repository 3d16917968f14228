/*
 * Signs a user in. The username and password are checked for blank input and posted to the login
 * endpoint. A successful reply stores the cookie, the credentials and the user JSON through
 * Global, then opens HomeActivity and finishes. The reply is accepted only when the user's stored
 * notification ID is blank or matches this device's ID. A forgot-password dialog checks an e-mail
 * address with validateEmail and posts it through sendEmail, while other buttons open sign-up or
 * an e-mail chooser. Each network call first checks connectivity and shows a cancelable progress
 * dialog that the response handlers dismiss.
 */
package com.melvoza.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvoza.app.entity.Users;
import com.melvoza.app.utils.Config;
import com.melvoza.app.utils.Global;
import com.melvoza.app.utils.MyConnectionType;
import com.melvoza.app.utils.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.regex.Pattern;

import org.apache.http.Header;

public class LogInActivty extends ActionBarActivity implements
        View.OnClickListener {

	private RelativeLayout mLoginForm;
	private EditText mUsername;
	private EditText mPassword;
	private Animation mInLeftAnimation;
	private Animation mInRightAnimation;
	private Button btnLogin;
	private Button btnSignUp;
	private Button btnForgotPassword;
	private Button errorSigningIn;
	private LinearLayout btnLoginViaFB;
	private LinearLayout btnLoginViaTwitter;
	/**
	 * Editor over Global's parent shared preferences, filled in by checkuser when the activity is
	 * created.
	 */
	private SharedPreferences.Editor editor;
	ActionBar actionBar;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Keeps the soft keyboard closed when the form first appears, until the user taps a field.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Runs before setContentView, so it must not touch any view; it only reads stored data and
		// fills editor.
		checkuser();
		setContentView(R.layout.login);
		initialize();
	}

	private boolean checkuser() {
		editor = Global.getParentSharedPer(getApplicationContext()).edit();

		// A stored user ID of -1 means no signed-in user; any other ID makes this return true.
		return Global.getUserData(getApplicationContext()).getUserID() != -1L;

	}

	/*
	 * initialize these views and values
	 */
	private void initialize() {

		mLoginForm = (RelativeLayout) findViewById(R.id.loginForm);
		mUsername = (EditText) findViewById(R.id.etUserName);
		mPassword = (EditText) findViewById(R.id.etPassword);

		// Pressing Done on the password keyboard submits the form with the same blank checks as
		// the login button; login itself repeats the connectivity check.
		mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				if (actionId == EditorInfo.IME_ACTION_DONE) {
					boolean valid = true;
					// The blank checks use trimmed text, but login receives the untrimmed values:
					// '  ' is rejected, while ' bob ' is sent as ' bob '.
					if (mUsername.getText().toString().trim().length() == 0) {
						mUsername.setError(getResources().getString(
								R.string.required));
						valid = false;
					}

					if (mPassword.getText().toString().trim().length() == 0) {
						mPassword.setError(getResources().getString(
								R.string.required));
						valid = false;
					}
					// Both fields are checked before this test, so each blank field gets its own
					// error mark in a single press.
					if (valid) {
						login(mUsername.getText().toString(), mPassword
								.getText().toString());
					}

					// Returning false in either branch leaves the action unconsumed, so the
					// keyboard's default handling of Done still runs.
					return false;
				} else {
					return false;
				}
			}
		});

		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnSignUp = (Button) findViewById(R.id.btnSignUp);
		errorSigningIn = (Button) findViewById(R.id.errorSigningIn);
		btnForgotPassword = (Button) findViewById(R.id.btnForgotPassword);
		btnLogin.setOnClickListener(this);
		btnSignUp.setOnClickListener(this);
		errorSigningIn.setOnClickListener(this);
		btnForgotPassword.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnLogin: {
			// When offline, only the network alert appears and the fields are not validated.
			if (Utils.isOnline(this)) {
				boolean valid = true;
				if (mUsername.getText().toString().trim().length() == 0) {
					mUsername.setError(getResources().getString(
							R.string.required));
					valid = false;
				}

				if (mPassword.getText().toString().trim().length() == 0) {
					mPassword.setError(getResources().getString(
							R.string.required));
					valid = false;
				}
				if (valid) {
					login(mUsername.getText().toString(), mPassword.getText()
							.toString());
				}
			} else {
				Global.showAlert(this, getString(R.string.network_state_msg));
			}
		}
			break;

		case R.id.errorSigningIn: {
			// Opens a chooser of e-mail apps with a mailto address already filled in, for users
			// who cannot sign in.
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
					"mailto", "contact@service.example", null));
			startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
		}
			break;

		case R.id.btnSignUp:
			startActivity(new Intent(LogInActivty.this, SignUpActivty.class));
			break;
		case R.id.btnForgotPassword:
			showDialog();
			break;

		}
	}

	private void showDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.forget_pass));

		// Set up the input
		final EditText input = new EditText(this);
		input.setHint(getString(R.string.email));
		// Expect an e-mail address as input
		input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
				| InputType.TYPE_CLASS_TEXT);
		builder.setView(input);

		// Set up the buttons
		builder.setPositiveButton(getString(R.string.send_admin),
				new DialogInterface.OnClickListener() {
					// Left empty on purpose: declaring both buttons here makes the dialog create
					// them, so getButton can find them after show().
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		final AlertDialog dialog = builder.create();
		dialog.show();

		// Button listeners are set after show() so the dialog only closes when the input is valid
		dialog.getButton(AlertDialog.BUTTON_POSITIVE)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Empty text is rejected before trimming. Whitespace-only text passes this
						// check, trims to nothing, and then fails validateEmail with the mismatch
						// error.
						String m_Text = input.getText().toString();
						if (m_Text.isEmpty()) {
							input.setError(getString(R.string.required));
						} else {
							if (validateEmail(m_Text.trim())) {
								sendEmail(m_Text);
								dialog.dismiss();
							}else {
								input.setError(getResources().getString(R.string.email_not_match));
							}

						}

					}
				});

		dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

					}
				});

	}

	// Make a http request
	private void login(final String username, final String password) {
		// Checked again here because the Done key reaches login without going through onClick's
		// connectivity check.
		if (!Utils.isOnline(this)) {
			Global.showAlert(this, getString(R.string.network_state_msg));
		} else {
			// Cancelable, so the user can close it while the request keeps running; the handlers
			// dismiss it either way.
			final Dialog progDialog = new Dialog(this);
			progDialog.setCancelable(true);
			progDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progDialog.setContentView(Utils
					.getDialogStyle(getApplicationContext()));
			progDialog.show();
			// The params stay empty; the credentials go in the JSON body built by
			// Global.logInJsonObject.
			RequestParams AuthenticationData = new RequestParams();

			try {
				MyConnectionType.post(
						getApplicationContext(),
						Config.login,
						AuthenticationData,
						Global.logInJsonObject(username, password,
								LogInActivty.this),
						new AsyncHttpResponseHandler() {
							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								// Any transport or HTTP error is reported to the user as the
								// service being down.
								progDialog.dismiss();
								Global.showAlert(LogInActivty.this,
										getString(R.string.service_down));
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								progDialog.dismiss();
								try {
									String response = new String(responseBody,
											"UTF-8");

									Gson gson = new Gson();
									// The reply body is parsed as a single Users object.
									Type listType = new TypeToken<Users>() {
									}.getType();

									Users user = gson.fromJson(
											response, listType);

									String notificationID = Global.getNotificationID(getApplicationContext());
									String userNotificationID = user.getNotificationID();
									// A missing ID is treated like an empty one, which counts as a
									// first sign-in.
									if (userNotificationID == null){
										userNotificationID = "";
									}
									boolean isFirstTime = false;
									if (userNotificationID.trim().length() == 0){
										isFirstTime = true;
									}
									// Worked cases: a server ID of '' passes as a first time.
									// 'abc' against device 'ABC' passes because case is ignored.
									// 'abc' against 'xyz' shows the logged-before alert and stores
									// nothing.
									if (userNotificationID.equalsIgnoreCase
											(notificationID) || isFirstTime) {
										// The first session cookie in the response decides; none is a failure
										boolean answered = false;
										for (int i = 0; i < headers.length && !answered; i++) {
											if (headers[i].toString().startsWith(
													"Set-Cookie:")) {
												answered = true;
												// Header.toString gives 'Set-Cookie: value', so
												// removing the prefix leaves the value with its
												// leading space, and that string is what gets
												// stored.
												String cookie = headers[i].toString().replace("Set-Cookie:", "");
												if (cookie.trim().length() > 0) {
													// All four values are stored before HomeActivity
													// starts; finish then removes the login screen from
													// the back stack.
													Global.storeUserCookie(getApplicationContext(), cookie);
													Global.storeUserPass(getApplicationContext(), password);
													Global.storeUserName(getApplicationContext(), username);
													Global.storeUserData(getApplicationContext(), response);
													startActivity(new Intent(
															LogInActivty.this,
															HomeActivity.class));
													finish();
												} else {
													// An empty cookie clears the stored cookie, password
													// and name, but the stored user data is left as it
													// was.
													Global.storeUserCookie(
															getApplicationContext(),
															"");
													Global.storeUserPass(
															getApplicationContext(),
															"");
													Global.storeUserName(
															getApplicationContext(),
															"");
													Global.showAlert(
															LogInActivty.this,
															getString(R.string.service_down));
												}
											}
										}
										if (!answered) {
											Global.showAlert(LogInActivty.this,
													getString(R.string.service_down));
										}
									} else {
										Global.showAlert(LogInActivty.this, getString(R.string.logged_before));
									}
								} catch (Exception e) {
									// Any exception while decoding or reading the reply ends here
									// and is shown as service down; the progress dialog was
									// already dismissed above.
									Global.showAlert(LogInActivty.this,
											getString(R.string.service_down));
								}
							}

						});
			} catch (Exception ex) {
				// Reached when building the JSON body or starting the request throws, before any
				// handler runs.
				Global.showAlert(this, getString(R.string.service_down));
				progDialog.dismiss();
				ex.printStackTrace();
			}

		}

	}

	/*
	 * method validate email
	 */
	public boolean validateEmail(String email) {
		Pattern EMAIL_ADDRESS_PATTERN = Pattern
				.compile("[^.][a-zA-Z0-9\\+\\.\\_\\-\\+]{0,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}"
						+ "(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{1,62})+");
		return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}

	// Make a http request
	private void sendEmail(String email) {
		try {

			if (!Utils.isOnline(this)) {
				Global.showAlert(this, getString(R.string.network_state_msg));
			} else {
				final Dialog progDialog = new Dialog(this);
				progDialog.setCancelable(true);
				progDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				progDialog.setContentView(Utils
						.getDialogStyle(getApplicationContext()));
				progDialog.show();

				// The params are null; the address is sent in the body built by Global.sendEmail.
				MyConnectionType.post(getApplicationContext(),
						Config.ResetPassword,
						null,
						Global.sendEmail(email, getApplicationContext()),
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {

								try {
									String response = new String(responseBody,
											"UTF-8");

									// Only a body reading 'true' in any case, such as 'TRUE',
									// shows the success toast; any other body just closes the
									// dialog without a message.
									if (response.equalsIgnoreCase("true")) {

										Toast.makeText(LogInActivty.this,
												getString(R.string.createdSuccessfully),
												Toast.LENGTH_LONG).show();
									}
								} catch (Exception e) {
									Toast.makeText(
											LogInActivty.this,
											getString(R.string.createdUnSuccessfully),
											Toast.LENGTH_LONG).show();
								}
								// Dismissed after the checks, so it closes on every success path,
								// including a decoding failure.
								progDialog.dismiss();

							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								try {
									progDialog.dismiss();
									Toast.makeText(
											LogInActivty.this,
											getString(R.string.createdUnSuccessfully),
											Toast.LENGTH_LONG).show();

								} catch (Exception e) {
								}
							}

						});

			}
		} catch (Exception ex) {
			// Reached if creating the dialog or starting the request throws; the stack trace is
			// printed and nothing is shown to the user.
			ex.printStackTrace();
		}

	}
}
