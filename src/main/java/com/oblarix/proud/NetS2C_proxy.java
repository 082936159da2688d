/*
 * Turns server-to-client remote calls into Message objects and hands each one to the inherited
 * rmiSend. Every call has two overloads: one takes a single remote host ID and wraps it in a
 * one-element array, and the other takes an array of remotes; both build the same payload. A
 * method writes its RMI ID first, then each argument through Marshaler in parameter order, so that
 * order is the byte layout the remote side receives. Each send passes a name constant and the
 * numeric ID, and every ID sent here, 63001 to 63019, falls strictly between the bounds from
 * getFirstRmiID and getLastRmiID.
 */
package com.oblarix.proud;

import java.net.InetSocketAddress;

/**
 * Gets rmiSend from RmiProxy and overrides the two ID bounds that describe the range of calls this
 * class emits.
 */
public class NetS2C_proxy extends RmiProxy
{

	
	/**
	 * Name constants go to rmiSend next to the matching numeric ID, and each constant's text
	 * equals the name of the method that passes it.
	 */
	final String RmiName_P2PGroup_MemberJoin = "P2PGroup_MemberJoin" ;
	/**
	 * Holds the same text as RmiName_P2PGroup_MemberJoin, the call with the lowest ID sent here,
	 * 63001.
	 */
	final String RmiName_First = "P2PGroup_MemberJoin" ;
	final String RmiName_P2PGroup_MemberJoin_Unencrypted = "P2PGroup_MemberJoin_Unencrypted" ;
	final String RmiName_P2PRecycleComplete = "P2PRecycleComplete" ;
	final String RmiName_RequestP2PHolepunch = "RequestP2PHolepunch" ;
	final String RmiName_P2P_NotifyDirectP2PDisconnected2 = "P2P_NotifyDirectP2PDisconnected2" ;
	final String RmiName_P2PGroup_MemberLeave = "P2PGroup_MemberLeave" ;
	final String RmiName_NotifyDirectP2PEstablish = "NotifyDirectP2PEstablish" ;
	final String RmiName_ReliablePong = "ReliablePong" ;
	final String RmiName_EnableLog = "EnableLog" ;
	final String RmiName_DisableLog = "DisableLog" ;
	final String RmiName_NotifyUdpToTcpFallbackByServer = "NotifyUdpToTcpFallbackByServer" ;
	final String RmiName_NotifySpeedHackDetectorEnabled = "NotifySpeedHackDetectorEnabled" ;
	final String RmiName_ShutdownTcpAck = "ShutdownTcpAck" ;
	final String RmiName_RequestAutoPrune = "RequestAutoPrune" ;
	final String RmiName_RenewP2PConnectionState = "RenewP2PConnectionState" ;
	final String RmiName_NewDirectP2PConnection = "NewDirectP2PConnection" ;
	final String RmiName_RequestMeasureSendSpeed = "RequestMeasureSendSpeed" ;
	final String RmiName_S2C_RequestCreateUdpSocket = "S2C_RequestCreateUdpSocket" ;
	final String RmiName_S2C_CreateUdpSocketAck = "S2C_CreateUdpSocketAck" ;

	
	/**
	 * Writes groupHostID, memberHostID, customField and eventID, then the two session keys as
	 * ByteArray values, then the frame number, the Guid, the flag and bindport. Reordering these
	 * writes changes the layout the remote side gets.
	 */
	public boolean P2PGroup_MemberJoin(int remote,RmiContext rmiContext,int groupHostID,int memberHostID,ByteArray customField,int eventID,ByteArray p2pAESSessionKey,ByteArray p2pRC4SessionKey,int p2pFirstFrameNumber,Guid connectionMagicNumber,boolean enableDirectP2P,int bindport)
	{
		Message msg = new Message();
		// __msgid only feeds writeRmiID, while rmiSend below receives 63001 as a separate literal.
		// Changing this call's ID therefore means editing both places in both overloads.
		int __msgid = 63001;
		// The ID must be the first thing written because every argument is appended after it.
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,groupHostID);
		Marshaler.write(msg,memberHostID);
		Marshaler.write(msg,customField);
		Marshaler.write(msg,eventID);
		Marshaler.write(msg,p2pAESSessionKey);
		Marshaler.write(msg,p2pRC4SessionKey);
		Marshaler.write(msg,p2pFirstFrameNumber);
		Marshaler.write(msg,connectionMagicNumber);
		Marshaler.write(msg,enableDirectP2P);
		Marshaler.write(msg,bindport);
		
// Wrapping the single remote in a one-element array lets both overloads use the same rmiSend path;
// for example, remote 5 becomes {5}.
int[] list={remote};
		// The boolean result is whatever rmiSend returns for this message, passed back unchanged.
		return rmiSend(list, rmiContext,msg, RmiName_P2PGroup_MemberJoin, 63001);
	}

	/**
	 * Builds the payload once and passes the whole remotes array to rmiSend in a single call,
	 * rather than building one message per host.
	 */
	public boolean P2PGroup_MemberJoin(int[] remotes,RmiContext rmiContext,int groupHostID,int memberHostID,ByteArray customField,int eventID,ByteArray p2pAESSessionKey,ByteArray p2pRC4SessionKey,int p2pFirstFrameNumber,Guid connectionMagicNumber,boolean enableDirectP2P,int bindport)
	{
		Message msg = new Message();
		int __msgid = 63001;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,groupHostID);
		Marshaler.write(msg,memberHostID);
		Marshaler.write(msg,customField);
		Marshaler.write(msg,eventID);
		Marshaler.write(msg,p2pAESSessionKey);
		Marshaler.write(msg,p2pRC4SessionKey);
		Marshaler.write(msg,p2pFirstFrameNumber);
		Marshaler.write(msg,connectionMagicNumber);
		Marshaler.write(msg,enableDirectP2P);
		Marshaler.write(msg,bindport);
		
		return rmiSend(remotes, rmiContext,msg, RmiName_P2PGroup_MemberJoin, 63001);
	}
	

	/**
	 * Uses the same layout as P2PGroup_MemberJoin without the two session key fields, so
	 * p2pFirstFrameNumber follows eventID directly. The ID is 63002 instead of 63001.
	 */
	public boolean P2PGroup_MemberJoin_Unencrypted(int remote,RmiContext rmiContext,int groupHostID,int memberHostID,ByteArray customField,int eventID,int p2pFirstFrameNumber,Guid connectionMagicNumber,boolean enableDirectP2P,int bindport)
	{
		Message msg = new Message();
		int __msgid = 63002;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,groupHostID);
		Marshaler.write(msg,memberHostID);
		Marshaler.write(msg,customField);
		Marshaler.write(msg,eventID);
		Marshaler.write(msg,p2pFirstFrameNumber);
		Marshaler.write(msg,connectionMagicNumber);
		Marshaler.write(msg,enableDirectP2P);
		Marshaler.write(msg,bindport);
		
