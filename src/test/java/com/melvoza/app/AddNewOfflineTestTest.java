/*
 * Checks adding an exam. The three spinners unlock in turn, the request records the exam on the
 * server as an inactive test, and a second request for the same exam is refused while the screen
 * stays open.
 */
package com.melvoza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AddNewOfflineTestTest extends AppTestBase {

	/** Picks position 1 (KROK-1, English, General Medicine) in each spinner, one after another. */
	static void chooseFirstExam(Activity activity) {
		// Before each pick, the spinner must already be enabled and get_sn still disabled. Idling
		// the main looper lets the posted selection callback run and enable the next control.
		for (int id : new int[] { R.id.spinnerKrok, R.id.spinnerLanguage, R.id.spinnerFaculty }) {
			Spinner spinner = (Spinner) activity.findViewById(id);
			assertTrue(spinner.isEnabled());
			assertFalse(activity.findViewById(R.id.get_sn).isEnabled());
			spinner.setSelection(1);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.findViewById(R.id.get_sn).isEnabled());
	}

	@Test
	public void chosenExamIsAskedForOnceAndClosesWithOk() throws Exception {
		String user = loggedInUser();
		AddNewOfflineTest activity = Robolectric.setupActivity(AddNewOfflineTest.class);
		assertFalse(activity.findViewById(R.id.spinnerLanguage).isEnabled());
		chooseFirstExam(activity);
		activity.findViewById(R.id.get_sn).performClick();
		waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(1, server.testsOf(user).size());
		// Position 1 in each spinner gives "121": KROK-1 is 1, English 2 and General Medicine 1,
		// which GlobalTest's "222" for KROK-2, English, Dental Faculty bears out.
		assertEquals("121", server.testsOf(user).get(0).getConcatinatedName());
		assertFalse(server.testsOf(user).get(0).getIsActive());

		AddNewOfflineTest again = Robolectric.setupActivity(AddNewOfflineTest.class);
		chooseFirstExam(again);
		again.findViewById(R.id.get_sn).performClick();
		// The duplicate is refused with a toast instead of a finish, and the server's list stays
		// at one test.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().contains(again.getString(R.string.createdUnSuccessfully)));
		assertFalse(again.isFinishing());
		assertEquals(1, server.testsOf(user).size());
	}
}
