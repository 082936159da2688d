/*
 * Decodes incoming remote calls numbered 64001 to 64019 and routes each one to its own overridable
 * handler method. processReceivedMessage reads the call ID, then reads that call's arguments in a
 * fixed order with Marshaler and builds an RmiContext describing the sender. It then invokes the
 * matching handler between optional trace and profiling hooks inherited from RmiStub. Every
 * handler declared here returns false, which the dispatcher reports as a call with no
 * implementation; a subclass overrides the handlers it needs and returns true from them. For an
 * unreadable or unrecognized ID, the message's read offset is restored and processReceivedMessage
 * returns false.
 */
package com.oblarix.proud;

import java.net.InetSocketAddress;

/**
 * Each handler below takes the sender's host ID and an RmiContext, followed by the call's decoded
 * arguments in the order they are read from the message.
 */
public class NetC2S_stub extends RmiStub
{
	/**
	 * These name constants are passed to core.postCheckReadMessage once a call's arguments have
	 * been read; the notify, profiling and warning paths use string literals instead.
	 */
	final String RmiName_ReliablePing="ReliablePing";
	/**
	 * Holds the same text as RmiName_ReliablePing, which is the lowest-numbered call handled here
	 * (64001); nothing in this class reads it.
	 */
	final String RmiName_First="ReliablePing";
	final String RmiName_P2P_NotifyDirectP2PDisconnected="P2P_NotifyDirectP2PDisconnected";
	final String RmiName_NotifyUdpToTcpFallbackByClient="NotifyUdpToTcpFallbackByClient";
	final String RmiName_P2PGroup_MemberJoin_Ack="P2PGroup_MemberJoin_Ack";
	final String RmiName_NotifyP2PHolepunchSuccess="NotifyP2PHolepunchSuccess";
	final String RmiName_ShutdownTcp="ShutdownTcp";
	final String RmiName_ShutdownTcpHandshake="ShutdownTcpHandshake";
	final String RmiName_NotifyLog="NotifyLog";
	final String RmiName_NotifyLogHolepunchFreqFail="NotifyLogHolepunchFreqFail";
	final String RmiName_NotifyNatDeviceName="NotifyNatDeviceName";
	final String RmiName_NotifyPeerUdpSocketRestored="NotifyPeerUdpSocketRestored";
	final String RmiName_NotifyJitDirectP2PTriggered="NotifyJitDirectP2PTriggered";
	final String RmiName_NotifyNatDeviceNameDetected="NotifyNatDeviceNameDetected";
	final String RmiName_NotifySendSpeed="NotifySendSpeed";
	final String RmiName_ReportP2PPeerPing="ReportP2PPeerPing";
	/**
	 * The two UDP socket names have a C2S_ prefix in their wire names as well, so these strings
	 * must match exactly what the trace and profiling paths report for IDs 64016 and 64017.
	 */
	final String RmiName_C2S_RequestCreateUdpSocket="C2S_RequestCreateUdpSocket";
	final String RmiName_C2S_CreateUdpSocketAck="C2S_CreateUdpSocketAck";
	final String RmiName_ReportC2CUdpMessageCount="ReportC2CUdpMessageCount";
	final String RmiName_ReportC2SUdpMessageTrialCount="ReportC2SUdpMessageTrialCount";
	/**
	 * Default handler for ID 64001; returning false makes processReceivedMessage log a
	 * not-implemented warning, so an override must return true to mark the call as handled.
	 */
	public boolean  ReliablePing(int remote, RmiContext rmiContext,double recentFrameRate){return false;}

	/**
	 * reason arrives already decoded as an ErrorType by Marshaler.readErrorType, which reads it
	 * right after the peer host ID.
	 */
	public boolean  P2P_NotifyDirectP2PDisconnected(int remote, RmiContext rmiContext,int remotePeerHostID,ErrorType reason){return false;}

	public boolean  NotifyUdpToTcpFallbackByClient(int remote, RmiContext rmiContext){return false;}

	/**
	 * The four arguments are read as three ints and then a boolean, so an override's parameter
	 * order must stay as declared to match the wire layout.
	 */
	public boolean  P2PGroup_MemberJoin_Ack(int remote, RmiContext rmiContext,int groupHostID,int addedMemberHostID,int eventID,boolean localPortReuseSuccess){return false;}

	/**
	 * The four addresses arrive in the order AB send, AB receive, BA send, BA receive, and they
	 * are passed through to the handler in that same order.
	 */
	public boolean  NotifyP2PHolepunchSuccess(int remote, RmiContext rmiContext,int A,int B,InetSocketAddress ABSendAddr,InetSocketAddress ABRecvAddr,InetSocketAddress BASendAddr,InetSocketAddress BARecvAddr){return false;}

	/**
	 * comment is read as a raw ByteArray rather than a String, so any text decoding is left to the
	 * override.
	 */
	public boolean  ShutdownTcp(int remote, RmiContext rmiContext,ByteArray comment){return false;}

	public boolean  ShutdownTcpHandshake(int remote, RmiContext rmiContext){return false;}

	/**
	 * TID is read before text, and the notify trace lists the two values in that same order.
	 */
	public boolean  NotifyLog(int remote, RmiContext rmiContext,TraceID TID,String text){return false;}

	public boolean  NotifyLogHolepunchFreqFail(int remote, RmiContext rmiContext,int rank,String text){return false;}

	public boolean  NotifyNatDeviceName(int remote, RmiContext rmiContext,String deviceName){return false;}

