/*
 * Holder for one cached value that callers read or replace in place.
 */
package io.ralnetro.android.internal;

public interface CacheSlot {

    Object getValue();

    void setValue(Object value);

}
