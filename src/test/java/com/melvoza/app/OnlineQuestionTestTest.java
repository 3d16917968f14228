/*
 * Robolectric tests of the online practice flow. In StartOnlineQuestion an exam is chosen and its
 * question sources are listed; OnlineQuestionTest shows one question at a time with five
 * radio-button answers. The first two tests drive the picker to either the sources dialog or the
 * no_files toast. The third starts practice directly with the same five extras the first test
 * checks, then answers through the check button. choice and question read the on-screen state that
 * the assertions compare.
 */
package com.melvoza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class OnlineQuestionTestTest extends AppTestBase {

	/**
	 * choice finds a button by its label, so the tests do not depend on which of these ids holds
	 * which answer.
	 */
	private static final int[] CHOICES = { R.id.rb_1, R.id.rb_2, R.id.rb_3, R.id.rb_4, R.id.rb_5 };

	@Test
	public void chosenExamListsItsSourcesAndOpensTheFirstOne() throws Exception {
		loggedInUser();
		StartOnlineQuestion activity = Robolectric.setupActivity(StartOnlineQuestion.class);
		// The exam is chosen with AddNewOfflineTestTest's helper; the extras asserted below show
		// it is KROK-1, English, General Medicine.
		AddNewOfflineTestTest.chooseFirstExam(activity);
		activity.findViewById(R.id.get_sn).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog sources = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Two sources are expected; clicking position 1, the second, must start practice with that
		// source and its description.
		assertEquals(2, sources.getListView().getAdapter().getCount());
		shadowOf(sources).clickOnItem(1);
		Intent practice = shadowOf(activity).getNextStartedActivity();
		assertEquals(OnlineQuestionTest.class.getName(), practice.getComponent().getClassName());
		assertEquals("2020", practice.getStringExtra("source"));
		assertEquals("Base", practice.getStringExtra("sourceDescription"));
		assertEquals("KROK-1", practice.getStringExtra("krok"));
		assertEquals("English", practice.getStringExtra("language"));
		assertEquals("General Medicine", practice.getStringExtra("faculty"));
	}

	@Test
	public void examWithoutQuestionsShowsNoFiles() throws Exception {
		loggedInUser();
		StartOnlineQuestion activity = Robolectric.setupActivity(StartOnlineQuestion.class);
		// The three fields are set directly instead of through the picker, and onClick is called
		// with the sources button; for this combination the expected result is a toast containing
		// no_files.
		activity.krok = "3";
		activity.lang = "2";
		activity.faculty = "1";
		activity.onClick(activity.findViewById(R.id.get_sn));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().contains(activity.getString(R.string.no_files)));
	}

	private static RadioButton choice(OnlineQuestionTest activity, String text) {
		// Returns null when no button has that text; with duplicate labels the last matching id in
		// CHOICES wins.
		RadioButton found = null;
		for (int id : CHOICES)
			if (((RadioButton) activity.findViewById(id)).getText().toString().equals(text))
				found = (RadioButton) activity.findViewById(id);
		return found;
	}

	private static String question(OnlineQuestionTest activity) {
		return ((TextView) activity.findViewById(R.id.questionName)).getText().toString();
	}

	@Test
	public void practiceChecksAnswersUntilTheLastQuestion() throws Exception {
		loggedInUser();
		Intent intent = new Intent(app, OnlineQuestionTest.class).putExtra("source", "2019").putExtra("sourceDescription", "Booklet")
				.putExtra("krok", "KROK-1").putExtra("language", "English").putExtra("faculty", "General Medicine");
		OnlineQuestionTest activity = Robolectric.buildActivity(OnlineQuestionTest.class, intent).setup().get();
		waitFor(() -> activity.findViewById(R.id.questionName) != null);
		assertEquals("Which organ produces insulin?", question(activity));
		// Each of the five answers must be on some button; the answer is the assertion message, so
		// a failure names the missing one.
		for (String answer : new String[] { "Pancreas", "Liver", "Spleen", "Kidney", "Thyroid" })
			assertTrue(answer, choice(activity, answer) != null);

		// A correct answer advances: the second question's text must replace the first.
		choice(activity, "Pancreas").setChecked(true);
		activity.findViewById(R.id.check).performClick();
		waitFor(() -> question(activity).equals("Which vitamin deficiency causes scurvy?"));

		choice(activity, "Vitamin A").setChecked(true);
		// Vitamin C must still be unchecked before each of three checks with a wrong answer, so
		// after two wrong checks it is not yet selected. Only after the third must the activity
		// have checked it and shown try_twice_msg.
		for (int wrong = 1; wrong <= 3; wrong++) {
			assertFalse(choice(activity, "Vitamin C").isChecked());
			activity.findViewById(R.id.check).performClick();
		}
		assertTrue(choice(activity, "Vitamin C").isChecked());
		assertEquals(activity.getString(R.string.try_twice_msg), ShadowToast.getTextOfLatestToast().trim());

		// With the correct answer now selected, one more check on this last question must finish
		// the activity with the end toast.
		activity.findViewById(R.id.check).performClick();
		waitFor(activity::isFinishing);
		assertEquals(activity.getString(R.string.end), ShadowToast.getTextOfLatestToast().trim());
	}
}
