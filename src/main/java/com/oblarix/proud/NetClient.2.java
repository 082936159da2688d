package com.oblarix.proud;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;

public class NetClient extends NetCore implements IP2PGroupMember, ISendDest_C, IUdpPacketFragBoardDg

{
	/**
	 * The checks that use this throw only when assertions are enabled for this class.
	 */
	private static final boolean $assertionsOff =
			!NetClient.class.desiredAssertionStatus();

	/**
	 * Static, so one lock is shared by every NetClient instance. It guards the queues, peers and
	 * groups.
	 */
	public static Object m_critSec = new Object();

	private OutProcessUserWorkItem outProcessUserWorkItem = new OutProcessUserWorkItem();
	/**
	 * Serializes whole disconnect calls. It is held through the polling loop, including its
	 * sleeps.
	 */
	private Object connectDisconnectPhaseLockObject = new Object();
	private long dxServerTimeDiffMs = 0;
	private long lastFrameMoveInvokedTimeMs = 0;
	private int localHostID = 0;
	protected TcpLayer_C toServerTcpLayer = null;
	private Queue<FinalUserWorkItem> finalUserWorkItemQueue = new LinkedList<FinalUserWorkItem>();
	private Queue<FinalUserWorkItem> postponedFinalUserWorkItemQueue = new LinkedList<FinalUserWorkItem>();
	private Map<Integer,RemotePeer> remotePeers = new HashMap<Integer,RemotePeer>();
	private List<UdpSocket_C> garbages = new ArrayList<UdpSocket_C>();
	protected NetC2S_proxy c2sProxy = new NetC2S_proxy();
	protected boolean holsterMoreCallback_FORONETHREADEDMODEL = false;
	protected boolean postponeThisCallback_FORONETHREADEDMODEL = false;

	enum WorkerState
	{
		IssueConnect,
		Connecting,
		JustConnected,
		Connected,
		Disconnecting,
		Disconnected
	}
	

	protected boolean enableLog = false;

	// NetClient 이벤트 처리 유저 핸들러
	private INetClientEvent eventSink = null;
	private boolean useNetworkerThread = false;
	protected MilisecTimer milisecTimer = new MilisecTimer();

	// 성능 카운트.
	private NetClientStats netClientStats = new NetClientStats();

	private Timer workerThreadTimer = null;

	private Integer disconnectInvokeCount = 0;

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

	private long gracefulDisconnectTimeoutMs = 0;
	private long shutdownIssuedTimeMs = 0;

	protected NetSettings settings = new NetSettings();	
	protected FallbackableUdpLayer_C toServerUdp_fallbackable = null;


