/*
 * Captures the ssender_ruid from a referrer broadcast, stores it in preferences and starts
 * ReportService to report the install. It then hands the same intent to other receivers named in
 * its manifest meta-data. The static trackEvent and trackInstall read the stored ruid, so they do
 * nothing until onReceive has stored one. Both only start ReportService, which makes the network
 * request.
 */
package kr.co.mironix.tracking;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.net.URLEncoder;

public class SsenderTracker extends BroadcastReceiver {
	private static String referrer = "";
	
	public SsenderTracker() {}
	
	public static void trackEvent(Context context, String event) {
    	// check ruid
    	final SharedPreferences pref = context.getSharedPreferences(Config.PREF_NAME, Context.MODE_PRIVATE);
    	final String ruid = pref.getString(Config.RUID_PREF_KEY, "");
    	
    	// An empty ruid means onReceive has not stored one yet, and null or empty event names are
    	// ignored too.
    	if("".equals(ruid) || event == null || "".equals(event)) return;
    	
    	String encodedEvent = "";
    	try {
    		encodedEvent = URLEncoder.encode(event, "UTF-8");
    	} catch (Exception e) {}
    	
		Intent i = new Intent(context, ReportService.class);
		i.putExtra(Config.RUID_EXTRA_KEY, ruid);
		i.putExtra(Config.TRACK_TYPE_EXTRA_KEY, Config.TRACK_TYPE_EVENT);
		// The event is encoded because Config.getEventTrackUrl puts it into the URL path, so "sign
		// up" becomes "sign+up".
		i.putExtra(Config.EVENT_NAME_EXTRA_KEY, encodedEvent);
		context.startService(i);
	}
	
    public static void trackInstall(Context context) {
    	// check ruid
    	final SharedPreferences pref = context.getSharedPreferences(Config.PREF_NAME, Context.MODE_PRIVATE);
    	final String ruid = pref.getString(Config.RUID_PREF_KEY, "");
    	final boolean isInstallSuccess = pref.getBoolean(Config.PREF_TRACK_INSTALL_SUCCESS_KEY, false);
    	
    	// Skips the report once an earlier install report got HTTP 200 and ReportService stored
    	// true.
    	if(!isInstallSuccess && !"".equals(ruid)) {
    		Intent i = new Intent(context, ReportService.class);
    		i.putExtra(Config.RUID_EXTRA_KEY, ruid);
    		i.putExtra(Config.TRACK_TYPE_EXTRA_KEY, Config.TRACK_TYPE_INSTALL);
    		context.startService(i);
    	}
    }
    
    private void putSsenderRuid(final Context ctx, String ruid) {
    	final SharedPreferences pref = ctx.getSharedPreferences(Config.PREF_NAME, Context.MODE_PRIVATE);
    	final SharedPreferences.Editor editor = pref.edit();
    	editor.putString(Config.RUID_PREF_KEY, ruid);
    	editor.commit();
   }

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.i("APPTRACK", "APPTRACK Tracker start.");
		referrer = "";
		Bundle extras = intent.getExtras();
		if (extras != null) {
			referrer = extras.getString("referrer");

		}
		String urlString = "http://dummy.local/?"+referrer;
		Uri uri = Uri.parse(urlString);

		// uri decode 
		String ruid = uri.getQueryParameter("ssender_ruid");			

		// without a ruid the stored one stays and no install is reported
		if (ruid != null) {
			Intent i = new Intent(context, ReportService.class);
			String encodedRuid = "";
			try {
				// The stored and sent ruid is the encoded form, so trackEvent and trackInstall
				// reuse it later without encoding it again.
				encodedRuid = URLEncoder.encode(ruid, "UTF-8");
			} catch (Exception e) {}		
			
			
			// store ruid into sharedPref
			putSsenderRuid(context, encodedRuid);
			
			i.putExtra(Config.RUID_EXTRA_KEY, encodedRuid);
			i.putExtra(Config.TRACK_TYPE_EXTRA_KEY, Config.TRACK_TYPE_INSTALL);
			// This install report starts on every broadcast that has a ruid, without checking the
			// success flag that trackInstall checks.
			context.startService(i);
		}
		
		// forward the broadcast to the receivers named in this receiver's meta-data
        ActivityInfo receiverInfo = null;
		try {
			// GET_META_DATA is needed for metaData to be filled, and any lookup failure leaves
			// receiverInfo null so nothing is forwarded.
			receiverInfo = context.getPackageManager().getReceiverInfo(
					new ComponentName(context, SsenderTracker.class),
					PackageManager.GET_META_DATA);
		} catch (Exception e) {}
		if(receiverInfo != null) {
			Bundle metaData = receiverInfo.metaData;
			if(metaData != null) {
				for(String key : metaData.keySet()) {

					// Each meta-data value must name a BroadcastReceiver class with a public
					// no-argument constructor. A failure for one entry is ignored and the loop
					// moves on to the next.
					String receiverClass = metaData.getString(key);

					try {
						BroadcastReceiver receiver = (BroadcastReceiver)Class.forName(receiverClass).newInstance();
						receiver.onReceive(context, intent);
						Log.i("APPTRACK", "APPTRACK Tracker Forward onReceive to " + receiverClass);
					} catch (Exception e) {	}
				}
			}
		}
		
		Log.i("APPTRACK", "APPTRACK Tracker end.");
	}
}
