/*
 * Holds the shared names used by the tracker: the preference file and keys, intent extra keys,
 * report types, and builders for report URLs and the User-Agent.
 */
package kr.co.mironix.tracking;

public class Config {
	public final static boolean DEBUG = BuildConfig.DEBUG;
	public final static String TAG = "SSTRACKER";
	
	public final static String USER_AGENT = "SsenderTracker";
	public final static String SDK_VERSION = "1.0";
	
	public final static String PREF_NAME = "ssender_pref";
	public final static String RUID_PREF_KEY = "ssender_ruid";
	public final static String PREF_TRACK_INSTALL_SUCCESS_KEY = "ssender_track_install_success";
	public final static String RUID_EXTRA_KEY = "ssender_ruid";
	public final static String EVENT_NAME_EXTRA_KEY = "ssender_event_name";
	public final static String TRACK_TYPE_EXTRA_KEY = "ssender_reportType";
	public final static String TRACK_TYPE_INSTALL = "install";
	public final static String TRACK_TYPE_EVENT = "event";
	
	public final static String baseurl = "tracker.example";
	public final static String scheme = "https://";
	public final static String installTrackUri = "/app/track/install/";
	public final static String eventTrackUri = "/app/track/event/";
	
	public Config() {
		
	}
	
	public static String getInstallTrackUrl(final String ruid) {
		return scheme + baseurl + installTrackUri + ruid;	
	}
	
	public static String getEventTrackUrl(final String ruid, final String event) {
		return scheme + baseurl + eventTrackUri + event + "/" + ruid;    	
	}
	
	public static String getInstallPrefKey() {
		return "ssender_install_pref_install";
	}
	
	public static String getEventPrefKey(String event) {
		return "ssender_event_pref_" + event;
	}
	
	public static String getUserAgent() {
		// Yields "SsenderTracker/1.0".
		return USER_AGENT + "/" + SDK_VERSION;
	}
}
