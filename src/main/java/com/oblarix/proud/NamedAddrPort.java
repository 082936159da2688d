package com.oblarix.proud;

import java.net.InetSocketAddress;

/** IP 주소와 포트를 갖고 있음.
 * 무효한 endpoint 는 non-null 이면서 addr= &quot;&quot;, port=65535 이다. */
public class NamedAddrPort {
	public String addr;
	public int port;
	public static final NamedAddrPort Unassigned = new NamedAddrPort("", 65535);

	/**
	 * 생성자.
	 * 보면 알겠지만, 이 함수는 endpoint 를 non-null 값으로 초기화시켜주지만 사용자가 원하는 종류의 값은 아니다. 필요하다면, 값을 따로 대입해 주자.
	 */
	public NamedAddrPort() {
		addr = "";
		port = 65535;
	}

	/**
	 * 생성자.
	 *
	 * @param addr
	 *            IP
	 * @param port
	 *            Port
	 */
	public NamedAddrPort(String addr, int port) {
		this.addr = addr;
		this.port = port;
	}

	/**
	 * 생성자.
	 */
	public NamedAddrPort(InetSocketAddress addrPort) {
		addr = addrPort.getAddress().getHostAddress();
		port = addrPort.getPort();
	}

	/** InetSocketAddress로 변환 */
	public InetSocketAddress toAddrPort() {
		// The InetSocketAddress constructor tries to resolve addr as a host name and throws
		// IllegalArgumentException if port is outside 0..65535.
		return new InetSocketAddress(addr, port);
	}

	/** debuggin용 이름을 반환. 보통 ip:port 형식으로 나온다. */
	@Override
	public String toString() {
		return String.format("%s:%d", addr, port);
	}

	/** IP와 port가 모두 valid한 값이면 true, 아니면 false */
	public boolean isUnicastEndpoint() {
		// This check rewrites the addr field with its trimmed value as a side effect.
		addr = addr.trim();

		// Ports 0 and 65535 and the any-address and broadcast IPs are rejected, so Unassigned and
		// the default constructor both give false.
		return port != 0 && port != 65535 && !addr.isEmpty() && !addr.equals("0.0.0.0") && !addr.equals("255.255.255.255");
	}
}
