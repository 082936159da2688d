/*
 * Lists the connection states: disconnected, connecting, connected and disconnecting.
 */
package com.oblarix.proud;

public enum ConnectionState {
	Disconnected,
	Connecting,
	Connected,
	Disconnecting,
}
