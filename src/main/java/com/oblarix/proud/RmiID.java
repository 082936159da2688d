package com.oblarix.proud;

/** For internal use */
public class RmiID
{
	/**
	 * 0 marks the absence of an RMI ID. The base proxy and stub also report 0 as their first and
	 * last ID.
	 */
	static public final int None = 0;
}
