package io.ralnetro.android.internal;

import java.util.Iterator;

public final class IteratorUtils {

    /**
     * The first element the iterator gives, or null when it gives none.
     */
    public static Object firstOf(Iterator iterator) {
        return iterator.hasNext() ? iterator.next() : null;
    }

}
