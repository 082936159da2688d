/*
 * Gives a P2P group member's host ID and its indirect server time difference in milliseconds.
 */
package com.oblarix.proud;

interface IP2PGroupMember {
	
	public int getMemberHostID();
	
	public long getIndirectServerTimeDiffMs();
}
