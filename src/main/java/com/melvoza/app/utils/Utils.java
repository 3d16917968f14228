package com.melvoza.app.utils;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import com.melvoza.app.ContactUs;

import java.util.Random;

public class Utils {

	private static final Random random = new Random();

	public static boolean isOnline(Context context) {
		return ContactUs.isOnline(context);
	}

	/**
	 * The view that the loading dialogs show.
	 */
	public static View getDialogStyle(Context context) {
		return new ProgressBar(context);
	}

	/**
	 * 1 to 5: the slot of the correct answer among the five choices.
	 */
	public static int getRandom() {
		return random.nextInt(5) + 1;
	}

	/**
	 * A random number of at most that many digits.
	 */
	public static int getRandom(int digits) {
		return random.nextInt((int) Math.pow(10, digits));
	}

	/**
	 * Sets the unread count on the launcher icon, through the launchers' badge broadcast.
	 */
	public static void setBadge(Context context, int count) {
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", "com.melvoza.app.LogInActivty");
		context.sendBroadcast(intent);
	}
}
