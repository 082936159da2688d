/*
 * Set whose elements are weak keys of a WeakHashMap, so an element reachable only through the set
 * can be collected and then disappears from size and iteration. Each key's value is the set
 * itself, used only as a non-null marker. Elements are matched by equals and hashCode, and null is
 * accepted as an element.
 */
package io.ralnetro.android.internal;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

public final class WeakObjectSet extends AbstractSet implements Serializable, Set, Cloneable {

    transient WeakHashMap backingMap;

    public WeakObjectSet() {
        this(new WeakHashMap());
    }

    private WeakObjectSet(WeakHashMap map) {
        backingMap = map;
    }

    public final boolean add(Object object) {
        // put returns the previous value, which is non-null only when the element was already
        // present, so a duplicate add returns false.
        return backingMap.put(object, this) == null;
    }

    public final void clear() {
        backingMap.clear();
    }

    public final Object clone() {
        try {
            WeakObjectSet object = (WeakObjectSet) super.clone();
            // the copy gets its own map, holding the same elements
            object.backingMap = new WeakHashMap();
            object.addAll(this);
            return object;
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this branch is unreachable and is reported as an
            // AssertionError.
            throw new AssertionError(e);
        }
    }

    public final boolean contains(Object object) {
        return backingMap.containsKey(object);
    }

    public final boolean isEmpty() {
        return backingMap.isEmpty();
    }

    public final Iterator iterator() {
        return backingMap.keySet().iterator();
    }

    public final boolean remove(Object object) {
        // A non-null previous value means the element was present.
        return backingMap.remove(object) != null;
    }

    public final int size() {
        return backingMap.size();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // The elements are not written, so a set read back starts empty.
        in.defaultReadObject();
        backingMap = new WeakHashMap();
    }

}