int[] list={remote};
		return rmiSend(list, rmiContext,msg, RmiName_P2PGroup_MemberJoin_Unencrypted, 63002);
	}

	public boolean P2PGroup_MemberJoin_Unencrypted(int[] remotes,RmiContext rmiContext,int groupHostID,int memberHostID,ByteArray customField,int eventID,int p2pFirstFrameNumber,Guid connectionMagicNumber,boolean enableDirectP2P,int bindport)
	{
		Message msg = new Message();
		int __msgid = 63002;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,groupHostID);
		Marshaler.write(msg,memberHostID);
		Marshaler.write(msg,customField);
		Marshaler.write(msg,eventID);
		Marshaler.write(msg,p2pFirstFrameNumber);
		Marshaler.write(msg,connectionMagicNumber);
		Marshaler.write(msg,enableDirectP2P);
		Marshaler.write(msg,bindport);
		
		return rmiSend(remotes, rmiContext,msg, RmiName_P2PGroup_MemberJoin_Unencrypted, 63002);
	}
	


	/**
	 * After the peer ID and the recycled flag, four addresses are written in the fixed order
	 * internal, external, send, recv, the same order NotifyDirectP2PEstablish uses.
	 */
	public boolean P2PRecycleComplete(int remote,RmiContext rmiContext,int remotePeerID,boolean recycled,InetSocketAddress internalAddr,InetSocketAddress externalAddr,InetSocketAddress sendAddr,InetSocketAddress recvAddr)
	{
		Message msg = new Message();
		int __msgid = 63003;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,remotePeerID);
		Marshaler.write(msg,recycled);
		Marshaler.write(msg,internalAddr);
		Marshaler.write(msg,externalAddr);
		Marshaler.write(msg,sendAddr);
		Marshaler.write(msg,recvAddr);
		
