/*
 * Drives a client's connection to one server and to peer clients through a single non-blocking
 * selector. connect() validates and resets state and sets IssueConnect. Each heartbeat then
 * advances a forward-only state machine through TCP connect, key exchange, the connected work and
 * teardown, and polls every socket. A heartbeat is run by a fixed-rate Timer task, by frameMove()
 * in the caller's thread, or by both. Received bytes are cut into messages and routed by type:
 * library messages are handled here or in the S2C and C2C stubs, and encrypted or compressed
 * wrappers are unwrapped and routed again. Unhandled RMIs, user messages and local events go to
 * finalUserWorkItemQueue, which frameMove() delivers to the event sink and user stubs. Sends
 * expand groups into peers and go by direct UDP, by server relay, or to the server over TCP or
 * fallback UDP, with most shared state guarded by the static m_critSec lock.
 */
package com.oblarix.proud;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 클라이언트 코어 클래스
 * Client side of the connection. It runs the server handshake and session-key exchange, and
 * dispatches internal protocol messages that arrive from the server or from peers.
 */
public class NetClient extends NetCore implements IP2PGroupMember, ISendDest_C, IUdpPacketFragBoardDg {
	
	/**
	 * Error comment queued by send_BroadcastLayer when a send is attempted with no TCP layer or
	 * before the server has assigned a host ID.
	 */
	private static final String NoServerConnectionErrorText = "Cannot send messages unless connection to server exists!"; 

	/**
	 * Static, so one lock object is shared by every NetClient in the process, not one per
	 * instance. Peer maps, group maps, queues and the connection state are read and changed under
	 * it, and the stubs take it again inside heartbeat code that already holds it, which works
	 * because Java monitors are reentrant.
	 */
	public static Object m_critSec = new Object();	
	
	/** Message priority used for hole-punching traffic */
	protected static final MessagePriority MessagePriority_Holepunch = MessagePriority.Ring99;	
	
	private static String policyFileText = "<?xml version=\"1.0\"?><cross-domain-policy><allow-access-from domain=\"*\" to-ports=\"*\" /></cross-domain-policy>";

	/**
	 * Declaration order matters: setState accepts only a value with a higher ordinal, and
	 * disconnect, getServerConnectionState and RequestAutoPrune compare ordinals against
	 * Connected, so inserting or reordering constants changes which transitions are allowed.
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
	
	// all reliable messages to and from the server go through this.
	protected TcpLayer_C toServerTcpLayer = null;

	/**
	 * Relay target paired with the reliable-UDP frame number reserved for it in that peer's
	 * stream; the number stays 0 for unreliable relay, where no stream ordering applies.
	 */
	class RelayDest_C
	{
		int frameNumber=0;
		RemotePeer remotePeer;
	}
	
	/**
	 * Wire form of a relay target, holding the peer's host ID instead of a RemotePeer reference so
	 * that header.writeRelayDestList can serialize it.
	 */
	class RelayDest
	{
		/** remotePeer의 hostID값을 복사 */
		int sendTo = 0;		
		/** Internal use only */
		int frameNumber = 0;
	}
		
	/**
	 * Appends one RelayDest per input entry in input order, copying the frame number and replacing
	 * the peer reference with its host ID. The output list is not cleared first, so a caller
	 * wanting only these entries passes an empty list, as send_BroadcastLayer does.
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

	/**
	 * Scratch record reused by frameMove_FinalUserWorkItem: the two flags are reset before each
	 * work item and filled from the stub or client flags after the callback, while the two
	 * counters add up over the whole frameMove call and are copied into FrameMoveResult at its
	 * end.
	 */
	class OutProcessUserWorkItem
	{
		boolean outHolsterMoreCallback = false;
		boolean outPostponeThisCallback = false;

		// 지금 번 frameMove에서 처리된 메시지 갯수
		int rmiProcessedCnt = 0;
		int eventProcessedCnt = 0;

		/**
		 * Called once per frameMove so the reported counts cover only that call.
		 */
		void resetCount()
		{
			rmiProcessedCnt = 0;
			eventProcessedCnt = 0;
		}

		/**
		 * Called before each work item so a holster or postpone request from one callback never
		 * carries over to the next item.
		 */
		void resetCallback()
		{
			outHolsterMoreCallback = false;
			outPostponeThisCallback = false;
		}
	}

	/** Timer task that drives the worker procedure on the networker thread */
	class NetClientTimerTask extends TimerTask
	{
		@Override
		public void run() {
			// Each Timer tick runs a heartbeat on the Timer's thread; if a heartbeat started by
			// frameMove is still running, heartbeat_Work sees its flag and the tick returns
			// without doing anything.
			NetClient.this.workerProc();
		}
	}
		
	/**
	 * One instance serves every frameMove call, so frameMove allocates no output record per call.
	 */
	private OutProcessUserWorkItem outProcessUserWorkItem = new OutProcessUserWorkItem();

	/**
	 * Drained under m_critSec by dumpEmergencyLog into a local queue.
	 */
	private Queue<EmergencyLogData> emergencyLogQueue = new LinkedList<EmergencyLogData>();
	
	/**
	 * connect() throws as soon as this is true, before taking any lock.
	 */
	private boolean _disposed = false;
    
    
    /**
     * Alarm for the reliable ping RMI to the server. connect() resets it, and when
     * NotifyServerConnectionHint arrives its interval is replaced by defaultTimeoutTime / 10 * 3.
     */
    private TimeAlarm reliablePing_Timer = new TimeAlarm(NetConfig.getDefaultNoPingTimeoutTimeMs());

	/**
	 * Time of the last short-interval pass; tcpAndUdp_DoForLongInterval runs the fragment boards'
	 * short work again once more than NetConfig.ReliableUdpHeartbeatIntervalMs has passed since
	 * it.
	 */
	private long tcpAndUdp_DoForShortInterval_lastTimeMs = 0L;
	/**
	 * Gates the long-interval pass in which UDP sockets drop stale queued packets and the TCP
	 * layer does its periodic work.
	 */
	private TimeAlarm removeTooOldUdpSendPacketQueueOnNeed_Timer = new TimeAlarm(NetConfig.UdpPacketBoardLongIntervalMs);
	private TimeAlarm processSendReadyRemotes_Timer = new TimeAlarm(NetConfig.EveryRemoteIssueSendOnNeedIntervalMs);
	private TimeAlarm processRecvReadyRemotes_Timer = new TimeAlarm(NetConfig.EveryRemoteRecvOnNeedIntervalMs);
	/**
	 * Outer lock of connect() and disconnect(), so a new connect cannot start while a disconnect
	 * is still polling for teardown; both take m_critSec inside it.
	 */
	private Object connectDisconnectPhaseLockObject = new Object();
	
	/**
	 * Once a connect-failure or disconnection event has been queued, this blocks any further one,
	 * so the user receives a single failure or leave notice per session. connect() and
	 * cleanupEvenUnstableSituation clear it.
	 */
	private boolean suppressSubsequentDisconnectionEvents = false;

	/**
	 * Counts UnreliablePing requests sent in this session; reset at connect and in cleanup.
	 */
	private long requestServerTimeCount = 0L;
	
	// 이 값은 ping값을 계산할 때 필요한 것이다.
	// local - dxServerTimeDiffMs = server.
	private long dxServerTimeDiffMs = 0;
	
	/**
	 * Smoothed server ping, half a round trip. 0 means nothing measured yet, so
	 * processMessage_UnreliablePong takes the first sample as it is and blends later ones with
	 * NetConfig.LagLinearProgrammingFactor.
	 */
	private int serverUdpRecentPingMs = 0;
	// 이 값은 ping값을 계산할 때 필요한 것이다.
	private long serverUdpLastPingMs = 0;

	/**
	 * UDP send count reported to the server by reportRealUdpCount through
	 * ReportC2SUdpMessageTrialCount.
	 */
	protected int toServerUdpSendCount = 0;
	// 최근에 udp 전송 횟수를 서버에 보고한 시각. 0이면 보고하지 않음.
	private long lastReportUdpCountTimeMs = 0;

	private Integer disconnectInvokeCount = 0;
	private Integer connectCount = 0;
	/**
	 * Time of the last UnreliablePing; requestServerTimeOnNeed compares the current time against
	 * it, and connect and cleanup reset it to 0.
	 */
	private long lastRequestServerTimeTimeMs = 0L;

	/** Current group of p2p associate */
	private Map<Integer, P2PGroup_C> p2pGroups = new HashMap<Integer, P2PGroup_C>();                    
    /**
     * Time of the last P2P ping report round; reportP2PPeerPingOnNeed waits
     * NetConfig.ReportP2PPeerPingTestIntervalMs after it. NotifyServerConnectionHint seeds it when
     * the ping test is enabled.
     */
    private long enablePingTestEndTimeMs = 0;
	/**
	 * Recomputed each connected heartbeat by heartbeat_EveryRemotePeer, scaled by the number of
	 * peers still trying to connect.
	 */
	protected long p2pConnectionTrialEndTimeMs = 0;
	protected long p2pHolepunchIntervalMs = 0;

	// Core internal version of this library.
	private int internalVersion = NetConfig.InternalNetVersion;
	/**
	 * -1 is a sentinel set when heartbeat_ConnectedCase logs its thirty-second warning. frameMove
	 * stops updating a -1 value and the warning test requires a value above 0, so the warning is
	 * logged once per session, until connect() resets this field.
	 */
	private long lastFrameMoveInvokedTimeMs = 0;			/// 이 값은 Client 에만 해당됨.

	// 서버에서 할당해 주는 값. Connect 전에는 0.
	private int localHostID = HostID.None;
    /**
     * Copy of the connect() argument made with clone(), with serverIP trimmed and an empty address
     * replaced by localhost; the handshake and connect-fail events read the server address and
     * user data from it.
     */
    private NetConnectionParam connectionParam = null;
	/// 최종적으로 미들레이어가 작업해야할 것들의 큐
	private Queue<FinalUserWorkItem> finalUserWorkItemQueue = new LinkedList<FinalUserWorkItem>();
	/**
	 * Items a callback asked to postpone; frameMove_PullPostponeeToFinalQueue appends them to
	 * finalUserWorkItemQueue at the start of the next frameMove.
	 */
	private Queue<FinalUserWorkItem> postponedFinalUserWorkItemQueue = new LinkedList<FinalUserWorkItem>();
	// 서버의 udp가 bind하고 있는 UdpSocket_C.
	protected UdpSocket_C toServerUdpSocket = null;
	
	// 서버와의 UDP 소켓 생성이 실패했는지 여부. 실패한 뒤에는 다시 만들지 않음.
	// set true by failure that turns C2S UDP into C2S TCP.
	// don't retry creating C2S UDP if this is turned on.
	private boolean toServerUdpSocketFailed = false;

	/**
	 * Messages sent to the local host with loopback enabled. loopbackRecvCompletionCase moves one
	 * per call into preFinalRecvQueue with remoteHostID set to the local host ID.
	 */
	private Queue<Message> loopbackFinalReceivedMessageQueue=new LinkedList<Message>();	

	// completely assembled Remote -> Local messages are placed here.
	private Queue<ReceivedMessage> preFinalRecvQueue = new LinkedList<ReceivedMessage>();
	
	protected MilisecTimer milisecTimer = new MilisecTimer();
	private Object timerStatusLockObject = new Object();

	/**
	 * Snapshot of milisecTimer refreshed at each heartbeat under timerStatusLockObject;
	 * getAbsoluteTimeMs returns this cached value, so time does not advance within one heartbeat.
	 * Ping arithmetic reads milisecTimer directly instead.
	 */
	private long absoluteTimeMs = 0;
	/**
	 * Elapsed time reported by milisecTimer at the last heartbeat; the holepunch, speed-hack and
	 * P2P ping cooldowns subtract it once per heartbeat.
	 */
	private long elapsedTimeMs = 0;
	/**
	 * Smoothed elapsed time, blended toward each new elapsed value with a factor of 0.3 at every
	 * heartbeat.
	 */
	private long recentElapsedTimeMs = 0;
	/**
	 * Volatile so the unlocked first test in getAbsoluteTimeMs sees a true written by another
	 * thread and skips the lock.
	 */
	private volatile boolean timerTouched = false;        
    protected NetSettings settings = new NetSettings();

	// used as the connection way to server.
	protected FallbackableUdpLayer_C toServerUdp_fallbackable = null;

	/** If true, log on */
	protected boolean enableLog = false;

	// remote peer list
	private Map<Integer, RemotePeer> remotePeers = new HashMap<Integer, RemotePeer>();
	// remote peer garbage
	private Map<Integer, RemotePeer> peerGarbages = new HashMap<Integer, RemotePeer>();

	// keep garbaged socket collector
	private List<UdpSocket_C> garbages = new ArrayList<UdpSocket_C>();

	// udp socket recycled, keyed by local port
	protected Map<Integer, UdpSocket_C> recycles = new HashMap<Integer, UdpSocket_C>();

	protected NetC2C_proxy c2cProxy = new NetC2C_proxy();

	protected NetC2S_proxy c2sProxy = new NetC2S_proxy();
	
	private S2CStub s2cStub = new S2CStub();
	private C2CStub c2cStub = new C2CStub();
	protected Random random = new Random();

	private ApplicationHint applicationHint = new ApplicationHint();

	// 성능 카운트.
	private NetClientStats netClientStats = new NetClientStats();

	/**
	 * Test multiplier set by TEST_EnableVirtualSpeedHack. The server ping interval and the
	 * speed-hack ping cooldown are divided by it, so 2 makes this client send those pings twice as
	 * often.
	 */
	private double virtualSpeedHackMultiplication = 1.0;

	/**
	 * Cool time of the speed hack detector ping. It may be changed by the
	 * server.
	 */
	//스피드핵 감지 ping 날리는 cooltime. 만일 InfiniteCoolTimeMs 이면 스피드핵 감지 ping 기능을 끄겠다는 뜻.
	private long speedHackDetectorPingCooltimeMs = NetConfig.EnableSpeedHackDetectorByDefault ? 0
			: NetConfig.InfiniteCoolTimeMs;
	/**
	 * Refreshed on every TCP read that returns data. heartbeat_ConnectedCase ends the session when
	 * the current time minus this exceeds settings.defaultTimeoutTime.
	 */
	private long lastTcpStreamReceivedTimeMs = 0L;

	/**
	 * Exists only while connected with useNetworkerThread on. getServerConnectionState,
	 * updateP2PGroup_MemberJoin and ShutdownTcpAck treat the mode flag and this field as a pair
	 * that must agree.
	 */
	private Timer workerThreadTimer = null;

	// 서버와의 P2P 연결도 된것처럼 해주는 객체.
	private ServerAsSendDest serverAsSendDest=null;
	
	// Orders send destinations when duplicates are removed.
	private SortISendDestComparator sendDestComparator=new SortISendDestComparator();
	/**
	 * Tag of the local host, read and written by getHostTag and setHostTag when the host ID equals
	 * localHostID.
	 */
	private Object hostTag = null;
	private boolean firstRecvDisregard = false;
	private int disregardOffset = 0;
	/**
	 * Sequence counters for traffic encrypted to or decrypted from the local host itself and the
	 * server. Being char, they are 16-bit unsigned and wrap from 65535 to 0 on increment.
	 */
	private char selfEncryptCount = 0;
	private char selfDecryptCount = 0;
	private char toServerEncryptCount = 0;
	private char toServerDecryptCount = 0;
	
	// If true, sending is refused while the worker thread timer is missing.
	private boolean useNetworkerThread=false;


	/**
	 * In caller-driven mode heartbeat_Work runs a heartbeat only when more than
	 * NetConfig.ClientHeartbeatIntervalMs has passed since this time.
	 */
	private long lastHeartbeatTimeMs = 0;
	/**
	 * Local UDP port pool from the connect parameters. createUdpSocket moves a port from unused to
	 * used when a bind succeeds, and doGarbageCollect moves it back once that socket is closed.
	 */
	private List<Integer> unusedUdpPorts = new ArrayList<Integer>();
	private List<Integer> usedUdpPorts = new ArrayList<Integer>();
	/**
	 * Set only while no asynchronous callback can occur, that is while Disconnected; each callback
	 * site checks it for null.
	 */
	private INetClientEvent eventSink = null;
	/**
	 * Replaced with a new task whenever a Timer is created, because a TimerTask can be scheduled
	 * only once.
	 */
	private NetClientTimerTask timerTask = new NetClientTimerTask();



	
	/**
	 * Start of the current TCP connect attempt, measured against
	 * NetConfig.TcpSocketConnectTimeoutMs in heartbeat_Connecting.
	 */
	private long issueConnectStartTimeMs = 0;
	
	/**
	 * Heartbeats spent since the last state change; heartbeat_Disconnecting does its one-time
	 * socket teardown only when the count reaches 1.
	 */
	private volatile int disconnectingModeHeartbeatCount = 0;
	/**
	 * Time of the last state change; heartbeat_Disconnecting measures its unfinished-teardown
	 * warning from it.
	 */
	private long disconnectingModeStartTimeMs = 0;
	private volatile boolean disconnectingModeWarned = false;
	
	/**
	 * Nonzero once disconnect() has sent ShutdownTcp. heartbeat_Connected_AfterLock moves to
	 * Disconnecting when more than gracefulDisconnectTimeoutMs has passed since it, and
	 * ShutdownTcpAck moves it to the current time.
	 */
	private long shutdownIssuedTimeMs = 0;

	private long gracefulDisconnectTimeoutMs = 0;
	
	/**
	 * Read through getState and changed through setState. Only connect() and initWorker assign it
	 * directly, and that is how the state returns from Disconnected, the last ordinal, to
	 * IssueConnect.
	 */
	private volatile WorkerState state_USE_FUNC = WorkerState.Disconnected;
	/**
	 * Reentrancy flag for heartbeat_Work: a heartbeat that starts while another is running returns
	 * at once.
	 */
	private Boolean heartbeatDoing = false;

	/**
	 * One selector for the server TCP channel, the server UDP socket and every peer UDP socket.
	 * processSelect polls it with selectNow, and connect() closes any previous one and opens a new
	 * one.
	 */
	protected Selector selector = null;
	/**
	 * Set by application callbacks through holsterMoreCallbackUntilNextFrameMove and
	 * postponeThisCallback. doOneUserWorkItem clears both before a user-message or local-event
	 * callback and copies them into the work item output after it.
	 */
	protected boolean holsterMoreCallback_FORONETHREADEDMODEL = false;
	protected boolean postponeThisCallback_FORONETHREADEDMODEL = false;
	
