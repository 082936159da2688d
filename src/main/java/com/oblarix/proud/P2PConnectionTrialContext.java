/*
 * Runs one attempt to open a direct UDP path to a remote peer. A trial starts in the
 * server-holepunch state, where heartbeat keeps sending holepunch datagrams from the peer-facing
 * socket to the server. The server's ack is reported back over TCP by
 * processMessage_PeerUdp_ServerHolepunchAck. Once createPeerHolepunchState installs the peer
 * state, heartbeat sends holepunches to the peer's addresses, and later sweeps port ranges. The
 * static handlers answer a peer's holepunch with acks, and on an ack they end the trial and notify
 * both the peer and the server. heartbeat returns false once accumulated time passes
 * p2pConnectionTrialEndTimeMs.
 */
package com.oblarix.proud;

import java.net.InetSocketAddress;

// P2P 접속시도 1건을 위한 문맥
class P2PConnectionTrialContext
{
	/// <summary>클라이언트로서 접속을 얼만큼 시도했는지 누적하는 변수. 이게 특정 시간을 초과하면 접속을 포기한다.</summary>
	private long totalElapsedTimeMs = 0;

	/**
	 * The peer being connected to; owner.owner is the NetClient that supplies host IDs, time,
	 * logging and the server links.
	 */
	private RemotePeer owner = null;

	/**
	 * heartbeat switches on state.state and casts to the matching subclass, so the enum value and
	 * the concrete class must agree.
	 */
	public StateBase state = null;

	public P2PConnectionTrialContext(RemotePeer owner)
	{
		this.owner = owner;
		// Every trial begins by holepunching the server.
		this.state = new ServerHolepunchState();
	}

	/**
	 * Values below 1023 or above 65534 fall back to 1023, so a rising port sweep wraps around; for
	 * example 65534 + 1 = 65535 becomes 1023.
	 */
	private static int adjustUdpPortNumber(int portNum)
	{
		// 0~1023까지의 표준포트와 범위를 벗어난 포트는 쓰지 않는다.
		if (portNum < 1023 || portNum > 65534)
		{
			portNum = 1023; // min으로 다시
		}
		return portNum;
	}

	private static void logError(NetClient client, String text)
	{
		// Logs only when logging is on or emergency log lines are configured; every log call here
		// uses the same guard.
		if (client.enableLog || client.settings.emergencyLogLineCount > 0)
		{
			client.log(TraceID.Holepunch,
			String.format("Holepunch1 ????: %s", text));
		}
	}

	/**
	 * Runs on the side being punched. It reads host ID, magic number, server instance GUID and
	 * target address in the order sendPeerHolepunch writes them, and any failed read logs a
	 * numbered error and drops the message.
	 */
	public static void processPeerHolepunch(NetClient client, ReceivedMessage ri)
	{
		Message msg = ri.getReadOnlyMessage();
		Guid p2pMagicNumber = new Guid();
		InetSocketAddress ABSendAddr ;

		int AHostID;

		Guid serverInstanceGuid = new Guid();

		try
		{
			AHostID = msg.readHostID(); 
		}
		catch (Exception e)
		{
			logError(client, "P2PConnectionTrialContext.ProcessPeerHolepunch 1");
			return;
		}
		if(!msg.read(p2pMagicNumber))
		{
			logError(client, "P2PConnectionTrialContext.ProcessPeerHolepunch 2");
			return;
		}
		if (!msg.read(serverInstanceGuid))
		{
			logError(client, "P2PConnectionTrialContext.ProcessPeerHolepunch 3");
			return;
		}

		
		try
		{
			ABSendAddr = msg.readInetSocketAddress(); 

		}
		catch (Exception e)
		{
			logError(client, "P2PConnectionTrialContext.ProcessPeerHolepunch 4");
			return;
		}

		// Holepunches tied to a different server instance are dropped without logging.
		if (serverInstanceGuid.equals(client.serverInstanceGuid) == false)
			return;

		// The source address of the datagram, which shows how the sender's packet looked from this
		// side.
		InetSocketAddress ABRecvAddr = ri.remoteAddr_onlyUdp;

		RemotePeer rp = client.getPeerByHostID(AHostID);
		if (rp == null || rp.garbaged==true || rp.p2pConnectionTrialContext==null)
		{
			// 이 P2P peer를 모르거나 접속 시도 중이 아닌 경우.
			return;
		}

		assert(!rp.magicNumber.equals(Guid.Empty));
		assert(!p2pMagicNumber.equals(Guid.Empty));
		// Only a holepunch that carries the magic number agreed for this peer is answered.
		if (!p2pMagicNumber.equals( rp.magicNumber))
			return;


		if (client.enableLog || client.settings.emergencyLogLineCount > 0)
		{
			client.log(TraceID.Holepunch,
			String.format("Received P2P Holepunch. ABS=%s ABR=%s",
				ABSendAddr.toString(), ABRecvAddr.toString()));
		}

		// 같은 LAN에 있으면 내부 주소로도 ack를 보낸다.
		if (NetUtil.isUnicastEndpoint(rp.udpAddrInternal) && NetUtil.isUnicastEndpoint(rp.getToPeerUdpSocket().localAddr) &&
			NetUtil.isSameLan(rp.getToPeerUdpSocket().addrOfHereAtServer, rp.udpAddrFromServer) &&
			NetUtil.isSameLan(rp.udpAddrInternal, rp.getToPeerUdpSocket().localAddr))
		{
			// Each ack carries its own destination as BASendAddr, so the receiver can tell which
			// of the up to three targets got through.
			rp.p2pConnectionTrialContext.sendPeerHolepunchAck(rp.udpAddrInternal, p2pMagicNumber, ABSendAddr, ABRecvAddr);
		}

		// 서버가 본 외부 주소로도 ACK를 보낸다.
		if (NetUtil.isUnicastEndpoint(rp.udpAddrFromServer))
		{
			rp.p2pConnectionTrialContext.sendPeerHolepunchAck(rp.udpAddrFromServer, p2pMagicNumber, ABSendAddr, ABRecvAddr);
		}
		
		// 실제로 holepunch 메시지를 받은 주소로도 보내본다.
		rp.p2pConnectionTrialContext.sendPeerHolepunchAck(ri.remoteAddr_onlyUdp, p2pMagicNumber, ABSendAddr, ABRecvAddr);
		// Peer sent MessageType.PeerUdp_PeerHolepunch. don't relay this because this is udp

	}

