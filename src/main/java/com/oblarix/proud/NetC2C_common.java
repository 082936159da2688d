/*
 * Peer-to-peer RMI IDs as consecutive offsets from 65000 (65001 to 65004); the proxy and stub
 * share them to match sends with handlers.
 */
package com.oblarix.proud;

/** Peer to peer RMI ID 목록 */
public class NetC2C_common
{
	public static final int Rmi_First = 65000;
	public static final int HolsterP2PHolepunchTrial = Rmi_First +1;
	public static final int ReportUdpMessageCount = Rmi_First +2;
	public static final int ReportServerTimeAndFrameRateAndPing = Rmi_First +3;
	public static final int ReportServerTimeAndFrameRateAndPong = Rmi_First +4;
	public static final int Rmi_Last = Rmi_First +5;
}
