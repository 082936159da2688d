/*
 * Decodes incoming remote calls with IDs 63001 to 63019 and hands each one to a handler method of
 * the same name that a subclass can override. processReceivedMessage reads the call ID, picks the
 * matching case, reads that call's arguments off the message in a fixed order, and then invokes
 * the handler with the sender's host ID and a fresh RmiContext. Around each handler call it can
 * pass a comma-joined argument string to notifyCallFromStub, and report before and after summaries
 * with elapsed milliseconds, depending on inherited flags. Every handler here returns false, which
 * makes the dispatcher report the call through core.showNotImplementedRmiWarning. An ID this class
 * does not handle leaves the message's read offset as it was on entry, and the method returns
 * false.
 */
package com.oblarix.proud;

import java.net.InetSocketAddress;

/**
 * Inherits core, the enableNotifyCallFromStub and enableStubProfiling flags, notifyCallFromStub,
 * the before and after profiling hooks and showUnknownHostIDWarning. This class supplies the
 * decoding switch and the ID bounds.
 */
public class NetS2C_stub extends RmiStub
{
	/**
	 * Each RmiName_ constant is the label that one call passes to postCheckReadMessage,
	 * notifyCallFromStub, both profiling summaries and showNotImplementedRmiWarning. The wire
	 * identity of a call is the numeric case label in processReceivedMessage, not this string.
	 */
	final String RmiName_P2PGroup_MemberJoin = "P2PGroup_MemberJoin";
	/**
	 * Refers to the same string as RmiName_P2PGroup_MemberJoin, which is the call with the lowest
	 * handled ID, 63001.
	 */
	final String RmiName_First = RmiName_P2PGroup_MemberJoin;
	/**
	 * Handler for ID 63001. Its parameters come in the exact order they are read from the message,
	 * after the sender's host ID and the context. Returning false, as this default does, makes the
	 * dispatcher call showNotImplementedRmiWarning with this call's name. An override that
	 * processes the call should return true to avoid that warning.
	 */
	public boolean P2PGroup_MemberJoin(	
		int remote,
		RmiContext rmiContext,
		int groupHostID, int memberHostID, ByteArray customField, int eventID, ByteArray p2pAESSessionKey, ByteArray p2pRC4SessionKey, int p2pFirstFrameNumber, Guid connectionMagicNumber, boolean enableDirectP2P, int bindport )
	{
		 return false; 
	}
	final String RmiName_P2PGroup_MemberJoin_Unencrypted = "P2PGroup_MemberJoin_Unencrypted";
	/**
	 * Handler for ID 63002. It takes the same parameters as P2PGroup_MemberJoin without the two
	 * session-key byte arrays, and the remaining parameters keep the same relative order.
	 */
	public boolean P2PGroup_MemberJoin_Unencrypted(	
		int remote,
		RmiContext rmiContext,
		int groupHostID, int memberHostID, ByteArray customField, int eventID, int p2pFirstFrameNumber, Guid connectionMagicNumber, boolean enableDirectP2P, int bindport )
	{
		 return false; 
	}
	final String RmiName_P2PRecycleComplete = "P2PRecycleComplete";
	/**
	 * Handler for ID 63003. After the peer ID and the boolean, it receives four socket addresses
	 * in the order internal, external, send, receive, matching the read order in the dispatcher.
	 */
	public boolean P2PRecycleComplete(	
		int remote,
		RmiContext rmiContext,
		int remotePeerID, boolean recycled, InetSocketAddress internalAddr, InetSocketAddress externalAddr, InetSocketAddress sendAddr, InetSocketAddress recvAddr )
	{
		 return false; 
	}
	final String RmiName_RequestP2PHolepunch = "RequestP2PHolepunch";
	/**
	 * Handler for ID 63004. It receives a peer ID followed by an internal and an external socket
	 * address.
	 */
	public boolean RequestP2PHolepunch(	
		int remote,
		RmiContext rmiContext,
		int remotePeerID, InetSocketAddress internalAddr, InetSocketAddress externalAddr )
	{
		 return false; 
	}
	final String RmiName_P2P_NotifyDirectP2PDisconnected2 = "P2P_NotifyDirectP2PDisconnected2";
	/**
	 * Handler for ID 63005. The reason value is decoded by Marshaler.readErrorType before this is
	 * called.
	 */
	public boolean P2P_NotifyDirectP2PDisconnected2(	
		int remote,
		RmiContext rmiContext,
		int remotePeerHostID, ErrorType reason )
	{
		 return false; 
	}
	final String RmiName_P2PGroup_MemberLeave = "P2PGroup_MemberLeave";
	/**
	 * Handler for ID 63006. The member ID comes before the group ID here, which is the reverse of
	 * the order used by the two join handlers.
	 */
	public boolean P2PGroup_MemberLeave(	
		int remote,
		RmiContext rmiContext,
		int memberHostID, int groupHostID )
	{
		 return false; 
	}
	final String RmiName_NotifyDirectP2PEstablish = "NotifyDirectP2PEstablish";
	/**
	 * Handler for ID 63007. It receives two host IDs followed by four addresses: the two for the
	 * first ID, then the two for the second.
	 */
	public boolean NotifyDirectP2PEstablish(	
		int remote,
		RmiContext rmiContext,
		int localHostID, int remoteHostID, InetSocketAddress localInternalAddr, InetSocketAddress localExternalAddr, InetSocketAddress remoteInternalAddr, InetSocketAddress remoteExternalAddr )
	{
		 return false; 
	}
	final String RmiName_ReliablePong = "ReliablePong";
	/**
	 * Handler for ID 63008. This call carries no arguments, so the sender ID and the context are
	 * all the handler gets.
	 */
	public boolean ReliablePong(	
		int remote,
		RmiContext rmiContext
		)
	{
		 return false; 
	}
	final String RmiName_EnableLog = "EnableLog";
	/**
	 * Handler for ID 63009. It has no arguments.
	 */
	public boolean EnableLog(	
		int remote,
		RmiContext rmiContext
		)
	{
		 return false; 
	}
	final String RmiName_DisableLog = "DisableLog";
	/**
	 * Handler for ID 63010. It has no arguments.
	 */
	public boolean DisableLog(	
		int remote,
		RmiContext rmiContext
		)
	{
		 return false; 
	}
	final String RmiName_NotifyUdpToTcpFallbackByServer = "NotifyUdpToTcpFallbackByServer";
	/**
	 * Handler for ID 63011. It has no arguments.
	 */
	public boolean NotifyUdpToTcpFallbackByServer(	
		int remote,
		RmiContext rmiContext
		)
	{
		 return false; 
	}
	final String RmiName_NotifySpeedHackDetectorEnabled = "NotifySpeedHackDetectorEnabled";
	/**
	 * Handler for ID 63012. It takes a single boolean read from the message.
	 */
	public boolean NotifySpeedHackDetectorEnabled(	
		int remote,
		RmiContext rmiContext,
		boolean enable )
	{
		 return false; 
	}
	final String RmiName_ShutdownTcpAck = "ShutdownTcpAck";
	/**
	 * Handler for ID 63013. It has no arguments.
	 */
	public boolean ShutdownTcpAck(	
		int remote,
		RmiContext rmiContext
		)
	{
		 return false; 
	}
	final String RmiName_RequestAutoPrune = "RequestAutoPrune";
	/**
	 * Handler for ID 63014. It has no arguments.
	 */
	public boolean RequestAutoPrune(	
		int remote,
		RmiContext rmiContext
		)
	{
		 return false; 
	}
	final String RmiName_RenewP2PConnectionState = "RenewP2PConnectionState";
	/**
	 * Handler for ID 63015. It takes one int. Its wire layout is identical to that of 63016, so
	 * only the ID tells the two calls apart.
	 */
	public boolean RenewP2PConnectionState(	
		int remote,
		RmiContext rmiContext,
		int remotePeerID )
	{
		 return false; 
	}
	final String RmiName_NewDirectP2PConnection = "NewDirectP2PConnection";
	/**
	 * Handler for ID 63016. It takes one int peer ID.
	 */
	public boolean NewDirectP2PConnection(	
		int remote,
		RmiContext rmiContext,
		int remotePeerID )
	{
		 return false; 
	}
	final String RmiName_RequestMeasureSendSpeed = "RequestMeasureSendSpeed";
	/**
	 * Handler for ID 63017. It has the same single-boolean layout as 63012.
	 */
	public boolean RequestMeasureSendSpeed(	
		int remote,
		RmiContext rmiContext,
		boolean enable )
	{
		 return false; 
	}
	final String RmiName_S2C_RequestCreateUdpSocket = "S2C_RequestCreateUdpSocket";
	/**
	 * Handler for ID 63018. It takes one NamedAddrPort decoded by Marshaler.readNamedAddrPort.
	 */
	public boolean S2C_RequestCreateUdpSocket(	
		int remote,
		RmiContext rmiContext,
		NamedAddrPort serverudpaddr )
	{
		 return false; 
	}
	final String RmiName_S2C_CreateUdpSocketAck = "S2C_CreateUdpSocketAck";
	/**
	 * Handler for ID 63019. It takes a boolean followed by a NamedAddrPort.
	 */
	public boolean S2C_CreateUdpSocketAck(	
		int remote,
		RmiContext rmiContext,
		boolean succeed, NamedAddrPort serverudpaddr )
	{
		 return false; 
	}
 
