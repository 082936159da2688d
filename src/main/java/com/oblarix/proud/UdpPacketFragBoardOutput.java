/*
 * Carries one datagram built by UdpPacketFragBoard: header plus payload bytes, destination, ttl
 * and the queued packets it completes; fragHeader is overwritten rather than reset.
 */
package com.oblarix.proud;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

class UdpPacketFragBoardOutput
{
	public ByteArray sendFragFrag = new ByteArray();
	public FragHeader fragHeader = new FragHeader();
	public List<UdpPacketCtx> owningPackets = new ArrayList<UdpPacketCtx>();
	public InetSocketAddress sendTo = null;
	public int ttl = -1;

    /// 데이터를 초기화 한다
	public void resetForReuse()
    {
        owningPackets.clear();
        sendFragFrag.setCount(0);
		sendTo = null;
		ttl = -1;
    }
}