	public void disconnect(long localGracefulDisconnectTimeoutMs, ByteArray comment)
	{
		synchronized(connectDisconnectPhaseLockObject)
		{
			boolean issueDisconnectDone = false;

			synchronized (disconnectInvokeCount)
			{
				Integer tmp = disconnectInvokeCount++;
			}

			long t1 = System.currentTimeMillis();
			// For example, 30000 gives 100000 and 80000 gives 160000.
			long timeOut = Math.max(2 * localGracefulDisconnectTimeoutMs, 100000);

			if (enableLog || settings.emergencyLogLineCount > 0)
			{
				log(TraceID.System, String.format("Client %d : User call CNetClient.Disconnect.", localHostID));
			}

			int waitCount = 0;
			while (true)
			{
				// Without a worker thread, only this frameMove call advances the state machine
				// while disconnect waits.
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

					if (System.currentTimeMillis() - t1 > 1000 * timeOut)
					{
						// graceful disconnect 타임아웃이 넘어가면 그냥 날려 버린다.
						setState(WorkerState.Disconnected);
						cleanupEvenUnstableSituation(true);
						break;
					}

					// The shutdown request is issued once, on the first pass; later passes only
					// poll. Disconnecting or Disconnected states issue nothing.
					if (!issueDisconnectDone)
					{
						issueDisconnectDone = true;

						// 연결된 상태면 shutdown을 요청한다.
						if (getState() == WorkerState.Connected)
						{
							// The issue time and the timeout are stored so later
							// graceful-disconnect handling can measure against them.
							shutdownIssuedTimeMs = getAbsoluteTimeMs();
							gracefulDisconnectTimeoutMs = localGracefulDisconnectTimeoutMs;

							c2sProxy.ShutdownTcp(1, RmiContext.ReliableSendForPN, comment);
						}
						else if (getState().ordinal() < WorkerState.Connected.ordinal())
						{
							// 접속 도중에 접속 해제 명령을 하면 graceful disconnect 없이 Disconnecting 상태로 바꾼다.
							setState(WorkerState.Disconnecting);
						}
					}
				}
				// The first pass does not sleep, so an already disconnected client returns at
				// once. Later sleeps happen outside m_critSec so other threads can progress.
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

			if (workerThreadTimer != null)
			{
				workerThreadTimer.cancel();
				workerThreadTimer = null;
			}

			milisecTimer.stop();

			// 혹시 위에서 cleanup을 호출하지 못한 비정상 상황에 대비
			synchronized (m_critSec)
			{
				// Cleanup can run twice in one disconnect, so it has to tolerate repeated calls.
				cleanupEvenUnstableSituation(true);
			}
		}
	}

	private Map<Integer,P2PGroup_C> p2pGroups = new HashMap<Integer,P2PGroup_C>();

	// 쌓여 있는 user work item을 처리한다.
	// out FrameMoveResult outResult : 선택적 파라메터. 처리한 메시지의 갯수를 얻어온
	// 다.
	public void frameMove(FrameMoveResult outResult)
	{
		heartbeat_Work();

		// 타이머가 동작 중일 때만 마지막 frameMove 호출 시각을 갱신한다.
		if (lastFrameMoveInvokedTimeMs != -1 &&
				milisecTimer.isStopped() == false)
		{
			lastFrameMoveInvokedTimeMs = getAbsoluteTimeMs();
		}

		// Postponed items are pulled in before processing, so anything postponed by the previous
		// frameMove runs now, while anything postponed during this call waits for the next one.
		frameMove_PullPostponeeToFinalQueue();
		frameMove_FinalUserWorkItem(outResult);
	}

	void frameMove_PullPostponeeToFinalQueue()
	{
		// 미뤄둔 work item을 처리 큐로 옮긴다.
		synchronized (m_critSec)
		{
			// Postponed items are appended after the ones already queued, so their relative order
			// is kept.
			finalUserWorkItemQueue.addAll(postponedFinalUserWorkItemQueue);
			postponedFinalUserWorkItemQueue.clear();
		}
	}

	/**
	 * One instance is reused by every frameMove; counts are reset at the start of each call, and
	 * flags before each item.
	 */
	class OutProcessUserWorkItem
	{
		boolean outHolsterMoreCallback = false;
		boolean outPostponeThisCallback = false;

		// 지금 번 frameMove에서 처리된 메시지 갯수
		int rmiProcessedCnt = 0;
		int eventProcessedCnt = 0;

		void resetCount()
		{
			rmiProcessedCnt = 0;
			eventProcessedCnt = 0;
		}

		void resetCallback()
		{
			outHolsterMoreCallback = false;
			outPostponeThisCallback = false;
		}
	}
	;

