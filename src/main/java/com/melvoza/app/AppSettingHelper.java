/*
 * Applies the language saved under "lang" in the "DATA" preferences to the app's resources at
 * startup and on each configuration change. It also records in a static flag whether that language
 * is English.
 */
package com.melvoza.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

public class AppSettingHelper extends Application {

	/**
	 * Set true for "en" and false for "ru"; any other saved value leaves it as it was, starting at
	 * true.
	 */
	public static boolean isAsEnglish = true;

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplied so the saved language replaces the locale the new configuration carries.
		loadUserLang(this);
	}

	public void onCreate() {
		super.onCreate();
		loadUserLang(getApplicationContext());
	}

	public void loadUserLang(Context context) {

		SharedPreferences mSharedPreferences = getSharedPreferences("DATA", Context.MODE_PRIVATE);
		// Falls back to "en" when nothing is saved.
		String languageToLoad = mSharedPreferences.getString("lang", "en");
		Locale locale = new Locale(languageToLoad);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

		if (TextUtils.equals(languageToLoad, "en")) {
			isAsEnglish = true;
		} else if (TextUtils.equals(languageToLoad, "ru")) {
			isAsEnglish = false;
		}
	}
}
