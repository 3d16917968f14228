/*
 * Drives GCMIntentService through the manifest's receiver. A registration broadcast must post the
 * id to the server and store it on the device. An update message must show a single notification
 * that opens HomeActivity and must broadcast a launcher badge count.
 */
package com.melvoza.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.melvoza.app.entity.Notification;
import com.melvoza.app.utils.Global;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GCMIntentServiceTest extends AppTestBase {

	/** Runs the service that the manifest's GCM receiver started for a broadcast; returns its intent. */
	private Intent runStartedService() throws InterruptedException {
		// The receiver only starts the service and Robolectric records that start, so the test
		// builds the service itself from the recorded intent and runs it as start id 1.
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		Intent intent = shadowOf(app).getNextStartedService();
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
		return intent;
	}

	@Test
	public void registrationIdIsPostedAndStored() throws Exception {
		loggedInUser();
		GCMRegistrar.register(app, GCMIntentService.SENDER_ID);
		String id = runStartedService().getStringExtra("registration_id");
		// The stored id shows the device side worked; the server's account, read back through
		// account, shows the post arrived.
		waitFor(() -> id.equals(Global.getNotificationID(app)));
		assertEquals(id, account.get("NotificationID").getAsString());
	}

	@Test
	public void updateMessageShowsANotificationThatOpensHomeAndSetsTheBadge() throws Exception {
		String user = loggedInUser();
		server.messagesOf(user).add(new Notification(1, true, "2026-12-01 10:00", "Hello"));
		server.messagesOf(user).add(new Notification(2, true, "2026-12-01 10:01", "New tests"));
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("notificationSource", "1").putExtra("title", "KROK-1,English,General Medicine"));
		runStartedService();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);
		android.app.Notification shown = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("New updates are available for KROK-1 , English, General Medicine", shadowOf(shown).getContentText().toString());
		assertEquals(HomeActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		// Searches every broadcast sent so far; a count of 2 matches the two messages added to the
		// server above.
		waitFor(() -> {
			for (Intent intent : shadowOf(app).getBroadcastIntents())
				if ("android.intent.action.BADGE_COUNT_UPDATE".equals(intent.getAction()) && intent.getIntExtra("badge_count", -1) == 2)
					return true;
			return false;
		});
	}
}
