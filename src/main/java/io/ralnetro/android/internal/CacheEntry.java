/*
 * Mutable slot pairing a fixed key with a value that starts null; LruCache stores these and reads
 * value directly.
 */
package io.ralnetro.android.internal;

public final class CacheEntry implements CacheSlot {

    public final Object key;
    protected Object value = null;

    public CacheEntry(Object key) {
        this.key = key;
    }

    @Override
    public final Object getValue() {
        return value;
    }

    @Override
    public final void setValue(Object value) {
        this.value = value;
    }

}
