package com.oblarix.proud;

/**
 * Presents the server as a send destination and a P2P group member, with host ID fixed at 1.
 */
class ServerAsSendDest implements ISendDest_C, IP2PGroupMember {
	protected Object hostTag = null;
	protected NetClient owner = null;

	public ServerAsSendDest(NetClient owner) {
		this.owner = owner;
	}
	
	// HostID of the server
	@Override
	public int getMemberHostID() {
		return 1;
	}

	// HostID of the server
	@Override
	public int getSendDestHostID() {
		return 1;
	}

	@Override
	public long getIndirectServerTimeDiffMs() {
		// The time offset is delegated to the owning NetClient.
		return owner.getIndirectServerTimeDiffMs();
	}

}
