/*
 * Extends ErrorInfo with the remote socket address and appends that address to the text form.
 */
package com.oblarix.proud;

import java.net.InetSocketAddress;

class ConnectErrorInfo extends ErrorInfo {
	public InetSocketAddress remoteAddr = null;
	public String toString() {
		return super.toString() + String.format(",remoteAddr:%s", remoteAddr.toString());
	}
}
