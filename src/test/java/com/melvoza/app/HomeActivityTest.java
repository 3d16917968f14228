/*
 * Exercises HomeActivity against the server. It covers the test list with its active and inactive
 * icons, the offline fallback to stored copies, refusal of inactive tests, downloading and opening
 * an active one, the four buttons, the language menu and the contact page. Online loads arrive
 * asynchronously, so each screen is awaited until its adapter is set; offline paths run
 * synchronously and are checked straight away.
 */
package com.melvoza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvoza.app.utils.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HomeActivityTest extends AppTestBase {

	private HomeActivity home() throws InterruptedException {
		HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
		// The adapter is set only in showTests, once the fetch or the offline read has completed.
		waitFor(() -> list(activity).getAdapter() != null);
		return activity;
	}

	private static ListView list(HomeActivity activity) {
		return (ListView) activity.findViewById(R.id.userTestList);
	}

	private static View row(HomeActivity activity, int position) {
		// Passes a null convertView, so each call inflates a fresh row to inspect.
		return list(activity).getAdapter().getView(position, null, list(activity));
	}

	@Test
	public void listsTheUsersTestsWithTheirIconsAndKeepsThemForOffline() throws Exception {
		String user = loggedInUser();
		// The server's order is the list order: row 0 is the active KROK-1 test, row 1 the
		// inactive KROK-2 one.
		addTest(user, "KROK-1", "121", true);
		addTest(user, "KROK-2", "221", false);
		HomeActivity activity = home();
		assertEquals(2, list(activity).getAdapter().getCount());
		assertEquals("KROK-1 , English, General Medicine", ((TextView) row(activity, 0).findViewById(R.id.activatedDB)).getText().toString());
		assertEquals(R.drawable.ico_act, shadowOf(((ImageView) row(activity, 0).findViewById(R.id.activatedStatus)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.ico_inact, shadowOf(((ImageView) row(activity, 1).findViewById(R.id.activatedStatus)).getDrawable()).getCreatedFromResId());

		// Offline, the second screen can reach only the stored copy of the list, which the first
		// screen's fetch saved.
		goOffline();
		HomeActivity offline = home();
		assertEquals(2, list(offline).getAdapter().getCount());
		assertEquals("KROK-2 , English, General Medicine", ((TextView) row(offline, 1).findViewById(R.id.activatedDB)).getText().toString());
	}

	@Test
	public void inactiveTestIsRefusedAndNothingIsDownloaded() throws Exception {
		addTest(loggedInUser(), "KROK-1", "121", false);
		HomeActivity activity = home();
		list(activity).performItemClick(row(activity, 0), 0, 0);
		assertTrue(ShadowToast.getTextOfLatestToast().contains(activity.getString(R.string.test_not_activated)));
		// Settling gives any late request time to land before the checks that no screen started
		// and nothing was stored under "121".
		settle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("", Global.getUserOfflineTest(app, "121"));
	}

	@Test
	public void activeTestIsStoredAndOpensSearchOnlineAndOffline() throws Exception {
		addTest(loggedInUser(), "KROK-1", "121", true);
		HomeActivity activity = home();
		list(activity).performItemClick(row(activity, 0), 0, 0);
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchQuestionActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("121", search.getStringExtra("DatabaseName"));
		// Checks the stored copy against one question text it must hold and one text it must not.
		assertTrue(Global.getUserOfflineTest(app, "121").contains("Which organ produces insulin?"));
		assertFalse(Global.getUserOfflineTest(app, "121").contains("anaphylaxis"));

		goOffline();
		HomeActivity offline = home();
		// Offline, openTest starts the search synchronously from the stored copy, so no wait is
		// needed.
		list(offline).performItemClick(row(offline, 0), 0, 0);
		assertEquals("121", shadowOf(offline).getNextStartedActivity().getStringExtra("DatabaseName"));
	}

	@Test
	public void buttonsOpenTheOtherScreens() throws Exception {
		loggedInUser();
		HomeActivity activity = home();
		int[] buttons = { R.id.btnOnlineTest, R.id.btnAddTest, R.id.btnMessages, R.id.btnContactUs };
		Class<?>[] screens = { StartOnlineQuestion.class, AddNewOfflineTest.class, NotificationsActivity.class, ContactUs.class };
		for (int i = 0; i < buttons.length; i++) {
			// Each click starts its activity synchronously, so the started intent can be read
			// right after.
			activity.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}

	private String contactPage() {
		ContactUs contact = Robolectric.setupActivity(ContactUs.class);
		return shadowOf((WebView) contact.findViewById(R.id.webView1)).getLastLoadedUrl();
	}

	@Test
	public void languageMenuSwitchesTheLocaleAndTheContactPage() throws Exception {
		loggedInUser();
		assertEquals("http://www.contact.example/contact_us_e.html", contactPage());
		HomeActivity activity = home();
		// Starting from English, the first click saves "ru" and the contact page moves from the _e
		// file to the _r file; the second click switches back to English.
		shadowOf(activity).clickMenuItem(R.id.action_language);
		assertEquals("ru", app.getSharedPreferences("DATA", Context.MODE_PRIVATE).getString("lang", ""));
		assertFalse(AppSettingHelper.isAsEnglish);
		assertEquals("http://www.contact.example/contact_us_r.html", contactPage());
		shadowOf(activity).clickMenuItem(R.id.action_language);
		assertTrue(AppSettingHelper.isAsEnglish);
	}

	@Test
	public void contactPageWarnsWhenOffline() {
		goOffline();
		// Offline, the contact page shows the network toast while it is being created.
		ContactUs contact = Robolectric.setupActivity(ContactUs.class);
		assertEquals(contact.getString(R.string.network_msg), ShadowToast.getTextOfLatestToast());
	}
}
