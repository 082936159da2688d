package com.oblarix.proud;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class NetClient extends NetCore implements IP2PGroupMember, ISendDest_C,
		IUdpPacketFragBoardDg {
	/**
	 * Static, so one lock is shared by every NetClient instance.
	 */
	public static Object m_critSec = new Object();

	private int serverUdpRecentPingMs = 0;

	/** Current group of p2p associate */
	private Map<Integer, P2PGroup_C> p2pGroups = new HashMap<Integer, P2PGroup_C>();

	private int localHostID = 0;

	/** High Resolution Timer */
	protected MilisecTimer milisecTimer = new MilisecTimer();
	protected NetSettings settings = new NetSettings();

	protected FallbackableUdpLayer_C toServerUdp_fallbackable = null;

	/** If true, log on */
	protected boolean enableLog = false;

	protected NetC2C_proxy c2cProxy = new NetC2C_proxy();
	protected NetC2S_proxy c2sProxy = new NetC2S_proxy();

	/**
	 * Cool time of the speed hack detector ping. It may be changed by the
	 * server.
	 */
	private long speedHackDetectorPingCooltimeMs = NetConfig.EnableSpeedHackDetectorByDefault ? 0
			: NetConfig.InfiniteCoolTimeMs;

	private Timer workerThreadTimer = null;
	private boolean useNetworkerThread = false;
	private long shutdownIssuedTimeMs = 0;
	private long gracefulDisconnectTimeoutMs = 0;

	/**
	 * Declaration order matters: states are compared by ordinal.
	 */
	enum WorkerState {
		IssueConnect,
		Connecting,
		JustConnected,
		Connected,
		Disconnecting,
		Disconnected
	}

	private void processMessage_P2PReliablePong(ReceivedMessage receivedInfo) {
		long clientOldLocalTimeMs = 0;
		// A message too short to hold the echoed time is dropped without touching any peer.
		try {
			clientOldLocalTimeMs = receivedInfo.getReadOnlyMessage().readLong();
		} catch (Exception e) {
			// wrong message
			return;
		}

		RemotePeer peer = getPeerByUdpAddr(receivedInfo.remoteAddr_onlyUdp);
		// host ID 1 is the server; server udp is only for speed hack detection.
		if (peer != null && peer.getPeerHostID() != 1)
		{
			long currTimeMs = milisecTimer.getAbsoluteTimeMs();
			// The pong echoes the sender's own send time, so half the round trip needs no clock
			// agreement between peers. For example, sent at 1000 ms and answered at 1080 ms gives
			// 40 ms.
			long newLag = (currTimeMs - clientOldLocalTimeMs) / 2;
			peer.lastReliablePingMs = newLag;
			// A value of 0 means no sample yet, so the first sample is taken as is and later ones
			// are blended with LagLinearProgrammingFactor. A genuinely measured 0 ms also restarts
			// the smoothing.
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

		@Override
		public boolean ReportUdpMessageCount(int remote,
				RmiContext rmiContext, int udpSuccessCount) {
			synchronized (m_critSec) {
				RemotePeer rp = getPeerByHostID(remote);
				if (rp != null && !rp.garbaged) {
					rp.toRemotePeerSendUdpMessageSuccessCount = udpSuccessCount;
					// Host ID 1 is the server. Both the trial count and the success count are
					// forwarded.
					c2sProxy.ReportC2CUdpMessageCount(1,
							RmiContext.ReliableSendForPN, rp.getPeerHostID(),
							rp.toRemotePeerSendUdpMessageTrialCount,
							rp.toRemotePeerSendUdpMessageSuccessCount);
				}

				return true;
			}
		}

		@Override
		public boolean ReportServerTimeAndFrameRateAndPing(int remote,
				RmiContext rmiContext, long clientLocalTime,
				double recentFrameRate) {
			synchronized (m_critSec) {
				RemotePeer rp = getPeerByHostID(remote);
				if (rp != null && !rp.garbaged) {
					rp.recentFrameRate = recentFrameRate;

					// clientLocalTime is echoed back unchanged so the asking peer can compute its
					// own round trip.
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
					// peer's lag. For example, server 5000 ms, ping 30 ms and local clock 12030 ms
					// give a difference of 7000 ms.
					long serverTimeMs = serverLocalTimeMs + rp.recentPingMs;
					rp.indirectServerTimeDiffMs = currTimeMs - serverTimeMs;
				}

				return true;
			}
		}

	}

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

		@Override
		public boolean P2PGroup_MemberJoin_Unencrypted(int remote, RmiContext rmiContext,	int groupHostID,
				int memberHostID, ByteArray customField,
				int eventID, int p2pFirstFrameNumber,
				Guid connectionMagicNumber, boolean enableDirectP2P,
				int bindport) {
			synchronized (m_critSec) {
				// Without encryption, fresh empty ByteArray objects take the place of the session
				// keys.
				updateP2PGroup_MemberJoin(groupHostID, memberHostID,
						customField, eventID, p2pFirstFrameNumber,
						connectionMagicNumber, new ByteArray(),
						new ByteArray(), enableDirectP2P, bindport);
				return true;
			}
		}

		@Override
		public boolean P2PRecycleComplete(int remote, RmiContext rmiContext, int remotePeerID,
				boolean recycled, InetSocketAddress internalAddr,
				InetSocketAddress externalAddr, InetSocketAddress sendAddr,
				InetSocketAddress recvAddr) {
			synchronized (m_critSec) {
				RemotePeer rp = getPeerByHostID(remotePeerID);
				if (rp != null && !rp.garbaged) {
					rp.memberJoinProcessEnd = true;
					// On success, the addresses from the server become the direct path. On
					// failure, the peer's UDP socket is handed to garbageSocket and the peer stays
					// relayed.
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
				// A request for a peer with no connection trial in progress is ignored.
				if (rp != null && !rp.garbaged
						&& rp.p2pConnectionTrialContext != null) {
					rp.udpAddrFromServer = externalAddr;
					rp.udpAddrInternal = internalAddr;

					// assume rp is unicast IP address
					assert (NetUtil.isUnicastEndpoint(rp.udpAddrFromServer));

					// Holepunching can start with this timing.
					if (rp.p2pConnectionTrialContext.state == null
							|| rp.p2pConnectionTrialContext.state.state != P2PConnectionTrialContext.State.S_PeerHolepunch) {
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
				// Fallback happens only for a peer that is still direct.
				if (rp != null && !rp.garbaged && !rp.relayedP2P())
					rp.fallbackP2PToRelay(false, reason);

				return true;
			}
		}

		@Override
		public boolean P2PGroup_MemberLeave(int remote,
				RmiContext rmiContext, int memberHostID,
				int groupHostID) {
			synchronized (m_critSec) {
				if (enableLog || settings.emergencyLogLineCount > 0) {
					log(TraceID.Holepunch,
							String.format(
									"[Client %d] Received P2PGroup_MemberLeave : remote peer=%d,group=%d\n",
									Integer.valueOf(localHostID), Integer.valueOf(memberHostID),
									Integer.valueOf(groupHostID)));
				}

				// The peer is looked up before the group removal, so it can be pruned below once
				// it shares no group.
				RemotePeer memberRC = getPeerByHostID(memberHostID);
				P2PGroup_C group = getP2PGroupByHostID_Internal(groupHostID);
				if (group != null)
					group.members.remove(Integer.valueOf(memberHostID));

				if (memberRC != null) {
					memberRC.joinedP2PGroups.remove(Integer.valueOf(groupHostID));
					removeRemotePeerIfNoGroupRelationDetected(memberRC);
					memberRC.leaveEventCount++;
				}

				// When the local host itself leaves, the whole group is dropped.
				if (memberHostID == localHostID) {
					p2pGroups.remove(Integer.valueOf(groupHostID));
				}

				MemberLocalEvent e = new MemberLocalEvent();
				e.type = LocalEventType.DelMember;
				e.memberHostID = memberHostID;
				e.groupHostID = groupHostID;
				// memberCount is the count after removal, or 0 for an unknown group.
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
				// Swap so that A is always the local host. Only the two addresses used below are
				// swapped. When local is b, the local-to-remote path is ba_sendAddr and the
				// remote-to-local path is ab_recvAddr.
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
					// Enabling only lifts the infinite cool time. A finite cool time already set
					// by the server is kept.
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
				// The timeout restarts only when the worker mode matches the timer's presence, a
				// shutdown was issued and a graceful timeout is set.
				if (((useNetworkerThread && workerThreadTimer != null) || (!useNetworkerThread && workerThreadTimer == null))
						&& shutdownIssuedTimeMs > 0
						&& gracefulDisconnectTimeoutMs != 0) {
					// restart the graceful disconnect timeout
					shutdownIssuedTimeMs = getAbsoluteTimeMs();
				}

				// The handshake is answered whether or not the timeout was restarted.
				c2sProxy.ShutdownTcpHandshake(1,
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
				// Every retry counter and timer is reset so that punching starts over, relayed
				// until it succeeds.
				if (peer != null) {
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
				// A peer that already owns a UDP socket ignores the request.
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
				// The ack carries the result even on failure, so the server is always answered.
				boolean bsuccess = new_ToServerUdpSocket();
				if (bsuccess) {
					InetSocketAddress udpServerIP = new InetSocketAddress(
							serverudpaddr.addr, serverudpaddr.port);
					toServerUdp_fallbackable.serverAddr = udpServerIP;
				}

				c2sProxy.C2S_CreateUdpSocketAck(1,
						RmiContext.ReliableSendForPN, bsuccess);
				return true;
			}
		}

		@Override
		public boolean S2C_CreateUdpSocketAck(int remote, RmiContext rmiContext, boolean succeed,
				NamedAddrPort serverudpaddr) {
			synchronized (m_critSec) {
				if (succeed && new_ToServerUdpSocket()) {
					InetSocketAddress udpServerIP = new InetSocketAddress(
							serverudpaddr.addr, serverudpaddr.port);
					toServerUdp_fallbackable.serverAddr = udpServerIP;
				}

				// Waiting ends on success and on failure alike.
				toServerUdp_fallbackable.serverUdpReadyWaiting = false;
				return true;
			}
		}

	}

	class RelayDest_C {
		int frameNumber;
		RemotePeer remotePeer;
	}

	class RelayDest {
		int sendTo = 0;
		int frameNumber = 0;
	}

	class OutProcessUserWorkItem {
		boolean outHolsterMoreCallback = false;
		boolean outPostponeThisCallback = false;

		int rmiProcessedCnt = 0;
		int eventProcessedCnt = 0;

		void resetCount() {
			rmiProcessedCnt = 0;
			eventProcessedCnt = 0;
		}

		void resetCallback() {
			outHolsterMoreCallback = false;
			outPostponeThisCallback = false;
		}
	}

	class P2PGroupSubset_C {
		public List<Integer> excludeeHostIDList = new ArrayList<Integer>();
	}

	class CompressedRelayDestList_C {
		Map<Integer, P2PGroupSubset_C> p2pGroupMap = new HashMap<Integer, P2PGroupSubset_C>();
		List<Integer> includeeHostIDList = new ArrayList<Integer>();

		/**
		 * Each listed group gets one entry. A hostID of 0 adds no excludee, and repeated IDs are
		 * kept.
		 */
		void addSubset(List<Integer> subsetGroupHostID, int hostID) {
			for (Integer cmpHostID : subsetGroupHostID) {
				P2PGroupSubset_C subset;
				if (!p2pGroupMap.containsKey(cmpHostID)) {
					subset = new P2PGroupSubset_C();
					p2pGroupMap.put(cmpHostID, subset);
				} else
					subset = p2pGroupMap.get(cmpHostID);

				if (hostID != 0)
					subset.excludeeHostIDList.add(hostID);
			}
		}

		void addIndividual(int hostID) {
			// No duplicate check is made.
			includeeHostIDList.add(hostID);
		}

		/**
		 * Counts one per group, plus each excludee, plus each individual. For example, 2 groups
		 * with one excludee each and 3 individuals give 7.
		 */
		int getAllHostIDCount() {
			int ret = p2pGroupMap.size();

			for (P2PGroupSubset_C subset : p2pGroupMap.values())
				ret += subset.excludeeHostIDList.size();

			ret += includeeHostIDList.size();
			return ret;
		}

	}

	/**
	 * Each tick runs one pass of workerProc.
	 */
	class NetClientTimerTask extends TimerTask {
		@Override
		public void run() {
			workerProc();
		}
	}

}
