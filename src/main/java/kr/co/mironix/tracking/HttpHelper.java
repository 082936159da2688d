package kr.co.mironix.tracking;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.StringTokenizer;

public class HttpHelper {
	private WeakReference<Context> context;
	// two parts separated by '.', the timestamp is placed between them before hashing
	public final static char[] TRACK_KEY = {'K', 'E', 'Y', '_', 'P', 'A', 'R', 'T', '_', '1', '.', 'K', 'E', 'Y', '_', 'P', 'A', 'R', 'T', '_', '2'};

	public HttpHelper(Context context) {
		this.context = new WeakReference<Context>(context);
	}
	
	
	// Reads an InputStream and converts it to a String.
	private String readIt(InputStream stream, int len) throws IOException, UnsupportedEncodingException {
		Reader reader = new InputStreamReader(stream, "UTF-8");        
		char[] buffer = new char[len];
		// a body may arrive in several parts, so read until len characters or the end
		int read = 0, count;
		while (read < len && (count = reader.read(buffer, read, len - read)) > 0)
			read += count;
		return new String(buffer, 0, read);
	}
	
	public static boolean urlExists(String urlName){
		boolean exists = false;
		try {	
			HttpURLConnection.setFollowRedirects(false);
			HttpURLConnection con =	(HttpURLConnection) new URL(urlName).openConnection();
			con.setRequestProperty("X-User-Device-Info", android.os.Build.MODEL);
			con.setRequestMethod("HEAD");
			exists = (con.getResponseCode() == HttpURLConnection.HTTP_OK);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return exists;
	}


	private String getDeviceInfo() {
		String deviceInfo = null;
		try {
			String androidId = "_";
			deviceInfo = Arrays.toString(new String[] {
				"android_id: " + androidId,
				"brand: " + android.os.Build.BRAND,
				"device: " + android.os.Build.DEVICE,
				"display: " + android.os.Build.DISPLAY,
				"host: " + android.os.Build.HOST,
				"manufacturer: " + android.os.Build.MANUFACTURER,
				"model: " + android.os.Build.MODEL,
				"product: " + android.os.Build.PRODUCT,
				"tags: " + android.os.Build.TAGS,
				"time: " + android.os.Build.TIME,
				"type: " + android.os.Build.TYPE,
				"user: " + android.os.Build.USER
			});
		} catch (Exception ex) {
			SsenderLogger.log(SsenderLogger.DEBUG, "Exception: " + ex);
		}
		return deviceInfo;
	}

	private String getTrackUniqueHash() {
		String uniqueHash = "_";
		try {
			TelephonyManager tm = (TelephonyManager)context.get().getSystemService(Context.TELEPHONY_SERVICE);
			uniqueHash = tm.getDeviceId();
		} catch(Exception ex) {}
		if("-".equals(uniqueHash) || "_".equals(uniqueHash) || uniqueHash == null) {
			
			if (uniqueHash == null) uniqueHash = "_";
			Log.i(Config.TAG, "Unique: " + uniqueHash);
		} else {
			uniqueHash = CommonUtil.getMD5String(uniqueHash);
		}
		return uniqueHash;
	}
	
	private String getTrackSignature(long timeStamp) {
		StringTokenizer values = new StringTokenizer(new String(TRACK_KEY), ".");
		String key = values.nextToken() + timeStamp + values.nextToken();
		String keyHash = CommonUtil.getMD5String(key);
		Log.i(Config.TAG, "hash: " + keyHash);
		return keyHash;
	}

	/**
	 * Given a string representation of a URL, sends a signed GET request
	 * and returns the response code, or -1 if the request failed.
	 */
	public int getUrlResponseCode(String urlString) throws IOException {
		URL url = null;
		int response = -1;

		try {

			url = new URL(urlString);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			long timeStamp = System.currentTimeMillis() / 1000;
			conn.setRequestProperty("User-Agent", Config.getUserAgent());
			conn.setRequestProperty("X-User-Device-Info", getDeviceInfo()); 
			conn.setRequestProperty("x-track-unique-hash", getTrackUniqueHash());
			conn.setRequestProperty("x-app-tracking-signature", getTrackSignature(timeStamp));
			conn.setRequestProperty("x-app-tracking-timestamp", "" + timeStamp);
			conn.setReadTimeout(10000  /* milliseconds */);
			conn.setConnectTimeout(15000 /* milliseconds */);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// Starts the query
			conn.connect();
			response = conn.getResponseCode();
			Log.i("APPTRACK", "The response is: " + response);
			conn.disconnect();
		} catch (Exception e) {
			SsenderLogger.log(SsenderLogger.DEBUG, "Request Exception: " + e);
		}
		return response;
	}	
	/**
	 * Given a string representation of a URL, sets up a connection and reads
	 * the start of the response body.
	 */
	public String getUrl(String urlString) throws IOException {
		InputStream is = null;
		// Only read the first 500 characters of the retrieved
		// webpage content.
		int len = 500;

		try {
			URL url = new URL(urlString);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(10000 /* milliseconds */);
			conn.setConnectTimeout(15000 /* milliseconds */);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// Starts the query
			conn.connect();
			int response = conn.getResponseCode();
			Log.i("APPTRACK", "The response is: " + response);
			is = conn.getInputStream();

			// Convert the InputStream into a string
			String contentAsString = readIt(is, len);
			SsenderLogger.log(SsenderLogger.DEBUG, "The response body: " + contentAsString);
			return contentAsString;

			// Makes sure that the InputStream is closed after the app is
			// finished using it.
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}
}