	// final user work item queue를 처리한다.
	void frameMove_FinalUserWorkItem(FrameMoveResult outResult)
	{
		OutProcessUserWorkItem outPut = outProcessUserWorkItem;
		outPut.resetCount();

		// Drains the queue until it is empty or a callback sets the holster flag. The item that
		// sets it still counts, and later items stay queued for the next frameMove.
		do
		{
			FinalUserWorkItem UWI = popFinalUserWorkItem();
			if (UWI == null)
			{
				break;
			}

			outPut.resetCallback();

			doOneUserWorkItem(UWI, outPut);

			// 이 작업을 미뤄달라면 다음 frameMove 때 처리되도록 미룬다.
			if (outPut.outPostponeThisCallback)
			{
				// A postponed item goes to the postponed queue, not the final one, so this loop
				// never pops it again; it runs on the next frameMove.
				postponeFinalUserWorlItem(UWI);
			}
		} while (!outPut.outHolsterMoreCallback);

		// 옵션인 리턴값을 채워준다.
		if (outResult != null)
		{
			outResult.processedMessageCount = outPut.rmiProcessedCnt;
			outResult.processedEventCount = outPut.eventProcessedCnt;
		}
	}
	void postponeFinalUserWorlItem(FinalUserWorkItem UWI)
	{
		synchronized (m_critSec)
		{
			postponedFinalUserWorkItemQueue.add(UWI);

			// 다음번 frameMove 때 처리될 것을 대비해 읽기 포인터를 초기화한다.
			UWI.unsafeMessage.getReadOnlyMessage().setReadOffset(0);
		}
	}

	////////////////// UserWorkItem 처리
	// 1개의 userWorkItem을 처리한다.
	void doOneUserWorkItem(FinalUserWorkItem UWI, OutProcessUserWorkItem outPut)
	{
		switch (UWI.type)
		{
			case RMI:
			{
				boolean processed = false;

				// 메시지를 RMI와 RPC 스텁에게 돌린다.

				ReceivedMessage ri = UWI.unsafeMessage;
				// Expected to be 0; every stub reads from this same starting point.
				int oldReadPointer = ri.getReadOnlyMessage().getReadOffset();
				if ($assertionsOff == false && oldReadPointer != 0)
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
						// Every stub sees the message, even after one has processed it. Flags are
						// ORed across stubs, and one message handled by two stubs adds 2 to
						// rmiProcessedCnt.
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

								boolean turnprocessed = false;


								turnprocessed |= s.processReceivedMessage(ri, localHostTag);
								// 여러 스텁이 처리할 수 있으므로 처리되어도 중단하지 않는다.


								processed |= turnprocessed;

								// 플래그 설정
								outPut.outHolsterMoreCallback |= s.holsterMoreCallback_FORONETHREADEDMODEL;
								outPut.outPostponeThisCallback |= s.postponeThisCallback_FORONETHREADEDMODEL;

								if (turnprocessed)
								{
									outPut.rmiProcessedCnt++;
								}
							}
							catch (Exception e)
							{
								// A throwing stub is reported but does not stop the loop; the
								// remaining stubs are still tried.
								if (eventSink != null)
								{
									eventSink.onException(ri.remoteHostID, e);
								}
							}
						}
					}

