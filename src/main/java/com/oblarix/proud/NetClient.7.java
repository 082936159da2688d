package com.oblarix.proud;
import java.net.InetSocketAddress;

/**
 * Client side of the connection. It runs the server handshake and session-key exchange, and
 * dispatches internal protocol messages that arrive from the server or from peers.
 */
public class NetClient extends NetCore implements IP2PGroupMember, ISendDest_C, IUdpPacketFragBoardDg
{
    protected Guid serverInstanceGuid;

    enum WorkerState
    {
        IssueConnect,
        Connecting,
        JustConnected,
        Connected,
        Disconnecting,
        Disconnected
    }
    
    
    private TimeAlarm reliablePing_Timer = new TimeAlarm(NetConfig.getDefaultNoPingTimeoutTimeMs());                    
    private long enablePingTestEndTimeMs = 0;                        
    private int internalVersion = NetConfig.InternalNetVersion;
    private int localHostID = 0;
    private NetConnectionParam connectionParam = null;    
    protected TcpLayer_C toServerTcpLayer = null;
    protected UdpSocket_C toServerUdpSocket = null;        
    protected NetSettings settings = new NetSettings();
    protected FallbackableUdpLayer_C toServerUdp_fallbackable = null;        
    protected boolean enableLog = false;
    protected SessionKey selfP2PSessionKey = new SessionKey();
    private SessionKey toServerSessionKey = new SessionKey();


    /**
     * HostID 1 is treated as the server throughout this class. The server's own notices also use
     * remote 1.
     */
    private boolean isFromRemoteClientPeer(ReceivedMessage receivedInfo)
    {
        // 서버(HostID 1)도 아니고 HostID 없음(0)도 아닌, 다른 피어로부터 온 메시지인지 확인한다.
        return receivedInfo.getRemoteHostID() != 1 && receivedInfo.getRemoteHostID() != 0;
    }