	// c2c 메시지
	public static void processPeerHolepunchAck(NetClient client, ReceivedMessage ri)
	{
		// Runs on the side that sent the holepunch, and reads the magic number before the host ID,
		// matching the order in sendPeerHolepunchAck.
		Message msg = ri.getReadOnlyMessage();
		Guid p2pMagicNumber = new Guid();

		if (msg.read(p2pMagicNumber) == false)
		{
			return;
		}

		int remoteHostID;
		InetSocketAddress ABSendAddr;
		InetSocketAddress ABRecvAddr;
		InetSocketAddress BASendAddr;

		try
		{
			remoteHostID = msg.readHostID();
			ABSendAddr = msg.readInetSocketAddress();
			ABRecvAddr = msg.readInetSocketAddress();
			BASendAddr = msg.readInetSocketAddress();
		}
		catch (Exception e)
		{
			return;
		}

		// The ack's actual source address completes the four addresses sent to the server.
		InetSocketAddress BARecvAddr = ri.remoteAddr_onlyUdp;


		RemotePeer rp = client.getPeerByHostID(remoteHostID);
		if (rp == null || rp.garbaged==true || rp.p2pConnectionTrialContext==null)
			return;

		assert !rp.magicNumber.equals(Guid.Empty);
		if (rp.magicNumber.equals(p2pMagicNumber) == false)
			return;

		// Acks count only during peer holepunch; once the trial succeeds the context is nulled, so
		// later acks stop at the null check above.
		if(rp.p2pConnectionTrialContext.state==null || rp.p2pConnectionTrialContext.state.state != State.S_PeerHolepunch)
			return;

		// 성공했다.
		rp.p2pConnectionTrialContext = null;

		// 상대에게는 서버를 거쳐 릴레이로 보낸다.
		RmiContext forceRelaySend = (RmiContext)RmiContext.ReliableSendForPN.clone();
		// A clone is changed so the shared ReliableSendForPN context stays as it is; zero direct
		// multicasts makes this send go through the server.
		forceRelaySend.maxDirectP2PMulticastCount = 0;
		client.c2cProxy.HolsterP2PHolepunchTrial(rp.getPeerHostID() , forceRelaySend);

		// The server receives both directions: send and receive addresses of the holepunch, and of
		// the ack.
		client.c2sProxy.NotifyP2PHolepunchSuccess(HostID.Server, RmiContext.ReliableSendForPN, client.getLocalHostID(), rp.getPeerHostID(), ABSendAddr, ABRecvAddr, BASendAddr, BARecvAddr);

		if (client.enableLog || client.settings.emergencyLogLineCount > 0)
		{
			client.log(TraceID.Holepunch,
			String.format("HolepunchAck OK. ABS=%s ABR=%s BAS=%s BAR=%s",
				ABSendAddr.toString(), ABRecvAddr.toString(), BASendAddr.toString(), BARecvAddr.toString()));
		}
	}

