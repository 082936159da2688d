/*
 * Builds outgoing client-to-dedicated-server RMI messages. Each call writes its ID from
 * Client2Dedi_C2S_common, marshals its arguments in order and passes the message, RMI name and ID
 * to the inherited rmiSend. Every call has two forms. One takes a single host ID and wraps it in a
 * one-element array. The other takes an array of host IDs. The argument order must match what
 * Client2Dedi_C2S_stub reads back.
 */
package org.cocos2dx.proud;

import com.oblarix.proud.ByteArray;
import com.oblarix.proud.Marshaler;
import com.oblarix.proud.Message;
import com.oblarix.proud.RmiContext;
import com.oblarix.proud.RmiProxy;

public class Client2Dedi_C2S_proxy extends RmiProxy{
	final String RmiName_GameStart = "GameStart"; 
	final String RmiName_First = "GameStart"; 
	
	final String RmiName_SendMessage = "SendMessage"; 
	
	final String RmiName_EnterUser_Req = "EnterUser_Req"; 
	
	public boolean GameStart( int remote, RmiContext rmiContext) 	{
		Message msg = new Message(); 
		
		int __msgid = Client2Dedi_C2S_common.GameStart;
		// GameStart has no arguments, so the message holds only the RMI ID.
		msg.writeRmiID(__msgid);	

		int[] list ={remote};
		return rmiSend(list, rmiContext, msg, RmiName_GameStart, Client2Dedi_C2S_common.GameStart );
	}

	public boolean GameStart( int[] remotes, RmiContext rmiContext)
	{
		Message msg = new Message(); 
		
		int __msgid = Client2Dedi_C2S_common.GameStart;
		msg.writeRmiID(__msgid);	

		return rmiSend(remotes, rmiContext, msg, RmiName_GameStart, Client2Dedi_C2S_common.GameStart );
	}

	public boolean SendMessage( int remote, RmiContext rmiContext, ByteArray msgbuffer) 	{
		Message msg = new Message(); 
		
		int __msgid = Client2Dedi_C2S_common.SendMessage;
		msg.writeRmiID(__msgid);	
		// The buffer follows the ID, and the stub reads it back with Marshaler.readByteArray in
		// the same position.
		Marshaler.write(msg, msgbuffer);

		int[] list ={remote};
		return rmiSend(list, rmiContext, msg, RmiName_SendMessage, Client2Dedi_C2S_common.SendMessage );
	}

	public boolean SendMessage( int[] remotes, RmiContext rmiContext, ByteArray msgbuffer)
	{
		Message msg = new Message(); 
		
		int __msgid = Client2Dedi_C2S_common.SendMessage;
		msg.writeRmiID(__msgid);	
		Marshaler.write(msg, msgbuffer);

		return rmiSend(remotes, rmiContext, msg, RmiName_SendMessage, Client2Dedi_C2S_common.SendMessage );
	}

	public boolean EnterUser_Req( int remote, RmiContext rmiContext, long Token) 	{
		Message msg = new Message(); 
		
		int __msgid = Client2Dedi_C2S_common.EnterUser_Req;
		msg.writeRmiID(__msgid);	
		// Token is written as a long, which matches the stub's Marshaler.readlong.
		Marshaler.write(msg, Token);

		int[] list ={remote};
		return rmiSend(list, rmiContext, msg, RmiName_EnterUser_Req, Client2Dedi_C2S_common.EnterUser_Req );
	}

	public boolean EnterUser_Req( int[] remotes, RmiContext rmiContext, long Token)
	{
		Message msg = new Message(); 
		
		int __msgid = Client2Dedi_C2S_common.EnterUser_Req;
		msg.writeRmiID(__msgid);	
		Marshaler.write(msg, Token);

		return rmiSend(remotes, rmiContext, msg, RmiName_EnterUser_Req, Client2Dedi_C2S_common.EnterUser_Req );
	}

	
	/**
	 * getFirstRmiID and getLastRmiID return 36000 and 36004. This brackets the IDs 36001 to 36003
	 * that this proxy sends.
	 */
	@Override
	public int getFirstRmiID() {
		return Client2Dedi_C2S_common.Rmi_First;
	}

	@Override
	public int getLastRmiID() {
		return Client2Dedi_C2S_common.Rmi_Last;
	}

}
