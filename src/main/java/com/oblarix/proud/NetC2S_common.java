/*
 * Client-to-server RMI IDs, assigned as consecutive offsets from Rmi_First = 64000, so
 * ReliablePing is 64001 and ReportC2SUdpMessageTrialCount is 64019.
 */
package com.oblarix.proud;

/** Client to server RMI ID 목록 */
public class NetC2S_common
{
	public static final int Rmi_First = 64000;
	/**
	 * Each ID is its position after Rmi_First, so inserting one here renumbers every later
	 * constant.
	 */
	public static final int ReliablePing = Rmi_First + 1;
	public static final int P2P_NotifyDirectP2PDisconnected = Rmi_First + 2;
	public static final int NotifyUdpToTcpFallbackByClient = Rmi_First + 3;
	public static final int P2PGroup_MemberJoin_Ack = Rmi_First + 4;
	public static final int NotifyP2PHolepunchSuccess = Rmi_First + 5;
	public static final int ShutdownTcp = Rmi_First + 6;
	public static final int ShutdownTcpHandshake = Rmi_First + 7;
	public static final int NotifyLog = Rmi_First + 8;
	public static final int NotifyLogHolepunchFreqFail = Rmi_First + 9;
	public static final int NotifyNatDeviceName = Rmi_First + 10;
	public static final int NotifyPeerUdpSocketRestored = Rmi_First + 11;
	public static final int NotifyJitDirectP2PTriggered = Rmi_First + 12;
	public static final int NotifyNatDeviceNameDetected = Rmi_First + 13;
	public static final int NotifySendSpeed = Rmi_First + 14;
	public static final int ReportP2PPeerPing = Rmi_First + 15;
	public static final int C2S_RequestCreateUdpSocket = Rmi_First + 16;
	public static final int C2S_CreateUdpSocketAck = Rmi_First + 17;
	public static final int ReportC2CUdpMessageCount = Rmi_First + 18;
	public static final int ReportC2SUdpMessageTrialCount = Rmi_First + 19;
	/**
	 * Rmi_Last is 64020, one above the highest named ID. The whole range stays below the
	 * peer-to-peer range that starts at 65000, so IDs from the two sets never collide.
	 */
	public static final int Rmi_Last = Rmi_First + 20;
}
