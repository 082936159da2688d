/*
 * Holds one UDP receive result: error text, byte count and sender address.
 */
package com.oblarix.proud;

import java.net.InetSocketAddress;

class RecvFromInfo
{
	public String errorMessage = "";
	public int udpReceiveBytes = 0;
	public InetSocketAddress sender = null;
}
