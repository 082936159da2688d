/*
 * Bounded cache on an access-ordered LinkedHashMap holding CacheEntry slots. getSlot creates
 * entries on demand, and evictOverflow then drops the least recently used ones until the size fits
 * maxSize.
 */
package io.ralnetro.android.internal;

import java.util.Iterator;
import java.util.LinkedHashMap;

public final class LruCache extends AbstractKeyValueCache {

    // access-ordered, so the iteration starts at the least recently used entry
    private final LinkedHashMap entries = new LinkedHashMap(0, 0.75f, true);

    private int maxSize;

    public LruCache(int maxSize) {
        super();
        this.maxSize = maxSize;
    }

    /**
     * With maxSize 2 and three entries the overflow is 1, so the first entry in access order is
     * removed. With maxSize 0, a newly created entry is evicted at once, so put stores into an
     * entry that get no longer finds.
     */
    private void evictOverflow() {
        final int overflow = this.entries.size() - this.maxSize;
        if (overflow > 0) {
            int toGo = overflow;
            for (Iterator it = this.entries.entrySet().iterator(); toGo > 0 && it.hasNext(); toGo--) {
                it.next();
                it.remove();
            }
        }
    }

    @Override
    public final void put(Object key, Object value) {
        super.put(key, value);
        evictOverflow();
    }

    /**
     * Returns the stored value or null; a stored null and a missing key give the same result.
     */
    public final Object remove(Object key) {
        final CacheEntry entry = (CacheEntry) this.entries.remove(key);
        return entry != null ? entry.value : null;
    }

    @Override
    protected final CacheSlot getSlot(Object key, boolean create) {
        // Lookups in an access-ordered map move the entry to the most recent end, so get also
        // refreshes recency.
        CacheEntry entry = (CacheEntry) this.entries.get(key);

        if (entry == null && create) {
            entry = new CacheEntry(key);
            this.entries.put(key, entry);
            evictOverflow();
        }

        return entry;
    }

}
