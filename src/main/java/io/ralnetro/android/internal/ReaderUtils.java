package io.ralnetro.android.internal;

import java.io.IOException;
import java.io.Reader;

public final class ReaderUtils {

    /**
     * Everything the reader gives, or null when reading fails. The reader is left open.
     */
    public static String readAll(Reader reader) {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[4096];
        try {
            for (int count; (count = reader.read(buffer)) != -1;)
                text.append(buffer, 0, count);
        } catch (IOException e) {
            return null;
        }
        return text.toString();
    }

}
