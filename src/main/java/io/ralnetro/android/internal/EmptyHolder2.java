/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package io.ralnetro.android.internal;

public final class EmptyHolder2 {}
