/*
 * Minimal cache contract: look up a value by key, or store one under a key.
 */
package io.ralnetro.android.internal;

public interface KeyValueCache {

    Object get(Object key);

    void put(Object key, Object value);

}
