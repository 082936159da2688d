package com.rentevo.lib.utils;

/** Stand-in for the publisher's utilities: the switch for the SDK's debug log. */
public class GvUtils {
	static boolean debugLogEnable = false;

	public static void setDebugLogEnable(boolean enable) {
		debugLogEnable = enable;
	}
}
