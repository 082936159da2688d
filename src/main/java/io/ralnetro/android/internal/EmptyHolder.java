/*
 * Final class that declares no fields or methods.
 */
package io.ralnetro.android.internal;

public final class EmptyHolder {

}
