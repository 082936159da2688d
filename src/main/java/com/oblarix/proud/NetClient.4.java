package com.oblarix.proud;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

public class NetClient extends NetCore implements IP2PGroupMember, ISendDest_C, IUdpPacketFragBoardDg
{
	/** a global static object for thread sync. */
	public static Object m_critSec = new Object();

	protected static final MessagePriority MessagePriority_Holepunch = MessagePriority.Ring99;

	private TimeAlarm reliablePing_Timer = new TimeAlarm(NetConfig.getDefaultNoPingTimeoutTimeMs());

	private long tcpAndUdp_DoForShortInterval_lastTimeMs = 0L;
	private TimeAlarm removeTooOldUdpSendPacketQueueOnNeed_Timer = new TimeAlarm(NetConfig.UdpPacketBoardLongIntervalMs);
	
	private boolean supressSubsequentDisconnectionEvents = false;

	private long requestServerTimeCount = 0L;
	private int serverUdpRecentPingMs = 0;
	private long lastRequestServerTimeTimeMs = 0L;

	private int localHostID = 0;
	private NetConnectionParam connectionParam = null;
	
	// all reliable messages to and from the server go through this.
	protected TcpLayer_C toServerTcpLayer = null;

	private Queue<FinalUserWorkItem> finalUserWorkItemQueue = new LinkedList<FinalUserWorkItem>();

	// UDP socket for server.
	protected UdpSocket_C toServerUdpSocket = null;
	
	// set true by failure that turns C2S UDP into C2S TCP.
	// don't retry creating C2S UDP if this is turned on.
	private boolean toServerUdpSocketFailed = false;	

	// completely assembled Remote -> Local messages are placed here.
	private Queue<ReceivedMessage> preFinalRecvQueue = new LinkedList<ReceivedMessage>();
	
	protected NetSettings settings = new NetSettings();

	// used as the connection way to server.
	protected FallbackableUdpLayer_C toServerUdp_fallbackable = null;
	protected boolean enableLog = false;

	// remote peer list
	private Map<Integer, RemotePeer> remotePeers = new HashMap<Integer, RemotePeer>();
	// remote peer garbage
	private Map<Integer, RemotePeer> peerGarbages = new HashMap<Integer, RemotePeer>();

	// keep garbaged socket collector
	private List<UdpSocket_C> garbages = new ArrayList<UdpSocket_C>();

	// udp socket recycled, keyed by local port
	protected Map<Integer, UdpSocket_C> recycles = new HashMap<Integer, UdpSocket_C>();

	protected NetC2S_proxy c2sProxy = new NetC2S_proxy();

	private ApplicationHint applicationHint = new ApplicationHint();
	private NetClientStats netClientStats = new NetClientStats();
	private double virtualSpeedHackMultiplication = 1.0;
	private long lastTcpStreamReceivedTimeMs = 0L;
	private List<Integer> unusedUdpPorts = new ArrayList<Integer>();
	private List<Integer> usedUdpPorts = new ArrayList<Integer>();
	protected Selector selector = null;

	enum WorkerState
	{
		IssueConnect,
		Connecting,
		JustConnected,
		Connected,
		Disconnecting,
		Disconnected
	}
	
	/**
	 * sortedHostIDList must be sorted ascending, because binarySearch gives undefined results on
	 * unsorted input. The output list is cleared first, and the method returns true only if at
	 * least one group was added.
	 */
	private boolean getIntersectionOfHostIDListAndP2PGroupsOfRemotePeer(List<Integer> sortedHostIDList, RemotePeer rp, List<Integer> outSubsetGroupHostIDList)
	{
		int hostID;
		boolean ret = false;
		boolean found;

		outSubsetGroupHostIDList.clear();

		Iterator<Integer> itr = rp.joinedP2PGroups.keySet().iterator();
		while(itr.hasNext()) {
			hostID = itr.next();

			found = (Collections.binarySearch(sortedHostIDList, hostID) >= 0);
			if (found)
			{
				outSubsetGroupHostIDList.add(hostID);
				ret = true;
			}
		}
		return ret;
	}

	@Override
	protected void enqueError(ErrorInfo info) {
		LocalEvent e = new LocalEvent();
		e.type = LocalEventType.Error;
		e.errorInfo = info;
		enqueLocalEvent(e);
	}
	@Override
	protected void enqueWarning(ErrorInfo info) {
		LocalEvent e = new LocalEvent();
		e.type = LocalEventType.Warning;
		e.errorInfo = info;
		enqueLocalEvent(e);
	}

