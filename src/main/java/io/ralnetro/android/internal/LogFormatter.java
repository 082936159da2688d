/*
 * Fills each {} in a pattern with the next parameter and writes the result to the Android log,
 * followed by the stack trace of a trailing Throwable parameter when one is kept. logFormatted
 * scans the pattern from left to right, with l as the index just past the last copied text. It
 * copies literal runs into a buffer and renders parameters through ParameterAppender, and
 * logMessage does the final output. For example, pattern "id={} name={}" with params 7 and "a"
 * gives "id=7 name=a".
 */
package io.ralnetro.android.internal;

import android.util.Log;

import java.util.HashMap;

public final class LogFormatter {

    public static void logFormatted(int logLevel, String category, String pattern, Object... params) {

        // a trailing Throwable parameter is taken as the exception to log

        Throwable throwable = null;

        if (params != null && params.length != 0) {

            // Only the last element is checked, so a Throwable in any other position is rendered
            // as an ordinary parameter.
            Object obj = params[params.length - 1];

            if (obj instanceof Throwable) {

                throwable = (Throwable) obj;
            }
        }


        FormattedMessage formattedMessage = null;

        if (pattern == null) {

            formattedMessage = new FormattedMessage(null, params, throwable);

        } else if (params != null) {

            int paramCount = params.length;

            StringBuffer msgBuffer = new StringBuffer(pattern.length() + 50);

            int i = 0;
            int j = 0;
            int l = 0;

            // The loop runs once per parameter, so placeholders beyond the parameter count stay in
            // the text as literal {}.
            for (; i < paramCount; i++) {

                j = pattern.indexOf("{}", l);

                if (j == -1) {

                    // no more variables

                    if (l == 0) {

                        // No placeholder was found anywhere in the pattern, so it is logged
                        // unchanged.
                        formattedMessage = new FormattedMessage(pattern, params, throwable);

                        // returning here from the middle of the loop

                        logMessage(logLevel, category, formattedMessage.getMessage(), formattedMessage.getThrowable());

                        return;

                    } else {

                        // Some placeholders were filled, so the rest of the pattern after the last
                        // one is appended before logging.
                        msgBuffer.append(pattern.substring(l, pattern.length()));
                        formattedMessage = new FormattedMessage(msgBuffer.toString(), params, throwable);

                        // returning again, before the parameter count check
                        logMessage(logLevel, category, formattedMessage.getMessage(), formattedMessage.getThrowable());

                        return;
                    }

                } else {

                    boolean escaped;

                    // A placeholder at index 0 has no character before it and so cannot be
                    // escaped.
                    if (j == 0) {

                        escaped = false;

                    } else if (pattern.charAt(j - 1) == ESCAPE_CHAR) {

                        escaped = true;

                    } else {

                        escaped = false;
                    }

                    if (escaped) {

                        // For "a\{}b" the backslash is dropped, '{' is written and l moves onto
                        // the '}', which is copied with the next literal run to give "a{}b".
                        // Decrementing i makes the loop offer the same parameter to the next
                        // placeholder.
                        if (!(j >= 2 && pattern.charAt(j - 2) == ESCAPE_CHAR)) {

                            // escaped braces: drop the escape char, keep the braces
                            // and do not consume a parameter

                            i--;

                            msgBuffer.append(pattern.substring(l, j - 1));
                            msgBuffer.append('{');

                            l = j + 1;

                        } else {

                            // double escape: keep one escape char and fill the placeholder

                            msgBuffer.append(pattern.substring(l, j - 1));
                            // For "a\\{}" with param 5, substring(l, j - 1) keeps the first
                            // backslash and drops the second, so the text becomes "a\5".
                            ParameterAppender.append(msgBuffer, params[i], new HashMap());

                            l = j + 2;
                        }

                    } else {

                        // found a non-escaped placeholder

                        msgBuffer.append(pattern.substring(l, j));
                        ParameterAppender.append(msgBuffer, params[i], new HashMap());

                        l = j + 2;
                    }
                }
            }

            // Copies whatever follows the last consumed placeholder, including any unfilled {}.
            msgBuffer.append(pattern.substring(l, pattern.length()));

            if (i < paramCount - 1)

                // more params than placeholders, keep the trailing throwable

                formattedMessage = new FormattedMessage(msgBuffer.toString(), params, throwable);
            else

                formattedMessage = new FormattedMessage(msgBuffer.toString(), params, null);
        } else {

            // With no parameters the pattern is used as the whole message.
            formattedMessage = new FormattedMessage(pattern);
        }

        logMessage(logLevel, category, formattedMessage.getMessage(), formattedMessage.getThrowable());
    }

    /**
     * Writes the message and then the throwable's stack trace as two separate log entries with the
     * same level and tag, skipping whichever is null.
     */
    public static void logMessage(int logLevel, String category, String message, Throwable throwable) {

        if (message != null) {

            Log.println(logLevel, category, message);
        }

        if (throwable != null) {

            Log.println(logLevel, category, Log.getStackTraceString(throwable));
        }
    }

    private static final char ESCAPE_CHAR = '\\';
}
