/*
 * Holds the UTF-8 Charset, looked up once when the class loads.
 */
package io.ralnetro.android.internal;

import java.nio.charset.Charset;

public final class Charsets {

    public static final Charset UTF_8 = Charset.forName("UTF-8");

}
