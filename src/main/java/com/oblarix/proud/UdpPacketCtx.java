/*
 * A list node holding a UDP packet's bytes with its ID, host ID and TTL, which starts at -1.
 */
package com.oblarix.proud;

class UdpPacketCtx extends ListNode<UdpPacketCtx>
{
	public ByteArray packet = new ByteArray();
	public long uniqueID;
	public short ttl;

	public int hostID;

	UdpPacketCtx()
	{
		this.uniqueID = 0;
		this.ttl = -1;
		this.hostID = 0;
	}
}
