/*
 * Stand-in for GCMRegistrar of Google's GCM client helper library, which no registry serves. It
 * answers a registration as the push service would: with a REGISTRATION broadcast carrying a new id.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(GCMBaseIntentService.REGISTRATION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("registration_id", UUID.randomUUID().toString());
		context.sendBroadcast(intent);
	}
}
