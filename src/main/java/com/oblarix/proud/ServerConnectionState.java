package com.oblarix.proud;

/**
 * Stays false until the real-UDP route is established.
 */
public class ServerConnectionState {
	/**
	@brief Whether the real-UDP route between the client and server is established. 
	*/
	public boolean realUdpEnabled  = false;
}
