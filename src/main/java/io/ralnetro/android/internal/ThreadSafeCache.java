/*
 * KeyValueCache subtype that adds no methods; SynchronizedCache implements it.
 */
package io.ralnetro.android.internal;

public interface ThreadSafeCache extends KeyValueCache {}