	private void enquePacketDefragWarning(InetSocketAddress addrPort, String text)
	{
		synchronized(m_critSec) 
		{
			int remote = 0;

			RemotePeer rc = getPeerByUdpAddr(addrPort);
			
			// A sender that is neither a known peer nor the server address is reported with remote
			// 0; 1 always stands for the server.
			if ( rc == null )
			{
				// the sender is the server
				if(toServerUdp_fallbackable.serverAddr.equals(addrPort))
					remote = 1;
			}
			else
			{
				remote = rc.getPeerHostID();
			}

			enqueWarning(ErrorInfo.from(ErrorType.InvalidPacketFormat, remote, text));
		}
	}

	@Override
	protected boolean asyncCallbackMayOccur() {
		// Callbacks can arrive in every state except Disconnected.
		return getState()!=WorkerState.Disconnected;
	}

	@Override
	public int getMessageMaxLength() {
		return NetConfig.MessageMaxLength;
	}

	protected void send_ToServer_Directly_Copy(int destHostID, MessageReliability reliability, SendFragRefs sendData2, UdpSendOpt sendOpt)
	{
		// Reliable messages always go over TCP. Unreliable ones first trigger the one-time server
		// UDP request.
		if(reliability == MessageReliability.Reliable)
		{
			toServerTcpLayer.addToSendQueueWithSplitterAndSignal_Copy(sendData2, new TcpSendOpt());
		}
		else
		{
			// The first time of this function is called, this function will request creating server udp socket.
			requestServerUdpSocketReady_FirstTimeOnly();
			
			// sends via UDP, or via TCP when UDP is unavailable.
			toServerUdp_fallbackable.sendWithSplitterViaUdpOrTcp_Copy(destHostID, sendData2,sendOpt);
		}
	}

	private void requestServerUdpSocketReady_FirstTimeOnly()
	{
		// serverUdpReadyWaiting is set right after the request, which limits this to one request.
		// A socket failure also blocks it, and so does any fallback method ordered after
		// PeersUdpToTcp.
		if(toServerUdpSocket==null 
			&& !toServerUdp_fallbackable.serverUdpReadyWaiting 
			&& settings.fallbackMethod.ordinal() <= FallbackMethod.PeersUdpToTcp.ordinal() 
			&& !toServerUdpSocketFailed)
		{
			c2sProxy.C2S_RequestCreateUdpSocket(1, RmiContext.ReliableSendForPN);

			// mark as already requested
			toServerUdp_fallbackable.serverUdpReadyWaiting = true;
		}
	}

	private void enqueLocalEvent(LocalEvent e)
	{
		synchronized(m_critSec) 
		{
			finalUserWorkItemQueue.add(new FinalUserWorkItem(e));
		}
	}
	
	private void enqueueConnectFailEvent(ErrorType errorType, String comment) 
	{
		synchronized(m_critSec) 
		{
			// One flag covers both connect-failure and disconnection events, so the user gets at
			// most one of them until the flag is cleared.
			if(!supressSubsequentDisconnectionEvents)
			{
				// enqueue connect failure as an event.
				ConnectLocalEvent e = new ConnectLocalEvent();
				ConnectErrorInfo errorInfo = new ConnectErrorInfo();
				e.type = LocalEventType.ConnectServerFail;
				errorInfo.comment = comment;

				// error type
				errorInfo.errorType = errorType;

				// the remote is the server
				errorInfo.remote = 1;

				// address for server
				errorInfo.remoteAddr = new InetSocketAddress(connectionParam.serverIP,connectionParam.serverPort);

				e.errorInfo = errorInfo;
				enqueLocalEvent(e);

				supressSubsequentDisconnectionEvents = true;
			}
		}
	}

	private void enqueueConnectFailEvent(ErrorType errorType, ErrorInfo errorInfo) 
	{
		synchronized(m_critSec) 
		{
			if(!supressSubsequentDisconnectionEvents)
			{
				// enqueue connect failure as an event.
				ConnectLocalEvent e = new ConnectLocalEvent();
				e.type = LocalEventType.ConnectServerFail;
				e.errorInfo = errorInfo;

				enqueLocalEvent(e);

				supressSubsequentDisconnectionEvents = true;
			}
		}
	}
	
