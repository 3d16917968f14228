package com.melvoza.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.melvoza.app.utils.Global;
import com.melvoza.backend.BackendStandIn;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs each test against the backend stand-in, started once before the app's Config is read. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static final String PASSWORD = "secret1";
	private static int users;
	protected BackendStandIn server;
	/** The account that newUser last created, as the server keeps it. */
	protected JsonObject account;
	protected Application app;

	@Before
	public void startBackend() throws Exception {
		server = BackendStandIn.shared();
		app = RuntimeEnvironment.getApplication();
	}

	/** loopj answers on the main looper: idles it until the condition holds, for at most ten seconds. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Idles the main looper for a while, for checks that nothing arrives. */
	protected static void settle() throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** A new account on the server, named uniquely; its e-mail is the name at mail.com. */
	protected String newUser() {
		String name = "student" + (++users) + "x" + System.nanoTime() % 100000;
		JsonObject user = new JsonObject();
		user.addProperty("UserName", name);
		user.addProperty("Password", PASSWORD);
		user.addProperty("FirstName", "Ann");
		user.addProperty("LastName", "Lee");
		user.addProperty("MobileNo", "0501234567");
		user.addProperty("Email", name + "@mail.com");
		account = server.signUp(user);
		return name;
	}

	/** Gives the user a test on the server, as AddUserTest records it, made active by this test's own hand. */
	protected com.melvoza.app.entity.Test addTest(String user, String krok, String concatinatedName, boolean active) {
		com.melvoza.app.entity.Test test = new com.melvoza.app.entity.Test();
		test.setKrok(krok);
		test.setLanguage("English");
		test.setFaculty("General Medicine");
		test.setConcatinatedName(concatinatedName);
		test.setIsActive(active);
		server.testsOf(user).add(test);
		return test;
	}

	/** Takes this device off the network. */
	protected void goOffline() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** A new account, logged in through the app's own session renewal. */
	protected String loggedInUser() throws InterruptedException {
		String name = newUser();
		Global.getNewCookie(name, PASSWORD, app);
		waitFor(() -> Global.getUserCookie(app).length() > 0);
		return name;
	}
}
