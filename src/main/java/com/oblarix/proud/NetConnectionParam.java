package com.oblarix.proud;

import java.util.ArrayList;
import java.util.List;

/**
 * What NetClient.connect needs to reach a server: its address, the protocol version both sides
 * must share, user data sent with the connection request, and the local UDP ports to use.
 */
public class NetConnectionParam implements Cloneable
{
	public String serverIP = "";
	public int serverPort = 0;
	public Guid protocolVersion = new Guid();
	public ByteArray userData = new ByteArray();
	public List<Integer> localUdpPortPool = new ArrayList<Integer>();

	@Override
	public Object clone()
	{
		Object o = null;
		try
		{
			o = super.clone();
			// the shallow copy shares the list, so give the clone its own
			((NetConnectionParam) o).localUdpPortPool = new ArrayList<Integer>(this.localUdpPortPool);
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
		}
		return o;
	}
}
