package com.oblarix.proud;

/**
 * Contains every global config value of this net library.
*/
public class NetConfig
{	
	/** Setting Gibberish split (For internal test only)*/
	public static final boolean EnableTestSplitter = false;

	/** Minimum length of a message. */
	public static final int MessageMinLength= 128;

	/** Shared lock object used for write synchronization. */
	public static Object writeLockState = new Object();

	/** Determining configuration constant of the maximum number of nodes within an P2P group that will automatically group optimized.
	 * Value of Integer.MAX_VALUE specifies everything will be done with Direct P2P mode.
	 */
	public static int DefaultMaxDirectP2PMulticastCount= Integer.MAX_VALUE;

	/** If needed, a delegate is called to handle user misuse errors like wrong usage of the framework, for debugging purpose.
	 *  {@link com.oblarix.proud.ErrorReaction Enumeration}   */
	public static ErrorReaction UserMisuseErrorReaction= ErrorReaction.Assert;

	/** Maximum allowed length of a message. Default is 1MB. */
	public static int MessageMaxLength= 1048576;

	/** Determining configuration constant indicating the default value is whether fragmented send is automatically on the programmer's mind.
	 * In the default manner, programmer should aware that Send is a fragmented send if total message length is bigger than MTU.
	 * Some application may want automatic fragmented send to minimize programmer's engaging.
	 */
	public static boolean FraggingOnNeedByDefault= true;

	/**
	Determining configuration constants of ping or heart beat packet send interval for UDP based protocol.
	 */
	public static long UdpPingIntervalMs= 4300;

	/** Determining configuration constants of ping or heart beat packet send interval for TCP.*/
	public static long CSPingIntervalMs= UdpPingIntervalMs;
	/**
	Determining configuration constants of ping or heart beat packet send intervals for unreliable channels.
	 */
	public static long UnreliablePingIntervalMs= UdpPingIntervalMs;
	/**
	Determining configuration constants of ping or heart beat packet send intervals for reliable channels.
	 */
	public static long ReliablePingIntervalMs= 4300;

	/**
	Determining time-to-issue configuration constants of "every remote send on-need event" and callbacks
	 */
	public static long EveryRemoteIssueSendOnNeedIntervalMs= 1;
	/**
	Determining time-to-issue configuration constants of "every remote recv on-need event" and callbacks	 
	 */
	public static long EveryRemoteRecvOnNeedIntervalMs= 2;

	/**
	Determining configuration constants for management purpose.
	 */
	public static int InternalNetVersion= 197012;

	/**
	Determining configuration constants for dynamic growing size of stream
	 */
	public static int StreamGrowBy= 1024;

	/**
	Determining configuration constants for network send brake feature(experimental)
	 */
	public static boolean EnableSendBrake= false;
	/**
	Determining configuration constants for direct P2P long interval udp send to exchange peer connection
	 */
	public static long UdpPacketBoardLongIntervalMs= 1000;
	/**
	Determining configuration constant for the minimum send speed
	 */
	public static int MinSendSpeed= 5 * 1024;

	/**
	Determining socket buffer size of winsock
	 */
	public static int TcpIssueRecvLength= 200 * 1024;
	/**
	Determining socket buffer size of winsock
	 */
	public static int UdpIssueRecvLength= 200 * 1024;
	/**
	Determining socket buffer size of winsock
	 */
	public static int TcpSendBufferLength = 8 * 1024;
	/**
	Determining socket buffer size of winsock
	 */
	public static int UdpSendBufferLength = 200 * 1024;

	/**
	Determining configuration constant for TCP socket option SO_KEEPALIVE.
	If true, SO_KEEPALIVE is enabled.
	 */
	public static boolean EnableSocketTcpKeepAliveOption= false;

	/**
	Determining configuration constant for the maximum usable payload that sent by UDP. This value is payload, not raw packet assemble size.
	Therefore it is if not set over MTU size.
	 */
	public static int MtuLength= 1300;

	/**
	Determining multiple message-level priority support
	 */
	public static boolean EnableMessagePriority= true;

	/**
	Determining configuration constant [Milliseconds] which send queued UDP packet is discarded when it exceed such value.
	 */
	public static long RemoveTooOldUdpSendPacketQueueTimeoutMs= 180000;

	/**
	Determining configuration constant [Milliseconds] which fragged packet is discarded when it exceed such value.
	 */
	public static long AssembleFraggedPacketTimeoutMs= 10000;

