/*
 * Boots the app under Robolectric the way a launcher would and prints its first screen. It reports
 * the address of the shared BackendStandIn, resolves the manifest's launcher activity by name,
 * runs it through start-up and dumps the text of each TextView on it.
 */
package com.melvoza.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvoza.backend.BackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the backend stand-in, launches the manifest's launcher activity under Robolectric
 * and prints what its screen shows. Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		System.out.println("Backend stand-in at " + BackendStandIn.shared().url());
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// setup() drives create, start, resume and visible, so the layout is in place before
		// printing.
		Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
		System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
		print(activity.findViewById(android.R.id.content), "  ");
	}

	/**
	 * Recurses depth first through view groups; Buttons and EditTexts are TextViews too, so they
	 * print along with any hint. The indent is passed on unchanged, so the output is flat.
	 */
	private static void print(View view, String indent) {
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println(indent + view.getClass().getSimpleName() + " \"" + text.getText() + "\""
					+ (text.getHint() != null ? " hint \"" + text.getHint() + "\"" : ""));
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
	}
}
