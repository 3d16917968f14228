/*
 * Collects sign-up details on one form, checks them on the device and posts them to the sign-up
 * service. initialize wires the widgets: each change to the user name runs checkUserName, which
 * asks the server whether the name is free. Both the Done key on the second password field and the
 * sign-up button run the same checks before calling quickSignUp. The city field follows the
 * spinner and is read only when the request is built. On success quickSignUp saves the returned
 * session cookie, credentials and response body through Global and replaces this screen with
 * HomeActivity; when no usable cookie comes back or the body cannot be handled it shows a
 * service-down alert.
 */
package com.melvoza.app;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvoza.app.entity.Users;
import com.melvoza.app.utils.Config;
import com.melvoza.app.utils.Global;
import com.melvoza.app.utils.MyConnectionType;
import com.melvoza.app.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.regex.Pattern;

import org.apache.http.Header;

/**
 * Implements OnClickListener itself so the sign-up button, registered in initialize, is handled by
 * onClick below.
 */
public class SignUpActivty extends ActionBarActivity implements
        OnClickListener {

    ActionBar actionBar;
    /**
     * Read by both validation paths and again when the quickSignUp arguments are built.
     */
    private EditText mUsername, mPassword, mPassword2, email, etFirstName, etLastName, etUserMobileNumber, etDescription;
    private ImageView and;
    private Button btnSignUp;
    Spinner spinnerCity;
    /**
     * Current spinner choice; initialize sets it to the first city entry, and it becomes an empty
     * string when the spinner reports nothing selected.
     */
    String city = "";

    private TextView agreementTXTV;
    private CheckBox agreementBox;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the form first opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Start sign-up without any stored session cookies
        PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
        myCookieStore.clear();
        setContentView(R.layout.signup);
        initialize();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        final ActionBar actionBar = getSupportActionBar();
        // The up arrow shown here arrives as android.R.id.home in onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.signUp));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Closing the activity returns to whatever screen started sign-up.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void initialize() {
        mUsername = (EditText) findViewById(R.id.etUserName);
        mPassword = (EditText) findViewById(R.id.etPassword);
        mPassword2 = (EditText) findViewById(R.id.etPassword2);
        email = (EditText) findViewById(R.id.etEmal);

        etFirstName = (EditText) findViewById(R.id.etFirstName);
        etLastName = (EditText) findViewById(R.id.etLastName);
        etUserMobileNumber = (EditText) findViewById(R.id.etUserMobileNumber);


        spinnerCity = (Spinner) findViewById(R.id.spinnerCity);
        final String[] cityList = getResources().getStringArray(R.array.city);
        // Gives city a value before the spinner reports any selection, so a request built early
        // still carries the first listed city.
        city = cityList[0];
        CustomSpinnerAdapter adapterCity = new CustomSpinnerAdapter(SignUpActivty.this, R.layout.spinner_custom, cityList);
        spinnerCity.setAdapter(adapterCity);
        spinnerCity.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                city = cityList[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

                city = "";
            }
        });

        agreementTXTV = (TextView) findViewById(R.id.agreementTXTV);
        agreementBox = (CheckBox) findViewById(R.id.agreementBox);
        agreementTXTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent myIntent = new Intent(SignUpActivty.this, WebViewActivity.class);
                myIntent.putExtra("Title", "");
                // The agreement page is chosen by the app's language flag; the title extra is left
                // empty.
                if (AppSettingHelper.isAsEnglish)
                    myIntent.putExtra("URL", Config.AgreementsEn);
                else
                    myIntent.putExtra("URL", Config.AgreementsRu);
                startActivity(myIntent);
            }
        });


        mUsername.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Empty text sends nothing, but every other change sends its own request: typing
                // "bob" asks about "b", "bo" and "bob", and each answer overwrites the field's
                // error.
                if (s.toString().length() > 0)
                    checkUserName(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mPassword2.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the Done action runs validation; any other editor action falls straight
                // through to the return.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    boolean valid = true;
                    // Every check runs without stopping at the first failure, so all empty fields
                    // show their errors at once while valid collects the outcome.
                    if (mUsername.getText().toString().trim().length() == 0) {
                        mUsername.setError(getResources().getString(
                                R.string.required));
                        valid = false;
                    }

                    if (etFirstName.getText().toString().trim().length() == 0) {
                        etFirstName.setError(getResources().getString(
                                R.string.required));
                        valid = false;
                    }

                    if (etLastName.getText().toString().trim().length() == 0) {
                        etLastName.setError(getResources().getString(
                                R.string.required));
                        valid = false;
                    }

                    if (etUserMobileNumber.getText().toString().trim().length() == 0) {
                        etUserMobileNumber.setError(getResources().getString(
                                R.string.required));
                        valid = false;
                    }

                    // Stays true only when both password fields are non-blank, so the mismatch
                    // error is never set on top of a required error.
                    boolean isPassword1and2 = true;
                    if (mPassword.getText().toString().trim().length() == 0) {
                        mPassword.setError(getResources()
                                .getString(R.string.required));
                        valid = isPassword1and2 = false;
                    }

                    if (mPassword2.getText().toString().trim().length() == 0) {
                        mPassword2.setError(getResources()
                                .getString(R.string.required));
                        valid = isPassword1and2 = false;
                    }

                    // Emptiness is tested on trimmed text but the match is exact, so "abc " and
                    // "abc" count as different passwords.
                    if (isPassword1and2
                            && !mPassword2.getText().toString()
                            .equals(mPassword.getText().toString())) {
                        valid = false;
                        mPassword.setError(getResources().getString(
                                R.string.password_not_match));

                    }

                    if (email.getText().toString().trim().length() == 0) {
                        email.setError(getResources()
                                .getString(R.string.required));
                        valid = false;
                    } else if (!validateEmail(email.getText().toString().trim())) {
                        email.setError(getResources()
                                .getString(R.string.email_not_match));
                        valid = false;
                    }


                    // The agreement is reported in an alert dialog rather than as a field error.
                    if (!agreementBox.isChecked()) {
                        Global.showAlert(SignUpActivty.this, getString(R.string.agreementMSG));
                        valid = false;
                    }

                    if (valid) {
                        // No connectivity check happens on this path; quickSignUp makes its own
                        // before sending. The address argument is always an empty string.
                        quickSignUp(mUsername.getText().toString(), mPassword.getText()
                                .toString(), city, etUserMobileNumber.getText().toString(), etFirstName.getText().toString(), etLastName.getText().toString(), "", email.getText().toString());
                    }
                }
                // Returning false leaves the event unconsumed, so the keyboard's default Done
                // handling still runs.
                return false;
            }
        });
        btnSignUp = (Button) findViewById(R.id.btnSignUp);
        btnSignUp.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSignUp: {
                // When offline, the form is not validated at all; only the network alert is shown.
                if (Utils.isOnline(this)) {
                    boolean valid = true;
                    // These checks repeat the Done-key handler in initialize rule for rule, so a
                    // change to one set needs the same change in the other to keep both paths
                    // consistent.
                    if (mUsername.getText().toString().trim().length() == 0) {
                        mUsername.setError(getResources().getString(
                                R.string.required));
                        valid = false;
                    }

                    if (etFirstName.getText().toString().trim().length() == 0) {
                        etFirstName.setError(getResources().getString(
                                R.string.required));
                        valid = false;
                    }

                    if (etLastName.getText().toString().trim().length() == 0) {
                        etLastName.setError(getResources().getString(
                                R.string.required));
                        valid = false;
                    }

                    if (etUserMobileNumber.getText().toString().trim().length() == 0) {
                        etUserMobileNumber.setError(getResources().getString(
                                R.string.required));
                        valid = false;
                    }

                    boolean isPassword1and2 = true;
                    if (mPassword.getText().toString().trim().length() == 0) {
                        mPassword.setError(getResources()
                                .getString(R.string.required));
                        valid = isPassword1and2 = false;
                    }

                    if (mPassword2.getText().toString().trim().length() == 0) {
                        mPassword2.setError(getResources()
                                .getString(R.string.required));
                        valid = isPassword1and2 = false;
                    }

                    if (isPassword1and2
                            && !mPassword2.getText().toString()
                            .equals(mPassword.getText().toString())) {
                        valid = false;
                        mPassword.setError(getResources().getString(
                                R.string.password_not_match));

                    }

                    if (email.getText().toString().trim().length() == 0) {
                        email.setError(getResources()
                                .getString(R.string.required));
                        valid = false;
                    } else if (!validateEmail(email.getText().toString().trim())) {
                        email.setError(getResources()
                                .getString(R.string.email_not_match));
                        valid = false;
                    }


                    if (!agreementBox.isChecked()) {
                        Global.showAlert(this, getString(R.string.agreementMSG));
                        valid = false;
                    }

                    if (valid) {
                        quickSignUp(mUsername.getText().toString(), mPassword.getText()
                                .toString(), city, etUserMobileNumber.getText().toString(), etFirstName.getText().toString(), etLastName.getText().toString(), "", email.getText().toString());
                    }
                } else
                    Global.showAlert(this,
                            getString(R.string.network_state_msg));
            }
            break;
        }
    }

    /**
     * Asks the user-name endpoint whether the name is available and sets or clears the error on
     * the user name field from the answer; it runs on every non-empty text change.
     */
    private void checkUserName(String username) {

        // Dismissed by both response callbacks and by the catch block below.
        final Dialog progDialog = new Dialog(this);
        progDialog.setCancelable(true);
        progDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        progDialog.setContentView(Utils
                .getDialogStyle(SignUpActivty.this.getApplicationContext()));
        RequestParams AuthenticationData = new RequestParams();
        try {
            AsyncHttpClient myClient = new AsyncHttpClient();
            PersistentCookieStore myCookieStore = new PersistentCookieStore(
                    this);
            myClient.setCookieStore(myCookieStore);

            // The request body comes from Global.checkUserJsonObject; the RequestParams passed
            // with it holds no entries.
            MyConnectionType.post(SignUpActivty.this.getApplicationContext(),
                    Config.checkusername,
                    AuthenticationData, Global.checkUserJsonObject(username, SignUpActivty.this
                                    .getApplicationContext()),
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            try {
                                progDialog.dismiss();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                            try {
                                String str = new String(responseBody, "UTF-8");
                                // The comparison ignores case, so "FALSE" marks the name as taken
                                // too; any other body, including an empty one, clears the error.
                                progDialog.dismiss();
                                // The server answers "false" when the user name is taken
                                if (str.equalsIgnoreCase("false")) {
                                    mUsername.setError(getString(R.string.usernameNotAvailable));
                                } else
                                    mUsername.setError(null);

                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }

        catch (final Exception ex) {
            // Catches only exceptions thrown while the request is being set up and sent, not
            // failures reported later through onFailure.
            progDialog.dismiss();
            ex.printStackTrace();
        }

    }

    /**
     * Sends the sign-up request, then decides success from the response headers rather than from
     * the parsed body. Both callers pass validated fields; the dialog, cookie handling and screen
     * change all happen inside the asynchronous callbacks.
     */
    private void quickSignUp(final String username, final String password, String city, String mobile,
                             String fname, String lname, String address, String email) {


        // Offline input stops here with an alert and no request.
        if (!Utils.isOnline(this))
            Global.showAlert(this,
                    getString(R.string.network_state_msg));
        else {


            final Dialog progDialog = new Dialog(this);
            progDialog.setCancelable(true);
            progDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


            progDialog.setContentView(Utils
                    .getDialogStyle(SignUpActivty.this.getApplicationContext()));
            // The dialog is cancelable, so the user can close it while the request is still
            // running; every callback and the catch block dismiss it again.
            progDialog.show();

            RequestParams AuthenticationData = new RequestParams();

            try {
                AsyncHttpClient myClient = new AsyncHttpClient();
                PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
                myClient.setCookieStore(myCookieStore);


                MyConnectionType.post(SignUpActivty.this.getApplicationContext(),
                        Config.SignUpApi,
                        AuthenticationData, Global.signUpJsonObject(username, password, city, mobile,
                                fname, lname, "", 0, address, "", email, SignUpActivty.this
                                        .getApplicationContext()),
                        new AsyncHttpResponseHandler() {

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                                  Throwable error) {
                                // A failed request only closes the dialog; no message is shown to
                                // the user.
                                progDialog.dismiss();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                                  byte[] responseBody) {
                                progDialog.dismiss();
                                try {
                                    String str = new String(responseBody, "UTF-8");

                                    Gson gson = new Gson();
                                    Type listType = new TypeToken<Users>() {
                                    }.getType();
                                    // Gson throws on malformed JSON, which lands in the catch
                                    // below and shows the service-down alert, so a broken body
                                    // blocks sign-up even when a cookie header is present.
                                    Users users = gson.fromJson(
                                            str, listType);

                                    // The first session cookie in the response marks a successful sign-up; none is a failure
                                    boolean answered = false;
                                    // The loop stops at the first header whose string form starts
                                    // with "Set-Cookie:"; with headers Content-Type, Set-Cookie a,
                                    // Set-Cookie b, only a is considered and b is ignored.
                                    for (int i = 0; i < headers.length && !answered; i++) {

                                        if (headers[i].toString().startsWith("Set-Cookie:")) {
                                            answered = true;
                                            // Only the prefix is removed; the value is saved with
                                            // any leading space intact, because trim is used
                                            // solely for the emptiness test.
                                            String cookieValue = headers[i].toString().replace("Set-Cookie:", "");

                                            if (cookieValue.trim().length() > 0) {

                                                Global.storeUserCookie(SignUpActivty.this
                                                        .getApplicationContext(), cookieValue);
                                                Global.storeUserPass(SignUpActivty.this
                                                        .getApplicationContext(), password);
                                                Global.storeUserName(SignUpActivty.this
                                                        .getApplicationContext(), username);
                                                Global.storeUserData(SignUpActivty.this
                                                        .getApplicationContext(), str);

                                                Intent intent = new Intent(
                                                        SignUpActivty.this,
                                                        HomeActivity.class);
                                                // Finishing after starting HomeActivity takes
                                                // sign-up off the back stack, so Back from the home
                                                // screen does not return here.
                                                startActivity(intent);
                                                finish();

                                            } else {
                                                // A blank cookie wipes the stored cookie, password
                                                // and user name by overwriting them with empty
                                                // strings; the stored user data is left as it was.
                                                Global.storeUserCookie(SignUpActivty.this
                                                        .getApplicationContext(), "");
                                                Global.storeUserPass(SignUpActivty.this
                                                        .getApplicationContext(), "");
                                                Global.storeUserName(SignUpActivty.this
                                                        .getApplicationContext(), "");
                                                Global.showAlert(SignUpActivty.this, getString(R.string.service_down));
                                            }
                                        }
                                    }
                                    // Reached when the response carries no Set-Cookie header at
                                    // all.
                                    if (!answered) {
                                        Global.showAlert(SignUpActivty.this, getString(R.string.service_down));
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Any exception while decoding, parsing or storing ends in the
                                    // same service-down alert.
                                    Global.showAlert(SignUpActivty.this, getString(R.string.service_down));
                                }
                            }
                        });
            } catch (final Exception ex) {
                // Only setup errors thrown before the request is sent arrive here; the alert is
                // shown and the dialog closed.
                Global.showAlert(this, getString(R.string.service_down));
                progDialog.dismiss();
                ex.printStackTrace();
            }

        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Result handling is left entirely to the superclass; this screen starts no activity for a
        // result.
        super.onActivityResult(requestCode, resultCode, data);
    }


    public boolean validateEmail(String email) {

        // The pattern is compiled again on every call.
        Pattern EMAIL_ADDRESS_PATTERN = Pattern
                .compile("[^.][a-zA-Z0-9\\+\\.\\_\\-\\+]{0,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}"
                        + "(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{1,62})+");

        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();

    }

}
