/*
 * Parses the referrer extra of a received broadcast as a query string to get ssender_ruid, then
 * writes the ruid, the referrer and the built URL to the log.
 */
package kr.co.mironix.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

/**
 * 
 * Dummy한 Tracker 클래스
 * 
 * referrer 에서 ruid 를 읽어 로그로만 남기며, report service 는 시작하지 않습니다.
 *
 */


public class DummyTracker extends BroadcastReceiver{
	public final static String TAG = "STRACKER";
	
	private static String referrer = "";
	@Override
	public void onReceive(Context context, Intent intent) {

		referrer = "";
           Bundle extras = intent.getExtras();
           if (extras != null) {
                referrer = extras.getString("referrer");

           }
           
			// Prefixing a dummy URL lets Uri read the referrer as a query string, so
			// "ssender_ruid=abc&x=1" yields ruid "abc". If the extras lack a referrer, getString
			// returns null, the query is the text "null" and ruid is null.
			String urlString = "http://dummy.local/?"+referrer;
			Uri uri = Uri.parse(urlString);
			
			// uri decode 
			String ruid = uri.getQueryParameter("ssender_ruid");
			
			Log.i(TAG, "DUMMY] APPTRACK APPTRACK ruid is: "+ruid);			

			Log.i(TAG, "DUMMY] APPTRACK start report service");			
		
			Log.i(TAG, "DUMMY] referrer: "+ referrer + " urlstring: "+ urlString);
		}
}
