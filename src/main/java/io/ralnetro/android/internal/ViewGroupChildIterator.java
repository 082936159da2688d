package io.ralnetro.android.internal;

import android.view.ViewGroup;

import java.util.Iterator;

/**
 * Iterator for {@link ViewGroup} children.
 */
public final class ViewGroupChildIterator implements Iterator {

    public ViewGroupChildIterator(final ViewGroup viewGroup) {

        this.viewGroup = viewGroup;

        childCount = viewGroup.getChildCount();
    }

    @Override
    public final boolean hasNext() {

        return index < childCount;
    }

    @Override
    public final Object next() {

        return viewGroup.getChildAt(index++);
    }

    @Override
    public final void remove() {

        // the later children move down one place, so the next one is at the same index
        viewGroup.removeViewAt(--index);
        childCount--;
    }

    private int index = 0;
    private int childCount;

    final private ViewGroup viewGroup;
}