    /**
     * Returns true when this layer consumed the message. On false, the read offset is back at its
     * value on entry, so the next handler reads from the message type again.
     */
    private boolean processMessage_ProudNetLayer(UdpSocket_C processUdpSocket, ReceivedMessage receivedInfo)
    {
        Message recvedMsg = receivedInfo.unsafeMessage;
        int orgReadOffset = recvedMsg.getReadOffset();

        MessageType type = MessageType.None;
        try
        {
            type = recvedMsg.readMessageType();
        }
        catch (Exception e)
        {
            // An unreadable type header is not consumed. The offset is restored so the message can
            // still go to the next handler.
            recvedMsg.setReadOffset(orgReadOffset);
            return false;
        }

        boolean messageProcessed = false;

        switch (type)
        {
        case ConnectServerTimedout:
            // Server-only messages that come from a peer are dropped, but they still count as
            // processed so they never reach the application.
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
        // From here on, some types are accepted from any host, including peers.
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
            // Only RMI lets the handler decide whether the message was consumed.
            messageProcessed = processMessage_Rmi(receivedInfo);
            break;
        case UserMessage:
            // messageProcessed stays false, so the offset is rewound and the message goes on to
            // the application hook.
            processMessage_UserMessage(receivedInfo);
            break;
        case Encrypted_Reliable:
        case Encrypted_UnReliable:
            {
                // 복호화된 내용을 넣기 위한 변수
                ReceivedMessage decryptedReceivedMessage = new ReceivedMessage();
                // The plaintext goes into a fresh Message so the original ciphertext is left
                // unchanged.
                decryptedReceivedMessage.unsafeMessage = new Message();                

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

                // If decompression fails, the outer message is rewound and returned unprocessed,
                // the same as for decryption.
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

        // Leftover bytes are measured on the outer message, not on the decrypted or decompressed
        // one.
        int l1 = (int)receivedInfo.getReadOnlyMessage().getLength();
        int l2 = (int)receivedInfo.getReadOnlyMessage().getReadOffset();
        // 메시지를 처리했는데 끝까지 읽지 않았다면
        if (messageProcessed && l1 != l2)
        {
            // 암호화된 메시지가 아니면, 받은 내용을 분석할 수 있도록 에러로 남기자.
            if (type != MessageType.Encrypted_Reliable && type != MessageType.Encrypted_UnReliable)
            {
                // Trailing bytes do not reject the message. It stays processed and only an error
                // is queued.
                messageProcessed = true;
                String comment = String.format("%s ??????? MessageType:%s", "ProudNetLayer", type.toString());

                // The error carries the whole message from offset 0, not just the unread tail.
                ByteArray lastReceivedMessage = new ByteArray(recvedMsg.getData().data, recvedMsg.getLength());

                enqueError(ErrorInfo.from(ErrorType.InvalidPacketFormat, receivedInfo.remoteHostID, comment, lastReceivedMessage));
            }
        }

        // 읽은 것이 없으면 그 지점으로 돌려놓는다.
        // 이렇게 함으로써 application hook 모듈로 메시지 읽기를 넘길 수 있다.
        if (!messageProcessed)
        {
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
     * Handshake step. Read the log flag, then the settings, then the server public key. Generate
     * our P2P keys, require the message to be fully read, then send our session keys encrypted to
     * the server. Any failure disconnects with TCPConnectFailure.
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
        // The shared static limit only ever grows. Example: server 1000, client 2000, current 1500
        // gives 2000.
        NetConfig.MessageMaxLengthOrdinaryCase = Math.max(NetConfig.MessageMaxLengthOrdinaryCase, compareLength);

        // The ping interval is about 30% of the timeout. The division comes first, so 9000 gives
        // 2700 and 25 gives 6. Any value below 10 gives 0.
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
                // Key lengths are in bits, and /8 turns them into bytes, so 128 gives 16. The &&
                // chain stops at the first failed step.
                if (CryptoRsa.createRandomBlock(randomBlock, settings.encryptedMessageKeyLength) &&
                        CryptoAes.expandFrom(selfP2PSessionKey.aesKey,
                                randomBlock.data,
                                0, (int)settings.encryptedMessageKeyLength / 8, 16) &&
                        CryptoRsa.createRandomBlock(fastEncryptRandomBlock, settings.fastEncryptedMessageKeyLength) &&
                        CryptoRc4.expandFrom(selfP2PSessionKey.rc4Key,
                                fastEncryptRandomBlock.data,
                                settings.fastEncryptedMessageKeyLength / 8))
                {
                    // Updated under writeLockState. Like the ordinary-case limit, this value never
                    // shrinks.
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

            // Strict length check. Note that selfP2PSessionKey has already been overwritten by the
            // time this check can fail.
            if (msg.getReadOffset() != msg.getLength())
            {
                // 끝까지 읽지 않았음. 프로토콜 strictness 위배
                enqueueDisconnectionEvent(ErrorType.ProtocolVersionMismatch, ErrorType.TCPConnectFailure, "");
                setState(WorkerState.Disconnecting);
                return;
            }

            // The field is set only after parsing and key setup succeed. The local variable with
            // the same name shadows it until here.
            this.enableLog = enableLog;

            try
            {
                // A Nagle setting failure is only printed. The handshake continues.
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
                // randomBlock is reused. The same bytes seed toServerSessionKey.aesKey and are
                // RSA-encrypted for the server, so both sides derive the same AES key. The AES key
                // must be expanded before encryptByteArray uses it.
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

            Message sendMsg = new Message();
            // Field order must match what the server reads: type, RSA-encrypted AES block, then
            // AES-encrypted RC4 block.
            sendMsg.write(MessageType.NotifyCSEncryptedSessionKey);
            sendMsg.write(encryptedAESKeyBlob);
            sendMsg.write(encryptedRC4Key);

            toServerTcpLayer.addToSendQueueWithSplitterAndSignal_Copy(new SendFragRefs(sendMsg), new TcpSendOpt());
        }
    }

    /**
     * Sent only after the server confirms the session key. connectionParam must already be set, or
     * this throws.
     */
    private void processMessage_NotifyCSSessionKeySuccess(Message msg)
    {
        // 이제 무사히 connect 요청을 보낸다.
        Message sendMsg = new Message();
        sendMsg.write(MessageType.NotifyServerConnectionRequestData);
        // Field order is userData, then protocol version, then internal version.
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
        ByteArray userData = new ByteArray();
        Guid serverInstanceGuid = new Guid();

        // Placeholder address, overwritten by the read below.
        NamedAddrPort localAddrAtServer = new NamedAddrPort("0.0.0.0", 0); // 서버에서 본 이 클라이언트의 주소

        int hostID = 0;
        try
        {
            // readHostID signals failure by throwing, while the other reads return false. Both
            // paths end the connection the same way.
            hostID = msg.readHostID();
            if (!msg.read(serverInstanceGuid) || !msg.read(userData)
                || !msg.read(localAddrAtServer))
            {
                enqueueConnectFailEvent(ErrorType.InvalidPacketFormat, ErrorInfo.from(ErrorType.ProtocolVersionMismatch, 1, "Bad format in NotifyServerConnectSuccess", null));
                setState(WorkerState.Disconnecting);
                return;
            }
        }
        catch (Exception e)
        {
            {
                enqueueConnectFailEvent(ErrorType.InvalidPacketFormat, ErrorInfo.from(ErrorType.ProtocolVersionMismatch, 1, "Bad format in NotifyServerConnectSuccess", null));
                setState(WorkerState.Disconnecting);
                return;
            }
        }

        // localHostID is assigned only after the whole message parsed.
        localHostID = hostID;

        if (toServerTcpLayer != null)
        {
            toServerTcpLayer.localAddrAtServer = localAddrAtServer;
        }
        else
        {
            // With assertions off, a missing TCP layer just drops the address.
            assert (false);
        }

        ConnectLocalEvent e = new ConnectLocalEvent();
        e.type = LocalEventType.ConnectServerSuccess;
        e.userData = userData;
        enqueLocalEvent(e);

        // The local variable shadows the field. The field is updated only here, after the success
        // event is queued.
        this.serverInstanceGuid = serverInstanceGuid;


        if (enableLog || settings.emergencyLogLineCount > 0)
        {
            log(TraceID.Holepunch, String.format("HostID=%d Connecting to server successful.", hostID));
        }
    }

    private void processMessage_RequestStartServerHolepunch(Message msg)
    {
        // The return value of read is ignored. The magic number stored here is what
        // processMessage_ServerHolepunchAck compares against.
        msg.read(toServerUdp_fallbackable.holepunchMagicNumber);
        toServerUdp_fallbackable.holepunchCooltimeMs = 0;
    }

    private void processMessage_ServerHolepunchAck(ReceivedMessage ri)
    {
        Message msg = ri.unsafeMessage;

        Guid magicNumber = new Guid();
        if (msg.read(magicNumber))
        {
            InetSocketAddress addrOfHereAtServer;
            try
            {
                // A malformed address ends processing with no error or event.
                addrOfHereAtServer = msg.readInetSocketAddress();
            }
            catch (Exception e)
            {
                return;
            }

            // magic number와 보낸 서버 주소가 일치할 때만 홀펀칭 성공을 서버에 알린다.
            if (magicNumber.equals(toServerUdp_fallbackable.holepunchMagicNumber) && toServerUdp_fallbackable.serverAddr.equals(ri.remoteAddr_onlyUdp))
            {
                // These checks run only when assertions are enabled.
                assert getToServerUdpSocketLocalAddr().getPort() != 0;
                assert getToServerUdpSocketLocalAddr().getPort() != 65535;

                Message header = new Message();
                header.write(MessageType.NotifyHolepunchSuccess);
                header.write(toServerUdp_fallbackable.holepunchMagicNumber);
                header.write(getToServerUdpSocketLocalAddr());
                header.write(addrOfHereAtServer);

                SendFragRefs sendData = new SendFragRefs();
                sendData.add(header);

                // The address is recorded before the success notice is queued. The notice goes
                // over TCP, not UDP.
                toServerUdpSocket.addrOfHereAtServer = addrOfHereAtServer;
                toServerTcpLayer.addToSendQueueWithSplitterAndSignal_Copy(sendData, new TcpSendOpt());

                if (enableLog || settings.emergencyLogLineCount > 0)
                {
                    log(TraceID.Holepunch, String.format("Message_ServerHolepunchAck. AddrOfHereAtServer=%s", addrOfHereAtServer.toString()));
                }
            }

        }
    }

    /**
     * A server holepunch ack about a peer is forwarded to that peer's trial context. Unknown
     * peers, garbaged peers and peers with no trial in progress are ignored silently.
     */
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
                if (peer.garbaged == false && peer.p2pConnectionTrialContext != null)
                {
                    peer.p2pConnectionTrialContext.processMessage_PeerUdp_ServerHolepunchAck(ri, magicNumber, addrOfHereAtServer, peerID);
                }
            }
        }
    }

    private void processMessage_NotifyClientServerUdpMatched(Message msg)
    {
        // The return value of read is ignored here too, and real UDP is enabled regardless.
        msg.read(toServerUdp_fallbackable.holepunchMagicNumber);

        toServerUdp_fallbackable.isRealUdpEnabled(true);

        // The event is raised even though no error occurred. errorInfo only carries the server
        // HostID.
        LocalEvent e = new LocalEvent();
        e.errorInfo = new ErrorInfo();
        e.type = LocalEventType.ServerUdpChanged;
        e.errorInfo.remote = 1; // 서버 HostID
        enqueLocalEvent(e);


        if (enableLog || settings.emergencyLogLineCount > 0)
        {
            log(TraceID.Holepunch, String.format("Client %d: Holepunch to server UDP successful.", localHostID));
        }
    }

}
