/*
 * Keeps the game's profile in static fields that are set one by one; makeProfileBundleData copies
 * their values at that moment into a new Bundle, which getProfileBundle then returns, so later
 * setter calls show only after another call, and before the first call the bundle is empty.
 */
package com.rentevo.lib.profile;

import android.os.Bundle;

/**
 * Stand-in for the publisher's profile of the game: the launcher fills it, and
 * makeProfileBundleData puts it into the bundle that the licence request carries.
 */
public class GvProfileData {
	public static final int PUSH_GCM = 0;
	public static final int PUSH_C2DM = 1;

	private static String componentName;
	private static int gid;
	private static byte company;
	private static byte saleCd;
	private static boolean usingNetworkEncryption;
	private static boolean needToCheckSIM;
	private static String cihEmbers;
	private static String flurryApiKey;
	private static boolean useTestServer;
	private static byte serverType;
	private static int pushServiceType = PUSH_GCM;
	private static String gcmSenderIds;
	private static byte corporationCode;
	private static Bundle profileBundle = new Bundle();

	public static void setComponentName(String name) { componentName = name; }
	public static String getComponentName() { return componentName; }
	public static void setGid(int value) { gid = value; }
	public static void setCompany(byte value) { company = value; }
	public static void setSale_cd(byte value) { saleCd = value; }
	public static void setUsingNetworkEncryption(boolean value) { usingNetworkEncryption = value; }
	public static void setNeedToCheckSIM(boolean value) { needToCheckSIM = value; }
	public static void setCihEmbers(String value) { cihEmbers = value; }
	public static void setFlurryApiKey(String value) { flurryApiKey = value; }
	public static void setUseTestServer(boolean value) { useTestServer = value; }
	public static void setServerType(byte value) { serverType = value; }
	public static void setPushServiceType(int value) { pushServiceType = value; }
	public static int getPushServiceType() { return pushServiceType; }
	public static void setGcmSenderIds(String value) { gcmSenderIds = value; }
	public static void setCorporationCode(byte value) { corporationCode = value; }

	public static void makeProfileBundleData() {
		Bundle bundle = new Bundle();
		bundle.putString("componentName", componentName);
		bundle.putInt("gid", gid);
		bundle.putByte("company", company);
		bundle.putByte("sale_cd", saleCd);
		bundle.putBoolean("usingNetworkEncryption", usingNetworkEncryption);
		bundle.putBoolean("needToCheckSIM", needToCheckSIM);
		bundle.putString("cihEmbers", cihEmbers);
		bundle.putString("flurryApiKey", flurryApiKey);
		bundle.putBoolean("useTestServer", useTestServer);
		bundle.putByte("serverType", serverType);
		bundle.putInt("pushServiceType", pushServiceType);
		bundle.putString("gcmSenderIds", gcmSenderIds);
		bundle.putByte("corporationCode", corporationCode);
		profileBundle = bundle;
	}

	public static Bundle getProfileBundle() { return profileBundle; }
}