	protected void enqueFallbackP2PToRelayEvent(int remotePeerID, ErrorType reason){
		LocalEvent e = new LocalEvent();
		e.errorInfo = new ErrorInfo();
		// error type
		e.type = LocalEventType.RelayP2PEnabled;
		e.errorInfo.errorType = reason;
		// p2p peer HostID
		e.errorInfo.remote = remotePeerID;
		enqueLocalEvent(e);
	}

	private void tcpAndUdp_DoForLongInterval()
	{
		synchronized(m_critSec) {
		long currTimeMs = getAbsoluteTimeMs();
		if(removeTooOldUdpSendPacketQueueOnNeed_Timer.isTimeToDo(getAbsoluteTimeMs()))
		{
			// clean up the packet whose lifetime is exceed.
			if(toServerUdpSocket != null) {
                toServerUdpSocket.doForLongInterval(currTimeMs,
                        settings.overSendSuspectingThresholdInBytes);

			  // Iterate each remote peer.
                Iterator<RemotePeer> itr = remotePeers.values().iterator();
                while(itr.hasNext()) {
                    RemotePeer peer = itr.next();
                    if (peer.garbaged) {
                        continue;
                    }

                    // abandon too old packet.
                    if (peer.getToPeerUdpSocket() != null)
                        peer.getToPeerUdpSocket().doForLongInterval(currTimeMs,
                                settings.overSendSuspectingThresholdInBytes);
                    peer.sendQueuedAmountInBytes = peer.getToPeerUdp().getUdpSendBufferPacketFilledCount();
                }
            }
            if(toServerTcpLayer != null) {
                toServerTcpLayer.doForLongInterval(currTimeMs);
            }
		}

			// process UDP reliability workitem
		if(currTimeMs - tcpAndUdp_DoForShortInterval_lastTimeMs > NetConfig.ReliableUdpHeartbeatIntervalMs) {
            if (toServerUdpSocket != null)
                toServerUdpSocket.udpPacketFragBoard.doForShortInterval(currTimeMs);

            // Iterate each remote peer.
            Iterator<RemotePeer> itr = remotePeers.values().iterator();
            while (itr.hasNext()) {
                RemotePeer peer = itr.next();
                if (peer.garbaged) {
                    continue;
                }

                if (peer.getToPeerUdpSocket() != null)
                    peer.getToPeerUdpSocket().udpPacketFragBoard.doForShortInterval(currTimeMs);
            }
            tcpAndUdp_DoForShortInterval_lastTimeMs = currTimeMs;
        }
		}
	}

