/*
 * Holds one RMI call's ID, name, host ID and host tag.
 */
package com.oblarix.proud;

public class BeforeRmiSummary
{
	public int rmiID;
	public String rmiName;
	public int hostID;
	public Object hostTag;
	public BeforeRmiSummary()
	{
		rmiID = 0;
		rmiName = "";		
		hostID = 0;
		hostTag = null;
	}	
}
