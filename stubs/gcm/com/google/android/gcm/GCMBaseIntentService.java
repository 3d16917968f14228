/*
 * Stand-in for GCMBaseIntentService of Google's GCM client helper library, which no registry serves.
 * It hands the c2dm REGISTRATION intent's registration_id to onRegistered and a RECEIVE intent to
 * onMessage; the push service itself is not rebuilt.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	@Override
	protected void onHandleIntent(Intent intent) {
		if (REGISTRATION.equals(intent.getAction()))
			onRegistered(this, intent.getStringExtra("registration_id"));
		else if (RECEIVE.equals(intent.getAction()))
			onMessage(this, intent);
	}
}
