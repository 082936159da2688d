package io.ralnetro.android.internal;

import android.util.Log;

public final class Logger {

    static final String TAG = "RalneTro";

    /** Logs a named value at debug level. */
    public static void debug(String name, Object value) {
        LogFormatter.logFormatted(Log.DEBUG, TAG, "{}: {}", name, value);
    }

}
