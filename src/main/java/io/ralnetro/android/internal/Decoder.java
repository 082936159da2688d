/*
 * Reads one object from a stream, reporting failures as IOException.
 */
package io.ralnetro.android.internal;

import java.io.IOException;
import java.io.InputStream;

public interface Decoder {

    Object decode(InputStream stream) throws IOException;

}
