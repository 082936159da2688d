/*
 * Logs a finished message, with no throwable, at info or error level under Logger's tag.
 */
package io.ralnetro.android.internal;

import android.util.Log;

public final class SdkLog {

    public static void info(String message) {
        LogFormatter.logMessage(Log.INFO, Logger.TAG, message, null);
    }

    public static void error(String message) {
        LogFormatter.logMessage(Log.ERROR, Logger.TAG, message, null);
    }

}
