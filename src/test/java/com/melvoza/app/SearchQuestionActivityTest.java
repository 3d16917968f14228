/*
 * Robolectric tests of SearchQuestionActivity over three questions stored under "121", the name
 * passed in the DatabaseName extra. search holds until both the list adapter and the SearchView
 * exist. searchFor types a query and holds until the adapter count matches. chooseMode picks a
 * search mode from the dialog behind the overflow item. The tests cover filtering per mode, a
 * query typed before the list loads, and the report link on a row.
 */
package com.melvoza.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melvoza.app.entity.OfflineTest;
import com.melvoza.app.utils.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class SearchQuestionActivityTest extends AppTestBase {

	/**
	 * The rows give each query one distinct result. "k1-1" matches the ids of the first two rows,
	 * case ignored. "VITAMIN" matches only the second row. "erythro" matches only the third row's
	 * answer.
	 */
	private static final String QUESTIONS = "[{\"TestID\":1,\"QuestionID\":\"K1-101\",\"QuestionText\":\"Which organ produces insulin?\",\"CorrectAnswer\":\"Pancreas\"},"
			+ "{\"TestID\":2,\"QuestionID\":\"K1-102\",\"QuestionText\":\"Which vitamin deficiency causes scurvy?\",\"CorrectAnswer\":\"Vitamin C\"},"
			+ "{\"TestID\":3,\"QuestionID\":\"K1-201\",\"QuestionText\":\"Which cells carry oxygen?\",\"CorrectAnswer\":\"Erythrocytes\"}]";

	private SearchQuestionActivity open() {
		// The questions are stored before the activity is built, because it reads them under the
		// DatabaseName it is given.
		Global.storeUserOfflineTest(app, QUESTIONS, "121");
		return Robolectric.buildActivity(SearchQuestionActivity.class,
				new Intent(app, SearchQuestionActivity.class).putExtra("DatabaseName", "121")).setup().get();
	}

	private SearchQuestionActivity search() throws InterruptedException {
		SearchQuestionActivity activity = open();
		waitFor(() -> adapter(activity) != null && activity.searchView != null);
		return activity;
	}

	private static ListAdapter adapter(SearchQuestionActivity activity) {
		return ((ListView) activity.findViewById(R.id.search_user_listview)).getAdapter();
	}

	private static void searchFor(SearchQuestionActivity activity, String query, int expected) throws InterruptedException {
		activity.searchView.setQuery(query, false);
		waitFor(() -> adapter(activity).getCount() == expected);
	}

	private static void chooseMode(SearchQuestionActivity activity, int item) {
		// Opens the mode dialog from the overflow item and clicks the given zero-based row.
		shadowOf(activity).clickMenuItem(R.id.overFlow);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void typingFiltersByTheChosenMode() throws Exception {
		SearchQuestionActivity activity = search();
		assertEquals(3, adapter(activity).getCount());
		searchFor(activity, "k1-1", 2);
		chooseMode(activity, 1);
		// Choosing row 1 must save "2" as searchTech in the DATA preferences.
		assertEquals("2", app.getSharedPreferences("DATA", 0).getString("searchTech", ""));
		searchFor(activity, "VITAMIN", 1);
		assertEquals("Vitamin C", ((OfflineTest) adapter(activity).getItem(0)).getCorrectAnswer());
		chooseMode(activity, 2);
		searchFor(activity, "erythro", 1);
		// An empty query brings back all three rows.
		searchFor(activity, "", 3);
	}

	@Test
	public void queryTypedBeforeTheListLoadsIsApplied() throws Exception {
		PausedExecutorService loading = new PausedExecutorService();
		// Background AsyncTasks go to a paused executor, so the list load stays queued while
		// "k1-2" is typed. runAll then lets it finish. A count of 1, the K1-201 row, shows the
		// earlier query was applied to the loaded rows.
		ShadowPausedAsyncTask.overrideExecutor(loading);
		SearchQuestionActivity activity = open();
		waitFor(() -> activity.searchView != null);
		activity.searchView.setQuery("k1-2", false);
		loading.runAll();
		waitFor(() -> adapter(activity) != null && adapter(activity).getCount() == 1);
	}

	@Test
	public void reportLinkOpensAnEmailChooser() throws Exception {
		loggedInUser();
		SearchQuestionActivity activity = search();
		ListView list = (ListView) activity.findViewById(R.id.search_user_listview);
		// The report view in the second row, built with getView, is clicked, and a chooser must be
		// started.
		adapter(activity).getView(1, null, list).findViewById(R.id.report).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The chooser carries the email intent in EXTRA_INTENT. Its body must be the question, its
		// answer, a blank line, then the name and number the test expects for the logged-in user.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("errors@app.example", email.getData().getSchemeSpecificPart());
		assertEquals("Which vitamin deficiency causes scurvy?\nVitamin C\n\nAnn Lee 0501234567", email.getStringExtra(Intent.EXTRA_TEXT));
	}
}
