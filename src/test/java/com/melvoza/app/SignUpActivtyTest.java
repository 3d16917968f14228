/*
 * Robolectric tests of SignUpActivty against the test server. fill builds the activity and types a
 * complete form; each test then signs up, provokes an error, or follows the agreement link.
 * Success is checked through the started HomeActivity intent and the user name, data and cookie
 * kept by Global. Failure is checked through toasts, field errors and no started activity.
 * signUpAnswered first tells the server how to answer the next SignUp call, so the app's handling
 * of a bad or odd reply can be observed.
 */
package com.melvoza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.melvoza.app.utils.Config;
import com.melvoza.app.utils.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SignUpActivtyTest extends AppTestBase {

	private EditText field(SignUpActivty activity, int id) {
		return (EditText) activity.findViewById(id);
	}

	/** A complete form for a new name; the test then changes what it checks. */
	private SignUpActivty fill(String name, String password2, boolean agreed) {
		// Every field is set, so a test that changes one argument isolates its check; the e-mail
		// is built from the name, so each new name gives a new address.
		SignUpActivty activity = Robolectric.setupActivity(SignUpActivty.class);
		field(activity, R.id.etUserName).setText(name);
		field(activity, R.id.etFirstName).setText("Ann");
		field(activity, R.id.etLastName).setText("Lee");
		field(activity, R.id.etUserMobileNumber).setText("0501234567");
		field(activity, R.id.etEmal).setText(name + "@mail.com");
		field(activity, R.id.etPassword).setText(PASSWORD);
		field(activity, R.id.etPassword2).setText(password2);
		((CheckBox) activity.findViewById(R.id.agreementBox)).setChecked(agreed);
		return activity;
	}

	@Test
	public void completeFormCreatesTheAccountAndOpensHome() throws Exception {
		// The suffix is a number below 100000 taken from System.nanoTime, giving for example
		// "newcomer12345", so runs sharing a server are unlikely to reuse a name.
		String name = "newcomer" + System.nanoTime() % 100000;
		SignUpActivty activity = fill(name, PASSWORD, true);
		activity.findViewById(R.id.btnSignUp).performClick();
		// peek leaves the intent queued, so getNextStartedActivity below still returns it.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(name, Global.getUserName(app));
		assertTrue(Global.getUserData(app).getUserID() > 0);
		assertTrue(Global.getUserCookie(app).contains("session="));
	}

	private SignUpActivty signUpAnswered(String headerLines, String body) throws InterruptedException {
		// The forced answer is registered before the form is built, so it applies to the click
		// that follows.
		server.answerNext("SignUp", headerLines, body);
		SignUpActivty activity = fill("newcomer" + System.nanoTime() % 100000, PASSWORD, true);
		activity.findViewById(R.id.btnSignUp).performClick();
		return activity;
	}

	@Test
	public void errorPageOrMissingCookieShowsServiceDownAndSeveralCookiesOpenHomeOnce() throws Exception {
		// Two bad replies are tried in turn: an HTML error page, and JSON with no Set-Cookie
		// header. Both must give the service_down toast and start nothing. ShadowToast.reset
		// clears the previous toast, so the wait sees a new one.
		for (String body : new String[] { "<html>Server Error</html>", "{\"UserID\":7}" }) {
			ShadowToast.reset();
			SignUpActivty activity = signUpAnswered("", body);
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertTrue(ShadowToast.getTextOfLatestToast().contains(activity.getString(R.string.service_down)));
			assertNull(shadowOf(activity).getNextStartedActivity());
		}
		// One reply carries two Set-Cookie headers: home must start only once, and the first
		// cookie must be the one kept.
		SignUpActivty activity = signUpAnswered("Set-Cookie: session=first\r\nSet-Cookie: session=second\r\n", "{\"UserID\":7}");
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		settle();
		// After settle, this call takes the home intent, so a second call must find nothing left.
		shadowOf(activity).getNextStartedActivity();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("session=first", Global.getUserCookie(app).trim());
	}

	@Test
	public void takenUserNameIsFlaggedAsTyped() throws Exception {
		SignUpActivty activity = Robolectric.setupActivity(SignUpActivty.class);
		// newUser gives a name the test treats as taken; only typing it, with no click, must set
		// the usernameNotAvailable error.
		field(activity, R.id.etUserName).setText(newUser());
		String taken = activity.getString(R.string.usernameNotAvailable);
		waitFor(() -> field(activity, R.id.etUserName).getError() != null);
		assertEquals(taken, field(activity, R.id.etUserName).getError().toString());
	}

	@Test
	public void uncheckedAgreementOrMismatchedPasswordsPostNothing() throws Exception {
		// An unticked agreement must stop sign-up with the agreementMSG toast.
		SignUpActivty unticked = fill("nobody1", PASSWORD, false);
		unticked.findViewById(R.id.btnSignUp).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().contains(unticked.getString(R.string.agreementMSG)));
		SignUpActivty mismatched = fill("nobody2", "other1", true);
		// The mismatched form gets an address on another domain, and the e-mail field must show no
		// error, so the rejection comes from the passwords alone.
		field(mismatched, R.id.etEmal).setText("n@clinic.health");
		mismatched.findViewById(R.id.btnSignUp).performClick();
		assertEquals(mismatched.getString(R.string.password_not_match), field(mismatched, R.id.etPassword).getError().toString());
		assertNull(field(mismatched, R.id.etEmal).getError());
		settle();
		// These checks follow settle, so neither form may have started an activity or stored a
		// cookie.
		assertNull(shadowOf(unticked).getNextStartedActivity());
		assertNull(shadowOf(mismatched).getNextStartedActivity());
		assertEquals("", Global.getUserCookie(app));
	}

	private Intent agreementIntent() {
		SignUpActivty activity = Robolectric.setupActivity(SignUpActivty.class);
		// Clicking the agreement text must start WebViewActivity with the page address in the URL
		// extra; the helper returns that intent.
		activity.findViewById(R.id.agreementTXTV).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void agreementOpensThePageInTheChosenLanguage() {
		Intent english = agreementIntent();
		assertEquals(WebViewActivity.class.getName(), english.getComponent().getClassName());
		assertEquals(Config.AgreementsEn, english.getStringExtra("URL"));
		// The intent is passed to a real WebViewActivity, which must load the same address into
		// its WebView.
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, english).setup().get();
		assertEquals(Config.AgreementsEn, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

		// Saving "ru" as lang in the DATA preferences and reloading it through the app's
		// AppSettingHelper must switch the link to the Russian page.
		app.getSharedPreferences("DATA", Context.MODE_PRIVATE).edit().putString("lang", "ru").commit();
		((AppSettingHelper) app).loadUserLang(app);
		assertEquals(Config.AgreementsRu, agreementIntent().getStringExtra("URL"));
	}
}
