/*
 * Exercises LogInActivty against the server. A right login stores the session cookie, name,
 * password and user record, and opens HomeActivity once. Empty fields, a wrong password and an
 * account bound to another device are refused. The forgot-password dialog checks the e-mail before
 * posting, the trouble link opens an e-mail chooser, and Global.getNewCookie renews a session on
 * its own.
 */
package com.melvoza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.melvoza.app.utils.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LogInActivtyTest extends AppTestBase {

	/**
	 * Fills both fields and clicks login without waiting; callers wait for the asynchronous answer
	 * themselves.
	 */
	private LogInActivty logIn(String name, String password) {
		LogInActivty activity = Robolectric.setupActivity(LogInActivty.class);
		((EditText) activity.findViewById(R.id.etUserName)).setText(name);
		((EditText) activity.findViewById(R.id.etPassword)).setText(password);
		activity.findViewById(R.id.btnLogin).performClick();
		return activity;
	}

	@Test
	public void rightCredentialsStoreTheSessionAndOpenHome() throws Exception {
		String name = newUser();
		LogInActivty activity = logIn(name, PASSWORD);
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(Global.getUserCookie(app).contains("session="));
		assertEquals(name, Global.getUserName(app));
		assertEquals(PASSWORD, Global.getUserPass(app));
		// The stored user record carries the UserID that the server gave this account.
		assertEquals(account.get("UserID").getAsLong(), Global.getUserData(app).getUserID());
	}

	@Test
	public void severalCookiesOpenHomeOnceAndCloseTheProgress() throws Exception {
		String name = newUser();
		// The next login reply carries two Set-Cookie headers; the app must keep the first, start
		// HomeActivity only once and dismiss its progress dialog.
		server.answerNext("login", "Set-Cookie: session=first\r\nSet-Cookie: session=second\r\n", account.toString());
		LogInActivty activity = logIn(name, PASSWORD);
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		settle();
		// Takes the one expected start, then asserts that no second start follows.
		shadowOf(activity).getNextStartedActivity();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("session=first", Global.getUserCookie(app).trim());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void emptyFieldsAreRequired() throws Exception {
		// An empty name and an empty password are both flagged as required, and after settling no
		// screen has started.
		LogInActivty activity = logIn("", "");
		String required = activity.getString(R.string.required);
		assertEquals(required, ((EditText) activity.findViewById(R.id.etUserName)).getError().toString());
		assertEquals(required, ((EditText) activity.findViewById(R.id.etPassword)).getError().toString());
		settle();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordShowsServiceDown() throws Exception {
		// A wrong password gets the service_down toast and leaves no cookie stored.
		LogInActivty activity = logIn(newUser(), "wrong");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().contains(activity.getString(R.string.service_down)));
		assertEquals("", Global.getUserCookie(app));
	}

	@Test
	public void accountOfAnotherDeviceIsRefused() throws Exception {
		String name = newUser();
		// account is the server's own record, so this makes the server report a NotificationID
		// other than the one this device has stored.
		account.addProperty("NotificationID", "another-device");
		Global.storeNotificationID(app, "this-device");
		LogInActivty activity = logIn(name, PASSWORD);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().contains(activity.getString(R.string.logged_before)));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * Opens the dialog, types into its EditText, presses OK and returns the field so its error can
	 * be checked.
	 */
	private EditText forgotPassword(LogInActivty activity, String email) {
		activity.findViewById(R.id.btnForgotPassword).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		EditText input = (EditText) shadowOf(dialog).getView();
		input.setText(email);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return input;
	}

	@Test
	public void forgotPasswordPostsAKnownEmail() throws Exception {
		LogInActivty activity = Robolectric.setupActivity(LogInActivty.class);
		forgotPassword(activity, newUser() + "@mail.com");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(activity.getString(R.string.createdSuccessfully), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void forgotPasswordFlagsAnEmptyOrMalformedEmail() throws Exception {
		LogInActivty activity = Robolectric.setupActivity(LogInActivty.class);
		// An empty entry gets required, a malformed address email_not_match and a well-formed one
		// no error; after settling, none of the three has produced a toast.
		assertEquals(activity.getString(R.string.required), forgotPassword(activity, "").getError().toString());
		assertEquals(activity.getString(R.string.email_not_match), forgotPassword(activity, "not-an-email").getError().toString());
		assertNull(forgotPassword(activity, "a@clinic.health").getError());
		settle();
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void troubleSigningInOpensAnEmailChooser() {
		LogInActivty activity = Robolectric.setupActivity(LogInActivty.class);
		activity.findViewById(R.id.errorSigningIn).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps a SENDTO intent whose mailto address is read from its data.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto", email.getScheme());
		assertEquals("contact@service.example", email.getData().getSchemeSpecificPart());
	}

	@Test
	public void getNewCookieStoresAFreshSession() throws Exception {
		String name = newUser();
		Global.getNewCookie(name, PASSWORD, app);
		waitFor(() -> Global.getUserCookie(app).length() > 0);
		// -1 is the UserID while nobody is logged in, so any other value shows that the renewal
		// stored the user record.
		assertNotEquals(-1L, Global.getUserData(app).getUserID());
		assertEquals(account.get("UserID").getAsLong(), Global.getUserData(app).getUserID());
	}
}
