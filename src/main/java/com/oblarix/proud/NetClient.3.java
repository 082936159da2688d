package com.oblarix.proud;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class NetClient extends NetCore implements IP2PGroupMember     ,ISendDest_C ,IUdpPacketFragBoardDg
{
	/**
	 * Static, so this one lock is shared by every NetClient in the process, not held per instance.
	 */
	public static Object m_critSec=new Object();

	private java.util.Queue<EmergencyLogData> emergencyLogQueue = new LinkedList<EmergencyLogData>();

	private int serverUdpRecentPingMs = 0;

	private long serverUdpLastPingMs = 0;

	// Core internal version of this library.
	private int internalVersion = NetConfig.InternalNetVersion;

	private int localHostID = 0;

	protected TcpLayer_C toServerTcpLayer = null;
	// 서버의 udp가 bind하고 있는 UdpSocket_C.
	protected UdpSocket_C toServerUdpSocket = null;

	protected NetSettings settings = new NetSettings();

	protected FallbackableUdpLayer_C toServerUdp_fallbackable=null;

	private Map<Integer, RemotePeer> remotePeers = new HashMap<Integer, RemotePeer>();

	private double virtualSpeedHackMultiplication = 1.0;

	private java.util.Queue<Message> loopbackFinalReceivedMessageQueue=new LinkedList<Message>();

	private Timer workerThreadTimer=null;

	// 서버와의 P2P 연결도 된것처럼 해주는 객체.
	private ServerAsSendDest serverAsSendDest=null;
	
	// Orders send destinations when duplicates are removed.
	private SortISendDestComparator sendDestComparator=new SortISendDestComparator();
	
	// If true, sending is refused while the worker thread timer is missing.
	private boolean useNetworkerThread=false;

	// following 2 functions can be called in any threads.

    public long getLastPingSec(int remoteHostID)
	{
		
		synchronized (m_critSec) {
		long ret=0;
		// Host ID 1 is the server; other IDs are tried as a peer, then as a P2P group, and -1
		// means none matched.
		if (remoteHostID == 1) // server
		{
			ret = serverUdpLastPingMs;
		}
		else
		{
			RemotePeer p=this.getPeerByHostID(remoteHostID);
			if (p != null)
			{
				// Any ping query marks the peer as wanting a direct P2P connection.
				p.jitDirectP2PNeeded = true;
				ret = p.lastPingMs;
			}
			else
			{
				// maybe remoteHostID indicates group address.
				P2PGroup_C group = this.getP2PGroupByHostID_Internal(remoteHostID);
				if (group != null) {
					long cnt = 0;
					long total = 0;
					{
						java.util.Iterator<Integer> itr= group.members.keySet().iterator();
						while (itr.hasNext()) {
							int memberID = itr.next();
							// Recursive call into a synchronized block already held; Java monitors
							// are reentrant, so this does not deadlock.
							long ping = getLastPingSec(memberID);
							if (ping >= 0L) {
								cnt++;
								total += ping;
							}
						}
					}
					// Averages only members with a known ping, truncating. Members at 20, 40 and
					// -1 give (20+40)/2 = 30; if no member has one, the result falls through to
					// -1.
					if (cnt > 0)
						return total / cnt;
				}
				
			ret = -1;
			}
		}
		return ret;
		}
	}
/**
 * Returns the last ping multiplied by 1000.
 */
	public long getLastPingMs(int remoteHostID)
	{
		// Need not m_critSec
		long ret = getLastPingSec(remoteHostID);
		// An unknown host gives -1 from getLastPingSec, which becomes -1000 here, not -1.
		return ret * 1000;
	}

	public long getRecentPingSec(int peerHostID)
	{
		
		synchronized (m_critSec) {
		long pingSec = 0;
		if (peerHostID == 1) // server
		{
			pingSec = serverUdpRecentPingMs;
		} 
		else
		{
			RemotePeer p=getPeerByHostID(peerHostID);
			if (p != null)
			{
				// for instant-by-need p2p connection hacking
				p.jitDirectP2PNeeded = true;
				pingSec = p.recentPingMs;
			}
			else
			{
				// maybe remoteHostID indicates group address.
				P2PGroup_C group = getP2PGroupByHostID_Internal(peerHostID);
				if (group != null) {
					long cnt = 0;
					long total = 0;
					{
						
						java.util.Iterator<Integer> itr=group.members.keySet().iterator();
						while (itr.hasNext()) 
						{
							int memberID = itr.next();
							long ping = getRecentPingSec(memberID);
							if (ping >= 0)
							{
								cnt++;
								total += ping;
							}
						}
					}
					if (cnt > 0)
						return total / cnt;
				}
				
				pingSec = -1;
			}
		}
		return pingSec;
		}
	}

	public long getRecentPingMs(int remoteHostID)
	{
		// Need not m_critSec
		long ret = getRecentPingSec(remoteHostID);
		// As in getLastPingMs, -1 for an unknown host comes back as -1000.
		return ret * 1000;
	}


	public boolean invalidateUdpSocket(int peerID, DirectP2PInfo outDirectP2PInfo) {
		boolean result = false;
		
		synchronized (m_critSec) {
		// The server has no per-peer socket, so this returns false for it.
		if (peerID == 1) {
			; // nothing to do for the server
		} else {
			RemotePeer peer = getPeerByHostID(peerID);
			if (peer != null) {
				peer.getDirectP2PInfo(outDirectP2PInfo);
				// The holepunch state is captured before the socket is closed and the peer falls
				// back to relay.
				result = outDirectP2PInfo.hasBeenHolepunched();

				// if the socket hasn't been invalidated, do.
				if (peer.udpSocket != null && !peer.getToPeerUdpSocket().isSocketClosed()) {
					peer.getToPeerUdpSocket().closeSocketOnly();

					peer.fallbackP2PToRelay(true, ErrorType.UserRequested);
				}
			}
		}
		return result;
		}
	}

	public boolean restoreUdpSocket(int peerID)
	{
		boolean result = true;
		
		synchronized (m_critSec) {
			RemotePeer peer = getPeerByHostID(peerID);

			// async 하게 복구하여야 한다.
			if (peer != null) { // if found..
				// Only flags the peer; the socket is restored asynchronously, not in this call.
				peer.restoreNeeded = true;
			} else {
				// Unknown peer IDs return false.
				result = false;
			}
		return result;
		}
	}

	protected void TEST_FallbackUdpToTcp(FallbackMethod mode)
	{
		if (hasServerConnection()) {

			synchronized (m_critSec) {
			switch (mode) {
			// Closes the sockets only, without calling any fallback routine.
			case CloseUdpSocket: // just close
			{
				java.util.Iterator<RemotePeer> itr;
				if (toServerUdpSocket != null)
					toServerUdpSocket.closeSocketOnly();

				itr = remotePeers.values().iterator();
				while (itr.hasNext()) {
					RemotePeer peer = itr.next();
					if (peer.udpSocket!=null)
						peer.getToPeerUdpSocket().closeSocketOnly();
				}
			}
			break;
			case ServerUdpToTcp:
				firstChanceFallbackServerUdpToTcp(ErrorType.UserRequested);
				break;
			case PeersUdpToTcp:
				firstChanceFallbackEveryPeerUdpToTcp(ErrorType.UserRequested);
				break;
			default:
				break;
			}
			}
		}
	}

	/**
	 * Takes no lock; TEST_FallbackUdpToTcp calls it while holding m_critSec.
	 */
	void firstChanceFallbackEveryPeerUdpToTcp(ErrorType reason)
	{
		java.util.Iterator<RemotePeer> itr=remotePeers.values().iterator();
		while (itr.hasNext())
		{
			RemotePeer rp=itr.next();
			rp.fallbackP2PToRelay(true, reason);
			}
	}

	protected void TEST_EnableVirtualSpeedHack(long multipliedSpeed) {
		// Zero or negative multipliers are rejected; 1.0 is normal speed.
		if (multipliedSpeed <= 0) {
			throw new RuntimeException("Invalid parameter!");
		}

		virtualSpeedHackMultiplication = multipliedSpeed;
	}
	
	public boolean getPeerReliableUdpStats(int peerID, ReliableUdpHostStats output)
	{
		
		synchronized (m_critSec) {
		RemotePeer ret=remotePeers.get(peerID);
		boolean result=false;

		// Returns false and leaves output untouched when the peer is unknown or has no reliable
		// UDP host.
		if(ret!=null && ret.toPeerReliableUdp.host!=null )
		{
			result=true;
			ret.toPeerReliableUdp.host.getStats(output);			
		}
		return result;
		}
	}

	public boolean isLocalHostBehindNat()
	{
		// Need not m_critSec
		if (hasServerConnection() == false)
			throw new RuntimeException("server Connection not yet.");

		// The local UDP address differs from the address the server sees exactly when a NAT
		// rewrote it.
		return !getToServerUdpSocketLocalAddr().equals(this.getToServerUdpSocketAddrAtServer());
	}

	public int getInternalVersion() {
		return internalVersion;
	}

	public InetSocketAddress getPublicAddress() {
		
		synchronized (m_critSec) {
			InetSocketAddress ret;
			if (this.toServerTcpLayer != null)
				ret =new InetSocketAddress(this.toServerTcpLayer.localAddrAtServer.addr,this.toServerTcpLayer.localAddrAtServer.port);
			else
				ret =NetUtil.makeUnassignedInetSocketAddress();

			return ret;
		}
	}

	protected boolean dumpEmergencyLog(String inputFileName) {
		java.util.Queue<EmergencyLogData> logQueue=new LinkedList<EmergencyLogData>();
		synchronized(m_critSec){
			while(emergencyLogQueue.size()>0)
			{
				logQueue.add(emergencyLogQueue.poll());
			}
		}

		return true;
	}

	public void setDefaultTimeoutTimeSec(int newValInSec)
	{
		
		synchronized (m_critSec) {
			// Values below 1 are reported and ignored, keeping the old timeout.
			if (newValInSec < 1) {
				Sysutil.showUserMisuseError("Too short timeout value. It may cause unfair disconnection.");
				}
				else
				settings.defaultTimeoutTime = newValInSec;
			}
		}

	// Properties for internal use
    public InetSocketAddress getTcpLocalAddr()
	{
		
		synchronized (m_critSec) {
			InetSocketAddress address;
		if (toServerTcpLayer == null) {
			address = NetUtil.makeUnassignedInetSocketAddress();
		} else {
			address = new InetSocketAddress(this.toServerTcpLayer.localAddr.getAddress(),this.toServerTcpLayer.localAddr.getPort());
			}

		return address;
		}
	}

    public InetSocketAddress getUdpLocalAddr()
	{
		
		synchronized (m_critSec) {			
			InetSocketAddress address;
		if (toServerUdpSocket == null) {
			address= NetUtil.makeUnassignedInetSocketAddress();
		} else {
			address= new InetSocketAddress(toServerUdpSocket.localAddr.getAddress(),toServerUdpSocket.localAddr.getPort());
		}

		return address;
		}
	}

	/// <summary>
	/// Converts AddrAtTarget to hostID, using the internal data structure of this object.
	// AddrAtTarget is a socket address shown to remote user, thus prone to NAT standpoint.
	// Use this only when locking m_critSec.
	/// </summary>
	int getSrcHostIDByAddrAtDestSide_NOLOCK(InetSocketAddress  addr)
	{
		int srcHostID = 0;
		// Non-unicast addresses always map to 0.
		if(NetUtil.isUnicastEndpoint(addr))
		{
			// Is this the server's address?
			if (toServerUdp_fallbackable != null && NetUtil.isUnicastEndpoint(toServerUdp_fallbackable.serverAddr) && toServerUdp_fallbackable.serverAddr.equals(addr)) {
				srcHostID = 1;
			} else // Is this the address to server?
			  if (getToServerUdpSocketAddrAtServer().equals(addr))
			{
				srcHostID = localHostID; // it should be me.
			} else {
				// Let's check the address to clients.
				
				java.util.Iterator<RemotePeer> itr= remotePeers.values().iterator();
				while (itr.hasNext())
				{
					RemotePeer rp=itr.next();
					if (rp.p2pHolepunchedRemoteToLocalAddr.equals(addr)) {
						srcHostID = rp.getPeerHostID();
						break;
					}
				}
			}
		}

		return srcHostID;
	}

    public boolean sendUserMessage(int remote, RmiContext rmiContext, byte[] payload ) {
		int[] remotes={remote};

		return super.sendUserMessage(remotes, rmiContext,payload);
	}
	
	@Override
	public boolean send(SendFragRefs sendData, SendOpt sendContext, int[] sendTo) {
		boolean ret;
		// Sending is refused only when the worker thread is required but its timer is absent.
		if (useNetworkerThread && workerThreadTimer == null)
			ret = false;
		else {
			ret = this.send_CompressLayer(sendData, sendContext, sendTo);
		}
		return ret;
	}

	@Override public int getLocalHostID() {
		return localHostID;
	}
	
	@Override
	public int[] convertGroupToIndividualsAndUnion(int[] sendTo)
	{
		
		synchronized (m_critSec) {
			List<ISendDest_C> destList = new ArrayList<ISendDest_C>();
		convertGroupToIndividualsAndUnion(sendTo, destList);

		int[] output = new int[destList.size()];
		for (int i = 0; i < destList.size(); i++) {
			ISendDest_C destItem = destList.get(i);
			if (destItem!= null) {
				output[i] = destItem.getSendDestHostID();
			} else {
				// Unknown individual host IDs reach this list as null and come out as 0.
				output[i] = 0;
			}
		}

		return output;
		}
	}
	
	/// <summary>
	/// Convert each p2pGroup into individual peer, and append to the list. Then remove duplicated instances.
	/// </summary>
	private void convertGroupToIndividualsAndUnion(List<Integer> sendTo, List<ISendDest_C> sendDestList)
	{
		
		java.util.Iterator<Integer> itr=  sendTo.iterator();
		while (itr.hasNext()) {
			int getHostID = itr.next();
			// Host ID 0 entries are skipped before group expansion.
			if (getHostID != 0)
				convertAndAppendP2PGroupToPeerList(getHostID, sendDestList);
		}

		Sysutil.unionDuplicates(sendDestList, this.sendDestComparator);
	}

	private void convertGroupToIndividualsAndUnion(int[] sendTo,List<ISendDest_C> sendDestList)
	{
		int count=sendTo.length;
		for (int i=0;i<count;i++)
		{
			if (sendTo[i]!= 0)
				convertAndAppendP2PGroupToPeerList(sendTo[i], sendDestList);
		}

		Sysutil.unionDuplicates(sendDestList, this.sendDestComparator);
	}

	private boolean convertAndAppendP2PGroupToPeerList(int sendTo, List<ISendDest_C> sendDestList)
	{
		
		P2PGroup_C group=this.getP2PGroupByHostID_Internal(sendTo);
		// A non-group ID is added even when getSendDestByHostID returns null, but group members
		// that resolve to null are left out.
		if(group==null)
			sendDestList.add(getSendDestByHostID(sendTo));
		else
		{
			
			java.util.Iterator<Integer> itr= group.members.keySet().iterator();
			while(itr.hasNext())
			{
				int memberID=itr.next();
				ISendDest_C sendDest = getSendDestByHostID(memberID);
				if (sendDest != null)
					sendDestList.add(sendDest);
			}
		}
		return true;
	}
	
	/// <summary>
	/// Get sendable object of a specified peer by hostID.
	/// </summary>

	private ISendDest_C getSendDestByHostID(int peerHostID) {
		ISendDest_C sendDest=this;
		
		synchronized (m_critSec) {
		// 1 maps to the server, 0 and removed or garbaged peers to null, and the local host ID to
		// this.
		if (peerHostID == 1) { // server
			sendDest = serverAsSendDest;
		}
		else if (peerHostID == 0) {
			sendDest = null;
		}
		else if(peerHostID!=this.localHostID)
		{
			RemotePeer rp=getPeerByHostID(peerHostID);
			if(rp==null || rp.garbaged)
									// is it removed from this client?
				sendDest=null;	// then
			else 
				sendDest=rp;
		}

		return sendDest;
		}
	}
	

	/// <summary>
	/// Sends to each individual destination directly, or relays through the server.
	/// </summary>
	@Override
	protected boolean send_BroadcastLayer(SendFragRefs sendDataToCopy, SendOpt sendContext,int[] sendTo) {
		boolean result;
		
		synchronized (m_critSec) {
		// Sending needs both the TCP layer and an assigned local host ID; otherwise a
		// PermissionDenied error is queued.
		if (toServerTcpLayer == null || localHostID == 0) {
			enqueError(
					ErrorInfo.from(ErrorType.PermissionDenied, 0,
							"Cannot send messages unless connection to server exists!"));
			result = false;
		} else {
			List<Integer> sortedHostIDList = Sysutil.unionDuplicates(sendTo);
			List<ISendDest_C> individualDestList=new ArrayList<ISendDest_C>();
			convertGroupToIndividualsAndUnion(sortedHostIDList, individualDestList);

			List<RelayDest_C> relayDestList=new ArrayList<RelayDest_C>();
			
			int directSendToWanPeerCount = 0;
			
			CompressedRelayDestList_C compressedRelayDestList=new CompressedRelayDestList_C();
			List<Integer> subsetGroupHostIDList = new ArrayList<Integer>();
			Iterator<ISendDest_C> individualItr;
			for(individualItr=individualDestList.iterator();individualItr.hasNext();){
				ISendDest_C sendDest= individualItr.next();

			// The local host without enableLoopback falls through every branch and is skipped.
			if (sendDest == this && sendContext.enableLoopback) {
					Message message=new Message();
				sendDataToCopy.toAssembledMessage(message);
				loopbackFinalReceivedMessageQueue.add(message);
			} else if (sendDest == this.serverAsSendDest) {
				send_ToServer_Directly_Copy(1, sendContext.reliability, sendDataToCopy,
						new UdpSendOpt(sendContext));
				} 
			else if (sendDest != null && sendDest != this)
			{

				RemotePeer rp=(RemotePeer)sendDest;

				boolean isRemoteSameLanToLocal = false;
				if (NetConfig.UseIsSameLanToLocalForMaxDirectP2PMulticast) {
					isRemoteSameLanToLocal = rp.isSameLanToLocal();
				}

				// relay if the peer is relayed, relay is much faster, or the direct send limit for WAN peers is reached
				if (rp.relayedP2P() || rp.isRelayMuchFasterThanDirectP2P(serverUdpRecentPingMs,
						sendContext.forceRelayThresholdRatio)
						|| directSendToWanPeerCount >= sendContext.maxDirectBroadcastCount && isRemoteSameLanToLocal == false) 
				{
					// Holds because getSendDestByHostID returns this, not a RemotePeer, for the
					// local host ID.
					assert (rp.getPeerHostID() != localHostID);

					// Reliable relays reserve the peer's next reliable UDP frame number, so the
					// relayed frame takes a slot in that peer's reliable sequence.
					if (sendContext.reliability == MessageReliability.Reliable) {
						rp.toPeerReliableUdp.host.sender_INTERNAL.streamToSenderWindowOnNeed(true);

					RelayDest_C rd=new RelayDest_C();
					rd.frameNumber = rp.toPeerReliableUdp.getNextFrameNumberForAnotherReliablySendingFrame();
					rd.remotePeer = rp;
					relayDestList.add(rd);
				} 
				else 
				{
					// For unreliable sends with allowRelaySend false, a peer chosen for relay gets
					// nothing at all.
					if (sendContext.allowRelaySend)//relay send
					{
						RelayDest_C rd=new RelayDest_C();
						rd.frameNumber = 0;
						rd.remotePeer = rp;
						relayDestList.add(rd);

						if (this.getIntersectionOfHostIDListAndP2PGroupsOfRemotePeer(sortedHostIDList, rp, subsetGroupHostIDList)) {
								compressedRelayDestList.addSubset(subsetGroupHostIDList, 0);
						} else {
								compressedRelayDestList.addIndividual(rp.getPeerHostID());
						}
					}
				}

					// request direct P2P connection on demand
					if (sendContext.enableP2PJitTrigger) {
						rp.jitDirectP2PNeeded = true;
					}

				} 
				else  //try directP2P
				{
					if (!isRemoteSameLanToLocal) { // count only peers outside the local LAN
							++directSendToWanPeerCount;
					}
						
					if (sendContext.INTERNAL_USE_isProudNetSpecificRmi == false) {
							++rp.toRemotePeerSendUdpMessageTrialCount;
					}

					if (sendContext.reliability == MessageReliability.Reliable) {
						rp.toPeerReliableUdp.sendWithSplitter_Copy(sendDataToCopy);
					} else {
						rp.getToPeerUdp().sendWithSplitter_Copy(sendDataToCopy, new UdpSendOpt(sendContext));

						// record which P2P group subset this peer covers
						if (this.getIntersectionOfHostIDListAndP2PGroupsOfRemotePeer(sortedHostIDList, rp, subsetGroupHostIDList)) {
							compressedRelayDestList.addSubset(subsetGroupHostIDList, rp.getPeerHostID());
						}
					}
				}
				}
			}

				if (relayDestList.size() > 0) {

					if (sendContext.reliability == MessageReliability.Unreliable) {
						//Unreliable Relay
						List<Integer> relayDestList2=new ArrayList<Integer>();
						Message header=new Message();

						// Compression is used when forced or when plain IDs would outnumber it.
						// With 10 relayed peers and a compressed list covering 4 host IDs, 10 > 4
						// + 1, so the compressed form is written.
						if (NetConfig.ForceCompressedRelayDestListOnly
								|| relayDestList.size() > compressedRelayDestList.getAllHostIDCount() + 1) {
							//use relayDestList compression
							header.write(MessageType.UnreliableRelay1_RelayDestListCompressed);
							header.write(sendContext.priority);
							header.write(sendContext.uniqueID);

							// include list
							header.writeHostIDList(compressedRelayDestList.includeeHostIDList);

								// group
								int groupListCount = compressedRelayDestList.p2pGroupMap.size();
								header.writeScalar(groupListCount);
							java.util.Iterator<Map.Entry<Integer, P2PGroupSubset_C>> itr= compressedRelayDestList.p2pGroupMap.entrySet().iterator();
							while (itr.hasNext())
							{
								Map.Entry<Integer, P2PGroupSubset_C> pair=itr.next();
								header.write(pair.getKey().intValue());
								header.writeHostIDList(pair.getValue().excludeeHostIDList);
							}
						} else {
							//UnreliableRelay1 : plain relay destination list
							java.util.Iterator<RelayDest_C> itr= relayDestList.iterator();
							while (itr.hasNext()) {
							    RelayDest_C rd=itr.next();
								relayDestList2.add(rd.remotePeer.getPeerHostID());
						}


						header.write(MessageType.UnreliableRelay1);
						header.write(sendContext.priority);
						header.writeScalar(sendContext.uniqueID);
						header.writeHostIDList(relayDestList2);
					}

					// The payload length follows whichever header form was chosen, ahead of the
					// payload fragments.
					header.writeScalar(sendDataToCopy.getTotalLength());

					SendFragRefs unreliableRelayMsg=new SendFragRefs();
					unreliableRelayMsg.add(header);
					unreliableRelayMsg.add(sendDataToCopy);

					UdpSendOpt opt=new UdpSendOpt(sendContext);
					opt.INTERNAL_USE_isProudNetSpecificRmi = true;

					assert sendContext.INTERNAL_USE_fraggingOnNeed;

					// Relays go to the server as host ID 0, flagged as an internal RMI so they are
					// not counted as user traffic.
					send_ToServer_Directly_Copy(0, MessageReliability.Unreliable, unreliableRelayMsg, opt);
				}
				else
				{
					SendFragRefs longFrame=new SendFragRefs();

					Message tempHeader=new Message();
					// The reliable relay payload gets the same splitter framing the TCP layer uses
					// before it is wrapped in the relay header.
					TcpLayer_C.addSplitterButShareBuffer(sendDataToCopy,longFrame, tempHeader);
					List<RelayDest> rdList2=new ArrayList<RelayDest>();
					this.toSerializable(relayDestList, rdList2);

					SendFragRefs relayedLongFrame=new SendFragRefs();
					Message header=new Message();
					header.write(MessageType.ReliableRelay1);
					header.writeRelayDestList(rdList2);
					header.writeScalar(longFrame.getTotalLength());
					relayedLongFrame.add(header);
					relayedLongFrame.add(longFrame);

					UdpSendOpt opt=new UdpSendOpt(sendContext);
					opt.INTERNAL_USE_isProudNetSpecificRmi = true;
					send_ToServer_Directly_Copy(0, MessageReliability.Reliable, relayedLongFrame, opt);
				}
			}
				
				// True once the connection check passes, even if some destinations were dropped or
				// unknown.
				result = true;
			}
		return result;
		}
	}

	/**
	 * Lists the members of a group that are left out of a compressed relay destination.
	 */
	class P2PGroupSubset_C
	{
		public List<Integer> excludeeHostIDList=new ArrayList<Integer>();
	}

	/**
	 * In-memory relay target holding the peer itself; RelayDest is the form written to the wire,
	 * carrying a host ID instead.
	 */
	class RelayDest_C
	{
		int frameNumber=0;
		RemotePeer remotePeer;
	};

	class RelayDest
	{
		int sendTo=0;
		int frameNumber=0;
	}
}