	public boolean  NotifyPeerUdpSocketRestored(int remote, RmiContext rmiContext,int peerB_ID){return false;}

	public boolean  NotifyJitDirectP2PTriggered(int remote, RmiContext rmiContext,int peerB_ID){return false;}

	public boolean  NotifyNatDeviceNameDetected(int remote, RmiContext rmiContext,String natDeviceName){return false;}

	public boolean  NotifySendSpeed(int remote, RmiContext rmiContext,double speed){return false;}

	public boolean  ReportP2PPeerPing(int remote, RmiContext rmiContext,int peerID,int recentPing){return false;}

	public boolean  C2S_RequestCreateUdpSocket(int remote, RmiContext rmiContext){return false;}

	public boolean  C2S_CreateUdpSocketAck(int remote, RmiContext rmiContext,boolean succeed){return false;}

	/**
	 * peer and the two counters are read as three consecutive ints; swapping the order of the two
	 * counters in a caller would go undetected, because both have the same type.
	 */
	public boolean  ReportC2CUdpMessageCount(int remote, RmiContext rmiContext,int peer,int udpMessageTrialCount,int udpMessageSuccessCount){return false;}

	/**
	 * Takes a single int count and has no peer argument, unlike the peer-to-peer counterpart just
	 * above it.
	 */
	public boolean  ReportC2SUdpMessageTrialCount(int remote, RmiContext rmiContext,int toServerUdpTrialCount){return false;}


