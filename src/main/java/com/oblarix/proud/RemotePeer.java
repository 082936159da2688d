/*
 * Tracks one remote peer of a NetClient: the peer's addresses as seen by the server and locally,
 * the hole-punched direct UDP addresses, ping figures, joined groups, and whether traffic to it
 * goes direct or through the server relay. The owner calls heartbeat periodically. Each call ticks
 * the reliable-UDP engine, reports server time and ping to the peer, creates or restores the
 * per-peer UDP socket once direct P2P is allowed and the join has ended, and drives the connection
 * trial context. It also falls back to relay when direct UDP or reliable UDP stalls, and a
 * fallback reserves a later repunch, which heartbeat turns into a new trial. initGarbage resets
 * all of this so an instance can be reused.
 */
package com.oblarix.proud;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Serves both as a P2P group member and as a send destination; both identities report the same
 * host ID from getPeerHostID.
 */
class RemotePeer implements IP2PGroupMember, ISendDest_C {
    protected Guid magicNumber;

    protected NetClient owner = null;

    protected UdpSocket_C udpSocket = null;

    /**
     * restoreUdpSocketOnNeed acts only while this is true, and clears it once the socket is open
     * again or was never closed.
     */
    protected boolean	restoreNeeded = false;
    /**
     * When true, heartbeat sends one JIT notification to the server after udpSocketCreationTimeMs
     * passes with no socket yet; jitDirectP2PTriggered keeps it to one per reset.
     */
    protected boolean jitDirectP2PNeeded= false;
    protected boolean jitDirectP2PTriggered= false;
    /**
     * newUdpSocketOnNeed clears this before creating the socket, so one request yields at most one
     * socket.
     */
    protected boolean newP2PConnectionNeeded = false;

    /**
     * heartbeat does socket creation and restore work only while both this and allowDirectP2P are
     * true.
     */
    protected boolean memberJoinProcessEnd= false;

    protected boolean	allowDirectP2P= false;

    /**
     * Set while a connection trial runs. heartbeat drops it when the context's own heartbeat
     * returns false, and fallbackP2PToRelay drops it on every switch to relay.
     */
    protected P2PConnectionTrialContext p2pConnectionTrialContext = null;

    protected int toRemotePeerSendUdpMessageTrialCount = 0;
    protected int toRemotePeerSendUdpMessageSuccessCount = 0;
    protected int receiveUdpMessageSuccessCount = 0;

    protected SessionKey p2pSessionKey = new SessionKey();
    protected char encryptCount = 0;
    protected char decryptCount = 0;

    protected int recentPingMs = 0;
    protected int recentReliablePingMs = 0;
    protected boolean p2pPingChecked = false;
    protected int sendQueuedAmountInBytes = 0;
    protected long peerToServerPingMs = 0;

    protected long lastPingSendTimeMs = 0;
    protected long udpSocketCreationTimeMs = 0;
    protected long lastDirectUdpPacketReceivedTimeMs = 0;
    /**
     * Reset to 0 by initGarbage and by every switch from relay to direct.
     */
    protected volatile int directUdpPacketReceiveCount = 0;
    protected long lastUdpPacketReceivedIntervalMs = 0;
    protected long	unreliablePingDiffCoolTime= 0;
    protected long reliablePingDiffCoolTime= 0;

    protected long	indirectServerTimeDiffMs= 0;

    protected long lastPingMs = 0L;
    protected long lastReliablePingMs = 0L;
    protected long m_recentReliablePingMs = 0L;
    protected double recentFrameRate = 0;

    private int hostID = HostID.None;

    protected InetSocketAddress udpAddrFromServer = null;
    protected InetSocketAddress udpAddrInternal = null;


    protected InetSocketAddress p2pHolepunchedLocalToRemoteAddr = null;
    protected InetSocketAddress p2pHolepunchedRemoteToLocalAddr = null;

