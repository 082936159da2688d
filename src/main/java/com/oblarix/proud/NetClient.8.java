package com.oblarix.proud;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 클라이언트 코어 클래스
*/
public class NetClient extends NetCore implements IP2PGroupMember, ISendDest_C, IUdpPacketFragBoardDg
{
	/**
	 * True when assertions are disabled. Each assert($assertionsOff) therefore fails only in runs
	 * with assertions enabled, trapping a path that should not happen, while normal runs just take
	 * the return that follows.
	 */
	private final static boolean $assertionsOff = !NetClient.class.desiredAssertionStatus();
	
	// 이 값은 ping값을 계산할 때 필요한 것이다.
	// local - dxServerTimeDiffMs = server.
	private long dxServerTimeDiffMs = 0;

	// [1/2]이 값은 ping값을 계산할 때 필요한 것이다.
	private int serverUdpRecentPingMs = 0;
	// [2/2]이 값은 ping값을 계산할 때 필요한 것이다.
	private long serverUdpLastPingMs = 0;
	
	/// 로컬 호스트 ID
	private int localHostID = 0;
	/// 최종적으로 미들레이어가 작업해야할 것들의 큐
	private Queue<FinalUserWorkItem> finalUserWorkItemQueue = new LinkedList<FinalUserWorkItem>();
	/// 서버와 직접 접속했을 때 쓰는 클라이언트 측 소켓
	protected UdpSocket_C toServerUdpSocket = null;

	// 밀리세컨드 타이머.
	protected MilisecTimer milisecTimer = new MilisecTimer();

	private long absoluteTimeMs = 0;
	
	protected FallbackableUdpLayer_C toServerUdp_fallbackable = null;
	
	private S2CStub s2cStub = new S2CStub();
	private C2CStub c2cStub = new C2CStub();
	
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
		
		long clientTimeMs=milisecTimer.getAbsoluteTimeMs();
		// Half the round trip, measured only on this host's timer, so clock offsets between hosts
		// do not enter. Example: sent at 1000 and ponged at 1080 gives a lag of 40.
		int newLag = (int)((clientTimeMs - clientOldLocalTimeMs) / 2);
		serverUdpLastPingMs = newLag;
		// 처음 측정된 값은 그대로 쓰고, 이후에는 보간한다.
		if (serverUdpRecentPingMs == 0)
		{
			// Zero means no sample yet. A first lag of exactly 0 also makes the next sample
			// replace the value instead of being interpolated.
			serverUdpRecentPingMs = newLag;
		}
		else
			serverUdpRecentPingMs = Sysutil.lerp(serverUdpRecentPingMs, newLag, NetConfig.LagLinearProgrammingFactor);

		// diff = ct - (st + pingMs)
		long serverTimeMs = serverLocalTimeMs + serverUdpRecentPingMs;
		// The offset is local clock minus estimated server clock. Example: server stamp 5000 with
		// a smoothed ping of 40 gives 5040; a local 7100 then gives a diff of 2060.
		dxServerTimeDiffMs = clientTimeMs - serverTimeMs;

