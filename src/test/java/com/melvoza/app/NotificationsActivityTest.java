/*
 * Robolectric tests of NotificationsActivity. Each test reads or seeds the logged-in user's
 * conversation on the test server, starts the activity through messages, and checks what the
 * ListView adapter shows. messages is the entry point for all three tests. It holds until an
 * adapter exists and its count equals the size of the given list, so later assertions read a
 * loaded list. badge scans Robolectric's record of sent broadcasts for the badge-count update.
 */
package com.melvoza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvoza.app.entity.Notification;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NotificationsActivityTest extends AppTestBase {

	/**
	 * Returns null until the activity attaches an adapter, which is why the waits test for null
	 * before calling getCount.
	 */
	private static ListAdapter adapter(NotificationsActivity activity) {
		return ((ListView) activity.findViewById(R.id.notification_List)).getAdapter();
	}

	/**
	 * conversation.size() is read inside the lambda, so each check compares against the list as it
	 * is at that moment, not when the helper was called.
	 */
	private NotificationsActivity messages(List<Notification> conversation) throws InterruptedException {
		NotificationsActivity activity = Robolectric.setupActivity(NotificationsActivity.class);
		waitFor(() -> adapter(activity) != null && adapter(activity).getCount() == conversation.size());
		return activity;
	}

	/** The last badge count that Utils.setBadge broadcast, or -1. */
	private int badge() {
		int count = -1;
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if ("android.intent.action.BADGE_COUNT_UPDATE".equals(intent.getAction()))
				count = intent.getIntExtra("badge_count", -1);
		return count;
	}

	@Test
	public void listShowsBothSidesAndMarksThemRead() throws Exception {
		String user = loggedInUser();
		List<Notification> conversation = server.messagesOf(user);
		// The second argument marks which side sent the message; the refresh test reads a true
		// value back through getIsServerMessage.
		conversation.add(new Notification(1, true, "2026-12-01 10:00", "Welcome"));
		conversation.add(new Notification(2, false, "2026-12-01 10:05", "Thanks"));
		// Both rows exist before the activity is created, and messages returns only once the
		// adapter holds exactly two items.
		NotificationsActivity activity = messages(conversation);
		ListView list = (ListView) activity.findViewById(R.id.notification_List);
		// getView with a null convertView builds a fresh row, so each position's rendering is
		// checked without laying out the list.
		TextView admin = (TextView) adapter(activity).getView(0, null, list).findViewById(R.id.message);
		TextView mine = (TextView) adapter(activity).getView(1, null, list).findViewById(R.id.message);
		assertEquals("Welcome", admin.getText().toString());
		assertEquals("Thanks", mine.getText().toString());
		// Only requires the two sides to differ in gravity, without fixing which side sits left or
		// right.
		assertNotEquals(admin.getGravity(), mine.getGravity());
		// After the list is shown, the newest badge-count broadcast must carry 0.
		waitFor(() -> badge() == 0);
	}

	@Test
	public void sendingAddsTheMessageAndAnEmptyOneIsRequired() throws Exception {
		String user = loggedInUser();
		NotificationsActivity activity = messages(server.messagesOf(user));
		EditText comment = (EditText) activity.findViewById(R.id.comment_textView);
		// Clicking with the comment empty must put the required error on the field itself.
		activity.findViewById(R.id.send_button).performClick();
		assertEquals(activity.getString(R.string.required), comment.getError().toString());
		settle();
		// The server's list is checked after settle, so the empty click must not have posted
		// anything.
		assertEquals(0, server.messagesOf(user).size());

		comment.setText("When is KROK-1?");
		activity.findViewById(R.id.send_button).performClick();
		// One sent message must appear as the single adapter item and as the server's first entry,
		// and the field must be cleared.
		waitFor(() -> adapter(activity).getCount() == 1);
		assertEquals("When is KROK-1?", ((Notification) adapter(activity).getItem(0)).getMessage());
		assertEquals("When is KROK-1?", server.messagesOf(user).get(0).getMessage());
		assertEquals("", comment.getText().toString());
	}

	@Test
	public void pullingRefreshesTheList() throws Exception {
		String user = loggedInUser();
		NotificationsActivity activity = messages(server.messagesOf(user));
		// Added only after the activity's empty list has loaded, so only a refresh can bring it
		// into the adapter.
		server.messagesOf(user).add(new Notification(3, true, "2026-12-02 09:00", "Your test is active"));
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipeContainer);
		// SwipeRefreshLayout keeps its OnRefreshListener in the private field mListener with no
		// public getter, so reflection fetches the activity's listener and calls onRefresh as a
		// pull gesture would.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
		waitFor(() -> adapter(activity).getCount() == 1);
		// The refreshed row must be the one created with the true flag.
		assertTrue(((Notification) adapter(activity).getItem(0)).getIsServerMessage());
	}
}
