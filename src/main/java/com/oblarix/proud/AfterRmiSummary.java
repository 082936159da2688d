/*
 * Holds one RMI call's ID, name, host ID, host tag and elapsed milliseconds.
 */
package com.oblarix.proud;

public class AfterRmiSummary
{
	public int rmiID;
	public String rmiName;
	public int hostID;
	public Object hostTag;
	public long elapsedTimeMs;
	public AfterRmiSummary()
	{
		rmiID = 0;
		rmiName = "";		
		hostID = 0;
		hostTag = null;
		elapsedTimeMs = 0;
	}	
}
