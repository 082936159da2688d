/*
 * Single callback requesting receiver-side receive speed for a remote address, without relay.
 */
package com.oblarix.proud;

import java.net.InetSocketAddress;

interface IUdpPacketFragBoardDg {
	
	void requestReceiveSpeedAtReceiverSide_NoRelay(InetSocketAddress remoteAddr);
}