	private void processSelect()
	{
		{
			synchronized (m_critSec)
			{
				if(selector != null)
				{
					int count = 0;
					try {
						// selectNow never blocks. An IOException is treated as zero ready keys.
						count = selector.selectNow();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if(count > 0)
					{
						long curTimeMs = getAbsoluteTimeMs();
						Set<SelectionKey> keys = selector.selectedKeys();
						Iterator<SelectionKey> itr = keys.iterator();
						while(itr.hasNext())
						{
							SelectionKey key = itr.next();
							
							if(key == toServerTcpLayer.selectionKey)	// tcp connect with server?
							{
								if(key.isWritable())
								{
									toServerTcpLayer.NonBlockSendUntilWouldBlock(getAbsoluteTimeMs());
								}
								if(key.isReadable())
								{
									ToServerTcp_NonBlockRecvUntilWouldBlock(key);
								}
							}
							else if(key == toServerUdpSocket.selectionKey)	// udp connect with server?
							{
								if(key.isWritable())
								{
									toServerUdpSocket.NonBlockSendUntilWouldBlock(getAbsoluteTimeMs());
								}
								if(key.isReadable())
								{
									Udp_NonblockRecvUntilWouldBlock(toServerUdpSocket);
								}
							}	
							else
							{	// find peer connection
								Iterator<RemotePeer> i$ = remotePeers.values().iterator();
								while(i$.hasNext())
								{
									RemotePeer rp = i$.next();
									
									if(rp.udpSocket != null && rp.udpSocket.selectionKey == key)
									{	// found it!
										if(key.isReadable())
										{
											Udp_NonblockRecvUntilWouldBlock(rp.udpSocket);
										}
										if(key.isWritable())
										{
											rp.udpSocket.NonBlockSendUntilWouldBlock(curTimeMs);
										}
										// Each key belongs to at most one peer socket, so the
										// search stops at the first match.
										break;
									}
								}
							}
							
							// The selector never removes keys from its selected set by itself;
							// without this the same key would be handled again on the next pass
							// even if it is no longer ready.
							itr.remove();
						}
					}
				}
			}
		}
	}
	
	// read while would block
	private void ToServerTcp_NonBlockRecvUntilWouldBlock(SelectionKey key) 
	{
		// The ready state only changes on the next select, so this loop actually ends through the
		// breaks: a receive error, an exception, or a read of zero bytes.
		while(key.isReadable())
		{
			String errorString = "";
			ErrorType errorType;
			try {
				errorType = toServerTcpLayer.checkAndRecv();
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
			long localTcpReceiveBytes = toServerTcpLayer.readCount;
			if (errorType != ErrorType.Ok)
			{
				enqueueDisconnectionEvent(
						ErrorType.DisconnectFromRemote, 
						ErrorType.TCPConnectFailure, 
						String.format("Receive byteRec <= 0 msg:%s errorType:%d", errorString, errorType.ordinal() ));

				// connection lost
				setState(WorkerState.Disconnecting);
				break;
			}

			// A read count of zero or less means the stream has nothing more right now.
			if(localTcpReceiveBytes <= 0)
				break;

			lastTcpStreamReceivedTimeMs = getAbsoluteTimeMs();

			netClientStats.totalTcpReceiveBytes += localTcpReceiveBytes;

			List<ReceivedMessage> extractedMessages = new ArrayList<ReceivedMessage>();
			extractMessageFromTcpStream(extractedMessages);
			preFinalRecvQueue.addAll(extractedMessages);

			assert(toServerTcpLayer!=null);

			// process received messages
			processEveryMessageOrMoveToFinalRecvQueue(null);	

			assert(toServerTcpLayer!=null);
		}
	}

	// get data from server or peer
	private void Udp_NonblockRecvUntilWouldBlock(UdpSocket_C localUdpSocket)
	{
		while(true)
		{
			// No recycled and not closed and still receivable?
			if( !(localUdpSocket.recycleTimeMs == 0 
					&& !localUdpSocket.isSocketClosed()
					&& localUdpSocket.selectionKey.isReadable() ))
					break;

			// receive from udp 
			RecvFromInfo recvInfo = new RecvFromInfo();
			try {
				localUdpSocket.NonblockRecvUntilWouldBlock(getAbsoluteTimeMs(), recvInfo);
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
				
			if(recvInfo.udpReceiveBytes <= 0)
				break;

			netClientStats.totalUdpReceiveCount += 1;
			netClientStats.totalUdpReceiveBytes += recvInfo.udpReceiveBytes;


			// See if there's an assembled message.
			AssembledPacket assembledPacket =  new AssembledPacket();
			String errorOut = "";
			AssembledPacketError assembled = localUdpSocket.udpPacketDefragBoard.pushFragmentAndPopAssembledPacket
					(localUdpSocket.recvBuffer.array(),
					recvInfo.udpReceiveBytes,
					recvInfo.sender, 
					getSrcHostIDByAddrAtDestSide_NOLOCK(recvInfo.sender), localHostID, getAbsoluteTimeMs(), 
					getMessageMaxLength(),
					assembledPacket);
			if(assembled == AssembledPacketError.Ok)
			{
				{
					List<ReceivedMessage> extractedMessages = new ArrayList<ReceivedMessage>();
					ErrorType extractError = extractMessageFromUdpRecvQueue(assembledPacket.packet.assembledData.data,
                            assembledPacket.packet.assembledData.getCount(),assembledPacket.senderAddr,extractedMessages);
					preFinalRecvQueue.addAll(extractedMessages);
					if(ErrorType.Ok != extractError){
						System.out.println("extract Error!");
					}
				}

				// this socket is in trash now. no need to continue process received messages.
				if(localUdpSocket.garbaged && localUdpSocket != toServerUdpSocket)
					continue;
				
				processEveryMessageOrMoveToFinalRecvQueue(localUdpSocket);
			}				
			else if(assembled == AssembledPacketError.Error)
			{
				// Any result other than Ok or Error leaves the fragments on the board, and the
				// loop reads the next datagram.
				enquePacketDefragWarning(recvInfo.sender, errorOut);
			}
		}
	}

	protected void garbageSocket(UdpSocket_C socket)
	{
		socket.onCloseSocketAndMakeOrphant();
		
		// add to garbage collection list
		garbages.add(socket);
	}
	
	private void recycleUdpSocket(UdpSocket_C socket)
	{
		// Recycled sockets are keyed by local port, so a second socket on the same port replaces
		// the first in the map.
		recycles.put(socket.localAddr.getPort(),socket);
		socket.recycleTimeMs = getAbsoluteTimeMs();
		socket.resetPacketFragState();
	}

	// P2P disconnect
	private void garbagePeer(RemotePeer peer)
	{
		// peer is already garbaged? or peer does not belong to this node?
		if(peer.garbaged || peer.owner != this)
		{
			return;
		}

		if(peer.udpSocket != null)
		{
			// A relayed peer's socket is closed. A direct peer's socket is parked in recycles for
			// possible reuse.
			if (peer.relayedP2P())
				// the socket of a relayed peer is not reused.
				garbageSocket(peer.udpSocket);
			else
				recycleUdpSocket(peer.udpSocket);

			peer.udpSocket = null;
		}

		// Clearing the owner and setting garbaged make repeated calls return at the check above.
		peer.owner = null;
		peer.garbaged = true;

		// fallenback P2P to server does not need a try context
		peer.p2pConnectionTrialContext = null;

		// This must come after the socket branch above, which reads the relayed flag to choose
		// between closing and recycling; setting it first would close every peer's socket.
		peer.relayedP2P(true);
		
		// The peer stays here until its leaveEventCount reaches 0 in doGarbageCollect.
		peerGarbages.put(peer.getPeerHostID(), peer);
	}
	
	private void doGarbageCollect()
	{
		synchronized(m_critSec) 
		{
			long currTimeMs = getAbsoluteTimeMs();

			/////////////////////////////
			// Collects the recycled UDP sockets that were not reused in time.
				Iterator<UdpSocket_C> itr = recycles.values().iterator();
				while(itr.hasNext())
				{
					UdpSocket_C localUdpSocket = itr.next();
	                // The extra 10 ms is a margin on the reuse window. With a window of R ms, a
	                // socket recycled at time T is collected on the first pass after T + R + 10.
	                if(currTimeMs - localUdpSocket.recycleTimeMs > NetConfig.RecyclePairReuseTimeMs + 10)
					{
						garbageSocket(localUdpSocket);
						itr.remove();
					}
				}

			/////////////////////////////
			// Removes garbaged remote peers.
            Iterator<RemotePeer> garbageItr = peerGarbages.values().iterator();
            while(garbageItr.hasNext())
            {
				RemotePeer rp = garbageItr.next();
				if (  rp.leaveEventCount == 0
				)
				{
                    garbageItr.remove();
				}
			}

			/////////////////////////////
			// Collects garbages from Garbage UdpSocket_C objects.
			Iterator<UdpSocket_C> garItr = garbages.iterator();
			while(garItr.hasNext())
			{
                UdpSocket_C iSocket = garItr.next();
				
				boolean delNow = false;

				// Only closed sockets are dropped. Their port then moves from the used list to the
				// unused list.
				if(iSocket.isSocketClosed())
					delNow = true;
					
				if(delNow)
				{
					int udpPort = iSocket.localAddr.getPort();
					
					if (usedUdpPorts.contains(udpPort))
					{
						// move the port to the reusable list.
						unusedUdpPorts.add(udpPort);
						// Boxing makes this List.remove(Object), which removes the port value; a
						// bare int would remove by index instead.
						usedUdpPorts.remove(Integer.valueOf(udpPort));
					}
					
					garItr.remove();
				}
			}
		}
	}
	
	private void enqueueDisconnectionEvent(ErrorType errorType, ErrorType detailType, String comment) 
	{
		synchronized(m_critSec) 
		{
			if(!supressSubsequentDisconnectionEvents)
			{
				// enqueue disconnect information to server as a event.
				LocalEvent e = new LocalEvent();
				e.errorInfo = new ErrorInfo();

				e.type = LocalEventType.ClientServerDisconnect;

				// error type
				e.errorInfo.errorType = errorType;
				e.errorInfo.detailType = detailType;
				e.errorInfo.comment = comment;
				// the remote is the server.
				e.errorInfo.remote = 1;

				enqueLocalEvent(e);

				supressSubsequentDisconnectionEvents = true;
			}
		}
	}

	// send holepunch packet for NAT punch
	private void sendServerHolePunchOnNeed()
	{
		synchronized(m_critSec) 
		{
			// if UDP cannot be used, not required.
			if(settings.fallbackMethod == FallbackMethod.ServerUdpToTcp)
				return ;

			// udp socket not created or closed, not required
			// already sending real udp, not required
			// not logged on, not required
			if( toServerUdpSocket == null || toServerUdpSocket.isSocketClosed() 
                    || toServerUdp_fallbackable ==null ||
				toServerUdp_fallbackable.isRealUdpEnabled() || localHostID == 0
                    )
					return;

			// The first four address bytes are read as one int, so 0 is the all-zero address and
			// -1 is the all-ones broadcast address; neither is punched.
			int serverAddrBinaryAddress = BytesConverter.toInt(toServerUdp_fallbackable.serverAddr.getAddress().getAddress(),0);
			// server address is none or broadcast is not required.
			if(serverAddrBinaryAddress == 0 // None
					|| serverAddrBinaryAddress == -1 // Broadcast
					|| toServerUdp_fallbackable.holepunchCooltimeMs == NetConfig.InfiniteCoolTimeMs) // infinite
				return;

			// count down the cooltime
			toServerUdp_fallbackable.holepunchCooltimeMs -= getElapsedTimeMs();

			// need to send holepunch packet?
			if ( toServerUdp_fallbackable.holepunchCooltimeMs < 0 )
			{
				// next holepunch reserved
				toServerUdp_fallbackable.holepunchCooltimeMs = NetConfig.ServerHolepunchIntervalMs;

				// send ServerHolepunch packet
				sendServerHolepunch();
			}
		}
	}

	/**
	 * Holepunch goes straight to the UDP socket, not through the fallbackable layer, because real
	 * UDP is not enabled yet at this point. It is addressed to host 1, the server.
	 */
	private void sendServerHolepunch()
	{
        // create punch message
        Message sendMsg = new Message();

        // message type
        sendMsg.write(MessageType.ServerHolepunch);

        // magic number attaching
        sendMsg.write(toServerUdp_fallbackable.holepunchMagicNumber);

        if(enableLog || settings.emergencyLogLineCount > 0)
            log(TraceID.Holepunch,"Sending ServerHolepunch: %d"+toServerUdp_fallbackable.serverAddr.toString());

        // send puncher hole packet to server
        toServerUdpSocket.addToSendQueueWithSplitterAndSignal_Copy(
                1, (short)FilterTag.createFilterTag(getLocalHostID(),1),
                toServerUdp_fallbackable.serverAddr,sendMsg
                ,getAbsoluteTimeMs(),new UdpSendOpt(MessagePriority_Holepunch, true));
	}

	private void requestServerTimeOnNeed() 
	{
		// A localHostID of 0 means not logged on, so no server-time request is sent yet.
		if(localHostID == 0)
		{	// not logged on yet
			logLastServerUdpPacketReceived();	
		}
		else
		{
			// The interval is divided by the multiplier, so at 2.0 pings go out twice as often and
			// at 1.0 the configured interval is used as is.
			if(getAbsoluteTimeMs() - lastRequestServerTimeTimeMs > NetConfig.CSPingIntervalMs/ virtualSpeedHackMultiplication) {
				requestServerTimeCount ++;
				lastRequestServerTimeTimeMs = getAbsoluteTimeMs();
			
				Message sendMsg = new Message();

				sendMsg.write(MessageType.UnreliablePing);
				// Payload order is type, sender's absolute time, then the last measured server UDP
				// ping; the receiver must read it in this order.
				sendMsg.write(getAbsoluteTimeMs()); // UnreliablePing uses absolute time of sender
				sendMsg.write(serverUdpRecentPingMs);
	
				// request host time of server unreliably
				toServerUdp_fallbackable.sendWithSplitterViaUdpOrTcp_Copy(
						1,new SendFragRefs(sendMsg),
						new UdpSendOpt(MessagePriority.Ring0, true));
			}
		
			// The reliable ping runs on its own timer over RMI, independently of the unreliable
			// ping above.
			if(reliablePing_Timer.isTimeToDo(getAbsoluteTimeMs()))
			{
				c2sProxy.ReliablePing(1, RmiContext.ReliableSendForPN,(float)applicationHint.recentFrameRate);
			}
		}
	}
}
