/*
 * Builds and sends the outgoing remote calls of one RMI set. Every public send method creates a
 * new Message, writes its numeric id, appends each argument through Marshaler.write in parameter
 * order, and passes the message, id and name string to the inherited rmiSend. Each call has two
 * overloads: one takes a single remote host id and wraps it in a one-element array, the other
 * takes an array of ids, so both reach rmiSend the same way. Ids run from 64001 to 64019, one per
 * call, and getFirstRmiID and getLastRmiID report 64000 and 64020 around them. The only fields are
 * constant name strings, and each method returns whatever rmiSend returns.
 */
package com.oblarix.proud;

import java.net.InetSocketAddress;

public class NetC2S_proxy extends RmiProxy
{
	/**
	 * Each name constant is passed to rmiSend next to its numeric id, so id and name must stay
	 * paired, e.g. ReliablePing with 64001 and ReportC2SUdpMessageTrialCount with 64019.
	 */
	final String RmiName_ReliablePing="ReliablePing";
		/**
		 * Alias for the name of the lowest-numbered call, 64001, so it holds the same string as
		 * RmiName_ReliablePing rather than a separate value.
		 */
		final String RmiName_First=RmiName_ReliablePing;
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
	final String RmiName_C2S_RequestCreateUdpSocket="C2S_RequestCreateUdpSocket";
	final String RmiName_C2S_CreateUdpSocketAck="C2S_CreateUdpSocketAck";
	final String RmiName_ReportC2CUdpMessageCount="ReportC2CUdpMessageCount";
	final String RmiName_ReportC2SUdpMessageTrialCount="ReportC2SUdpMessageTrialCount";

	/**
	 * Nothing to set up, since all fields are compile-time constant strings.
	 */
	public NetC2S_proxy()
	{
	}

		/**
		 * Sends call 64001 with one double; the single remote is wrapped into an array so it
		 * shares the array path of rmiSend with the overload below.
		 */
		public boolean ReliablePing(
			int remote, 
			RmiContext rmiContext, 
			double recentFrameRate			
			)
		{
			Message msg=new Message();
			// The id is written before any argument, so the message always starts with the call
			// number; the same literal appears in both overloads and must be changed in both.
			int __msgid=64001;
			msg.writeRmiID(__msgid);
			// The argument layout is the order of these write calls; reordering or adding writes
			// changes what is sent under this id.
			Marshaler.write(msg,recentFrameRate);

			// A fresh one-element array is built on every call, so this form costs one small
			// allocation more than the array overload.
			int []list={remote};
			return rmiSend(list, rmiContext, msg,RmiName_ReliablePing, __msgid);
		}
		/**
		 * Array overload: passes the caller's recipient array to rmiSend as given, with no copy or
		 * check in this method, so an empty or null array goes straight through to rmiSend.
		 */
		public boolean ReliablePing(
			int[] remotes, 
			RmiContext rmiContext, 
			double recentFrameRate			
			)
		{
			Message msg=new Message();
			int __msgid=64001;
			msg.writeRmiID(__msgid);
			Marshaler.write(msg,recentFrameRate);

			return rmiSend(remotes, rmiContext, msg,RmiName_ReliablePing, __msgid);
		}

	/**
	 * Sends call 64002 with a peer host id followed by an ErrorType; how the ErrorType is encoded
	 * is left to the Marshaler.write overload for that type.
	 */
	public boolean P2P_NotifyDirectP2PDisconnected(
			int remote, 
			RmiContext rmiContext, 
			int remotePeerHostID,			
			ErrorType reason			
			)
	{
		Message msg=new Message();
		int __msgid=64002;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,remotePeerHostID);
		Marshaler.write(msg,reason);

