/*
 * Defines RMI IDs for dedicated-server-to-client calls: SendMessage is 37001 and EnterUser_Ack is
 * 37002, bracketed by 37000 and 37003.
 */
package org.cocos2dx.proud;

public class Client2Dedi_S2C_common {
	public static final int Rmi_First = 37000;
	
	public static final int SendMessage =  37000  + 1; 
	public static final int EnterUser_Ack =  37000  + 2; 
	
	//getFirstRmiID(), getLastRmiID() must return these numbers.
	public static final int Rmi_Last = 37000 +  2  + 1;
}
