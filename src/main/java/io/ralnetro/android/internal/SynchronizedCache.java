/*
 * Wraps an AbstractKeyValueCache. Slot lookup and creation run under the delegate's monitor, and
 * value access runs under the slot's monitor, so the delegate lock is not held while values are
 * read or written. put goes through getSlot rather than the delegate's put, so LruCache evicts
 * from within getSlot.
 */
package io.ralnetro.android.internal;

public final class SynchronizedCache implements ThreadSafeCache {

    private final AbstractKeyValueCache delegate;

    public SynchronizedCache(AbstractKeyValueCache delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Object get(Object key) {
        Object ret = null;
        CacheSlot slot;
        synchronized (delegate) {
            slot = delegate.getSlot(key, false);
        }
        if (slot != null) {
            synchronized (slot) {
                ret = slot.getValue();
            }
        }
        return ret;
    }

    @Override
    public final void put(Object key, Object value) {
        CacheSlot slot;
        synchronized (delegate) {
            slot = delegate.getSlot(key, true);
        }
        synchronized (slot) {
            slot.setValue(value);
        }
    }

}
