/*
 * Carries an output length that decrypt reads as a capacity and rewrites on success.
 */
package com.oblarix.proud;

class CryptoOutput {
	public int outputLength;

	CryptoOutput() {
		outputLength = 0;
	}
}
