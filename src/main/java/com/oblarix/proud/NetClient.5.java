package com.oblarix.proud;
import java.net.InetSocketAddress;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class NetClient extends NetCore implements IP2PGroupMember,ISendDest_C,IUdpPacketFragBoardDg
{
	enum WorkerState
	{
		IssueConnect,
		Connecting,
		JustConnected,
		Connected,
		Disconnecting,
		Disconnected
	}

	public static Object m_critSec = new Object();

	protected int toServerudpSendCount = 0;
	private long lastReportUdpCountTimeMs = 0;	// 최근에 udp 전송 횟수를 서버에 보고한 시각. 0이면 보고하지 않음.
	
	private int serverUdpRecentPingMs = 0;

	private Map<Integer, P2PGroup_C> p2pGroups = new HashMap<Integer, P2PGroup_C>();	/// P2P 그룹 객체들
	private long enablePingTestEndTimeMs = 0;
	private NetSettings settings = new NetSettings();			/// 이 값은 Client 에만 해당됨.

	private int localHostID = 0;	// 서버에서 할당해 주는 값. Connect 전에는 0.
	private INetClientEvent eventSink = null;
	protected TcpLayer_C toServerTcpLayer = null;
	protected UdpSocket_C toServerUdpSocket = null;
	private boolean toServerUdpSocketFailed = false;	// 서버와의 UDP 소켓 생성이 실패했는지 여부. 실패한 뒤에는 다시 만들지 않음.
	
	protected MilisecTimer milisecTimer = new MilisecTimer();
	private double virtualSpeedHackMultiplication = 1.0;
	protected boolean enableLog = false;
	protected FallbackableUdpLayer_C toServerUdp_fallbackable = null;
	protected NetC2S_proxy c2sProxy = new NetC2S_proxy();
	protected NetC2C_proxy c2cProxy = new NetC2C_proxy();

	private Map<Integer, RemotePeer> remotePeers = new HashMap<Integer, RemotePeer>();
	private Map<Integer, RemotePeer> peerGarbages = new HashMap<Integer, RemotePeer>();

	private long speedHackDetectorPingCooltimeMs = NetConfig.EnableSpeedHackDetectorByDefault ? 0 : NetConfig.InfiniteCoolTimeMs;
		//스피드핵 감지 ping 날리는 cooltime. 만일 InfiniteCoolTimeMs 이면 스피드핵 감지 ping 기능을 끄겠다는 뜻.

	private Timer workerThreadTimer = null;
	private ServerAsSendDest serverAsSendDest = null;	/// 클라 - 서버 간에는 P2P 그룹처리 불필요하므로 여기로 보내는 것을 처리할 객체.
	private boolean useNetworkerThread = false;
	private List<Integer> unusedUdpPorts = new ArrayList<Integer>();
	private List<Integer> usedUdpPorts = new ArrayList<Integer>();
	protected Selector selector = null;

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
	private void speedHackPingOnNeed()
	{
		if (localHostID != 0 && speedHackDetectorPingCooltimeMs != NetConfig.InfiniteCoolTimeMs)
		{
			speedHackDetectorPingCooltimeMs -= getElapsedTimeMs();
			if (speedHackDetectorPingCooltimeMs <= 0)
			{
				speedHackDetectorPingCooltimeMs = NetConfig.SpeedHackDetectorPingIntervalMs;
				speedHackDetectorPingCooltimeMs /= virtualSpeedHackMultiplication;
				Message sendMsg = new Message();
				sendMsg.write(MessageType.SpeedHackDetectorPing);
				toServerUdp_fallbackable.sendWithSplitterViaUdpOrTcp_Copy(1, new SendFragRefs(sendMsg), new UdpSendOpt(MessagePriority.Ring0, true));
			}
		}
	}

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
				if (remotePeer.getPeerHostID() == 1)
			        continue;

				remotePeer.m_ReliablePingDiffCoolTime -= getElapsedTimeMs();
				if (remotePeer.m_ReliablePingDiffCoolTime <= 0)
				{
					assert(NetConfig.ReliablePingIntervalMs > 0);
					remotePeer.m_ReliablePingDiffCoolTime = NetConfig.ReliablePingIntervalMs;
					Message header2 =new Message();
					header2.write(MessageType.P2PReliablePing);
					header2.write(milisecTimer.getAbsoluteTimeMs());
					
					SendFragRefs sd2 = new SendFragRefs(header2);
					SendOpt opt = new SendOpt(RmiContext.ReliableSendForPN);
					opt.priority = MessagePriority.Ring0;		// 이 메시지는 ring0
					send_BroadcastLayer(sd2,opt,new int[]{remotePeer.getPeerHostID()});
				}

				remotePeer.m_UnreliablePingDiffCoolTime -= getElapsedTimeMs();
				if (remotePeer.m_UnreliablePingDiffCoolTime <= 0)
				{

					assert(NetConfig.UnreliablePingIntervalMs > 0);
					remotePeer.m_UnreliablePingDiffCoolTime = NetConfig.UnreliablePingIntervalMs;
	                remotePeer.lastPingSendTimeMs = getAbsoluteTimeMs();

					// 다이렉트 udp가 있으면 그걸로 간다.
					if (remotePeer.relayedP2P() == false)
					{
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
		
						if (remotePeer.setToRelayedButLastPingIsNotCalulcatedYet)
						{
							remotePeer.recentPingMs = 0;
							remotePeer.setToRelayedButLastPingIsNotCalulcatedYet = false;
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
		if (toServerUdp_fallbackable.isRealUdpEnabled() && currTimeMs - toServerUdp_fallbackable.lastServerUdpPacketReceivedTimeMs > NetConfig.getFallbackServerUdpToTcpTimeoutMs())
		{
			// 너무 오랫동안 UDP 패킷이 안 왔으면 탈락
			firstChanceFallbackServerUdpToTcp(ErrorType.ServerUdpFailed);
		}
	}
	
	private void firstChanceFallbackServerUdpToTcp(ErrorType reasonToShow)
	{
		if (toServerUdp_fallbackable.isRealUdpEnabled())
		{
			toServerUdp_fallbackable.isRealUdpEnabled(false);
			LocalEvent e =new LocalEvent();
			e.errorInfo = new ErrorInfo();
			e.type = LocalEventType.ServerUdpChanged;
			e.errorInfo.errorType = ErrorType.ServerUdpFailed;
			e.errorInfo.remote = 1;
			this.enqueLocalEvent(e);

			// reset timer
			if (toServerUdp_fallbackable.tcpFallbackCount < NetConfig.ServerUdpRepunchMaxTrialCount)
			{
				toServerUdp_fallbackable.holepunchCooltimeMs = NetConfig.ServerUdpRepunchIntervalMs;
				toServerUdp_fallbackable.tcpFallbackCount++;
			}
			else
				toServerUdp_fallbackable.holepunchCooltimeMs = NetConfig.InfiniteCoolTimeMs;

			// server notify
			c2sProxy.NotifyUdpToTcpFallbackByClient(1,RmiContext.ReliableSendForPN);
		}
	}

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
					if (rp.relayedP2P()==false && rp.recentPingMs > 0 &&
						rp.peerToServerPingMs > 0 && serverUdpRecentPingMs + rp.peerToServerPingMs < rp.recentPingMs)
					{
						// 서버를 경유하는 핑이 직접 핑보다 짧으면 서버 경유 핑을 보고한다.
						c2sProxy.ReportP2PPeerPing(1,RmiContext.ReliableSendForPN,rp.getPeerHostID(),(int) (serverUdpRecentPingMs + rp.peerToServerPingMs));
					}
					else if (rp.relayedP2P()==false)
					{
						// 그 외에는 직접 P2P 핑 값을 서버에게 알려줌.
						c2sProxy.ReportP2PPeerPing(1,RmiContext.ReliableSendForPN,rp.getPeerHostID(),rp.recentPingMs);
					}
				}
			}
		}
	}
	
	private void reportRealUdpCount()
	{
		if(NetConfig.UseReportRealUdpCount)
		{
			synchronized (m_critSec)
			{
				if (localHostID != 0
					&& lastReportUdpCountTimeMs > 0
					&& getAbsoluteTimeMs() - lastReportUdpCountTimeMs > NetConfig.ReportRealUdpCountIntervalMs)
				{
					lastReportUdpCountTimeMs = getAbsoluteTimeMs();
					c2sProxy.ReportC2SUdpMessageTrialCount(1,RmiContext.ReliableSendForPN,toServerudpSendCount);
					Iterator<RemotePeer> itr = remotePeers.values().iterator();
					while (itr.hasNext()) 
					{
						RemotePeer rp = itr.next();
						if(rp.garbaged==false)
						{
							c2cProxy.ReportUdpMessageCount(rp.getPeerHostID(), RmiContext.ReliableSendForPN, rp.receiveudpMessageSuccessCount);
						}       
					}
				}
			}
		}
	}
	
	private void updateP2PGroup_MemberJoin(int groupHostID, int memberHostID, ByteArray customField, int eventID, int p2pFirstFrameNumber, Guid connectionMagicNumber, ByteArray p2pAESSessionKey, ByteArray p2pRC4SessionKey, boolean enableDirectP2P, int bindPort)
	{	
		if(!useNetworkerThread || workerThreadTimer != null)
		{
		// 만약 연결이 끊기는 등의 상태면 무시한다.
		if(getState() == WorkerState.Connected)
		{
			P2PGroup_C GP = getP2PGroupByHostID_Internal(groupHostID);
			if( GP == null)
			{
				// 그룹이 아직 없으면 새로 만든다.
				GP = createP2PGroupObject_INTERNAL(groupHostID);
			}
			boolean localPortReuseSuccess = false;
			// 1: 서버
			if(memberHostID != 1)
			{
				RemotePeer memberRP = getPeerByHostID(memberHostID);

				if(localHostID != memberHostID)
				{

					if( memberRP == null)
					{
						memberRP=new RemotePeer(this);
						memberRP.setPeerHostID(memberHostID);
						memberRP.magicNumber = connectionMagicNumber;
						memberRP.m_allowDirectP2P = enableDirectP2P;

						remotePeers.put(memberRP.getPeerHostID(), memberRP);
						memberRP.relayedP2P(true);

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
							memberRP.m_allowDirectP2P = enableDirectP2P;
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
							memberRP.garbaged = false;
							peerGarbages.remove(memberHostID);
						}
					}
					// GP에 멤버로서 등록한다.
					memberRP.joinedP2PGroups.put(GP.groupHostID, GP);
					GP.members.put(memberHostID,memberRP);
				}
				else 
				{
					// 자기 자신은 RemotePeer를 만들지 않는다.
					GP.members.put(memberHostID, this);
				}
			}
			else
				GP.members.put(memberHostID, serverAsSendDest);

			// 멤버 추가를 처리했음을 서버에 알려줌.
			c2sProxy.P2PGroup_MemberJoin_Ack(1,RmiContext.ReliableSendForPN,groupHostID,memberHostID,eventID,localPortReuseSuccess);

			// 멤버 추가 이벤트를 큐에 넣는다.
			MemberLocalEvent le =new MemberLocalEvent();
			le.type = LocalEventType.AddMember;
			le.groupHostID = groupHostID;
			le.memberHostID = memberHostID;
			le.memberCount = GP.members.size();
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
			final P2PGroup_C GP = new P2PGroup_C();
			GP.groupHostID = groupHostID;
			p2pGroups.put(groupHostID, GP);
			return GP;
		}
	}
	protected void log(TraceID TID, String s)
	{
	}
	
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
		c2sProxy.P2P_NotifyDirectP2PDisconnected(1,RmiContext.ReliableSendForPN,memberRC.getPeerHostID(),ErrorType.NoP2PGroupRelation);
		if (enableLog || settings.emergencyLogLineCount > 0)
		{
			log(TraceID.Holepunch,String.format("[Client %d]: Disconnected direct p2p to Client %d.\n", localHostID, memberRC.getPeerHostID()));
		}
		
		// 접속 해제 처리가 끝났으므로 garbage 로 옮긴다.
		garbagePeer(memberRC);
	}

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

		if(!createSuccess)
		{
			//port pool이 없을 경우 port: 0 으로 시작함
			createSuccess = udpSocket.createSocket(new InetSocketAddress(udpLocalAddr.getAddress(), 0));
			if(usedUdpPorts.size() != 0 || unusedUdpPorts.size() != 0)
				enqueWarning(ErrorInfo.from(ErrorType.NoneAvailableInPortPool,getLocalHostID(), String.format("Arbitary port number used: %d",udpSocket.localAddr.getPort())));
		}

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
		synchronized (m_critSec)
		{
			if (toServerUdpSocket !=null && !toServerUdpSocket.isSocketClosed())
			{
				Message sendMsg = new Message();
				sendMsg.write(MessageType.RequestReceiveSpeedAtReceiverSide_NoRelay);
				toServerUdpSocket.addToSendQueueWithSplitterAndSignal_Copy(1,(short)
						FilterTag.createFilterTag(localHostID, 1),dest,sendMsg, getAbsoluteTimeMs(),new UdpSendOpt(MessagePriority.Ring1, true));
			}
		}
	}

}
