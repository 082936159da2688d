/*
 * Interface with no methods, so a class can implement it without adding code.
 */
package io.ralnetro.android.internal;

public interface Marker {

}
