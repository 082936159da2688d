/*
 * Sends a tracking report in the background for each start intent: either an install report or a
 * named event report for the ruid in the intent's extras. IntentService runs onHandleIntent on a
 * worker thread, one intent at a time, so the blocking HTTP call in HttpHelper stays off the main
 * thread. A report counts as sent only on HTTP 200. The install outcome is saved to preferences,
 * where SsenderTracker.trackInstall reads it.
 */
package kr.co.mironix.tracking;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.net.HttpURLConnection;

public class ReportService extends IntentService {
	private static String referrer = "";

	public ReportService() {
		super("ReportService");
	}
	
    private void putInstallSuccess(boolean flag) {
    	final SharedPreferences pref = getSharedPreferences(Config.PREF_NAME, MODE_PRIVATE);
    	final SharedPreferences.Editor editor = pref.edit();
    	editor.putBoolean(Config.PREF_TRACK_INSTALL_SUCCESS_KEY, flag);
    	// commit writes synchronously, which is acceptable here because this runs on the worker
    	// thread.
    	editor.commit();
   }
    
    private boolean doEventTrack(String ruid, String event) {
    	boolean isEventTrackSuccess = false;
    	HttpHelper httpHelper = new HttpHelper(this);
    	final String url = Config.getEventTrackUrl(ruid, event);
		
		int response = -1;
		try {
			response = httpHelper.getUrlResponseCode(url);
		} catch (Exception e) {}
		if(response == HttpURLConnection.HTTP_OK) {
			isEventTrackSuccess = true;
		}
    	
    	return isEventTrackSuccess;
    }
    
    private boolean doInstallTrack(String ruid) {
    	boolean isInstallTrackSuccess = false;
    	// url request
		HttpHelper httpHelper = new HttpHelper(this);
		final String url = Config.getInstallTrackUrl(ruid);
		
		int response = -1;
		try {
			response = httpHelper.getUrlResponseCode(url);
		} catch (Exception e) {}
		if(response == HttpURLConnection.HTTP_OK) isInstallTrackSuccess = true;
		// A failure stores false, so a later trackInstall call starts another attempt.
		putInstallSuccess(isInstallTrackSuccess);
    	return isInstallTrackSuccess;
    }

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {		
			String ruid = intent.getStringExtra(Config.RUID_EXTRA_KEY);
			String event = intent.getStringExtra(Config.EVENT_NAME_EXTRA_KEY);
			String reportType = intent.getStringExtra(Config.TRACK_TYPE_EXTRA_KEY);
			
			if(ruid != null) {
				try {	
					// Any type other than install is treated as an event, and a missing type
					// throws inside the try and is only printed.
					if(reportType.equals(Config.TRACK_TYPE_INSTALL)) {
						doInstallTrack(ruid);
					} else {
						if(event != null) {
							doEventTrack(ruid, event);
						}
					}
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		
	}

	@Override
	public IBinder onBind(Intent intent) {
		return super.onBind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
}