	/// <summary>내가 가진 서버 UDP 주소.</summary>
	private InetSocketAddress getServerUdpAddr()
	{
		// Returns null when no fallbackable server UDP link exists.
		if (owner.owner.toServerUdp_fallbackable != null)
			return owner.owner.toServerUdp_fallbackable.serverAddr;
		else
			return null;
	}
	

	// ProudNet 내부용
	protected void createPeerHolepunchState(int port)
	{
		// The caller picks the shotgun start port; sendCoolTimeMs starts at 0, so the first
		// heartbeat with nonzero elapsed time sends at once.
		PeerHolepunchState newState = new PeerHolepunchState();
		newState.shotgunMinPortNum = port;
		this.state = newState;
	}

	/// <summary>ProudNet 내부용이다. 함부로 사용하지 말기 바란다.
	/// A가 B를 접속시도할 때 B의 udp 주소에 A가 직접 holepunch 메시지를 보낸다.</summary>
	private void sendPeerHolepunch(InetSocketAddress ABSendAddr,Guid magicNumber)
	{
		// Field order must match what processPeerHolepunch reads: host ID, magic number, server
		// instance GUID, then target address.
		Message holepunch1Msg = new Message();
		holepunch1Msg.write(MessageType.PeerUdp_PeerHolepunch);
		holepunch1Msg.write( owner.owner.getLocalHostID() );
		holepunch1Msg.write(magicNumber);
		holepunch1Msg.write(owner.owner.serverInstanceGuid);

		// The destination itself is written so the receiver can report it back as ABSendAddr.
		holepunch1Msg.write(ABSendAddr);

		owner.getToPeerUdpSocket().addToSendQueueWithSplitterAndSignal_Copy(owner.getPeerHostID(),
			FilterTag.createFilterTag(owner.owner.getLocalHostID(), owner.getPeerHostID()), ABSendAddr,
			holepunch1Msg, owner.owner.getAbsoluteTimeMs(), new UdpSendOpt(NetClient.MessagePriority_Holepunch, true));

	}


	/**
	 * Writes magic number, host ID, then the three addresses, in the order processPeerHolepunchAck
	 * reads them.
	 */
	void sendPeerHolepunchAck(InetSocketAddress BASendAddr, Guid magicNumber, InetSocketAddress ABSendAddr, InetSocketAddress ABRecvAddr)
	{
		// BARecvAddr은 받는 쪽이 알 수 있으므로 보내지 않는다.

		// Send the message.
		Message sendMsg = new Message();

		sendMsg.write(MessageType.PeerUdp_PeerHolepunchAck);
		sendMsg.write(magicNumber);
		sendMsg.write(owner.owner.getLocalHostID());
		sendMsg.write(ABSendAddr);
		sendMsg.write(ABRecvAddr);
		sendMsg.write(BASendAddr);

		owner.getToPeerUdpSocket().addToSendQueueWithSplitterAndSignal_Copy(owner.getPeerHostID(),
			FilterTag.createFilterTag(owner.owner.getLocalHostID(), owner.getPeerHostID()), BASendAddr,
			sendMsg, owner.owner.getAbsoluteTimeMs(), new UdpSendOpt( NetClient.MessagePriority_Holepunch,true));

		if (owner.owner.enableLog || owner.owner.settings.emergencyLogLineCount > 0)
		{
			owner.owner.log(TraceID.Holepunch,
			String.format("Try to PeerHolepunchAck. ABS=%s ABR=%s BAS=%s",
				ABSendAddr.toString(), ABRecvAddr.toString(), BASendAddr.toString()));
		}
	}

