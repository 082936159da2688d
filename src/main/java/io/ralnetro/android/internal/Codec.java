/*
 * Combines Decoder and Encoder so one object both reads and writes values.
 */
package io.ralnetro.android.internal;

public interface Codec extends Decoder, Encoder {}