	/**
	 * Returns true once a known call ID has been dispatched, whatever its handler returned. It
	 * returns false only when the ID cannot be read or is not one of the nineteen cases.
	 */
	@Override
	public boolean processReceivedMessage(ReceivedMessage received,Object hostTag)
	{
		// The same host ID is later copied into ctx.sentFromHostID and into each profiling
		// summary.
		int remote = received.getRemoteHostID();
		// An ID of 0 only triggers a warning; decoding and dispatch still go ahead with remote set
		// to 0.
		if(remote == 0)
			showUnknownHostIDWarning(remote);

		Message msg = received.getReadOnlyMessage();
		// The offset is saved before reading the call ID, so that declining the message leaves its
		// read position exactly as it was on entry.
		int orgReadOffset = msg.getReadOffset();

		int readRmiID;
		try
		{
			// Any exception while reading the ID is treated as "not ours" rather than passed on to
			// the caller.
			readRmiID = msg.readRmiID();
		}
		catch(Exception e)
		{
			// Rewinds past whatever part of the ID was consumed before the failure, then declines
			// the message.
			msg.setReadOffset(orgReadOffset);
			return false;
		}

		// Each case reads its arguments, checks the message, traces, profiles, calls its handler
		// and warns on false. Exceptions thrown by the Marshaler reads inside a case are not
		// caught here, so the offset is not restored on that path.
		switch(readRmiID)
		{
		// ReliablePing carries one double; the steps in this case are the template that every
		// other case repeats with its own ID, name and arguments.
		case 64001://ReliablePing
			{
				// A fresh context is made for each call and carries the sender's ID, the relayed
				// flag and the caller-supplied hostTag to the handler.
				RmiContext ctx = new RmiContext();
				ctx.sentFromHostID=received.getRemoteHostID();
				ctx.relayed=received.isRelayed();
				ctx.hostTag=hostTag;

				// The arguments must be read in the same order the sender wrote them, because each
				// read advances the shared read offset of msg.
				double recentFrameRate=Marshaler.readdouble(msg);

				// Runs after every argument has been read, so it sees the read position just past
				// the last one, and it receives the call's name for reporting.
				core.postCheckReadMessage(msg,RmiName_ReliablePing);

				// The trace string is built only when this flag is set, so the string
				// concatenation costs nothing when tracing is off.
				if(enableNotifyCallFromStub)
				{
					// Each argument is appended followed by a comma, so two arguments give "X,Y,"
					// with a trailing comma, and a call with no arguments gives an empty string.
					String parameterString="";
					parameterString+=Marshaler.toString(recentFrameRate)+",";

					notifyCallFromStub(64001, "ReliablePing", parameterString);
				}

				// The before-hook fires ahead of t0, so its own run time is not counted in
				// elapsedTimeMs.
				if(enableStubProfiling)
				{

					BeforeRmiSummary summary = new BeforeRmiSummary();
					summary.rmiID = 64001;
					summary.rmiName = "ReliablePing";
					summary.hostID=remote;
					summary.hostTag=hostTag;
					this.beforeRmiInvocation(summary);
				}

				// t0 is taken even when profiling is off; it is wall-clock time with millisecond
				// resolution, so a fast handler often shows an elapsed time of 0.
				long t0=System.currentTimeMillis();

				// remote and ctx.sentFromHostID hold the same value here; the context adds the
				// relayed flag and hostTag for the handler.
				boolean ret = ReliablePing(remote,ctx,recentFrameRate);

				// The warning is issued only when the handler returns false; the case still falls
				// through to break, and the method still returns true.
				if(ret == false)
					core.showNotImplementedRmiWarning("ReliablePing");

				if(enableStubProfiling)
				{
					AfterRmiSummary summary = new AfterRmiSummary();

					summary.rmiID = 64001;
					summary.rmiName = "ReliablePing";
					summary.hostID = remote;
					summary.hostTag = hostTag;
					// The elapsed time covers the handler plus any not-implemented warning,
					// because it is measured only after the warning step.
					summary.elapsedTimeMs = System.currentTimeMillis()-t0;

					this.afterRmiInvocation(summary);
				}
			}
			break;

		// Reads an int peer host ID and then an ErrorType, in that order.
		case 64002://P2P_NotifyDirectP2PDisconnected
			{
				RmiContext ctx = new RmiContext();
				ctx.sentFromHostID=received.getRemoteHostID();
				ctx.relayed=received.isRelayed();
				ctx.hostTag=hostTag;

				int remotePeerHostID=Marshaler.readint(msg);

				ErrorType reason=Marshaler.readErrorType(msg);

				core.postCheckReadMessage(msg,RmiName_P2P_NotifyDirectP2PDisconnected);

				if(enableNotifyCallFromStub)
				{
					String parameterString="";
					parameterString+=Marshaler.toString(remotePeerHostID)+",";
					parameterString+=Marshaler.toString(reason)+",";

					notifyCallFromStub(64002, "P2P_NotifyDirectP2PDisconnected", parameterString);
				}

				if(enableStubProfiling)
				{

					BeforeRmiSummary summary = new BeforeRmiSummary();
					summary.rmiID = 64002;
					summary.rmiName = "P2P_NotifyDirectP2PDisconnected";
					summary.hostID=remote;
					summary.hostTag=hostTag;
					this.beforeRmiInvocation(summary);
				}

				long t0=System.currentTimeMillis();

				boolean ret = P2P_NotifyDirectP2PDisconnected(remote,ctx,remotePeerHostID,reason);

				if(ret == false)
					core.showNotImplementedRmiWarning("P2P_NotifyDirectP2PDisconnected");

				if(enableStubProfiling)
				{
					AfterRmiSummary summary = new AfterRmiSummary();

					summary.rmiID = 64002;
					summary.rmiName = "P2P_NotifyDirectP2PDisconnected";
					summary.hostID = remote;
					summary.hostTag = hostTag;
					summary.elapsedTimeMs = System.currentTimeMillis()-t0;

					this.afterRmiInvocation(summary);
				}
			}
			break;

		// A call with no arguments: nothing is read after the ID, so postCheckReadMessage runs
		// straight away and the trace string stays empty.
		case 64003://NotifyUdpToTcpFallbackByClient
			{
				RmiContext ctx = new RmiContext();
				ctx.sentFromHostID=received.getRemoteHostID();
				ctx.relayed=received.isRelayed();
				ctx.hostTag=hostTag;

				core.postCheckReadMessage(msg,RmiName_NotifyUdpToTcpFallbackByClient);

				if(enableNotifyCallFromStub)
				{
					String parameterString="";

					notifyCallFromStub(64003, "NotifyUdpToTcpFallbackByClient", parameterString);
				}

				if(enableStubProfiling)
				{

					BeforeRmiSummary summary = new BeforeRmiSummary();
					summary.rmiID = 64003;
					summary.rmiName = "NotifyUdpToTcpFallbackByClient";
					summary.hostID=remote;
					summary.hostTag=hostTag;
					this.beforeRmiInvocation(summary);
				}

				long t0=System.currentTimeMillis();

				boolean ret = NotifyUdpToTcpFallbackByClient(remote,ctx);

				if(ret == false)
					core.showNotImplementedRmiWarning("NotifyUdpToTcpFallbackByClient");

				if(enableStubProfiling)
				{
					AfterRmiSummary summary = new AfterRmiSummary();

					summary.rmiID = 64003;
					summary.rmiName = "NotifyUdpToTcpFallbackByClient";
					summary.hostID = remote;
					summary.hostTag = hostTag;
					summary.elapsedTimeMs = System.currentTimeMillis()-t0;

					this.afterRmiInvocation(summary);
				}
			}
			break;

		// Reads groupHostID, addedMemberHostID and eventID as ints, then localPortReuseSuccess as
		// a boolean.
		case 64004://P2PGroup_MemberJoin_Ack
			{
				RmiContext ctx = new RmiContext();
				ctx.sentFromHostID=received.getRemoteHostID();
				ctx.relayed=received.isRelayed();
				ctx.hostTag=hostTag;

				int groupHostID=Marshaler.readint(msg);

				int addedMemberHostID=Marshaler.readint(msg);

				int eventID=Marshaler.readint(msg);

				// The boolean comes last on the wire, so it must be read after all three ints.
				boolean localPortReuseSuccess=Marshaler.readboolean(msg);

				core.postCheckReadMessage(msg,RmiName_P2PGroup_MemberJoin_Ack);

				if(enableNotifyCallFromStub)
				{
					String parameterString="";
					parameterString+=Marshaler.toString(groupHostID)+",";
					parameterString+=Marshaler.toString(addedMemberHostID)+",";
					parameterString+=Marshaler.toString(eventID)+",";
					parameterString+=Marshaler.toString(localPortReuseSuccess)+",";

					notifyCallFromStub(64004, "P2PGroup_MemberJoin_Ack", parameterString);
				}

				if(enableStubProfiling)
				{

					BeforeRmiSummary summary = new BeforeRmiSummary();
					summary.rmiID = 64004;
					summary.rmiName = "P2PGroup_MemberJoin_Ack";
					summary.hostID=remote;
					summary.hostTag=hostTag;
					this.beforeRmiInvocation(summary);
				}

				long t0=System.currentTimeMillis();

				boolean ret = P2PGroup_MemberJoin_Ack(remote,ctx,groupHostID,addedMemberHostID,eventID,localPortReuseSuccess);

				if(ret == false)
					core.showNotImplementedRmiWarning("P2PGroup_MemberJoin_Ack");

				if(enableStubProfiling)
				{
					AfterRmiSummary summary = new AfterRmiSummary();

					summary.rmiID = 64004;
					summary.rmiName = "P2PGroup_MemberJoin_Ack";
					summary.hostID = remote;
					summary.hostTag = hostTag;
					summary.elapsedTimeMs = System.currentTimeMillis()-t0;

					this.afterRmiInvocation(summary);
				}
			}
			break;

		// Reads two int host IDs and then four socket addresses, six values in total, before the
		// check.
		case 64005://NotifyP2PHolepunchSuccess
			{
				RmiContext ctx = new RmiContext();
				ctx.sentFromHostID=received.getRemoteHostID();
				ctx.relayed=received.isRelayed();
				ctx.hostTag=hostTag;

				int A=Marshaler.readint(msg);

				int B=Marshaler.readint(msg);

				// Each address is decoded with readInetSocketAddress, and the four reads consume
				// the rest of the arguments in the order AB send, AB receive, BA send, BA receive.
				InetSocketAddress ABSendAddr=Marshaler.readInetSocketAddress(msg);

				InetSocketAddress ABRecvAddr=Marshaler.readInetSocketAddress(msg);

				InetSocketAddress BASendAddr=Marshaler.readInetSocketAddress(msg);

				InetSocketAddress BARecvAddr=Marshaler.readInetSocketAddress(msg);

				core.postCheckReadMessage(msg,RmiName_NotifyP2PHolepunchSuccess);

				if(enableNotifyCallFromStub)
				{
					String parameterString="";
					parameterString+=Marshaler.toString(A)+",";
					parameterString+=Marshaler.toString(B)+",";
					parameterString+=Marshaler.toString(ABSendAddr)+",";
					parameterString+=Marshaler.toString(ABRecvAddr)+",";
					parameterString+=Marshaler.toString(BASendAddr)+",";
					parameterString+=Marshaler.toString(BARecvAddr)+",";

					notifyCallFromStub(64005, "NotifyP2PHolepunchSuccess", parameterString);
				}

				if(enableStubProfiling)
				{

					BeforeRmiSummary summary = new BeforeRmiSummary();
					summary.rmiID = 64005;
					summary.rmiName = "NotifyP2PHolepunchSuccess";
					summary.hostID=remote;
					summary.hostTag=hostTag;
					this.beforeRmiInvocation(summary);
				}

				long t0=System.currentTimeMillis();

				boolean ret = NotifyP2PHolepunchSuccess(remote,ctx,A,B,ABSendAddr,ABRecvAddr,BASendAddr,BARecvAddr);

				if(ret == false)
					core.showNotImplementedRmiWarning("NotifyP2PHolepunchSuccess");

				if(enableStubProfiling)
				{
					AfterRmiSummary summary = new AfterRmiSummary();

					summary.rmiID = 64005;
					summary.rmiName = "NotifyP2PHolepunchSuccess";
					summary.hostID = remote;
					summary.hostTag = hostTag;
					summary.elapsedTimeMs = System.currentTimeMillis()-t0;

					this.afterRmiInvocation(summary);
				}
			}
			break;

		// Reads a single ByteArray; the trace uses Marshaler.toString on it like any other
		// argument.
		case 64006://ShutdownTcp
			{
				RmiContext ctx = new RmiContext();
				ctx.sentFromHostID=received.getRemoteHostID();
				ctx.relayed=received.isRelayed();
				ctx.hostTag=hostTag;

				// The byte array is the only argument, so postCheckReadMessage follows it
				// directly.
				ByteArray comment=Marshaler.readByteArray(msg);

				core.postCheckReadMessage(msg,RmiName_ShutdownTcp);

				if(enableNotifyCallFromStub)
				{
					String parameterString="";
					parameterString+=Marshaler.toString(comment)+",";

					notifyCallFromStub(64006, "ShutdownTcp", parameterString);
				}

				if(enableStubProfiling)
				{

					BeforeRmiSummary summary = new BeforeRmiSummary();
					summary.rmiID = 64006;
					summary.rmiName = "ShutdownTcp";
					summary.hostID=remote;
					summary.hostTag=hostTag;
					this.beforeRmiInvocation(summary);
				}

				long t0=System.currentTimeMillis();

				boolean ret = ShutdownTcp(remote,ctx,comment);

				if(ret == false)
					core.showNotImplementedRmiWarning("ShutdownTcp");

				if(enableStubProfiling)
				{
					AfterRmiSummary summary = new AfterRmiSummary();

					summary.rmiID = 64006;
					summary.rmiName = "ShutdownTcp";
					summary.hostID = remote;
					summary.hostTag = hostTag;
					summary.elapsedTimeMs = System.currentTimeMillis()-t0;

					this.afterRmiInvocation(summary);
				}
			}
			break;

		// A call with no arguments, handled the same way as 64003.
		case 64007://ShutdownTcpHandshake
			{
				RmiContext ctx = new RmiContext();
				ctx.sentFromHostID=received.getRemoteHostID();
				ctx.relayed=received.isRelayed();
				ctx.hostTag=hostTag;

				core.postCheckReadMessage(msg,RmiName_ShutdownTcpHandshake);

				if(enableNotifyCallFromStub)
				{
					String parameterString="";

					notifyCallFromStub(64007, "ShutdownTcpHandshake", parameterString);
				}

				if(enableStubProfiling)
				{

					BeforeRmiSummary summary = new BeforeRmiSummary();
					summary.rmiID = 64007;
					summary.rmiName = "ShutdownTcpHandshake";
					summary.hostID=remote;
					summary.hostTag=hostTag;
					this.beforeRmiInvocation(summary);
				}

				long t0=System.currentTimeMillis();

				boolean ret = ShutdownTcpHandshake(remote,ctx);

				if(ret == false)
					core.showNotImplementedRmiWarning("ShutdownTcpHandshake");

				if(enableStubProfiling)
				{
					AfterRmiSummary summary = new AfterRmiSummary();

					summary.rmiID = 64007;
					summary.rmiName = "ShutdownTcpHandshake";
					summary.hostID = remote;
					summary.hostTag = hostTag;
					summary.elapsedTimeMs = System.currentTimeMillis()-t0;

					this.afterRmiInvocation(summary);
				}
			}
			break;

		// Reads a TraceID and then a String before the check.
		case 64008://NotifyLog
			{
				RmiContext ctx = new RmiContext();
				ctx.sentFromHostID=received.getRemoteHostID();
				ctx.relayed=received.isRelayed();
				ctx.hostTag=hostTag;

				// TraceID has its own Marshaler reader and must be read before the text that
				// follows it.
				TraceID TID=Marshaler.readTraceID(msg);

				String text=Marshaler.readString(msg);

				core.postCheckReadMessage(msg,RmiName_NotifyLog);

				if(enableNotifyCallFromStub)
				{
					String parameterString="";
					parameterString+=Marshaler.toString(TID)+",";
					parameterString+=Marshaler.toString(text)+",";

					notifyCallFromStub(64008, "NotifyLog", parameterString);
				}

				if(enableStubProfiling)
				{

					BeforeRmiSummary summary = new BeforeRmiSummary();
					summary.rmiID = 64008;
					summary.rmiName = "NotifyLog";
					summary.hostID=remote;
					summary.hostTag=hostTag;
					this.beforeRmiInvocation(summary);
				}

				long t0=System.currentTimeMillis();

				boolean ret = NotifyLog(remote,ctx,TID,text);

				if(ret == false)
					core.showNotImplementedRmiWarning("NotifyLog");

				if(enableStubProfiling)
				{
					AfterRmiSummary summary = new AfterRmiSummary();

					summary.rmiID = 64008;
					summary.rmiName = "NotifyLog";
					summary.hostID = remote;
					summary.hostTag = hostTag;
					summary.elapsedTimeMs = System.currentTimeMillis()-t0;

					this.afterRmiInvocation(summary);
				}
			}
			break;

		// Reads an int rank and then a String text.
		case 64009://NotifyLogHolepunchFreqFail
			{
				RmiContext ctx = new RmiContext();
				ctx.sentFromHostID=received.getRemoteHostID();
				ctx.relayed=received.isRelayed();
				ctx.hostTag=hostTag;

				int rank=Marshaler.readint(msg);

				String text=Marshaler.readString(msg);

				core.postCheckReadMessage(msg,RmiName_NotifyLogHolepunchFreqFail);

				if(enableNotifyCallFromStub)
				{
					String parameterString="";
					parameterString+=Marshaler.toString(rank)+",";
					parameterString+=Marshaler.toString(text)+",";

					notifyCallFromStub(64009, "NotifyLogHolepunchFreqFail", parameterString);
				}

				if(enableStubProfiling)
				{

					BeforeRmiSummary summary = new BeforeRmiSummary();
					summary.rmiID = 64009;
					summary.rmiName = "NotifyLogHolepunchFreqFail";
					summary.hostID=remote;
					summary.hostTag=hostTag;
					this.beforeRmiInvocation(summary);
				}

				long t0=System.currentTimeMillis();

				boolean ret = NotifyLogHolepunchFreqFail(remote,ctx,rank,text);

				if(ret == false)
					core.showNotImplementedRmiWarning("NotifyLogHolepunchFreqFail");

				if(enableStubProfiling)
				{
					AfterRmiSummary summary = new AfterRmiSummary();

					summary.rmiID = 64009;
					summary.rmiName = "NotifyLogHolepunchFreqFail";
					summary.hostID = remote;
					summary.hostTag = hostTag;
					summary.elapsedTimeMs = System.currentTimeMillis()-t0;

					this.afterRmiInvocation(summary);
				}
			}
			break;

		// Reads one String deviceName.
		case 64010://NotifyNatDeviceName
			{
				RmiContext ctx = new RmiContext();
				ctx.sentFromHostID=received.getRemoteHostID();
				ctx.relayed=received.isRelayed();
				ctx.hostTag=hostTag;

				String deviceName=Marshaler.readString(msg);

				core.postCheckReadMessage(msg,RmiName_NotifyNatDeviceName);

				if(enableNotifyCallFromStub)
				{
					String parameterString="";
					parameterString+=Marshaler.toString(deviceName)+",";

					notifyCallFromStub(64010, "NotifyNatDeviceName", parameterString);
				}

				if(enableStubProfiling)
				{

					BeforeRmiSummary summary = new BeforeRmiSummary();
					summary.rmiID = 64010;
					summary.rmiName = "NotifyNatDeviceName";
					summary.hostID=remote;
					summary.hostTag=hostTag;
					this.beforeRmiInvocation(summary);
				}

				long t0=System.currentTimeMillis();

				boolean ret = NotifyNatDeviceName(remote,ctx,deviceName);

				if(ret == false)
					core.showNotImplementedRmiWarning("NotifyNatDeviceName");

				if(enableStubProfiling)
				{
					AfterRmiSummary summary = new AfterRmiSummary();

					summary.rmiID = 64010;
					summary.rmiName = "NotifyNatDeviceName";
					summary.hostID = remote;
					summary.hostTag = hostTag;
					summary.elapsedTimeMs = System.currentTimeMillis()-t0;

					this.afterRmiInvocation(summary);
				}
			}
			break;

		// Reads one int host ID and passes it as peerB_ID.
		case 64011://NotifyPeerUdpSocketRestored
			{
				RmiContext ctx = new RmiContext();
				ctx.sentFromHostID=received.getRemoteHostID();
				ctx.relayed=received.isRelayed();
				ctx.hostTag=hostTag;

				int peerB_ID=Marshaler.readint(msg);

				core.postCheckReadMessage(msg,RmiName_NotifyPeerUdpSocketRestored);

				if(enableNotifyCallFromStub)
				{
					String parameterString="";
					parameterString+=Marshaler.toString(peerB_ID)+",";

					notifyCallFromStub(64011, "NotifyPeerUdpSocketRestored", parameterString);
				}

				if(enableStubProfiling)
				{

					BeforeRmiSummary summary = new BeforeRmiSummary();
					summary.rmiID = 64011;
					summary.rmiName = "NotifyPeerUdpSocketRestored";
					summary.hostID=remote;
					summary.hostTag=hostTag;
					this.beforeRmiInvocation(summary);
				}

				long t0=System.currentTimeMillis();

				boolean ret = NotifyPeerUdpSocketRestored(remote,ctx,peerB_ID);

				if(ret == false)
					core.showNotImplementedRmiWarning("NotifyPeerUdpSocketRestored");

				if(enableStubProfiling)
				{
					AfterRmiSummary summary = new AfterRmiSummary();

					summary.rmiID = 64011;
					summary.rmiName = "NotifyPeerUdpSocketRestored";
					summary.hostID = remote;
					summary.hostTag = hostTag;
					summary.elapsedTimeMs = System.currentTimeMillis()-t0;

					this.afterRmiInvocation(summary);
				}
			}
			break;

		// Same wire layout as 64011, a single int peerB_ID, but it is routed to a different
		// handler.
		case 64012://NotifyJitDirectP2PTriggered
			{
				RmiContext ctx = new RmiContext();
				ctx.sentFromHostID=received.getRemoteHostID();
				ctx.relayed=received.isRelayed();
				ctx.hostTag=hostTag;

				int peerB_ID=Marshaler.readint(msg);

				core.postCheckReadMessage(msg,RmiName_NotifyJitDirectP2PTriggered);

				if(enableNotifyCallFromStub)
				{
					String parameterString="";
					parameterString+=Marshaler.toString(peerB_ID)+",";

					notifyCallFromStub(64012, "NotifyJitDirectP2PTriggered", parameterString);
				}

				if(enableStubProfiling)
				{

					BeforeRmiSummary summary = new BeforeRmiSummary();
					summary.rmiID = 64012;
					summary.rmiName = "NotifyJitDirectP2PTriggered";
					summary.hostID=remote;
					summary.hostTag=hostTag;
					this.beforeRmiInvocation(summary);
				}

				long t0=System.currentTimeMillis();

				boolean ret = NotifyJitDirectP2PTriggered(remote,ctx,peerB_ID);

				if(ret == false)
					core.showNotImplementedRmiWarning("NotifyJitDirectP2PTriggered");

				if(enableStubProfiling)
				{
					AfterRmiSummary summary = new AfterRmiSummary();

					summary.rmiID = 64012;
					summary.rmiName = "NotifyJitDirectP2PTriggered";
					summary.hostID = remote;
					summary.hostTag = hostTag;
					summary.elapsedTimeMs = System.currentTimeMillis()-t0;

					this.afterRmiInvocation(summary);
				}
			}
			break;

		// Reads one String; same layout as 64010 under a different ID and handler.
		case 64013://NotifyNatDeviceNameDetected
			{
				RmiContext ctx = new RmiContext();
				ctx.sentFromHostID=received.getRemoteHostID();
				ctx.relayed=received.isRelayed();
				ctx.hostTag=hostTag;

				String natDeviceName=Marshaler.readString(msg);

				core.postCheckReadMessage(msg,RmiName_NotifyNatDeviceNameDetected);

				if(enableNotifyCallFromStub)
				{
					String parameterString="";
					parameterString+=Marshaler.toString(natDeviceName)+",";

					notifyCallFromStub(64013, "NotifyNatDeviceNameDetected", parameterString);
				}

				if(enableStubProfiling)
				{

					BeforeRmiSummary summary = new BeforeRmiSummary();
					summary.rmiID = 64013;
					summary.rmiName = "NotifyNatDeviceNameDetected";
					summary.hostID=remote;
					summary.hostTag=hostTag;
					this.beforeRmiInvocation(summary);
				}

				long t0=System.currentTimeMillis();

				boolean ret = NotifyNatDeviceNameDetected(remote,ctx,natDeviceName);

				if(ret == false)
					core.showNotImplementedRmiWarning("NotifyNatDeviceNameDetected");

				if(enableStubProfiling)
				{
					AfterRmiSummary summary = new AfterRmiSummary();

					summary.rmiID = 64013;
					summary.rmiName = "NotifyNatDeviceNameDetected";
					summary.hostID = remote;
					summary.hostTag = hostTag;
					summary.elapsedTimeMs = System.currentTimeMillis()-t0;

					this.afterRmiInvocation(summary);
				}
			}
			break;

		// Reads one double, the same layout as 64001.
		case 64014://NotifySendSpeed
			{
				RmiContext ctx = new RmiContext();
				ctx.sentFromHostID=received.getRemoteHostID();
				ctx.relayed=received.isRelayed();
				ctx.hostTag=hostTag;

				double speed=Marshaler.readdouble(msg);

				core.postCheckReadMessage(msg,RmiName_NotifySendSpeed);

				if(enableNotifyCallFromStub)
				{
					String parameterString="";
					parameterString+=Marshaler.toString(speed)+",";

					notifyCallFromStub(64014, "NotifySendSpeed", parameterString);
				}

				if(enableStubProfiling)
				{

					BeforeRmiSummary summary = new BeforeRmiSummary();
					summary.rmiID = 64014;
					summary.rmiName = "NotifySendSpeed";
					summary.hostID=remote;
					summary.hostTag=hostTag;
					this.beforeRmiInvocation(summary);
				}

				long t0=System.currentTimeMillis();

				boolean ret = NotifySendSpeed(remote,ctx,speed);

				if(ret == false)
					core.showNotImplementedRmiWarning("NotifySendSpeed");

				if(enableStubProfiling)
				{
					AfterRmiSummary summary = new AfterRmiSummary();

					summary.rmiID = 64014;
					summary.rmiName = "NotifySendSpeed";
					summary.hostID = remote;
					summary.hostTag = hostTag;
					summary.elapsedTimeMs = System.currentTimeMillis()-t0;

					this.afterRmiInvocation(summary);
				}
			}
			break;

		// Reads two ints, peerID and then recentPing.
		case 64015://ReportP2PPeerPing
			{
				RmiContext ctx = new RmiContext();
				ctx.sentFromHostID=received.getRemoteHostID();
				ctx.relayed=received.isRelayed();
				ctx.hostTag=hostTag;

				int peerID=Marshaler.readint(msg);

				int recentPing=Marshaler.readint(msg);

				core.postCheckReadMessage(msg,RmiName_ReportP2PPeerPing);

				if(enableNotifyCallFromStub)
				{
					String parameterString="";
					parameterString+=Marshaler.toString(peerID)+",";
					parameterString+=Marshaler.toString(recentPing)+",";

					notifyCallFromStub(64015, "ReportP2PPeerPing", parameterString);
				}

				if(enableStubProfiling)
				{

					BeforeRmiSummary summary = new BeforeRmiSummary();
					summary.rmiID = 64015;
					summary.rmiName = "ReportP2PPeerPing";
					summary.hostID=remote;
					summary.hostTag=hostTag;
					this.beforeRmiInvocation(summary);
				}

				long t0=System.currentTimeMillis();

				boolean ret = ReportP2PPeerPing(remote,ctx,peerID,recentPing);

				if(ret == false)
					core.showNotImplementedRmiWarning("ReportP2PPeerPing");

				if(enableStubProfiling)
				{
					AfterRmiSummary summary = new AfterRmiSummary();

					summary.rmiID = 64015;
					summary.rmiName = "ReportP2PPeerPing";
					summary.hostID = remote;
					summary.hostTag = hostTag;
					summary.elapsedTimeMs = System.currentTimeMillis()-t0;

					this.afterRmiInvocation(summary);
				}
			}
			break;

		// A call with no arguments; like 64003 and 64007, it only checks the message and
		// dispatches.
		case 64016://C2S_RequestCreateUdpSocket
			{
				RmiContext ctx = new RmiContext();
				ctx.sentFromHostID=received.getRemoteHostID();
				ctx.relayed=received.isRelayed();
				ctx.hostTag=hostTag;

				core.postCheckReadMessage(msg,RmiName_C2S_RequestCreateUdpSocket);

				if(enableNotifyCallFromStub)
				{
					String parameterString="";

					notifyCallFromStub(64016, "C2S_RequestCreateUdpSocket", parameterString);
				}

				if(enableStubProfiling)
				{

					BeforeRmiSummary summary = new BeforeRmiSummary();
					summary.rmiID = 64016;
					summary.rmiName = "C2S_RequestCreateUdpSocket";
					summary.hostID=remote;
					summary.hostTag=hostTag;
					this.beforeRmiInvocation(summary);
				}

				long t0=System.currentTimeMillis();

				boolean ret = C2S_RequestCreateUdpSocket(remote,ctx);

				if(ret == false)
					core.showNotImplementedRmiWarning("C2S_RequestCreateUdpSocket");

				if(enableStubProfiling)
				{
					AfterRmiSummary summary = new AfterRmiSummary();

					summary.rmiID = 64016;
					summary.rmiName = "C2S_RequestCreateUdpSocket";
					summary.hostID = remote;
					summary.hostTag = hostTag;
					summary.elapsedTimeMs = System.currentTimeMillis()-t0;

					this.afterRmiInvocation(summary);
				}
			}
			break;

		// Reads one boolean succeed.
		case 64017://C2S_CreateUdpSocketAck
			{
				RmiContext ctx = new RmiContext();
				ctx.sentFromHostID=received.getRemoteHostID();
				ctx.relayed=received.isRelayed();
				ctx.hostTag=hostTag;

				boolean succeed=Marshaler.readboolean(msg);

				core.postCheckReadMessage(msg,RmiName_C2S_CreateUdpSocketAck);

				if(enableNotifyCallFromStub)
				{
					String parameterString="";
					parameterString+=Marshaler.toString(succeed)+",";

					notifyCallFromStub(64017, "C2S_CreateUdpSocketAck", parameterString);
				}

				if(enableStubProfiling)
				{

					BeforeRmiSummary summary = new BeforeRmiSummary();
					summary.rmiID = 64017;
					summary.rmiName = "C2S_CreateUdpSocketAck";
					summary.hostID=remote;
					summary.hostTag=hostTag;
					this.beforeRmiInvocation(summary);
				}

				long t0=System.currentTimeMillis();

				boolean ret = C2S_CreateUdpSocketAck(remote,ctx,succeed);

				if(ret == false)
					core.showNotImplementedRmiWarning("C2S_CreateUdpSocketAck");

				if(enableStubProfiling)
				{
					AfterRmiSummary summary = new AfterRmiSummary();

					summary.rmiID = 64017;
					summary.rmiName = "C2S_CreateUdpSocketAck";
					summary.hostID = remote;
					summary.hostTag = hostTag;
					summary.elapsedTimeMs = System.currentTimeMillis()-t0;

					this.afterRmiInvocation(summary);
				}
			}
			break;

		// Reads three ints: peer, then the trial count, then the success count.
		case 64018://ReportC2CUdpMessageCount
			{
				RmiContext ctx = new RmiContext();
				ctx.sentFromHostID=received.getRemoteHostID();
				ctx.relayed=received.isRelayed();
				ctx.hostTag=hostTag;

				int peer=Marshaler.readint(msg);

				int udpMessageTrialCount=Marshaler.readint(msg);

				int udpMessageSuccessCount=Marshaler.readint(msg);

				core.postCheckReadMessage(msg,RmiName_ReportC2CUdpMessageCount);

				if(enableNotifyCallFromStub)
				{
					String parameterString="";
					parameterString+=Marshaler.toString(peer)+",";
					parameterString+=Marshaler.toString(udpMessageTrialCount)+",";
					parameterString+=Marshaler.toString(udpMessageSuccessCount)+",";

					notifyCallFromStub(64018, "ReportC2CUdpMessageCount", parameterString);
				}

				if(enableStubProfiling)
				{

					BeforeRmiSummary summary = new BeforeRmiSummary();
					summary.rmiID = 64018;
					summary.rmiName = "ReportC2CUdpMessageCount";
					summary.hostID=remote;
					summary.hostTag=hostTag;
					this.beforeRmiInvocation(summary);
				}

				long t0=System.currentTimeMillis();

				boolean ret = ReportC2CUdpMessageCount(remote,ctx,peer,udpMessageTrialCount,udpMessageSuccessCount);

				if(ret == false)
					core.showNotImplementedRmiWarning("ReportC2CUdpMessageCount");

				if(enableStubProfiling)
				{
					AfterRmiSummary summary = new AfterRmiSummary();

					summary.rmiID = 64018;
					summary.rmiName = "ReportC2CUdpMessageCount";
					summary.hostID = remote;
					summary.hostTag = hostTag;
					summary.elapsedTimeMs = System.currentTimeMillis()-t0;

					this.afterRmiInvocation(summary);
				}
			}
			break;

		// Reads one int trial count.
		case 64019://ReportC2SUdpMessageTrialCount
			{
				RmiContext ctx = new RmiContext();
				ctx.sentFromHostID=received.getRemoteHostID();
				ctx.relayed=received.isRelayed();
				ctx.hostTag=hostTag;

				int toServerUdpTrialCount=Marshaler.readint(msg);

				core.postCheckReadMessage(msg,RmiName_ReportC2SUdpMessageTrialCount);

				if(enableNotifyCallFromStub)
				{
					String parameterString="";
					parameterString+=Marshaler.toString(toServerUdpTrialCount)+",";

					notifyCallFromStub(64019, "ReportC2SUdpMessageTrialCount", parameterString);
				}

				if(enableStubProfiling)
				{

					BeforeRmiSummary summary = new BeforeRmiSummary();
					summary.rmiID = 64019;
					summary.rmiName = "ReportC2SUdpMessageTrialCount";
					summary.hostID=remote;
					summary.hostTag=hostTag;
					this.beforeRmiInvocation(summary);
				}

				long t0=System.currentTimeMillis();

				boolean ret = ReportC2SUdpMessageTrialCount(remote,ctx,toServerUdpTrialCount);

				if(ret == false)
					core.showNotImplementedRmiWarning("ReportC2SUdpMessageTrialCount");

				if(enableStubProfiling)
				{
					AfterRmiSummary summary = new AfterRmiSummary();

					summary.rmiID = 64019;
					summary.rmiName = "ReportC2SUdpMessageTrialCount";
					summary.hostID = remote;
					summary.hostTag = hostTag;
					summary.elapsedTimeMs = System.currentTimeMillis()-t0;

					this.afterRmiInvocation(summary);
				}
			}
			break;

		// Any ID other than 64001 to 64019 ends up here, including one that falls inside the range
		// reported by getFirstRmiID and getLastRmiID but has no case.
		default:
			// Undoes the ID read, so that a declined message keeps its original read offset.
			msg.setReadOffset(orgReadOffset);
			return false;
		}

		// Reached only after one of the nineteen cases has finished, whatever its handler
		// returned.
		return true;
	}

	/**
	 * Returns 64000, one below the lowest ID handled in the switch (64001).
	 */
	@Override
	public int getFirstRmiID() {
		return 64000;
	}

	/**
	 * Returns 64020, one above the highest ID handled in the switch (64019), so every handled ID
	 * lies strictly between the two bounds.
	 */
	@Override
	public int getLastRmiID() {
		return 64020;
	}

}
