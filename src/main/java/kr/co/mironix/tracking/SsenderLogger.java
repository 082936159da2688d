package kr.co.mironix.tracking;

import android.util.Log;

public class SsenderLogger {
    public final static int INFO = 0;
    public final static int DEBUG = 1;
    public final static int ERROR = 2;

	public SsenderLogger() {
		
	}
	
    public static void log(int log_type, String msg) {

  	    switch (log_type) {
	    case 0:
	      Log.i(Config.TAG, msg);
	      break;

	    case 1:
	      Log.d(Config.TAG, msg);
	      break;

	    case 2:
	    	Log.e(Config.TAG, msg);
	        break;

	    default:
	    	Log.i(Config.TAG, msg);
	  }
    }
}
