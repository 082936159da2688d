/*
 * Wraps an InputStream so reads loop until the requested count is filled or the stream ends, and
 * skip keeps going until the full count is skipped. A read returns -1 only when end is hit before
 * any byte arrives: for a request of 10 bytes, chunks of 4 and 6 give 10, while 4 followed by end
 * gives 4.
 */
package io.ralnetro.android.internal;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FullyReadingInputStream extends FilterInputStream {

    public FullyReadingInputStream(InputStream stream) {
        super(stream);
    }

    @Override
    public final int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        int n = 0;
        while (n < byteCount) {
            int count = super.read(buffer, byteOffset + n, byteCount - n);
            if (count == -1) {
                if (n == 0)
                    return -1;
                break;
            } else
                n += count;
        }
        return n;
    }

    @Override
    public final int read(byte[] buffer) throws IOException {
        int n = 0;
        while (n < buffer.length) {
            int count = super.read(buffer, n, buffer.length - n);
            if (count == -1) {
                if (n == 0)
                    return -1;
                break;
            } else
                n += count;
        }
        return n;
    }

    @Override
    public final long skip(long byteCount) throws IOException {
        long n = 0;
        while (n < byteCount) {
            // When skip makes no progress, one byte is read to tell end of stream from a stall. If
            // 30 bytes remain, skip(100) gets 30 and then 0, the read returns -1, and 30 is
            // returned. A count of 0 or less returns 0 at once.
            long count = super.skip(byteCount - n);
            if (count == 0) {
                // skip made no progress: read a single byte to detect the end of the stream
                if (super.read() < 0)
                    return n;
                count = 1;
            }
            n += count;
        }
        return n;
    }

}
