/*
 * Pairs a reassembled packet with the address it came from.
 */
package com.oblarix.proud;

import java.net.InetSocketAddress;

class AssembledPacket
{
	public DefraggingPacket packet = null;
	public InetSocketAddress senderAddr = null;
	
	public AssembledPacket() {}
}
