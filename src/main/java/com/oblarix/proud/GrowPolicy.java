/*
 * Declares three growth policy choices, with Normal first by ordinal.
 */
package com.oblarix.proud;

public enum GrowPolicy
{
	Normal,
	
	HighSpeed,
	
	LowMemory 
}