    /**
     * toNetPeerInfo copies only the keys of this map.
     */
    protected Map<Integer, P2PGroup_C> joinedP2PGroups = new HashMap<Integer, P2PGroup_C>();

    /**
     * Read and written through relayedP2P() and relayedP2P(boolean), because the setter also
     * resets timing state; a new or reset peer starts relayed.
     */
    protected boolean relayedP2P_USE_FUNCTION = true;

    protected long relayedP2PDisabledTimeMs = 0L;

    /**
     * Set on every switch from direct to relay and by initGarbage.
     */
    protected boolean	setToRelayedButLastPingIsNotCalculatedYet = false;

    /**
     * Caps the repunches reserved by reserveRepunch at NetConfig.ServerUdpRepunchMaxTrialCount;
     * only initGarbage resets it.
     */
    protected int repunchCount = 0;

    /**
     * Zero means no repunch is pending; heartbeat zeroes it when it starts the repunch trial.
     */
    protected long repunchStartTimeMs = 0L;

    protected long lastCheckSendQueueTime = 0L;
    protected long sendQueueHeavyStartTime = 0L;
    protected RemotePeerReliableUdp toPeerReliableUdp = null;
    protected long toPeerReliableUdpHeartbeatLastTimeMs = 0L;
    protected long toPeerReportServerTimeAndPingLastTimeMs = 0L;

    private UdpLayer toPeerUdp = null;

    protected Object hostTag = null;

    protected int			leaveEventCount= 0;

    protected boolean	garbaged = false;

    /**
     * Creates the two helper layers first because initGarbage leaves them alone. The reliable-UDP
     * host stays null until resetEngine runs, which is why later code checks
     * toPeerReliableUdp.host for null.
     */
    public RemotePeer(NetClient newOwner) {
        toPeerReliableUdp = new RemotePeerReliableUdp(this);
        toPeerUdp = new UdpLayer(this);

        initGarbage(newOwner);
    }

    /**
     * Returns a time 1000 to 2999 ms from now, since nextInt(2000) yields 0..1999. For example,
     * now = 50000 gives 51000..52999, and heartbeat holds back the JIT notification until then. It
     * reads this.owner, so it needs owner to be set first.
     */
    protected long getRenewalSocketCreationTimeMs() {
        synchronized(NetClient.m_critSec) {

            return this.owner.getAbsoluteTimeMs() + ((this.owner.random.nextInt(2000)) + 1000);



        }
    }

    /**
     * True only while direct and when no direct UDP packet has arrived within the fallback
     * timeout. For example, with a 10000 ms timeout, a last receive at 5000 and now at 15001, the
     * gap is 10001, so this returns true.
     */
    protected boolean isRelayConditionByUdpFailure(long currTimeMs) {
        return !relayedP2P() && ((currTimeMs - this.lastDirectUdpPacketReceivedTimeMs) > NetConfig.getFallbackP2PUdpToTcpTimeoutMs());
    }

    /**
     * True while direct when the reliable-UDP sender's longest resend wait is above
     * settings.defaultTimeoutTime. Before resetEngine the host is null and this gives false.
     */
    protected boolean isRelayConditionByReliableUdpFailure() {
        return !relayedP2P() && (this.toPeerReliableUdp.host != null) && (this.toPeerReliableUdp.host.sender_INTERNAL.maxResendElapsedTimeMs > (this.owner.settings.defaultTimeoutTime));
    }

    public boolean relayedP2P() {
        return relayedP2P_USE_FUNCTION;
    }

