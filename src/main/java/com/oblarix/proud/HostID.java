package com.oblarix.proud;

/**
HostID는 연결된 remote peer(host)를 식별하기 위한 값이다.
 */
public class HostID
{
	//The invalid HostID
	public static final int None = 0;

	//The HostID of the server
	public static final int Server = 1;

	//Last invalid HostID(exclusive)
	public static final int Last = 2;
}