		LocalEvent e = new LocalEvent();
		e.errorInfo = new ErrorInfo();
		e.type = LocalEventType.SynchronizeServerTime;
		e.errorInfo.remote = 1; // 서버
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
			assert($assertionsOff);
			return;
		}
		// The announced length must run exactly to the end of the message.
		assert($assertionsOff || (msg.getReadOffset() + contentLength == msg.getLength())); // 메시지 끝에 도달할 때까지 다 읽었을 것이라야 한다.

		ByteArray content = new ByteArray();
		content.setCount(contentLength);
		if(msg.read(content.data, contentLength) == false)
		{
			assert($assertionsOff);
			return;
		}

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
		// The relayed frame enters the same per-peer reliable-UDP receiver as direct frames. Only
		// messages that become complete are returned in riList.
		ErrorType extractError = rp.toPeerReliableUdp.enqueReceivedFrameAndGetFlushedMessages(longFrame,riList);
		if (extractError != ErrorType.Ok)
			enqueError(ErrorInfo.from(extractError, rp.getPeerHostID(), "Stream Extract Error at Reliable UDP"));

		// 조립이 완성된 메시지만큼 수신.
		for (Iterator<ReceivedMessage> itr = riList.iterator(); itr.hasNext();)
		{ 
			ReceivedMessage rii = itr.next();

			rii.relayed = true;
			rii.unsafeMessage.setReadOffset(0); // 오프셋이 끝에 가있으니까 앞으로 다시 가기.
			// No UDP socket is passed for this relayed path. The receive-speed request handler
			// therefore sends no reply when the request arrives this way.
			processMessageOrMoveToFinalRecvQueue(null, rii);
		}
	}

	private void processMessage_UnreliableRelay2(UdpSocket_C processUdpSocket, ReceivedMessage receivedInfo)
	{
		// 서버로부터 왔지 않으면 날라온 것을 처리하지 않는다.
		Message msg = receivedInfo.getReadOnlyMessage();
		// Host ID 1 is the server. Relay envelopes from anyone else are dropped.
		if (receivedInfo.getRemoteHostID() != 1)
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
			assert($assertionsOff);
			return;
		}
		assert($assertionsOff || (msg.getReadOffset() + payloadLength == msg.getLength())); // 메시지 끝에 도달할 때까지 다 읽었을 것이라야 한다.

		Message payload = new Message();
		payload.setLength(payloadLength);
		if(msg.read(payload.getData().data, payloadLength) == false)
		{
			assert($assertionsOff);
			return;
		}

		RemotePeer rp = getPeerByHostID(senderHostID);
		// No reliable stream is involved here, so only the garbaged state is checked.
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
		if (rm.getRemoteHostID() != 1)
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
			assert($assertionsOff);
			return;
		}
		assert($assertionsOff || (msg.getReadOffset() + frameLength == msg.getLength())); // 메시지 끝에 도달할 때까지 다 읽었을 것이라야 한다.
			
		ByteArray frameData = new ByteArray();
		frameData.setCount(frameLength);
		if(msg.read(frameData.data, frameLength) == false)
		{
			assert($assertionsOff);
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
		
		if (rp == null || rp.toPeerReliableUdp.failed)
		{
			// 처리할 피어가 없으면 남은 내용은 읽고 버린다.
			ri.unsafeMessage.skipRead(ri.unsafeMessage.getLength() - ri.unsafeMessage.getReadOffset());
		}
		else
		{
			List<ReceivedMessage> riList2 = new ArrayList<ReceivedMessage>();
			ErrorType extractError = rp.toPeerReliableUdp.enqueReceivedFrameAndGetFlushedMessages(ri.unsafeMessage,riList2);
			if (extractError != ErrorType.Ok)
				enqueError(ErrorInfo.from(extractError, rp.getPeerHostID(), "Stream Extract Error at Reliable UDP"));

			for (Iterator<ReceivedMessage> itr = riList2.iterator(); itr.hasNext();)
			{
				ReceivedMessage rii = itr.next();

				// Inner messages inherit the relayed flag of the frame that carried them.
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

		RemotePeer peer = getPeerByUdpAddr(ri.remoteAddr_onlyUdp);
		// Host 1 is the server and is never answered as a peer.
		if (peer != null && peer.getPeerHostID() != 1)
		{
			Message sendMsg = new Message();
			sendMsg.write(MessageType.P2PUnreliablePong);
			sendMsg.write(clientLocalTimeMs);
			SendFragRefs sd = new SendFragRefs(sendMsg);
			
			// The timestamp is echoed unchanged so the pinger can compute the round trip on its
			// own clock.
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
		if (peer != null && peer.getPeerHostID() != 1)
		{
			long currTimeMs = milisecTimer.getAbsoluteTimeMs();
			long newLag = (currTimeMs - clientOldLocalTimeMs) / 2;
			peer.lastPingMs = newLag;
			if( false == peer.p2pPingChecked )
			{
				peer.p2pPingChecked = true;
			}
			// The first positive sample is taken as is, and later ones are interpolated toward the
			// new lag.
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
		if (ri.getRemoteHostID() != 1)
			return false;

		// Low is kept only if reading fails, and in that case the method returns anyway.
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

		for (Iterator<Integer> itr = hostIDArray.iterator(); itr.hasNext();)
		{ 
			int hostid = itr.next();
			
			// The local host is skipped here because it handles its own copy after the loop.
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
				(short)FilterTag.createFilterTag(localHostID, hostid),
				remotePeer.p2pHolepunchedLocalToRemoteAddr,
				msg1,
				getAbsoluteTimeMs(),
				udpSendOpt);
		}

		// 자기 자신도 서버로부터 받은 메시지로 처리한다.
		ReceivedMessage ri1 = new ReceivedMessage();
		// The host ID of 1 makes the payload pass the checks that accept only server-originated
		// messages.
		ri1.remoteHostID = 1;
		ri1.unsafeMessage = new Message(payload);
		processMessageOrMoveToFinalRecvQueue(processUdpSocket, ri1);
		
		// True means the envelope parsed and was dispatched. False means it could not be read.
		return true;
	}

	private boolean processMessage_S2CRoutedMulticast2(UdpSocket_C udpSocket, ReceivedMessage ri)
	{
		Message msg = ri.unsafeMessage;
		ByteArray byteArray = new ByteArray();
		if(msg.read(byteArray) == false)
			return false;
		
		// 다른 피어가 중계해 준, 서버로부터의 메시지로 처리한다.
		ReceivedMessage ri1 = new ReceivedMessage();
		// Forwarded by a peer but originating at the server, so it is tagged host 1 and marked
		// relayed.
		ri1.remoteHostID = 1;
		ri1.unsafeMessage = new Message(byteArray);
		ri1.relayed = true;
		
		processMessageOrMoveToFinalRecvQueue(udpSocket, ri1);
		
		return true;
	}

	private boolean processMessage_Rmi(ReceivedMessage receivedInfo)
	{
		boolean ret = false;

		Message payload = receivedInfo.getReadOnlyMessage();
		// Both stubs and the user queue must read the RMI from the same start. The offset is
		// restored before each later attempt because a stub that declines may already have
		// advanced it.
		int orgReadOffset2 = payload.getReadOffset();

		Object hostTag = getHostTag(receivedInfo.remoteHostID);
		ret |= s2cStub.processReceivedMessage(receivedInfo,hostTag);
		if (ret == false)
		{
			// 오프셋 원복.
			payload.setReadOffset(orgReadOffset2);
			ret |= c2cStub.processReceivedMessage(receivedInfo,hostTag);
		}

		// 실제로 rmi가 실행된 것이면 수신된 rmi stub 메시지를 final queue에 넣을 필요 없다.
		// 내부 stub이 처리하지 않은 rmi는 사용자 작업 큐로 넘긴다.
		if (ret == false)
		{
			payload.setReadOffset(orgReadOffset2);
			ReceivedMessage receivedInfo2 = new ReceivedMessage();
			ByteArray appendArray = new ByteArray();
			appendArray.setCount(payload.getLength() - payload.getReadOffset());
			// Only the unread bytes are copied into a fresh message that starts at offset 0,
			// separate from the receive buffer. Example: length 20 with offset 6 copies 14 bytes.
			System.arraycopy(payload.getData().data, payload.getReadOffset(), appendArray.data, 0, payload.getLength() - payload.getReadOffset());
			
			receivedInfo2.unsafeMessage = new Message(appendArray);
			receivedInfo2.relayed = receivedInfo.relayed;
			receivedInfo2.remoteAddr_onlyUdp = receivedInfo.remoteAddr_onlyUdp;
			receivedInfo2.remoteHostID = receivedInfo.remoteHostID;

			finalUserWorkItemQueue.add(new FinalUserWorkItem(receivedInfo2, FinalUserWorkItemType.RMI));

			// 서버(1)나 없는 호스트(0)가 아니면 피어에서 온 것이다.
			if (receivedInfo2.remoteHostID != 1 && receivedInfo2.remoteHostID != 0)
			{
				RemotePeer peer = getPeerByHostID(receivedInfo2.remoteHostID);
				if (peer != null && !peer.garbaged)
				{
					peer.jitDirectP2PNeeded = true;
					if (receivedInfo2.relayed == false)
					{
						peer.receiveudpMessageSuccessCount++;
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
		appendArray.setCount(payload.getLength() - payload.getReadOffset());
		System.arraycopy(payload.getData().data, payload.getReadOffset(), appendArray.data, 0, payload.getLength() - payload.getReadOffset());
		
		receivedInfo2.unsafeMessage = new Message(appendArray);
		receivedInfo2.relayed = receivedInfo.relayed;
		receivedInfo2.remoteAddr_onlyUdp = receivedInfo.remoteAddr_onlyUdp;
		receivedInfo2.remoteHostID = receivedInfo.remoteHostID;
		
		finalUserWorkItemQueue.add(new FinalUserWorkItem(receivedInfo2, FinalUserWorkItemType.UserMessage));
		
		if (receivedInfo2.remoteHostID != 1 && receivedInfo2.remoteHostID != 0)
		{
			RemotePeer peer = getPeerByHostID(receivedInfo2.remoteHostID);
			if (peer != null && !peer.garbaged)
			{
				peer.jitDirectP2PNeeded = true;
				if (receivedInfo2.relayed == false)
				{
					peer.receiveudpMessageSuccessCount++;
				}
			}
		}
	}

	// 최근 수신 속도를 요청한 쪽에 회신한다.
	private void processMessage_RequestReceiveSpeedAtReceiverSide_NoRelay(UdpSocket_C processUdpSocket, ReceivedMessage receivedInfo)
	{
		// Without a socket there is no defrag board to measure from, so no reply is sent.
		if(processUdpSocket == null)
			return;
		
		long speed = processUdpSocket.udpPacketDefragBoard.getRecentReceiveSpeed(receivedInfo.getRemoteAddr());
		// A speed of zero or less means nothing has been measured yet, and nothing is reported.
		if(speed <= 0)
			return;
		
		boolean sent = false;

		Message sendMsg = new Message();
		sendMsg.write(MessageType.ReplyReceiveSpeedAtReceiverSide_NoRelay);
		sendMsg.write(speed);
		
		// 서버로부터 요청이 왔으면 서버로 응답해야 한다. 그 주소는 toServerUdp_fallbackable.serverAddr이다.
		if (receivedInfo.getRemoteHostID() == 1)
		{
			toServerUdpSocket.addToSendQueueWithSplitterAndSignal_Copy(receivedInfo.getRemoteHostID(), 
				(short)FilterTag.createFilterTag(localHostID, receivedInfo.getRemoteHostID()),
				toServerUdp_fallbackable.serverAddr,
				sendMsg,
				getAbsoluteTimeMs(),
				new UdpSendOpt(MessagePriority.Ring1,true));
			sent = true;
		}
		else if (receivedInfo.getRemoteHostID() != 0)
		{
			RemotePeer peer = getPeerByHostID(receivedInfo.getRemoteHostID());

			if (peer != null && peer.getToPeerUdpSocket() != null)
			{
				// 요청한 쪽에게 응답하는 것이니만큼 UDP 송신 소켓을 이용한다.
				peer.getToPeerUdpSocket().addToSendQueueWithSplitterAndSignal_Copy(receivedInfo.getRemoteHostID(),
					(short)FilterTag.createFilterTag(localHostID, receivedInfo.getRemoteHostID()),
					peer.p2pHolepunchedLocalToRemoteAddr,
					sendMsg,
					getAbsoluteTimeMs(),
					new UdpSendOpt(MessagePriority.Ring1,true));
				sent = true;
			}
		}
		
		// Reaching here without sending means the requester had no usable route. This traps only
		// when assertions are enabled.
		if(!sent)
			assert($assertionsOff);
		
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
		if (receivedInfo.getRemoteHostID() == 1 && toServerUdpSocket != null)
		{
			fboard = toServerUdpSocket.udpPacketFragBoard;
			dest = toServerUdpSocket.addrOfHereAtServer;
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
		
		SendOpt opt = new SendOpt(RmiContext.ReliableSendForPN);
		opt.priority = MessagePriority.Ring0;
		// Sent reliably on Ring0 to the requester alone, echoing its timestamp for its own
		// round-trip calculation.
		send_BroadcastLayer(sd, opt, new int[]{receivedInfo.remoteHostID});
	}

}
