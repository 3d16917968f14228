/*
 * Receives push messages through the GCM base service and turns each into a system notification
 * that opens HomeActivity. It also keeps the app badge in step with an unread count fetched from
 * the server. When GCM reports a registration, the ID is kept in a static field and uploaded if
 * the stored user ID is not -1; a "true" reply makes it be stored locally. Message text lives in
 * an instance field, so a message that fails to parse reuses the previous text.
 */
package com.melvoza.app;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;
import com.melvoza.app.utils.Config;
import com.melvoza.app.utils.Global;
import com.melvoza.app.utils.MyConnectionType;
import com.melvoza.app.utils.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

public class GCMIntentService extends GCMBaseIntentService {
	static SQLiteDatabase db = null;
	byte[] companyLogo = null;
	LayoutInflater inflater = null;
	View customToast = null;
	// GCM sender ID.
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static String sRegistrationId;
	String title = "", user = "", message = "";
	Bundle bundle = new Bundle();

	public GCMIntentService() {
		// The base service uses this sender ID when registering with GCM.
		super(SENDER_ID);
	}

	public static String getRegistrationId() {
		// Null until onRegistered has run in this process.
		return sRegistrationId;
	}

	/**
	 * Repeats a short toast to cover a longer time: each round shows it, sleeps 1750 ms and adds
	 * the measured time. For 5000 ms, rounds start at 0, about 1750 and about 3500 elapsed, then
	 * about 5250 exceeds the limit, so the toast shows three times.
	 */
	public static void showFor(final Toast aToast, final long durationInMilliseconds) {
		aToast.setDuration(Toast.LENGTH_SHORT);
		Thread t = new Thread() {
			long timeElapsed = 0;

			public void run() {
				try {
					// re-show the short toast until the requested duration has passed
					while (timeElapsed <= durationInMilliseconds) {
						long start = System.currentTimeMillis();
						aToast.show();
						sleep(1700 + 50);
						timeElapsed += (System.currentTimeMillis() - start);
					}
				} catch (InterruptedException e) {
					Log.e("tag", e.toString());
				}
			}
		};
		t.start();
	}

	@Override
	protected void onError(Context context, String errorId) {
	}

	public boolean checkAppIfRunning() {
		// getRunningTasks lists the most recently active task first, so this is true when that
		// task's top activity belongs to this package.
		ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
		List<RunningTaskInfo> tasks = am.getRunningTasks(Integer.MAX_VALUE);
		boolean isActivityFound = false;
		if (tasks.get(0).topActivity.getPackageName().equalsIgnoreCase(getApplicationContext().getPackageName())) {
			isActivityFound = true;
		}
		return isActivityFound;
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.d("tag", "messageArrived");

		// The unread count is refreshed first, by its own request, whatever happens to the parsing
		// below.
		getUnread();

		bundle = intent.getExtras();
		String notificationSource = bundle.getString("notificationSource");
		try {
			String notificationTitle = bundle.getString("title");
			// Source "0" uses the title as the text; source "1" expects three comma-separated
			// names, each mapped to its number. The numbers are joined and looked up as a test
			// name, so names mapping to "1", "2" and "3" give the key "123". A missing source,
			// fewer than three parts or any other source keeps the previous message.
			if (notificationSource.equalsIgnoreCase("0")) {
				message = notificationTitle;
			} else if (notificationSource.equalsIgnoreCase("1")) {
				String krok_code = Global.getKrokNoByName(notificationTitle.split(",")[0]);
				String krok_lan = Global.getLanguageNoByName(notificationTitle.split(",")[1]);
				String krok_fac = Global.getFacultyNoByName(notificationTitle.split(",")[2]);
				String examName = Global.getTestNameByConcatinatedNo(krok_code + krok_lan + krok_fac);
				message = "New updates are available for " + examName;
			}
		} catch (Exception ex) {
		}
		try {
			Intent openMainActivity = getDataType(intent.getExtras());
			// Each notification has its own id and, as the request code, its own pending intent and extras
			int notificationId = Utils.getRandom(3);
			PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, openMainActivity,
					PendingIntent.FLAG_UPDATE_CURRENT);
			Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			// Auto-cancel removes the notification once it is tapped.
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.ic_launcher).setContentTitle("KROK APP").setContentText(message)
					.setSound(uri).setContentIntent(pendingIntent).setAutoCancel(true);

			NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			mNotificationManager.notify(notificationId, mBuilder.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Intent getDataType(Bundle noti) {
		// Only notificationSource is passed on to HomeActivity; the other extras are not copied.
		Intent dataIntent = new Intent(getApplicationContext(), HomeActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("notificationSource", noti.getString("notificationSource"));
		dataIntent.putExtras(bundle);
		return dataIntent;
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.d("tag", "onRegistered    " + registrationId);
		// Kept even when no upload happens, so getRegistrationId can still return it.
		sRegistrationId = registrationId;
		if (Global.getUserData(getApplicationContext()).getUserID() != -1)
			uploadeUDID(sRegistrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
	}

	/**
	 * Service call to upload registration id.
	 */
	private void uploadeUDID(final String UDID) {
		try {
			// The local copy is written only after the server answers "true"; a failure or any
			// other reply stores nothing.
			MyConnectionType.post(getApplicationContext(), Config.AddNoticationID, null, Global.addNoticationIDJsonObject(UDID,
					getApplicationContext()), new AsyncHttpResponseHandler() {
				public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
					try {
						String responseString = new String(responseBody, "UTF-8");
						if (responseString.equalsIgnoreCase("true")) {
							Global.storeNotificationID(getApplicationContext(), UDID);
						}
					} catch (Exception ex) {
					}
				}

				public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
				}
			});
		} catch (Exception ex) {
		}
	}

	private void getUnread() {
		try {
			// Any reply that is not a whole number, such as an empty body, resets the badge to 0;
			// a network failure leaves the badge alone.
			MyConnectionType.get(getApplicationContext(), Config.GetUnReadNotificationMessageCount, null, null, new AsyncHttpResponseHandler() {
				public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
					try {
						String responseString = new String(responseBody, "UTF-8");
						int unreadno = Integer.parseInt(responseString);
						Log.d("tag", "============================" + unreadno);
						Utils.setBadge(getApplicationContext(), unreadno);
					} catch (Exception ex) {
						Utils.setBadge(getApplicationContext(), 0);
					}
				}

				public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
				}
			});
		} catch (Exception ex) {
		}
	}
}
