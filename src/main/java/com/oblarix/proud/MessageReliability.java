package com.oblarix.proud;

/**
 * Ordinals follow declaration order. Last comes after the real modes.
 */
public enum MessageReliability
{
	/** Unreliable transmission. */
	Unreliable, 
	/** Reliable transmission. */
	Reliable,
	/** Last value.*/
	Last;
}
