package com.rentevo.lib.manager;

import android.util.Log;

/** Stand-in for the publisher's message manager, which hands SDK messages to the game: it logs them. */
public class GvMessageManager {
	private static final GvMessageManager instance = new GvMessageManager();

	public static GvMessageManager shared() {
		return instance;
	}

	public void sendMessage(int messageId, String text, int arg1, int arg2) {
		Log.i("GvMessageManager", "message " + messageId + " to the game: " + text + " (" + arg1 + ", " + arg2 + ")");
	}
}