    /**
     * Switching to direct restarts the direct-UDP receive clock. Without that, an old receive time
     * would make isRelayConditionByUdpFailure true at once and throw the peer straight back to
     * relay.
     */
    public void relayedP2P(boolean value) {
        if (value) {
            if (!relayedP2P_USE_FUNCTION) {
                setToRelayedButLastPingIsNotCalculatedYet = true;
            }

            relayedP2P_USE_FUNCTION = true;
        } else {
            this.relayedP2P_USE_FUNCTION = false;

            relayedP2PDisabledTimeMs = this.owner.getAbsoluteTimeMs();
            lastDirectUdpPacketReceivedTimeMs = this.owner.getAbsoluteTimeMs();
            directUdpPacketReceiveCount = 0;
            lastUdpPacketReceivedIntervalMs = -1;
        }


        // In both directions, zeroing the resend wait keeps isRelayConditionByReliableUdpFailure
        // from firing on a delay built up before the switch.
        if (this.toPeerReliableUdp.host != null) {
            this.toPeerReliableUdp.host.sender_INTERNAL.maxResendElapsedTimeMs = 0;
        }
    }

    /**
     * Returns the peer to its starting state, which is relayed with no direct socket.
     * jitDirectP2PNeeded reads newOwner because this.owner is assigned later, at the newOwner
     * assignment below.
     */
    public void initGarbage(NetClient newOwner) {
        this.allowDirectP2P = P2PGroupOption.Default.enableDirectP2P;
        this.jitDirectP2PNeeded = (newOwner.settings.directP2PStartCondition == DirectP2PStartCondition.Always);
        this.jitDirectP2PTriggered = false;


        this.memberJoinProcessEnd = false;

        p2pConnectionTrialContext = null;
        this.restoreNeeded = false;


        this.newP2PConnectionNeeded = false;
        this.lastPingMs = 0L;
        this.lastReliablePingMs = 0L;
        p2pPingChecked = false;

        this.recentFrameRate = 0.0f;
        peerToServerPingMs = 0L;

        // Non-null wildcard addresses let toNetPeerInfo, isBehindNat and getDirectP2PInfo read
        // these fields right after a reset.
        p2pHolepunchedLocalToRemoteAddr = new InetSocketAddress("0.0.0.0", 0);
        p2pHolepunchedRemoteToLocalAddr = new InetSocketAddress("0.0.0.0", 0);

        udpAddrFromServer = new InetSocketAddress("0.0.0.0", 0);
        udpAddrInternal = new InetSocketAddress("0.0.0.0", 0);

        this.owner = newOwner;

        this.relayedP2P_USE_FUNCTION = true;
        this.relayedP2PDisabledTimeMs = 0;

        // A random value 0..255, scaled to 0..1, picks each cool time between half and the whole
        // ping interval, so the cool time varies from peer to peer.
        this.unreliablePingDiffCoolTime= Sysutil.lerp(NetConfig.UnreliablePingIntervalMs/2L,NetConfig.UnreliablePingIntervalMs,this.owner.random.nextInt(256)/255.0) ;
        this.reliablePingDiffCoolTime= Sysutil.lerp(NetConfig.ReliablePingIntervalMs/2L,NetConfig.ReliablePingIntervalMs,this.owner.random.nextInt(256)/255.0) ;

        this.indirectServerTimeDiffMs= 0;

        // Starts the direct-UDP receive clock at reset, the same as a switch to direct does.
        this.lastDirectUdpPacketReceivedTimeMs = this.owner.getAbsoluteTimeMs();
        this.directUdpPacketReceiveCount = 0;
        this.lastUdpPacketReceivedIntervalMs = -1;

        this.recentPingMs = 0;
        recentReliablePingMs = 0;
        this.sendQueuedAmountInBytes = 0;
        this.lastPingSendTimeMs = 0;

        this.repunchCount = 0;
        this.repunchStartTimeMs = 0;


        this.toRemotePeerSendUdpMessageTrialCount = 0;
        this.toRemotePeerSendUdpMessageSuccessCount = 0;
        this.receiveUdpMessageSuccessCount = 0;

        this.lastCheckSendQueueTime = 0L;
        this.sendQueueHeavyStartTime = 0L;

        this.hostTag = null;

        // Must come after the owner assignment, because getRenewalSocketCreationTimeMs reads
        // this.owner.
        this.udpSocketCreationTimeMs = getRenewalSocketCreationTimeMs();

        toPeerReliableUdpHeartbeatLastTimeMs = 0L;
        toPeerReportServerTimeAndPingLastTimeMs = 0L;


        // The peer starts relayed, so the next ping measurement is flagged as not yet taken for
        // the relayed path.
        setToRelayedButLastPingIsNotCalculatedYet = true;

    }

