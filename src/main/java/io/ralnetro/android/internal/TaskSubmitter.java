/*
 * Single-method contract that takes a Runnable and returns a boolean.
 */
package io.ralnetro.android.internal;

public interface TaskSubmitter {

    boolean submit(Runnable action);

}
