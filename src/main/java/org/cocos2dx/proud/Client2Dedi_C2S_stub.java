/*
 * Decodes incoming client-to-dedicated-server RMI messages and dispatches them to overridable
 * handler methods. processReceivedMessage reads the RMI ID and unmarshals that call's arguments in
 * the order Client2Dedi_C2S_proxy wrote them. It builds an RmiContext from the received message
 * and calls GameStart, SendMessage or EnterUser_Req. The handlers here return false, which raises
 * the not-implemented warning on every call until a subclass overrides the handler and returns
 * true. Optional notify and profiling hooks wrap each dispatch.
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

public class Client2Dedi_C2S_stub extends RmiStub{
	final String RmiName_GameStart = "GameStart"; 
	final String RmiName_First = "GameStart"; 
	
	final String RmiName_SendMessage = "SendMessage"; 
	
	final String RmiName_EnterUser_Req = "EnterUser_Req"; 
	
	/**
	 * A handler's return value only controls the warning: returning false makes
	 * processReceivedMessage call core.showNotImplementedRmiWarning with the RMI name.
	 */
	public boolean GameStart( int remote, RmiContext rmiContext) {
		return false;
	}
		
	public boolean SendMessage( int remote, RmiContext rmiContext, ByteArray msgbuffer) {
		return false;
	}
		
	public boolean EnterUser_Req( int remote, RmiContext rmiContext, long Token) {
		return false;
	}
		
	
	@Override
	public boolean processReceivedMessage(ReceivedMessage pa, Object hostTag) {
		
		int remote = pa.getRemoteHostID();
		// Host ID 0 only produces a warning, and dispatch goes on with that ID.
		if (remote == 0)
			showUnknownHostIDWarning(remote);	
		
		Message ___msg = pa.getReadOnlyMessage();
		
		// The saved offset lets the message be rewound to where it started when its ID can't be
		// read or isn't one of this set's calls.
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
		case Client2Dedi_C2S_common.GameStart:
		{
			RmiContext ctx = new RmiContext();
			ctx.sentFromHostID = pa.getRemoteHostID();
			ctx.relayed = pa.isRelayed();
			ctx.hostTag = hostTag;
			// postCheckReadMessage runs once all of a call's arguments have been read. GameStart
			// has none, so it runs straight after the ID.
			core.postCheckReadMessage(___msg, RmiName_GameStart);
			// The notify hook gets a string of argument values, each followed by a comma. For
			// GameStart, which has no arguments, the string is empty.
			if (enableNotifyCallFromStub)  
			{
				String parameterString = "";
				notifyCallFromStub(Client2Dedi_C2S_common.GameStart, RmiName_GameStart, parameterString);
			}
			// When profiling is on, a BeforeRmiSummary is sent before the handler runs. An
			// AfterRmiSummary follows, carrying the wall-clock milliseconds measured from t0, and
			// both summaries carry the RMI ID, name, host ID and host tag.
			if (enableStubProfiling) {
				BeforeRmiSummary summary = new BeforeRmiSummary();
				summary.rmiID = Client2Dedi_C2S_common.GameStart;
				summary.rmiName = RmiName_GameStart;
				summary.hostID = remote;
				summary.hostTag = hostTag;
				beforeRmiInvocation(summary);
			}
			
			long t0 = System.currentTimeMillis();
			boolean __ret = GameStart(remote, ctx  );
			if (! __ret)
			{
				core.showNotImplementedRmiWarning(RmiName_GameStart);
			}
			
			if (enableStubProfiling) {
				AfterRmiSummary summary = new AfterRmiSummary();
				summary.rmiID = Client2Dedi_C2S_common.GameStart;
				summary.rmiName = RmiName_GameStart;
				summary.hostID = remote;
				summary.hostTag = hostTag;
				summary.elapsedTimeMs = System.currentTimeMillis() - t0;
				afterRmiInvocation(summary);
			}
			 break;
		}
		case Client2Dedi_C2S_common.SendMessage:
		{
			RmiContext ctx = new RmiContext();
			ctx.sentFromHostID = pa.getRemoteHostID();
			ctx.relayed = pa.isRelayed();
			ctx.hostTag = hostTag;
			// The single buffer argument is read before the post-read check, which keeps the order
			// the proxy wrote.
			ByteArray msgbuffer = Marshaler.readByteArray(___msg);
			core.postCheckReadMessage(___msg, RmiName_SendMessage);
			if (enableNotifyCallFromStub)  
			{
				String parameterString = "";
				// With one argument the notify string is the buffer's Marshaler.toString form plus
				// one trailing comma.
				parameterString += Marshaler.toString(msgbuffer) + ","; 
				notifyCallFromStub(Client2Dedi_C2S_common.SendMessage, RmiName_SendMessage, parameterString);
			}
			if (enableStubProfiling) {
				BeforeRmiSummary summary = new BeforeRmiSummary();
				summary.rmiID = Client2Dedi_C2S_common.SendMessage;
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
				summary.rmiID = Client2Dedi_C2S_common.SendMessage;
				summary.rmiName = RmiName_SendMessage;
				summary.hostID = remote;
				summary.hostTag = hostTag;
				summary.elapsedTimeMs = System.currentTimeMillis() - t0;
				afterRmiInvocation(summary);
			}
			 break;
		}
		case Client2Dedi_C2S_common.EnterUser_Req:
		{
			RmiContext ctx = new RmiContext();
			ctx.sentFromHostID = pa.getRemoteHostID();
			ctx.relayed = pa.isRelayed();
			ctx.hostTag = hostTag;
			// Token is read as a long, which matches the proxy's Marshaler.write of a long.
			long Token = Marshaler.readlong(___msg);
			core.postCheckReadMessage(___msg, RmiName_EnterUser_Req);
			if (enableNotifyCallFromStub)  
			{
				String parameterString = "";
				parameterString += Marshaler.toString(Token) + ","; 
				notifyCallFromStub(Client2Dedi_C2S_common.EnterUser_Req, RmiName_EnterUser_Req, parameterString);
			}
			if (enableStubProfiling) {
				BeforeRmiSummary summary = new BeforeRmiSummary();
				summary.rmiID = Client2Dedi_C2S_common.EnterUser_Req;
				summary.rmiName = RmiName_EnterUser_Req;
				summary.hostID = remote;
				summary.hostTag = hostTag;
				beforeRmiInvocation(summary);
			}
			
			long t0 = System.currentTimeMillis();
			boolean __ret = EnterUser_Req(remote, ctx , Token );
			if (! __ret)
			{
				core.showNotImplementedRmiWarning(RmiName_EnterUser_Req);
			}
			
			if (enableStubProfiling) {
				AfterRmiSummary summary = new AfterRmiSummary();
				summary.rmiID = Client2Dedi_C2S_common.EnterUser_Req;
				summary.rmiName = RmiName_EnterUser_Req;
				summary.hostID = remote;
				summary.hostTag = hostTag;
				summary.elapsedTimeMs = System.currentTimeMillis() - t0;
				afterRmiInvocation(summary);
			}
			 break;
		}
		// Any other ID rewinds the message and returns false, which tells the caller that this
		// stub did not handle it.
		default:
			___msg.setReadOffset(orgReadOffset);
			return false;
		}
		// True means the ID matched, even when the handler returned false; that case only raised
		// the warning.
		return true;
	}
	
	
	/**
	 * Returns Rmi_First 36000 and Rmi_Last 36004, the same bounds as the proxy, which bracket the
	 * dispatched IDs 36001 to 36003.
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
