package com.oblarix.proud;

/**
 * Sender-side message priority.
 */
public enum MessagePriority
{
	/** The highest priority. */
	Ring0, // 0

	/**
	 * The ordinal is sent as one byte, so the declaration order is the wire value.
	 */
	Ring1, // 1

	/** Higher priority.*/
	High, // 2

	/** Medium priority.*/
	Medium, // 3

	/** Low priority.*/
	Low, // 4
	
	/** The lowest priority. */
	Ring99, // 5

	/** Last enum.*/
	Last;
}
