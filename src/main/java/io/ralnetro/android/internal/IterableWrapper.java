package io.ralnetro.android.internal;

import java.util.Iterator;

/**
 * Wraps an Iterator as a single-use Iterable.
 */
public final class IterableWrapper implements Iterable {

    public IterableWrapper(Iterator iterator) {

        this.iterator = iterator;
    }

    @Override
    public final Iterator iterator() {

        return iterator;
    }

    final Iterator iterator;
}
