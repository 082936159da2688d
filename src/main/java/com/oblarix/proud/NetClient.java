package com.oblarix.proud;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class NetClient extends NetCore implements IP2PGroupMember, ISendDest_C, IUdpPacketFragBoardDg {
	
	private static final String NoServerConnectionErrorText = "Cannot send messages unless connection to server exists!"; 

	private static final boolean assertionsOff = !NetClient.class.desiredAssertionStatus();

	/** Lock object shared by all instances for synchronizing internal data */
	public static Object m_critSec = new Object();	
	
	/** Message priority used for hole-punching traffic */
	protected static final MessagePriority MessagePriority_Holepunch = MessagePriority.Ring99;	
	
	private static String policyFileText = "<?xml version=\"1.0\"?><cross-domain-policy><allow-access-from domain=\"*\" to-ports=\"*\" /></cross-domain-policy>";

	/**
	 * Constant order matters: setState only accepts a constant with a higher ordinal than the
	 * current one, so the list is the only legal direction of travel.
	 */
	enum WorkerState
	{
		IssueConnect,			//	NOT CONNECTED
		Connecting,				//	NOT CONNECTED
		JustConnected,			//	CONNECTED
		Connected,				//	CONNECTED
		Disconnecting,			//	NOT CONNECTED
		Disconnected,			//	NOT CONNECTED
	}

	/** GUID of the server instance. */
	protected Guid serverInstanceGuid;		

	protected SessionKey selfP2PSessionKey = new SessionKey(); // Key used for P2P encryption

	//	Server-Client 사이의 암호화용 key
	private SessionKey toServerSessionKey = new SessionKey();	

		
	protected TcpLayer_C toServerTcpLayer = null;	

	class RelayDest_C
	{

		/** Internal use only */
		int frameNumber;		
		/** Internal use only */
		RemotePeer remotePeer;
	}
	
	class RelayDest
	{
		/** remotePeer의 hostID값을 복사 */
		int sendTo = 0;		
		/** Internal use only */
		int frameNumber = 0;
	}
		
	/**
	 * Appends to output without clearing it. Every entry's remotePeer must be non-null.
	 */
	private void toSerializable(List<RelayDest_C> input, List<RelayDest> output)
	{
		for(RelayDest_C dest : input)
		{
			RelayDest added = new RelayDest();
			added.frameNumber = dest.frameNumber;
			added.sendTo = dest.remotePeer.getPeerHostID();
			output.add(added);
		}
	}

	class OutProcessUserWorkItem
	{
		boolean outHolsterMoreCallback=false;
		boolean outPostponeThisCallback=false;
		int rmiProcessedCnt=0;
		int eventProcessedCnt=0;

		/**
		 * Counters and callback flags are reset separately, so either can be cleared without
		 * touching the other.
		 */
		void resetCount(){
			// out parameter reset
			rmiProcessedCnt=0;
			eventProcessedCnt=0;
		}
		void resetCallback(){
			// out parameter reset
			outHolsterMoreCallback=false;
			outPostponeThisCallback=false;
		}
	}

	/** Timer task that drives the worker procedure on the networker thread */
	class NetClientTimerTask extends TimerTask
	{
		@Override
		public void run() {
			NetClient.this.workerProc();
		}
	}
		
	private OutProcessUserWorkItem outProcessUserWorkItem = new OutProcessUserWorkItem();
	
	private Queue<EmergencyLogData> emergencyLogQueue = new LinkedList<EmergencyLogData>();
	
	private boolean _disposed = false;

	private TimeAlarm reliablePing_Timer = new TimeAlarm(NetConfig.getDefaultNoPingTimeoutTimeMs());
	private long tcpAndUdp_DoForShortInterval_lastTimeMs = 0;
	private TimeAlarm removeTooOldUdpSendPacketQueueOnNeed_Timer = new TimeAlarm(NetConfig.UdpPacketBoardLongIntervalMs);
	private TimeAlarm processSendReadyRemotes_Timer = new TimeAlarm(NetConfig.EveryRemoteIssueSendOnNeedIntervalMs);
	private TimeAlarm processRecvReadyRemotes_Timer = new TimeAlarm(NetConfig.EveryRemoteRecvOnNeedIntervalMs);
	private Object connectDisconnectPhaseLockObject = new Object();
	private boolean supressSubsequentDisconnectionEvents = false;
	private long requestServerTimeCount = 0;
	private long dxServerTimeDiffMs = 0;
	private int serverUdpRecentPingMs = 0;
	private long serverUdpLastPingMs = 0;
	protected int toServerudpSendCount = 0;
	private long lastReportUdpCountTimeMs = 0;
	private Integer disconnectInvokeCount = 0;
	private Integer connectCount = 0;
	private long lastRequestServerTimeTimeMs = 0;
	private Map<Integer, P2PGroup_C> p2pGroups = new HashMap<Integer, P2PGroup_C>();
	private long enablePingTestEndTimeMs = 0;
	protected long p2pConnectionTrialEndTimeMs = 0;
	protected long p2pHolepunchIntervalMs = 0;
	private int internalVersion = NetConfig.InternalNetVersion;
	private long lastFrameMoveInvokedTimeMs = 0;
	private int localHostID = 0;
	private NetConnectionParam connectionParam = null;
	private Queue<FinalUserWorkItem> finalUserWorkItemQueue = new LinkedList<FinalUserWorkItem>();
	private Queue<FinalUserWorkItem> postponedFinalUserWorkItemQueue = new LinkedList<FinalUserWorkItem>();
	protected UdpSocket_C toServerUdpSocket = null;
	private boolean toServerUdpSocketFailed = false;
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
	protected Map<Integer, UdpSocket_C> recycles = new HashMap<Integer, UdpSocket_C>();
	protected NetC2C_proxy c2cProxy = new NetC2C_proxy();
	protected NetC2S_proxy c2sProxy = new NetC2S_proxy();
	private S2CStub s2cStub = new S2CStub();
	private C2CStub c2cStub = new C2CStub();
	protected Random random = new Random();
	private ApplicationHint applicationHint = new ApplicationHint();
	private NetClientStats netClientStats = new NetClientStats();
	private double virtualSpeedHackMultiplication = 1.0;
	private long speedHackDetectorPingCooltimeMs = NetConfig.EnableSpeedHackDetectorByDefault ? 0 : NetConfig.InfiniteCoolTimeMs;
	private long lastTcpStreamReceivedTimeMs = 0;
	private Timer workerThreadTimer = null;
	private ServerAsSendDest serverAsSendDest = null;
	private SortISendDestComparator sendDestComparator = new SortISendDestComparator();
	private Object hostTag = null;
	private boolean firstRecvDisregard = false;
	private int disregardOffset = 0;
	private char selfEncryptCount = 0;
	private char selfDecryptCount = 0;
	private char toServerEncryptCount = 0;
	private char toServerDecryptCount = 0;
	private boolean useNetworkerThread = false;
	private long lastHeartbeatTimeMs = 0;
	private List<Integer> unusedUdpPorts = new ArrayList<Integer>();
	private List<Integer> usedUdpPorts = new ArrayList<Integer>();
	private INetClientEvent eventSink = null;
	private NetClientTimerTask timerTask = new NetClientTimerTask();
	private long issueConnectStartTimeMs = 0;
	private volatile int disconnectingModeHeartbeatCount = 0;
	private long disconnectingModeStartTimeMs = 0;
	private volatile boolean disconnectingModeWarned = false;
	private long shutdownIssuedTimeMs = 0;
	private long gracefulDisconnectTimeoutMs = 0;
	private volatile WorkerState state_USE_FUNC = WorkerState.Disconnected;
	private Boolean heartbeatDoing = false;
	protected Selector selector = null;
	protected boolean holsterMoreCallback_FORONETHREADEDMODEL = false;
	protected boolean postponeThisCallback_FORONETHREADEDMODEL = false;
	
	public NetClient() {
		serverAsSendDest = new ServerAsSendDest(this);
		initWorker();
				
		attachProxy(c2cProxy);
		attachProxy(c2sProxy);
		attachStub(s2cStub);
		attachStub(c2cStub);
	}

	/** Holds back the remaining callbacks until the next frame move */
	public void holsterMoreCallbackUntilNextFrameMove(){
		holsterMoreCallback_FORONETHREADEDMODEL = true;
	}

	/** It holsters this ready callback */
	public void postponeThisCallback(){
		postponeThisCallback_FORONETHREADEDMODEL = true;
	}
		
	/** Outgoing connection to server */
	private WorkerState getState(){
		return state_USE_FUNC;
	}

	/** Outgoing connection to server. The state only moves forward. */
	private void setState(WorkerState value){
		// Transitions are one-way because this compares ordinals: moving from Connecting (1) back
		// to IssueConnect (0) is ignored. Reordering the WorkerState constants changes which moves
		// are allowed.
		if(value.ordinal() > state_USE_FUNC.ordinal())
		{
			// Every forward move restarts the disconnecting-mode bookkeeping, so the heartbeat
			// count, start time and warning flag always describe the current state.
			this.disconnectingModeHeartbeatCount = 0;
			this.state_USE_FUNC = value;
			disconnectingModeStartTimeMs = getAbsoluteTimeMs();
			disconnectingModeWarned = false;
		}
	}

	/** Returns the absolute time in millisecond, starting the internal timer on first use. It is different from absolute system clock time. */
	public long getAbsoluteTimeMs() {
		// Double-checked start of the timer. timerTouched is volatile, so once it is true, later
		// calls skip the lock. It is set even when the timer was already running.
		if(timerTouched == false)
		{
			synchronized(timerStatusLockObject)
			{
				if(timerTouched == false && milisecTimer.isStopped() == true)
				{
					milisecTimer.start();
					
					// This method only assigns absoluteTimeMs here, when it starts the timer. Once
					// timerTouched is true, it returns the stored value.
					absoluteTimeMs = milisecTimer.getAbsoluteTimeMs();
				}

				timerTouched = true;
			}
		}
		return absoluteTimeMs;
	}
	
	/** Returns the passed time in millisecond. The value's relativity is internal timer system.  */
	protected long getElapsedTimeMs() {
		return elapsedTimeMs;
	}
	
	/** Returns whether this instance has network worker thread or not. */
	public boolean useNetworkerThread() {
		return useNetworkerThread;
	}

	/** Set whether this instance has internal network worker thread inside of it. */
	public void useNetworkerThread(boolean value) {
		useNetworkerThread = value;
		
		if(useNetworkerThread == true)
		{
			if(workerThreadTimer == null)
			{
				// Unlike the timer created in connect(), this one is not a daemon, so its thread
				// keeps the JVM alive until it is cancelled.
				workerThreadTimer = new Timer();				
				// scheduleAtFixedRate throws IllegalArgumentException for a period of zero or
				// less, so the interval is raised to at least 1 ms.
				workerThreadTimer.scheduleAtFixedRate(timerTask, new Date(), Math.max(1L, NetConfig.ClientHeartbeatIntervalMs));
				// 이 timer는 필요할 때 생성한다. 이것이 null이면 thread가 돌아가지 않는 걸로.
			}			
		}
		else
		{
			if(workerThreadTimer != null)
			{
				workerThreadTimer.cancel();
				workerThreadTimer = null;
			}
			
		}
	}	
	
	/** Returns hint for application side. */
	protected ApplicationHint getHintApplication() {
		return this.applicationHint;
	}

	/** Set hint for application side. */
	public void setHintApplication(ApplicationHint value) {
		this.applicationHint = value;
	}

	/** Interval of the reliable ping timer, derived from the default timeout time */
	private long getReliablePingTimerIntervalMs() {
		// For example, a defaultTimeoutTime of 10 gives 3000.
		return settings.defaultTimeoutTime * 300;
	}

	/** Local address used to send ping to Server-UDP interface */
	protected InetSocketAddress getToServerUdpSocketLocalAddr() {
		return this.toServerUdpSocket == null ? NetUtil.makeUnassignedInetSocketAddress() : this.toServerUdpSocket.localAddr;	
	}

	/** Address of local-udp socket seen at the server side */
	protected InetSocketAddress getToServerUdpSocketAddrAtServer() {
		return this.toServerUdpSocket != null ? this.toServerUdpSocket.addrOfHereAtServer : NetUtil.makeUnassignedInetSocketAddress();
	}
	
	

	/** Returns the server time estimated through the given peer, or through the server if the peer is unknown */
	protected long getIndirectServerTimeMs(int peerHostID) {
		synchronized(m_critSec){
			// P2P peer가 존재하면 그 peer를 통한 time 차이를 쓴다.
			// 그렇지 않은 경우 server와의 time 차이를 쓴다.
	
			long now = milisecTimer.getAbsoluteTimeMs();
			long serverTime;
	
			RemotePeer peer = getPeerByHostID(peerHostID);
			if (peer != null) {
				peer.jitDirectP2PNeeded=true; // remote peer flag
				// For example, if now is 5000 and the peer's diff is 200, the estimated server
				// time is 4800. This call also flags the peer as needing a direct P2P connection.
				serverTime = now - peer.getIndirectServerTimeDiffMs(); // figure out indirect server-time value
			} else {
				serverTime = now - this.dxServerTimeDiffMs;
			}
			return serverTime;
		}
	}

	/** Returns the amount of time difference between host and server */
	@Override
	public long getIndirectServerTimeDiffMs(){
		return this.dxServerTimeDiffMs;
	}

	@Override
	public int getMemberHostID() {
		return localHostID;
	}

	@Override
	public int getSendDestHostID() {
		return this.localHostID;
	}	
	
	public long getServerTimeDiffMs(){
		return this.dxServerTimeDiffMs;
	}

	protected RemotePeer getPeerByHostID(int hostID) {
		synchronized (m_critSec) {
			RemotePeer peer = remotePeers.get(hostID);
			if (peer != null) {
				return peer;
			} else {
				return null;
			}
		}
	}

	protected RemotePeer getPeerByUdpAddr(InetSocketAddress udpAddr) {
		synchronized (m_critSec) {
			for (RemotePeer peer : remotePeers.values()) {
				// Peers marked as garbaged are skipped. The first live peer whose hole-punched
				// address matches is returned.
				if(peer.garbaged == false && peer.p2pHolepunchedRemoteToLocalAddr.equals(udpAddr))
				{
					return peer;
				}
			}

			return null;
		}
	}

	/** Returns tags that are assigned to remote hosts (You can think of server is also a kind of remote hosts). <br/>
	Host ID 1 is the server; the local host ID returns the local tag. */
	protected Object getHostTag(int hostID) {
		synchronized (m_critSec) {
			// Host ID 1 means the server. The check runs before the local host ID comparison.
			if (hostID == 1) {
				return this.serverAsSendDest.hostTag;
			} else if (hostID == this.localHostID) {
				return this.hostTag;
			} else {
				RemotePeer remotePeer = getPeerByHostID(hostID);
				if (remotePeer != null) {
					return remotePeer.hostTag; // returns remote host tag
				} else {
					return null;
				}
			}
		}
	}

	/** Set tags that are assigned to remote hosts (You can think of server is also a kind of remote hosts).
	@param hostID host ID which tag will be attached. It can be the server, the local host or a remote peer just as getHostTag()
	@param setHostTag tag object value
	@return return true if success, or false if no remote peer has the host ID */
	public boolean setHostTag(int hostID, Object setHostTag) {
		synchronized (m_critSec) {
			boolean result = true;

			// The same host ID resolution as getHostTag. Only an unknown remote peer yields false.
			if (hostID == 1) {
				this.serverAsSendDest.hostTag = setHostTag;
				result = true;
			} else if (hostID == this.localHostID) {
				this.hostTag = setHostTag;
				result = true;
			} else {
				RemotePeer remotePeer = getPeerByHostID(hostID);
				if (remotePeer != null) {
					remotePeer.hostTag = setHostTag;
					result = true;
				} else {
					result = false;
				}
			}

			return result;
		}
	}

	private void removePeer(RemotePeer peer) {
		// Sockets of relayed peers are discarded, while those of directly connected peers go back
		// to the recycle pool for reuse.
		if (peer.getToPeerUdpSocket() != null) {
			if (peer.relayedP2P())
				garbageSocket(peer.getToPeerUdpSocket());
			else
				recycleUdpSocket(peer.getToPeerUdpSocket());
			peer.udpSocket = null;
		}
		peer.owner = null;
	}

	void allClearRecycleToGarbage() {
		// Sockets are only moved here and the map is cleared after the loop, because removing from
		// a HashMap while iterating its values throws ConcurrentModificationException.
		for (UdpSocket_C socket : this.recycles.values()) {
			garbageSocket(socket);
		}
		this.recycles.clear();
	}

	/**
	 * Resets every per-connection field. When workitemclear is false, only finalUserWorkItemQueue
	 * keeps its items, and the postponed queue is still cleared.
	 */
	void cleanupEvenUnstableSituation(boolean workitemclear) {

		this.toServerUdp_fallbackable = null;
		this.toServerTcpLayer = null;
		this.toServerUdpSocket = null;

		allClearRecycleToGarbage();
		this.garbages.clear();

		if (workitemclear) {
			this.finalUserWorkItemQueue.clear();
		}

		this.supressSubsequentDisconnectionEvents = false;
		this.requestServerTimeCount = 0;
		this.dxServerTimeDiffMs = 0;
		this.serverUdpRecentPingMs = 0;
		this.serverUdpLastPingMs = 0;
		this.lastRequestServerTimeTimeMs = 0;
		this.p2pGroups.clear();
		this.p2pConnectionTrialEndTimeMs = NetConfig.getP2PHolepunchEndTimeMs();
		this.p2pHolepunchIntervalMs = NetConfig.P2PHolepunchIntervalMs;
		this.lastReportUdpCountTimeMs = NetConfig.ReportRealUdpCountIntervalMs;
		this.netClientStats = new NetClientStats();
		this.internalVersion = NetConfig.InternalNetVersion;
		this.settings = new NetSettings();
		this.serverInstanceGuid = Guid.Empty;
		this.preFinalRecvQueue.clear();
		this.toServerUdpSocketFailed = false;
		this.loopbackFinalReceivedMessageQueue.clear();

		this.localHostID = 0;
		this.connectionParam = new NetConnectionParam();
		this.postponedFinalUserWorkItemQueue.clear();
		this.milisecTimer.stop();
		this.lastFrameMoveInvokedTimeMs = 0;

		this.remotePeers.clear();
		this.peerGarbages.clear();

		this.removeTooOldUdpSendPacketQueueOnNeed_Timer = new TimeAlarm(NetConfig.UdpPacketBoardLongIntervalMs);
		this.processSendReadyRemotes_Timer = new TimeAlarm(NetConfig.EveryRemoteIssueSendOnNeedIntervalMs);

		this.virtualSpeedHackMultiplication = 1.0;
		this.speedHackDetectorPingCooltimeMs = NetConfig.EnableSpeedHackDetectorByDefault ? 0 : NetConfig.InfiniteCoolTimeMs;

		this.lastTcpStreamReceivedTimeMs = 0;
		this.applicationHint.recentFrameRate = 0;
		this.tcpAndUdp_DoForShortInterval_lastTimeMs = 0;
		this.shutdownIssuedTimeMs = 0;
		this.unusedUdpPorts.clear();
		this.usedUdpPorts.clear();
		if (this.selector != null) {
			try {
				this.selector.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			this.selector = null;
		}
	}	
	
	/**
	 * Connects to server with the parameters.
	 * 
	 * @throws RuntimeException
	 *             1) in case the local UDP port pool is not valid or the server
	 *             address is not valid, or 2) you call this function again while
	 *             you are still connected or even disconnecting.
	 */
	public boolean connect(NetConnectionParam param) {
		if (_disposed) {
			throw new RuntimeException("Resource was disposed.");
		}

		// Lock order is the connect/disconnect phase lock first, then m_critSec.
		synchronized (connectDisconnectPhaseLockObject) {
			synchronized (connectCount) {
				connectCount++;
			}

			synchronized (m_critSec) {
				if (getState() != WorkerState.Disconnected) {
					throw new RuntimeException(String.format("Wrong state(%s)! Disconnect() or GetServerConnectionState() may be required.", getState().toString()));
				}
				// connect() creates the worker timer itself when useNetworkerThread() is true, so
				// no timer may exist yet.
				if(this.workerThreadTimer!=null) {
					throw new RuntimeException(String.format("thread is not null!!"));
				}
				if (this.toServerUdpSocket != null || this.toServerUdp_fallbackable != null) {
					throw new RuntimeException("Unstability in Connect #1!");
				}

				// This check runs before the IP is trimmed, so an empty or blank serverIP passes
				// here and becomes "localhost" below.
				if ("0.0.0.0".equals(param.serverIP)
						|| param.serverPort == 0
						|| param.serverPort == 65535
						|| "255.255.255.255".equals(param.serverIP))
				{
					throw new RuntimeException(ErrorInfo.typeToString(ErrorType.UnknownAddrPort));
				}

				removeTooOldUdpSendPacketQueueOnNeed_Timer.reset(getAbsoluteTimeMs());
				processSendReadyRemotes_Timer.setInterval(NetConfig.EveryRemoteIssueSendOnNeedIntervalMs);
				processSendReadyRemotes_Timer.reset(getAbsoluteTimeMs());
				reliablePing_Timer.reset(getAbsoluteTimeMs());
				finalUserWorkItemQueue.clear();
				postponedFinalUserWorkItemQueue.clear();
				this.lastTcpStreamReceivedTimeMs = getAbsoluteTimeMs();
				this.p2pConnectionTrialEndTimeMs = NetConfig.getP2PHolepunchEndTimeMs();
				this.p2pHolepunchIntervalMs = NetConfig.P2PHolepunchIntervalMs;

				// Restarting the timer makes getElapsed/absolute timing begin again for this
				// connection.
				if (!milisecTimer.isStopped()) {
					milisecTimer.stop();
				}

				milisecTimer.start();
				netClientStats = new NetClientStats();
				lastFrameMoveInvokedTimeMs = getAbsoluteTimeMs();
				lastHeartbeatTimeMs = getAbsoluteTimeMs();
				shutdownIssuedTimeMs = 0;
				toServerEncryptCount = 0;
				toServerDecryptCount = 0;
				lastRequestServerTimeTimeMs = 0;
				requestServerTimeCount = 0;
				dxServerTimeDiffMs = 0;
				serverUdpRecentPingMs = 0;
				serverUdpLastPingMs = 0;
				localHostID = 0;
				this.firstRecvDisregard = false;
				this.disregardOffset = 0;

				unusedUdpPorts.clear();
				usedUdpPorts.clear();

				// Each port must be positive and unique, otherwise the call throws. An empty pool
				// is accepted. The state is still Disconnected at this point, so connect may be
				// called again after an exception.
				for (Integer localUdpPort : param.localUdpPortPool) {
					if (localUdpPort <= 0) {
						throw new RuntimeException(ErrorInfo.typeToString(ErrorType.InvalidPortPool));
					}
					if (unusedUdpPorts.contains(localUdpPort))
						throw new RuntimeException(ErrorInfo.typeToString(ErrorType.InvalidPortPool));
					unusedUdpPorts.add(localUdpPort);
				}

				speedHackDetectorPingCooltimeMs = NetConfig.EnableSpeedHackDetectorByDefault ? 0 : NetConfig.InfiniteCoolTimeMs;
				selfEncryptCount = 0;
				selfDecryptCount = 0;

				if (selector != null) {
					try {
						selector.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

					selector = null;
				}

				try {
					selector = Selector.open();

					this.toServerTcpLayer = new TcpLayer_C();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}

				this.supressSubsequentDisconnectionEvents = false;
				this.connectionParam = (NetConnectionParam)param.clone();

				this.connectionParam.serverIP = this.connectionParam.serverIP.trim();
				if(this.connectionParam.serverIP.isEmpty())
				{
					this.connectionParam.serverIP = "localhost";
				}

				this.toServerUdp_fallbackable = new FallbackableUdpLayer_C(this);

				// Written directly rather than through setState, because Disconnected has the
				// highest ordinal and setState would refuse to move back to IssueConnect.
				state_USE_FUNC = WorkerState.IssueConnect;

				if(useNetworkerThread())
				{
					// A daemon timer, so the worker thread alone does not keep the JVM running.
					workerThreadTimer = new Timer(true);
					workerThreadTimer.scheduleAtFixedRate(timerTask, new Date(), Math.max(1L, NetConfig.ClientHeartbeatIntervalMs));
					// 이 timer는 필요할 때 생성한다. 이것이 null이면 thread가 돌아가지 않는 걸로.
				}
			}// lock

			return true;
		}
	}

	public void disconnect() {
		// Uses the default graceful timeout and an empty comment.
		long localGracefulDisconnectTimeoutMs = NetConfig.DefaultGracefulDisconnectTimeoutMs;
		ByteArray comment = new ByteArray();
		disconnect(localGracefulDisconnectTimeoutMs, comment);
	}
	
}
