package com.rentevo.lib.gcm;

import android.content.Context;

/** Stand-in for the publisher's registrar: whether the push server has this device registered. */
public class GCMRegistrar {
	public static boolean isRegisteredOnServer(Context context) {
		return context.getSharedPreferences(GvGCMServer.RECORD, Context.MODE_PRIVATE)
				.getBoolean(GvGCMServer.REGISTERED, false);
	}
}