	/// <summary>ProudNet의 내부 구현이다. 함부로 사용하지 말기 바란다.</summary>
	public boolean heartbeat()
	{
		// Called periodically; false tells the caller the trial should be given up.
		boolean alive = true;


		// Elapsed time adds up across calls; for example, ten calls of 100 ms give 1000 ms against
		// p2pConnectionTrialEndTimeMs.
		totalElapsedTimeMs += owner.owner.getElapsedTimeMs();
		if (totalElapsedTimeMs > owner.owner.p2pConnectionTrialEndTimeMs)
		{
			alive = false;
		}
		else
		{
			switch (state.state)
			{
				case S_ServerHolepunch:
					ServerHolepunchState serverState = (ServerHolepunchState)state;
					serverState.sendCoolTimeMs -= owner.owner.getElapsedTimeMs();
					// The cool time is reset, not added to, so any overshoot below zero is
					// dropped.
					if (serverState.sendCoolTimeMs < 0)
					{
						serverState.sendCoolTimeMs = NetConfig.ServerHolepunchIntervalMs;

						// Send the message.
						Message sendMsg = new Message();
						sendMsg.write(MessageType.PeerUdp_ServerHolepunch);
						sendMsg.write(serverState.holepunchMagicNumber);
						sendMsg.write(owner.getPeerHostID());
						// Sent through the peer-facing socket, so the server sees that socket's
						// public address.
						owner.getToPeerUdpSocket().addToSendQueueWithSplitterAndSignal_Copy(HostID.Server,FilterTag.createFilterTag(owner.owner.getLocalHostID(),HostID.Server), getServerUdpAddr(),sendMsg, owner.owner.getAbsoluteTimeMs(),new UdpSendOpt( NetClient.MessagePriority_Holepunch, true));
					}
					break;
				case S_PeerHolepunch:
					// Checks that the shotgun start turn times three is at least
					// P2PHolepunchMaxTurnCount.
					assert (NetConfig.P2PShotgunStartTurn * 3 >= NetConfig.P2PHolepunchMaxTurnCount);

					PeerHolepunchState peerState = (PeerHolepunchState)state;
					peerState.sendCoolTimeMs -= owner.owner.getElapsedTimeMs();
					if (peerState.sendCoolTimeMs < 0 )
					{
						peerState.sendCoolTimeMs = owner.owner.p2pHolepunchIntervalMs;
						// Counts send rounds; shotgunning starts once this passes
						// P2PShotgunStartTurn.
						peerState.sendTurn++;

						assert (NetUtil.isUnicastEndpoint( owner.udpAddrFromServer));
						assert (NetUtil.isUnicastEndpoint(owner.udpAddrInternal));

						// The address the server saw for the peer is always tried.
						sendPeerHolepunch(owner.udpAddrFromServer, owner.magicNumber);

						// 내부망 주소로도 보낸다.
						if (owner.udpSocket!=null && NetUtil.isSameHost(owner.getToPeerUdpSocket().addrOfHereAtServer, owner.udpAddrFromServer)==true && NetUtil.isSameLan(owner.udpAddrInternal, owner.getToPeerUdpSocket().localAddr)==true)
						{
							// Runs only when this socket and the peer share a host as seen by the
							// server and their internal addresses share a LAN.
							sendPeerHolepunch(owner.udpAddrInternal, owner.magicNumber);
						}

						// 일정 횟수 홀펀칭을 시도해도 성공하지 못하면 여러 포트로 샷건을 쏜다.
						if (peerState.sendTurn > NetConfig.P2PShotgunStartTurn)
						{
							// The countdown starts at ShotgunTrialCount, so the port window moves
							// once every ShotgunTrialCount + 1 shotgun rounds.
							peerState.offsetShotgunCountdown--;
							if (peerState.offsetShotgunCountdown < 0)
							{
								peerState.offsetShotgunCountdown = NetConfig.ShotgunTrialCount;
								peerState.shotgunMinPortNum += NetConfig.ShotgunRange;
								// Moves the window up by ShotgunRange, wrapping through
								// adjustUdpPortNumber.
								peerState.shotgunMinPortNum = adjustUdpPortNumber(peerState.shotgunMinPortNum);
							}

							// 샷건 시작
							InetSocketAddress shotgunTo = new InetSocketAddress(owner.udpAddrFromServer.getAddress(), peerState.shotgunMinPortNum);
							for (int i = 0; i < NetConfig.ShotgunRange; i++)
							{
								sendPeerHolepunch(shotgunTo, owner.magicNumber);
								// Each next port goes through adjustUdpPortNumber, so a round that
								// reaches 65535 continues at 1023.
								shotgunTo = new InetSocketAddress(shotgunTo.getAddress(), adjustUdpPortNumber( shotgunTo.getPort() + 1));
							}
						}

					}
					break;
				default:
					break;

			}
		}

		return alive;

	}

	InetSocketAddress getExternalAddr()
	{
		return owner.udpAddrFromServer;
	}

	InetSocketAddress getInternalAddr()
	{
		return owner.udpAddrInternal;
	}

