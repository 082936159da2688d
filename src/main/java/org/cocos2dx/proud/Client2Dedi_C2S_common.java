/*
 * Defines RMI IDs for calls from the client to the dedicated server, numbered upward from
 * Rmi_First, plus three voice IDs in a separate range.
 */
package org.cocos2dx.proud;

public class Client2Dedi_C2S_common {
	public static final int Rmi_First = 36000;
	
	
	public static final int GameStart =  36000  + 1; 
	public static final int SendMessage =  36000  + 2; 
	public static final int EnterUser_Req =  36000  + 3; 
	
	//getFirstRmiID(), getLastRmiID() must return these numbers.
	public static final int Rmi_Last = 36000 +  3  + 1;
	
	/**
	 * The voice IDs 1000 to 1002 fall outside the 36000–36004 range, and the proxy and stub of
	 * this set do not use them.
	 */
	public static final int VoiceData = 600 + 400;
	public static final int VoiceOn_Notify = 601  + 400; 
	public static final int VoiceOff_Notify = 602  + 400; 
	

}
