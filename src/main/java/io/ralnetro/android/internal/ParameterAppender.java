package io.ralnetro.android.internal;

import java.lang.reflect.Array;
import java.util.Map;

/**
 * Appends a log parameter as text: null as "null", arrays element by element in brackets, and an
 * array met again inside itself as "[...]" instead of following it forever.
 */
public final class ParameterAppender {

    public static void append(StringBuffer buffer, Object param, Map seen) {
        if (param == null) {
            buffer.append("null");
        } else if (!param.getClass().isArray()) {
            try {
                buffer.append(param.toString());
            } catch (Throwable t) {
                buffer.append("[FAILED toString()]");
            }
        } else if (seen.containsKey(param)) {
            buffer.append("[...]");
        } else {
            seen.put(param, null);
            buffer.append('[');
            int length = Array.getLength(param);
            for (int i = 0; i < length; i++) {
                if (i > 0)
                    buffer.append(", ");
                append(buffer, Array.get(param, i), seen);
            }
            buffer.append(']');
            seen.remove(param);
        }
    }

}
