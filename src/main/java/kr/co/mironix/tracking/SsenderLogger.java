/*
 * Writes a message under Config.TAG at the info, debug or error level chosen by logType, and any
 * other value logs at info level.
 */
package kr.co.mironix.tracking;

import android.util.Log;

public class SsenderLogger {
    public final static int INFO = 0;
    public final static int DEBUG = 1;
    public final static int ERROR = 2;

	public SsenderLogger() {
		
	}
	
    public static void log(int logType, String msg) {

  	    switch (logType) {
	    case INFO:
	      Log.i(Config.TAG, msg);
	      break;

	    case DEBUG:
	      Log.d(Config.TAG, msg);
	      break;

	    case ERROR:
	    	Log.e(Config.TAG, msg);
	        break;

	    default:
	    	Log.i(Config.TAG, msg);
	  }
    }
}
