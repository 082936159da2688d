/*
 * Callbacks a reliable UDP host supplies: clock, channel and send-buffer state, ping, and frame
 * output.
 */
package com.oblarix.proud;

interface IReliableUdpHostDelegate {
	
	public long getAbsoluteTimeMs();
	
	public boolean isReliableChannel();
	
	public boolean isUdpSendBufferEmpty();
	
	public int getRecentPingMs();
	
	public void sendOneFrameToUdpLayer(ReliableUdpFrame f);
}
