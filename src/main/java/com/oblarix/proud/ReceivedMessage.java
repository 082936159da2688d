package com.oblarix.proud;

import java.net.InetSocketAddress;

/** Message information structure */
public class ReceivedMessage
{
	/** For safety, use getReadOnlyMessage() or getWriteOnlyMessage() instead of this. */
	public Message unsafeMessage = null;
	/** The HostID of the sender or receiver. */
	public int remoteHostID=0;
	/** UDP socket address. Only for UDP */
	public InetSocketAddress remoteAddr_onlyUdp = null;

	/** Is relayed message. */
	public boolean relayed = false;

	public Message getWriteOnlyMessage() {
		return unsafeMessage;
	}

	/// <summary>메시지의 read-only 속성에 접근할 때 사용한다.</summary>
	public Message getReadOnlyMessage() {
		return unsafeMessage;
	}

	public InetSocketAddress getRemoteAddr() {
		return remoteAddr_onlyUdp;
	}

	public int getRemoteHostID() {
		return remoteHostID;
	}

	public boolean isRelayed() {
		return relayed;
	}
}