int[] list={remote};
		return rmiSend(list, rmiContext,msg, RmiName_P2PRecycleComplete, 63003);
	}

	public boolean P2PRecycleComplete(int[] remotes,RmiContext rmiContext,int remotePeerID,boolean recycled,InetSocketAddress internalAddr,InetSocketAddress externalAddr,InetSocketAddress sendAddr,InetSocketAddress recvAddr)
	{
		Message msg = new Message();
		int __msgid = 63003;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,remotePeerID);
		Marshaler.write(msg,recycled);
		Marshaler.write(msg,internalAddr);
		Marshaler.write(msg,externalAddr);
		Marshaler.write(msg,sendAddr);
		Marshaler.write(msg,recvAddr);
		
		return rmiSend(remotes, rmiContext,msg, RmiName_P2PRecycleComplete, 63003);
	}
	


	/**
	 * The payload is the peer ID followed by the internal address and then the external address,
	 * which are the first two of the four address fields P2PRecycleComplete sends.
	 */
	public boolean RequestP2PHolepunch(int remote,RmiContext rmiContext,int remotePeerID,InetSocketAddress internalAddr,InetSocketAddress externalAddr)
	{
		Message msg = new Message();
		int __msgid = 63004;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,remotePeerID);
		Marshaler.write(msg,internalAddr);
		Marshaler.write(msg,externalAddr);
		
int[] list={remote};
		return rmiSend(list, rmiContext,msg, RmiName_RequestP2PHolepunch, 63004);
	}

	public boolean RequestP2PHolepunch(int[] remotes,RmiContext rmiContext,int remotePeerID,InetSocketAddress internalAddr,InetSocketAddress externalAddr)
	{
		Message msg = new Message();
		int __msgid = 63004;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,remotePeerID);
		Marshaler.write(msg,internalAddr);
		Marshaler.write(msg,externalAddr);
		
		return rmiSend(remotes, rmiContext,msg, RmiName_RequestP2PHolepunch, 63004);
	}
	


	/**
	 * The reason is written after the peer host ID, through the Marshaler overload that accepts
	 * ErrorType.
	 */
	public boolean P2P_NotifyDirectP2PDisconnected2(int remote,RmiContext rmiContext,int remotePeerHostID,ErrorType reason)
	{
		Message msg = new Message();
		int __msgid = 63005;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,remotePeerHostID);
		Marshaler.write(msg,reason);
		
int[] list={remote};
		return rmiSend(list, rmiContext,msg, RmiName_P2P_NotifyDirectP2PDisconnected2, 63005);
	}

	public boolean P2P_NotifyDirectP2PDisconnected2(int[] remotes,RmiContext rmiContext,int remotePeerHostID,ErrorType reason)
	{
		Message msg = new Message();
		int __msgid = 63005;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,remotePeerHostID);
		Marshaler.write(msg,reason);
		
		return rmiSend(remotes, rmiContext,msg, RmiName_P2P_NotifyDirectP2PDisconnected2, 63005);
	}
	

	/**
	 * Writes memberHostID before groupHostID, the reverse of P2PGroup_MemberJoin, where the group
	 * ID comes first. Keep each order as it is when editing either call.
	 */
	public boolean P2PGroup_MemberLeave(int remote,RmiContext rmiContext,int memberHostID,int groupHostID)
	{
		Message msg = new Message();
		int __msgid = 63006;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,memberHostID);
		Marshaler.write(msg,groupHostID);
		
