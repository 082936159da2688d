package com.oblarix.proud;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 Remote peer information received through P2P group up.
 Some information may be updated every time when relevant information is configured.
 */
public class NetPeerInfo
{
	/**
	UDP socket address received from the server.
	 */
	public InetSocketAddress udpAddrFromServer = null; //모두 null을 허용함 여기는

	/** Address got from internal IP configuration. This unused for NAT connection. */
	public InetSocketAddress udpAddrInternal = null;

	/**
	 unique ID numbers.
	 */
	public int hostID = 0;

	/** Whether messaging between this and a P2p member is relayed by server because of various reasons.
	 In this state, some element contained herein are invalid that have '*RelayedP2P'. */
	public boolean relayedP2P = true;
	
	/**
	 List of P2P groups of which members contain this instance.
	 Addition or deletion may occur and each's order is auto-aligned.
	 */
	public List<Integer> joinedP2PGroups = new ArrayList<Integer>();

	/**
	 Means whether this peer is behind NAT based on server's holepunch test that include TCP and UDP.
	 */
	public boolean isBehindNat = false;
	
	/**
	 If RelayedP2P, this value is always false. Otherwise, it is basically based on the value of that peer that sends test packets to this peer.
	 However, if this peer does not send such test packets, this is configured by server's decision.
	 */
	public boolean realUdpEnabled = false;

	/**
	 If RelayedP2P, this is 0.
	 */
	public long recentPingMs = 0;
	public long sendQueuedAmountInBytes = 0;

	/**
	 Tag for the session. It is independent of internal packet processing.
	 */
	public Object hostTag= null;

	/** If RelayedP2P, this is always 0*/
	public double directP2PPeerFrameRate = 0;
	
	/** If RelayedP2P, this is always 0*/
	public long toRemotePeerSendUdpMessageTrialCount;
	
	/** If RelayedP2P, this is always 0*/
	public long toRemotePeerSendUdpMessageSuccessCount;
	
	public String toString()
	{
		return String.format("HostID=%d,RelayedP2P=%b,JoinedP2PGroupCount=%d,IsBehindNat=%b,RealUdpEnabled=%b",hostID,relayedP2P,joinedP2PGroups.size(),isBehindNat,realUdpEnabled);
	}
}
