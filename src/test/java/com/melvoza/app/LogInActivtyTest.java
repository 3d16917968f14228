package com.melvoza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LogInActivtyTest extends AppTestBase {

	@Test
	public void launcherShowsTheLoginForm() {
		LogInActivty activity = Robolectric.setupActivity(LogInActivty.class);
		assertNotNull(activity.findViewById(R.id.etUserName));
		assertEquals(activity.getString(R.string.login), ((Button) activity.findViewById(R.id.btnLogin)).getText().toString());
	}
}