int[] list={remote};
		return rmiSend(list, rmiContext,msg, RmiName_P2PGroup_MemberLeave, 63006);
	}

	public boolean P2PGroup_MemberLeave(int[] remotes,RmiContext rmiContext,int memberHostID,int groupHostID)
	{
		Message msg = new Message();
		int __msgid = 63006;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,memberHostID);
		Marshaler.write(msg,groupHostID);
		
		return rmiSend(remotes, rmiContext,msg, RmiName_P2PGroup_MemberLeave, 63006);
	}
	


	/**
	 * Two host IDs, local then remote, come before the same four-address sequence that
	 * P2PRecycleComplete writes.
	 */
	public boolean NotifyDirectP2PEstablish(int remote,RmiContext rmiContext,int localHostID,int remoteHostID,InetSocketAddress internalAddr,InetSocketAddress externalAddr,InetSocketAddress sendAddr,InetSocketAddress recvAddr)
	{
		Message msg = new Message();
		int __msgid = 63007;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,localHostID);
		Marshaler.write(msg,remoteHostID);
		Marshaler.write(msg,internalAddr);
		Marshaler.write(msg,externalAddr);
		Marshaler.write(msg,sendAddr);
		Marshaler.write(msg,recvAddr);
		
int[] list={remote};
		return rmiSend(list, rmiContext,msg, RmiName_NotifyDirectP2PEstablish, 63007);
	}

	public boolean NotifyDirectP2PEstablish(int[] remotes,RmiContext rmiContext,int localHostID,int remoteHostID,InetSocketAddress internalAddr,InetSocketAddress externalAddr,InetSocketAddress sendAddr,InetSocketAddress recvAddr)
	{
		Message msg = new Message();
		int __msgid = 63007;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,localHostID);
		Marshaler.write(msg,remoteHostID);
		Marshaler.write(msg,internalAddr);
		Marshaler.write(msg,externalAddr);
		Marshaler.write(msg,sendAddr);
		Marshaler.write(msg,recvAddr);
		
		return rmiSend(remotes, rmiContext,msg, RmiName_NotifyDirectP2PEstablish, 63007);
	}
	


	/**
	 * No arguments follow the RMI ID, so the message is that ID alone. EnableLog, DisableLog,
	 * NotifyUdpToTcpFallbackByServer, ShutdownTcpAck and RequestAutoPrune are built the same way
	 * and differ only in ID and name.
	 */
	public boolean ReliablePong(int remote,RmiContext rmiContext)
	{
		Message msg = new Message();
		int __msgid = 63008;
		msg.writeRmiID(__msgid);
		
int[] list={remote};
		return rmiSend(list, rmiContext,msg, RmiName_ReliablePong, 63008);
	}

	public boolean ReliablePong(int[] remotes,RmiContext rmiContext)
	{
		Message msg = new Message();
		int __msgid = 63008;
		msg.writeRmiID(__msgid);
		
		return rmiSend(remotes, rmiContext,msg, RmiName_ReliablePong, 63008);
	}
	


	public boolean EnableLog(int remote,RmiContext rmiContext)
	{
		Message msg = new Message();
		int __msgid = 63009;
		msg.writeRmiID(__msgid);
		
int[] list={remote};
		return rmiSend(list, rmiContext,msg, RmiName_EnableLog, 63009);
	}

	public boolean EnableLog(int[] remotes,RmiContext rmiContext)
	{
		Message msg = new Message();
		int __msgid = 63009;
		msg.writeRmiID(__msgid);
		
		return rmiSend(remotes, rmiContext,msg, RmiName_EnableLog, 63009);
	}
	


	public boolean DisableLog(int remote,RmiContext rmiContext)
	{
		Message msg = new Message();
		int __msgid = 63010;
		msg.writeRmiID(__msgid);
		
int[] list={remote};
		return rmiSend(list, rmiContext,msg, RmiName_DisableLog, 63010);
	}

	public boolean DisableLog(int[] remotes,RmiContext rmiContext)
	{
		Message msg = new Message();
		int __msgid = 63010;
		msg.writeRmiID(__msgid);
		
		return rmiSend(remotes, rmiContext,msg, RmiName_DisableLog, 63010);
	}
	


	/**
	 * Like the other argument-free calls, this one is told apart from them only by its ID, 63011,
	 * and its name constant.
	 */
	public boolean NotifyUdpToTcpFallbackByServer(int remote,RmiContext rmiContext)
	{
		Message msg = new Message();
		int __msgid = 63011;
		msg.writeRmiID(__msgid);
		
int[] list={remote};
		return rmiSend(list, rmiContext,msg, RmiName_NotifyUdpToTcpFallbackByServer, 63011);
	}

	public boolean NotifyUdpToTcpFallbackByServer(int[] remotes,RmiContext rmiContext)
	{
		Message msg = new Message();
		int __msgid = 63011;
		msg.writeRmiID(__msgid);
		
		return rmiSend(remotes, rmiContext,msg, RmiName_NotifyUdpToTcpFallbackByServer, 63011);
	}
	


	/**
	 * The payload is a single boolean after the ID. RequestMeasureSendSpeed has the same shape and
	 * is distinguished only by its ID, 63017 instead of 63012.
	 */
	public boolean NotifySpeedHackDetectorEnabled(int remote,RmiContext rmiContext,boolean enable)
	{
		Message msg = new Message();
		int __msgid = 63012;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,enable);
		
