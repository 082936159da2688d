/*
 * Names four fallback choices as enum constants, None declared first.
 */
package com.oblarix.proud;

public enum FallbackMethod
{
	None,
	PeersUdpToTcp,
	ServerUdpToTcp,
	CloseUdpSocket
}
