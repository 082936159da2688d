/*
 * Reads a whole file as a string and writes a string as UTF-8. Each stream opened here is closed
 * in finally through StreamUtils.closeQuietly, whether the read or write succeeds or throws.
 */
package io.ralnetro.android.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

public final class FileUtils {

    public static String readText(File file, Charset charset) throws FileNotFoundException {
        final FileInputStream stream = new FileInputStream(file);
        try {
            return ReaderUtils.readAll(new InputStreamReader(stream, charset));
        } finally {
            StreamUtils.closeQuietly(stream);
        }
    }

    /**
     * Always decodes as UTF-8 and returns null instead of throwing when the file is missing or
     * cannot be read.
     */
    public static String readTextOrNull(File file) {
        try {
            return readText(file, Charsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * FileOutputStream truncates an existing file, so the text replaces any previous content.
     */
    public static void writeText(File file, String text) throws IOException {
        final FileOutputStream stream = new FileOutputStream(file);
        try {
            writeTextTo(stream, text);
        } finally {
            StreamUtils.closeQuietly(stream);
        }
    }

    /**
     * The writer is flushed so its buffered bytes reach the stream, but it is not closed, so the
     * caller keeps ownership of the stream.
     */
    public static void writeTextTo(OutputStream stream, String text) throws IOException {
        OutputStreamWriter writer = new OutputStreamWriter(stream, Charsets.UTF_8);
        writer.write(text);
        writer.flush();
    }

}