    /**
     * Fills a caller-supplied snapshot and builds new address objects. Group IDs are appended to
     * ret.joinedP2PGroups rather than replacing them, so ret should start with an empty list.
     */
    protected void toNetPeerInfo(NetPeerInfo ret) {
        ret.hostID = this.getPeerHostID();
        ret.udpAddrFromServer = new InetSocketAddress(udpAddrFromServer.getAddress(),udpAddrFromServer.getPort());
        ret.udpAddrInternal = new InetSocketAddress(udpAddrInternal.getAddress(),udpAddrInternal.getPort());

        ret.recentPingMs = recentPingMs;
        ret.sendQueuedAmountInBytes = sendQueuedAmountInBytes;
        for(Iterator<Integer> itr = this.joinedP2PGroups.keySet().iterator(); itr.hasNext();) {
            ret.joinedP2PGroups.add(itr.next());
        }
        ret.relayedP2P = relayedP2P();
        ret.isBehindNat = isBehindNat();
        ret.hostTag = this.hostTag;
        ret.directP2PPeerFrameRate = recentFrameRate;

        ret.toRemotePeerSendUdpMessageTrialCount = toRemotePeerSendUdpMessageTrialCount;
        ret.toRemotePeerSendUdpMessageSuccessCount = toRemotePeerSendUdpMessageSuccessCount;
    }

    public boolean isBehindNat() {
        return !udpAddrInternal.getAddress().equals(udpAddrFromServer.getAddress());
    }

    protected void createP2PConnectionTrialContext() {
        p2pConnectionTrialContext = new P2PConnectionTrialContext(this);
    }

    protected void heartbeat(long currTimeMs) {
        // Each periodic task is gated by its own last-run time. For example, with a 100 ms
        // interval and a last run at 1000, the next run happens at the first heartbeat after 1100.
        if ((currTimeMs - toPeerReliableUdpHeartbeatLastTimeMs) > NetConfig.ReliableUdpHeartbeatIntervalMs) {
            toPeerReliableUdp.heartbeat();
            toPeerReliableUdpHeartbeatLastTimeMs = currTimeMs;
        }
        if ((currTimeMs - toPeerReportServerTimeAndPingLastTimeMs) > NetConfig.ReportServerTimeAndPingIntervalMs) {
            ApplicationHint hint = owner.getHintApplication();
            owner.c2cProxy.ReportServerTimeAndFrameRateAndPing(this.getPeerHostID(), RmiContext.ReliableSendForPN, owner.milisecTimer.getAbsoluteTimeMs(), hint.recentFrameRate);
            toPeerReportServerTimeAndPingLastTimeMs = currTimeMs;
        }

        // Direct P2P socket work is skipped entirely under the three fallback methods listed here.
        if ((owner.settings.fallbackMethod != FallbackMethod.PeersUdpToTcp) && (owner.settings.fallbackMethod != FallbackMethod.CloseUdpSocket) && (owner.settings.fallbackMethod != FallbackMethod.ServerUdpToTcp)) {
            if ((allowDirectP2P) && memberJoinProcessEnd) {
                if 	(	udpSocket == null
                        && this.owner.getAbsoluteTimeMs() > this.udpSocketCreationTimeMs
                        && this.jitDirectP2PNeeded
                        && !jitDirectP2PTriggered
                    )
                {
                    jitDirectP2PTriggered= true;
                    owner.c2sProxy.NotifyJitDirectP2PTriggered(HostID.Server, RmiContext.ReliableSendForPN, this.getPeerHostID());
                }


                // Restore runs before creation; both require that direct P2P is allowed and the
                // join has ended.
                this.restoreUdpSocketOnNeed();

                this.newUdpSocketOnNeed();
            }
        }

        if (p2pConnectionTrialContext != null) {
            // A false return means the trial has ended, and the context is then dropped.
            boolean alive = p2pConnectionTrialContext.heartbeat();
            
            if (!alive) {
                p2pConnectionTrialContext = null;
            }
        }

        // The UDP-silence check comes first, so a peer that fails both checks reports
        // P2PUdpFailed.
        if (isRelayConditionByUdpFailure(currTimeMs)) {
            this.fallbackP2PToRelay(true,ErrorType.P2PUdpFailed);
        } else if (isRelayConditionByReliableUdpFailure()) {
            this.fallbackP2PToRelay(true,ErrorType.ReliableUdpFailed);
        }

        // Starts the reserved repunch once its time has passed, but only while relayed and with an
        // open socket. Zeroing the start time first makes each reservation fire at most once.
        if (relayedP2P() &&
                repunchStartTimeMs > 0 && currTimeMs > repunchStartTimeMs &&
                udpSocket != null && !(this.getToPeerUdpSocket().isSocketClosed())) {
            repunchStartTimeMs = 0;
            this.createP2PConnectionTrialContext();
        }

    }

