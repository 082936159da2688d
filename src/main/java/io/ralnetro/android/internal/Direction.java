/*
 * Enumerates the four constants LEFT, RIGHT, UP and DOWN.
 */
package io.ralnetro.android.internal;

public enum Direction {

    LEFT,

    RIGHT,

    UP,

    DOWN

}