	/**
	 * Returns true whenever the ID is one of 63001 to 63019 and the call was decoded and
	 * dispatched, even if the handler returned false. Returns false with the read offset rewound
	 * when the ID cannot be read or is not handled here. hostTag is passed through unchanged into
	 * each context and summary.
	 */
	@Override
	public boolean processReceivedMessage(ReceivedMessage receivedMessage, Object hostTag)
	{
		// This one value is reused as the handler's first argument, as ctx.sentFromHostID and as
		// summary.hostID for every call.
		int remote=receivedMessage.getRemoteHostID();
		// Host ID 0 only triggers a warning. Decoding and dispatch continue with remote still
		// equal to 0.
		if ( remote==0 ) showUnknownHostIDWarning(remote);
		Message msg = receivedMessage.getReadOnlyMessage();
		// Saved before the ID read so that both failure paths can rewind the message to exactly
		// where it was on entry.
		int orgReadOffset = msg.getReadOffset();
		int rmiID=0;
		// Any exception from reading the ID is caught here. The offset is rewound and false
		// signals that this stub consumed nothing.
		try { rmiID = msg.readRmiID(); } catch(Exception e) { msg.setReadOffset(orgReadOffset); return false; }
 
		// Every case runs the same steps in the same order: build the context, read the arguments,
		// call postCheckReadMessage, optionally send the notify string, optionally report the
		// before-summary, make the timed handler call, warn if the result is false, and optionally
		// report the after-summary.
		switch ( rmiID )
		{
		// Reads must follow the order in which the sender wrote the fields. Swapping two reads of
		// the same type would raise no error here, but would hand the handler wrong values.
		case 63001:
			{
				// A new context is built for each message, so nothing carries over between calls.
				// relayed copies the received message's isRelayed flag.
				RmiContext ctx = new RmiContext();  
				ctx.sentFromHostID=receivedMessage.getRemoteHostID();
				ctx.relayed=receivedMessage.isRelayed();
				ctx.hostTag = hostTag;
				int groupHostID=Marshaler.readint(msg);
				int memberHostID=Marshaler.readint(msg);
				// A ByteArray read consumes a variable-length field. Every later read in this case
				// depends on it having consumed exactly what the sender wrote.
				ByteArray customField = Marshaler.readByteArray(msg);
				int eventID=Marshaler.readint(msg);
				ByteArray p2pAESSessionKey = Marshaler.readByteArray(msg);
				ByteArray p2pRC4SessionKey = Marshaler.readByteArray(msg);
				int p2pFirstFrameNumber=Marshaler.readint(msg);
				Guid connectionMagicNumber=Marshaler.readGuid(msg);
				boolean enableDirectP2P=Marshaler.readboolean(msg);
				int bindport=Marshaler.readint(msg);
				// Runs only after all ten arguments have been read, so anything it inspects about
				// the message reflects the fully consumed argument list for this call.
				core.postCheckReadMessage(msg, RmiName_P2PGroup_MemberJoin);
				if ( enableNotifyCallFromStub == true )
				{
					// notify to user!
					String parameterString = "";
					// Each value is appended followed by a comma, so the string always ends in a
					// comma. The ten arguments of this call produce ten commas.
					parameterString += Marshaler.toString(groupHostID)+",";
					parameterString += Marshaler.toString(memberHostID)+",";
					parameterString += Marshaler.toString(customField)+",";
					parameterString += Marshaler.toString(eventID)+",";
					parameterString += Marshaler.toString(p2pAESSessionKey)+",";
					parameterString += Marshaler.toString(p2pRC4SessionKey)+",";
					parameterString += Marshaler.toString(p2pFirstFrameNumber)+",";
					parameterString += Marshaler.toString(connectionMagicNumber)+",";
					parameterString += Marshaler.toString(enableDirectP2P)+",";
					parameterString += Marshaler.toString(bindport)+",";
					notifyCallFromStub(rmiID, RmiName_P2PGroup_MemberJoin, parameterString);
				}
				if ( enableStubProfiling == true )
				{
					// The summary object is built only when profiling is on. t0 is taken after
					// beforeRmiInvocation returns, so that hook's own time is not counted.
					BeforeRmiSummary summary = new BeforeRmiSummary();
					summary.rmiID = rmiID;
					summary.rmiName = RmiName_P2PGroup_MemberJoin;
					summary.hostID = remote;
					summary.hostTag = hostTag;
					beforeRmiInvocation(summary);
				}
				// t0 is recorded even when profiling is off, but only the after-summary reads it.
				long t0 = System.currentTimeMillis();
				boolean ret = P2PGroup_MemberJoin( remote, ctx, groupHostID, memberHostID, customField, eventID, p2pAESSessionKey, p2pRC4SessionKey, p2pFirstFrameNumber, connectionMagicNumber, enableDirectP2P, bindport);
				// A false result only produces the warning. processReceivedMessage still returns
				// true for this ID, because the message was consumed.
				if ( !ret )
				{
					core.showNotImplementedRmiWarning( RmiName_P2PGroup_MemberJoin );
				} 
				if ( enableStubProfiling == true )
				{
					AfterRmiSummary summary = new AfterRmiSummary();
					summary.rmiID =  rmiID;
					summary.rmiName =  RmiName_P2PGroup_MemberJoin;
					summary.hostID = remote;
					summary.hostTag = hostTag;
					// The clock is read after the not-implemented warning, so the elapsed time
					// covers the handler plus that warning. For example, t0 = 1000 and a read of
					// 1007 here give elapsedTimeMs = 7.
					summary.elapsedTimeMs = System.currentTimeMillis()-t0;
					afterRmiInvocation(summary);
				}
			}
			// Leaving the switch through break reaches the final return true.
			break;
		// This case reads eight values instead of the ten read for 63001, because the AES and RC4
		// key arrays are absent. A sender must use the ID that matches the layout it wrote.
		case 63002:
			{
				RmiContext ctx = new RmiContext();  
				ctx.sentFromHostID=receivedMessage.getRemoteHostID();
				ctx.relayed=receivedMessage.isRelayed();
				ctx.hostTag = hostTag;
				int groupHostID=Marshaler.readint(msg);
				int memberHostID=Marshaler.readint(msg);
				ByteArray customField = Marshaler.readByteArray(msg);
				int eventID=Marshaler.readint(msg);
				int p2pFirstFrameNumber=Marshaler.readint(msg);
				Guid connectionMagicNumber=Marshaler.readGuid(msg);
				boolean enableDirectP2P=Marshaler.readboolean(msg);
				int bindport=Marshaler.readint(msg);
				// The name passed here is the unencrypted variant's name, so any report from this
				// check identifies 63002 rather than 63001.
				core.postCheckReadMessage(msg, RmiName_P2PGroup_MemberJoin_Unencrypted);
				if ( enableNotifyCallFromStub == true )
				{
					// notify to user!
					String parameterString = "";
					parameterString += Marshaler.toString(groupHostID)+",";
					parameterString += Marshaler.toString(memberHostID)+",";
					parameterString += Marshaler.toString(customField)+",";
					parameterString += Marshaler.toString(eventID)+",";
					parameterString += Marshaler.toString(p2pFirstFrameNumber)+",";
					parameterString += Marshaler.toString(connectionMagicNumber)+",";
					parameterString += Marshaler.toString(enableDirectP2P)+",";
					parameterString += Marshaler.toString(bindport)+",";
					notifyCallFromStub(rmiID, RmiName_P2PGroup_MemberJoin_Unencrypted, parameterString);
				}
				if ( enableStubProfiling == true )
				{
					BeforeRmiSummary summary = new BeforeRmiSummary();
					summary.rmiID = rmiID;
					summary.rmiName = RmiName_P2PGroup_MemberJoin_Unencrypted;
					summary.hostID = remote;
					summary.hostTag = hostTag;
					beforeRmiInvocation(summary);
				}
				long t0 = System.currentTimeMillis();
				boolean ret = P2PGroup_MemberJoin_Unencrypted( remote, ctx, groupHostID, memberHostID, customField, eventID, p2pFirstFrameNumber, connectionMagicNumber, enableDirectP2P, bindport);
				if ( !ret )
				{
					core.showNotImplementedRmiWarning( RmiName_P2PGroup_MemberJoin_Unencrypted );
				} 
				if ( enableStubProfiling == true )
				{
					AfterRmiSummary summary = new AfterRmiSummary();
					summary.rmiID =  rmiID;
					summary.rmiName =  RmiName_P2PGroup_MemberJoin_Unencrypted;
					summary.hostID = remote;
					summary.hostTag = hostTag;
					summary.elapsedTimeMs = System.currentTimeMillis()-t0;
					afterRmiInvocation(summary);
				}
			}
			break;
		// Reads six values: an int peer ID, a boolean, then four socket addresses via
		// readInetSocketAddress.
		case 63003:
			{
				RmiContext ctx = new RmiContext();  
				ctx.sentFromHostID=receivedMessage.getRemoteHostID();
				ctx.relayed=receivedMessage.isRelayed();
				ctx.hostTag = hostTag;
				int remotePeerID=Marshaler.readint(msg);
				boolean recycled=Marshaler.readboolean(msg);
				InetSocketAddress internalAddr=Marshaler.readInetSocketAddress(msg);
				InetSocketAddress externalAddr=Marshaler.readInetSocketAddress(msg);
				InetSocketAddress sendAddr=Marshaler.readInetSocketAddress(msg);
				InetSocketAddress recvAddr=Marshaler.readInetSocketAddress(msg);
				// Runs after the fourth address has been read, which is the last field of this
				// call.
				core.postCheckReadMessage(msg, RmiName_P2PRecycleComplete);
				if ( enableNotifyCallFromStub == true )
				{
					// notify to user!
					String parameterString = "";
					parameterString += Marshaler.toString(remotePeerID)+",";
					parameterString += Marshaler.toString(recycled)+",";
					parameterString += Marshaler.toString(internalAddr)+",";
					parameterString += Marshaler.toString(externalAddr)+",";
					parameterString += Marshaler.toString(sendAddr)+",";
					parameterString += Marshaler.toString(recvAddr)+",";
					notifyCallFromStub(rmiID, RmiName_P2PRecycleComplete, parameterString);
				}
				if ( enableStubProfiling == true )
				{
					BeforeRmiSummary summary = new BeforeRmiSummary();
					summary.rmiID = rmiID;
					summary.rmiName = RmiName_P2PRecycleComplete;
					summary.hostID = remote;
					summary.hostTag = hostTag;
					beforeRmiInvocation(summary);
				}
				long t0 = System.currentTimeMillis();
				boolean ret = P2PRecycleComplete( remote, ctx, remotePeerID, recycled, internalAddr, externalAddr, sendAddr, recvAddr);
				if ( !ret )
				{
					core.showNotImplementedRmiWarning( RmiName_P2PRecycleComplete );
				} 
				if ( enableStubProfiling == true )
				{
					AfterRmiSummary summary = new AfterRmiSummary();
					summary.rmiID =  rmiID;
					summary.rmiName =  RmiName_P2PRecycleComplete;
					summary.hostID = remote;
					summary.hostTag = hostTag;
					summary.elapsedTimeMs = System.currentTimeMillis()-t0;
					afterRmiInvocation(summary);
				}
			}
			break;
		// Reads three values: an int peer ID followed by two socket addresses.
		case 63004:
			{
				RmiContext ctx = new RmiContext();  
				ctx.sentFromHostID=receivedMessage.getRemoteHostID();
				ctx.relayed=receivedMessage.isRelayed();
				ctx.hostTag = hostTag;
				int remotePeerID=Marshaler.readint(msg);
				InetSocketAddress internalAddr=Marshaler.readInetSocketAddress(msg);
				InetSocketAddress externalAddr=Marshaler.readInetSocketAddress(msg);
				core.postCheckReadMessage(msg, RmiName_RequestP2PHolepunch);
				if ( enableNotifyCallFromStub == true )
				{
					// notify to user!
					String parameterString = "";
					// Three arguments produce a string of three values, each followed by a comma.
					parameterString += Marshaler.toString(remotePeerID)+",";
					parameterString += Marshaler.toString(internalAddr)+",";
					parameterString += Marshaler.toString(externalAddr)+",";
					notifyCallFromStub(rmiID, RmiName_RequestP2PHolepunch, parameterString);
				}
				if ( enableStubProfiling == true )
				{
					BeforeRmiSummary summary = new BeforeRmiSummary();
					summary.rmiID = rmiID;
					summary.rmiName = RmiName_RequestP2PHolepunch;
					summary.hostID = remote;
					summary.hostTag = hostTag;
					beforeRmiInvocation(summary);
				}
				long t0 = System.currentTimeMillis();
				boolean ret = RequestP2PHolepunch( remote, ctx, remotePeerID, internalAddr, externalAddr);
				if ( !ret )
				{
					core.showNotImplementedRmiWarning( RmiName_RequestP2PHolepunch );
				} 
				if ( enableStubProfiling == true )
				{
					AfterRmiSummary summary = new AfterRmiSummary();
					summary.rmiID =  rmiID;
					summary.rmiName =  RmiName_RequestP2PHolepunch;
					summary.hostID = remote;
					summary.hostTag = hostTag;
					summary.elapsedTimeMs = System.currentTimeMillis()-t0;
					afterRmiInvocation(summary);
				}
			}
			break;
		// Reads an int host ID followed by an ErrorType, which has its own reader in Marshaler.
		case 63005:
			{
				RmiContext ctx = new RmiContext();  
				ctx.sentFromHostID=receivedMessage.getRemoteHostID();
				ctx.relayed=receivedMessage.isRelayed();
				ctx.hostTag = hostTag;
				int remotePeerHostID=Marshaler.readint(msg);
				ErrorType reason=Marshaler.readErrorType(msg);
				core.postCheckReadMessage(msg, RmiName_P2P_NotifyDirectP2PDisconnected2);
				if ( enableNotifyCallFromStub == true )
				{
					// notify to user!
					String parameterString = "";
					parameterString += Marshaler.toString(remotePeerHostID)+",";
					parameterString += Marshaler.toString(reason)+",";
					notifyCallFromStub(rmiID, RmiName_P2P_NotifyDirectP2PDisconnected2, parameterString);
				}
				if ( enableStubProfiling == true )
				{
					BeforeRmiSummary summary = new BeforeRmiSummary();
					summary.rmiID = rmiID;
					summary.rmiName = RmiName_P2P_NotifyDirectP2PDisconnected2;
					summary.hostID = remote;
					summary.hostTag = hostTag;
					beforeRmiInvocation(summary);
				}
				long t0 = System.currentTimeMillis();
				boolean ret = P2P_NotifyDirectP2PDisconnected2( remote, ctx, remotePeerHostID, reason);
				if ( !ret )
				{
					core.showNotImplementedRmiWarning( RmiName_P2P_NotifyDirectP2PDisconnected2 );
				} 
				if ( enableStubProfiling == true )
				{
					AfterRmiSummary summary = new AfterRmiSummary();
					summary.rmiID =  rmiID;
					summary.rmiName =  RmiName_P2P_NotifyDirectP2PDisconnected2;
					summary.hostID = remote;
					summary.hostTag = hostTag;
					summary.elapsedTimeMs = System.currentTimeMillis()-t0;
					afterRmiInvocation(summary);
				}
			}
			break;
		// Reads memberHostID before groupHostID and passes them to the handler in that same order,
		// which is the reverse of the join cases.
		case 63006:
			{
				RmiContext ctx = new RmiContext();  
				ctx.sentFromHostID=receivedMessage.getRemoteHostID();
				ctx.relayed=receivedMessage.isRelayed();
				ctx.hostTag = hostTag;
				int memberHostID=Marshaler.readint(msg);
				int groupHostID=Marshaler.readint(msg);
				core.postCheckReadMessage(msg, RmiName_P2PGroup_MemberLeave);
				if ( enableNotifyCallFromStub == true )
				{
					// notify to user!
					String parameterString = "";
					// Member first, then group, so a notified string lists the member ID first.
					parameterString += Marshaler.toString(memberHostID)+",";
					parameterString += Marshaler.toString(groupHostID)+",";
					notifyCallFromStub(rmiID, RmiName_P2PGroup_MemberLeave, parameterString);
				}
				if ( enableStubProfiling == true )
				{
					BeforeRmiSummary summary = new BeforeRmiSummary();
					summary.rmiID = rmiID;
					summary.rmiName = RmiName_P2PGroup_MemberLeave;
					summary.hostID = remote;
					summary.hostTag = hostTag;
					beforeRmiInvocation(summary);
				}
				long t0 = System.currentTimeMillis();
				boolean ret = P2PGroup_MemberLeave( remote, ctx, memberHostID, groupHostID);
				if ( !ret )
				{
					core.showNotImplementedRmiWarning( RmiName_P2PGroup_MemberLeave );
				} 
				if ( enableStubProfiling == true )
				{
					AfterRmiSummary summary = new AfterRmiSummary();
					summary.rmiID =  rmiID;
					summary.rmiName =  RmiName_P2PGroup_MemberLeave;
					summary.hostID = remote;
					summary.hostTag = hostTag;
					summary.elapsedTimeMs = System.currentTimeMillis()-t0;
					afterRmiInvocation(summary);
				}
			}
			break;
		// Reads two ints and then four socket addresses, six values in all, passed to the handler
		// in read order.
		case 63007:
			{
				RmiContext ctx = new RmiContext();  
				ctx.sentFromHostID=receivedMessage.getRemoteHostID();
				ctx.relayed=receivedMessage.isRelayed();
				ctx.hostTag = hostTag;
				int localHostID=Marshaler.readint(msg);
				int remoteHostID=Marshaler.readint(msg);
				InetSocketAddress localInternalAddr=Marshaler.readInetSocketAddress(msg);
				InetSocketAddress localExternalAddr=Marshaler.readInetSocketAddress(msg);
				InetSocketAddress remoteInternalAddr=Marshaler.readInetSocketAddress(msg);
				InetSocketAddress remoteExternalAddr=Marshaler.readInetSocketAddress(msg);
				core.postCheckReadMessage(msg, RmiName_NotifyDirectP2PEstablish);
				if ( enableNotifyCallFromStub == true )
				{
					// notify to user!
					String parameterString = "";
					parameterString += Marshaler.toString(localHostID)+",";
					parameterString += Marshaler.toString(remoteHostID)+",";
					parameterString += Marshaler.toString(localInternalAddr)+",";
					parameterString += Marshaler.toString(localExternalAddr)+",";
					parameterString += Marshaler.toString(remoteInternalAddr)+",";
					parameterString += Marshaler.toString(remoteExternalAddr)+",";
					notifyCallFromStub(rmiID, RmiName_NotifyDirectP2PEstablish, parameterString);
				}
				if ( enableStubProfiling == true )
				{
					BeforeRmiSummary summary = new BeforeRmiSummary();
					summary.rmiID = rmiID;
					summary.rmiName = RmiName_NotifyDirectP2PEstablish;
					summary.hostID = remote;
					summary.hostTag = hostTag;
					beforeRmiInvocation(summary);
				}
				long t0 = System.currentTimeMillis();
				boolean ret = NotifyDirectP2PEstablish( remote, ctx, localHostID, remoteHostID, localInternalAddr, localExternalAddr, remoteInternalAddr, remoteExternalAddr);
				if ( !ret )
				{
					core.showNotImplementedRmiWarning( RmiName_NotifyDirectP2PEstablish );
				} 
				if ( enableStubProfiling == true )
				{
					AfterRmiSummary summary = new AfterRmiSummary();
					summary.rmiID =  rmiID;
					summary.rmiName =  RmiName_NotifyDirectP2PEstablish;
					summary.hostID = remote;
					summary.hostTag = hostTag;
					summary.elapsedTimeMs = System.currentTimeMillis()-t0;
					afterRmiInvocation(summary);
				}
			}
			break;
		// IDs 63008 to 63011, 63013 and 63014 carry no arguments. For these, postCheckReadMessage
		// runs directly after the ID has been read.
		case 63008:
			{
				RmiContext ctx = new RmiContext();  
				ctx.sentFromHostID=receivedMessage.getRemoteHostID();
				ctx.relayed=receivedMessage.isRelayed();
				ctx.hostTag = hostTag;
				core.postCheckReadMessage(msg, RmiName_ReliablePong);
				if ( enableNotifyCallFromStub == true )
				{
					// notify to user!
					String parameterString = "";
					// With no arguments, an empty string is passed rather than a comma-joined
					// list.
					notifyCallFromStub(rmiID, RmiName_ReliablePong, parameterString);
				}
				if ( enableStubProfiling == true )
				{
					BeforeRmiSummary summary = new BeforeRmiSummary();
					summary.rmiID = rmiID;
					summary.rmiName = RmiName_ReliablePong;
					summary.hostID = remote;
					summary.hostTag = hostTag;
					beforeRmiInvocation(summary);
				}
				long t0 = System.currentTimeMillis();
				boolean ret = ReliablePong( remote, ctx);
				if ( !ret )
				{
					core.showNotImplementedRmiWarning( RmiName_ReliablePong );
				} 
				if ( enableStubProfiling == true )
				{
					AfterRmiSummary summary = new AfterRmiSummary();
					summary.rmiID =  rmiID;
					summary.rmiName =  RmiName_ReliablePong;
					summary.hostID = remote;
					summary.hostTag = hostTag;
					summary.elapsedTimeMs = System.currentTimeMillis()-t0;
					afterRmiInvocation(summary);
				}
			}
			break;
		// Same no-argument sequence as 63008, differing only in the name label and the handler
		// called.
		case 63009:
			{
				RmiContext ctx = new RmiContext();  
				ctx.sentFromHostID=receivedMessage.getRemoteHostID();
				ctx.relayed=receivedMessage.isRelayed();
				ctx.hostTag = hostTag;
				core.postCheckReadMessage(msg, RmiName_EnableLog);
				if ( enableNotifyCallFromStub == true )
				{
					// notify to user!
					String parameterString = "";
					notifyCallFromStub(rmiID, RmiName_EnableLog, parameterString);
				}
				if ( enableStubProfiling == true )
				{
					BeforeRmiSummary summary = new BeforeRmiSummary();
					summary.rmiID = rmiID;
					summary.rmiName = RmiName_EnableLog;
					summary.hostID = remote;
					summary.hostTag = hostTag;
					beforeRmiInvocation(summary);
				}
				long t0 = System.currentTimeMillis();
				boolean ret = EnableLog( remote, ctx);
				if ( !ret )
				{
					core.showNotImplementedRmiWarning( RmiName_EnableLog );
				} 
				if ( enableStubProfiling == true )
				{
					AfterRmiSummary summary = new AfterRmiSummary();
					summary.rmiID =  rmiID;
					summary.rmiName =  RmiName_EnableLog;
					summary.hostID = remote;
					summary.hostTag = hostTag;
					summary.elapsedTimeMs = System.currentTimeMillis()-t0;
					afterRmiInvocation(summary);
				}
			}
			break;
		// Same no-argument sequence, under the DisableLog name.
		case 63010:
			{
				RmiContext ctx = new RmiContext();  
				ctx.sentFromHostID=receivedMessage.getRemoteHostID();
				ctx.relayed=receivedMessage.isRelayed();
				ctx.hostTag = hostTag;
				core.postCheckReadMessage(msg, RmiName_DisableLog);
				if ( enableNotifyCallFromStub == true )
				{
					// notify to user!
					String parameterString = "";
					notifyCallFromStub(rmiID, RmiName_DisableLog, parameterString);
				}
				if ( enableStubProfiling == true )
				{
					BeforeRmiSummary summary = new BeforeRmiSummary();
					summary.rmiID = rmiID;
					summary.rmiName = RmiName_DisableLog;
					summary.hostID = remote;
					summary.hostTag = hostTag;
					beforeRmiInvocation(summary);
				}
				long t0 = System.currentTimeMillis();
				boolean ret = DisableLog( remote, ctx);
				if ( !ret )
				{
					core.showNotImplementedRmiWarning( RmiName_DisableLog );
				} 
				if ( enableStubProfiling == true )
				{
					AfterRmiSummary summary = new AfterRmiSummary();
					summary.rmiID =  rmiID;
					summary.rmiName =  RmiName_DisableLog;
					summary.hostID = remote;
					summary.hostTag = hostTag;
					summary.elapsedTimeMs = System.currentTimeMillis()-t0;
					afterRmiInvocation(summary);
				}
			}
			break;
		// Same no-argument sequence, under the NotifyUdpToTcpFallbackByServer name.
		case 63011:
			{
				RmiContext ctx = new RmiContext();  
				ctx.sentFromHostID=receivedMessage.getRemoteHostID();
				ctx.relayed=receivedMessage.isRelayed();
				ctx.hostTag = hostTag;
				core.postCheckReadMessage(msg, RmiName_NotifyUdpToTcpFallbackByServer);
				if ( enableNotifyCallFromStub == true )
				{
					// notify to user!
					String parameterString = "";
					notifyCallFromStub(rmiID, RmiName_NotifyUdpToTcpFallbackByServer, parameterString);
				}
				if ( enableStubProfiling == true )
				{
					BeforeRmiSummary summary = new BeforeRmiSummary();
					summary.rmiID = rmiID;
					summary.rmiName = RmiName_NotifyUdpToTcpFallbackByServer;
					summary.hostID = remote;
					summary.hostTag = hostTag;
					beforeRmiInvocation(summary);
				}
				long t0 = System.currentTimeMillis();
				boolean ret = NotifyUdpToTcpFallbackByServer( remote, ctx);
				if ( !ret )
				{
					core.showNotImplementedRmiWarning( RmiName_NotifyUdpToTcpFallbackByServer );
				} 
				if ( enableStubProfiling == true )
				{
					AfterRmiSummary summary = new AfterRmiSummary();
					summary.rmiID =  rmiID;
					summary.rmiName =  RmiName_NotifyUdpToTcpFallbackByServer;
					summary.hostID = remote;
					summary.hostTag = hostTag;
					summary.elapsedTimeMs = System.currentTimeMillis()-t0;
					afterRmiInvocation(summary);
				}
			}
			break;
		// Reads a single boolean before the post-read check.
		case 63012:
			{
				RmiContext ctx = new RmiContext();  
				ctx.sentFromHostID=receivedMessage.getRemoteHostID();
				ctx.relayed=receivedMessage.isRelayed();
				ctx.hostTag = hostTag;
				boolean enable=Marshaler.readboolean(msg);
				core.postCheckReadMessage(msg, RmiName_NotifySpeedHackDetectorEnabled);
				if ( enableNotifyCallFromStub == true )
				{
					// notify to user!
					String parameterString = "";
					// With one argument, the string is that value followed by a single comma.
					parameterString += Marshaler.toString(enable)+",";
					notifyCallFromStub(rmiID, RmiName_NotifySpeedHackDetectorEnabled, parameterString);
				}
				if ( enableStubProfiling == true )
				{
					BeforeRmiSummary summary = new BeforeRmiSummary();
					summary.rmiID = rmiID;
					summary.rmiName = RmiName_NotifySpeedHackDetectorEnabled;
					summary.hostID = remote;
					summary.hostTag = hostTag;
					beforeRmiInvocation(summary);
				}
				long t0 = System.currentTimeMillis();
				boolean ret = NotifySpeedHackDetectorEnabled( remote, ctx, enable);
				if ( !ret )
				{
					core.showNotImplementedRmiWarning( RmiName_NotifySpeedHackDetectorEnabled );
				} 
				if ( enableStubProfiling == true )
				{
					AfterRmiSummary summary = new AfterRmiSummary();
					summary.rmiID =  rmiID;
					summary.rmiName =  RmiName_NotifySpeedHackDetectorEnabled;
					summary.hostID = remote;
					summary.hostTag = hostTag;
					summary.elapsedTimeMs = System.currentTimeMillis()-t0;
					afterRmiInvocation(summary);
				}
			}
			break;
		// Same no-argument sequence, under the ShutdownTcpAck name.
		case 63013:
			{
				RmiContext ctx = new RmiContext();  
				ctx.sentFromHostID=receivedMessage.getRemoteHostID();
				ctx.relayed=receivedMessage.isRelayed();
				ctx.hostTag = hostTag;
				core.postCheckReadMessage(msg, RmiName_ShutdownTcpAck);
				if ( enableNotifyCallFromStub == true )
				{
					// notify to user!
					String parameterString = "";
					notifyCallFromStub(rmiID, RmiName_ShutdownTcpAck, parameterString);
				}
				if ( enableStubProfiling == true )
				{
					BeforeRmiSummary summary = new BeforeRmiSummary();
					summary.rmiID = rmiID;
					summary.rmiName = RmiName_ShutdownTcpAck;
					summary.hostID = remote;
					summary.hostTag = hostTag;
					beforeRmiInvocation(summary);
				}
				long t0 = System.currentTimeMillis();
				boolean ret = ShutdownTcpAck( remote, ctx);
				if ( !ret )
				{
					core.showNotImplementedRmiWarning( RmiName_ShutdownTcpAck );
				} 
				if ( enableStubProfiling == true )
				{
					AfterRmiSummary summary = new AfterRmiSummary();
					summary.rmiID =  rmiID;
					summary.rmiName =  RmiName_ShutdownTcpAck;
					summary.hostID = remote;
					summary.hostTag = hostTag;
					summary.elapsedTimeMs = System.currentTimeMillis()-t0;
					afterRmiInvocation(summary);
				}
			}
			break;
		// Same no-argument sequence, under the RequestAutoPrune name.
		case 63014:
			{
				RmiContext ctx = new RmiContext();  
				ctx.sentFromHostID=receivedMessage.getRemoteHostID();
				ctx.relayed=receivedMessage.isRelayed();
				ctx.hostTag = hostTag;
				core.postCheckReadMessage(msg, RmiName_RequestAutoPrune);
				if ( enableNotifyCallFromStub == true )
				{
					// notify to user!
					String parameterString = "";
					notifyCallFromStub(rmiID, RmiName_RequestAutoPrune, parameterString);
				}
				if ( enableStubProfiling == true )
				{
					BeforeRmiSummary summary = new BeforeRmiSummary();
					summary.rmiID = rmiID;
					summary.rmiName = RmiName_RequestAutoPrune;
					summary.hostID = remote;
					summary.hostTag = hostTag;
					beforeRmiInvocation(summary);
				}
				long t0 = System.currentTimeMillis();
				boolean ret = RequestAutoPrune( remote, ctx);
				if ( !ret )
				{
					core.showNotImplementedRmiWarning( RmiName_RequestAutoPrune );
				} 
				if ( enableStubProfiling == true )
				{
					AfterRmiSummary summary = new AfterRmiSummary();
					summary.rmiID =  rmiID;
					summary.rmiName =  RmiName_RequestAutoPrune;
					summary.hostID = remote;
					summary.hostTag = hostTag;
					summary.elapsedTimeMs = System.currentTimeMillis()-t0;
					afterRmiInvocation(summary);
				}
			}
			break;
		// Reads one int. The layout is byte-for-byte the same as 63016, so the ID alone decides
		// which handler runs.
		case 63015:
			{
				RmiContext ctx = new RmiContext();  
				ctx.sentFromHostID=receivedMessage.getRemoteHostID();
				ctx.relayed=receivedMessage.isRelayed();
				ctx.hostTag = hostTag;
				int remotePeerID=Marshaler.readint(msg);
				core.postCheckReadMessage(msg, RmiName_RenewP2PConnectionState);
				if ( enableNotifyCallFromStub == true )
				{
					// notify to user!
					String parameterString = "";
					parameterString += Marshaler.toString(remotePeerID)+",";
					notifyCallFromStub(rmiID, RmiName_RenewP2PConnectionState, parameterString);
				}
				if ( enableStubProfiling == true )
				{
					BeforeRmiSummary summary = new BeforeRmiSummary();
					summary.rmiID = rmiID;
					summary.rmiName = RmiName_RenewP2PConnectionState;
					summary.hostID = remote;
					summary.hostTag = hostTag;
					beforeRmiInvocation(summary);
				}
				long t0 = System.currentTimeMillis();
				boolean ret = RenewP2PConnectionState( remote, ctx, remotePeerID);
				if ( !ret )
				{
					core.showNotImplementedRmiWarning( RmiName_RenewP2PConnectionState );
				} 
				if ( enableStubProfiling == true )
				{
					AfterRmiSummary summary = new AfterRmiSummary();
					summary.rmiID =  rmiID;
					summary.rmiName =  RmiName_RenewP2PConnectionState;
					summary.hostID = remote;
					summary.hostTag = hostTag;
					summary.elapsedTimeMs = System.currentTimeMillis()-t0;
					afterRmiInvocation(summary);
				}
			}
			break;
		// Reads one int peer ID and dispatches to NewDirectP2PConnection.
		case 63016:
			{
				RmiContext ctx = new RmiContext();  
				ctx.sentFromHostID=receivedMessage.getRemoteHostID();
				ctx.relayed=receivedMessage.isRelayed();
				ctx.hostTag = hostTag;
				int remotePeerID=Marshaler.readint(msg);
				core.postCheckReadMessage(msg, RmiName_NewDirectP2PConnection);
				if ( enableNotifyCallFromStub == true )
				{
					// notify to user!
					String parameterString = "";
					parameterString += Marshaler.toString(remotePeerID)+",";
					notifyCallFromStub(rmiID, RmiName_NewDirectP2PConnection, parameterString);
				}
				if ( enableStubProfiling == true )
				{
					BeforeRmiSummary summary = new BeforeRmiSummary();
					summary.rmiID = rmiID;
					summary.rmiName = RmiName_NewDirectP2PConnection;
					summary.hostID = remote;
					summary.hostTag = hostTag;
					beforeRmiInvocation(summary);
				}
				long t0 = System.currentTimeMillis();
				boolean ret = NewDirectP2PConnection( remote, ctx, remotePeerID);
				if ( !ret )
				{
					core.showNotImplementedRmiWarning( RmiName_NewDirectP2PConnection );
				} 
				if ( enableStubProfiling == true )
				{
					AfterRmiSummary summary = new AfterRmiSummary();
					summary.rmiID =  rmiID;
					summary.rmiName =  RmiName_NewDirectP2PConnection;
					summary.hostID = remote;
					summary.hostTag = hostTag;
					summary.elapsedTimeMs = System.currentTimeMillis()-t0;
					afterRmiInvocation(summary);
				}
			}
			break;
		// Reads a single boolean, the same layout as 63012, and dispatches to
		// RequestMeasureSendSpeed.
		case 63017:
			{
				RmiContext ctx = new RmiContext();  
				ctx.sentFromHostID=receivedMessage.getRemoteHostID();
				ctx.relayed=receivedMessage.isRelayed();
				ctx.hostTag = hostTag;
				boolean enable=Marshaler.readboolean(msg);
				core.postCheckReadMessage(msg, RmiName_RequestMeasureSendSpeed);
				if ( enableNotifyCallFromStub == true )
				{
					// notify to user!
					String parameterString = "";
					parameterString += Marshaler.toString(enable)+",";
					notifyCallFromStub(rmiID, RmiName_RequestMeasureSendSpeed, parameterString);
				}
				if ( enableStubProfiling == true )
				{
					BeforeRmiSummary summary = new BeforeRmiSummary();
					summary.rmiID = rmiID;
					summary.rmiName = RmiName_RequestMeasureSendSpeed;
					summary.hostID = remote;
					summary.hostTag = hostTag;
					beforeRmiInvocation(summary);
				}
				long t0 = System.currentTimeMillis();
				boolean ret = RequestMeasureSendSpeed( remote, ctx, enable);
				if ( !ret )
				{
					core.showNotImplementedRmiWarning( RmiName_RequestMeasureSendSpeed );
				} 
				if ( enableStubProfiling == true )
				{
					AfterRmiSummary summary = new AfterRmiSummary();
					summary.rmiID =  rmiID;
					summary.rmiName =  RmiName_RequestMeasureSendSpeed;
					summary.hostID = remote;
					summary.hostTag = hostTag;
					summary.elapsedTimeMs = System.currentTimeMillis()-t0;
					afterRmiInvocation(summary);
				}
			}
			break;
		// Reads one NamedAddrPort, whose length is whatever readNamedAddrPort consumes, before the
		// post-read check.
		case 63018:
			{
				RmiContext ctx = new RmiContext();  
				ctx.sentFromHostID=receivedMessage.getRemoteHostID();
				ctx.relayed=receivedMessage.isRelayed();
				ctx.hostTag = hostTag;
				NamedAddrPort serverudpaddr=Marshaler.readNamedAddrPort(msg);
				core.postCheckReadMessage(msg, RmiName_S2C_RequestCreateUdpSocket);
				if ( enableNotifyCallFromStub == true )
				{
					// notify to user!
					String parameterString = "";
					parameterString += Marshaler.toString(serverudpaddr)+",";
					notifyCallFromStub(rmiID, RmiName_S2C_RequestCreateUdpSocket, parameterString);
				}
				if ( enableStubProfiling == true )
				{
					BeforeRmiSummary summary = new BeforeRmiSummary();
					summary.rmiID = rmiID;
					summary.rmiName = RmiName_S2C_RequestCreateUdpSocket;
					summary.hostID = remote;
					summary.hostTag = hostTag;
					beforeRmiInvocation(summary);
				}
				long t0 = System.currentTimeMillis();
				boolean ret = S2C_RequestCreateUdpSocket( remote, ctx, serverudpaddr);
				if ( !ret )
				{
					core.showNotImplementedRmiWarning( RmiName_S2C_RequestCreateUdpSocket );
				} 
				if ( enableStubProfiling == true )
				{
					AfterRmiSummary summary = new AfterRmiSummary();
					summary.rmiID =  rmiID;
					summary.rmiName =  RmiName_S2C_RequestCreateUdpSocket;
					summary.hostID = remote;
					summary.hostTag = hostTag;
					summary.elapsedTimeMs = System.currentTimeMillis()-t0;
					afterRmiInvocation(summary);
				}
			}
			break;
		// Reads a boolean first and then a NamedAddrPort. Reversing these reads would misalign the
		// message.
		case 63019:
			{
				RmiContext ctx = new RmiContext();  
				ctx.sentFromHostID=receivedMessage.getRemoteHostID();
				ctx.relayed=receivedMessage.isRelayed();
				ctx.hostTag = hostTag;
				boolean succeed=Marshaler.readboolean(msg);
				NamedAddrPort serverudpaddr=Marshaler.readNamedAddrPort(msg);
				core.postCheckReadMessage(msg, RmiName_S2C_CreateUdpSocketAck);
				if ( enableNotifyCallFromStub == true )
				{
					// notify to user!
					String parameterString = "";
					parameterString += Marshaler.toString(succeed)+",";
					parameterString += Marshaler.toString(serverudpaddr)+",";
					notifyCallFromStub(rmiID, RmiName_S2C_CreateUdpSocketAck, parameterString);
				}
				if ( enableStubProfiling == true )
				{
					BeforeRmiSummary summary = new BeforeRmiSummary();
					summary.rmiID = rmiID;
					summary.rmiName = RmiName_S2C_CreateUdpSocketAck;
					summary.hostID = remote;
					summary.hostTag = hostTag;
					beforeRmiInvocation(summary);
				}
				long t0 = System.currentTimeMillis();
				boolean ret = S2C_CreateUdpSocketAck( remote, ctx, succeed, serverudpaddr);
				if ( !ret )
				{
					core.showNotImplementedRmiWarning( RmiName_S2C_CreateUdpSocketAck );
				} 
				if ( enableStubProfiling == true )
				{
					AfterRmiSummary summary = new AfterRmiSummary();
					summary.rmiID =  rmiID;
					summary.rmiName =  RmiName_S2C_CreateUdpSocketAck;
					summary.hostID = remote;
					summary.hostTag = hostTag;
					summary.elapsedTimeMs = System.currentTimeMillis()-t0;
					afterRmiInvocation(summary);
				}
			}
			break;
		// Reached for any ID without a case, including the bounds 63000 and 63020 that the range
		// methods below report.
		default:
			// Restores the offset saved before readRmiID, so the ID bytes remain unread for
			// whatever processes the message next.
			msg.setReadOffset(orgReadOffset);
			return false;
		}
		// Reached only through the break at the end of a handled case.
		return true;
	} 
	/**
	 * Lower bound of the ID block this stub reports. The lowest ID the switch handles is 63001, so
	 * 63000 goes to the default branch.
	 */
	@Override
	public int getFirstRmiID() { return 63000; } 
	/**
	 * Upper bound of the reported block. The highest handled case is 63019, so 63020 goes to the
	 * default branch.
	 */
	@Override
	public int getLastRmiID() { return 63020; } 
}