int[] list={remote};
		return rmiSend(list, rmiContext,msg, RmiName_NotifySpeedHackDetectorEnabled, 63012);
	}

	public boolean NotifySpeedHackDetectorEnabled(int[] remotes,RmiContext rmiContext,boolean enable)
	{
		Message msg = new Message();
		int __msgid = 63012;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,enable);
		
		return rmiSend(remotes, rmiContext,msg, RmiName_NotifySpeedHackDetectorEnabled, 63012);
	}
	


	public boolean ShutdownTcpAck(int remote,RmiContext rmiContext)
	{
		Message msg = new Message();
		int __msgid = 63013;
		msg.writeRmiID(__msgid);
		
int[] list={remote};
		return rmiSend(list, rmiContext,msg, RmiName_ShutdownTcpAck, 63013);
	}

	public boolean ShutdownTcpAck(int[] remotes,RmiContext rmiContext)
	{
		Message msg = new Message();
		int __msgid = 63013;
		msg.writeRmiID(__msgid);
		
		return rmiSend(remotes, rmiContext,msg, RmiName_ShutdownTcpAck, 63013);
	}
	


	public boolean RequestAutoPrune(int remote,RmiContext rmiContext)
	{
		Message msg = new Message();
		int __msgid = 63014;
		msg.writeRmiID(__msgid);
		
int[] list={remote};
		return rmiSend(list, rmiContext,msg, RmiName_RequestAutoPrune, 63014);
	}

	public boolean RequestAutoPrune(int[] remotes,RmiContext rmiContext)
	{
		Message msg = new Message();
		int __msgid = 63014;
		msg.writeRmiID(__msgid);
		
		return rmiSend(remotes, rmiContext,msg, RmiName_RequestAutoPrune, 63014);
	}
	


	/**
	 * Carries only remotePeerID. NewDirectP2PConnection has an identical payload, so the ID (63015
	 * here, 63016 there) is all that separates the two calls.
	 */
	public boolean RenewP2PConnectionState(int remote,RmiContext rmiContext,int remotePeerID)
	{
		Message msg = new Message();
		int __msgid = 63015;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,remotePeerID);
		
