package com.oblarix.proud;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class NetClient extends NetCore implements IP2PGroupMember, ISendDest_C, IUdpPacketFragBoardDg {
	/**
	 * A normal connect runs IssueConnect, Connecting, JustConnected, Connected. A failure or
	 * shutdown goes through Disconnecting to Disconnected.
	 */
	static enum WorkerState {
		IssueConnect,
		Connecting,
		JustConnected,
		Connected,
		Disconnecting,
		Disconnected
	}

	private static final boolean $assertionsOff = !NetClient.class.desiredAssertionStatus();
	public static Object m_critSec = new Object();
	protected long p2pConnectionTrialEndTimeMs = 0;
	protected long p2pHolepunchIntervalMs = 0;
	private long lastFrameMoveInvokedTimeMs = 0;
	private int localHostID = 0;
	
	private NetConnectionParam connectionParam = null;
	protected TcpLayer_C toServerTcpLayer = null;
	protected UdpSocket_C toServerUdpSocket = null;
	private Queue<Message> loopbackFinalReceivedMessageQueue = new LinkedList<Message>();
	private Queue<ReceivedMessage> preFinalRecvQueue = new LinkedList<ReceivedMessage>();
	protected MilisecTimer milisecTimer = new MilisecTimer();
	private Object timerStatusLockObject = new Object();
	private long absoluteTimeMs = 0;
	private long elapsedTimeMs = 0;
	private long recentElapsedTimeMs = 0;
	private volatile boolean timerTouched = false;
	protected NetSettings settings = new NetSettings();
	protected FallbackableUdpLayer_C toServerUdp_fallbackable = null;
	protected boolean enableLog = false;
	private Map<Integer, RemotePeer> remotePeers = new HashMap<Integer, RemotePeer>();
	private Map<Integer, RemotePeer> peerGarbages = new HashMap<Integer, RemotePeer>();
	private List<UdpSocket_C> garbages = new ArrayList<UdpSocket_C>();
	private long lastTcpStreamReceivedTimeMs = 0;
	protected SessionKey selfP2PSessionKey = new SessionKey();
	/**
	 * These counters are 16-bit unsigned chars, so incrementing 65535 wraps to 0.
	 */
	private char selfEncryptCount = 0;
	private char selfDecryptCount = 0;
	private char toServerEncryptCount = 0;
	private char toServerDecryptCount = 0;
	private SessionKey toServerSessionKey = new SessionKey();
	
	private boolean useNetworkerThread = false;


	private long lastHeartbeatTimeMs = 0;
	
	private INetClientEvent eventSink = null;



	
	private long issueConnectStartTimeMs = 0;
	
	private volatile int disconnectingModeHeartbeatCount = 0;
	private long disconnectingModeStartTimeMs = 0;
	private volatile boolean disconnectingModeWarned = false;
	
	private long shutdownIssuedTimeMs = 0;
	private long gracefulDisconnectTimeoutMs = 0;
	
	private volatile WorkerState state_USE_FUNC = WorkerState.Disconnected;
	private Boolean heartbeatDoing = false;

	protected Selector selector = null;

	// Host ID 1 denotes the server.
	@Override
	protected char nextEncryptCount(int remote) throws Exception {
		// Returns the current counter for the remote and then advances it. Lookup order is peer,
		// then the local host itself, then the server. An unknown remote gets 0 and no counter
		// moves.
		synchronized( m_critSec ) {
			if( toServerTcpLayer == null )
				throw new Exception("null encryptedcount");

			// A local host ID of 0 means none has been assigned yet, so no counter can be chosen.
			if( localHostID == 0 )
				throw new Exception("null encryptedcount");

			RemotePeer rp = getPeerByHostID( remote );
			char ret = 0;
			if( rp != null )
			{
				ret = rp.encryptCount;
				rp.encryptCount++;
			}
			else if( localHostID == remote )
			{
				ret = selfEncryptCount;
				selfEncryptCount++;
			}
			else if( remote == 1 )
			{
				ret = toServerEncryptCount;
				toServerEncryptCount++;
			}

			return ret;
		}
	}

	@Override
	protected void prevEncryptCount(int remote) {
		synchronized (m_critSec) {
			if (toServerTcpLayer == null)
				return;
			if (localHostID == 0)
				return;

			RemotePeer rp = getPeerByHostID(remote);
			if (rp != null) {
				rp.encryptCount--;
			} else if (localHostID == remote) {
				selfEncryptCount--;
			} else if (remote == 1) {
				toServerEncryptCount--;
			}
		}
	}
	
	@Override
	protected char getExpectedDecryptCount(int remote) throws Exception {
		synchronized ( m_critSec ) {
			// Unlike the encrypt side, an unknown remote throws here rather than yielding 0.
			RemotePeer rp = getPeerByHostID( remote );
			char decryptCount;
			if (rp != null)
				decryptCount = rp.decryptCount;
			else if (localHostID == remote) {
				decryptCount = selfDecryptCount;
			} else if (remote == 1) {
				decryptCount = toServerDecryptCount;
			} else {
				throw new Exception("null decryptCount");
			}
			return decryptCount;
		}
	}

	@Override
	protected boolean nextDecryptCount( int remote ) {
		// Returns false only when the remote is neither a peer, the local host, nor the server.
		boolean ok = true;
		synchronized ( m_critSec ) {
			RemotePeer rp = getPeerByHostID( remote );
			if ( rp != null )
				rp.decryptCount++;
			else if ( localHostID == remote )
				selfDecryptCount++;
			else if ( remote == 1 )
				toServerDecryptCount++;
			else
				ok = false;
		}
		return ok;
	}

	@Override
	protected SessionKey getCryptSessionKey(int remote) {
		synchronized (m_critSec) {


			// Stays null for an unknown remote, so callers must handle a missing key.
			SessionKey key = null;
			RemotePeer rp = getPeerByHostID(remote);
			if (rp != null) {
				key = rp.p2pSessionKey;
			} else if (localHostID == remote) {
				key = selfP2PSessionKey;
			} else if (remote == 1) {
				key = toServerSessionKey;
			}

			return key;
		}
	}


	/**
	 * Resets the disconnect bookkeeping so the next Disconnecting pass starts fresh.
	 */
	private void initWorker()
	{
		shutdownIssuedTimeMs = 0;
		disconnectingModeHeartbeatCount = 0;
		disconnectingModeStartTimeMs = 0;
		disconnectingModeWarned = false;
		state_USE_FUNC = WorkerState.Disconnected;
	}

	private void workerProc()
	{
		heartbeat_Work();
	}

	private void heartbeat_Work() {
		synchronized (heartbeatDoing) {
			// A call that finds the flag set returns at once. The flag is cleared after the work.
			if (heartbeatDoing) {
				return;
			}

			heartbeatDoing = true;
		}

		if( !useNetworkerThread)
		{
			synchronized (timerStatusLockObject)
			{
				absoluteTimeMs = milisecTimer.getAbsoluteTimeMs();
				elapsedTimeMs = milisecTimer.getElapsedTimeMs();
				recentElapsedTimeMs = Sysutil.lerp(recentElapsedTimeMs, elapsedTimeMs, 0.3);
				timerTouched = true;
			}

			// Without the networker thread, heartbeat runs at most once per
			// ClientHeartbeatIntervalMs, however often this method is called.
			if (getAbsoluteTimeMs() - lastHeartbeatTimeMs > NetConfig.ClientHeartbeatIntervalMs)
			{
				this.heartbeat();
				lastHeartbeatTimeMs = getAbsoluteTimeMs();
			}

		}
		else {
			synchronized (timerStatusLockObject)
			{
				absoluteTimeMs = milisecTimer.getAbsoluteTimeMs();
				elapsedTimeMs = milisecTimer.getElapsedTimeMs();
				recentElapsedTimeMs = Sysutil.lerp(recentElapsedTimeMs, elapsedTimeMs, 0.3);
				timerTouched = true;
			}




			// With the networker thread, every call runs heartbeat.
			this.heartbeat();
		}
		
		synchronized (heartbeatDoing) {
			heartbeatDoing = false;
		}
	}
	
	private void heartbeat_ConnectFailCase(String errorText)
	{
		try {
			// Blocking mode is restored before the failure event is queued and the state moves to
			// Disconnecting.
			toServerTcpLayer.socketChannel.configureBlocking(true);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		this.enqueueConnectFailEvent(ErrorType.TCPConnectFailure, errorText);
		setState(WorkerState.Disconnecting);
	}
	
	private boolean main_IssueConnect()
	{
		boolean connected = true;

		try {
			toServerTcpLayer.socketChannel.connect(
					new InetSocketAddress(connectionParam.serverIP,
							connectionParam.serverPort));

			toServerTcpLayer.registSelect(selector, true);
		} catch (Exception e) {
			connected = false;
		}

		// False if either connect or selector registration throws.
		return connected;
	}
	
	private void heartbeat_Disconnecting() {
		synchronized( m_critSec ) 
		{
			disconnectingModeHeartbeatCount++;

			// Only the first Disconnecting heartbeat closes the sockets and drops the peers. Later
			// heartbeats only collect garbage and recheck whether everything has closed.
			if( disconnectingModeHeartbeatCount == 1 ) 
			{
				if( toServerUdpSocket != null )
					toServerUdpSocket.closeSocketOnly();
				
				for (Iterator<RemotePeer> itr = remotePeers.values().iterator(); itr.hasNext();) {
					RemotePeer peer = itr.next();
					this.removePeer(peer);
					// Removing through the iterator keeps the walk over remotePeers valid.
					itr.remove();
				}

				allClearRecycleToGarbage();

				peerGarbages.clear();


				if( !$assertionsOff )
					if( remotePeers.size() != 0)
						throw new AssertionError();

				if( toServerTcpLayer != null )
				{
					try {
						toServerTcpLayer.closeSocket();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
	
			doGarbageCollect();
		
			int unsafeDisconnectReason = 0;
			boolean safeDisconnect = true;
			// Checks run in order and the first match sets the reason: 1 means garbage sockets are
			// pending, 2 means the server UDP socket is open, 3 means the TCP socket is open.
			if( garbages.size() > 0 ) {
				unsafeDisconnectReason = 1;
				safeDisconnect = false;
			}
			else if ( toServerUdpSocket != null && toServerUdpSocket.socketChannel != null && !toServerUdpSocket.isSocketClosed() ) {
				unsafeDisconnectReason = 2;
				safeDisconnect = false;
			}
			else if ( toServerTcpLayer != null && toServerTcpLayer.socketChannel != null && !toServerTcpLayer.isSocketClosed() ) {
				unsafeDisconnectReason = 3;
				safeDisconnect = false;
			}

			// Only when all three checks pass does the timer stop and the state become
			// Disconnected. Otherwise the state stays Disconnecting and is rechecked next
			// heartbeat.
			if( safeDisconnect ) {
				
				if( !milisecTimer.isStopped() )
					milisecTimer.stop();

				cleanupEvenUnstableSituation( false );
				
				if( !$assertionsOff )
					if( remotePeers.size() != 0)
						throw new AssertionError();

				setState(WorkerState.Disconnected);
			}

			
			if( !safeDisconnect )
			{
				if( getAbsoluteTimeMs() - disconnectingModeStartTimeMs > 5 && !disconnectingModeWarned )
				{
					if (enableLog || settings.emergencyLogLineCount > 0)
						log ( TraceID.System, String.format("Too long time elapsed since disconnecting mode! unsafeDisconnectReason=%d",unsafeDisconnectReason) );
					// Logged once per disconnect; initWorker clears the flag for the next one.
					disconnectingModeWarned = true;
				}		
			}
		}
	}
		

	private void heartbeat_Connected()
	{
		synchronized( m_critSec ) {
	
			try {
				this.heartbeat_Connected_AfterLock();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void heartbeat_Connected_AfterLock() {
		{
			doGarbageCollect();
			this.heartbeat_ConnectedCase();

			this.heartbeat_DetectNatDeviceName();
		}

		boolean anythingDid;

		do
		{
			anythingDid = false;
			long currTimeMs = this.getAbsoluteTimeMs();

			// Once a graceful shutdown has waited longer than gracefulDisconnectTimeoutMs, the
			// state is forced to Disconnecting.
			if (shutdownIssuedTimeMs > 0 && currTimeMs - shutdownIssuedTimeMs > gracefulDisconnectTimeoutMs ) {


				setState(WorkerState.Disconnecting);
				return;
			}

			anythingDid |= this.loopbackRecvCompletionCase();

		}while( getState() != WorkerState.Disconnecting && anythingDid );
	}

	private void heartbeat_DetectNatDeviceName() {
		
	}

	private void heartbeat_JustConnected()
	{
		// Real UDP stays disabled right after connecting, and the connection hint request goes out
		// over TCP.
		toServerUdp_fallbackable.isRealUdpEnabled(false);








		Message sendMsg = new Message();
		sendMsg.write( MessageType.RequestServerConnectionHint );
		sendMsg.write( 1073741840 );
		toServerTcpLayer.addToSendQueueWithSplitterAndSignal_Copy(new SendFragRefs(sendMsg), new TcpSendOpt());

		setState(WorkerState.Connected);
		doGarbageCollect();
	}

	private void heartbeat_Connecting()
	{
		long t1 = getAbsoluteTimeMs();
		// The timeout is measured from issueConnectStartTimeMs, which is set in
		// heartbeat_IssueConnect.
		if (t1 - issueConnectStartTimeMs > NetConfig.TcpSocketConnectTimeoutMs)
		{
			heartbeat_ConnectFailCase("connecting timeout");
		}
		else if (toServerTcpLayer.selectionKey.isConnectable() && toServerTcpLayer.socketChannel.isConnectionPending())
		{
			try {
				toServerTcpLayer.socketChannel.finishConnect();
				toServerTcpLayer.refreshLocalAddr();

				// A local port of 0 or 65535 and above is reported, but the connection still
				// proceeds.
				if (toServerTcpLayer.localAddr.getPort() == 0 || toServerTcpLayer.localAddr.getPort() >= 65535)
					Sysutil.showUserMisuseError("?????? TCP ?????? ???\u03bc??? ???? ???? ???? ???? ?? ????!");

				toServerTcpLayer.registSelect(selector, false);
				setState(WorkerState.JustConnected);
			} catch (Exception e) {
				heartbeat_ConnectFailCase(e.toString());
			}
		}
	}

	private void heartbeat_IssueConnect()
	{
		if (enableLog || settings.emergencyLogLineCount > 0)
			log(TraceID.System, "??????? NetWorker thread ????");

		issueConnectStartTimeMs = milisecTimer.getAbsoluteTimeMs();

		try {
			// Non-blocking mode makes connect return immediately. Completion is then polled by
			// heartbeat_Connecting.
			toServerTcpLayer.socketChannel.configureBlocking(false);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (!main_IssueConnect())
			heartbeat_ConnectFailCase("issueconnect failed");
		else
			setState(WorkerState.Connecting);
	}

	private void heartbeat()
	{
		synchronized( m_critSec ) {
			switch (getState()) {
			case IssueConnect:
				heartbeat_IssueConnect();
				break;
			case Connecting:
				heartbeat_Connecting();
				break;
			case JustConnected:
				heartbeat_JustConnected();
				break;
			case Connected:
				heartbeat_Connected();
				break;
			case Disconnecting:
				heartbeat_Disconnecting();
				break;
			default:
				break;
			}

			// These run on every heartbeat, whatever the state.
			tcpAndUdp_DoForLongInterval();
			processSelect();
		}
	}

	private void heartbeat_ConnectedCase()
	{
		synchronized( m_critSec ) {
			if (lastFrameMoveInvokedTimeMs > 0 && getAbsoluteTimeMs() - lastFrameMoveInvokedTimeMs > 30000)
			{
				if (enableLog || settings.emergencyLogLineCount > 0)
					log(TraceID.System, "**WARNING** CNetClient.FrameMove is not called in thirty seconds. Is this your intention?");

				// Setting -1 fails the "> 0" test, so this warning is logged only once.
				lastFrameMoveInvokedTimeMs = -1;
			}

			// No TCP data within defaultTimeoutTime ends the connection, and the per-peer work is
			// skipped for this heartbeat.
			if (getAbsoluteTimeMs() - lastTcpStreamReceivedTimeMs > settings.defaultTimeoutTime)
			{
				if (enableLog || settings.emergencyLogLineCount > 0)
					log(TraceID.System, String.format("default timeouttime:%d,Client %d, AbsoluteTime %d: ???????? TCP ?????? ??? ???????? ???? ???????.",
							settings.defaultTimeoutTime, localHostID, getAbsoluteTimeMs()));

				enqueueDisconnectionEvent(ErrorType.DisconnectFromLocal, ErrorType.ConnectServerTimeout,
						String.format("lastTcpStreamReceivedTimeMs : %d", lastTcpStreamReceivedTimeMs));
				setState(WorkerState.Disconnecting);
			}
			else
			{
				heartbeat_EveryRemotePeer();
				sendServerHolePunchOnNeed();
				requestServerTimeOnNeed();
				speedHackPingOnNeed();
				P2PPingOnNeed();
				fallbackServerUdpToTcpOnNeed();
				reportP2PPeerPingOnNeed();
				reportRealUdpCount();
			}
		}
	}

	private void heartbeat_EveryRemotePeer()
	{
		long currTimeMs = getAbsoluteTimeMs();
		int p2pConnCnt = 0;

		for (Iterator<RemotePeer> itr = remotePeers.values().iterator(); itr.hasNext();) {
			RemotePeer rp = itr.next();
			// Garbaged peers get no heartbeat and are not counted as trials in progress.
			if (!rp.garbaged) {
				rp.heartbeat(currTimeMs);
				if (rp.p2pConnectionTrialContext != null)
					p2pConnCnt++;
			}
		}

		// Hole punching intervals grow with the number of peers still trying to connect.
		long p2pTrialUnderProgressCount = Math.max(1L, p2pConnCnt);
		// For example, 3 peers still trying gives 3 × P2PHolepunchIntervalMs. Zero peers counts as
		// 1, so the multiplier is never 0.
		p2pHolepunchIntervalMs = NetConfig.P2PHolepunchIntervalMs * p2pTrialUnderProgressCount;
		p2pConnectionTrialEndTimeMs = NetConfig.getP2PHolepunchEndTimeMs() * p2pTrialUnderProgressCount;

		if( !$assertionsOff )
			if( p2pHolepunchIntervalMs <= 0 )
				throw new AssertionError();

		if( !$assertionsOff )
			if( p2pConnectionTrialEndTimeMs <= 0 )
				throw new AssertionError();
	}

	private boolean loopbackRecvCompletionCase()
	{
		boolean processed = false;
		synchronized( m_critSec ) {
			if (loopbackFinalReceivedMessageQueue.size() > 0)
			{
				ReceivedMessage ri = new ReceivedMessage();
				// Loopback messages are attributed to the local host.
				ri.remoteHostID = localHostID;
				ri.unsafeMessage = loopbackFinalReceivedMessageQueue.poll();
				// The offset is rewound to 0 because processMessageOrMoveToFinalRecvQueue asserts
				// a zero read offset.
				ri.unsafeMessage.setReadOffset(0);
				preFinalRecvQueue.add(ri);
				processed = true;
			}
			return processed;
		}
	}

	@Override
	protected INetCoreEvent getEventSink_NOCSLOCK()
	{
		return eventSink;
	}

	public void setEventSink(INetClientEvent value)
	{
		// The sink must be set before connecting, because callbacks may fire from then on.
		if (asyncCallbackMayOccur())
			throw new RuntimeException("Already async callback may occur! server start or client connection should have not been done before here!");

		eventSink = value;
	}

	private void extractMessageFromTcpStream(List<ReceivedMessage> ret)
	{
		ret.clear();

		ErrorType extractError = TcpLayer_C.extractMessagesFromStreamAndRemoveFlushedStream(toServerTcpLayer.recvStream,
				ret, 1, settings.clientMessageMaxLength);
		// The count comes from a static field set by the extraction call above.
		int addedCount = TcpLayer_C.addedCount;

		// A negative count means the TCP stream could not be parsed. The error is queued and the
		// socket closed.
		if (addedCount < 0)
		{
			enqueError(ErrorInfo.from(extractError, 1, "Received stream from TCP server became inconsistent!"));
			induceDisconnect();
		}
	}

	private void induceDisconnect()
	{
		// Only the TCP socket is closed here; no event is queued.
		if (toServerTcpLayer != null && toServerTcpLayer.socketChannel != null)
		{
			try {
				toServerTcpLayer.closeSocket();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (enableLog || settings.emergencyLogLineCount > 0)
				log(TraceID.UdpSocketClose, String.format("InduceDisconnect, CloseSocketOnly called."));
		}
	}

	private ErrorType extractMessageFromUdpRecvQueue(byte[] udpPacket, int udpPacketLength,
			InetSocketAddress remoteAddr, List<ReceivedMessage> ret)
	{
		ret.clear();

		// After clear this is 0, so indexing starts at the first extracted message.
		int iLastExtractee = ret.size();

		TcpLayerMessageExtractor extractor = new TcpLayerMessageExtractor();
		extractor.recvStream = udpPacket;
		extractor.recvStreamCount = udpPacketLength;
		extractor.extractedMessageAddTarget = ret;
		extractor.senderHostID = 0;
		extractor.messageMaxLength = settings.clientMessageMaxLength;

		ErrorType outError = extractor.extract(0);
		int addedCount = extractor.addedCount;

		if (addedCount < 0)
		{
			enqueWarning(ErrorInfo.from(outError, localHostID, "ExtractMessageFromUdpRecvQueue : addedCount < 0"));
		}
		else
		{
			RemotePeer peer = getPeerByUdpAddr(remoteAddr);
			for (int i = 0; i < addedCount; i++)
			{
				ReceivedMessage ri = ret.get(iLastExtractee + i);
				ri.remoteAddr_onlyUdp = new InetSocketAddress(remoteAddr.getAddress(), remoteAddr.getPort());

				if (peer != null)
				{
					ri.remoteHostID = peer.getPeerHostID();

					long okTimeMs = getAbsoluteTimeMs() - peer.lastDirectUdpPacketReceivedTimeMs;
					// The interval is updated only when positive, so two packets in the same
					// millisecond keep the previous value.
					if (okTimeMs > 0)
						peer.lastUdpPacketReceivedIntervalMs = okTimeMs;

					peer.lastDirectUdpPacketReceivedTimeMs = getAbsoluteTimeMs();
					peer.directUdpPacketReceiveCount++;
				}
				else if (remoteAddr.equals(toServerUdp_fallbackable.serverAddr))
				{
					ri.remoteHostID = 1;
					logLastServerUdpPacketReceived();
				}
				else
				{
					ri.remoteHostID = 0;
				}
			}
		}

		return outError;
	}

	private void processEveryMessageOrMoveToFinalRecvQueue(UdpSocket_C processUdpSocket)
	{
		// Drains every queued message, loopback ones included.
		while (preFinalRecvQueue.size() > 0)
		{
			ReceivedMessage ri = preFinalRecvQueue.poll();
			processMessageOrMoveToFinalRecvQueue(processUdpSocket, ri);
		}
	}

	private void processMessageOrMoveToFinalRecvQueue(UdpSocket_C processUdpSocket, ReceivedMessage ri)
	{
		if( !$assertionsOff )
			if( ri.unsafeMessage.getReadOffset() != 0 )
				throw new AssertionError();

		processMessage_ProudNetLayer(processUdpSocket, ri);
	}
}
