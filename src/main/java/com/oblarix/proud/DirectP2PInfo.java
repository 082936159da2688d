package com.oblarix.proud;

import java.net.InetSocketAddress;

class DirectP2PInfo
{
	//@ P2P용 UDP상태의 Socket의 주소
	public InetSocketAddress localUdpSocketAddr;

	//@ 내가 클라의 socket에서 보낸 direct P2P dataport ping의 상대편 도착 주소
	public InetSocketAddress localToRemoteAddr;

	//@ 클라가 socket에서 보낸 direct P2P dataport ping이 나에게 도착된 외부 주소
	public InetSocketAddress remoteToLocalAddr;

	//@ 상대편의 localUdpSocketAddr, 즉 p2p HolePunch 위한 주소가 설정된 상태인지 여부
	//@return 세 주소가 모두 유니캐스트 주소로 갖추어진 상태
	public boolean hasBeenHolepunched()
	{
		// A single address that is not unicast makes this false.
		return NetUtil.isUnicastEndpoint(localUdpSocketAddr) && NetUtil.isUnicastEndpoint(localToRemoteAddr) && NetUtil.isUnicastEndpoint(remoteToLocalAddr);
	}

	public DirectP2PInfo()
	{
		// All three addresses start unassigned, so hasBeenHolepunched stays false until each one
		// is set to a unicast endpoint.
		localUdpSocketAddr = NetUtil.makeUnassignedInetSocketAddress();
		localToRemoteAddr = NetUtil.makeUnassignedInetSocketAddress();
		remoteToLocalAddr = NetUtil.makeUnassignedInetSocketAddress();
	}
}
