/*
 * Decodes incoming dedicated-server-to-client RMI messages. processReceivedMessage reads the RMI
 * ID and unmarshals the call's one argument. It fills an RmiContext from the received message and
 * calls SendMessage or EnterUser_Ack. Both handlers here return false, which raises the
 * not-implemented warning until a subclass overrides them and returns true. Optional notify and
 * profiling hooks wrap each dispatch.
 */
package org.cocos2dx.proud;

import com.oblarix.proud.AfterRmiSummary;
import com.oblarix.proud.BeforeRmiSummary;
import com.oblarix.proud.ByteArray;
import com.oblarix.proud.Marshaler;
import com.oblarix.proud.Message;
import com.oblarix.proud.ReceivedMessage;
import com.oblarix.proud.RmiContext;
import com.oblarix.proud.RmiStub;

public class Client2Dedi_S2C_stub extends RmiStub{
	final String RmiName_SendMessage = "SendMessage"; 
	final String RmiName_First = "SendMessage"; 
	
	final String RmiName_EnterUser_Ack = "EnterUser_Ack"; 
	
	/**
	 * Returning false only makes processReceivedMessage report the call as not implemented; the
	 * message still counts as handled.
	 */
	public boolean SendMessage( int remote, RmiContext rmiContext, ByteArray msgbuffer) {
		return false;
	}
		
	public boolean EnterUser_Ack( int remote, RmiContext rmiContext, byte Result) {
		return false;
	}
		
	
	@Override
	public boolean processReceivedMessage(ReceivedMessage pa, Object hostTag) {
		
		int remote = pa.getRemoteHostID();
		if (remote == 0)
			showUnknownHostIDWarning(remote);	
		
		Message ___msg = pa.getReadOnlyMessage();
		
		// The saved offset is restored when the ID can't be read or matches neither call, so the
		// message is left as it was received.
		int orgReadOffset = ___msg.getReadOffset();
		int readRmiID;
		try {
			readRmiID = ___msg.readRmiID(); 
		}
		catch (Exception e) {
			___msg.setReadOffset(orgReadOffset);
			return false;
		}
		
		switch (readRmiID)
		{
		case Client2Dedi_S2C_common.SendMessage:
		{
			RmiContext ctx = new RmiContext();
			ctx.sentFromHostID = pa.getRemoteHostID();
			ctx.relayed = pa.isRelayed();
			ctx.hostTag = hostTag;
			// The argument must be read before postCheckReadMessage, in the order
			// Client2Dedi_S2C_proxy wrote it.
			ByteArray msgbuffer = Marshaler.readByteArray(___msg);
			core.postCheckReadMessage(___msg, RmiName_SendMessage);
			if (enableNotifyCallFromStub)  
			{
				String parameterString = "";
				parameterString += Marshaler.toString(msgbuffer) + ","; 
				notifyCallFromStub(Client2Dedi_S2C_common.SendMessage, RmiName_SendMessage, parameterString);
			}
			if (enableStubProfiling) {
				BeforeRmiSummary summary = new BeforeRmiSummary();
				summary.rmiID = Client2Dedi_S2C_common.SendMessage;
				summary.rmiName = RmiName_SendMessage;
				summary.hostID = remote;
				summary.hostTag = hostTag;
				beforeRmiInvocation(summary);
			}
			
			long t0 = System.currentTimeMillis();
			boolean __ret = SendMessage(remote, ctx , msgbuffer );
			if (! __ret)
			{
				core.showNotImplementedRmiWarning(RmiName_SendMessage);
			}
			
			if (enableStubProfiling) {
				AfterRmiSummary summary = new AfterRmiSummary();
				summary.rmiID = Client2Dedi_S2C_common.SendMessage;
				summary.rmiName = RmiName_SendMessage;
				summary.hostID = remote;
				summary.hostTag = hostTag;
				summary.elapsedTimeMs = System.currentTimeMillis() - t0;
				afterRmiInvocation(summary);
			}
			 break;
		}
		case Client2Dedi_S2C_common.EnterUser_Ack:
		{
			RmiContext ctx = new RmiContext();
			ctx.sentFromHostID = pa.getRemoteHostID();
			ctx.relayed = pa.isRelayed();
			ctx.hostTag = hostTag;
			// Result is read as a single byte, matching the proxy's write of a byte.
			byte Result = Marshaler.readbyte(___msg);
			core.postCheckReadMessage(___msg, RmiName_EnterUser_Ack);
			if (enableNotifyCallFromStub)  
			{
				String parameterString = "";
				parameterString += Marshaler.toString(Result) + ","; 
				notifyCallFromStub(Client2Dedi_S2C_common.EnterUser_Ack, RmiName_EnterUser_Ack, parameterString);
			}
			if (enableStubProfiling) {
				BeforeRmiSummary summary = new BeforeRmiSummary();
				summary.rmiID = Client2Dedi_S2C_common.EnterUser_Ack;
				summary.rmiName = RmiName_EnterUser_Ack;
				summary.hostID = remote;
				summary.hostTag = hostTag;
				beforeRmiInvocation(summary);
			}
			
			long t0 = System.currentTimeMillis();
			boolean __ret = EnterUser_Ack(remote, ctx , Result );
			// A false return from the handler raises the warning only. Dispatch still ends in
			// true.
			if (! __ret)
			{
				core.showNotImplementedRmiWarning(RmiName_EnterUser_Ack);
			}
			
			if (enableStubProfiling) {
				AfterRmiSummary summary = new AfterRmiSummary();
				summary.rmiID = Client2Dedi_S2C_common.EnterUser_Ack;
				summary.rmiName = RmiName_EnterUser_Ack;
				summary.hostID = remote;
				summary.hostTag = hostTag;
				summary.elapsedTimeMs = System.currentTimeMillis() - t0;
				afterRmiInvocation(summary);
			}
			 break;
		}
		// An unknown ID rewinds the message and returns false, so this stub reports it as
		// unhandled.
		default:
			___msg.setReadOffset(orgReadOffset);
			return false;
		}
		return true;
	}
	
	
	/**
	 * Returns 37000 and 37003, the same bounds as the proxy, bracketing IDs 37001 and 37002.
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