		int []list={remote};
		return rmiSend(list, rmiContext, msg, RmiName_P2P_NotifyDirectP2PDisconnected, __msgid);
	}
	public boolean P2P_NotifyDirectP2PDisconnected(
			int[] remotes, 
			RmiContext rmiContext, 
			int remotePeerHostID,			
			ErrorType reason			
			)
	{
		Message msg=new Message();
		int __msgid=64002;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,remotePeerHostID);
		Marshaler.write(msg,reason);

		return rmiSend(remotes, rmiContext, msg, RmiName_P2P_NotifyDirectP2PDisconnected, __msgid);
	}

	/**
	 * Sends call 64003 with no arguments, so the message holds only the id and the id alone
	 * carries the meaning.
	 */
	public boolean NotifyUdpToTcpFallbackByClient(
			int remote, 
			RmiContext rmiContext 
			
			)
	{
		Message msg=new Message();
		int __msgid=64003;
		msg.writeRmiID(__msgid);

		int []list={remote};
		return rmiSend(list, rmiContext, msg, RmiName_NotifyUdpToTcpFallbackByClient, __msgid);
	}
	public boolean NotifyUdpToTcpFallbackByClient(
			int[] remotes, 
			RmiContext rmiContext 
			
			)
	{
		Message msg=new Message();
		int __msgid=64003;
		msg.writeRmiID(__msgid);

		return rmiSend(remotes, rmiContext, msg, RmiName_NotifyUdpToTcpFallbackByClient, __msgid);
	}

	/**
	 * Sends call 64004 with three ints then a boolean, written in parameter order: groupHostID,
	 * addedMemberHostID, eventID, localPortReuseSuccess.
	 */
	public boolean P2PGroup_MemberJoin_Ack(
			int remote, 
			RmiContext rmiContext, 
			int groupHostID,			
			int addedMemberHostID,			
			int eventID,			
			boolean localPortReuseSuccess			
			)
	{
		Message msg=new Message();
		int __msgid=64004;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,groupHostID);
		Marshaler.write(msg,addedMemberHostID);
		Marshaler.write(msg,eventID);
		Marshaler.write(msg,localPortReuseSuccess);

		int []list={remote};
		return rmiSend(list, rmiContext, msg, RmiName_P2PGroup_MemberJoin_Ack, __msgid);
	}
	public boolean P2PGroup_MemberJoin_Ack(
			int[] remotes, 
			RmiContext rmiContext, 
			int groupHostID,			
			int addedMemberHostID,			
			int eventID,			
			boolean localPortReuseSuccess			
			)
	{
		Message msg=new Message();
		int __msgid=64004;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,groupHostID);
		Marshaler.write(msg,addedMemberHostID);
		Marshaler.write(msg,eventID);
		Marshaler.write(msg,localPortReuseSuccess);

		return rmiSend(remotes, rmiContext, msg, RmiName_P2PGroup_MemberJoin_Ack, __msgid);
	}

	/**
	 * Sends call 64005 with two ints and four InetSocketAddress values written as ABSendAddr,
	 * ABRecvAddr, BASendAddr, BARecvAddr, so swapped arguments at a call site are swapped in the
	 * message with no error.
	 */
	public boolean NotifyP2PHolepunchSuccess(
			int remote, 
			RmiContext rmiContext, 
			int A,			
			int B,			
			InetSocketAddress ABSendAddr,			
			InetSocketAddress ABRecvAddr,			
			InetSocketAddress BASendAddr,			
			InetSocketAddress BARecvAddr			
			)
	{
		Message msg=new Message();
		int __msgid=64005;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,A);
		Marshaler.write(msg,B);
		Marshaler.write(msg,ABSendAddr);
		Marshaler.write(msg,ABRecvAddr);
		Marshaler.write(msg,BASendAddr);
		Marshaler.write(msg,BARecvAddr);

		int []list={remote};
		return rmiSend(list, rmiContext, msg, RmiName_NotifyP2PHolepunchSuccess, __msgid);
	}
	public boolean NotifyP2PHolepunchSuccess(
			int[] remotes, 
			RmiContext rmiContext, 
			int A,			
			int B,			
			InetSocketAddress ABSendAddr,			
			InetSocketAddress ABRecvAddr,			
			InetSocketAddress BASendAddr,			
			InetSocketAddress BARecvAddr			
			)
	{
		Message msg=new Message();
		int __msgid=64005;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,A);
		Marshaler.write(msg,B);
		Marshaler.write(msg,ABSendAddr);
		Marshaler.write(msg,ABRecvAddr);
		Marshaler.write(msg,BASendAddr);
		Marshaler.write(msg,BARecvAddr);

		return rmiSend(remotes, rmiContext, msg, RmiName_NotifyP2PHolepunchSuccess, __msgid);
	}

	/**
	 * Sends call 64006 with a ByteArray, whose encoding, including any length prefix, comes from
	 * the Marshaler.write overload for ByteArray.
	 */
	public boolean ShutdownTcp(
			int remote, 
			RmiContext rmiContext, 
			ByteArray comment			
			)
	{
		Message msg=new Message();
		int __msgid=64006;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,comment);

		int []list={remote};
		return rmiSend(list, rmiContext, msg, RmiName_ShutdownTcp, __msgid);
	}
	public boolean ShutdownTcp(
			int[] remotes, 
			RmiContext rmiContext, 
			ByteArray comment			
			)
	{
		Message msg=new Message();
		int __msgid=64006;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,comment);

		return rmiSend(remotes, rmiContext, msg, RmiName_ShutdownTcp, __msgid);
	}

	/**
	 * Sends call 64007, another id-only message like 64003.
	 */
	public boolean ShutdownTcpHandshake(
			int remote, 
			RmiContext rmiContext 
			
			)
	{
		Message msg=new Message();
		int __msgid=64007;
		msg.writeRmiID(__msgid);

		int []list={remote};
		return rmiSend(list, rmiContext, msg, RmiName_ShutdownTcpHandshake, __msgid);
	}
	public boolean ShutdownTcpHandshake(
			int[] remotes, 
			RmiContext rmiContext 
			
			)
	{
		Message msg=new Message();
		int __msgid=64007;
		msg.writeRmiID(__msgid);

		return rmiSend(remotes, rmiContext, msg, RmiName_ShutdownTcpHandshake, __msgid);
	}

	/**
	 * Sends call 64008 with a TraceID then a String, each written by its own Marshaler.write
	 * overload.
	 */
	public boolean NotifyLog(
			int remote, 
			RmiContext rmiContext, 
			TraceID TID,			
			String text			
			)
	{
		Message msg=new Message();
		int __msgid=64008;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,TID);
		Marshaler.write(msg,text);

		int []list={remote};
		return rmiSend(list, rmiContext, msg, RmiName_NotifyLog, __msgid);
	}
	public boolean NotifyLog(
			int[] remotes, 
			RmiContext rmiContext, 
			TraceID TID,			
			String text			
			)
	{
		Message msg=new Message();
		int __msgid=64008;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,TID);
		Marshaler.write(msg,text);

		return rmiSend(remotes, rmiContext, msg, RmiName_NotifyLog, __msgid);
	}

	/**
	 * Sends call 64009; its first field is a plain int rank instead of the TraceID of 64008, so
	 * the two layouts differ even though both end in a String.
	 */
	public boolean NotifyLogHolepunchFreqFail(
			int remote, 
			RmiContext rmiContext, 
			int rank,			
			String text			
			)
	{
		Message msg=new Message();
		int __msgid=64009;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,rank);
		Marshaler.write(msg,text);

		int []list={remote};
		return rmiSend(list, rmiContext, msg, RmiName_NotifyLogHolepunchFreqFail, __msgid);
	}
	public boolean NotifyLogHolepunchFreqFail(
			int[] remotes, 
			RmiContext rmiContext, 
			int rank,			
			String text			
			)
	{
		Message msg=new Message();
		int __msgid=64009;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,rank);
		Marshaler.write(msg,text);

		return rmiSend(remotes, rmiContext, msg, RmiName_NotifyLogHolepunchFreqFail, __msgid);
	}

	/**
	 * Sends call 64010 with one String; 64013 has the same single-String layout, so only the id
	 * tells the two apart.
	 */
	public boolean NotifyNatDeviceName(
			int remote, 
			RmiContext rmiContext, 
			String deviceName			
			)
	{
		Message msg=new Message();
		int __msgid=64010;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,deviceName);

		int []list={remote};
		return rmiSend(list, rmiContext, msg, RmiName_NotifyNatDeviceName, __msgid);
	}
	public boolean NotifyNatDeviceName(
			int[] remotes, 
			RmiContext rmiContext, 
			String deviceName			
			)
	{
		Message msg=new Message();
		int __msgid=64010;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,deviceName);

		return rmiSend(remotes, rmiContext, msg, RmiName_NotifyNatDeviceName, __msgid);
	}

	/**
	 * Sends call 64011 with one int peer id; 64012 has the identical layout and differs only in id
	 * and name.
	 */
	public boolean NotifyPeerUdpSocketRestored(
			int remote, 
			RmiContext rmiContext, 
			int peerB_ID			
			)
	{
		Message msg=new Message();
		int __msgid=64011;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,peerB_ID);

		int []list={remote};
		return rmiSend(list, rmiContext, msg, RmiName_NotifyPeerUdpSocketRestored, __msgid);
	}
	public boolean NotifyPeerUdpSocketRestored(
			int[] remotes, 
			RmiContext rmiContext, 
			int peerB_ID			
			)
	{
		Message msg=new Message();
		int __msgid=64011;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,peerB_ID);

		return rmiSend(remotes, rmiContext, msg, RmiName_NotifyPeerUdpSocketRestored, __msgid);
	}

	/**
	 * Call 64012, with the same single-int layout as 64011.
	 */
	public boolean NotifyJitDirectP2PTriggered(
			int remote, 
			RmiContext rmiContext, 
			int peerB_ID			
			)
	{
		Message msg=new Message();
		int __msgid=64012;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,peerB_ID);

		int []list={remote};
		return rmiSend(list, rmiContext, msg, RmiName_NotifyJitDirectP2PTriggered, __msgid);
	}
	public boolean NotifyJitDirectP2PTriggered(
			int[] remotes, 
			RmiContext rmiContext, 
			int peerB_ID			
			)
	{
		Message msg=new Message();
		int __msgid=64012;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,peerB_ID);

		return rmiSend(remotes, rmiContext, msg, RmiName_NotifyJitDirectP2PTriggered, __msgid);
	}

	/**
	 * Call 64013, the second single-String call beside 64010.
	 */
	public boolean NotifyNatDeviceNameDetected(
			int remote, 
			RmiContext rmiContext, 
			String natDeviceName			
			)
	{
		Message msg=new Message();
		int __msgid=64013;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,natDeviceName);

		int []list={remote};
		return rmiSend(list, rmiContext, msg, RmiName_NotifyNatDeviceNameDetected, __msgid);
	}
	public boolean NotifyNatDeviceNameDetected(
			int[] remotes, 
			RmiContext rmiContext, 
			String natDeviceName			
			)
	{
		Message msg=new Message();
		int __msgid=64013;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,natDeviceName);

		return rmiSend(remotes, rmiContext, msg, RmiName_NotifyNatDeviceNameDetected, __msgid);
	}

	/**
	 * Sends call 64014 with one double, the same shape as 64001.
	 */
	public boolean NotifySendSpeed(
			int remote, 
			RmiContext rmiContext, 
			double speed			
			)
	{
		Message msg=new Message();
		int __msgid=64014;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,speed);

		int []list={remote};
		return rmiSend(list, rmiContext, msg, RmiName_NotifySendSpeed, __msgid);
	}
	public boolean NotifySendSpeed(
			int[] remotes, 
			RmiContext rmiContext, 
			double speed			
			)
	{
		Message msg=new Message();
		int __msgid=64014;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,speed);

		return rmiSend(remotes, rmiContext, msg, RmiName_NotifySendSpeed, __msgid);
	}

	/**
	 * Sends call 64015 with two ints, peerID first and recentPing second.
	 */
	public boolean ReportP2PPeerPing(
			int remote, 
			RmiContext rmiContext, 
			int peerID,			
			int recentPing			
			)
	{
		Message msg=new Message();
		int __msgid=64015;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,peerID);
		Marshaler.write(msg,recentPing);

		int []list={remote};
		return rmiSend(list, rmiContext, msg, RmiName_ReportP2PPeerPing, __msgid);
	}
	public boolean ReportP2PPeerPing(
			int[] remotes, 
			RmiContext rmiContext, 
			int peerID,			
			int recentPing			
			)
	{
		Message msg=new Message();
		int __msgid=64015;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,peerID);
		Marshaler.write(msg,recentPing);

		return rmiSend(remotes, rmiContext, msg, RmiName_ReportP2PPeerPing, __msgid);
	}

	/**
	 * Sends call 64016, the third id-only message.
	 */
	public boolean C2S_RequestCreateUdpSocket(
			int remote, 
			RmiContext rmiContext 
			
			)
	{
		Message msg=new Message();
		int __msgid=64016;
		msg.writeRmiID(__msgid);

		int []list={remote};
		return rmiSend(list, rmiContext, msg, RmiName_C2S_RequestCreateUdpSocket, __msgid);
	}
	public boolean C2S_RequestCreateUdpSocket(
			int[] remotes, 
			RmiContext rmiContext 
			
			)
	{
		Message msg=new Message();
		int __msgid=64016;
		msg.writeRmiID(__msgid);

		return rmiSend(remotes, rmiContext, msg, RmiName_C2S_RequestCreateUdpSocket, __msgid);
	}

	/**
	 * Sends call 64017 with a single boolean, written through the same overload as the last field
	 * of 64004.
	 */
	public boolean C2S_CreateUdpSocketAck(
			int remote, 
			RmiContext rmiContext, 
			boolean succeed			
			)
	{
		Message msg=new Message();
		int __msgid=64017;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,succeed);

		int []list={remote};
		return rmiSend(list, rmiContext, msg, RmiName_C2S_CreateUdpSocketAck, __msgid);
	}
	public boolean C2S_CreateUdpSocketAck(
			int[] remotes, 
			RmiContext rmiContext, 
			boolean succeed			
			)
	{
		Message msg=new Message();
		int __msgid=64017;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,succeed);

		return rmiSend(remotes, rmiContext, msg, RmiName_C2S_CreateUdpSocketAck, __msgid);
	}

	/**
	 * Sends call 64018 with three ints: the peer, then the trial count, then the success count;
	 * this method does not compare the two counts.
	 */
	public boolean ReportC2CUdpMessageCount(
			int remote, 
			RmiContext rmiContext, 
			int peer,			
			int udpMessageTrialCount,			
			int udpMessageSuccessCount			
			)
	{
		Message msg=new Message();
		int __msgid=64018;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,peer);
		Marshaler.write(msg,udpMessageTrialCount);
		Marshaler.write(msg,udpMessageSuccessCount);

		int []list={remote};
		return rmiSend(list, rmiContext, msg, RmiName_ReportC2CUdpMessageCount, __msgid);
	}
	public boolean ReportC2CUdpMessageCount(
			int[] remotes, 
			RmiContext rmiContext, 
			int peer,			
			int udpMessageTrialCount,			
			int udpMessageSuccessCount			
			)
	{
		Message msg=new Message();
		int __msgid=64018;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,peer);
		Marshaler.write(msg,udpMessageTrialCount);
		Marshaler.write(msg,udpMessageSuccessCount);

		return rmiSend(remotes, rmiContext, msg, RmiName_ReportC2CUdpMessageCount, __msgid);
	}

	/**
	 * Sends call 64019, the highest id in this set, with one int.
	 */
	public boolean ReportC2SUdpMessageTrialCount(
			int remote, 
			RmiContext rmiContext, 
			int toServerUdpTrialCount			
			)
	{
		Message msg=new Message();
		int __msgid=64019;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,toServerUdpTrialCount);

		int []list={remote};
		return rmiSend(list, rmiContext, msg, RmiName_ReportC2SUdpMessageTrialCount, __msgid);
	}
	public boolean ReportC2SUdpMessageTrialCount(
			int[] remotes, 
			RmiContext rmiContext, 
			int toServerUdpTrialCount			
			)
	{
		Message msg=new Message();
		int __msgid=64019;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,toServerUdpTrialCount);

		return rmiSend(remotes, rmiContext, msg, RmiName_ReportC2SUdpMessageTrialCount, __msgid);
	}

	
	/**
	 * Reports 64000, one below the lowest id actually sent, 64001.
	 */
	@Override
	public int getFirstRmiID() { return (int)64000; }
	/**
	 * Reports 64020, one above the highest id actually sent, 64019, so every id this class sends
	 * lies strictly between the two reported values.
	 */
	@Override
	public int getLastRmiID() { return (int)64020; }

}