					// Also reached when the RMI ID could not be read; onNoRmiProcessed then
					// receives 0. The event counter rises only when a sink exists.
					if (processed == false)
					{
						// 읽기 포인터를 원복 해야함. 반드시!!
						msgContent.setReadOffset(oldReadPointer);

						// can't find matched RMI
						if (eventSink != null)
						{
							outPut.eventProcessedCnt++;
							eventSink.onNoRmiProcessed(rmiID);
						}
					}
				}
			} // end RMI case.
			break;

			case UserMessage:
			{
				ReceivedMessage ri = UWI.unsafeMessage;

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
						callBackArray.setCount(payloadLength);
						System.arraycopy(msgContent.getData().data, msgContent.getReadOffset(), callBackArray.data, 0, payloadLength);

						// 콜백 호출

						eventSink.onReceivedUserMessage(ri.remoteHostID, rmiContext, callBackArray.data);

						// 플래그 설정
						outPut.outHolsterMoreCallback |= holsterMoreCallback_FORONETHREADEDMODEL;
						outPut.outPostponeThisCallback |= postponeThisCallback_FORONETHREADEDMODEL;
						outPut.rmiProcessedCnt++;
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
				LocalEvent localEvent = UWI.localEvent;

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

								ByteArray tempByteArray = null;

								// On success, a null user data buffer is passed on as null. The
								// failure case passes userData unchanged.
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
						// Unknown event types return without touching the flags or the counts.
						default:
							return;
					}

					// 플래그 설정
					outPut.outHolsterMoreCallback = holsterMoreCallback_FORONETHREADEDMODEL;
					outPut.outPostponeThisCallback = postponeThisCallback_FORONETHREADEDMODEL;


					if (processed)
					{
						outPut.eventProcessedCnt++;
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
		synchronized(m_critSec)
		{
			// Returns null when the queue is empty.
			FinalUserWorkItem item = finalUserWorkItemQueue.size() > 0 ? finalUserWorkItemQueue.poll() : null;
			return item;
		}
	}

	// groupHostID 그룹 멤버 리스트를 가져온다.
	// groupHostID 그룹은 로컬 peer가 가입 중이여햐 한다.
	public void getGroupMembers(int groupHostID, HostIDArray output)
	{
		// The output is cleared first, so an unknown group yields an empty array.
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
			P2PGroup_C g = p2pGroups.get(groupHostID);
			return g;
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
		synchronized(m_critSec)
		{
			outVal = (NetClientStats)netClientStats.clone();

			// 로컬 정보에서 백업된 peer 숫자.
			outVal.remotePeerCount = remotePeers.size();

			// realUdp
			outVal.serverUdpEnabled = toServerUdp_fallbackable != null ? toServerUdp_fallbackable.isRealUdpEnabled() : false;

			// 다이랙트 p2p
			netClientStats.directP2PEnabledPeerCount = 0;
			Iterator<RemotePeer> itr = remotePeers.values().iterator();
			while (itr.hasNext())
			{
				RemotePeer peer = itr.next();
				if (peer.relayedP2P() == false)
				{
					netClientStats.directP2PEnabledPeerCount++;
				}
			}
		}
	}

	// P2P 그룹 멤버들(로컬 피어 포함)의 인다이랙트 서버 시간 diff 평균으로 그룹 서버 시간을 구한다.
	// 그룹이 없으면 서버 시간을 돌려준다.
	public long getP2PServerTimeMs(int groupHostID)
	{
		synchronized(m_critSec)
		{
			// The count starts at 1 for the local host's own diff. For example, a local diff of 10
			// with members at 20 and 30 gives 60 / 3 = 20, so the result is client time minus 20.
			// Division truncates.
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

					if ($assertionsOff == false && peer.getMemberHostID() == 1)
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

	public boolean getDirectP2PInfo(int remotePeerID, DirectP2PInfo outInfo)
	{
		boolean holepunched = false;
		synchronized(m_critSec)
		{
			// 서버(HostID 1)는 대상이 아니다.
			if (remotePeerID != 1)
			{
				RemotePeer peer = getPeerByHostID(remotePeerID);
				if (peer != null)
				{
					// Querying marks the peer as needing direct P2P, even when it has not been
					// holepunched.
					peer.jitDirectP2PNeeded = true;
					peer.getDirectP2PInfo(outInfo);
					holepunched = outInfo.hasBeenHolepunched();
				}
			}
			return holepunched;
		}
	}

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
					// On failure the exception is printed and the unassigned address is returned.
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

	public long getServerTimeMs()
	{
		synchronized(m_critSec)
		{
			long clientTimeMs = milisecTimer.getAbsoluteTimeMs();
			// Server time is local absolute time minus the stored diff.
			return clientTimeMs - dxServerTimeDiffMs;
		}
	}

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
		ServerConnectionState stat = new ServerConnectionState();
		// Only Connected counts; JustConnected is still reported as Connecting.
		return getServerConnectionState(stat) == ConnectionState.Connected;
	}
}
