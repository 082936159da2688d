/*
 * A LocalEvent that also carries a byte array of user data.
 */
package com.oblarix.proud;

class ConnectLocalEvent extends LocalEvent {
	public ByteArray userData = new ByteArray();
};
