/*
 * Writes one object to a stream, reporting failures as IOException.
 */
package io.ralnetro.android.internal;

import java.io.IOException;
import java.io.OutputStream;

public interface Encoder {

    void encode(OutputStream stream, Object object) throws IOException;

}