	/**
	 * Attaches the two proxies and two stubs so that incoming RMIs reach S2CStub and C2CStub and
	 * outgoing ones can be sent. initWorker leaves the state at Disconnected.
	 */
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
		// Takes effect only inside a callback run from frameMove: frameMove_FinalUserWorkItem
		// stops after the current item and leaves the remaining items queued for the next
		// frameMove call.
		holsterMoreCallback_FORONETHREADEDMODEL = true;
	}

	/** It holsters this ready callback */
	public void postponeThisCallback(){
		// The current item is appended to postponedFinalUserWorkItemQueue with its read offset
		// rewound and is delivered again on the next frameMove call.
		postponeThisCallback_FORONETHREADEDMODEL = true;
	}
		
	/** Outgoing connection to server */
	private WorkerState getState(){
		return state_USE_FUNC;
	}

	/** Outgoing connection to server. The state only moves forward. */
	private void setState(WorkerState value){
		// Ordinals are compared, so a request for an earlier or equal state is ignored; for
		// example Disconnecting followed by a request for Connected keeps Disconnecting. Each
		// accepted change resets the heartbeat count, the change time and the warned flag, which
		// heartbeat_Disconnecting relies on.
		if(value.ordinal() > state_USE_FUNC.ordinal())
		{
			this.disconnectingModeHeartbeatCount = 0;
			this.state_USE_FUNC = value;
			disconnectingModeStartTimeMs = getAbsoluteTimeMs();
			disconnectingModeWarned = false;
		}
	}

	/** Returns the absolute time in millisecond, starting the internal timer on first use. It is different from absolute system clock time. */
	public long getAbsoluteTimeMs() {
		// Double-checked: the first caller starts milisecTimer if it is stopped and seeds the
		// cached time. Later calls return the snapshot taken at the last heartbeat without
		// locking.
		if(timerTouched == false)
		{
			synchronized(timerStatusLockObject)
			{
				if(timerTouched == false && milisecTimer.isStopped() == true)
				{
					milisecTimer.start();
					
					absoluteTimeMs = milisecTimer.getAbsoluteTimeMs();
				}

				timerTouched = true;
			}
		}
		return absoluteTimeMs;
	}
	
	/** Returns the passed time in millisecond. The value's relativity is internal timer system.  */
	protected long getElapsedTimeMs() {
		// Elapsed time captured at the last heartbeat, not time since a fixed point.
		return elapsedTimeMs;
	}
	
	/** Returns whether this instance has network worker thread or not. */
	public boolean useNetworkerThread() {
		return useNetworkerThread;
	}

	/** Set whether this instance has internal network worker thread inside of it. */
	public void useNetworkerThread(boolean value) {
		useNetworkerThread = value;
		
		// Turning the mode on while Disconnected only records the choice, because connect()
		// creates the Timer. Turning it off cancels a running Timer, so heartbeats then come only
		// from frameMove.
		if(useNetworkerThread == true)
		{
			// While disconnected, connect() creates the timer.
			if(workerThreadTimer == null && getState() != WorkerState.Disconnected)
			{
				workerThreadTimer = new Timer();				
				// scheduleAtFixedRate throws IllegalArgumentException for a period of zero or
				// less, so the interval is raised to at least 1 ms.
				// A TimerTask runs on one timer only, so each new timer gets a new task.
				workerThreadTimer.scheduleAtFixedRate(timerTask = new NetClientTimerTask(), new Date(), Math.max(1L, NetConfig.ClientHeartbeatIntervalMs));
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
		return settings.defaultTimeoutTime * 300;
	}

	/** Local address used to send ping to Server-UDP interface */
	protected InetSocketAddress getToServerUdpSocketLocalAddr() {
		// The unassigned address stands in until the server UDP socket exists, so
		// isLocalHostBehindNat and the address lookups can compare addresses without a null check.
		return this.toServerUdpSocket == null ? NetUtil.makeUnassignedInetSocketAddress() : this.toServerUdpSocket.localAddr;	
	}

	/** Address of local-udp socket seen at the server side */
	protected InetSocketAddress getToServerUdpSocketAddrAtServer() {
		return this.toServerUdpSocket != null ? this.toServerUdpSocket.addrOfHereAtServer : NetUtil.makeUnassignedInetSocketAddress();
	}
	
	

	/** Returns the server time estimated through the given peer, or through the server if the peer is unknown */
	protected long getIndirectServerTimeMs(int peerHostID) {
		// Reads milisecTimer directly rather than the heartbeat snapshot, so the result is current
		// at the moment of the call. Asking about a known peer also sets its jitDirectP2PNeeded
		// flag, which requests a direct P2P connection on demand.
		synchronized(m_critSec){
			// P2P peer가 존재하면 그 peer를 통한 time 차이를 쓴다.
			// 그렇지 않은 경우 server와의 time 차이를 쓴다.
	
			long now = milisecTimer.getAbsoluteTimeMs();
			long serverTime;
	
			RemotePeer peer = getPeerByHostID(peerHostID);
			if (peer != null) {
				peer.jitDirectP2PNeeded=true; // remote peer flag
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
			return remotePeers.get(hostID);
		}
	}

	/**
	 * Linear scan matching the address the peer's holepunched traffic arrives from. Garbaged peers
	 * are skipped, so a discarded peer sharing the address is never returned.
	 */
	protected RemotePeer getPeerByUdpAddr(InetSocketAddress udpAddr) {
		synchronized (m_critSec) {
			for (RemotePeer peer : remotePeers.values()) {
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
		// An unknown host ID returns null rather than throwing; doOneUserWorkItem and
		// processMessage_Rmi pass that null straight to the stubs.
		synchronized (m_critSec) {
			if (hostID == HostID.Server) {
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
	@param tag tag object value
	@return return true if success, or false if no remote peer has the host ID */
	public boolean setHostTag(int hostID, Object tag) {
		synchronized (m_critSec) {
			boolean result = true;

			if (hostID == HostID.Server) {
				this.serverAsSendDest.hostTag = tag;
				result = true;
			} else if (hostID == this.localHostID) {
				this.hostTag = tag;
				result = true;
			} else {
				RemotePeer remotePeer = getPeerByHostID(hostID);
				if (remotePeer != null) {
					remotePeer.hostTag = tag;
					result = true;
				} else {
					result = false;
				}
			}

			return result;
		}
	}

	/**
	 * Unlike garbagePeer, this neither marks the peer garbaged nor moves it to peerGarbages;
	 * heartbeat_Disconnecting uses it while removing each peer from the map. A relayed peer's
	 * socket is discarded, while a direct peer's socket is parked in recycles.
	 */
	private void removePeer(RemotePeer peer) {
		if (peer.getToPeerUdpSocket() != null) {
			if (peer.relayedP2P())
				garbageSocket(peer.getToPeerUdpSocket());
			else
				recycleUdpSocket(peer.getToPeerUdpSocket());
			peer.udpSocket = null;
		}
		peer.owner = null;
	}

	/**
	 * Sends every parked socket through garbageSocket, which calls onCloseSocketAndMakeOrphan on
	 * it, and then empties the recycle map.
	 */
	void allClearRecycleToGarbage() {
		for (UdpSocket_C socket : this.recycles.values()) {
			garbageSocket(socket);
		}
		this.recycles.clear();
	}

	/**
	 * Returns the client to its pre-connect defaults: layer references are dropped, recycled
	 * sockets go to garbage and the garbage list is then cleared, and the selector is closed. The
	 * state is left as it is; callers set it. heartbeat_Disconnecting passes false so that events
	 * queued during teardown, such as the leave event, still reach the next frameMove.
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

		this.suppressSubsequentDisconnectionEvents = false;
		this.requestServerTimeCount = 0;
		this.dxServerTimeDiffMs = 0;
		this.serverUdpRecentPingMs = 0;
		this.serverUdpLastPingMs = 0;
		this.lastRequestServerTimeTimeMs = 0;
		this.p2pGroups.clear();
		this.p2pConnectionTrialEndTimeMs = NetConfig.getP2PHolepunchEndTimeMs();
		this.p2pHolepunchIntervalMs = NetConfig.P2PHolepunchIntervalMs;
		// Seeding it with the interval keeps it above 0, which reportRealUdpCount requires before
		// it reports anything.
		this.lastReportUdpCountTimeMs = NetConfig.ReportRealUdpCountIntervalMs;
		this.netClientStats = new NetClientStats();
		this.internalVersion = NetConfig.InternalNetVersion;
		this.settings = new NetSettings();
		this.serverInstanceGuid = Guid.Empty;
		this.preFinalRecvQueue.clear();
		this.toServerUdpSocketFailed = false;
		this.loopbackFinalReceivedMessageQueue.clear();

		this.localHostID = HostID.None;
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

		// Validation happens inside both locks and before any connection state is touched, so a
		// rejected call throws without changing the session.
		synchronized (connectDisconnectPhaseLockObject) {
			synchronized (connectCount) {
				connectCount++;
			}

			synchronized (m_critSec) {
				// Only Disconnected is accepted; a client that is still connecting or
				// disconnecting throws instead of queuing a second attempt.
				if (getState() != WorkerState.Disconnected) {
					throw new RuntimeException(String.format("Wrong state(%s)! Disconnect() or GetServerConnectionState() may be required.", getState().toString()));
				}
				if(this.workerThreadTimer!=null) {
					throw new RuntimeException("thread is not null!!");
				}
				if (this.toServerUdpSocket != null || this.toServerUdp_fallbackable != null) {
					throw new RuntimeException("Unstability in Connect #1!");
				}

				// Rejects targets that cannot name one server: the any-address, the broadcast
				// address, and ports 0 and 65535.
				if ("0.0.0.0".equals(param.serverIP)
						|| param.serverPort == 0
						|| param.serverPort == 65535
						|| "255.255.255.255".equals(param.serverIP))
				{
					throw new RuntimeException(ErrorInfo.typeToString(ErrorType.UnknownAddrPort));
				}

				// Timers and counters are reset so that leftovers from an earlier session cannot
				// fire pings, timeouts or reports right away.
				removeTooOldUdpSendPacketQueueOnNeed_Timer.reset(getAbsoluteTimeMs());
				processSendReadyRemotes_Timer.setInterval(NetConfig.EveryRemoteIssueSendOnNeedIntervalMs);
				processSendReadyRemotes_Timer.reset(getAbsoluteTimeMs());
				reliablePing_Timer.reset(getAbsoluteTimeMs());
				finalUserWorkItemQueue.clear();
				postponedFinalUserWorkItemQueue.clear();
				this.lastTcpStreamReceivedTimeMs = getAbsoluteTimeMs();
				this.p2pConnectionTrialEndTimeMs = NetConfig.getP2PHolepunchEndTimeMs();
				this.p2pHolepunchIntervalMs = NetConfig.P2PHolepunchIntervalMs;

				// The timer is restarted so time for the new session counts from here;
				// getAbsoluteTimeMs keeps returning the cached snapshot until the next heartbeat
				// refreshes it.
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
				localHostID = HostID.None;
				this.firstRecvDisregard = false;
				this.disregardOffset = 0;

				unusedUdpPorts.clear();
				usedUdpPorts.clear();

				// Every port must be positive and appear once; for example a pool of {5000, 5000}
				// or {0} throws InvalidPortPool. An empty pool is accepted and makes
				// createUdpSocket bind port 0.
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

				// A failure to open the selector or to build the TCP layer is rethrown as a
				// RuntimeException, leaving the state Disconnected.
				try {
					selector = Selector.open();

					this.toServerTcpLayer = new TcpLayer_C();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}

				this.suppressSubsequentDisconnectionEvents = false;
				this.connectionParam = (NetConnectionParam)param.clone();

				this.connectionParam.serverIP = this.connectionParam.serverIP.trim();
				if(this.connectionParam.serverIP.isEmpty())
				{
					this.connectionParam.serverIP = "localhost";
				}

				// Created before the state changes, so every heartbeat path that sends unreliably
				// can rely on the fallback layer.
				this.toServerUdp_fallbackable = new FallbackableUdpLayer_C(this);

				// Assigned directly because setState only moves forward and Disconnected is the
				// last ordinal.
				state_USE_FUNC = WorkerState.IssueConnect;

				// In threaded mode a daemon Timer starts heartbeats immediately. Otherwise nothing
				// happens until the caller's frameMove runs a heartbeat, which then issues the TCP
				// connect.
				if(useNetworkerThread())
				{
					workerThreadTimer = new Timer(true);
					workerThreadTimer.scheduleAtFixedRate(timerTask = new NetClientTimerTask(), new Date(), Math.max(1L, NetConfig.ClientHeartbeatIntervalMs));
					// 이 timer는 필요할 때 생성한다. 이것이 null이면 thread가 돌아가지 않는 걸로.
				}
			}// lock

			// Always true: invalid input throws, and the actual outcome arrives later as a
			// ConnectServerSuccess or ConnectServerFail local event.
			return true;
		}
	}

	/**
	 * Uses the default graceful timeout and an empty comment.
	 */
	public void disconnect() {
		disconnect(NetConfig.DefaultGracefulDisconnectTimeoutMs, new ByteArray());
	}
	/**
	 * True when assertions are disabled. Each assert(assertionsOff) therefore fails only in runs
	 * with assertions enabled, trapping a path that should not happen, while normal runs just take
	 * the return that follows.
	 */
	private final static boolean assertionsOff = !NetClient.class.desiredAssertionStatus();

	/**
	 * Balances the leaveEventCount increment made by P2PGroup_MemberLeave once the DelMember
	 * callback has run; doGarbageCollect drops a garbaged peer from peerGarbages only when its
	 * count is back to 0.
	 */
	void decreaseLeaveEventCount(int rpid)
	{
		// Disconnect 상황일 때는 peer가 없을 수 있다.
		synchronized (m_critSec)
		{
			RemotePeer rp = getPeerByHostID(rpid);
			if (rp != null)
			{
				rp.leaveEventCount--;
			}
		}
	}


	/**
	 * Blocks until teardown finishes or the timeout passes, polling every 10 ms after the first
	 * pass. In caller-driven mode the loop drives heartbeats itself through frameMove, which also
	 * delivers queued callbacks on the calling thread.
	 */
	public void disconnect(long localGracefulDisconnectTimeoutMs, ByteArray comment)
	{
		synchronized(connectDisconnectPhaseLockObject)
		{
			boolean issueDisconnectDone = false;

			synchronized (disconnectInvokeCount)
			{
				disconnectInvokeCount++;
			}

			long t1 = System.currentTimeMillis();
			// At least 100000 ms: a 3000 ms graceful timeout still waits up to 100000 ms, while
			// 60000 ms allows 120000 ms.
			long timeOut = Math.max(2 * localGracefulDisconnectTimeoutMs, 100000);

			if (enableLog || settings.emergencyLogLineCount > 0)
			{
				log(TraceID.System, String.format("Client %d : User call CNetClient.Disconnect.", localHostID));
			}

			// The first pass skips the sleep, so an already-disconnected client returns at once.
			int waitCount = 0;
			while (true)
			{
				synchronized(m_critSec)
				{
					// 워커 스레드가 없는 모드에서는 여기서 직접 frameMove를 호출한다.
					if (!useNetworkerThread())
					{
						frameMove(null);
					}

					// 종료 조건 체크
					if (getState() == WorkerState.Disconnected && garbages.size() == 0)
					{
						// All done.
						cleanupEvenUnstableSituation(true);
						break;
					}

					if (System.currentTimeMillis() - t1 > timeOut)
					{
						// graceful disconnect 타임아웃이 넘어가면 그냥 날려 버린다.
						setState(WorkerState.Disconnected);
						cleanupEvenUnstableSituation(true);
						break;
					}

					// The request is made only on the first pass; later passes just poll for
					// completion.
					if (!issueDisconnectDone)
					{
						issueDisconnectDone = true;

						// 연결된 상태면 shutdown을 요청한다.
						if (getState() == WorkerState.Connected)
						{
							// heartbeat_Connected_AfterLock compares against this time to force
							// Disconnecting when the server does not finish the graceful close in
							// time.
							shutdownIssuedTimeMs = getAbsoluteTimeMs();
							gracefulDisconnectTimeoutMs = localGracefulDisconnectTimeoutMs;

							c2sProxy.ShutdownTcp(HostID.Server, RmiContext.ReliableSendForPN, comment);
						}
						else if (getState().ordinal() < WorkerState.Connected.ordinal())
						{
							// 접속 도중에 접속 해제 명령을 하면 graceful disconnect 없이 Disconnecting 상태로 바꾼다.
							setState(WorkerState.Disconnecting);
						}
					}
				}
				if (waitCount > 0)
				{
					try
					{
						Thread.sleep(10);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				waitCount++;
			}

			// Cancelled only after the loop, so in threaded mode the timer keeps running
			// heartbeats while the loop waits.
			if (workerThreadTimer != null)
			{
				workerThreadTimer.cancel();
				workerThreadTimer = null;
			}

			milisecTimer.stop();

			// 혹시 위에서 cleanup을 호출하지 못한 비정상 상황에 대비
			synchronized (m_critSec)
			{
				cleanupEvenUnstableSituation(true);
			}
		}
	}

	// 쌓여 있는 user work item을 처리한다.
	// out FrameMoveResult outResult : 선택적 파라메터. 처리한 메시지의 갯수를 얻어온
	// 다.
	public void frameMove(FrameMoveResult outResult)
	{
		// Runs a heartbeat first, so in caller-driven mode sockets are polled and the state
		// advances at the caller's pace. In threaded mode this call also heartbeats unless a timer
		// tick is in the middle of one.
		heartbeat_Work();

		// 타이머가 동작 중일 때만 마지막 frameMove 호출 시각을 갱신한다.
		if (lastFrameMoveInvokedTimeMs != -1 &&
				milisecTimer.isStopped() == false)
		{
			lastFrameMoveInvokedTimeMs = getAbsoluteTimeMs();
		}

		// Postponed items are appended after items already waiting, so they are delivered after
		// messages and events queued since the previous frameMove.
		frameMove_PullPostponeeToFinalQueue();
		frameMove_FinalUserWorkItem(outResult);
	}

	void frameMove_PullPostponeeToFinalQueue()
	{
		// 미뤄둔 work item을 처리 큐로 옮긴다.
		synchronized (m_critSec)
		{
			finalUserWorkItemQueue.addAll(postponedFinalUserWorkItemQueue);
			postponedFinalUserWorkItemQueue.clear();
		}
	}
	;

	// final user work item queue를 처리한다.
	void frameMove_FinalUserWorkItem(FrameMoveResult outResult)
	{
		// The loop ends when the queue is empty or a callback holsters. A postponed item is
		// requeued and the loop moves on to the next item, so one postponement does not stop the
		// rest.
		OutProcessUserWorkItem output = outProcessUserWorkItem;
		output.resetCount();

		do
		{
			FinalUserWorkItem workItem = popFinalUserWorkItem();
			if (workItem == null)
			{
				break;
			}

			output.resetCallback();

			doOneUserWorkItem(workItem, output);

			// 이 작업을 미뤄달라면 다음 frameMove 때 처리되도록 미룬다.
			if (output.outPostponeThisCallback)
			{
				postponeFinalUserWorkItem(workItem);
			}
		} while (!output.outHolsterMoreCallback);

		// 옵션인 리턴값을 채워준다.
		if (outResult != null)
		{
			outResult.processedMessageCount = output.rmiProcessedCnt;
			outResult.processedEventCount = output.eventProcessedCnt;
		}
	}
	void postponeFinalUserWorkItem(FinalUserWorkItem workItem)
	{
		synchronized (m_critSec)
		{
			postponedFinalUserWorkItemQueue.add(workItem);

			// 다음번 frameMove 때 처리될 것을 대비해 읽기 포인터를 초기화한다.
			workItem.unsafeMessage.getReadOnlyMessage().setReadOffset(0);
		}
	}

	////////////////// UserWorkItem 처리
	// 1개의 userWorkItem을 처리한다.
	void doOneUserWorkItem(FinalUserWorkItem workItem, OutProcessUserWorkItem output)
	{
		// Dispatches by item type: RMI items go to every attached stub, user messages to
		// onReceivedUserMessage, and local events to the matching INetClientEvent callback.
		// Exceptions from callbacks are reported through onException instead of leaving frameMove.
		switch (workItem.type)
		{
			case RMI:
			{
				boolean processed = false;

				// 메시지를 RMI와 RPC 스텁에게 돌린다.

				ReceivedMessage ri = workItem.unsafeMessage;
				int oldReadPointer = ri.getReadOnlyMessage().getReadOffset();
				// Items enter the queue at offset 0, either newly built or rewound when postponed,
				// and each stub is given the message from that same start.
				if (assertionsOff == false && oldReadPointer != 0)
				{
					throw new AssertionError();
				}

				// local host tag
				Object localHostTag = getHostTag(ri.remoteHostID);

				int rmiID = 0;
				{
					Message msgContent = ri.getReadOnlyMessage();
					boolean readRmiID = true;
					try
					{
						rmiID = msgContent.readRmiID();
					}
					catch (Exception e)
					{
						// RMI ID를 읽지 못하면 스텁 처리를 건너뛴다.
						readRmiID = false;
					}

					if (readRmiID)
					{
						// Every stub sees the message, not only the first one that accepts it:
						// processed ORs their results and rmiProcessedCnt counts each accepting
						// stub, so two accepting stubs count 2.
						for (int j = 0; j < stubList_NOCSLOCK.size(); j++)
						{
							RmiStub s = stubList_NOCSLOCK.get(j);
							try
							{
								// 메시지 읽기 포인터를 다시 원위치 하고, 각 스텁에게 처리 완료 여부를 묻는다.
								msgContent.setReadOffset(oldReadPointer);

								// 플래그 리셋
								s.holsterMoreCallback_FORONETHREADEDMODEL = false;
								s.postponeThisCallback_FORONETHREADEDMODEL = false;

								boolean turnprocessed = s.processReceivedMessage(ri, localHostTag);
								// 여러 스텁이 처리할 수 있으므로 처리되어도 중단하지 않는다.


								processed |= turnprocessed;

								// 플래그 설정
								output.outHolsterMoreCallback |= s.holsterMoreCallback_FORONETHREADEDMODEL;
								output.outPostponeThisCallback |= s.postponeThisCallback_FORONETHREADEDMODEL;

								if (turnprocessed)
								{
									output.rmiProcessedCnt++;
								}
							}
							catch (Exception e)
							{
								if (eventSink != null)
								{
									eventSink.onException(ri.remoteHostID, e);
								}
							}
						}
					}

					// When no stub accepted it, onNoRmiProcessed receives the ID read, or 0 when
					// the ID could not be read.
					if (processed == false)
					{
						// 읽기 포인터를 원복 해야함. 반드시!!
						msgContent.setReadOffset(oldReadPointer);

						// can't find matched RMI
						if (eventSink != null)
						{
							output.eventProcessedCnt++;
							eventSink.onNoRmiProcessed(rmiID);
						}
					}
				}
			} // end RMI case.
			break;

			case UserMessage:
			{
				// Unlike RMI items, user messages go straight to the sink without the stubs; the
				// payload runs from the current read offset to the end of the message.
				ReceivedMessage ri = workItem.unsafeMessage;

				// local host tag
				Object localHostTag = getHostTag(ri.remoteHostID);

				Message msgContent = ri.getReadOnlyMessage();

				if (eventSink != null)
				{
					try
					{
						// 읽기 위치 이후의 user data 길이
						int payloadLength = msgContent.getLength() - msgContent.getReadOffset();

						// 플래그 리셋
						holsterMoreCallback_FORONETHREADEDMODEL = false;
						postponeThisCallback_FORONETHREADEDMODEL = false;

						RmiContext rmiContext = new RmiContext();
						rmiContext.sentFromHostID = ri.remoteHostID;
						rmiContext.relayed = ri.relayed;
						rmiContext.hostTag = localHostTag;

						// user data만 별도 버퍼로 복사해서 콜백에 전달.
						ByteArray callBackArray = new ByteArray();
						// A new buffer sized to the payload is filled, so the callback gets its
						// own array; for example a 40-byte message read from offset 0 copies all
						// 40 bytes.
						callBackArray.setCount(payloadLength);
						System.arraycopy(msgContent.getData().data, msgContent.getReadOffset(), callBackArray.data, 0, payloadLength);

						// 콜백 호출

						eventSink.onReceivedUserMessage(ri.remoteHostID, rmiContext, callBackArray.data);

						// 플래그 설정
						output.outHolsterMoreCallback |= holsterMoreCallback_FORONETHREADEDMODEL;
						output.outPostponeThisCallback |= postponeThisCallback_FORONETHREADEDMODEL;
						output.rmiProcessedCnt++;
					}
					catch (Exception e)
					{
						// payload를 꺼내지 못하면 잘못된 패킷 형식으로 처리한다.
						ErrorInfo err = new ErrorInfo();
						err.errorType = ErrorType.InvalidPacketFormat;
						err.comment = "Invalid payload size in User Message!";
						enqueError(err);
					}
				}
			}
			break;

			case LocalEvent:
			{// 일어난 이벤트의 종류를 따진다. 사용자 정의 랑은 관계 없다.
				LocalEvent localEvent = workItem.localEvent;

				try
				{
					// 플래그 리셋
					holsterMoreCallback_FORONETHREADEDMODEL = false;
					postponeThisCallback_FORONETHREADEDMODEL = false;

					boolean processed = true;
					switch (localEvent.type)
					{
						case ConnectServerSuccess:
						{
							if (eventSink != null)
							{
								ConnectLocalEvent connLocalEvent = (ConnectLocalEvent)localEvent;

								// userData is wrapped in a new ByteArray only when it has a
								// backing array; otherwise onJoinServerComplete receives null.
								ByteArray tempByteArray = null;

								if (connLocalEvent.userData.data != null)
								{
									tempByteArray = new ByteArray(connLocalEvent.userData.data, connLocalEvent.userData.getCount());
								}


								eventSink.onJoinServerComplete(new ErrorInfo(), tempByteArray);
							}
						}
						break;
						case ConnectServerFail:
						{
							if (eventSink != null)
							{
								ConnectLocalEvent connLocalEvent = (ConnectLocalEvent)localEvent;

								// The failure path hands over the event's own error info and
								// userData without copying.
								eventSink.onJoinServerComplete(connLocalEvent.errorInfo, connLocalEvent.userData);
							}
						}
						break;
						case ClientServerDisconnect:
						{
							if (eventSink != null)
							{
								eventSink.onLeaveServer(localEvent.errorInfo);
							}
						}
						break;
						case AddMember:
						{
							if (eventSink != null)
							{
								MemberLocalEvent memLocalEvent = (MemberLocalEvent)localEvent;

								eventSink.onP2PMemberJoin(memLocalEvent.memberHostID, memLocalEvent.groupHostID, memLocalEvent.memberCount, memLocalEvent.customField);
							}
						}
						break;
						case DelMember:
						{
							if (eventSink != null)
							{
								MemberLocalEvent memLocalEvent = (MemberLocalEvent)localEvent;

								eventSink.onP2PMemberLeave(memLocalEvent.memberHostID, memLocalEvent.groupHostID, memLocalEvent.memberCount);

								// view에서 빠진 것을 확인하면 카운트 감소.
								decreaseLeaveEventCount(memLocalEvent.memberHostID);
							}
						}
						break;
						case DirectP2PEnabled:
						{
							if (eventSink != null)
							{
								// Direct P2P is always reported with Ok, while RelayP2PEnabled
								// carries the reason queued by enqueFallbackP2PToRelayEvent.
								eventSink.onChangeP2PRelayState(localEvent.errorInfo.remote, ErrorType.Ok);
							}
						}
						break;
						case RelayP2PEnabled:
						{
							if (eventSink != null)
							{
								eventSink.onChangeP2PRelayState(localEvent.errorInfo.remote, localEvent.errorInfo.errorType);
							}
						}
						break;
						case SynchronizeServerTime:
						{
							if (eventSink != null)
							{
								eventSink.onSynchronizeServerTime();
							}
						}
						break;
						case Error:
						{
							if (eventSink != null)
							{
								eventSink.onError(localEvent.errorInfo);
							}
						}
						break;
						case Warning:
						{
							if (eventSink != null)
							{
								eventSink.onWarning(localEvent.errorInfo);
							}
						}
						break;
						case ServerUdpChanged:
						{
							if (eventSink != null)
							{
								eventSink.onChangeServerUdpState(localEvent.errorInfo.errorType);
							}
						}
						break;
						// An unknown event type returns without setting output flags or counts.
						default:
							return;
					}

					// 플래그 설정
					output.outHolsterMoreCallback = holsterMoreCallback_FORONETHREADEDMODEL;
					// Plain assignment rather than OR, since resetCallback already cleared both
					// flags before this item.
					output.outPostponeThisCallback = postponeThisCallback_FORONETHREADEDMODEL;


					if (processed)
					{
						output.eventProcessedCnt++;
					}
				}
				catch (Exception e)
				{
					if (eventSink != null)
					{
						eventSink.onException(localHostID, e);
					}
				}
			}
			break;

			default:
				break;
		}
	}

	// out UserWorkItem을 하나 꺼내서 리턴한다.
	// 리턴 값 : 처리할 Work Item이 없으면 null
	FinalUserWorkItem popFinalUserWorkItem()
	{
		// poll returns null on an empty queue, which ends the frameMove loop.
		synchronized(m_critSec)
		{
			return finalUserWorkItemQueue.poll();
		}
	}

	// groupHostID 그룹 멤버 리스트를 가져온다.
	// groupHostID 그룹은 로컬 peer가 가입 중이여햐 한다.
	public void getGroupMembers(int groupHostID, HostIDArray output)
	{
		// The output is cleared even when the group is unknown, so an unknown ID yields an empty
		// list. Member IDs include the local host and the server when they are entries of the
		// group.
		output.clear();

		synchronized(m_critSec)
		{
			P2PGroup_C g = getP2PGroupByHostID_Internal(groupHostID);
			if (g != null)
			{
				output.addAll(g.members.keySet());
			}
		}
	}

	P2PGroup_C getP2PGroupByHostID_Internal(int groupHostID)
	{
		synchronized(m_critSec)
		{
			return p2pGroups.get(groupHostID);
		}
	}

	// 현재 가입된 P2P 그룹들을 가져온다.
	public void getLocalJoinedP2PGroups(HostIDArray output)
	{
		output.clear();
		synchronized(m_critSec)
		{
			output.addAll(p2pGroups.keySet());
		}
	}

	// 통계 자료를 가져온다
	public void getStats(NetClientStats outVal)
	{
		// Copies the counters field by field into the caller's object. remotePeerCount counts
		// every entry in remotePeers, including peers marked garbaged, which stay in the map.
		synchronized(m_critSec)
		{
			outVal.totalTcpReceiveBytes = netClientStats.totalTcpReceiveBytes;
			outVal.totalTcpSendBytes = netClientStats.totalTcpSendBytes;
			outVal.totalUdpSendCount = netClientStats.totalUdpSendCount;
			outVal.totalUdpSendBytes = netClientStats.totalUdpSendBytes;
			outVal.totalUdpReceiveCount = netClientStats.totalUdpReceiveCount;
			outVal.totalUdpReceiveBytes = netClientStats.totalUdpReceiveBytes;

			// 로컬 정보에서 백업된 peer 숫자.
			outVal.remotePeerCount = remotePeers.size();

			// realUdp
			outVal.serverUdpEnabled = toServerUdp_fallbackable != null ? toServerUdp_fallbackable.isRealUdpEnabled() : false;

			// 다이랙트 p2p
			outVal.directP2PEnabledPeerCount = 0;
			Iterator<RemotePeer> itr = remotePeers.values().iterator();
			while (itr.hasNext())
			{
				RemotePeer peer = itr.next();
				if (peer.relayedP2P() == false)
				{
					outVal.directP2PEnabledPeerCount++;
				}
			}
		}
	}

	// P2P 그룹 멤버들(로컬 피어 포함)의 인다이랙트 서버 시간 diff 평균으로 그룹 서버 시간을 구한다.
	// 그룹이 없으면 서버 시간을 돌려준다.
	public long getP2PServerTimeMs(int groupHostID)
	{
		// The local difference counts as one sample and each group member adds one; for example a
		// local difference of 100 with members at 100 and 160 gives a count of 3 and an average of
		// 120, so the result is the local clock minus 120. Integer division truncates the average.
		synchronized(m_critSec)
		{
			int count = 1;
			long diffSum = getIndirectServerTimeDiffMs();

			P2PGroup_C group = getP2PGroupByHostID_Internal(groupHostID);

			long timeMs;
			if (group != null)
			{
				Iterator<IP2PGroupMember> itr = group.members.values().iterator();
				while (itr.hasNext())
				{
					IP2PGroupMember peer = itr.next();

					if (assertionsOff == false && peer.getMemberHostID() == HostID.Server)
					{
						throw new AssertionError();
					}

					count++;
					diffSum += peer.getIndirectServerTimeDiffMs();
				}

				long groupServerTimeDiff = diffSum / count;

				long clientTimeMs = milisecTimer.getAbsoluteTimeMs();
				timeMs = clientTimeMs - groupServerTimeDiff;
			}
			else
			{
				timeMs = getServerTimeMs();
			}

			return timeMs;
		}
	}

	/**
	 * An unknown peer, or one without its own UDP socket, gives the unassigned address.
	 */
	public InetSocketAddress getLocalUdpSocketAddr(int remotePeerID)
	{
		synchronized(m_critSec)
		{
			RemotePeer peer = getPeerByHostID(remotePeerID);

			InetSocketAddress address;
			if (peer == null || peer.getToPeerUdpSocket() == null)
			{
				address = NetUtil.makeUnassignedInetSocketAddress();
			}
			else
			{
				address = new InetSocketAddress(peer.getToPeerUdpSocket().localAddr.getAddress(), peer.getToPeerUdpSocket().localAddr.getPort());
			}

			return address;
		}
	}

	/**
	 * Querying also flags the peer for an on-demand direct connection. The result is whether the
	 * peer has been holepunched; for the server or an unknown peer outInfo is left unfilled and
	 * false is returned.
	 */
	public boolean getDirectP2PInfo(int remotePeerID, DirectP2PInfo outInfo)
	{
		boolean holepunched = false;
		synchronized(m_critSec)
		{
			// 서버(HostID 1)는 대상이 아니다.
			if (remotePeerID != HostID.Server)
			{
				RemotePeer peer = getPeerByHostID(remotePeerID);
				if (peer != null)
				{
					peer.jitDirectP2PNeeded = true;
					peer.getDirectP2PInfo(outInfo);
					holepunched = outInfo.hasBeenHolepunched();
				}
			}
			return holepunched;
		}
	}

	/**
	 * Reads the TCP channel's remote address; before the channel connects that address is null and
	 * the unassigned address is returned.
	 */
	public InetSocketAddress getServerAddrPort()
	{
		synchronized(m_critSec)
		{
			InetSocketAddress ret;
			if (toServerTcpLayer != null)
			{
				InetSocketAddress remoteAddress = null;
				try
				{
					remoteAddress = (InetSocketAddress)toServerTcpLayer.socketChannel.socket().getRemoteSocketAddress();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				if (remoteAddress != null)
				{
					ret = new InetSocketAddress(remoteAddress.getAddress(), remoteAddress.getPort());
				}
				else
				{
					ret = NetUtil.makeUnassignedInetSocketAddress();
				}
			}
			else
			{
				ret = NetUtil.makeUnassignedInetSocketAddress();
			}
			return ret;
		}
	}

	public boolean getPeerInfo(int peerHostID, NetPeerInfo output)
	{
		synchronized(m_critSec)
		{
			RemotePeer peer = remotePeers.get(peerHostID);
			boolean found;
			if (peer == null)
			{
				found = false;
			}
			else
			{
				peer.toNetPeerInfo(output);
				found = true;
			}
			return found;
		}
	}

	/**
	 * For example a local clock of 12000 and a difference of 7000 give a server time of 5000. Uses
	 * the live timer, not the heartbeat snapshot.
	 */
	public long getServerTimeMs()
	{
		synchronized(m_critSec)
		{
			long clientTimeMs = milisecTimer.getAbsoluteTimeMs();
			return clientTimeMs - dxServerTimeDiffMs;
		}
	}

	/**
	 * The mode and timer must agree first: threaded mode with no timer, or caller-driven mode with
	 * a leftover timer, reports Disconnected whatever the state. IssueConnect, Connecting and
	 * JustConnected all map to Connecting; Connected means TCP is up and the hint request was
	 * sent, while the join result comes later as an event.
	 */
	public ConnectionState getServerConnectionState(ServerConnectionState output)
	{
		synchronized(m_critSec)
		{
			output.realUdpEnabled = toServerUdp_fallbackable != null ? toServerUdp_fallbackable.isRealUdpEnabled() : false;

			// 워커 스레드 사용 여부와 타이머 존재 여부가 맞을 때만 상태를 본다.
			if (useNetworkerThread && workerThreadTimer != null || !useNetworkerThread && workerThreadTimer == null)
			{
				switch (getState())
				{
					case Disconnected:
						return ConnectionState.Disconnected;
					case IssueConnect:
						return ConnectionState.Connecting;
					case Connecting:
						return ConnectionState.Connecting;
					case JustConnected:
						return ConnectionState.Connecting;
					case Connected:
						return ConnectionState.Connected;
					case Disconnecting:
						return ConnectionState.Disconnecting;
					default:
						break;
				}
			}
			return ConnectionState.Disconnected;
		}
	}

	public boolean hasServerConnection()
	{
		// A throwaway output object; only the returned enum is used.
		ServerConnectionState stat = new ServerConnectionState();
		return getServerConnectionState(stat) == ConnectionState.Connected;
	}

	// following 2 functions can be called in any threads.

	/**
	 * Returns the last ping in milliseconds, or -1 for an unknown host.
	 */
	public long getLastPingMs(int remoteHostID)
	{
		
		// Server: half the round trip of the last UDP pong. Peer: its lastPingMs, and the peer is
		// flagged for direct P2P. Group: the average over members returning a non-negative value,
		// through recursive calls that reenter the lock; for example members at 40 and 60 plus one
		// returning -1 average to 50. Anything else gives -1.
		synchronized (m_critSec) {
		long ret=0;
		if (remoteHostID == HostID.Server) // server
		{
			ret = serverUdpLastPingMs;
		}
		else
		{
			RemotePeer p=this.getPeerByHostID(remoteHostID);
			if (p != null)
			{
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
						Iterator<Integer> itr= group.members.keySet().iterator();
						while (itr.hasNext()) {
							int memberID = itr.next();
							long ping = getLastPingMs(memberID);
							if (ping >= 0L) {
								cnt++;
								total += ping;
							}
						}
					}
					// With no member returning a value, the group case falls through to -1.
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
	 * Same lookup order as getLastPingMs, but returns smoothed values instead of the last sample.
	 */
	public long getRecentPingMs(int peerHostID)
	{
		
		synchronized (m_critSec) {
		long pingMs = 0;
		if (peerHostID == HostID.Server) // server
		{
			pingMs = serverUdpRecentPingMs;
		} 
		else
		{
			RemotePeer p=getPeerByHostID(peerHostID);
			if (p != null)
			{
				// for instant-by-need p2p connection hacking
				p.jitDirectP2PNeeded = true;
				pingMs = p.recentPingMs;
			}
			else
			{
				// maybe remoteHostID indicates group address.
				P2PGroup_C group = getP2PGroupByHostID_Internal(peerHostID);
				if (group != null) {
					long cnt = 0;
					long total = 0;
					{
						
						Iterator<Integer> itr=group.members.keySet().iterator();
						while (itr.hasNext()) 
						{
							int memberID = itr.next();
							long ping = getRecentPingMs(memberID);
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
				
				pingMs = -1;
			}
		}
		return pingMs;
		}
	}


	/**
	 * Reports the current holepunch status first, then closes only the peer's socket channel and
	 * falls back to relay with UserRequested. The socket object stays attached to the peer.
	 */
	public boolean invalidateUdpSocket(int peerID, DirectP2PInfo outDirectP2PInfo) {
		boolean result = false;
		
		synchronized (m_critSec) {
		if (peerID == HostID.Server) {
			; // nothing to do for the server
		} else {
			RemotePeer peer = getPeerByHostID(peerID);
			if (peer != null) {
				peer.getDirectP2PInfo(outDirectP2PInfo);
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

	/**
	 * Only sets restoreNeeded and returns; false means no peer has that host ID.
	 */
	public boolean restoreUdpSocket(int peerID)
	{
		boolean result = true;
		
		synchronized (m_critSec) {
			RemotePeer peer = getPeerByHostID(peerID);

			// async 하게 복구하여야 한다.
			if (peer != null) { // if found..
				peer.restoreNeeded = true;
			} else {
				result = false;
			}
		return result;
		}
	}

	/**
	 * CloseUdpSocket only closes the server and peer UDP channels; the other two modes run the
	 * fallback immediately with UserRequested as the reason.
	 */
	protected void TEST_FallbackUdpToTcp(FallbackMethod mode)
	{
		if (hasServerConnection()) {

			synchronized (m_critSec) {
			switch (mode) {
			case CloseUdpSocket: // just close
			{
				Iterator<RemotePeer> itr;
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
	 * Iterates remotePeers without taking the lock, so the caller holds m_critSec, as
	 * TEST_FallbackUdpToTcp does. Every peer, garbaged or not, is asked to fall back.
	 */
	void firstChanceFallbackEveryPeerUdpToTcp(ErrorType reason)
	{
		Iterator<RemotePeer> itr=remotePeers.values().iterator();
		while (itr.hasNext())
		{
			RemotePeer rp=itr.next();
			rp.fallbackP2PToRelay(true, reason);
			}
	}

	/**
	 * Zero and negative values throw; the long is stored as a double multiplier.
	 */
	protected void TEST_EnableVirtualSpeedHack(long multipliedSpeed) {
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

		if(ret!=null && ret.toPeerReliableUdp.host!=null )
		{
			result=true;
			ret.toPeerReliableUdp.host.getStats(output);			
		}
		return result;
		}
	}

	/**
	 * Compares the UDP socket's local address with the address the server saw it from; any
	 * difference means an address translator sits between this host and the server.
	 */
	public boolean isLocalHostBehindNat()
	{
		// Need not m_critSec
		if (hasServerConnection() == false)
			throw new RuntimeException("server Connection not yet.");

		return !getToServerUdpSocketLocalAddr().equals(this.getToServerUdpSocketAddrAtServer());
	}

	public int getInternalVersion() {
		return internalVersion;
	}

	/**
	 * This client's address as the server reported it in NotifyServerConnectSuccess.
	 */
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
		Queue<EmergencyLogData> logQueue=new LinkedList<EmergencyLogData>();
		synchronized(m_critSec){
			while(emergencyLogQueue.size()>0)
			{
				logQueue.add(emergencyLogQueue.poll());
			}
		}

		return true;
	}

	/**
	 * Values below 1 are reported through showUserMisuseError and leave the setting unchanged.
	 */
	public void setDefaultTimeoutTimeSec(int newValInSec)
	{
		
		synchronized (m_critSec) {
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
		// Lookup order is the server's UDP address, then this host's own address as seen by the
		// server, then each peer's receive address. Non-unicast input or no match gives
		// HostID.None, and unlike getPeerByUdpAddr garbaged peers are not skipped.
		int srcHostID = HostID.None;
		if(NetUtil.isUnicastEndpoint(addr))
		{
			// Is this the server's address?
			if (toServerUdp_fallbackable != null && NetUtil.isUnicastEndpoint(toServerUdp_fallbackable.serverAddr) && toServerUdp_fallbackable.serverAddr.equals(addr)) {
				srcHostID = HostID.Server;
			} else // Is this the address to server?
			  if (getToServerUdpSocketAddrAtServer().equals(addr))
			{
				srcHostID = localHostID; // it should be me.
			} else {
				// Let's check the address to clients.
				
				Iterator<RemotePeer> itr= remotePeers.values().iterator();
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

    /**
     * Wraps the single destination in an array for the base class send.
     */
    public boolean sendUserMessage(int remote, RmiContext rmiContext, byte[] payload ) {
		int[] remotes={remote};

		return super.sendUserMessage(remotes, rmiContext,payload);
	}
	
	/**
	 * In threaded mode with no Timer running the send is refused with false; otherwise the data
	 * passes to send_CompressLayer.
	 */
	@Override
	public boolean send(SendFragRefs sendData, SendOpt sendContext, int[] sendTo) {
		boolean ret;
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
	
	/**
	 * Expands group IDs to members, removes duplicates and maps each destination back to its host
	 * ID; an unknown or garbaged peer named directly appears as HostID.None.
	 */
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
				output[i] = HostID.None;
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
		
		// HostID.None entries are skipped. After expansion, unionDuplicates removes repeats using
		// sendDestComparator, so a peer named both directly and through a group is sent to once.
		Iterator<Integer> itr=  sendTo.iterator();
		while (itr.hasNext()) {
			int hostID = itr.next();
			if (hostID != HostID.None)
				convertAndAppendP2PGroupToPeerList(hostID, sendDestList);
		}

		Sysutil.unionDuplicates(sendDestList, this.sendDestComparator);
	}

	private void convertGroupToIndividualsAndUnion(int[] sendTo,List<ISendDest_C> sendDestList)
	{
		// Array form of the same expansion, used by the public convertGroupToIndividualsAndUnion.
		int count=sendTo.length;
		for (int i=0;i<count;i++)
		{
			if (sendTo[i]!= HostID.None)
				convertAndAppendP2PGroupToPeerList(sendTo[i], sendDestList);
		}

		Sysutil.unionDuplicates(sendDestList, this.sendDestComparator);
	}

	/**
	 * An ID that is not a known group is treated as a single host and its destination is appended
	 * even when it is null. A group appends each member's destination and skips null ones. Always
	 * returns true.
	 */
	private boolean convertAndAppendP2PGroupToPeerList(int sendTo, List<ISendDest_C> sendDestList)
	{
		
		P2PGroup_C group=this.getP2PGroupByHostID_Internal(sendTo);
		if(group==null)
			sendDestList.add(getSendDestByHostID(sendTo));
		else
		{
			
			Iterator<Integer> itr= group.members.keySet().iterator();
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
		// Starts from this, so the local host ID maps to the client itself. The server maps to
		// serverAsSendDest, while None and unknown or garbaged peers map to null.
		ISendDest_C sendDest=this;
		
		synchronized (m_critSec) {
		if (peerHostID == HostID.Server) { // server
			sendDest = serverAsSendDest;
		}
		else if (peerHostID == HostID.None) {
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
		
		// Requires a TCP layer and an assigned host ID; before login the send fails with a
		// PermissionDenied error event instead of an exception.
		synchronized (m_critSec) {
		if (toServerTcpLayer == null || localHostID == HostID.None) {
			enqueError(
					ErrorInfo.from(ErrorType.PermissionDenied, HostID.None,
							NoServerConnectionErrorText));
			result = false;
		} else {
			// The deduplicated, sorted ID list is what
			// getIntersectionOfHostIDListAndP2PGroupsOfRemotePeer binary-searches later in this
			// method.
			List<Integer> sortedHostIDList = Sysutil.unionDuplicates(sendTo);
			List<ISendDest_C> individualDestList=new ArrayList<ISendDest_C>();
			convertGroupToIndividualsAndUnion(sortedHostIDList, individualDestList);

			List<RelayDest_C> relayDestList=new ArrayList<RelayDest_C>();
			
			// Counts direct UDP sends to peers outside the local LAN in this call. Once it reaches
			// sendContext.maxDirectBroadcastCount, further non-LAN peers are relayed: with a limit
			// of 2 and four WAN peers, the first two are sent directly and the last two through
			// the server.
			int directSendToWanPeerCount = 0;
			
			CompressedRelayDestList_C compressedRelayDestList=new CompressedRelayDestList_C();
			List<Integer> subsetGroupHostIDList = new ArrayList<Integer>();
			Iterator<ISendDest_C> individualItr;
			for(individualItr=individualDestList.iterator();individualItr.hasNext();){
				ISendDest_C sendDest= individualItr.next();

			// A copy for the local host is queued only when loopback is enabled; without it a
			// destination equal to this matches no branch and is dropped.
			if (sendDest == this && sendContext.enableLoopback) {
					Message message=new Message();
				sendDataToCopy.toAssembledMessage(message);
				loopbackFinalReceivedMessageQueue.add(message);
			} else if (sendDest == this.serverAsSendDest) {
				send_ToServer_Directly_Copy(HostID.Server, sendContext.reliability, sendDataToCopy,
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
					assert (rp.getPeerHostID() != localHostID);

					// Reliable relay reserves the next frame number in the peer's reliable-UDP
					// stream, so the relayed frame takes its place in that stream at the receiver.
					// Unreliable relay happens only when allowRelaySend is set; otherwise nothing
					// is sent to that peer.
					if (sendContext.reliability == MessageReliability.Reliable) {
						rp.toPeerReliableUdp.host.sender_INTERNAL.streamToSenderWindowOnNeed(true);

					RelayDest_C rd=new RelayDest_C();
					rd.frameNumber = rp.toPeerReliableUdp.getNextFrameNumberForAnotherReliablySendingFrame();
					rd.remotePeer = rp;
					relayDestList.add(rd);
				} 
				else 
				{
					if (sendContext.allowRelaySend)//relay send
					{
						RelayDest_C rd=new RelayDest_C();
						rd.frameNumber = 0;
						rd.remotePeer = rp;
						relayDestList.add(rd);

						// A peer reached through a group named in the send list is recorded under
						// that group; a peer named only on its own goes into the include list.
						if (this.getIntersectionOfHostIDListAndP2PGroupsOfRemotePeer(sortedHostIDList, rp, subsetGroupHostIDList)) {
								compressedRelayDestList.addSubset(subsetGroupHostIDList, HostID.None);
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
						
					// Only messages not flagged internal raise the trial count that
					// ReportC2CUdpMessageCount later reports to the server.
					if (sendContext.INTERNAL_USE_isProudNetSpecificRmi == false) {
							++rp.toRemotePeerSendUdpMessageTrialCount;
					}

					if (sendContext.reliability == MessageReliability.Reliable) {
						rp.toPeerReliableUdp.sendWithSplitter_Copy(sendDataToCopy);
					} else {
						rp.getToPeerUdp().sendWithSplitter_Copy(sendDataToCopy, new UdpSendOpt(sendContext));

						// record which P2P group subset this peer covers
						if (this.getIntersectionOfHostIDListAndP2PGroupsOfRemotePeer(sortedHostIDList, rp, subsetGroupHostIDList)) {
							// Unlike the relay branch, the peer's own ID is passed, so addSubset
							// lists it as an excludee of each matching group.
							compressedRelayDestList.addSubset(subsetGroupHostIDList, rp.getPeerHostID());
						}
					}
				}
				}
			}

				// All relayed destinations share one message to the server, so a broadcast to many
				// relayed peers sends the payload to the server once.
				if (relayDestList.size() > 0) {

					// Unreliable relay picks between a compressed group header and a plain
					// per-peer list.
					if (sendContext.reliability == MessageReliability.Unreliable) {
						//Unreliable Relay
						List<Integer> relayDestHostIDList=new ArrayList<Integer>();
						Message header=new Message();

						// The compressed form is chosen when forced or when listing peers one by
						// one would be longer: eight relayed peers that all come through one
						// requested group with no excludees give a count of 1, and 8 > 1 + 1
						// selects compression.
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
							Iterator<Map.Entry<Integer, P2PGroupSubset_C>> itr= compressedRelayDestList.p2pGroupMap.entrySet().iterator();
							while (itr.hasNext())
							{
								Map.Entry<Integer, P2PGroupSubset_C> pair=itr.next();
								header.write(pair.getKey().intValue());
								header.writeHostIDList(pair.getValue().excludeeHostIDList);
							}
						} else {
							//UnreliableRelay1 : plain relay destination list
							Iterator<RelayDest_C> itr= relayDestList.iterator();
							while (itr.hasNext()) {
							    RelayDest_C rd=itr.next();
								relayDestHostIDList.add(rd.remotePeer.getPeerHostID());
						}


						header.write(MessageType.UnreliableRelay1);
						header.write(sendContext.priority);
						header.writeScalar(sendContext.uniqueID);
						header.writeHostIDList(relayDestHostIDList);
					}

					// Both header forms end with the payload length, and the payload follows as a
					// separate fragment.
					header.writeScalar(sendDataToCopy.getTotalLength());

					SendFragRefs unreliableRelayMsg=new SendFragRefs();
					unreliableRelayMsg.add(header);
					unreliableRelayMsg.add(sendDataToCopy);

					UdpSendOpt opt=new UdpSendOpt(sendContext);
					opt.INTERNAL_USE_isProudNetSpecificRmi = true;

					assert sendContext.INTERNAL_USE_fraggingOnNeed;

					// Goes to the server through send_ToServer_Directly_Copy, so it travels over
					// UDP when available and over TCP otherwise.
					send_ToServer_Directly_Copy(HostID.None, MessageReliability.Unreliable, unreliableRelayMsg, opt);
				}
				else
				{
					// Reliable relay wraps the payload in a splitter frame, prefixes a
					// ReliableRelay1 header listing each peer with its reserved frame number, and
					// sends everything over the server TCP connection.
					SendFragRefs longFrame=new SendFragRefs();

					Message tempHeader=new Message();
					TcpLayer_C.addSplitterButShareBuffer(sendDataToCopy,longFrame, tempHeader);
					List<RelayDest> serializableRelayDestList=new ArrayList<RelayDest>();
					this.toSerializable(relayDestList, serializableRelayDestList);

					SendFragRefs relayedLongFrame=new SendFragRefs();
					Message header=new Message();
					header.write(MessageType.ReliableRelay1);
					header.writeRelayDestList(serializableRelayDestList);
					header.writeScalar(longFrame.getTotalLength());
					relayedLongFrame.add(header);
					relayedLongFrame.add(longFrame);

					UdpSendOpt opt=new UdpSendOpt(sendContext);
					opt.INTERNAL_USE_isProudNetSpecificRmi = true;
					send_ToServer_Directly_Copy(HostID.None, MessageReliability.Reliable, relayedLongFrame, opt);
				}
			}
				
				// True once the sends are queued, even when some destinations were unknown or
				// skipped.
				result = true;
			}
		return result;
		}
	}

	/**
	 * Per-group entry of CompressedRelayDestList_C, holding members of the group that are left out
	 * of the relay.
	 */
	class P2PGroupSubset_C
	{
		public List<Integer> excludeeHostIDList=new ArrayList<Integer>();
	}
	
	/**
	 * Clears the output and collects every group the peer belongs to that also appears in the send
	 * list. The list must be sorted ascending for binarySearch to work. Returns whether any group
	 * matched.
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
		// Errors are not raised directly; they become local events delivered by the next frameMove
		// on the thread that calls it.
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

	/**
	 * Attributes the warning to a peer by receive address, otherwise to the server when the
	 * address matches its UDP endpoint, otherwise to HostID.None.
	 */
	private void enquePacketDefragWarning(InetSocketAddress addrPort, String text)
	{
		synchronized(m_critSec) 
		{
			int remote = HostID.None;

			RemotePeer peer = getPeerByUdpAddr(addrPort);
			
			if ( peer == null )
			{
				// the sender is the server
				if(toServerUdp_fallbackable.serverAddr.equals(addrPort))
					remote = HostID.Server;
			}
			else
			{
				remote = peer.getPeerHostID();
			}

			enqueWarning(ErrorInfo.from(ErrorType.InvalidPacketFormat, remote, text));
		}
	}

	@Override
	protected boolean asyncCallbackMayOccur() {
		// Any state other than Disconnected counts, so setEventSink throws from the moment
		// connect() succeeds until teardown finishes.
		return getState()!=WorkerState.Disconnected;
	}

	@Override
	public int getMessageMaxLength() {
		return NetConfig.MessageMaxLength;
	}

	protected void send_ToServer_Directly_Copy(int destHostID, MessageReliability reliability, SendFragRefs sendData2, UdpSendOpt sendOpt)
	{
		// Reliable traffic always uses TCP; unreliable traffic first asks the server, once, for a
		// UDP socket and then goes through the fallback layer, which sends over UDP or TCP.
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
		// Skipped while a request is outstanding, after a local creation failure, once the socket
		// exists, or when the fallback method comes after PeersUdpToTcp in declaration order.
		// S2C_CreateUdpSocketAck clears the waiting flag.
		if(toServerUdpSocket==null 
			&& !toServerUdp_fallbackable.serverUdpReadyWaiting 
			&& settings.fallbackMethod.ordinal() <= FallbackMethod.PeersUdpToTcp.ordinal() 
			&& !toServerUdpSocketFailed)
		{
			c2sProxy.C2S_RequestCreateUdpSocket(HostID.Server, RmiContext.ReliableSendForPN);

			// mark as already requested
			toServerUdp_fallbackable.serverUdpReadyWaiting = true;
		}
	}

	private void enqueLocalEvent(LocalEvent e)
	{
		synchronized(m_critSec) 
		{
			// Events share the work item queue with received messages, so the user sees both in
			// arrival order.
			finalUserWorkItemQueue.add(new FinalUserWorkItem(e));
		}
	}
	
	private void enqueueConnectFailEvent(ErrorType errorType, String comment) 
	{
		synchronized(m_critSec) 
		{
			// Builds a ConnectErrorInfo naming the server and its configured address; creating the
			// InetSocketAddress resolves the host name. Setting the suppress flag makes any later
			// disconnection event in this session a no-op.
			if(!suppressSubsequentDisconnectionEvents)
			{
				// enqueue connect failure as an event.
				ConnectLocalEvent e = new ConnectLocalEvent();
				ConnectErrorInfo errorInfo = new ConnectErrorInfo();
				e.type = LocalEventType.ConnectServerFail;
				errorInfo.comment = comment;

				// error type
				errorInfo.errorType = errorType;

				// the remote is the server
				errorInfo.remote = HostID.Server;

				// address for server
				errorInfo.remoteAddr = new InetSocketAddress(connectionParam.serverIP,connectionParam.serverPort);

				e.errorInfo = errorInfo;
				enqueLocalEvent(e);

				suppressSubsequentDisconnectionEvents = true;
			}
		}
	}

	private void enqueueConnectFailEvent(ErrorType errorType, ErrorInfo errorInfo) 
	{
		synchronized(m_critSec) 
		{
			// Variant that queues a caller-built error info unchanged.
			if(!suppressSubsequentDisconnectionEvents)
			{
				// enqueue connect failure as an event.
				ConnectLocalEvent e = new ConnectLocalEvent();
				e.type = LocalEventType.ConnectServerFail;
				e.errorInfo = errorInfo;

				enqueLocalEvent(e);

				suppressSubsequentDisconnectionEvents = true;
			}
		}
	}
	
	/**
	 * Delivered to the user as onChangeP2PRelayState carrying the given reason.
	 */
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
		// Two cadences under one lock. The long pass, gated by its alarm, lets the server and peer
		// UDP sockets drop stale queued packets and records each peer's queued amount, then ticks
		// the TCP layer; peers are visited there only when the server UDP socket exists. The short
		// pass runs fragment-board upkeep.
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
                    // Recorded for every non-garbaged peer, relayed ones included.
                    peer.sendQueuedAmountInBytes = peer.getToPeerUdp().getUdpSendBufferPacketFilledCount();
                }
            }
            if(toServerTcpLayer != null) {
                toServerTcpLayer.doForLongInterval(currTimeMs);
            }
		}

			// process UDP reliability workitem
		if(currTimeMs - tcpAndUdp_DoForShortInterval_lastTimeMs > NetConfig.ReliableUdpHeartbeatIntervalMs) {
            // The short pass covers the server socket and every non-garbaged peer socket, then
            // stamps the time.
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
				// selectNow never blocks, so each heartbeat handles only what is ready at that
				// instant.
				if(selector != null)
				{
					int count = 0;
					try {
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
							
							// Keys are matched against the server TCP key, then the server UDP
							// key, then each peer's socket. For the server sockets pending writes
							// are flushed before reading; for peer sockets reading comes first.
							if(key == toServerTcpLayer.selectionKey)	// tcp connect with server?
							{
								if(key.isWritable())
								{
									toServerTcpLayer.NonBlockSendUntilWouldBlock(getAbsoluteTimeMs(), netClientStats);
								}
								if(key.isReadable())
								{
									ToServerTcp_NonBlockRecvUntilWouldBlock(key);
								}
							}
							else if(toServerUdpSocket != null && key == toServerUdpSocket.selectionKey)	// udp connect with server?
							{
								if(key.isWritable())
								{
									toServerUdpSocket.NonBlockSendUntilWouldBlock(getAbsoluteTimeMs(), netClientStats);
								}
								if(key.isReadable())
								{
									Udp_NonblockRecvUntilWouldBlock(toServerUdpSocket);
								}
							}	
							else
							{	// find peer connection
								Iterator<RemotePeer> peerItr = remotePeers.values().iterator();
								while(peerItr.hasNext())
								{
									RemotePeer rp = peerItr.next();
									
									if(rp.udpSocket != null && rp.udpSocket.selectionKey == key)
									{	// found it!
										if(key.isReadable())
										{
											Udp_NonblockRecvUntilWouldBlock(rp.udpSocket);
										}
										if(key.isWritable())
										{
											rp.udpSocket.NonBlockSendUntilWouldBlock(curTimeMs, netClientStats);
										}
										break;
									}
								}
							}
							
							// Each handled key is removed from the selected set, so it appears
							// there again only when it becomes ready again.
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
		// Loops while the key reports readable: each pass reads into the TCP stream, cuts complete
		// messages into preFinalRecvQueue and routes them at once. An error from checkAndRecv
		// queues a disconnection event and moves to Disconnecting, and a pass with no new bytes
		// ends the loop.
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

			if(localTcpReceiveBytes <= 0)
				break;

			// Any received byte refreshes the server timeout clock.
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
		// Keeps reading datagrams until the socket is recycled, closed or no longer readable, or a
		// read returns nothing. Each datagram goes to the defragment board with its sender
		// resolved to a host ID; only a fully assembled packet is cut into messages and routed,
		// and a defragment error becomes a warning event.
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
			// Fragments are collected per sender, so a multi-datagram packet is routed only after
			// its last fragment arrives.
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
				
				// A peer socket garbaged while earlier messages were routed skips this call; its
				// extracted messages stay in preFinalRecvQueue until the next routing pass drains
				// them.
				processEveryMessageOrMoveToFinalRecvQueue(localUdpSocket);
			}				
			else if(assembled == AssembledPacketError.Error)
			{
				enquePacketDefragWarning(recvInfo.sender, errorOut);
			}
		}
	}

	/**
	 * Orphans and closes the socket now; doGarbageCollect removes it from the list and returns its
	 * pool port once isSocketClosed reports true.
	 */
	protected void garbageSocket(UdpSocket_C socket)
	{
		socket.onCloseSocketAndMakeOrphan();
		
		// add to garbage collection list
		garbages.add(socket);
	}
	
	/**
	 * Parks a direct peer's socket under its local port with a timestamp; a nonzero recycleTimeMs
	 * also stops Udp_NonblockRecvUntilWouldBlock from reading it. doGarbageCollect garbages it
	 * once RecyclePairReuseTimeMs + 10 ms pass without reuse.
	 */
	private void recycleUdpSocket(UdpSocket_C socket)
	{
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
			if (peer.relayedP2P())
				// the socket of a relayed peer is not reused.
				garbageSocket(peer.udpSocket);
			else
				recycleUdpSocket(peer.udpSocket);

			peer.udpSocket = null;
		}

		peer.owner = null;
		peer.garbaged = true;

		// fallenback P2P to server does not need a try context
		peer.p2pConnectionTrialContext = null;

		peer.relayedP2P(true);
		
		peerGarbages.put(peer.getPeerHostID(), peer);
	}
	
	private void doGarbageCollect()
	{
		// Three sweeps: recycled sockets left unused too long become garbage, garbaged peers with
		// no pending leave events leave peerGarbages, and closed garbage sockets leave the list
		// and return their port to the pool.
		synchronized(m_critSec) 
		{
			long currTimeMs = getAbsoluteTimeMs();

			/////////////////////////////
			// Collects the recycled UDP sockets that were not reused in time.
				Iterator<UdpSocket_C> itr = recycles.values().iterator();
				while(itr.hasNext())
				{
					UdpSocket_C localUdpSocket = itr.next();
	                // With a reuse time of 1000 ms, a socket recycled at 5000 is garbaged at the
	                // first pass at 6011 or later.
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
				// Removal only drops the peerGarbages entry; the peer object itself stays in
				// remotePeers marked garbaged.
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

				if(iSocket.isSocketClosed())
					delNow = true;
					
				if(delNow)
				{
					int udpPort = iSocket.localAddr.getPort();
					
					// Ports outside the pool, such as one chosen by binding port 0, are not added
					// back.
					if (usedUdpPorts.contains(udpPort))
					{
						// move the port to the reusable list.
						unusedUdpPorts.add(udpPort);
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
			// Queues ClientServerDisconnect with the given types and comment, unless a
			// connect-fail or disconnection event was already queued in this session.
			if(!suppressSubsequentDisconnectionEvents)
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
				e.errorInfo.remote = HostID.Server;

				enqueLocalEvent(e);

				suppressSubsequentDisconnectionEvents = true;
			}
		}
	}

	// send holepunch packet for NAT punch
	private void sendServerHolePunchOnNeed()
	{
		// Punches only while connected with an open server UDP socket not yet confirmed as real
		// UDP. Each heartbeat subtracts the elapsed time from the cooldown and, once it drops
		// below 0, rearms it with ServerHolepunchIntervalMs and sends one ServerHolepunch.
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
				toServerUdp_fallbackable.isRealUdpEnabled() || localHostID == HostID.None
                    )
					return;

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
	 * The magic number stored from RequestStartServerHolepunch lets
	 * processMessage_ServerHolepunchAck match a reply to this request.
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
                HostID.Server, FilterTag.createFilterTag(getLocalHostID(),HostID.Server),
                toServerUdp_fallbackable.serverAddr,sendMsg
                ,getAbsoluteTimeMs(),new UdpSendOpt(MessagePriority_Holepunch, true));
	}

	/**
	 * Before login it only updates the server UDP receive statistics. After login it sends an
	 * UnreliablePing carrying the local time and the smoothed ping, and a reliable ping RMI
	 * carrying the recent frame rate when its alarm fires.
	 */
	private void requestServerTimeOnNeed() 
	{
		if(localHostID == HostID.None)
		{	// not logged on yet
			logLastServerUdpPacketReceived();	
		}
		else
		{
			// For example an interval of 1000 ms and a multiplier of 2 allow a ping every 500 ms.
			if(getAbsoluteTimeMs() - lastRequestServerTimeTimeMs > NetConfig.CSPingIntervalMs/ virtualSpeedHackMultiplication) {
				requestServerTimeCount ++;
				lastRequestServerTimeTimeMs = getAbsoluteTimeMs();
			
				Message sendMsg = new Message();

				sendMsg.write(MessageType.UnreliablePing);
				sendMsg.write(getAbsoluteTimeMs()); // UnreliablePing uses absolute time of sender
				sendMsg.write(serverUdpRecentPingMs);
	
				// request host time of server unreliably
				toServerUdp_fallbackable.sendWithSplitterViaUdpOrTcp_Copy(
						1,new SendFragRefs(sendMsg),
						new UdpSendOpt(MessagePriority.Ring0, true));
			}
		
			if(reliablePing_Timer.isTimeToDo(getAbsoluteTimeMs()))
			{
				c2sProxy.ReliablePing(HostID.Server, RmiContext.ReliableSendForPN,(float)applicationHint.recentFrameRate);
			}
		}
	}

	/**
	 * Records the gap since the previous receipt when it is positive, stamps the current time and
	 * counts the packet; fallbackServerUdpToTcpOnNeed reads the stamp.
	 */
	private void logLastServerUdpPacketReceived()
	{
		if (toServerUdp_fallbackable != null)
		{
			long okTimeMs = getAbsoluteTimeMs() - toServerUdp_fallbackable.lastServerUdpPacketReceivedTimeMs;
			if (okTimeMs > 0)
			{
				toServerUdp_fallbackable.lastUdpPacketReceivedInterval = okTimeMs;
			}
			toServerUdp_fallbackable.lastServerUdpPacketReceivedTimeMs = getAbsoluteTimeMs();
			toServerUdp_fallbackable.lastServerUdpPacketReceivedCount++;
		}
	}
	/**
	 * The cooldown counts down by the elapsed time each heartbeat; InfiniteCoolTimeMs disables the
	 * ping, and NotifySpeedHackDetectorEnabled switches between the two. An interval of 1000 with
	 * a multiplier of 4 rearms at 250.
	 */
	private void speedHackPingOnNeed()
	{
		if (localHostID != HostID.None && speedHackDetectorPingCooltimeMs != NetConfig.InfiniteCoolTimeMs)
		{
			speedHackDetectorPingCooltimeMs -= getElapsedTimeMs();
			if (speedHackDetectorPingCooltimeMs <= 0)
			{
				speedHackDetectorPingCooltimeMs = NetConfig.SpeedHackDetectorPingIntervalMs;
				speedHackDetectorPingCooltimeMs /= virtualSpeedHackMultiplication;
				Message sendMsg = new Message();
				sendMsg.write(MessageType.SpeedHackDetectorPing);
				toServerUdp_fallbackable.sendWithSplitterViaUdpOrTcp_Copy(HostID.Server, new SendFragRefs(sendMsg), new UdpSendOpt(MessagePriority.Ring0, true));
			}
		}
	}

	/**
	 * Two cooldowns per non-garbaged peer tick down by the elapsed time. The reliable one sends
	 * P2PReliablePing through send_BroadcastLayer, so it may be relayed; the unreliable one sends
	 * P2PUnreliablePing over direct UDP, or for a relayed peer estimates the ping without sending
	 * anything. Callers hold m_critSec from heartbeat.
	 */
	private void P2PPingOnNeed()
	{
		// 각 원격 피어에 대한 p2p 핑 처리
		Iterator<Map.Entry<Integer, RemotePeer>> itr = remotePeers.entrySet().iterator();
		while (itr.hasNext())
		{
			RemotePeer remotePeer = itr.next().getValue();
			if (remotePeer != null && remotePeer.garbaged == false)
			{
				// 1: 서버
				if (remotePeer.getPeerHostID() == HostID.Server)
			        continue;

				remotePeer.reliablePingDiffCoolTime -= getElapsedTimeMs();
				if (remotePeer.reliablePingDiffCoolTime <= 0)
				{
					assert(NetConfig.ReliablePingIntervalMs > 0);
					remotePeer.reliablePingDiffCoolTime = NetConfig.ReliablePingIntervalMs;
					Message header2 =new Message();
					header2.write(MessageType.P2PReliablePing);
					header2.write(milisecTimer.getAbsoluteTimeMs());
					
					SendFragRefs sd2 = new SendFragRefs(header2);
					SendOpt opt = new SendOpt(RmiContext.ReliableSendForPN);
					opt.priority = MessagePriority.Ring0;		// 이 메시지는 ring0
					send_BroadcastLayer(sd2,opt,new int[]{remotePeer.getPeerHostID()});
				}

				remotePeer.unreliablePingDiffCoolTime -= getElapsedTimeMs();
				if (remotePeer.unreliablePingDiffCoolTime <= 0)
				{

					assert(NetConfig.UnreliablePingIntervalMs > 0);
					remotePeer.unreliablePingDiffCoolTime = NetConfig.UnreliablePingIntervalMs;
	                remotePeer.lastPingSendTimeMs = getAbsoluteTimeMs();

					// 다이렉트 udp가 있으면 그걸로 간다.
					if (remotePeer.relayedP2P() == false)
					{
						// Direct peers measure the ping from the P2PUnreliablePong that comes
						// back.
						Message header =new Message();
						header.write(MessageType.P2PUnreliablePing);
						header.write(milisecTimer.getAbsoluteTimeMs());
						
						SendFragRefs sd = new SendFragRefs(header);
		        		remotePeer.getToPeerUdp().sendWithSplitter_Copy(sd, new UdpSendOpt(MessagePriority.Ring0, true));
					}
					else
					{
						// 릴레이 중이면 핑을 보내지 않고, 서버를 경유하는 핑으로 계산한다.
						long okTimeMs = getAbsoluteTimeMs() - remotePeer.lastDirectUdpPacketReceivedTimeMs;
						// For a relayed peer the receive statistics are updated as if a packet had
						// arrived, and the ping becomes the server ping plus the peer's own server
						// ping: 30 ms plus the peer's 45 ms gives 75 ms.
						if (okTimeMs > 0)
						{
							remotePeer.lastUdpPacketReceivedIntervalMs = okTimeMs;
						}
						remotePeer.lastDirectUdpPacketReceivedTimeMs = getAbsoluteTimeMs();
						remotePeer.directUdpPacketReceiveCount++;
		
						remotePeer.indirectServerTimeDiffMs = 0;
		
						// 서버를 경유할 시간도 넣어라.
						remotePeer.lastPingMs = serverUdpRecentPingMs + remotePeer.peerToServerPingMs;

						if (remotePeer.p2pPingChecked == false)
						{
							remotePeer.p2pPingChecked = true;
						}
		
						// A peer just switched to relay starts smoothing from scratch, so its
						// first relayed estimate replaces the old direct value instead of being
						// blended into it.
						if (remotePeer.setToRelayedButLastPingIsNotCalculatedYet)
						{
							remotePeer.recentPingMs = 0;
							remotePeer.setToRelayedButLastPingIsNotCalculatedYet = false;
						}
		
						if (remotePeer.recentPingMs > 0)
							remotePeer.recentPingMs = (int) (Sysutil.lerp(remotePeer.recentPingMs,
									remotePeer.lastPingMs, NetConfig.LagLinearProgrammingFactor));
						else
							remotePeer.recentPingMs = (int)remotePeer.lastPingMs;						
					}	
				}
			}
			
		}
	}
	
	private void fallbackServerUdpToTcpOnNeed()
	{
		long currTimeMs = getAbsoluteTimeMs();
		// Falls back only while real UDP is on and nothing has arrived from the server's UDP
		// endpoint for longer than the configured timeout.
		if (toServerUdp_fallbackable.isRealUdpEnabled() && currTimeMs - toServerUdp_fallbackable.lastServerUdpPacketReceivedTimeMs > NetConfig.getFallbackServerUdpToTcpTimeoutMs())
		{
			// 너무 오랫동안 UDP 패킷이 안 왔으면 탈락
			firstChanceFallbackServerUdpToTcp(ErrorType.ServerUdpFailed);
		}
	}
	
	private void firstChanceFallbackServerUdpToTcp(ErrorType reasonToShow)
	{
		// Does nothing when UDP is already off. Otherwise it turns real UDP off, queues
		// ServerUdpChanged, tells the server, and schedules a re-punch through the holepunch
		// cooldown.
		if (toServerUdp_fallbackable.isRealUdpEnabled())
		{
			toServerUdp_fallbackable.isRealUdpEnabled(false);
			LocalEvent e =new LocalEvent();
			e.errorInfo = new ErrorInfo();
			e.type = LocalEventType.ServerUdpChanged;
			e.errorInfo.errorType = ErrorType.ServerUdpFailed;
			e.errorInfo.remote = HostID.Server;
			this.enqueLocalEvent(e);

			// reset timer
			if (toServerUdp_fallbackable.tcpFallbackCount < NetConfig.ServerUdpRepunchMaxTrialCount)
			{
				// With a maximum of 3, the first three fallbacks schedule a re-punch and the
				// fourth sets an infinite cooldown, so sendServerHolePunchOnNeed stops trying.
				toServerUdp_fallbackable.holepunchCooltimeMs = NetConfig.ServerUdpRepunchIntervalMs;
				toServerUdp_fallbackable.tcpFallbackCount++;
			}
			else
				toServerUdp_fallbackable.holepunchCooltimeMs = NetConfig.InfiniteCoolTimeMs;

			// server notify
			c2sProxy.NotifyUdpToTcpFallbackByClient(HostID.Server,RmiContext.ReliableSendForPN);
		}
	}

	/**
	 * Each report round sends at most one RMI per peer pair, only from the side with the smaller
	 * host ID. Relayed and garbaged peers are skipped.
	 */
	private void reportP2PPeerPingOnNeed()
	{
		if (settings.enablePingTest &&
				getAbsoluteTimeMs() - enablePingTestEndTimeMs > NetConfig.ReportP2PPeerPingTestIntervalMs)
		{
			Iterator<Map.Entry<Integer, RemotePeer>> itr = remotePeers.entrySet().iterator();
			while(itr.hasNext())
			{
				Map.Entry<Integer, RemotePeer> rpPair = itr.next();
				enablePingTestEndTimeMs = getAbsoluteTimeMs();
				int remoteID = rpPair.getKey();
				if (localHostID >= remoteID)
					continue;

				RemotePeer rp = rpPair.getValue();

				if (rp.garbaged==false)
				{					
					// A direct peer reports the server-routed figure when it is lower than the
					// measured direct ping: a direct 120 against 30 + 50 reports 80.
					if (rp.relayedP2P()==false && rp.recentPingMs > 0 &&
						rp.peerToServerPingMs > 0 && serverUdpRecentPingMs + rp.peerToServerPingMs < rp.recentPingMs)
					{
						// 서버를 경유하는 핑이 직접 핑보다 짧으면 서버 경유 핑을 보고한다.
						c2sProxy.ReportP2PPeerPing(HostID.Server,RmiContext.ReliableSendForPN,rp.getPeerHostID(),(int) (serverUdpRecentPingMs + rp.peerToServerPingMs));
					}
					else if (rp.relayedP2P()==false)
					{
						// 그 외에는 직접 P2P 핑 값을 서버에게 알려줌.
						c2sProxy.ReportP2PPeerPing(HostID.Server,RmiContext.ReliableSendForPN,rp.getPeerHostID(),rp.recentPingMs);
					}
				}
			}
		}
	}
	
	/**
	 * Reports this client's UDP send count to the server and each live peer's received count to
	 * that peer, at most once per ReportRealUdpCountIntervalMs.
	 */
	private void reportRealUdpCount()
	{
		if(NetConfig.UseReportRealUdpCount)
		{
			synchronized (m_critSec)
			{
				if (localHostID != HostID.None
					&& lastReportUdpCountTimeMs > 0
					&& getAbsoluteTimeMs() - lastReportUdpCountTimeMs > NetConfig.ReportRealUdpCountIntervalMs)
				{
					lastReportUdpCountTimeMs = getAbsoluteTimeMs();
					c2sProxy.ReportC2SUdpMessageTrialCount(HostID.Server,RmiContext.ReliableSendForPN,toServerUdpSendCount);
					Iterator<RemotePeer> itr = remotePeers.values().iterator();
					while (itr.hasNext()) 
					{
						RemotePeer rp = itr.next();
						if(rp.garbaged==false)
						{
							c2cProxy.ReportUdpMessageCount(rp.getPeerHostID(), RmiContext.ReliableSendForPN, rp.receiveUdpMessageSuccessCount);
						}       
					}
				}
			}
		}
	}
	
	/**
	 * Ignored in threaded mode while no Timer runs, and in any state but Connected. The group is
	 * created on first sight. The server maps to serverAsSendDest and the local host to this; any
	 * other host gets a RemotePeer that is created, or revived from garbage, with new session keys
	 * and a reset reliable-UDP engine. A live peer keeps its keys and is only added.
	 */
	private void updateP2PGroup_MemberJoin(int groupHostID, int memberHostID, ByteArray customField, int eventID, int p2pFirstFrameNumber, Guid connectionMagicNumber, ByteArray p2pAESSessionKey, ByteArray p2pRC4SessionKey, boolean enableDirectP2P, int bindPort)
	{	
		if(!useNetworkerThread || workerThreadTimer != null)
		{
		// 만약 연결이 끊기는 등의 상태면 무시한다.
		if(getState() == WorkerState.Connected)
		{
			P2PGroup_C group = getP2PGroupByHostID_Internal(groupHostID);
			if( group == null)
			{
				// 그룹이 아직 없으면 새로 만든다.
				group = createP2PGroupObject_INTERNAL(groupHostID);
			}
			boolean localPortReuseSuccess = false;
			// 1: 서버
			if(memberHostID != HostID.Server)
			{
				RemotePeer memberRP = getPeerByHostID(memberHostID);

				if(localHostID != memberHostID)
				{

					if( memberRP == null)
					{
						// A new peer starts relayed; it becomes direct only when holepunching or
						// recycling later succeeds.
						memberRP=new RemotePeer(this);
						memberRP.setPeerHostID(memberHostID);
						memberRP.magicNumber = connectionMagicNumber;
						memberRP.allowDirectP2P = enableDirectP2P;

						remotePeers.put(memberRP.getPeerHostID(), memberRP);
						memberRP.relayedP2P(true);

						// Key length in bytes is the configured bit length divided by 8, so 128
						// bits gives 16. A failed expansion throws out of the stub.
						if (p2pAESSessionKey.getCount() != 0)
						{
							if(!CryptoAes.expandFrom(memberRP.p2pSessionKey.aesKey, p2pAESSessionKey.data,0, settings.encryptedMessageKeyLength / 8, 16  ))
								throw new RuntimeException("Failed to create SessionKey");
						}
						else
						{
							memberRP.p2pSessionKey.aesKey.clear();
						}
						if (p2pRC4SessionKey.getCount() != 0)
						{	
							if (CryptoRc4.expandFrom(memberRP.p2pSessionKey.rc4Key,p2pRC4SessionKey.data, settings.fastEncryptedMessageKeyLength / 8) == false)
							{
								throw new RuntimeException("Failed to create SessionKey");
							}
						}
						else
						{
							memberRP.p2pSessionKey.rc4Key.keyExists=true;
						}
						memberRP.toPeerReliableUdp.resetEngine(p2pFirstFrameNumber);
						// A nonzero bind port with direct P2P allowed asks the peer to open its
						// socket on that port; the result goes back to the server in the join ack.
						if (bindPort!=0 && enableDirectP2P)
						{
							localPortReuseSuccess = memberRP.newUdpSocketBindPort(bindPort);
						}
					}
					else
					{
						// 조인되려는 멤버의 RemotePeer가 있으며, garbage 처리되어있을 뿐인 경우. 관련 재정리 작업을 한다.
						if (memberRP.garbaged)
						{
							memberRP.initGarbage(this);
							memberRP.setPeerHostID(memberHostID);
							memberRP.magicNumber = connectionMagicNumber;
							memberRP.allowDirectP2P = enableDirectP2P;
							memberRP.relayedP2P(true);
							
							if (p2pAESSessionKey.getCount() != 0)
							{
								if(!CryptoAes.expandFrom(memberRP.p2pSessionKey.aesKey, p2pAESSessionKey.data,0, settings.encryptedMessageKeyLength / 8, 16  ))
									throw new RuntimeException("Failed to create SessionKey");
							}
							else
							{
								memberRP.p2pSessionKey.clear();
							}

							if (p2pRC4SessionKey.getCount() != 0)
							{	
								if (CryptoRc4.expandFrom(memberRP.p2pSessionKey.rc4Key,p2pRC4SessionKey.data, settings.fastEncryptedMessageKeyLength / 8) == false)
								{
									throw new RuntimeException("Failed to create SessionKey");
								}

							}
							else
							{
								memberRP.p2pSessionKey.rc4Key.keyExists=true;
							}
							
							memberRP.toPeerReliableUdp.resetEngine(p2pFirstFrameNumber);
							if (bindPort!=0 && enableDirectP2P)
							{
								localPortReuseSuccess = memberRP.newUdpSocketBindPort(bindPort);
							}
							// Removing the peer from peerGarbages keeps doGarbageCollect from
							// dropping the revived peer.
							memberRP.garbaged = false;
							peerGarbages.remove(memberHostID);
						}
					}
					// group에 멤버로서 등록한다.
					memberRP.joinedP2PGroups.put(group.groupHostID, group);
					// Group and peer link to each other, so a later leave can remove both sides.
					group.members.put(memberHostID,memberRP);
				}
				else 
				{
					// 자기 자신은 RemotePeer를 만들지 않는다.
					group.members.put(memberHostID, this);
				}
			}
			else
				group.members.put(memberHostID, serverAsSendDest);

			// 멤버 추가를 처리했음을 서버에 알려줌.
			c2sProxy.P2PGroup_MemberJoin_Ack(HostID.Server,RmiContext.ReliableSendForPN,groupHostID,memberHostID,eventID,localPortReuseSuccess);

			// 멤버 추가 이벤트를 큐에 넣는다.
			MemberLocalEvent le =new MemberLocalEvent();
			le.type = LocalEventType.AddMember;
			le.groupHostID = groupHostID;
			le.memberHostID = memberHostID;
			// Counts every member entry, including this host and the server when present.
			le.memberCount = group.members.size();
			if (customField.getCount() > 0)
			{
				le.customField.addRange(customField.data);
			}
			this.enqueLocalEvent(le);
		}
		}
	}

	private P2PGroup_C createP2PGroupObject_INTERNAL(int groupHostID)
	{
		synchronized (m_critSec)
		{
			final P2PGroup_C group = new P2PGroup_C();
			group.groupHostID = groupHostID;
			p2pGroups.put(groupHostID, group);
			return group;
		}
	}
	protected void log(TraceID TID, String s)
	{
	}
	
	/**
	 * Uses object identity through containsValue, so a peer that is still a member of any group is
	 * kept. Otherwise the server is told the direct link is gone with NoP2PGroupRelation, and the
	 * peer is garbaged.
	 */
	private void removeRemotePeerIfNoGroupRelationDetected(RemotePeer memberRC)
	{
		// 더이상 P2PGroup 에 둘 다 속해있지 않으면 RemotePeer를 삭제한다.
		Iterator<P2PGroup_C> itr = p2pGroups.values().iterator();
		while (itr.hasNext())
		{
			P2PGroup_C g = itr.next();
			if (g.members.containsValue(memberRC))
			{
				// 어떤 group에 join중이면 원격 피어는 보존시킴
				return;
			}
		}


		// 그룹 관계가 더이상 하나도 없으면 direct p2p 접속 끊은 것으로 처리.
		c2sProxy.P2P_NotifyDirectP2PDisconnected(HostID.Server,RmiContext.ReliableSendForPN,memberRC.getPeerHostID(),ErrorType.NoP2PGroupRelation);
		if (enableLog || settings.emergencyLogLineCount > 0)
		{
			log(TraceID.Holepunch,String.format("[Client %d]: Disconnected direct p2p to Client %d.\n", localHostID, memberRC.getPeerHostID()));
		}
		
		// 접속 해제 처리가 끝났으므로 garbage 로 옮긴다.
		garbagePeer(memberRC);
	}

	/**
	 * Returns true when the socket already exists, and false from then on once creation has
	 * failed. The socket binds to the TCP connection's local IP with a pool port or an arbitrary
	 * one; a failure sets toServerUdpSocketFailed so requestServerUdpSocketReady_FirstTimeOnly
	 * stops asking.
	 */
	private boolean new_ToServerUdpSocket()
	{
		boolean success = false;
		if (!toServerUdpSocketFailed)
		{
			if (toServerUdpSocket == null)
			{
				try
				{
					toServerUdpSocket = new UdpSocket_C(getAbsoluteTimeMs(), this);

						// 바인드 시킬 주소는 TCP 연결의 로컬 주소와 일치시킴.
						InetSocketAddress udpLocalAddr = toServerTcpLayer.localAddr;
						// 로컬 주소가 0 이나 -1 이면 경고를 알린다.
						int binaryAddress = BytesConverter.toInt(udpLocalAddr.getAddress().getAddress(),0);
						if(binaryAddress == 0 || binaryAddress == -1)
						{
							enqueWarning(ErrorInfo.from(ErrorType.LocalSocketCreationFailed, localHostID,udpLocalAddr.getAddress().toString()));
						}

						// Port 0 here is replaced by a pool port inside createUdpSocket when one
						// binds.
						if  (!createUdpSocket(toServerUdpSocket, new InetSocketAddress(udpLocalAddr.getAddress(), 0)))
						{
							toServerUdpSocket = null;
							toServerUdpSocketFailed = true;
							enqueWarning(ErrorInfo.from(ErrorType.LocalSocketCreationFailed, this.getLocalHostID(),"UDP socket for server connection"));
							return success;
						}
					
				}
				catch(Exception e)
				{
					if(eventSink != null)
						eventSink.onException(localHostID, e);
					toServerUdpSocket = null;
					toServerUdpSocketFailed = true;
					return success;	// 치명적 오류
				}
			}

			success = true;
		}
		return success;
	}
	
	/**
	 * Tries pool ports in order; the loop breaks right after removing the bound port from
	 * unusedUdpPorts, so the iterator is never advanced over the changed list.
	 */
	private boolean createUdpSocket(UdpSocket_C udpSocket, InetSocketAddress udpLocalAddr)
	{
		boolean createSuccess = false;
		Iterator<Integer> itr = unusedUdpPorts.iterator();
		while(itr.hasNext())
		{
			int udpPort = itr.next();
			if(udpSocket.createSocket(new InetSocketAddress(udpLocalAddr.getAddress(),udpPort)))
			{
				usedUdpPorts.add(udpPort);
				unusedUdpPorts.remove(Integer.valueOf(udpPort));
				createSuccess = true;
				break;
			}
		}

		// If no pool port binds, port 0 lets the system pick one, and a warning names that port
		// whenever a pool was configured.
		if(!createSuccess)
		{
			//port pool이 없을 경우 port: 0 으로 시작함
			createSuccess = udpSocket.createSocket(new InetSocketAddress(udpLocalAddr.getAddress(), 0));
			if(usedUdpPorts.size() != 0 || unusedUdpPorts.size() != 0)
				enqueWarning(ErrorInfo.from(ErrorType.NoneAvailableInPortPool,getLocalHostID(), String.format("Arbitary port number used: %d",udpSocket.localAddr.getPort())));
		}

		// A selector registration failure is only printed; the socket still counts as created.
		if(createSuccess)
		{
			try
			{
				udpSocket.registSelect(selector);
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		return createSuccess;
	}
	
	@Override
	public void requestReceiveSpeedAtReceiverSide_NoRelay(InetSocketAddress dest)
	{
		// Sent straight from the server UDP socket to dest without relay; the receiver's reply is
		// handled by processMessage_ReplyReceiveSpeedAtReceiverSide_NoRelay.
		synchronized (m_critSec)
		{
			if (toServerUdpSocket !=null && !toServerUdpSocket.isSocketClosed())
			{
				Message sendMsg = new Message();
				sendMsg.write(MessageType.RequestReceiveSpeedAtReceiverSide_NoRelay);
				toServerUdpSocket.addToSendQueueWithSplitterAndSignal_Copy(HostID.Server,
						FilterTag.createFilterTag(localHostID, HostID.Server),dest,sendMsg, getAbsoluteTimeMs(),new UdpSendOpt(MessagePriority.Ring1, true));
			}
		}
	}

	// Host ID 1 denotes the server.
	@Override
	protected char nextEncryptCount(int remote) throws Exception {
		// Returns the destination's current counter and then increments it. Lookup order is peer,
		// local host, server; an unknown destination returns 0 without counting. It throws before
		// the TCP layer exists or a host ID has been assigned.
		synchronized( m_critSec ) {
			if( toServerTcpLayer == null )
				throw new Exception("null encryptedcount");

			if( localHostID == HostID.None )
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
			else if( remote == HostID.Server )
			{
				ret = toServerEncryptCount;
				toServerEncryptCount++;
			}

			return ret;
		}
	}

	@Override
	protected void prevEncryptCount(int remote) {
		// Undoes one increment with the same lookup order, doing nothing before login.
		synchronized (m_critSec) {
			if (toServerTcpLayer == null)
				return;
			if (localHostID == HostID.None)
				return;

			RemotePeer rp = getPeerByHostID(remote);
			if (rp != null) {
				rp.encryptCount--;
			} else if (localHostID == remote) {
				selfEncryptCount--;
			} else if (remote == HostID.Server) {
				toServerEncryptCount--;
			}
		}
	}
	
	@Override
	protected char getExpectedDecryptCount(int remote) throws Exception {
		// Unlike the encrypt side, an unknown host throws instead of returning 0.
		synchronized ( m_critSec ) {
			RemotePeer rp = getPeerByHostID( remote );
			char decryptCount;
			if (rp != null)
				decryptCount = rp.decryptCount;
			else if (localHostID == remote) {
				decryptCount = selfDecryptCount;
			} else if (remote == HostID.Server) {
				decryptCount = toServerDecryptCount;
			} else {
				throw new Exception("null decryptCount");
			}
			return decryptCount;
		}
	}

	@Override
	protected boolean nextDecryptCount( int remote ) {
		// Advances the expected counter after a message is accepted; false means no counter exists
		// for that host.
		boolean ok = true;
		synchronized ( m_critSec ) {
			RemotePeer rp = getPeerByHostID( remote );
			if ( rp != null )
				rp.decryptCount++;
			else if ( localHostID == remote )
				selfDecryptCount++;
			else if ( remote == HostID.Server )
				toServerDecryptCount++;
			else
				ok = false;
		}
		return ok;
	}

	@Override
	protected SessionKey getCryptSessionKey(int remote) {
		// Peer key, then the local key, then the server key; null for any other host.
		synchronized (m_critSec) {


			SessionKey key = null;
			RemotePeer rp = getPeerByHostID(remote);
			if (rp != null) {
				key = rp.p2pSessionKey;
			} else if (localHostID == remote) {
				key = selfP2PSessionKey;
			} else if (remote == HostID.Server) {
				key = toServerSessionKey;
			}

			return key;
		}
	}


	private void initWorker()
	{
		// Resets the disconnect bookkeeping and sets the state directly, since setState cannot
		// move to Disconnected from Disconnected.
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
		// Guards against overlapping heartbeats from the Timer and frameMove. Both modes refresh
		// the time snapshot first.
		synchronized (heartbeatDoing) {
			if (heartbeatDoing) {
				return;
			}

			heartbeatDoing = true;
		}

		try {
			if( !useNetworkerThread)
			{
				synchronized (timerStatusLockObject)
				{
					absoluteTimeMs = milisecTimer.getAbsoluteTimeMs();
					elapsedTimeMs = milisecTimer.getElapsedTimeMs();
					recentElapsedTimeMs = Sysutil.lerp(recentElapsedTimeMs, elapsedTimeMs, 0.3);
					timerTouched = true;
				}

				// Caller-driven mode runs heartbeat only every ClientHeartbeatIntervalMs, however
				// often frameMove is called.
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




				// Threaded mode runs heartbeat on every call, since the Timer already paces it and
				// frameMove adds more calls.
				this.heartbeat();
			}
		} finally {
			synchronized (heartbeatDoing) {
				heartbeatDoing = false;
			}
		}
	}
	
	/**
	 * Queues ConnectServerFail with the text and moves to Disconnecting, where the next heartbeat
	 * tears the sockets down.
	 */
	private void heartbeat_ConnectFailCase(String errorText)
	{
		try {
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
		// Starts a non-blocking connect and registers the channel with the selector; true only
		// means the attempt started. Resolution or immediate connect errors turn into false.
		boolean connected = true;

		try {
			toServerTcpLayer.socketChannel.connect(
					new InetSocketAddress(connectionParam.serverIP,
							connectionParam.serverPort));

			toServerTcpLayer.registSelect(selector, true);
		} catch (Exception e) {
			connected = false;
		}

		return connected;
	}
	
	/**
	 * On the first heartbeat in this state it closes the server UDP socket, detaches every peer,
	 * sends recycled sockets to garbage and closes TCP. Every heartbeat then collects garbage and
	 * checks whether anything is still open.
	 */
	private void heartbeat_Disconnecting() {
		synchronized( m_critSec ) 
		{
			disconnectingModeHeartbeatCount++;

			if( disconnectingModeHeartbeatCount == 1 ) 
			{
				if( toServerUdpSocket != null )
					toServerUdpSocket.closeSocketOnly();
				
				for (Iterator<RemotePeer> itr = remotePeers.values().iterator(); itr.hasNext();) {
					RemotePeer peer = itr.next();
					this.removePeer(peer);
					itr.remove();
				}

				allClearRecycleToGarbage();

				peerGarbages.clear();


				if( !assertionsOff )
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
			// Reasons are checked in order: garbage sockets left, server UDP still open, server
			// TCP still open.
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

			// Only when everything is closed does it stop the timer, clean up while keeping queued
			// events, and become Disconnected.
			if( safeDisconnect ) {
				
				if( !milisecTimer.isStopped() )
					milisecTimer.stop();

				cleanupEvenUnstableSituation( false );
				
				if( !assertionsOff )
					if( remotePeers.size() != 0)
						throw new AssertionError();

				setState(WorkerState.Disconnected);
			}

			
			if( !safeDisconnect )
			{
				// A teardown still unfinished more than 5 ms after entering this state logs once.
				if( getAbsoluteTimeMs() - disconnectingModeStartTimeMs > 5 && !disconnectingModeWarned )
				{
					if (enableLog || settings.emergencyLogLineCount > 0)
						log ( TraceID.System, String.format("Too long time elapsed since disconnecting mode! unsafeDisconnectReason=%d",unsafeDisconnectReason) );
					disconnectingModeWarned = true;
				}		
			}
		}
	}
		

	private void heartbeat_Connected()
	{
		// Exceptions from a connected heartbeat are printed and swallowed, so one bad heartbeat
		// does not stop the next one.
		synchronized( m_critSec ) {
	
			try {
				this.heartbeat_Connected_AfterLock();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * After the periodic work, routes loopback messages one at a time until none remain or the
	 * state becomes Disconnecting. A graceful shutdown that runs past gracefulDisconnectTimeoutMs
	 * ends it by moving to Disconnecting.
	 */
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
		// Runs once after TCP connects: starts with real UDP off, sends
		// RequestServerConnectionHint with the platform tag over TCP to begin the handshake, and
		// moves to Connected. The server's NotifyServerConnectionHint continues the key exchange.
		toServerUdp_fallbackable.isRealUdpEnabled(false);








		Message sendMsg = new Message();
		sendMsg.write( MessageType.RequestServerConnectionHint );
		sendMsg.write( RuntimePlatform.NAndroid );
		toServerTcpLayer.addToSendQueueWithSplitterAndSignal_Copy(new SendFragRefs(sendMsg), new TcpSendOpt());

		setState(WorkerState.Connected);
		doGarbageCollect();
	}

	private void heartbeat_Connecting()
	{
		long t1 = getAbsoluteTimeMs();
		// The timeout is measured from heartbeat_IssueConnect. Otherwise, once the key reports
		// connectable with a pending connection, finishConnect completes it, the local address is
		// refreshed, the channel is registered again for data and the state advances.
		if (t1 - issueConnectStartTimeMs > NetConfig.TcpSocketConnectTimeoutMs)
		{
			heartbeat_ConnectFailCase("connecting timeout");
		}
		else if (toServerTcpLayer.selectionKey.isConnectable() && toServerTcpLayer.socketChannel.isConnectionPending())
		{
			try {
				toServerTcpLayer.socketChannel.finishConnect();
				toServerTcpLayer.refreshLocalAddr();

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
			// Non-blocking mode is needed before connect so the call returns at once and the
			// selector reports completion.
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
		// One state step per heartbeat, then in every state, Disconnected included, the
		// long-interval upkeep and a select poll. The whole step holds m_critSec, so user calls
		// that take the lock wait for it.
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

			tcpAndUdp_DoForLongInterval();
			processSelect();
		}
	}

	private void heartbeat_ConnectedCase()
	{
		synchronized( m_critSec ) {
			// Fires only after frameMove has been silent for thirty seconds, and only once because
			// of the -1 sentinel.
			if (lastFrameMoveInvokedTimeMs > 0 && getAbsoluteTimeMs() - lastFrameMoveInvokedTimeMs > 30000)
			{
				if (enableLog || settings.emergencyLogLineCount > 0)
					log(TraceID.System, "**WARNING** CNetClient.FrameMove is not called in thirty seconds. Is this your intention?");

				lastFrameMoveInvokedTimeMs = -1;
			}

			// Server silence longer than settings.defaultTimeoutTime ends the session; otherwise
			// the per-peer, holepunch, ping, fallback and report tasks run in this fixed order.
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
		// Runs each live peer's own heartbeat and counts the peers still in a connection trial.
		long currTimeMs = getAbsoluteTimeMs();
		int p2pConnCnt = 0;

		for (Iterator<RemotePeer> itr = remotePeers.values().iterator(); itr.hasNext();) {
			RemotePeer rp = itr.next();
			if (!rp.garbaged) {
				rp.heartbeat(currTimeMs);
				if (rp.p2pConnectionTrialContext != null)
					p2pConnCnt++;
			}
		}

		// Hole punching intervals grow with the number of peers still trying to connect.
		long p2pTrialUnderProgressCount = Math.max(1L, p2pConnCnt);
		// At least 1 counts, so three peers still trying triple both the holepunch interval and
		// the trial end time, while none leaves the base values.
		p2pHolepunchIntervalMs = NetConfig.P2PHolepunchIntervalMs * p2pTrialUnderProgressCount;
		p2pConnectionTrialEndTimeMs = NetConfig.getP2PHolepunchEndTimeMs() * p2pTrialUnderProgressCount;

		if( !assertionsOff )
			if( p2pHolepunchIntervalMs <= 0 )
				throw new AssertionError();

		if( !assertionsOff )
			if( p2pConnectionTrialEndTimeMs <= 0 )
				throw new AssertionError();
	}

	private boolean loopbackRecvCompletionCase()
	{
		boolean processed = false;
		synchronized( m_critSec ) {
			// Moves one loopback message per call, so heartbeat_Connected_AfterLock can stop
			// between messages if the state changes; returns whether one was moved.
			if (loopbackFinalReceivedMessageQueue.size() > 0)
			{
				ReceivedMessage ri = new ReceivedMessage();
				ri.remoteHostID = localHostID;
				ri.unsafeMessage = loopbackFinalReceivedMessageQueue.poll();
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
		// Must be called while Disconnected; otherwise it throws.
		if (asyncCallbackMayOccur())
			throw new RuntimeException("Already async callback may occur! server start or client connection should have not been done before here!");

		eventSink = value;
	}

	private void extractMessageFromTcpStream(List<ReceivedMessage> ret)
	{
		ret.clear();

		// Complete messages are cut from the TCP receive stream and the consumed bytes removed.
		ErrorType extractError = TcpLayer_C.extractMessagesFromStreamAndRemoveFlushedStream(toServerTcpLayer.recvStream,
				ret, HostID.Server, settings.clientMessageMaxLength);
		int addedCount = TcpLayer_C.addedCount;

		// A negative count means the stream can no longer be parsed, so an error is queued and the
		// TCP socket is closed.
		if (addedCount < 0)
		{
			enqueError(ErrorInfo.from(extractError, HostID.Server, "Received stream from TCP server became inconsistent!"));
			induceDisconnect();
		}
	}

	private void induceDisconnect()
	{
		// Closes only the TCP socket and leaves the state change to the receive and timeout paths.
		if (toServerTcpLayer != null && toServerTcpLayer.socketChannel != null)
		{
			try {
				toServerTcpLayer.closeSocket();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (enableLog || settings.emergencyLogLineCount > 0)
				log(TraceID.UdpSocketClose, "InduceDisconnect, CloseSocketOnly called.");
		}
	}

	private ErrorType extractMessageFromUdpRecvQueue(byte[] udpPacket, int udpPacketLength,
			InetSocketAddress remoteAddr, List<ReceivedMessage> ret)
	{
		ret.clear();

		// 0 because the list was just cleared.
		int iLastExtractee = ret.size();

		TcpLayerMessageExtractor extractor = new TcpLayerMessageExtractor();
		extractor.recvStream = udpPacket;
		extractor.recvStreamCount = udpPacketLength;
		extractor.extractedMessageAddTarget = ret;
		extractor.senderHostID = HostID.None;
		extractor.messageMaxLength = settings.clientMessageMaxLength;

		// Cuts the assembled UDP packet with the same extractor that TCP uses; the sender host ID
		// is filled in per message below.
		ErrorType outError = extractor.extract(0);
		int addedCount = extractor.addedCount;

		if (addedCount < 0)
		{
			enqueWarning(ErrorInfo.from(outError, localHostID, "ExtractMessageFromUdpRecvQueue : addedCount < 0"));
		}
		else
		{
			// Each message is tagged with the sender address and a host ID: a peer found by
			// receive address, whose receive statistics are updated too, then the server's UDP
			// endpoint, then None.
			RemotePeer peer = getPeerByUdpAddr(remoteAddr);
			for (int i = 0; i < addedCount; i++)
			{
				ReceivedMessage ri = ret.get(iLastExtractee + i);
				ri.remoteAddr_onlyUdp = new InetSocketAddress(remoteAddr.getAddress(), remoteAddr.getPort());

				if (peer != null)
				{
					ri.remoteHostID = peer.getPeerHostID();

					long okTimeMs = getAbsoluteTimeMs() - peer.lastDirectUdpPacketReceivedTimeMs;
					if (okTimeMs > 0)
						peer.lastUdpPacketReceivedIntervalMs = okTimeMs;

					peer.lastDirectUdpPacketReceivedTimeMs = getAbsoluteTimeMs();
					peer.directUdpPacketReceiveCount++;
				}
				else if (remoteAddr.equals(toServerUdp_fallbackable.serverAddr))
				{
					ri.remoteHostID = HostID.Server;
					logLastServerUdpPacketReceived();
				}
				else
				{
					ri.remoteHostID = HostID.None;
				}
			}
		}

		return outError;
	}

	private void processEveryMessageOrMoveToFinalRecvQueue(UdpSocket_C processUdpSocket)
	{
		// Drains the whole queue, including messages other sockets added earlier, routing each
		// with the socket given here.
		while (preFinalRecvQueue.size() > 0)
		{
			ReceivedMessage ri = preFinalRecvQueue.poll();
			processMessageOrMoveToFinalRecvQueue(processUdpSocket, ri);
		}
	}

	private void processMessageOrMoveToFinalRecvQueue(UdpSocket_C processUdpSocket, ReceivedMessage ri)
	{
		// Every routed message must start at offset 0.
		if( !assertionsOff )
			if( ri.unsafeMessage.getReadOffset() != 0 )
				throw new AssertionError();

		processMessage_ProudNetLayer(processUdpSocket, ri);
	}


    private boolean isFromRemoteClientPeer(ReceivedMessage receivedInfo)
    {
        // 서버(HostID 1)도 아니고 HostID 없음(0)도 아닌, 다른 피어로부터 온 메시지인지 확인한다.
        return receivedInfo.getRemoteHostID() != HostID.Server && receivedInfo.getRemoteHostID() != HostID.None;
    }

    private boolean processMessage_ProudNetLayer(UdpSocket_C processUdpSocket, ReceivedMessage receivedInfo)
    {
        // Reads the type and routes it. Server-only types from a peer host ID are ignored but
        // still count as processed. Encrypted and compressed messages are unwrapped and routed
        // again recursively with the outer sender data.
        Message recvedMsg = receivedInfo.unsafeMessage;
        int orgReadOffset = recvedMsg.getReadOffset();

        MessageType type = MessageType.None;
        try
        {
            type = recvedMsg.readMessageType();
        }
        catch (Exception e)
        {
            recvedMsg.setReadOffset(orgReadOffset);
            return false;
        }

        boolean messageProcessed = false;

        switch (type)
        {
        case ConnectServerTimedout:
            // Consumed without action when the sender is a peer, so a peer cannot drive the
            // handshake.
            if (!isFromRemoteClientPeer(receivedInfo))
            {
                processMessage_ConnectServerTimedout(recvedMsg);
            }
            messageProcessed = true;
            break;
        case NotifyServerConnectionHint:
            if (!isFromRemoteClientPeer(receivedInfo))
            {
                processMessage_NotifyServerConnectionHint(recvedMsg);
            }
            messageProcessed = true;
            break;
        case NotifyCSSessionKeySuccess:
            if (!isFromRemoteClientPeer(receivedInfo))
            {
                processMessage_NotifyCSSessionKeySuccess(recvedMsg);
            }
            messageProcessed = true;
            break;
        case NotifyProtocolVersionMismatch:
            if (!isFromRemoteClientPeer(receivedInfo))
            {
                processMessage_NotifyProtocolVersionMismatch(recvedMsg);
            }

            messageProcessed = true;
            break;
        case NotifyServerDeniedConnection:
            if (!isFromRemoteClientPeer(receivedInfo))
            {
                processMessage_NotifyServerDeniedConnection(recvedMsg);
            }

            messageProcessed = true;
            break;
        case NotifyServerConnectSuccess:
            if (!isFromRemoteClientPeer(receivedInfo))
            {
                processMessage_NotifyServerConnectSuccess(recvedMsg);
            }

            messageProcessed = true;
            break;
        case RequestStartServerHolepunch:
            if (!isFromRemoteClientPeer(receivedInfo))
            {
                processMessage_RequestStartServerHolepunch(recvedMsg);
            }
            messageProcessed = true;
            break;
        case ServerHolepunchAck:
            if (!isFromRemoteClientPeer(receivedInfo))
            {
                processMessage_ServerHolepunchAck(receivedInfo);
            }
            messageProcessed = true;
            break;
        case PeerUdp_ServerHolepunchAck:
            if (!isFromRemoteClientPeer(receivedInfo))
            {
                processMessage_PeerUdp_ServerHolepunchAck(receivedInfo);
            }
            messageProcessed = true;
            break;
        case NotifyClientServerUdpMatched:
            if (!isFromRemoteClientPeer(receivedInfo))
            {
                processMessage_NotifyClientServerUdpMatched(recvedMsg);
            }
            messageProcessed = true;
            break;
        case UnreliablePong:
            if (!isFromRemoteClientPeer(receivedInfo))
            {
                processMessage_UnreliablePong(recvedMsg);
            }
            messageProcessed = true;
            break;
        // Touch messages carry no body and only need to arrive.
        case ArbitaryTouch:
            messageProcessed = true;
            break;
        case ReliableRelay2:
            if (!isFromRemoteClientPeer(receivedInfo))
            {
                processMessage_ReliableRelay2(recvedMsg);
            }

            messageProcessed = true;
            break;
        case UnreliableRelay2:
            if (!isFromRemoteClientPeer(receivedInfo))
            {
                processMessage_UnreliableRelay2(processUdpSocket, receivedInfo);
            }
            messageProcessed = true;
            break;
        case LingerDataFrame2:
            if (!isFromRemoteClientPeer(receivedInfo))
            {
                processMessage_LingerDataFrame2(processUdpSocket, receivedInfo);
            }
            messageProcessed = true;
            break;
        // Peer-side types below are accepted from any sender; their handlers look the peer up by
        // address or host ID.
        case ReliableUdp_Frame:
            processMessage_ReliableUdp_Frame(processUdpSocket, receivedInfo);
            messageProcessed = true;
            break;
        case PeerUdp_PeerHolepunch:
            processMessage_PeerUdp_PeerHolepunch(receivedInfo);
            messageProcessed = true;
            break;
        case PeerUdp_PeerHolepunchAck:
            processMessage_PeerHolepunchAck(receivedInfo);
            messageProcessed = true;
            break;
        case P2PUnreliablePing:
            processMessage_P2PUnreliablePing(receivedInfo);
            messageProcessed = true;
            break;
        case P2PUnreliablePong:
            processMessage_P2PUnreliablePong(receivedInfo);
            messageProcessed = true;
            break;
        case S2CRoutedMulticast1:
            if (!isFromRemoteClientPeer(receivedInfo))
            {
                processMessage_S2CRoutedMulticast1(processUdpSocket, receivedInfo);
            }
            messageProcessed = true;
            break;
        case S2CRoutedMulticast2:
            processMessage_S2CRoutedMulticast2(processUdpSocket, receivedInfo);
            messageProcessed = true;
            break;
        case Rmi:
            // Stays false when the internal stubs decline, even though processMessage_Rmi has
            // queued the message for the user, so the read offset is restored below.
            messageProcessed = processMessage_Rmi(receivedInfo);
            break;
        case UserMessage:
            // messageProcessed stays false here, so the read offset is restored after the message
            // is queued.
            processMessage_UserMessage(receivedInfo);
            break;
        case Encrypted_Reliable:
        case Encrypted_UnReliable:
            {
                // 복호화된 내용을 넣기 위한 변수
                ReceivedMessage decryptedReceivedMessage = new ReceivedMessage();
                decryptedReceivedMessage.unsafeMessage = new Message();                

                // Only a successful decrypt is routed again; the inner message carries the outer
                // sender address, host ID and relay flag.
                if (processMessage_Encrypted(type, receivedInfo, decryptedReceivedMessage.unsafeMessage))
                {
                    // remote addr, hostid, relayed만 넣자. 나머지는 의미 없음.
                    decryptedReceivedMessage.relayed = receivedInfo.relayed;
                    decryptedReceivedMessage.remoteAddr_onlyUdp = receivedInfo.remoteAddr_onlyUdp;
                    decryptedReceivedMessage.remoteHostID = receivedInfo.remoteHostID;

                    // 복호화된 메시지를 다시 이 계층에서 처리한다. (recursion logic)
                    messageProcessed |= processMessage_ProudNetLayer(processUdpSocket, decryptedReceivedMessage);
                }
            }
            break;
        case Compressed:
            {
                // 압축을 푼 내용을 넣기 위한 변수
                ReceivedMessage uncompressedReceivedMessage = new ReceivedMessage();
                uncompressedReceivedMessage.unsafeMessage = new Message();

                if (processMessage_Compressed(receivedInfo, uncompressedReceivedMessage.unsafeMessage))
                {
                    // remote addr, hostid, relayed만 넣자. 나머지는 의미 없음.
                    uncompressedReceivedMessage.relayed = receivedInfo.relayed;
                    uncompressedReceivedMessage.remoteAddr_onlyUdp = receivedInfo.remoteAddr_onlyUdp;
                    uncompressedReceivedMessage.remoteHostID = receivedInfo.remoteHostID;

                    // 압축을 푼 메시지를 다시 이 계층에서 처리한다. (recursion logic)
                    messageProcessed |= processMessage_ProudNetLayer(processUdpSocket, uncompressedReceivedMessage);
                }
            }
            break;
        case RequestReceiveSpeedAtReceiverSide_NoRelay:
            processMessage_RequestReceiveSpeedAtReceiverSide_NoRelay(processUdpSocket, receivedInfo);
            messageProcessed = true;
            break;
        case ReplyReceiveSpeedAtReceiverSide_NoRelay:
            processMessage_ReplyReceiveSpeedAtReceiverSide_NoRelay(receivedInfo);
            messageProcessed = true;
            break;
        case PolicyRequest:
            // 처리한 것으로 보고 무시한다.
            messageProcessed = true;
            break;
        case P2PReliablePing:
            processMessage_P2PReliablePing(receivedInfo);
            messageProcessed = true;
            break;
        case P2PReliablePong:
            processMessage_P2PReliablePong(receivedInfo);
            messageProcessed = true;
            break;
        default:
            break;
        }

        // Checked on the outer message; the inner message of a wrapper was read separately during
        // the recursive call.
        int length = receivedInfo.getReadOnlyMessage().getLength();
        int readOffset = receivedInfo.getReadOnlyMessage().getReadOffset();
        // 메시지를 처리했는데 끝까지 읽지 않았다면
        if (messageProcessed && length != readOffset)
        {
            // 암호화된 메시지가 아니면, 받은 내용을 분석할 수 있도록 에러로 남기자.
            if (type != MessageType.Encrypted_Reliable && type != MessageType.Encrypted_UnReliable)
            {
                messageProcessed = true;
                String comment = String.format("%s ??????? MessageType:%s", "ProudNetLayer", type.toString());

                // The full message bytes ride along in the error so the malformed input can be
                // inspected.
                ByteArray lastReceivedMessage = new ByteArray(recvedMsg.getData().data, recvedMsg.getLength());

                enqueError(ErrorInfo.from(ErrorType.InvalidPacketFormat, receivedInfo.remoteHostID, comment, lastReceivedMessage));
            }
        }

        // 읽은 것이 없으면 그 지점으로 돌려놓는다.
        // 이렇게 함으로써 application hook 모듈로 메시지 읽기를 넘길 수 있다.
        if (!messageProcessed)
        {
            // Restoring the offset lets a later layer read the message from the same point.
            recvedMsg.setReadOffset(orgReadOffset);
            return false;
        }
        else
        {
            return true;
        }
    }

    private void processMessage_ConnectServerTimedout(Message msg)
    {
        enqueueConnectFailEvent(ErrorType.ConnectServerTimeout, "onMessage ConnectServerTimedout");
        setState(WorkerState.Disconnecting);
    }

    /**
     * Second handshake step: reads the log flag, settings and the server's public key, raises the
     * message size limits, creates this host's own P2P keys, then creates the client-server keys
     * and sends them encrypted as NotifyCSEncryptedSessionKey. Any read or crypto failure, or
     * trailing bytes, queues a disconnection and moves to Disconnecting.
     */
    private void processMessage_NotifyServerConnectionHint(Message msg)
    {
        boolean enableLog;
        try
        {
            enableLog = msg.readBool(); 
        }
        catch(Exception e)
        {
            enqueueDisconnectionEvent(ErrorType.ProtocolVersionMismatch, ErrorType.TCPConnectFailure, "");
            setState(WorkerState.Disconnecting);
            return;
        }

        if (!msg.read(settings))
        {
            enqueueDisconnectionEvent(ErrorType.ProtocolVersionMismatch, ErrorType.TCPConnectFailure, "");
            setState(WorkerState.Disconnecting);
            return;
        }

        // 서버가 보내온 메시지 최대 길이 중 큰 값으로 갱신한다.
        int compareLength = Math.max(settings.serverMessageMaxLength, settings.clientMessageMaxLength);
        // The static limit only grows: a current 10000 with settings of 8000 and 20000 becomes
        // 20000. Being static, it is shared by every client in the process.
        NetConfig.MessageMaxLengthOrdinaryCase = Math.max(NetConfig.MessageMaxLengthOrdinaryCase, compareLength);

        // Integer arithmetic: a defaultTimeoutTime of 10000 gives 10000 / 10 * 3 = 3000.
        reliablePing_Timer.setInterval(settings.defaultTimeoutTime / 10 * 3);
        if (settings.enablePingTest)
        {
            enablePingTestEndTimeMs = getAbsoluteTimeMs();
        }

        ByteArray publicKeyBlob = new ByteArray();
        if (!msg.read(publicKeyBlob))
        {
            // 프로토콜이 맞지 않음. 
            enqueueDisconnectionEvent(ErrorType.ProtocolVersionMismatch, ErrorType.TCPConnectFailure, "");
            setState(WorkerState.Disconnecting);
            return;
        }
        else
        {
            // P2P용 고유 AES 키와 RC4 키를 생성한다.
            ByteArray randomBlock = new ByteArray();
            ByteArray fastEncryptRandomBlock = new ByteArray();
            {
                // This host's own P2P keys are made from fresh random blocks before any key goes
                // to the server.
                if (CryptoRsa.createRandomBlock(randomBlock, settings.encryptedMessageKeyLength) &&
                        CryptoAes.expandFrom(selfP2PSessionKey.aesKey,
                                randomBlock.data,
                                0, settings.encryptedMessageKeyLength / 8, 16) &&
                        CryptoRsa.createRandomBlock(fastEncryptRandomBlock, settings.fastEncryptedMessageKeyLength) &&
                        CryptoRc4.expandFrom(selfP2PSessionKey.rc4Key,
                                fastEncryptRandomBlock.data,
                                settings.fastEncryptedMessageKeyLength / 8))
                {
                    synchronized (NetConfig.writeLockState)
                    {
                        NetConfig.MessageMaxLength =
                        Math.max(NetConfig.MessageMaxLength, settings.clientMessageMaxLength);
                    }
                }
                else
                {
                    enqueueDisconnectionEvent(ErrorType.EncryptFail, ErrorType.TCPConnectFailure, "encrypt key switch fail");
                    setState(WorkerState.Disconnecting);
                    return;
                }
            }

            // Trailing bytes count as a protocol mismatch.
            if (msg.getReadOffset() != msg.getLength())
            {
                // 끝까지 읽지 않았음. 프로토콜 strictness 위배
                enqueueDisconnectionEvent(ErrorType.ProtocolVersionMismatch, ErrorType.TCPConnectFailure, "");
                setState(WorkerState.Disconnecting);
                return;
            }

            // The server's log flag is applied only after the message parsed completely.
            this.enableLog = enableLog;

            try
            {
                toServerTcpLayer.enableNagleAlgorithm(settings.enableNagleAlgorithm);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // 서버와의 세션 키를 random block으로 생성.
            ByteArray encryptedAESKeyBlob = new ByteArray();
            ByteArray encryptedRC4Key = new ByteArray();
            {
                // The AES key is encrypted with the server's RSA public key, and the RC4 key with
                // that AES key, so the server can recover both.
                if (CryptoRsa.createRandomBlock(randomBlock, settings.encryptedMessageKeyLength) &&
                        CryptoAes.expandFrom(toServerSessionKey.aesKey,
                                randomBlock.data,
                                0,
                                settings.encryptedMessageKeyLength / 8, 16) &&
                        // 서버의 공개키로 AES 키를 암호화한다.
                        CryptoRsa.encryptSessionKeyByPublicKey(encryptedAESKeyBlob, randomBlock, publicKeyBlob) &&
                        // 패킷 암호화용 키 생성
                        CryptoRsa.createRandomBlock(fastEncryptRandomBlock, settings.fastEncryptedMessageKeyLength) &&
                        CryptoRc4.expandFrom(
                                toServerSessionKey.rc4Key,
                                fastEncryptRandomBlock.data,
                                settings.fastEncryptedMessageKeyLength / 8) &&
                        // key exchange 목적의 AES 암호화 수행.
                        CryptoAes.encryptByteArray(
                                toServerSessionKey.aesKey,
                                fastEncryptRandomBlock, encryptedRC4Key))
                {
                }
                else
                {
                    enqueueDisconnectionEvent(ErrorType.EncryptFail, ErrorType.TCPConnectFailure, "encrypted key swap fail");
                    setState(WorkerState.Disconnecting);
                    return;
                }
            }

            // The server answers with NotifyCSSessionKeySuccess, whose handler sends the
            // connection request.
            Message sendMsg = new Message();
            sendMsg.write(MessageType.NotifyCSEncryptedSessionKey);
            sendMsg.write(encryptedAESKeyBlob);
            sendMsg.write(encryptedRC4Key);

            toServerTcpLayer.addToSendQueueWithSplitterAndSignal_Copy(new SendFragRefs(sendMsg), new TcpSendOpt());
        }
    }

    private void processMessage_NotifyCSSessionKeySuccess(Message msg)
    {
        // 이제 무사히 connect 요청을 보낸다.
        Message sendMsg = new Message();
        // Third step: sends the user data, the application protocol version and the internal
        // version; the outcome arrives as NotifyServerConnectSuccess,
        // NotifyProtocolVersionMismatch or NotifyServerDeniedConnection.
        sendMsg.write(MessageType.NotifyServerConnectionRequestData);
        sendMsg.write(connectionParam.userData);
        sendMsg.write(connectionParam.protocolVersion);
        sendMsg.write(internalVersion);

        toServerTcpLayer.addToSendQueueWithSplitterAndSignal_Copy(new SendFragRefs(sendMsg), new TcpSendOpt());
    }

    private void processMessage_NotifyProtocolVersionMismatch(Message msg)
    {
        enqueueConnectFailEvent(ErrorType.ProtocolVersionMismatch, "Notify ProtocolVersionMismatch received");
        setState(WorkerState.Disconnecting);
    }

    private void processMessage_NotifyServerDeniedConnection(Message msg)
    {
        enqueueConnectFailEvent(ErrorType.NotifyServerDeniedConnection, "Denied Connection received");
        setState(WorkerState.Disconnecting);
    }

    private void processMessage_NotifyServerConnectSuccess(Message msg)
    {
        // Reads the assigned host ID, server instance GUID, user data and this client's address as
        // seen by the server, and stores nothing until all of them parse.
        ByteArray userData = new ByteArray();
        Guid serverInstanceGuid = new Guid();

        NamedAddrPort localAddrAtServer = new NamedAddrPort("0.0.0.0", 0); // 서버에서 본 이 클라이언트의 주소

        int hostID = HostID.None;
        try
        {
            hostID = msg.readHostID();
            if (!msg.read(serverInstanceGuid) || !msg.read(userData)
                || !msg.read(localAddrAtServer))
            {
                enqueueConnectFailEvent(ErrorType.InvalidPacketFormat, ErrorInfo.from(ErrorType.ProtocolVersionMismatch, HostID.Server, "Bad format in NotifyServerConnectSuccess", null));
                setState(WorkerState.Disconnecting);
                return;
            }
        }
        catch (Exception e)
        {
            {
                enqueueConnectFailEvent(ErrorType.InvalidPacketFormat, ErrorInfo.from(ErrorType.ProtocolVersionMismatch, HostID.Server, "Bad format in NotifyServerConnectSuccess", null));
                setState(WorkerState.Disconnecting);
                return;
            }
        }

        // Setting the host ID enables pings, holepunching and sends, which all check for
        // HostID.None.
        localHostID = hostID;

        if (toServerTcpLayer != null)
        {
            toServerTcpLayer.localAddrAtServer = localAddrAtServer;
        }
        else
        {
            assert (false);
        }

        ConnectLocalEvent e = new ConnectLocalEvent();
        e.type = LocalEventType.ConnectServerSuccess;
        e.userData = userData;
        enqueLocalEvent(e);

        this.serverInstanceGuid = serverInstanceGuid;


        if (enableLog || settings.emergencyLogLineCount > 0)
        {
            log(TraceID.Holepunch, String.format("HostID=%d Connecting to server successful.", hostID));
        }
    }

    private void processMessage_RequestStartServerHolepunch(Message msg)
    {
        // Stores the magic number and zeroes the cooldown, so sendServerHolePunchOnNeed punches at
        // the next heartbeat once the UDP socket exists.
        msg.read(toServerUdp_fallbackable.holepunchMagicNumber);
        toServerUdp_fallbackable.holepunchCooltimeMs = 0;
    }

    private void processMessage_ServerHolepunchAck(ReceivedMessage ri)
    {
        Message msg = ri.unsafeMessage;

        Guid magicNumber = new Guid();
        // A reply that fails to parse is dropped silently.
        if (msg.read(magicNumber))
        {
            InetSocketAddress addrOfHereAtServer;
            try
            {
                addrOfHereAtServer = msg.readInetSocketAddress();
            }
            catch (Exception e)
            {
                return;
            }

            // magic number와 보낸 서버 주소가 일치할 때만 홀펀칭 성공을 서버에 알린다.
            if (magicNumber.equals(toServerUdp_fallbackable.holepunchMagicNumber) && toServerUdp_fallbackable.serverAddr.equals(ri.remoteAddr_onlyUdp))
            {
                assert getToServerUdpSocketLocalAddr().getPort() != 0;
                assert getToServerUdpSocketLocalAddr().getPort() != 65535;

                Message header = new Message();
                header.write(MessageType.NotifyHolepunchSuccess);
                header.write(toServerUdp_fallbackable.holepunchMagicNumber);
                header.write(getToServerUdpSocketLocalAddr());
                header.write(addrOfHereAtServer);

                SendFragRefs sendData = new SendFragRefs();
                sendData.add(header);

                // Only a matching magic number from the server's own UDP address reaches this
                // point; the address the server saw is recorded and both addresses are reported
                // over TCP with NotifyHolepunchSuccess.
                toServerUdpSocket.addrOfHereAtServer = addrOfHereAtServer;
                toServerTcpLayer.addToSendQueueWithSplitterAndSignal_Copy(sendData, new TcpSendOpt());

                if (enableLog || settings.emergencyLogLineCount > 0)
                {
                    log(TraceID.Holepunch, String.format("Message_ServerHolepunchAck. AddrOfHereAtServer=%s", addrOfHereAtServer.toString()));
                }
            }

        }
    }

    private void processMessage_PeerUdp_ServerHolepunchAck(ReceivedMessage ri)
    {
        Message msg = ri.unsafeMessage;

        Guid magicNumber = new Guid();
        if (msg.read(magicNumber))
        {
            InetSocketAddress addrOfHereAtServer;
            int peerID;
            try
            {
                addrOfHereAtServer = msg.readInetSocketAddress();
                peerID = msg.readHostID();
            }
            catch (Exception e)
            {
                return;
            }

            RemotePeer peer = getPeerByHostID(peerID);
            if (peer != null)
            {
                // Forwarded only while the peer is live and still in a connection trial.
                if (peer.garbaged == false && peer.p2pConnectionTrialContext != null)
                {
                    peer.p2pConnectionTrialContext.processMessage_PeerUdp_ServerHolepunchAck(ri, magicNumber, addrOfHereAtServer, peerID);
                }
            }
        }
    }

    private void processMessage_NotifyClientServerUdpMatched(Message msg)
    {
        msg.read(toServerUdp_fallbackable.holepunchMagicNumber);

        // Turns real UDP on and tells the user through a ServerUdpChanged event.
        toServerUdp_fallbackable.isRealUdpEnabled(true);

        LocalEvent e = new LocalEvent();
        e.errorInfo = new ErrorInfo();
        e.type = LocalEventType.ServerUdpChanged;
        e.errorInfo.remote = HostID.Server; // 서버 HostID
        enqueLocalEvent(e);


        if (enableLog || settings.emergencyLogLineCount > 0)
        {
            log(TraceID.Holepunch, String.format("Client %d: Holepunch to server UDP successful.", localHostID));
        }
    }
	
	private void processMessage_UnreliablePong(Message msg)
	{
		long clientOldLocalTimeMs;
		long serverLocalTimeMs;
		try
		{
			clientOldLocalTimeMs = msg.readLong();
			serverLocalTimeMs = msg.readLong();
		}
		catch (Exception e)
		{
			return;
		}
		
		// Ping is half the round trip measured on the live timer. Server time at arrival is the
		// server's stamp plus the smoothed ping: sent at 10000, received at 10080, a stamp of 3000
		// and a first sample of 40 give server time 3040 and a difference of 7040.
		long clientTimeMs=milisecTimer.getAbsoluteTimeMs();
		int newLag = (int)((clientTimeMs - clientOldLocalTimeMs) / 2);
		serverUdpLastPingMs = newLag;
		// 처음 측정된 값은 그대로 쓰고, 이후에는 보간한다.
		if (serverUdpRecentPingMs == 0)
		{
			serverUdpRecentPingMs = newLag;
		}
		else
			serverUdpRecentPingMs = Sysutil.lerp(serverUdpRecentPingMs, newLag, NetConfig.LagLinearProgrammingFactor);

		// diff = ct - (st + pingMs)
		long serverTimeMs = serverLocalTimeMs + serverUdpRecentPingMs;
		dxServerTimeDiffMs = clientTimeMs - serverTimeMs;

		LocalEvent e = new LocalEvent();
		e.errorInfo = new ErrorInfo();
		e.type = LocalEventType.SynchronizeServerTime;
		e.errorInfo.remote = HostID.Server; // 서버
		enqueLocalEvent(e);
	}

	private void processMessage_ReliableRelay2(Message msg)
	{
		int senderHostID;
		int frameNumber;
		int contentLength;
		try
		{
			senderHostID = msg.readHostID();
			frameNumber = msg.readFrameNumber();
			contentLength = msg.readScalarInt();
		}
		catch (Exception e)
		{
			return;
		}

		// 프루드넷 자체 메시지 최대 사이즈를 벗어나는 값은 위변조 패킷으로 보고 무시한다.
		if (contentLength < 0 || contentLength >= NetConfig.MessageMaxLength)
		{
			// Lengths must lie between 0 and MessageMaxLength - 1; anything else is dropped.
			assert(assertionsOff);
			return;
		}
		assert(assertionsOff || (msg.getReadOffset() + contentLength == msg.getLength())); // 메시지 끝에 도달할 때까지 다 읽었을 것이라야 한다.

		ByteArray content = new ByteArray();
		content.setCount(contentLength);
		if(msg.read(content.data, contentLength) == false)
		{
			assert(assertionsOff);
			return;
		}

		// Frames from unknown, garbaged or failed peers are dropped after the body has been read.
		RemotePeer rp = getPeerByHostID(senderHostID);
		if (rp == null)
			return;
		
		// 이미 비정상인 건 없는 걸로 해야 한다.
		if (rp.garbaged || rp.toPeerReliableUdp.failed)
			return;

		// 이것은 relay되어온 패킷인 것. 따라서 relay=true다.
		ReliableUdpFrame longFrame = new ReliableUdpFrame();
		longFrame.type = ReliableUdpFrameType.Data;
		longFrame.frameNumber = frameNumber; 
		longFrame.data = content;
		List<ReceivedMessage> riList = new ArrayList<ReceivedMessage>();
		// The peer's reliable-UDP receiver takes the frame and returns any messages it can now
		// flush; each is routed as relayed.
		ErrorType extractError = rp.toPeerReliableUdp.enqueReceivedFrameAndGetFlushedMessages(longFrame,riList);
		if (extractError != ErrorType.Ok)
			enqueError(ErrorInfo.from(extractError, rp.getPeerHostID(), "Stream Extract Error at Reliable UDP"));

		// 조립이 완성된 메시지만큼 수신.
		for (Iterator<ReceivedMessage> itr = riList.iterator(); itr.hasNext();)
		{ 
			ReceivedMessage rii = itr.next();

			rii.relayed = true;
			// Rewound because the extractor leaves the offset at the end.
			rii.unsafeMessage.setReadOffset(0); // 오프셋이 끝에 가있으니까 앞으로 다시 가기.
			processMessageOrMoveToFinalRecvQueue(null, rii);
		}
	}

	private void processMessage_UnreliableRelay2(UdpSocket_C processUdpSocket, ReceivedMessage receivedInfo)
	{
		// 서버로부터 왔지 않으면 날라온 것을 처리하지 않는다.
		Message msg = receivedInfo.getReadOnlyMessage();
		// Unwraps a peer's unreliable message relayed by the server and routes it as if it came
		// from that peer, flagged relayed; unknown or garbaged senders are dropped.
		if (receivedInfo.getRemoteHostID() != HostID.Server)
			return;

		int senderHostID;
		int payloadLength;
		try
		{
			senderHostID = msg.readHostID();
			payloadLength = msg.readScalarInt();
		}
		catch (Exception e)
		{
			return;
		}

		// 프루드넷 자체 메시지 최대 사이즈를 벗어나는 값은 위변조 패킷으로 보고 무시한다.
		if (payloadLength < 0 || payloadLength >= NetConfig.MessageMaxLength)
		{
			assert(assertionsOff);
			return;
		}
		assert(assertionsOff || (msg.getReadOffset() + payloadLength == msg.getLength())); // 메시지 끝에 도달할 때까지 다 읽었을 것이라야 한다.

		Message payload = new Message();
		payload.setLength(payloadLength);
		if(msg.read(payload.getData().data, payloadLength) == false)
		{
			assert(assertionsOff);
			return;
		}

		// The sender must be a known live peer before its payload is accepted.
		RemotePeer rp = getPeerByHostID(senderHostID);
		if (rp == null || rp.garbaged)
			return;

		ReceivedMessage ri = new ReceivedMessage();
		ri.relayed = true;
		ri.unsafeMessage = payload;
		ri.unsafeMessage.setReadOffset(0); // 오프셋이 끝에 가있으니까 앞으로 다시 가기.
		ri.remoteHostID = senderHostID;
		processMessageOrMoveToFinalRecvQueue(processUdpSocket, ri);
	}

	private void processMessage_LingerDataFrame2(UdpSocket_C processUdpSocket, ReceivedMessage rm)
	{
		// 서버로부터 왔지 않으면 날라온 것을 처리하지 않는다.
		if (rm.getRemoteHostID() != HostID.Server)
			return;

		Message msg = rm.getReadOnlyMessage();

		int senderRemoteHostID;
		int frameNumber;
		int frameLength;
		try
		{
			senderRemoteHostID = msg.readHostID();
			frameNumber = msg.readFrameNumber();
			frameLength = msg.readScalarInt();
		}
		catch (Exception e)
		{
			return;
		}
		
		// 프루드넷 자체 메시지 최대 사이즈를 벗어나는 값은 위변조 패킷으로 보고 무시한다.
		if (frameLength < 0 || frameLength >= NetConfig.MessageMaxLength)
		{
			assert(assertionsOff);
			return;
		}
		assert(assertionsOff || (msg.getReadOffset() + frameLength == msg.getLength())); // 메시지 끝에 도달할 때까지 다 읽었을 것이라야 한다.
			
		ByteArray frameData = new ByteArray();
		frameData.setCount(frameLength);
		if(msg.read(frameData.data, frameLength) == false)
		{
			assert(assertionsOff);
			return;
		}

		// 피어가 생겼는지 검사해야 한다.
		RemotePeer rp = getPeerByHostID(senderRemoteHostID);

		// null이면 없다고 처리하면 된다.
		if (rp == null)
			return;

		// garbaged peer면 수신 자체를 거부해야 한다.
		if (rp.garbaged || rp.toPeerReliableUdp.failed)
			return;

		// Same path as ReliableRelay2 but accepted only from the server; flushed messages are
		// routed with the receiving socket.
		ReliableUdpFrame frame = new ReliableUdpFrame();
		frame.type = ReliableUdpFrameType.Data;
		frame.frameNumber = frameNumber;
		frame.data = frameData;
		frame.data.setCount(frameData.getCount());

		List<ReceivedMessage> riList = new ArrayList<ReceivedMessage>();
		ErrorType extractError = rp.toPeerReliableUdp.enqueReceivedFrameAndGetFlushedMessages(frame,riList);
		if (extractError != ErrorType.Ok)
			enqueError(ErrorInfo.from(extractError, rp.getPeerHostID(), "Stream Extract Error at Reliable UDP"));

		for (Iterator<ReceivedMessage> itr = riList.iterator(); itr.hasNext();)
		{
			ReceivedMessage ri = itr.next();

			ri.relayed = true;
			processMessageOrMoveToFinalRecvQueue(processUdpSocket, ri);
		}
	}

	private void processMessage_ReliableUdp_Frame(UdpSocket_C processUdpSocket, ReceivedMessage ri)
	{
		RemotePeer rp = getPeerByUdpAddr(ri.remoteAddr_onlyUdp);
		
		// Direct reliable-UDP frame whose peer is found by sender address. With no usable peer the
		// rest is skipped so the dispatcher does not report unread bytes.
		if (rp == null || rp.toPeerReliableUdp.failed)
		{
			// 처리할 피어가 없으면 남은 내용은 읽고 버린다.
			ri.unsafeMessage.skipRead(ri.unsafeMessage.getLength() - ri.unsafeMessage.getReadOffset());
		}
		else
		{
			List<ReceivedMessage> riList = new ArrayList<ReceivedMessage>();
			// Here the whole remaining message is the frame, and the receiver parses it itself.
			ErrorType extractError = rp.toPeerReliableUdp.enqueReceivedFrameAndGetFlushedMessages(ri.unsafeMessage,riList);
			if (extractError != ErrorType.Ok)
				enqueError(ErrorInfo.from(extractError, rp.getPeerHostID(), "Stream Extract Error at Reliable UDP"));

			for (Iterator<ReceivedMessage> itr = riList.iterator(); itr.hasNext();)
			{
				ReceivedMessage rii = itr.next();

				rii.relayed = ri.relayed;
				processMessageOrMoveToFinalRecvQueue(processUdpSocket, rii);
			}
		}
	}

	private void processMessage_PeerUdp_PeerHolepunch(ReceivedMessage ri)
	{
		P2PConnectionTrialContext.processPeerHolepunch(this, ri);
	}

	private void processMessage_PeerHolepunchAck(ReceivedMessage ri)
	{
		P2PConnectionTrialContext.processPeerHolepunchAck(this, ri);
	}

	private void processMessage_P2PUnreliablePing(ReceivedMessage ri) // 즉 직접 핑!
	{
		Message msg = ri.getReadOnlyMessage();
		long clientLocalTimeMs;
		try
		{
			clientLocalTimeMs = msg.readLong();
		}
		catch (Exception e)
		{
			return;
		}

		// Echoes the sender's timestamp back over direct UDP so the sender can measure the round
		// trip on its own clock.
		RemotePeer peer = getPeerByUdpAddr(ri.remoteAddr_onlyUdp);
		if (peer != null && peer.getPeerHostID() != HostID.Server)
		{
			Message sendMsg = new Message();
			sendMsg.write(MessageType.P2PUnreliablePong);
			sendMsg.write(clientLocalTimeMs);
			SendFragRefs sd = new SendFragRefs(sendMsg);
			
			peer.getToPeerUdp().sendWithSplitter_Copy(sd,new UdpSendOpt(MessagePriority.Ring0,true));
		}
	}

	private void processMessage_P2PUnreliablePong(ReceivedMessage ri)
	{
		Message msg = ri.getReadOnlyMessage();
		long clientOldLocalTimeMs;
		try
		{
			clientOldLocalTimeMs = msg.readLong();
		}
		catch (Exception e)
		{
			return;
		}
		
		RemotePeer peer = getPeerByUdpAddr(ri.remoteAddr_onlyUdp);
		if (peer != null && peer.getPeerHostID() != HostID.Server)
		{
			long currTimeMs = milisecTimer.getAbsoluteTimeMs();
			// A timestamp of 2000 echoed back at 2100 gives a lag of 50 ms.
			long newLag = (currTimeMs - clientOldLocalTimeMs) / 2;
			peer.lastPingMs = newLag;
			if( false == peer.p2pPingChecked )
			{
				peer.p2pPingChecked = true;
			}
			// First sample taken as is, later ones blended.
			if (peer.recentPingMs > 0)
				peer.recentPingMs = (int) Sysutil.lerp(peer.recentPingMs, newLag, NetConfig.LagLinearProgrammingFactor);
			else
				peer.recentPingMs = (int) newLag;

			peer.lastDirectUdpPacketReceivedTimeMs = getAbsoluteTimeMs();
			peer.directUdpPacketReceiveCount++;
		}
	}

	private boolean processMessage_S2CRoutedMulticast1(UdpSocket_C processUdpSocket, ReceivedMessage ri)
	{
		Message msg = ri.unsafeMessage;
		
		// 서버로부터 왔지 않으면 날라온 것을 처리하지 않는다.
		if (ri.getRemoteHostID() != HostID.Server)
			return false;

		MessagePriority priority = MessagePriority.Low;
		long uniqueID;
		HostIDArray hostIDArray;
		try
		{
			priority = msg.readMessagePriority();
			uniqueID = msg.readScalar();
			hostIDArray = msg.readHostIDArray();
		}
		catch (Exception e)
		{
			return false;
		}

		ByteArray payload = new ByteArray();
		if(msg.read(payload) == false)
			return false;
		
		// 자기 자신을 제외한 대상에게 보낼 메시지
		Message msg1 = new Message();
		msg1.write(MessageType.S2CRoutedMulticast2);
		msg1.write(payload);
		
		UdpSendOpt udpSendOpt = new UdpSendOpt(RmiContext.UnreliableSendForPN);
		udpSendOpt.priority = priority;
		udpSendOpt.uniqueID = uniqueID;
		udpSendOpt.INTERNAL_USE_fraggingOnNeed = false;

		// The server asks this client to forward a payload to the listed peers over their direct
		// UDP links as S2CRoutedMulticast2; the local host, relayed, unknown and garbaged peers
		// are skipped.
		for (Iterator<Integer> itr = hostIDArray.iterator(); itr.hasNext();)
		{ 
			int hostid = itr.next();
			
			if (hostid == localHostID)
				continue;

			RemotePeer remotePeer = getPeerByHostID(hostid);

			// 접속이 끊어진 hostid들에 대해
			if (remotePeer == null || remotePeer.garbaged)
				continue;

			// Multicast는 직접 P2P에 대해서만 의미가 있다.
			if (remotePeer.relayedP2P() == true || remotePeer.getToPeerUdpSocket() == null) // direct만 지원!
				continue;
			
			// remote에게 보낸다.
			remotePeer.getToPeerUdpSocket().addToSendQueueWithSplitterAndSignal_Copy(hostid, 
				FilterTag.createFilterTag(localHostID, hostid),
				remotePeer.p2pHolepunchedLocalToRemoteAddr,
				msg1,
				getAbsoluteTimeMs(),
				udpSendOpt);
		}

		// 자기 자신도 서버로부터 받은 메시지로 처리한다.
		ReceivedMessage ri1 = new ReceivedMessage();
		// The local copy is routed as a message from the server.
		ri1.remoteHostID = HostID.Server;
		ri1.unsafeMessage = new Message(payload);
		processMessageOrMoveToFinalRecvQueue(processUdpSocket, ri1);
		
		return true;
	}

	/**
	 * A copy forwarded by another peer, routed as a relayed message from the server.
	 */
	private boolean processMessage_S2CRoutedMulticast2(UdpSocket_C udpSocket, ReceivedMessage ri)
	{
		Message msg = ri.unsafeMessage;
		ByteArray byteArray = new ByteArray();
		if(msg.read(byteArray) == false)
			return false;
		
		// 다른 피어가 중계해 준, 서버로부터의 메시지로 처리한다.
		ReceivedMessage ri1 = new ReceivedMessage();
		ri1.remoteHostID = HostID.Server;
		ri1.unsafeMessage = new Message(byteArray);
		ri1.relayed = true;
		
		processMessageOrMoveToFinalRecvQueue(udpSocket, ri1);
		
		return true;
	}

	private boolean processMessage_Rmi(ReceivedMessage receivedInfo)
	{
		boolean ret = false;

		Message payload = receivedInfo.getReadOnlyMessage();
		int orgReadOffset = payload.getReadOffset();

		Object hostTag = getHostTag(receivedInfo.remoteHostID);
		// The internal S2C stub goes first, then C2C with the offset rewound.
		ret |= s2cStub.processReceivedMessage(receivedInfo,hostTag);
		if (ret == false)
		{
			// 오프셋 원복.
			payload.setReadOffset(orgReadOffset);
			ret |= c2cStub.processReceivedMessage(receivedInfo,hostTag);
		}

		// 실제로 rmi가 실행된 것이면 수신된 rmi stub 메시지를 final queue에 넣을 필요 없다.
		// 내부 stub이 처리하지 않은 rmi는 사용자 작업 큐로 넘긴다.
		if (ret == false)
		{
			// An RMI neither stub handled is copied from its start into a new message and queued
			// for the user stubs in frameMove.
			payload.setReadOffset(orgReadOffset);
			ReceivedMessage receivedInfo2 = new ReceivedMessage();
			ByteArray appendArray = new ByteArray();
			appendArray.setCount(payload.getLength() - payload.getReadOffset());
			System.arraycopy(payload.getData().data, payload.getReadOffset(), appendArray.data, 0, payload.getLength() - payload.getReadOffset());
			
			receivedInfo2.unsafeMessage = new Message(appendArray);
			receivedInfo2.relayed = receivedInfo.relayed;
			receivedInfo2.remoteAddr_onlyUdp = receivedInfo.remoteAddr_onlyUdp;
			receivedInfo2.remoteHostID = receivedInfo.remoteHostID;

			finalUserWorkItemQueue.add(new FinalUserWorkItem(receivedInfo2, FinalUserWorkItemType.RMI));

			// 서버(1)나 없는 호스트(0)가 아니면 피어에서 온 것이다.
			if (receivedInfo2.remoteHostID != HostID.Server && receivedInfo2.remoteHostID != HostID.None)
			{
				RemotePeer peer = getPeerByHostID(receivedInfo2.remoteHostID);
				if (peer != null && !peer.garbaged)
				{
					peer.jitDirectP2PNeeded = true;
					if (receivedInfo2.relayed == false)
					{
						// Counts toward the peer's UDP success figure only when it arrived
						// directly.
						peer.receiveUdpMessageSuccessCount++;
					}
				}
			}
		}

		return ret;
	}

	private void processMessage_UserMessage(ReceivedMessage receivedInfo)
	{
		Message payload = receivedInfo.getReadOnlyMessage();
		ReceivedMessage receivedInfo2 = new ReceivedMessage();
		ByteArray appendArray = new ByteArray();
		// Copies the bytes after the type header into a new message queued for
		// onReceivedUserMessage; direct arrival from a peer counts toward its UDP success figure.
		appendArray.setCount(payload.getLength() - payload.getReadOffset());
		System.arraycopy(payload.getData().data, payload.getReadOffset(), appendArray.data, 0, payload.getLength() - payload.getReadOffset());
		
		receivedInfo2.unsafeMessage = new Message(appendArray);
		receivedInfo2.relayed = receivedInfo.relayed;
		receivedInfo2.remoteAddr_onlyUdp = receivedInfo.remoteAddr_onlyUdp;
		receivedInfo2.remoteHostID = receivedInfo.remoteHostID;
		
		finalUserWorkItemQueue.add(new FinalUserWorkItem(receivedInfo2, FinalUserWorkItemType.UserMessage));
		
		if (receivedInfo2.remoteHostID != HostID.Server && receivedInfo2.remoteHostID != HostID.None)
		{
			RemotePeer peer = getPeerByHostID(receivedInfo2.remoteHostID);
			if (peer != null && !peer.garbaged)
			{
				peer.jitDirectP2PNeeded = true;
				if (receivedInfo2.relayed == false)
				{
					peer.receiveUdpMessageSuccessCount++;
				}
			}
		}
	}

	// 최근 수신 속도를 요청한 쪽에 회신한다.
	private void processMessage_RequestReceiveSpeedAtReceiverSide_NoRelay(UdpSocket_C processUdpSocket, ReceivedMessage receivedInfo)
	{
		// Answerable only on UDP with a positive measured speed.
		if(processUdpSocket == null)
			return;
		
		long speed = processUdpSocket.udpPacketDefragBoard.getRecentReceiveSpeed(receivedInfo.getRemoteAddr());
		if(speed <= 0)
			return;
		
		boolean sent = false;

		Message sendMsg = new Message();
		sendMsg.write(MessageType.ReplyReceiveSpeedAtReceiverSide_NoRelay);
		sendMsg.write(speed);
		
		// 서버로부터 요청이 왔으면 서버로 응답해야 한다. 그 주소는 toServerUdp_fallbackable.serverAddr이다.
		if (receivedInfo.getRemoteHostID() == HostID.Server)
		{
			// Replies go straight to the server's UDP address or the peer's holepunched address
			// and are never relayed.
			toServerUdpSocket.addToSendQueueWithSplitterAndSignal_Copy(receivedInfo.getRemoteHostID(), 
				FilterTag.createFilterTag(localHostID, receivedInfo.getRemoteHostID()),
				toServerUdp_fallbackable.serverAddr,
				sendMsg,
				getAbsoluteTimeMs(),
				new UdpSendOpt(MessagePriority.Ring1,true));
			sent = true;
		}
		else if (receivedInfo.getRemoteHostID() != HostID.None)
		{
			RemotePeer peer = getPeerByHostID(receivedInfo.getRemoteHostID());

			if (peer != null && peer.getToPeerUdpSocket() != null)
			{
				// 요청한 쪽에게 응답하는 것이니만큼 UDP 송신 소켓을 이용한다.
				peer.getToPeerUdpSocket().addToSendQueueWithSplitterAndSignal_Copy(receivedInfo.getRemoteHostID(),
					FilterTag.createFilterTag(localHostID, receivedInfo.getRemoteHostID()),
					peer.p2pHolepunchedLocalToRemoteAddr,
					sendMsg,
					getAbsoluteTimeMs(),
					new UdpSendOpt(MessagePriority.Ring1,true));
				sent = true;
			}
		}
		
		if(!sent)
			assert(assertionsOff);
		
	}

	// 상대가 알려준 수신 속도를 송신 측 frag board에 반영한다.
	private void processMessage_ReplyReceiveSpeedAtReceiverSide_NoRelay(ReceivedMessage receivedInfo)
	{
		Message readOnlyMessage = receivedInfo.getReadOnlyMessage();
		
		long rspeed;
		try{
			rspeed = readOnlyMessage.readLong();
		} catch (Exception e) {
			return;
		}
		
		InetSocketAddress dest = null;
		UdpPacketFragBoard fboard = null;
		// Stores the reported speed in the matching socket's fragment board for that destination,
		// using the cached heartbeat time.
		if (receivedInfo.getRemoteHostID() == HostID.Server && toServerUdpSocket != null)
		{
			fboard = toServerUdpSocket.udpPacketFragBoard;
			dest = toServerUdp_fallbackable.serverAddr;
		}
		else
		{
			RemotePeer peer = getPeerByHostID(receivedInfo.getRemoteHostID());
			if (peer != null && peer.getToPeerUdpSocket() != null)
			{
				fboard = peer.getToPeerUdpSocket().udpPacketFragBoard;
				dest = peer.p2pHolepunchedLocalToRemoteAddr;
			}
		}

		if (fboard != null)
		{
			fboard.setReceiveSpeedAtReceiverSide(dest, rspeed, absoluteTimeMs);
		}
	}

	// 신뢰성 있는 핑을 받으면 pong으로 회신한다.
	private void processMessage_P2PReliablePing(ReceivedMessage receivedInfo)
	{
		long clientLocalTimeMs;
		try{
			clientLocalTimeMs = receivedInfo.getReadOnlyMessage().readLong();
		} catch (Exception e) {
			return;
		}
		
		Message sendMsg = new Message();
		sendMsg.write(MessageType.P2PReliablePong);
		sendMsg.write(clientLocalTimeMs);
		SendFragRefs sd = new SendFragRefs(sendMsg);
		
		// The pong goes through send_BroadcastLayer, so it takes the same direct or relayed path
		// as any other reliable send.
		SendOpt opt = new SendOpt(RmiContext.ReliableSendForPN);
		opt.priority = MessagePriority.Ring0;
		send_BroadcastLayer(sd, opt, new int[]{receivedInfo.remoteHostID});
	}

	private void processMessage_P2PReliablePong(ReceivedMessage receivedInfo) {
		long clientOldLocalTimeMs = 0;
		try {
			clientOldLocalTimeMs = receivedInfo.getReadOnlyMessage().readLong();
		} catch (Exception e) {
			// wrong message
			return;
		}

		RemotePeer peer = getPeerByUdpAddr(receivedInfo.remoteAddr_onlyUdp);
		// host ID 1 is the server; server udp is only for speed hack detection.
		if (peer != null && peer.getPeerHostID() != HostID.Server)
		{
			// Same lag arithmetic as the unreliable pong, stored in the reliable ping fields.
			long currTimeMs = milisecTimer.getAbsoluteTimeMs();
			long newLag = (currTimeMs - clientOldLocalTimeMs) / 2;
			peer.lastReliablePingMs = newLag;
			if (peer.recentReliablePingMs > 0) {
				peer.recentReliablePingMs = (int) Sysutil.lerp(
						peer.recentReliablePingMs, newLag,
						NetConfig.LagLinearProgrammingFactor);
			} else
				peer.recentReliablePingMs = (int) newLag;

			peer.lastDirectUdpPacketReceivedTimeMs = getAbsoluteTimeMs();
			peer.directUdpPacketReceiveCount++;
		}
	}

	/**
	 * Peer-to-peer RMI handlers. Each returns true to mark the RMI handled and ignores unknown or
	 * garbaged peers.
	 */
	private class C2CStub extends NetC2C_stub {
		@Override
		public boolean HolsterP2PHolepunchTrial(int remote, RmiContext rmiContext) {
			synchronized (m_critSec) {
				// this client assumes remote is fully direct p2p-connected to
				// me.
				RemotePeer rp = getPeerByHostID(remote);
				if (rp != null && !rp.garbaged)
					rp.p2pConnectionTrialContext = null;

				return true;
			}
		}

		/**
		 * Stores how many of our UDP messages the peer says it received, then forwards the trial
		 * and success counts to the server.
		 */
		@Override
		public boolean ReportUdpMessageCount(int remote,
				RmiContext rmiContext, int udpSuccessCount) {
			synchronized (m_critSec) {
				RemotePeer rp = getPeerByHostID(remote);
				if (rp != null && !rp.garbaged) {
					rp.toRemotePeerSendUdpMessageSuccessCount = udpSuccessCount;
					c2sProxy.ReportC2CUdpMessageCount(HostID.Server,
							RmiContext.ReliableSendForPN, rp.getPeerHostID(),
							rp.toRemotePeerSendUdpMessageTrialCount,
							rp.toRemotePeerSendUdpMessageSuccessCount);
				}

				return true;
			}
		}

		/**
		 * Answers a peer's probe with our server time, server ping and frame rate.
		 */
		@Override
		public boolean ReportServerTimeAndFrameRateAndPing(int remote,
				RmiContext rmiContext, long clientLocalTime,
				double recentFrameRate) {
			synchronized (m_critSec) {
				RemotePeer rp = getPeerByHostID(remote);
				if (rp != null && !rp.garbaged) {
					rp.recentFrameRate = recentFrameRate;

					c2cProxy.ReportServerTimeAndFrameRateAndPong(remote,
							RmiContext.ReliableSendForPN, clientLocalTime,
							getServerTimeMs(), serverUdpRecentPingMs,
							getHintApplication().recentFrameRate);
				}

				return true;
			}
		}

		@Override
		public boolean ReportServerTimeAndFrameRateAndPong(int remote,
				RmiContext rmiContext, long clientOldLocalTime,
				long serverLocalTimeMs, int serverUdpRecentPing,
				double recentFrameRate) {
			synchronized (m_critSec) {
				RemotePeer rp = getPeerByHostID(remote);
				if (rp != null && !rp.garbaged) {
					// A negative reported ping is clamped to 0.
					long peerToServerUdpPing = Math.max(serverUdpRecentPing, 0);
					rp.peerToServerPingMs = peerToServerUdpPing;
					rp.recentFrameRate = recentFrameRate;

					long currTimeMs = milisecTimer.getAbsoluteTimeMs();
					// Server time at arrival is estimated as the reported server time plus this
					// peer's lag, half the round trip since the echoed send time. For example,
					// server 5000 ms, a round trip of 60 ms and local clock 12030 ms give a
					// difference of 7000 ms.
					long serverTimeMs = serverLocalTimeMs + (currTimeMs - clientOldLocalTime) / 2;
					rp.indirectServerTimeDiffMs = currTimeMs - serverTimeMs;
				}

				return true;
			}
		}

	}

	/**
	 * Server-to-client RMI handlers, each run under m_critSec and returning true.
	 */
	private class S2CStub extends NetS2C_stub {
		@Override
		public boolean P2PGroup_MemberJoin(int remote, RmiContext rmiContext, int groupHostID,
				int memberHostID, ByteArray customField,
				int eventID, ByteArray p2pAESSessionKey,
				ByteArray p2pRC4SessionKey, int p2pFirstFrameNumber,
				Guid connectionMagicNumber, boolean enableDirectP2P,
				int bindport) {
			synchronized (m_critSec) {
				updateP2PGroup_MemberJoin(groupHostID, memberHostID,
						customField, eventID, p2pFirstFrameNumber,
						connectionMagicNumber, p2pAESSessionKey,
						p2pRC4SessionKey, enableDirectP2P, bindport);
				return true;
			}
		}

		/**
		 * Passes empty key arrays, so the joined peer gets no session keys from this message.
		 */
		@Override
		public boolean P2PGroup_MemberJoin_Unencrypted(int remote, RmiContext rmiContext,	int groupHostID,
				int memberHostID, ByteArray customField,
				int eventID, int p2pFirstFrameNumber,
				Guid connectionMagicNumber, boolean enableDirectP2P,
				int bindport) {
			synchronized (m_critSec) {
				updateP2PGroup_MemberJoin(groupHostID, memberHostID,
						customField, eventID, p2pFirstFrameNumber,
						connectionMagicNumber, new ByteArray(),
						new ByteArray(), enableDirectP2P, bindport);
				return true;
			}
		}

		/**
		 * Reports whether a recycled socket pair could reconnect this peer: success installs the
		 * four addresses, switches to direct and queues DirectP2PEnabled; failure discards the
		 * socket and leaves the peer relayed. memberJoinProcessEnd is set either way.
		 */
		@Override
		public boolean P2PRecycleComplete(int remote, RmiContext rmiContext, int remotePeerID,
				boolean recycled, InetSocketAddress internalAddr,
				InetSocketAddress externalAddr, InetSocketAddress sendAddr,
				InetSocketAddress recvAddr) {
			synchronized (m_critSec) {
				RemotePeer rp = getPeerByHostID(remotePeerID);
				if (rp != null && !rp.garbaged) {
					rp.memberJoinProcessEnd = true;
					if (recycled) {// fix p2p
						// connection
						rp.udpAddrFromServer = externalAddr;
						rp.udpAddrInternal = internalAddr;
						rp.p2pHolepunchedLocalToRemoteAddr = sendAddr;
						rp.p2pHolepunchedRemoteToLocalAddr = recvAddr;
						rp.relayedP2P(false);
						rp.p2pConnectionTrialContext = null;

						LocalEvent e = new LocalEvent();
						e.type = LocalEventType.DirectP2PEnabled;
						e.errorInfo = new ErrorInfo();
						e.errorInfo.remote = remotePeerID;
						enqueLocalEvent(e);
					} else {
						// re-punch was failed
						if (rp.udpSocket != null) {
							garbageSocket(rp.udpSocket);
							rp.udpSocket = null;
						}

						rp.relayedP2P(true);
					}

				}
				return true;
			}
		}

		@Override
		public boolean RequestP2PHolepunch(int remote, RmiContext rmiContext, int remotePeerID,
				InetSocketAddress internalAddr, InetSocketAddress externalAddr) {
			synchronized (m_critSec) {
				RemotePeer rp = getPeerByHostID(remotePeerID);
				if (rp != null && !rp.garbaged
						&& rp.p2pConnectionTrialContext != null) {
					rp.udpAddrFromServer = externalAddr;
					rp.udpAddrInternal = internalAddr;

					// assume rp is unicast IP address
					assert (NetUtil.isUnicastEndpoint(rp.udpAddrFromServer));

					// Holepunching can start with this timing.
					if (rp.p2pConnectionTrialContext.state == null
							|| rp.p2pConnectionTrialContext.state.state != P2PConnectionTrialContext.State.S_PeerHolepunch) {
						// Stores the peer's addresses and starts the peer holepunch phase unless
						// it is already running, so a repeated request does not restart it.
						rp.p2pConnectionTrialContext.state = null;
						rp.p2pConnectionTrialContext
								.createPeerHolepunchState(externalAddr
										.getPort());
					}
				}

				return true;
			}
		}

		@Override
		public boolean P2P_NotifyDirectP2PDisconnected2(int remote,
				RmiContext rmiContext, int remotePeerHostID,
				ErrorType reason) {
			synchronized (m_critSec) {
				RemotePeer rp = getPeerByHostID(remotePeerHostID);
				if (rp != null && !rp.garbaged && !rp.relayedP2P())
					rp.fallbackP2PToRelay(false, reason);

				return true;
			}
		}

		@Override
		public boolean P2PGroup_MemberLeave(int remote,
				RmiContext rmiContext, int memberHostID,
				int groupHostID) {
			// Removes the member from the group and the group from the peer, and garbages the peer
			// once it shares no group. One pending leave event is counted so doGarbageCollect
			// keeps the peer until the DelMember callback runs.
			synchronized (m_critSec) {
				if (enableLog || settings.emergencyLogLineCount > 0) {
					log(TraceID.Holepunch,
							String.format(
									"[Client %d] Received P2PGroup_MemberLeave : remote peer=%d,group=%d\n",
									Integer.valueOf(localHostID), Integer.valueOf(memberHostID),
									Integer.valueOf(groupHostID)));
				}

				RemotePeer memberRC = getPeerByHostID(memberHostID);
				P2PGroup_C group = getP2PGroupByHostID_Internal(groupHostID);
				if (group != null)
					group.members.remove(Integer.valueOf(memberHostID));

				if (memberRC != null) {
					memberRC.joinedP2PGroups.remove(Integer.valueOf(groupHostID));
					removeRemotePeerIfNoGroupRelationDetected(memberRC);
					memberRC.leaveEventCount++;
				}

				// When the local host leaves, the whole group is dropped.
				if (memberHostID == localHostID) {
					p2pGroups.remove(Integer.valueOf(groupHostID));
				}

				MemberLocalEvent e = new MemberLocalEvent();
				e.type = LocalEventType.DelMember;
				e.memberHostID = memberHostID;
				e.groupHostID = groupHostID;
				// Taken after removal: a group of 4 reports 3.
				if (group != null)
					e.memberCount = group.members.size();
				else
					e.memberCount = 0;

				enqueLocalEvent(e);
				return true;
			}
		}

		@Override
		public boolean NotifyDirectP2PEstablish(int remote,
				RmiContext rmiContext, int a, int b,
				InetSocketAddress ab_sendAddr, InetSocketAddress ab_recvAddr,
				InetSocketAddress ba_sendAddr, InetSocketAddress ba_recvAddr) {
			// if a == localHostID, ab_sendAddr is the path.
			int A = a;
			int B = b;
			InetSocketAddress ABSendAddr = ab_sendAddr;
			InetSocketAddress ABRecvAddr = ab_recvAddr;
			InetSocketAddress BASendAddr = ba_sendAddr;
			InetSocketAddress BARecvAddr = ba_recvAddr;

			synchronized (m_critSec) {
				assert (localHostID == A || localHostID == B);
				// The message describes both directions between hosts a and b; when the local host
				// is b the roles are swapped. Local host 7 with a = 5 and b = 7 sends on
				// ba_sendAddr and receives on ab_recvAddr.
				if (localHostID == B) {
					int tempi = A;
					A = B;
					B = tempi;
					ABSendAddr = BASendAddr;
					BARecvAddr = ABRecvAddr;
				}

				RemotePeer rp = getPeerByHostID(B);
				if (rp != null && !rp.garbaged) {
					// follow the given path
					rp.p2pHolepunchedLocalToRemoteAddr = ABSendAddr;
					rp.p2pHolepunchedRemoteToLocalAddr = BARecvAddr;

					rp.relayedP2P(false);
					rp.p2pConnectionTrialContext = null;

					// add to local event
					LocalEvent e = new LocalEvent();
					e.type = LocalEventType.DirectP2PEnabled;
					e.errorInfo = new ErrorInfo();
					e.errorInfo.remote = B;
					enqueLocalEvent(e);
				}

				return true;
			}
		}

		@Override
		public boolean ReliablePong(int remote, RmiContext rmiContext) {
			// meaningless reliable RMI
			return true;
		}

		@Override
		public boolean EnableLog(int remote, RmiContext rmiContext) {
			synchronized (m_critSec) {
				enableLog = true;
				return true;
			}
		}

		@Override
		public boolean DisableLog(int remote, RmiContext rmiContext) {
			synchronized (m_critSec) {
				enableLog = false;
				return true;
			}
		}

		@Override
		public boolean NotifyUdpToTcpFallbackByServer(int remote, RmiContext rmiContext) {
			synchronized (m_critSec) {
				fallbackServerUdpToTcpOnNeed();
				return true;
			}
		}

		@Override
		public boolean NotifySpeedHackDetectorEnabled(int remote, RmiContext rmiContext,
				boolean enable) {
			synchronized (m_critSec) {
				if (enable) {
					// Enabling from the disabled state pings at the next heartbeat; enabling while
					// already active keeps the current countdown.
					if (speedHackDetectorPingCooltimeMs == NetConfig.InfiniteCoolTimeMs) {
						speedHackDetectorPingCooltimeMs = 0;
					}
				} else {
					speedHackDetectorPingCooltimeMs = NetConfig.InfiniteCoolTimeMs;
				}

				return true;
			}
		}

		@Override
		public boolean ShutdownTcpAck(int remote, RmiContext rmiContext) {
			synchronized (m_critSec) {
				// Moves the graceful deadline to now when a shutdown is pending, then answers with
				// ShutdownTcpHandshake.
				if (((useNetworkerThread && workerThreadTimer != null) || (!useNetworkerThread && workerThreadTimer == null))
						&& shutdownIssuedTimeMs > 0
						&& gracefulDisconnectTimeoutMs != 0) {
					// restart the graceful disconnect timeout
					shutdownIssuedTimeMs = getAbsoluteTimeMs();
				}

				c2sProxy.ShutdownTcpHandshake(HostID.Server,
						RmiContext.ReliableSendForPN);
				return true;
			}
		}

		@Override
		public boolean RequestAutoPrune(int remote, RmiContext rmiContext) {
			synchronized (m_critSec) {
				// no graceful disconnect!!
				if ((!useNetworkerThread || workerThreadTimer != null)
						&& getState().ordinal() <= WorkerState.Connected.ordinal()) {
					// A server-requested disconnect without the graceful exchange, ignored once
					// the state is Disconnecting or Disconnected.
					enqueueDisconnectionEvent(
							ErrorType.DisconnectFromRemote,
							ErrorType.TCPConnectFailure, "Autoprune");
					setState(WorkerState.Disconnecting);
				}

				return true;
			}
		}

		@Override
		public boolean RenewP2PConnectionState(int remote, RmiContext rmiContext, int remotePeerID) {
			synchronized (m_critSec) {
				// perfectly discard current p2p connection, and restart from
				// scratch.
				RemotePeer peer = getPeerByHostID(remotePeerID);
				if (peer != null) {
					// Resets the peer to relay and starts a new connection trial with the repunch
					// counters cleared.
					peer.relayedP2P(true);
					peer.repunchCount = 0;
					peer.repunchStartTimeMs = getAbsoluteTimeMs();
					peer.restoreNeeded = false;
					peer.createP2PConnectionTrialContext();

					if (enableLog || settings.emergencyLogLineCount > 0) {
						log(TraceID.Holepunch,
								String.format(
										"Perpectly reset p2p connection Client %d.",
										peer.getPeerHostID()));
					}
				}
				return true;
			}
		}

		@Override
		public boolean NewDirectP2PConnection(int remote, RmiContext rmiContext, int remotePeerID) {
			synchronized (m_critSec) {
				// try to connect p2p anyway.
				// if p2p has been already set, NewDirectP2PConnection rmi is
				// ignored.
				RemotePeer peer = getPeerByHostID(remotePeerID);
				// Only a peer without its own UDP socket is flagged for a new connection.
				if (peer != null && peer.udpSocket == null) {
					peer.newP2PConnectionNeeded = true;

					if (enableLog || settings.emergencyLogLineCount > 0) {
						log(TraceID.Holepunch,
								String.format(
										"Request p2p connection to Client %d.",
										peer.getPeerHostID()));
					}
				}
				return true;
			}
		}

		@Override
		public boolean RequestMeasureSendSpeed(int remote, RmiContext rmiContext, boolean enable) {
			// not implemented
			return true;
		}

		@Override
		public boolean S2C_RequestCreateUdpSocket(int remote, RmiContext rmiContext,
				NamedAddrPort serverudpaddr) {
			synchronized (m_critSec) {
				// Server-initiated: creates the socket, records the server's UDP address on
				// success, and acknowledges with the result either way.
				boolean bsuccess = new_ToServerUdpSocket();
				if (bsuccess) {
					InetSocketAddress udpServerIP = new InetSocketAddress(
							serverudpaddr.addr, serverudpaddr.port);
					toServerUdp_fallbackable.serverAddr = udpServerIP;
				}

				c2sProxy.C2S_CreateUdpSocketAck(HostID.Server,
						RmiContext.ReliableSendForPN, bsuccess);
				return true;
			}
		}

		@Override
		public boolean S2C_CreateUdpSocketAck(int remote, RmiContext rmiContext, boolean succeed,
				NamedAddrPort serverudpaddr) {
			synchronized (m_critSec) {
				// Reply to this client's C2S_RequestCreateUdpSocket.
				if (succeed && new_ToServerUdpSocket()) {
					InetSocketAddress udpServerIP = new InetSocketAddress(
							serverudpaddr.addr, serverudpaddr.port);
					toServerUdp_fallbackable.serverAddr = udpServerIP;
				}

				// Cleared whatever the result, so a later unreliable send asks again unless local
				// creation has failed.
				toServerUdp_fallbackable.serverUdpReadyWaiting = false;
				return true;
			}
		}

	}

	/**
	 * Compact description of unreliable relay targets: groups named in the send list with their
	 * excluded members, plus peers listed one by one.
	 */
	class CompressedRelayDestList_C {
		Map<Integer, P2PGroupSubset_C> p2pGroupMap = new HashMap<Integer, P2PGroupSubset_C>();
		List<Integer> includeeHostIDList = new ArrayList<Integer>();

		void addSubset(List<Integer> subsetGroupHostID, int hostID) {
			for (Integer cmpHostID : subsetGroupHostID) {
				P2PGroupSubset_C subset;
				// Creates each group's entry on first use; HostID.None adds the group without an
				// excludee.
				if (!p2pGroupMap.containsKey(cmpHostID)) {
					subset = new P2PGroupSubset_C();
					p2pGroupMap.put(cmpHostID, subset);
				} else
					subset = p2pGroupMap.get(cmpHostID);

				if (hostID != HostID.None)
					subset.excludeeHostIDList.add(hostID);
			}
		}

		void addIndividual(int hostID) {
			includeeHostIDList.add(hostID);
		}

		int getAllHostIDCount() {
			// Number of IDs the compressed header carries: one per group, plus excludees, plus
			// includees. Two groups with one excludee and three individuals give 6.
			int ret = p2pGroupMap.size();

			for (P2PGroupSubset_C subset : p2pGroupMap.values())
				ret += subset.excludeeHostIDList.size();

			ret += includeeHostIDList.size();
			return ret;
		}

	}
}