    /**
     * If the socket is closed and restoreSocket fails, this returns with restoreNeeded still set,
     * so the next heartbeat retries. If the socket was not closed, the flag is simply cleared.
     */
    protected void restoreUdpSocketOnNeed() {
        if (udpSocket != null && this.getToPeerUdpSocket().socketChannel != null && this.restoreNeeded) {
            if (this.getToPeerUdpSocket().isSocketClosed()) {
                if (!getToPeerUdpSocket().restoreSocket(this.owner)) {
                    return;
                }

                owner.c2sProxy.NotifyPeerUdpSocketRestored(HostID.Server, RmiContext.ReliableSendForPN, this.getPeerHostID());

                if (this.owner.enableLog || this.owner.settings.emergencyLogLineCount > 0) {
                    this.owner.log(TraceID.Holepunch,String.format("After restored Udp socket for Client %d, wait to server reset order.", this.getPeerHostID()));
                }


            }

            this.restoreNeeded = false;

        }
    }

    protected void newUdpSocketOnNeed() {
        // Requires the client's UDP socket to the server to exist. newP2PConnectionNeeded is
        // consumed only when the socket is actually created here.
        if (udpSocket == null && newP2PConnectionNeeded && owner.toServerUdpSocket != null) {
            this.newP2PConnectionNeeded = false;

            long absoluteTimeMs = this.owner.getAbsoluteTimeMs();
            udpSocket = new UdpSocket_C(absoluteTimeMs, owner);

            // Binds to the IP the TCP connection to the server uses, with port 0 so the system
            // picks the port.
            InetSocketAddress udpLocalAddr = new InetSocketAddress(this.owner.toServerTcpLayer.localAddr.getAddress(), 0);
            int binaryAddress = BytesConverter.toInt(udpLocalAddr.getAddress().getAddress(),0);
            // An IP whose four bytes are all zero (int 0) or all one (int -1) raises a user-misuse
            // error, but the socket is still created.
            if(binaryAddress == 0 || binaryAddress == -1){
                Sysutil.showUserMisuseError("UDP ?????? ????? ?? TCP ?????? ??? ?????? ???????? ??\u03bc?!");
            }
            getToPeerUdpSocket().createSocket(udpLocalAddr);
            try {
                getToPeerUdpSocket().registSelect(owner.selector);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // A fresh socket starts a new connection trial at once.
            this.createP2PConnectionTrialContext();

        }
    }

    /**
     * Does nothing if the peer is already relayed. firstChance decides whether the server is told,
     * NoP2PGroupRelation suppresses the fallback event, and every real switch reserves a repunch.
     */
    protected void fallbackP2PToRelay(boolean firstChance, ErrorType reason) {
        if (!relayedP2P()) {
            this.relayedP2P(true);
            if (firstChance)
                owner.c2sProxy.P2P_NotifyDirectP2PDisconnected(HostID.Server, RmiContext.ReliableSendForPN, this.getPeerHostID(), reason);

            p2pConnectionTrialContext = null;
            if(reason != ErrorType.NoP2PGroupRelation)
                this.owner.enqueFallbackP2PToRelayEvent(this.getPeerHostID(), reason);
            reserveRepunch();
        }
    }

    public long getIndirectServerTimeDiffMs() {
        return indirectServerTimeDiffMs;
    }

    public int getMemberHostID() {
        return getPeerHostID();
    }

    public int getSendDestHostID() {
        return getPeerHostID();
    }

    /**
     * Hands the current socket to owner.garbageSocket first. It then reuses a recycled socket for
     * this port if one exists, clearing its recycle marks and removing it from the pool. Otherwise
     * it creates a new one and returns false only when creation fails, leaving udpSocket null.
     */
    protected boolean newUdpSocketBindPort(int port) {
        if (this.udpSocket != null) {
            this.owner.garbageSocket(udpSocket);
            udpSocket = null;
        }

        udpSocket = this.owner.recycles.get(port);
        if (udpSocket != null) {
            this.getToPeerUdpSocket().recycleTimeMs = 0;
            this.getToPeerUdpSocket().garbaged = false;

            this.owner.recycles.remove(Integer.valueOf(port));

            return true;
        } else {
            udpSocket = new UdpSocket_C(this.owner.getAbsoluteTimeMs(), owner);
            InetSocketAddress udpLocalAddr = new InetSocketAddress(this.owner.toServerTcpLayer.localAddr.getAddress(), port);

            int binaryAddress = BytesConverter.toInt(udpLocalAddr.getAddress().getAddress(),0);
            if(binaryAddress == 0 || binaryAddress == -1){
                Sysutil.showUserMisuseError("UDP ?????? ????? ?? TCP ?????? ??? ?????? ???????? ??\u03bc?!");
            }
            if (!this.getToPeerUdpSocket().createSocket(udpLocalAddr)) {
                udpSocket = null;
                return false;
            } else {
                try {
                    getToPeerUdpSocket().registSelect(owner.selector);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        }
    }

    protected boolean isRelayMuchFasterThanDirectP2P(int serverUdpRecentPingMs, double forceRelayThresholdRatio) {
        boolean result = false;
        // A nonpositive ratio or any nonpositive ping gives false, and direct pings of 20 ms or
        // less are never treated as slow.
        if (!(forceRelayThresholdRatio <= 0) && serverUdpRecentPingMs > 0 && peerToServerPingMs > 0 && recentPingMs > 0) {
            if (recentPingMs > 20) {
                long relayPingMs = serverUdpRecentPingMs + peerToServerPingMs;

                // Relay ping is the server UDP ping plus the peer's ping to the server. For
                // example, 30 + 40 = 70 and 70 × 0.1 = 7, which is below a direct ping of 25, so
                // the result is true.
                if (relayPingMs * forceRelayThresholdRatio < recentPingMs) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Once repunchCount reaches the maximum, no further repunch is scheduled until initGarbage
     * resets the count.
     */
    protected void reserveRepunch() {
        if (repunchCount < NetConfig.ServerUdpRepunchMaxTrialCount) {
            repunchCount++;

            repunchStartTimeMs = this.owner.getAbsoluteTimeMs() + NetConfig.ServerUdpRepunchIntervalMs;
        }
    }

    protected UdpSocket_C getToPeerUdpSocket() {
        return this.udpSocket;
    }

    protected UdpLayer getToPeerUdp() {
        return this.toPeerUdp;
    }


    protected int getPeerHostID() {
        return this.hostID;
    }

    protected void setPeerHostID(int value) {
        this.hostID = value;
    }

    protected void getDirectP2PInfo(DirectP2PInfo output) {
        output.localToRemoteAddr = new InetSocketAddress(this.p2pHolepunchedLocalToRemoteAddr.getAddress(), this.p2pHolepunchedLocalToRemoteAddr.getPort());
        output.remoteToLocalAddr = new InetSocketAddress(this.p2pHolepunchedRemoteToLocalAddr.getAddress(), this.p2pHolepunchedRemoteToLocalAddr.getPort());
        // The local socket address is set only when a socket exists; otherwise
        // output.localUdpSocketAddr keeps its previous value.
        if (udpSocket != null) {
            output.localUdpSocketAddr = new InetSocketAddress(this.getToPeerUdpSocket().localAddr.getAddress(), this.getToPeerUdpSocket().localAddr.getPort());
        }
    }

    /**
     * Sends one request message straight to dest over the peer socket at Ring1 priority, without
     * relay; nothing is sent without a socket.
     */
    protected void requestReceiveSpeedAtReceiverSide_NoRelay(InetSocketAddress dest) {
        if (udpSocket != null) {
            Message sendMsg = new Message();
            sendMsg.write(MessageType.RequestReceiveSpeedAtReceiverSide_NoRelay);

            this.getToPeerUdpSocket().addToSendQueueWithSplitterAndSignal_Copy(this.getPeerHostID(), FilterTag.createFilterTag(this.owner.getLocalHostID(), this.getPeerHostID()), dest, sendMsg, this.owner.getAbsoluteTimeMs(), new UdpSendOpt(MessagePriority.Ring1, true));
        }
    }

    /**
     * True only with a socket, the same public host as this client's server-seen address, and the
     * same LAN for the peer's internal address.
     */
    protected boolean isSameLanToLocal() {
        return udpSocket != null &&
                NetUtil.isSameHost(this.owner.getToServerUdpSocketAddrAtServer(), udpAddrFromServer) &&
                NetUtil.isSameLan(this.owner.getToServerUdpSocketLocalAddr(), udpAddrInternal);
    }

    /**
     * Every operation targets p2pHolepunchedLocalToRemoteAddr. Here owner is the RemotePeer, so
     * owner.owner is the NetClient.
     */
    class UdpLayer {
        private RemotePeer owner = null;

        public UdpLayer(RemotePeer owner) {
            this.owner = owner;
        }

        public void sendWithSplitter_Copy(SendFragRefs sendData, UdpSendOpt sendOpt) {
            if (this.owner.udpSocket != null) {
                this.owner.getToPeerUdpSocket().addToSendQueueWithSplitterAndSignal_Copy(this.owner.getPeerHostID(), FilterTag.createFilterTag(this.owner.owner.getLocalHostID(), this.owner.getPeerHostID()),
                        this.owner.p2pHolepunchedLocalToRemoteAddr, sendData, this.owner.owner.getAbsoluteTimeMs(), sendOpt);
            } else {
                // With assertions disabled, data sent with no socket is dropped without any error.
                assert false;
            }
        }

        public int getUdpSendBufferPacketFilledCount() {
            // A missing socket reads as zero packets queued and as an empty buffer.
            return owner.udpSocket == null ? 0 : owner.getToPeerUdpSocket().getUdpSendBufferPacketFilledCount(owner.p2pHolepunchedLocalToRemoteAddr);
        }

        public boolean isUdpSendBufferPacketEmpty() {
            return owner.udpSocket == null ? true : owner.getToPeerUdpSocket().isUdpSendBufferPacketEmpty(owner.p2pHolepunchedLocalToRemoteAddr);
        }
    }
}
