package com.oblarix.proud;

import java.net.InetSocketAddress;

/**
 * Server UDP path for a client. Sends go through the server TCP layer whenever real UDP is off or
 * the UDP socket is closed.
 */
class FallbackableUdpLayer_C
{
    // P2P UDP를 위한 GUID
    public Guid holepunchMagicNumber = new Guid();

    public volatile boolean serverUdpReadyWaiting = false;

    // 서버와의 real UDP 사용 여부입니다. isRealUdpEnabled()로 접근합니다.
    public volatile boolean realUdpEnabled_USE_FUNCTION = false;
    public long realUdpEnabledTimeMs = 0;

    // 서버로 UDP 패킷을 보낼 때의 대상 주소입니다.
    public InetSocketAddress serverAddr = null;

    public long holepunchCooltimeMs = NetConfig.InfiniteCoolTimeMs;

    public int tcpFallbackCount = 0;

    // 마지막으로 받은 서버 UDP 패킷의 시각과 수
    public long lastServerUdpPacketReceivedTimeMs = 0;
    public volatile int lastServerUdpPacketReceivedCount = 0;

    /**
     * Starts at -1 and goes back to -1 whenever real UDP is switched on or off.
     */
    public long lastUdpPacketReceivedInterval = -1; 

    private NetClient owner = null;

    public FallbackableUdpLayer_C(NetClient owner) {
    	this.owner = owner; 
    	
        // Starts the receive clock at construction, so the first silence interval is not measured
        // from zero.
        lastServerUdpPacketReceivedTimeMs = owner.getAbsoluteTimeMs();
	}

	private TcpLayer_C getFallbackTcpLayer() {
        return owner.toServerTcpLayer;
    }

    // real UDP가 켜져 있고 UDP 소켓이 열려 있으면 UDP로, 아니면 TCP로 보냅니다.
    public void sendWithSplitterViaUdpOrTcp_Copy(int hostID, SendFragRefs data, UdpSendOpt udpSendOpt) {
        if (isRealUdpEnabled() && 
        		owner.toServerUdpSocket.isSocketClosed() == false) {
            // ProudNet-internal RMIs are not counted in toServerUdpSendCount.
            if (udpSendOpt.INTERNAL_USE_isProudNetSpecificRmi == false) {
                ++(owner.toServerUdpSendCount);
            }
            
            // The tag packs the low 4 bits of the local ID and Server (1). For example, local 0x25
            // gives 0x51.
            owner.toServerUdpSocket.addToSendQueueWithSplitterAndSignal_Copy(hostID, 
            		FilterTag.createFilterTag(owner.getLocalHostID(), HostID.Server), 
            		serverAddr, data, owner.getAbsoluteTimeMs(), udpSendOpt);
        }
        else {
            getFallbackTcpLayer().addToSendQueueWithSplitterAndSignal_Copy(data, new TcpSendOpt(udpSendOpt));
        }
    }

    public boolean isRealUdpEnabled() {
        return realUdpEnabled_USE_FUNCTION;
    }

    // real UDP 사용 여부를 바꾸고, 바뀐 경우 수신 통계를 초기화합니다.
    public void isRealUdpEnabled(boolean value) {
        if (realUdpEnabled_USE_FUNCTION != value) {
            realUdpEnabled_USE_FUNCTION = value; 
            // Receive stats reset on each switch, so later timing counts from the switch and not
            // from older packets.
            this.lastServerUdpPacketReceivedTimeMs = 
            		owner.getAbsoluteTimeMs();
            this.lastServerUdpPacketReceivedCount = 0;
            this.lastUdpPacketReceivedInterval = -1; 

            if(value) {
                // Only enabling stamps the time. Disabling keeps the previous value.
                this.realUdpEnabledTimeMs = 
                		owner.getAbsoluteTimeMs();
            }
        }
    }
}
