/*
 * Narrows Callable's call to return Object without declaring checked exceptions.
 */
package io.ralnetro.android.internal;

import java.util.concurrent.Callable;

public interface ResultCallable extends Callable {

    Object call();

}