	/**
	Determining maximum allowed message length, used in default.
	 */
	public static int MessageMaxLengthOrdinaryCase= 65536;

	/**
	Determining default DirectP2P option of CNetServer::Start(), or CNetClient::Connect() method.
	 */
	public static DirectP2PStartCondition DefaultDirectP2PStartCondition= DirectP2PStartCondition.Jit;

	/**
	Determining default OverSendSuspectedThresholdInBytes value of StartParameter when CNetServer::Start() method is called.
	 */
	public static int DefaultOverSendSuspectingThresholdInBytes= 15 * 1024;

	/**
	Determining default setting of the enable NAT device discovering feature when StartServerParameter of CNetServer::Start() or StartClientParameter of CNetClient::Connect() method is called.
	If you don't want to search NAT on startup, make it false.
	 */
	public static boolean UpnpDetectNatDeviceByDefault= true;

	/**
	Determining default setting of the enable UPnP based TCP external address and port bind feature when StartServerParameter of CNetServer::Start() or StartClientParameter of CNetClient::Connect() method is called.
	Please do check whether your NAT device support UPnP related function and whether you have enabled it.
	 */
	public static boolean UpnpTcpAddrPortMappingByDefault= false;

	/**
	NAT traversal related config.
	*/
	public static int ShotgunTrialCount= 3;
	public static long InfiniteCoolTimeMs= Long.MAX_VALUE;
	public static long UdpHolepunchIntervalMs= 7300;
	public static long ServerHolepunchIntervalMs= UdpHolepunchIntervalMs;
	public static int P2PShotgunStartTurn= 10;
	public static int P2PHolepunchMaxTurnCount= 30;
	public static long P2PHolepunchIntervalMs= UdpHolepunchIntervalMs;
	public static int ShotgunRange= 0;

	/** UDP reliable ping config*/
	public static long ReliableUdpHeartbeatIntervalMs= 5;

	/** 'time changed' info sending*/
	public static long ReportServerTimeAndPingIntervalMs= 3000;

	/** send queue heavy check config*/
	public static long SendQueueHeavyWarningCheckCoolTimeMs= 1000;

	/** send queue heavy check config*/
	public static int SendQueueHeavyWarningCapacity= 10 * 1024 * 1024;

	/** send queue heavy check config*/
	public static long SendQueueHeavyWarningTimeMs= 30000;

	/**server re-punch trial*/
	public static int ServerUdpRepunchMaxTrialCount= 1;
	public static long ServerUdpRepunchIntervalMs= NetConfig.ServerHolepunchIntervalMs * 3;
	/**client-side P2P socket reuse*/
	public static long TcpSocketConnectTimeoutMs= 30000;
	public static long RecyclePairReuseTimeMs= 10000;

	/**Fallback messaging config. */
	public static long getFallbackServerUdpToTcpTimeoutMs() { assert CSPingIntervalMs == UnreliablePingIntervalMs; return CSPingIntervalMs * 4; }
	public static long getFallbackP2PUdpToTcpTimeoutMs() { assert CSPingIntervalMs == UnreliablePingIntervalMs; return UnreliablePingIntervalMs * 4; }

	/**weight of a new lag sample when it is blended into the recent lag (0 to 1).*/
	public static double LagLinearProgrammingFactor= 0.8;

	/**report real UDP messaging */
	public static boolean UseReportRealUdpCount= true;
	public static long ReportRealUdpCountIntervalMs= 10000;

	/**speedhack detector*/
	public static boolean EnableSpeedHackDetectorByDefault= true;
	public static long SpeedHackDetectorPingIntervalMs= 590;

	/**report P2P peer ping average*/
	public static long ReportP2PPeerPingTestIntervalMs= 3000;

	/**heartbeat config*/
	public static long ClientHeartbeatIntervalMs= 5;
	public static long DefaultGracefulDisconnectTimeoutMs= 2000;
	public static int getDefaultNoPingTimeoutTimeMs() { return 60 * 1000; }

	/**force message-relayed P2P*/
	public static boolean ForceCompressedRelayDestListOnly= false;

	/**DO NOT change this value unless you really know the heavy communication activity of CNetServer among CNetClient. */
	public static long UpdateNetClientStatCloneCoolTimeMs= 3000;

	/**Decides whether to use "areas are equal" for direct P2P connection election.*/
	public static boolean UseIsSameLanToLocalForMaxDirectP2PMulticast= true;

	public static long getP2PHolepunchEndTimeMs() { return P2PHolepunchIntervalMs*P2PHolepunchMaxTurnCount; }
}