	// 서버로부터 holepunch ack를 받으면, 서버가 본 내 주소를 TCP로 서버에 알린다.
	void processMessage_PeerUdp_ServerHolepunchAck(ReceivedMessage ri, Guid magicNumber, InetSocketAddress addrOfHereAtServer, int peerID)
	{
		// An ack from the server matters only while this trial is still holepunching the server.
		if (state == null || state.state != State.S_ServerHolepunch)
			return;

		ServerHolepunchState serverState = (ServerHolepunchState)state;
		// Drops the ack if the magic number differs, an ack was already taken, the source is not
		// the server's UDP address, or there is no peer socket.
		if (!magicNumber.equals(serverState.holepunchMagicNumber) || serverState.ackReceiveCount > 0
			|| !getServerUdpAddr().equals(ri.remoteAddr_onlyUdp) || owner.getToPeerUdpSocket() == null)
			return;

		assert owner.getToPeerUdpSocket().localAddr.getPort() != 0;
		assert owner.getToPeerUdpSocket().localAddr.getPort() != 65535;

		Message header = new Message();
		header.write(MessageType.PeerUdp_NotifyHolepunchSuccess);
		header.write(owner.getToPeerUdpSocket().localAddr);
		header.write(addrOfHereAtServer);
		header.write(owner.getPeerHostID());

		assert NetUtil.isUnicastEndpoint(owner.getToPeerUdpSocket().localAddr);
		assert NetUtil.isUnicastEndpoint(addrOfHereAtServer);

		SendFragRefs sendData = new SendFragRefs();
		sendData.add(header);

		// A copy of the server-seen address is kept on the socket; the same-LAN and same-host
		// checks in processPeerHolepunch and heartbeat read it.
		owner.getToPeerUdpSocket().addrOfHereAtServer = new InetSocketAddress(addrOfHereAtServer.getAddress(), addrOfHereAtServer.getPort());

		// Sent over TCP, carrying the socket's local address, its server-seen address and the peer
		// host ID.
		owner.owner.toServerTcpLayer.addToSendQueueWithSplitterAndSignal_Copy(sendData, new TcpSendOpt());

		if (owner.owner.enableLog || owner.owner.settings.emergencyLogLineCount > 0)
		{
			owner.owner.log(TraceID.Holepunch,
			String.format("Message_PeerUdp_ServerHolepunchAck. AddrOfHereAtServer=%s",
				addrOfHereAtServer.toString()));
		}

		// A nonzero count makes the check above ignore any later acks.
		serverState.ackReceiveCount++;
	}

	public enum State
	{
		S_ServerHolepunch,
		S_PeerHolepunch,
	}

	/**
	 * Base for both phases; subclasses set state in their constructors.
	 */
	protected class StateBase
	{
		/// 현재 상태를 나타낸다.
		public State state = State.S_ServerHolepunch;
	}

	/// <summary>
	/// 서버에 UDP holepunch를 시도하는 상태.
	/// </summary>
	public class ServerHolepunchState extends StateBase
	{
		/// 서버에 holepunch 메시지를 보내기 위한 쿨타임이다.
		/// NetConfig.ServerHolepunchIntervalMs 값마다 패킷을 쏜다.
		public long sendCoolTimeMs = 0;

		/// 서버로부터 holepunch ack를 받은 횟수.
		public int ackReceiveCount = 0;

		/**
		 * A fresh random value for each state object; a server ack must echo it to be accepted.
		 */
		public Guid holepunchMagicNumber = Guid.randomGuid();

		public ServerHolepunchState()
		{
			state = State.S_ServerHolepunch;
		}

	}

	/// <summary>
	/// 상대 peer에 직접 UDP holepunch를 시도하는 상태.
	/// </summary>
	public class PeerHolepunchState extends StateBase
	{
		/// holepunch 메시지를 보내기 위한 쿨타임이다. p2pHolepunchIntervalMs 값마다 패킷을 쏜다.
		public long sendCoolTimeMs = 0;
		/// <summary> P2P holepunch를 시도한 turn 수. P2PShotgunStartTurn을 넘으면 샷건을 시작한다.</summary>
		public int sendTurn = 0;
		/// ack를 받은 횟수.
		public int ackReceiveCount = 0;
		public Guid holepunchMagicNumber = null;
		/// <summary> 0 미만이 되면 샷건을 쏠 포트 범위를 ShotgunRange만큼 옮긴다.</summary>
		public int offsetShotgunCountdown = NetConfig.ShotgunTrialCount;
		/// 샷건을 쏠 최소 포트 번호.
		public int shotgunMinPortNum = 1023;
		/**
		 * Marks the phase in which heartbeat sends holepunches straight to the peer.
		 */
		public PeerHolepunchState()
		{
			state = State.S_PeerHolepunch;
		}
	}


}
