package com.rentevo.lib.gcm;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the publisher's push server. It keeps its record of this device (registered or
 * not, and the registration ID) in the app's preferences, where GCMRegistrar reads it.
 */
public class GvGCMServer {
	static final String RECORD = "GvGCMServer";
	static final String REGISTERED = "registered";
	static final String REGISTRATION_ID = "registrationId";

	public static void sendGcmRegistrationId(Context context, String registrationId) {
		Log.i(RECORD, "device registered: " + registrationId);
		context.getSharedPreferences(RECORD, Context.MODE_PRIVATE).edit()
				.putBoolean(REGISTERED, true).putString(REGISTRATION_ID, registrationId).commit();
	}

	public static void sendGcmUnregistration(Context context, String registrationId) {
		Log.i(RECORD, "device unregistered: " + registrationId);
		context.getSharedPreferences(RECORD, Context.MODE_PRIVATE).edit()
				.putBoolean(REGISTERED, false).remove(REGISTRATION_ID).commit();
	}
}
