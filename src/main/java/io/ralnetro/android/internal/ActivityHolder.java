package io.ralnetro.android.internal;

import java.lang.ref.WeakReference;

/**
 * Holds one activity weakly, so holding it does not keep it alive. Setting value to null
 * forgets it.
 */
public final class ActivityHolder {

    public WeakReference value;

    public Object get() {
        return value != null ? value.get() : null;
    }

    public void set(Object activity) {
        value = activity != null ? new WeakReference(activity) : null;
    }

}