int[] list={remote};
		return rmiSend(list, rmiContext,msg, RmiName_RenewP2PConnectionState, 63015);
	}

	public boolean RenewP2PConnectionState(int[] remotes,RmiContext rmiContext,int remotePeerID)
	{
		Message msg = new Message();
		int __msgid = 63015;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,remotePeerID);
		
		return rmiSend(remotes, rmiContext,msg, RmiName_RenewP2PConnectionState, 63015);
	}
	


	/**
	 * Same payload shape as RenewP2PConnectionState; only the ID 63016 and the name constant
	 * differ.
	 */
	public boolean NewDirectP2PConnection(int remote,RmiContext rmiContext,int remotePeerID)
	{
		Message msg = new Message();
		int __msgid = 63016;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,remotePeerID);
		
int[] list={remote};
		return rmiSend(list, rmiContext,msg, RmiName_NewDirectP2PConnection, 63016);
	}

	public boolean NewDirectP2PConnection(int[] remotes,RmiContext rmiContext,int remotePeerID)
	{
		Message msg = new Message();
		int __msgid = 63016;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,remotePeerID);
		
		return rmiSend(remotes, rmiContext,msg, RmiName_NewDirectP2PConnection, 63016);
	}
	


	/**
	 * A single boolean follows the ID, the same layout as NotifySpeedHackDetectorEnabled under a
	 * different ID.
	 */
	public boolean RequestMeasureSendSpeed(int remote,RmiContext rmiContext,boolean enable)
	{
		Message msg = new Message();
		int __msgid = 63017;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,enable);
		
int[] list={remote};
		return rmiSend(list, rmiContext,msg, RmiName_RequestMeasureSendSpeed, 63017);
	}

	public boolean RequestMeasureSendSpeed(int[] remotes,RmiContext rmiContext,boolean enable)
	{
		Message msg = new Message();
		int __msgid = 63017;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,enable);
		
		return rmiSend(remotes, rmiContext,msg, RmiName_RequestMeasureSendSpeed, 63017);
	}
	


	/**
	 * The server address is sent as a NamedAddrPort through its own Marshaler overload, not as an
	 * InetSocketAddress like the P2P address calls.
	 */
	public boolean S2C_RequestCreateUdpSocket(int remote,RmiContext rmiContext,NamedAddrPort serverudpaddr)
	{
		Message msg = new Message();
		int __msgid = 63018;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,serverudpaddr);
		
int[] list={remote};
		return rmiSend(list, rmiContext,msg, RmiName_S2C_RequestCreateUdpSocket, 63018);
	}

	public boolean S2C_RequestCreateUdpSocket(int[] remotes,RmiContext rmiContext,NamedAddrPort serverudpaddr)
	{
		Message msg = new Message();
		int __msgid = 63018;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,serverudpaddr);
		
		return rmiSend(remotes, rmiContext,msg, RmiName_S2C_RequestCreateUdpSocket, 63018);
	}
	


	/**
	 * Writes the success flag before the NamedAddrPort, following parameter order. This is the
	 * highest ID this class sends, 63019.
	 */
	public boolean S2C_CreateUdpSocketAck(int remote,RmiContext rmiContext,boolean succeed,NamedAddrPort serverudpaddr)
	{
		Message msg = new Message();
		int __msgid = 63019;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,succeed);
		Marshaler.write(msg,serverudpaddr);
		
int[] list={remote};
		return rmiSend(list, rmiContext,msg, RmiName_S2C_CreateUdpSocketAck, 63019);
	}

	public boolean S2C_CreateUdpSocketAck(int[] remotes,RmiContext rmiContext,boolean succeed,NamedAddrPort serverudpaddr)
	{
		Message msg = new Message();
		int __msgid = 63019;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,succeed);
		Marshaler.write(msg,serverudpaddr);
		
		return rmiSend(remotes, rmiContext,msg, RmiName_S2C_CreateUdpSocketAck, 63019);
	}
	

	/**
	 * Returns 63000, one below the lowest ID written here, 63001.
	 */
	@Override
	public int getFirstRmiID()
	{
		return 63000;
	}

	/**
	 * Returns 63020, one above the highest ID written here, 63019. As a result, every call in this
	 * class sits strictly inside the reported range.
	 */
	@Override
	public int getLastRmiID()
	{
		return 63020;
	}
}
