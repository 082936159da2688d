/*
 * Builds outgoing RMI messages from the dedicated server to the client. Each call writes its
 * Client2Dedi_S2C_common ID, marshals its argument and passes the message to the inherited
 * rmiSend. Each call has a single-host form, which wraps the ID in a one-element array, and a
 * multi-host form. Client2Dedi_S2C_stub reads the arguments back in the same order.
 */
package org.cocos2dx.proud;

import com.oblarix.proud.ByteArray;
import com.oblarix.proud.Marshaler;
import com.oblarix.proud.Message;
import com.oblarix.proud.RmiContext;
import com.oblarix.proud.RmiProxy;

public class Client2Dedi_S2C_proxy extends RmiProxy{
	final String RmiName_SendMessage = "SendMessage"; 
	final String RmiName_First = "SendMessage"; 
	
	final String RmiName_EnterUser_Ack = "EnterUser_Ack"; 
	
	public boolean SendMessage( int remote, RmiContext rmiContext, ByteArray msgbuffer) 	{
		Message msg = new Message(); 
		
		int __msgid = Client2Dedi_S2C_common.SendMessage;
		msg.writeRmiID(__msgid);	
		// The buffer follows the RMI ID, and the stub reads it with Marshaler.readByteArray.
		Marshaler.write(msg, msgbuffer);

		int[] list ={remote};
		return rmiSend(list, rmiContext, msg, RmiName_SendMessage, Client2Dedi_S2C_common.SendMessage );
	}

	public boolean SendMessage( int[] remotes, RmiContext rmiContext, ByteArray msgbuffer)
	{
		Message msg = new Message(); 
		
		int __msgid = Client2Dedi_S2C_common.SendMessage;
		msg.writeRmiID(__msgid);	
		Marshaler.write(msg, msgbuffer);

		return rmiSend(remotes, rmiContext, msg, RmiName_SendMessage, Client2Dedi_S2C_common.SendMessage );
	}

	public boolean EnterUser_Ack( int remote, RmiContext rmiContext, byte Result) 	{
		Message msg = new Message(); 
		
		int __msgid = Client2Dedi_S2C_common.EnterUser_Ack;
		msg.writeRmiID(__msgid);	
		// Result goes out as one byte after the ID, and the stub reads it back with
		// Marshaler.readbyte.
		Marshaler.write(msg, Result);

		int[] list ={remote};
		return rmiSend(list, rmiContext, msg, RmiName_EnterUser_Ack, Client2Dedi_S2C_common.EnterUser_Ack );
	}

	public boolean EnterUser_Ack( int[] remotes, RmiContext rmiContext, byte Result)
	{
		Message msg = new Message(); 
		
		int __msgid = Client2Dedi_S2C_common.EnterUser_Ack;
		msg.writeRmiID(__msgid);	
		Marshaler.write(msg, Result);

		return rmiSend(remotes, rmiContext, msg, RmiName_EnterUser_Ack, Client2Dedi_S2C_common.EnterUser_Ack );
	}

	
	/**
	 * Returns 37000 and 37003, the bounds around the two IDs this proxy sends.
	 */
	@Override
	public int getFirstRmiID() {
		return Client2Dedi_S2C_common.Rmi_First;
	}

	@Override
	public int getLastRmiID() {
		return Client2Dedi_S2C_common.Rmi_Last;
	}

}
