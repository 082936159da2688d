/*
 * Builds get and put on one getSlot. get asks without creating and returns null for a missing key,
 * so a stored null looks the same as an absent key; put always creates the slot.
 */
package io.ralnetro.android.internal;

public abstract class AbstractKeyValueCache implements KeyValueCache {

    @Override
    public final Object get(Object key) {
        final CacheSlot slot = getSlot(key, false);
        return slot != null ? slot.getValue() : null;
    }

    @Override
    public void put(Object key, Object value) {
        getSlot(key, true).setValue(value);
    }

    protected abstract CacheSlot getSlot(Object key, boolean create);

}
